/*
 * Checks TV play from the home and the schedule. A plain channel plays in the app's own player
 * with its stream URL and caching option, shows its title on the controls, and survives being
 * recreated. A protected channel first asks for a PIN: a three-digit PIN is refused on the spot,
 * and a wrong four-digit PIN sends the user back to the schedule with a toast. An outside player,
 * registered in the package manager, receives the stream URL as a VIEW intent, which Host keeps in
 * its outside list because no class of the app answers it.
 */
package com.symevio.tvplay;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.activities.TvScheduleActivity;
import com.symevio.base.classes.PlaybackStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T8: TV play support (PIN, player), stream resolver, player. */
public class TvPlayTest extends TvPlayBase {

    @Test
    public void plainChannelPlaysWithItsUrl() {
        TvPlaybackActivity player = play(3, "Jazz Radio");
        assertEquals(server.url() + "/stream/8.m3u8", stream().getVideoLocation());
        // The option list holds exactly one caching option with the value 3000.
        assertEquals(Arrays.asList(":http-caching=3000"), stream().getOptions());
        // toBlocking().first() reads the current status at once, and until repeats it until the
        // status is PLAY.
        assertTrue(host.until(() -> player.getPlaybackCenter().playbackStatus().toBlocking().first() == PlaybackStatus.PLAY));
        // Down shows the player's controls, which carry the channel title.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.until(() -> host.texts().contains("Jazz Radio")));

        // After recreate the new player instance must hide its splash again.
        host.recreate();
        assertTrue(host.until(() -> host.front().findViewById(com.symevio.R.id.rlSplash).getVisibility() != View.VISIBLE));
    }

    @Test
    public void protectedChannelAsksPinAndPlaysWithIt() {
        // Row 1 is Movies; the schedule's selected row is the live programme, and because the
        // channel is protected, OK opens play support instead of the player.
        openLiveFromSchedule(1, "Late Cinema");
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("Enter the PIN code", "Symevio")));
        // A three-digit PIN is refused locally with a toast, and the screen stays on play support.
        type("Enter the PIN code", "000");
        click("Symevio");
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        type("Enter the PIN code", "0000");
        click("Symevio");
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity));
        assertEquals(server.url() + "/stream/4.m3u8", stream().getVideoLocation());
    }

    /**
     * A well-formed wrong PIN is refused after the request, so the toast comes from the string
     * resource and play support closes back to the schedule.
     */
    @Test
    public void wrongPinShowsTheRefusalOnTheSchedule() {
        openLiveFromSchedule(1, "Late Cinema");
        type("Enter the PIN code", "1234");
        click("Symevio");
        String wrongPin = RuntimeEnvironment.getApplication().getString(com.symevio.R.string.wrong_pin1);
        // The toast appears only after the reply, so the test waits for it.
        assertTrue(host.until(() -> wrongPin.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(TvScheduleActivity.class, host.front().getClass());
    }

    @Test
    public void outsidePlayerGetsTheUrlByIntent() throws Exception {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        // Registering the activity lets package-manager queries find an app outside this one.
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        // The label is the name that play support lists next to "Symevio".
        info.nonLocalizedLabel = "Outside Player";
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, filter);

        // Only the home card is clicked, so the test stops on the play-support choice.
        openFromHome(3, "Jazz Radio");
        assertTrue(host.texts().containsAll(Arrays.asList("Symevio", "Outside Player")));
        click("Outside Player");
        // The intent names a class that Class.forName cannot load, so Host.start adds it to the
        // outside list instead of starting it.
        assertTrue(host.until(() -> !host.outside.isEmpty()));
        Intent sent = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(player, sent.getComponent());
        // The outside player gets the same stream URL that the app's own player uses.
        assertEquals(server.url() + "/stream/8.m3u8", sent.getDataString());
    }
}
