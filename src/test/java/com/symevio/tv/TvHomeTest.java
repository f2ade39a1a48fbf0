/*
 * Launches the TV home with a stored demo login and checks what it shows and where it leads. The
 * first six texts are the row headers, and the visible ImageCardView titles are the first
 * channels; the search affordance and the Settings and Account entries in the last row open their
 * activities. A card opens the schedule, or, for a channel without a guide or with the guide
 * turned off, goes to play support or straight to playback. The static card helpers collect
 * visible cards in view order and are reused by the search and schedule tests.
 */
package com.symevio.tv;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;

import com.symevio.AppTest;
import com.symevio.activities.TvAccountActivity;
import com.symevio.activities.TvMainActivity;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.activities.TvSearchActivity;
import com.symevio.activities.TvSettingsActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** T5: the TV home's rows of channel cards and its entries. */
public class TvHomeTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        // Set before any test, so the launched app finds a login and opens the home rather than
        // the access screen.
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void rowsAndEntries() {
        Host.television();
        Activity home = host.launch();
        // Row headers in order; index 5, More, is the row selected below to reach Settings and
        // Account.
        assertEquals(Arrays.asList("News", "Movies", "Kids", "Music", "Favourites", "More"), host.texts().subList(0, 6));
        assertEquals(Arrays.asList("News One", "World News", "Cinema", "Late Cinema", "Cartoon Time", "Kids Club"), cards(home));

        main(home).getTitleViewAdapter().getSearchAffordanceView().performClick();
        host.settle();
        assertEquals(TvSearchActivity.class, host.front().getClass());
        back();
        // Selecting row 5 brings the More row's entries on screen so find can reach them.
        main(home).setSelectedPosition(5);
        host.settle();
        find(home, "Settings").performClick();
        host.settle();
        assertEquals(TvSettingsActivity.class, host.front().getClass());
        back();
        find(home, "Account").performClick();
        host.settle();
        assertEquals(TvAccountActivity.class, host.front().getClass());
    }

    @Test
    public void cardOpensScheduleOrPlays() {
        Host.television();
        Activity home = host.launch();
        card(home, "News One").performClick();
        host.settle();
        assertEquals(TvScheduleActivity.class, host.front().getClass());
        back();

        // No EPG: played; no player chosen yet, so play support asks for one, then the stream is resolved.
        main(home).setSelectedPosition(3);
        host.settle();
        card(home, "Jazz Radio").performClick();
        host.settle();
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        // Action 0 of play support picks the player, after which playback starts.
        TvAccessTest.click(host.front(), 0);
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity));
        // Finishing the player brings the home back for the next case.
        host.front().finish();
        host.settle();

        // Show-EPG off and this app kept as player: a channel with EPG goes straight to the stream resolver.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean("pref_key_show_epg", false).putString("pref_key_app_list", home.getPackageName()).commit();
        main(home).setSelectedPosition(0);
        host.settle();
        card(home, "News One").performClick();
        // The stream resolved for playback must belong to News One.
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity && "News One".equals(TvScheduleTest.playing().getTitle())));
    }

    private void back() {
        host.front().onBackPressed();
        host.settle();
    }

    static TvMainActivity.MainFragment main(Activity home) {
        return (TvMainActivity.MainFragment) home.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The titles of the channel cards on screen. */
    static List<String> cards(Activity activity) {
        // Titles come in the order shown() walks the tree, depth first from the decor view; a null
        // title becomes "null".
        List<String> titles = new ArrayList<>();
        for (View card : shown(activity.getWindow().getDecorView(), ImageCardView.class, new ArrayList<>())) {
            titles.add(String.valueOf(((ImageCardView) card).getTitleText()));
        }
        return titles;
    }

    static View card(Activity activity, String title) {
        // Uses cards() walking the same tree in the same order, so the title's index picks its
        // view; a title not on screen gives -1 and get throws.
        return shown(activity.getWindow().getDecorView(), ImageCardView.class, new ArrayList<>()).get(cards(activity).indexOf(title));
    }

    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static List<View> shown(View view, Class<?> type, List<View> found) {
        // A matching view is taken without looking inside it, other groups are searched child by
        // child; isShown also needs every ancestor visible.
        if (type.isInstance(view) && view.isShown()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
