/*
 * Drives one channel's schedule screen end to end. The test opens it from a grid tile and checks
 * the 14-page day pager, the three day labels, and that every shown row matches the server's
 * programme guide. It then moves between days, refreshes, and toggles the favourite star twice,
 * checking the server's list and the group 100 grid page after each toggle. open clicks a tile and
 * waits for today's page, rows reads the list of the page whose fragment argument matches a day,
 * and assertDay compares those rows and labels with date-derived text and an epg request. All
 * dates are counted from the test machine's current day.
 */
package com.symevio.phone;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.MainActivity;
import com.symevio.activities.ScheduleActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P6 a channel's schedule, opened from the grid: 14 days around today, day controls, refresh, the star. */
public class ScheduleTest extends AppTest {

    /**
     * Runs once before the class's tests, so the app starts with a stored login given as a name
     * and a password joined by a colon.
     */
    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void scheduleShowsDaysAndTheStarFollowsToFavourites() throws Exception {
        host.launch();
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        Activity main = host.front();
        // The tab strip's first child holds the tab views; the fourth one is clicked before group
        // 3's grid is searched.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        Activity schedule = open(main, 3, "Cartoon Time");
        assertEquals("Cartoon Time", ((AppCompatActivity) schedule).getSupportActionBar().getTitle());
        ViewPager days = schedule.findViewById(R.id.container);
        // Today is page 6 (open waits for it), so pages 5 and 7 are yesterday and tomorrow, as the
        // clicks below check.
        assertEquals(14, days.getAdapter().getCount());
        assertDay(schedule, 0);
        // At least one of today's rows must carry the live marker, meaning its tvLive view is
        // visible.
        assertTrue(host.until(() -> rows(schedule, 0).stream().anyMatch(r -> r.endsWith("live"))));

        // the app is left and returned to; the pages beside today keep their views
        host.leaveAndReturn();
        // From page 6 the yesterday control moves back to 5, and the two tomorrow clicks then go 5
        // → 6 → 7.
        schedule.findViewById(R.id.tvYesterday).performClick();
        assertEquals(5, days.getCurrentItem());
        assertDay(schedule, -1);
        schedule.findViewById(R.id.tvTomorrow).performClick();
        schedule.findViewById(R.id.tvTomorrow).performClick();
        assertEquals(7, days.getCurrentItem());
        assertDay(schedule, 1);
        // Refresh must bring the pager back from 7 to today's page 6, which is waited for rather
        // than checked at once.
        menu(schedule, R.id.menu_action_refresh_schedule);
        assertTrue(host.until(() -> days.getCurrentItem() == 6));
        assertDay(schedule, 0);

        // The star is pressed through the menu handler; the server's list for group 100 must then
        // name the channel, and after going back and clicking the first tab, so must the group 100
        // grid page.
        menu(schedule, R.id.menu_action_set_favorite);
        assertTrue(host.until(() -> favouritesOnServer().contains("Cartoon Time")));
        schedule.onBackPressed();
        assertTrue(host.until(() -> host.front() == main));
        tabs.getChildAt(0).performClick();
        assertTrue(host.until(() -> names(main, 100).contains("Cartoon Time")));

        // the star again, from the favourites page, takes it away
        Activity again = open(main, 100, "Cartoon Time");
        menu(again, R.id.menu_action_set_favorite);
        // After the second press the star's icon must be the outline drawable, read through
        // Robolectric's record of the resource the drawable was created from.
        assertEquals(R.drawable.ic_action_toggle_star_outline, shadowOf(((Toolbar) again.findViewById(R.id.primaryToolbar)).getMenu()
                .findItem(R.id.menu_action_set_favorite).getIcon()).getCreatedFromResId());
        assertTrue(host.until(() -> !favouritesOnServer().contains("Cartoon Time")));
        again.onBackPressed();
        // Removing the channel leaves two tiles on the group 100 page; the return to main and the
        // count are waited for in one condition.
        assertTrue(host.until(() -> host.front() == main && names(main, 100).size() == 2));
        assertFalse(names(main, 100).contains("Cartoon Time"));
    }

