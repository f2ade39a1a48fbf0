/*
 * Starts with a stored demo login so that the launcher opens the main screen. The screen is read
 * through Phone: the tab titles, each group page's grid tiles (channel name and current programme)
 * and the pager position. The favourites tiles are checked against the raw channel_list3 reply. A
 * favourite is then added through the API and the page is pulled to refresh. Finally, clicking the
 * Music tab loads its grid.
 */
package com.symevio.phone;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P5 the main screen: tabbed group pages, favourites first, a grid per page, paging and pull to refresh. */
public class MainScreenTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        // Set once for the class, before the host launches the app, so that the launch finds a
        // login.
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void groupPagesShowTheirChannelsAndReload() throws Exception {
        host.launch();
        assertTrue(host.until(() -> host.front() instanceof MainActivity));
        Activity main = host.front();
        // The tab strip is the first child of the tabs view, and each of its children is one tab's
        // title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Favourites", "News", "Movies", "Kids", "Music"), tabs);

        host.settle();
        List<String> favourites = Phone.grid(main, 100);
        assertEquals(2, favourites.size());
        String favouritesOnServer = api("channel_list3?gid=100");
        // Each tile reads "name / programme", and both parts must appear as JSON fields in the
        // server's list for group 100.
        for (String tile : favourites) {
            String[] tileParts = tile.split(" / ");
            assertTrue(tile, favouritesOnServer.contains("\"name\":\"" + tileParts[0] + "\""));
            assertTrue(tile, favouritesOnServer.contains("\"epg_progname\":\"" + tileParts[1] + "\""));
        }

        // another device adds a favourite; pulling the page down shows it
        api("favorites_set?cid=8");
        // Calls the refresh listener directly, as a finished swipe would.
        Phone.pull(main, 100);
        // Jazz Radio has no current programme, so its tile ends with the separator.
        assertTrue(host.until(() -> Phone.grid(main, 100).contains("Jazz Radio / ")));
        assertEquals(3, Phone.grid(main, 100).size());

        // The fifth tab, index 4, is Music. The pager must move to item 4, and the Music group's
        // id is 4 as well.
        strip.getChildAt(4).performClick();
        assertTrue(host.until(() -> Phone.grid(main, 4).size() == 2));
        assertEquals("Jazz Radio / ", Phone.grid(main, 4).get(1));
        assertTrue(Phone.grid(main, 4).get(0).startsWith("Music Hits / "));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }
}
