/*
 * Opens News One's schedule from the TV home with a stored login and checks its day pager and that
 * its programmes play. On today's page the live programme plays through play support's player
 * choice; then, with this app saved as player, the archive programme just before it plays
 * directly. Rows are read as ProgramElement from the current page's ListView, and playing() reads
 * the current StreamInfo from the playback centre to tell live from archive.
 */
package com.symevio.tv;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.fragments.tv.TvScheduleFragment;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** T7: a channel's TV schedule, its days and its programmes that play. */
public class TvScheduleTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void fourteenDaysWhoseLiveAndArchiveProgrammesPlay() {
        Host.television();
        Activity home = host.launch();
        TvHomeTest.card(home, "News One").performClick();
        host.settle();
        Activity schedule = host.front();
        assertEquals(TvScheduleActivity.class, schedule.getClass());
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.container);
        // Fourteen day pages with today at index 6, leaving six pages before it and seven after.
        assertEquals(14, pager.getAdapter().getCount());
        assertEquals(6, pager.getCurrentItem());

        // Today's page lists the programmes; the live one plays through play support (player choice).
        ListView today = list(pager);
        // The live row's name must be among the texts on screen.
        int live = position(today, true);
        assertTrue(host.texts().contains(programme(today, live)));
        click(today, live);
        host.settle();
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        TvAccessTest.click(host.front(), 0);
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity));
        assertTrue(playing().isLive());
        host.front().finish();
        host.settle();

        // An archive programme, with this app kept as player, goes straight to the stream resolver.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("pref_key_app_list", home.getPackageName()).commit();
        int archive = position(today, false);
        String name = programme(today, archive);
        click(today, archive);
        // playing() can be null until the stream info arrives, so the wait checks for that before
        // comparing names.
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity && playing() != null && name.equals(playing().getProgramName())));
        assertFalse(playing().isLive());
    }

    private static ListView list(ViewPager pager) {
        // instantiateItem hands back the fragment the state adapter already made for the current
        // page, whose view holds the schedule list.
        TvScheduleFragment page = (TvScheduleFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        return (ListView) page.getView().findViewById(R.id.lvSchedule);
    }

    /** The live programme, or the last archive one before it. */
    private static int position(ListView list, boolean live) {
        // Scans from the top for the first live row; for archive it returns the row above, so a
        // live first row gives -1, and no live row fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            if (((ProgramElement) list.getItemAtPosition(i)).isLive()) {
                return live ? i : i - 1;
            }
        }
        throw new AssertionError("no live programme");
    }

    private static String programme(ListView list, int position) {
        return ((ProgramElement) list.getItemAtPosition(position)).getProgramName();
    }

    private static void click(ListView list, int position) {
        // Child views are indexed from the first visible row, so the position is shifted to find
        // the row's view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    static StreamInfo playing() {
        // The one-element array lets the lambda store the value; it is set only if the first item
        // arrives during subscribe, otherwise null is returned.
        StreamInfo[] info = new StreamInfo[1];
        facade().getPlaybackCenter().streamInfo().first().subscribe(i -> info[0] = i);
        return info[0];
    }
}
