package com.symevio.tvplay;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.TvMainActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.api.Architect;
import com.symevio.base.classes.StreamInfo;
import com.symevio.host.Host;

import org.junit.BeforeClass;

import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;

/** TV play through the app's screens, with a stored login: home, schedule, play support, player. */
public abstract class TvPlayBase extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    /** The TV home, its rows moved to the given one (News 0, Movies 1, Kids 2, Music 3), then the channel's card. */
    void openFromHome(int row, String channel) {
        Host.television();
        host.launch();
        assertTrue(host.until(() -> host.front() instanceof TvMainActivity));
        Activity home = host.front();
        ((BrowseFragment) home.getFragmentManager().findFragmentById(android.R.id.content)).setSelectedPosition(row, false);
        host.settle();
        find(v -> v instanceof ImageCardView && channel.contentEquals(((ImageCardView) v).getTitleText())).performClick();
        host.settle();
    }

    /** The channel's live programme from its schedule (OK on the selected, live row). */
    void openLiveFromSchedule(int row, String channel) {
        openFromHome(row, channel);
        assertTrue(host.until(() -> host.front() instanceof TvScheduleActivity && list() != null));
        ListView list = list();
        list.performItemClick(list.getSelectedView(), list.getSelectedItemPosition(), 0);
        host.settle();
    }

    /** Plays a channel without EPG from the home in this app's own player. */
    TvPlaybackActivity play(int row, String channel) {
        openFromHome(row, channel);
        click("Symevio");
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity
                && host.front().findViewById(R.id.rlSplash).getVisibility() != View.VISIBLE));
        return (TvPlaybackActivity) host.front();
    }

    StreamInfo stream() {
        return ((Architect) host.front()).getPlaybackCenter().streamInfo().toBlocking().first();
    }

    /** The shown schedule list that has rows. */
    ListView list() {
        return (ListView) find(v -> v instanceof ListView && v.getId() == R.id.lvSchedule && ((ListView) v).getChildCount() > 0);
    }

    View find(Predicate<View> p) {
        return find(host.front().getWindow().getDecorView(), p);
    }

    /** Clicks the shown text: its clickable row, tab or list item. */
    void click(String text) {
        View v = find(host.front().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        host.settle();
    }

    /** Opens a guided step's editable action, types the text and goes on with Next. */
    void type(String action, String text) {
        click(action);
        EditText edit = (EditText) find(v -> v instanceof EditText && v.getId() != View.NO_ID
                && "guidedactions_item_description".equals(v.getResources().getResourceEntryName(v.getId())));
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        host.settle();
    }

    /** A remote key press, to the focused view. */
    void key(int code) {
        host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        host.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
