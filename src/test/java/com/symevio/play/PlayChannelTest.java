/*
 * Plays channels from the grid and an archive programme from the schedule through PlayTest's
 * helpers. Every grid test turns off the show-EPG-every-time setting so that a tile tap does not
 * open the schedule first. The cases cover the player choice screen and the resolved stream URL,
 * the PIN field of a protected channel, an outside player receiving a view intent, a default
 * player that is not installed, and archive playback from a programme's start.
 */
package com.symevio.play;

import android.content.Intent;
import android.widget.EditText;

import com.symevio.R;
import com.symevio.activities.MainActivity;
import com.symevio.activities.PlaySupportActivity;
import com.symevio.activities.PlaybackActivity;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P7 and P8: a channel from the grid, or an archive programme from the schedule, to the player. */
public class PlayChannelTest extends PlayTest {

    @Test
    public void gridChannelAsksForThePlayerThenPlaysTheResolvedUrl() {
        settings().setShowEPGEverytime(false);
        launch();
        tap("Cinema");
        assertEquals(PlaySupportActivity.class, host.front().getClass());
        // The choice screen opens with its PIN field hidden for this channel.
        assertFalse(host.front().findViewById(R.id.etPinCode).isShown());
        tap("Symevio");
        click(R.id.cvLaunch);
        assertEquals(PlaybackActivity.class, host.front().getClass());
        // The player receives the server's stream URL for the channel and a caching option of
        // 3000, and the channel name appears once playback runs.
        assertEquals(server.url() + "/stream/3.m3u8", mediaUri());
        assertTrue(streamInfo().getOptions().contains(":http-caching=3000"));
        assertTrue(host.until(() -> host.texts().contains("Cinema")));
    }

    @Test
    public void protectedChannelPlaysOnlyWithTheRightPin() {
        settings().setShowEPGEverytime(false);
        // Making the app itself the default player skips the choice screen, so the PIN field of
        // this protected channel shows straight away.
        defaultPlayer(null);
        launch();
        tap("Movies");
        tap("Late Cinema");
        pin("12");
        host.settle();
        // Two digits are rejected in the field itself; 1234 passes the field but the server
        // refuses it, which returns to the main screen with a toast.
        assertEquals("Invalid value", String.valueOf(((EditText) host.front().findViewById(R.id.etPinCode)).getError()));
        pin("1234");
        host.settle();
        assertEquals(MainActivity.class, host.front().getClass());
        assertEquals("Wrong PIN code.", toast());
        tap("Late Cinema");
        // The PIN is asked for again after a failure, and 0000 then plays stream 4.
        assertTrue("asks again", host.front().findViewById(R.id.etPinCode).isShown());
        pin("0000");
        host.settle();
        assertEquals(server.url() + "/stream/4.m3u8", mediaUri());
    }

    @Test
    public void chosenOutsidePlayerGetsTheViewIntent() {
        installOutsidePlayer();
        settings().setShowEPGEverytime(false);
        launch();
        tap("News One");
        tap("Outside Player");
        click(R.id.cvLaunch);
        assertEquals(MainActivity.class, host.front().getClass());
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/stream/1.m3u8", view.getDataString());
        assertEquals("video/*", view.getType());
        assertEquals("org.outside.player.PlayActivity", view.getComponent().getClassName());
    }

    @Test
    public void missingDefaultPlayerIsReportedAndTheChoiceShows() {
        settings().setShowEPGEverytime(false);
        // For a default player whose package is not installed, the -107 error shows as a toast,
        // the choice screen opens instead, and the stored default is cleared to an empty string.
        defaultPlayer("org.gone.player");
        launch();
        tap("News One");
        assertEquals(UI.errorMessage(host.front(), -107), toast());
        assertEquals(PlaySupportActivity.class, host.front().getClass());
        assertTrue(host.texts().contains("Symevio"));
        assertEquals("", settings().getDefaultPlayer());
    }

    @Test
    public void archiveProgrammeFromTheSchedulePlaysFromItsStart() {
        ProgramElement program = playArchive("News One");
        assertEquals(PlaybackActivity.class, host.front().getClass());
        assertEquals(server.url() + "/archive/1/" + program.getStart() + ".m3u8", mediaUri());
        assertFalse(streamInfo().isLive());
        assertEquals(0, streamInfo().getStartIndent());
        // The gap between the programme's start and end, times 1000, is the length expected on
        // screen: a gap of 3600 gives 3600000, shown through UI.millisToString.
        int length = (program.getEnd() - program.getStart()) * 1000;
        assertTrue(host.until(() -> host.texts().contains(UI.millisToString(length))));
    }
}
