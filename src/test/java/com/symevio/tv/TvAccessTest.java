/*
 * Runs the TV access screen on a television Host and checks its two guided actions: id 0 opens the
 * login form, id 1 asks for a trial. The login test submits a wrong password, expects a visible
 * WarningFragment and no stored auth, goes back to the form and then succeeds. The trial tests
 * expect a trial username, or a refusal on TvTrialActivity when the fake server has already given
 * this device a trial. The static helpers find a guided action's view holder by id to click it or
 * type into it, and the other TV tests reuse them.
 */
package com.symevio.tv;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedActionsStylist;

import com.symevio.AppTest;
import com.symevio.activities.TvAccessActivity;
import com.symevio.activities.TvAuthenticationActivity;
import com.symevio.activities.TvMainActivity;
import com.symevio.activities.TvTrialActivity;
import com.symevio.base.App;
import com.symevio.base.network.Net;
import com.symevio.base.parse.elements.AppSettingsElement;
import com.symevio.fragments.tv.WarningFragment;
import com.symevio.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** T2-T4: the access screen's two choices, the guided login and the trial. */
public class TvAccessTest extends AppTest {

    @Test
    public void signInRefusedThenAccepted() {
        Host.television();
        assertEquals(TvAccessActivity.class, host.launch().getClass());
        // On the authentication form, actions 0, 1 and 2 are the username, the password and the
        // submit.
        click(host.front(), 0);
        host.settle();
        assertEquals(TvAuthenticationActivity.class, host.front().getClass());

        type(host.front(), 0, "demo");
        type(host.front(), 1, "wrong");
        click(host.front(), 2);
        assertTrue(host.until(() -> warning(host.front()) != null));
        assertTrue(host.texts().contains("You are not signed in."));
        assertNull(settings().getAuth());

        TvAuthenticationActivity form = (TvAuthenticationActivity) host.front();
        // Back hides the warning and keeps the typed username, so only the password is entered
        // again.
        form.onBackPressed();
        host.settle();
        assertNull(warning(form));
        type(form, 1, "demo123");
        click(form, 2);
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity && host.texts().contains("Movies")));
        assertEquals("demo", settings().getAuth().getUsername());
    }

    @Test
    public void trialLogsInAndOpensHome() {
        Host.television();
        click(host.launch(), 1);
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity && host.texts().contains("Movies")));
        // The account the trial signs in with has a username starting with trial.
        assertTrue(settings().getAuth().getUsername().startsWith("trial"));
    }

    @Test
    public void trialRefusedWhenThisDeviceHadOne() throws Exception {
        // Another device than the other test's, whose trial was already given out.
        ShadowBuild.setModel("second");
        // Asks the fake server for a trial for this device's UUID before the app does, so the
        // app's request finds it already given.
        new URL(server.url() + "/v2.3/json/get_test?uuid=" + Net.getUUID()).openStream().close();
        Host.television();
        click(host.launch(), 1);
        assertTrue(host.until(() -> host.front() instanceof TvTrialActivity && warning(host.front()) != null));
        assertTrue(host.texts().contains("Your free trial has ended."));
    }

    private static AppSettingsElement settings() {
        return ((App) RuntimeEnvironment.getApplication()).getSettings();
    }

    /**
     * Returns the content container's fragment only if it is a visible WarningFragment, else null,
     * so a hidden warning counts as gone.
     */
    static WarningFragment warning(Activity activity) {
        android.app.Fragment f = activity.getFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof WarningFragment && f.isVisible() ? (WarningFragment) f : null;
    }

    /**
     * Maps the action id to its adapter position in the current guided step and takes the grid's
     * view holder there; the action must be laid out for a holder to exist.
     */
    static GuidedActionsStylist.ViewHolder holder(Activity activity, long id) {
        GuidedStepFragment step = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
        int position = step.findActionPositionById(id);
        return (GuidedActionsStylist.ViewHolder) step.getGuidedActionsStylist().getActionsGridView()
                .findViewHolderForAdapterPosition(position);
    }

    static void click(Activity activity, long id) {
        holder(activity, id).itemView.performClick();
    }

    /** Types into the action's description field and leaves it with Next, as the on-screen keyboard does. */
    static void type(Activity activity, long id, String text) {
        TextView field = holder(activity, id).getDescriptionView();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }
}
