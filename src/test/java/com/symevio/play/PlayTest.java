/*
 * Base class for the player tests, with one stored login for the class and device settings reached
 * through a fresh Settings over the application. launch waits for the channel grid, and tap and
 * click find views by text or id, click them as a person would and settle the host. media,
 * mediaUri and streamInfo read what the player was given, reflectively from its fragment and from
 * the facade's playback stream. frames draws the window repeatedly so pager scrolls finish,
 * schedule and list pick the largest shown programme list, and pickArchive and playArchive click
 * an archive programme on yesterday's page.
 */
package com.symevio.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.ScheduleActivity;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs start from the launcher with the stored demo login; what a person does on the screens. */
public abstract class PlayTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    /**
     * A new Settings on every call, over the application context.
     */
    static Settings settings() {
        return new Settings(RuntimeEnvironment.getApplication());
    }

    /**
     * Null stands for this app itself, by its own package name.
     */
    static void defaultPlayer(String pkg) {
        settings().setDefaultPlayer(pkg == null ? RuntimeEnvironment.getApplication().getPackageName() : pkg);
    }

    /** An outside video player installed on the device. */
    static void installOutsidePlayer() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.outside.player";
        info.activityInfo.name = "org.outside.player.PlayActivity";
        info.nonLocalizedLabel = "Outside Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "video/*"), info);
    }

    void launch() {
        host.launch();
        // Fails with host.describe() as the message if the News One text never shows, then
        // settles.
        assertTrue(host.describe(), host.until(() -> host.texts().contains("News One")));
        host.settle();
    }

    /**
     * Searches the front window's view tree and fails, listing the texts on screen, when nothing
     * shows the text.
     */
    View find(String text) {
        View v = find(host.front().getWindow().getDecorView(), text);
        assertNotNull(text + " in " + host.texts(), v);
        return v;
    }

    /** Clicks what shows the text: a tab, a list row or a grid tile. */
    void tap(String text) {
        View v = find(text);
        // Walks up from the found view until the parent is no longer a View, and the first match
        // ends the walk. An AdapterView parent gets an item click at the child's position, which
        // also serves as the id. Otherwise a level holding a selector has the selector clicked.
        // The found view itself is clicked only at the first step, and that click only counts if
        // performClick reports a listener.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                int position = ((AdapterView<?>) parent).getPositionForView(child);
                ((AdapterView<?>) parent).performItemClick(child, position, position);
                break;
            } else if (child.findViewById(R.id.selector) != null) {
                child.findViewById(R.id.selector).performClick();
                break;
            } else if (child == v && v.performClick()) {
                break;
            }
        }
        host.settle();
    }

    void click(int id) {
        // Fails when the view has no click listener, since performClick then returns false.
        assertTrue(host.front().findViewById(id).performClick());
        host.settle();
    }

    /**
     * Does not settle, so callers settle before checking the outcome.
     */
    void pin(String code) {
        ((EditText) host.front().findViewById(R.id.etPinCode)).setText(code);
        assertTrue(host.front().findViewById(R.id.cvLaunch).performClick());
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.symevio.base.R.id.text)).getText().toString();
    }

    static StreamInfo streamInfo() {
        // Blocks for the first item of the playback centre's stream info.
        return facade().getPlaybackCenter().streamInfo().toBlocking().first();
    }

    /** The media the player stand-in was given last. */
    Object media() {
        // Uses the framework fragment manager, not the support one, and reads private fields by
        // name, so renaming mMediaPlayer, mMedia or mUri breaks these helpers.
        Object fragment = host.front().getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "mMediaPlayer"), "mMedia");
    }

    String mediaUri() {
        // The Object cast makes String.valueOf take its Object overload for the generic result, so
        // a null URI becomes "null".
        return String.valueOf((Object) ReflectionHelpers.getField(media(), "mUri"));
    }

    /** Draws the front window as the display does, so that pagers' smooth scrolls run to their end. */
    void frames() {
        View root = host.front().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty rounds of drawing, each followed by 50 ms of idled main-looper time, about two
        // seconds in all.
        for (int i = 0; i < 40; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        host.settle();
    }

    /** The schedule page on screen (the largest shown list), once its programmes are there. */
    ListView schedule() {
        frames();
        assertTrue(host.until(() -> list().getCount() > 0));
        return list();
    }

    private ListView list() {
        List<View> found = new ArrayList<>();
        collect(host.front().getWindow().getDecorView(), found);
        // Sorts by visible area, largest first, counting a list that is not on screen as 0;
        // found.get(0) fails when no schedule list is shown.
        found.sort((a, b) -> area(b) - area(a));
        return (ListView) found.get(0);
    }

    private static int area(View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) ? r.width() * r.height() : 0;
    }

    private static void collect(View v, List<View> found) {
        if (v.getId() == R.id.lvSchedule && v.isShown()) {
            found.add(v);
        }
        // Recurses into every child of a ViewGroup; other views end the recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Picks an archive programme of the shown schedule page, after skipping as many archive ones. */
    ProgramElement pickArchive(int skip) {
        ListView list = schedule();
        for (int i = 0; i < list.getCount(); i++) {
            ProgramElement program = (ProgramElement) list.getItemAtPosition(i);
            // Because of the &&, skip counts down only on archive programmes: with skip 1 the
            // first archive programme turns it to 0 and is passed over, and the second is clicked.
            // performItemClick gets no view, only the position.
            if (program.isArchive() && skip-- == 0) {
                list.performItemClick(null, i, i);
                host.settle();
                return program;
            }
        }
        throw new AssertionError("no archive programme");
    }

    /** From the grid through the channel's schedule (yesterday's page) to an archive programme in the player. */
    ProgramElement playArchive(String channel) {
        // The app as default player avoids the choice screen, and the channel tap must open the
        // schedule; frames lets the pager settle before yesterday's control is clicked.
        defaultPlayer(null);
        launch();
        tap(channel);
        assertEquals(ScheduleActivity.class, host.front().getClass());
        frames();
        click(R.id.tvYesterday);
        return pickArchive(0);
    }
}
