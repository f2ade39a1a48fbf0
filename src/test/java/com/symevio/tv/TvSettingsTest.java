/*
 * Opens the TV settings from the home with a stored login, changes four list preferences and the
 * guide checkbox, and checks what the fake server received and what a second visit shows. choose()
 * opens one preference's list dialog, reports which entry was checked, then picks a new entry or
 * cancels. The first visit reads the server's values while changing them; the second only reads.
 * The guide setting is checked in shared preferences, not in the request.
 */
package com.symevio.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.symevio.AppTest;
import com.symevio.activities.TvSettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** T11: the TV settings from the home's Settings entry; server settings are sent, local ones kept. */
public class TvSettingsTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void showsServerValuesSendsChangesAndKeepsThem() throws Exception {
        assertEquals(TvSettingsActivity.class, TvAccountTest.openFromHome(host, "Settings").getClass());
        // Each call returns the value before its pick, so the time zone reads +03:00 here and
        // +04:00 on the second visit.
        assertEquals("Ask every time", choose("Player", "Symevio"));
        assertEquals("+03:00", choose("Time zone", "+04:00"));
        assertEquals("Main", choose("Streaming server", "Reserve"));
        assertEquals("Nothing", choose("Deinterlacing", "Bob"));
        // The changes reach the server in one settings2 body, Reserve sent as streamer "2".
        assertTrue(host.until(() -> api("settings2").contains("\"timezone\":\"+04:00\",\"deinterlace\":\"bob\",\"streamer\":\"2\"")));
        // The guide checkbox is local: it is read back from the default shared preferences.
        TvAccountTest.find(host.front(), "Show programme guide").performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pref_key_show_epg", true));

        // Back to the home and in again: the settings are read anew and show the changes.
        host.front().onBackPressed();
        assertTrue(host.until(() -> TvAccountTest.find(host.front(), "Settings") != null));
        TvAccountTest.find(host.front(), "Settings").performClick();
        assertTrue(host.until(() -> TvAccountTest.find(host.front(), "Deinterlacing") != null));
        assertEquals("Symevio", choose("Player", null));
        assertEquals("+04:00", choose("Time zone", null));
        assertEquals("Reserve", choose("Streaming server", null));
        assertEquals("Bob", choose("Deinterlacing", null));
        ViewGroup showEpg = (ViewGroup) TvAccountTest.find(host.front(), "Show programme guide");
        // The row's last child holds the CheckBox as its first child.
        assertFalse(((CheckBox) ((ViewGroup) showEpg.getChildAt(showEpg.getChildCount() - 1)).getChildAt(0)).isChecked());
    }

    /** Opens the preference's list, returns the checked entry, and clicks the entry {@code pick} (or cancels). */
    private String choose(String preference, String pick) {
        // The dialog shown before the click, so the wait can tell when a new one has opened.
        Dialog before = ShadowDialog.getLatestDialog();
        TvAccountTest.find(host.front(), preference).performClick();
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != before));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Read before any click, so the returned entry is the one checked when the dialog opened.
        String checked = String.valueOf(list.getAdapter().getItem(list.getCheckedItemPosition()));
        // With pick null the loop does not run; a matching row's view is made with getView and
        // clicked with its index as position and id.
        for (int i = 0; pick != null && i < list.getAdapter().getCount(); i++) {
            if (pick.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        if (pick == null) {
            dialog.cancel();
        }
        // Either way the dialog must close before the next preference is opened.
        assertTrue(host.until(() -> !dialog.isShowing()));
        return checked;
    }
}