    /**
     * Clicks the selector inside the RecyclerView child at the name's index, so the tile list's
     * order must match the grid's child order and the tile must be among the laid-out children. It
     * returns only once a ScheduleActivity is in front with page 6 current and today's rows
     * filled.
     */
    private Activity open(Activity main, int group, String channel) {
        assertTrue(host.until(() -> names(main, group).contains(channel)));
        RecyclerView grid = Phone.page(main, group).getView().findViewById(R.id.rvCollection);
        grid.getChildAt(names(main, group).indexOf(channel)).findViewById(R.id.selector).performClick();
        assertTrue(host.until(() -> host.front() instanceof ScheduleActivity));
        Activity schedule = host.front();
        assertTrue(host.until(() -> ((ViewPager) schedule.findViewById(R.id.container)).getCurrentItem() == 6
                && !rows(schedule, 0).isEmpty()));
        return schedule;
    }

    /**
     * Keeps each tile's text before the first " / ", or the whole text when there is none, so
     * names compare with plain channel titles.
     */
    private static List<String> names(Activity main, int group) {
        List<String> names = new ArrayList<>();
        for (String tile : Phone.grid(main, group)) {
            names.add(tile.split(" / ")[0]);
        }
        return names;
    }

    /**
     * Wraps any failure of the request in an unchecked IllegalStateException, so callers, the wait
     * conditions included, need no throws clause.
     */
    private String favouritesOnServer() {
        try {
            return api("channel_list3?gid=100");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls onOptionsItemSelected directly with the item found by id in the primary toolbar's
     * menu, instead of clicking a view.
     */
    private static void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.primaryToolbar)).getMenu().findItem(id));
    }

    /** The day "offset" from today is the one shown, named in the slider, and its rows are the server's. */
    private void assertDay(Activity schedule, int offset) throws Exception {
        // The centre, left and right controls must read the labels of offset, offset−1 and
        // offset+1 respectively.
        assertEquals(label(offset), ((TextView) schedule.findViewById(R.id.tvToday)).getText().toString());
        assertEquals(label(offset - 1), ((TextView) schedule.findViewById(R.id.tvYesterday)).getText().toString());
        assertEquals(label(offset + 1), ((TextView) schedule.findViewById(R.id.tvTomorrow)).getText().toString());
        assertTrue(host.until(() -> !rows(schedule, offset).isEmpty()));
        // day loses a leading zero when the ddMMyy text is read as an int, and %06d restores the
        // six digits for the query.
        String epg = api("epg?cid=5&day=" + String.format("%06d", day(offset)));
        for (String row : rows(schedule, offset)) {
            // A row splits at its first space into time and title; with " live" removed, the guide
            // must contain that title followed directly by the same time as t_start.
            String[] cells = row.split(" ", 2);
            assertTrue(row, epg.contains("\"progname\":\"" + cells[1].replace(" live", "") + "\",\"t_start\":\"" + cells[0] + "\""));
        }
    }

    /** The visible rows of a day's page: "HH:mm title[ live]". */
    private static List<String> rows(Activity schedule, int offset) {
        List<String> rows = new ArrayList<>();
        for (Fragment f : ((AppCompatActivity) schedule).getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, and only those whose ARG_DAY equals
            // day(offset) are read, so a page the pager has dropped gives an empty list.
            if (f != null && f.getView() != null && f.getArguments().getInt("ARG_DAY") == day(offset)) {
                ViewGroup list = f.getView().findViewById(R.id.lvSchedule);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Each row becomes "time title", with " live" appended only when tvLive is
                    // visible: the format assertDay splits again.
                    rows.add(((TextView) row.findViewById(R.id.tvTime)).getText() + " " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
                            + (row.findViewById(R.id.tvLive).getVisibility() == View.VISIBLE ? " live" : ""));
                }
            }
        }
        return rows;
    }

    /**
     * Built anew on every call from the current time and moved by offset whole days; a negative
     * offset goes back.
     */
    private static Calendar date(int offset) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, offset);
        return date;
    }

    private static int day(int offset) {
        // The number compared with the fragments' ARG_DAY: the ddMMyy text of the date, read as an
        // int.
        return Integer.parseInt(new SimpleDateFormat("ddMMyy", Locale.ENGLISH).format(date(offset).getTime()));
    }

    /**
     * Day of month, a newline, then the short weekday name in the default locale, as the slider
     * controls show it.
     */
    private static String label(int offset) {
        return new SimpleDateFormat("dd", Locale.ENGLISH).format(date(offset).getTime()) + "\n"
                + new SimpleDateFormat("EEE", Locale.getDefault()).format(date(offset).getTime());
    }
}
