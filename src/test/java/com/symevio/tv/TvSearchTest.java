/*
 * Opens the TV search from the home's title bar with a stored login and checks queries against the
 * fake channel list. A query with no match shows a message and no cards, "news" shows two cards
 * whose first opens the schedule, and "jazz" gives a card that plays through play support. The
 * second test turns the guide off, picks Late Cinema, enters a wrong PIN and expects the
 * resolver's toast with the search back in front.
 */
package com.symevio.tv;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.symevio.AppTest;
import com.symevio.R;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.activities.TvSearchActivity;
import com.symevio.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** T6: the TV channel search. */
public class TvSearchTest extends AppTest {

    @BeforeClass
    public static void storedLogin() {
        System.setProperty("symevio.login", "demo:demo123");
    }

    @Test
    public void queryShowsMatchesThatOpenTheirScheduleOrPlay() {
        Activity search = openSearch();
        search(search, "zzz");
        assertTrue(host.until(() -> host.texts().contains("No channels found for \"zzz\"")));
        assertEquals(Collections.emptyList(), TvHomeTest.cards(search));

        search(search, "news");
        assertTrue(host.until(() -> host.texts().contains("Results for \"news\"")));
        // The cards are listed in the order they appear on screen.
        assertEquals(Arrays.asList("News One", "World News"), TvHomeTest.cards(search));
        TvHomeTest.card(search, "News One").performClick();
        host.settle();
        assertEquals(TvScheduleActivity.class, host.front().getClass());
        host.front().onBackPressed();
        host.settle();

        // No EPG: played; no player chosen yet, so play support asks, then the stream is resolved.
        search(search, "jazz");
        // Waiting on the card list itself, not on a header, means the previous query's cards
        // cannot pass the check.
        assertTrue(host.until(() -> TvHomeTest.cards(search).equals(Collections.singletonList("Jazz Radio"))));
        TvHomeTest.card(search, "Jazz Radio").performClick();
        host.settle();
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        TvAccessTest.click(host.front(), 0);
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity));
    }

    @Test
    public void wrongPinOnAResultShowsTheResolversError() {
        Activity search = openSearch();
        // With the guide off the result goes to play support instead of a schedule.
        PreferenceManager.getDefaultSharedPreferences(search).edit().putBoolean("pref_key_show_epg", false).commit();
        search(search, "late");
        assertTrue(host.until(() -> TvHomeTest.cards(search).equals(Collections.singletonList("Late Cinema"))));
        TvHomeTest.card(search, "Late Cinema").performClick();
        host.settle();
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        // The PIN goes into the action with id -1, and action 0 confirms it.
        TvAccessTest.type(host.front(), -1, "1111");
        TvAccessTest.click(host.front(), 0);
        assertTrue(host.until(() -> "Wrong PIN code.".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the search is in front again.
        assertEquals(TvSearchActivity.class, host.front().getClass());
    }

    private Activity openSearch() {
        Host.television();
        Activity home = host.launch();
        TvHomeTest.main(home).getTitleViewAdapter().getSearchAffordanceView().performClick();
        host.settle();
        assertEquals(TvSearchActivity.class, host.front().getClass());
        return host.front();
    }

    /** Moves to the search field (which stops the voice search started on opening) and types. */
    private static void search(Activity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.lb_search_text_editor);
        field.requestFocus();
        // setText replaces the whole query, so one search activity serves several queries in a
        // row.
        field.setText(query);
    }
}
