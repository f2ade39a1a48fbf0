/*
 * Checks the TV player's panels. Right opens the channel panel: a plain channel switches the
 * stream directly, while a protected one goes through play support, where a wrong PIN keeps the
 * current stream and "0000" switches. Left opens the guide: it shows a notice for a channel
 * without a guide, and for News One it shows a pager from which an archive programme plays at its
 * archive URL; after that, forward seeks and the play button toggles pause and play. The
 * audio-track list switches tracks, and the tuner refuses buffer values out of range and applies
 * one at the limit as the caching option.
 */
package com.symevio.tvplay;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.symevio.R;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvPlaybackActivity;
import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** T9: the player's panels (channels, programme guide, audio tracks, tuner) and its play/pause and seek. */
public class TvPlayerPanelsTest extends TvPlayBase {

    /**
     * The toast text is taken from resources, so the comparison follows the app's own string.
     */
    @Test
    public void channelsPanelSwitchesChannelAskingPinForProtected() {
        String wrongPin = RuntimeEnvironment.getApplication().getString(R.string.wrong_pin1);
        play(3, "Jazz Radio");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The panel lists groups ("Favourites", "Movies") and channels together.
        assertTrue(host.until(() -> host.texts().containsAll(Arrays.asList("Favourites", "Movies", "News One"))));
        click("News One");
        // The switch happens asynchronously, so the test waits until the stream URL changes.
        assertTrue(host.until(() -> (server.url() + "/stream/1.m3u8").equals(stream().getVideoLocation())));
        // The Movies group is opened first so that its channel is shown.
        click("Movies");
        click("Late Cinema");
        assertEquals(TvPlaySupportActivity.class, host.front().getClass());
        type("Enter the PIN code", "1234");
        // From the player, the support screen's play action is "Launch", not "Symevio".
        click("Launch");
        assertTrue(host.until(() -> wrongPin.equals(ShadowToast.getTextOfLatestToast())));
        // A refused PIN leaves the previous stream playing.
        assertEquals("News One", stream().getTitle());
        // After the refusal, the panel is back and the protected channel can be picked again.
        click("Late Cinema");
        type("Enter the PIN code", "0000");
        click("Launch");
        assertTrue(host.until(() -> host.front() instanceof TvPlaybackActivity
                && (server.url() + "/stream/4.m3u8").equals(stream().getVideoLocation())));
    }

    @Test
    public void guidePlaysArchiveProgrammeAndPlayerSeeksAndPauses() {
        TvPlaybackActivity player = play(3, "Jazz Radio");
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Jazz Radio has no guide, so left shows only this notice.
        assertTrue(host.until(() -> host.texts().contains("This channel has no programme guide.")));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(host.until(() -> host.texts().contains("News One")));
        click("News One");
        // Back closes the channel panel, so the player stays at the front with the new stream.
        player.onBackPressed();
        assertTrue(host.until(() -> "News One".equals(stream().getTitle())));

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The predicate is evaluated twice: inside until to wait for the pager, then again to get
        // the view itself.
        assertTrue(host.until(() -> find(v -> v instanceof ViewPager && v.getId() == R.id.container
                && ((ViewPager) v).getAdapter().getCount() == 14) != null));
        ((ViewPager) find(v -> v instanceof ViewPager && v.getId() == R.id.container && ((ViewPager) v).getAdapter().getCount() == 14))
                .setCurrentItem(5); // yesterday: every programme is in the archive
        // archiveList returns null until a shown page's first programme is in the archive, and
        // until polls that.
        assertTrue(host.until(() -> archiveList() != null));
        ListView list = archiveList();
        // The programme is read before the click so that its start can build the expected URL.
        ProgramElement programme = (ProgramElement) list.getItemAtPosition(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // An archive URL is the server base plus /archive/1/ plus the programme's start plus
        // .m3u8.
        assertTrue(host.until(() -> (server.url() + "/archive/1/" + programme.getStart() + ".m3u8").equals(stream().getVideoLocation())));
        assertEquals(programme.getProgramName(), stream().getProgramName());

        player.onBackPressed();
        host.settle();
        // After Back closes the guide, Down shows the controls with the archive programme's name
        // and its time bar.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.until(() -> host.texts().contains(programme.getProgramName())));
        assertEquals(View.VISIBLE, player.findViewById(R.id.time_bar).getVisibility());
        player.findViewById(R.id.btnForward).performClick();
        player.findViewById(R.id.btnForward).performClick();
        // After two forward clicks the start indent reaches at least 20, and the player's time
        // must then reach the indent times 1000, e.g. 20 gives 20000.
        assertTrue(host.until(() -> stream().getStartIndent() >= 20));
        assertTrue(host.until(() -> player.getPlaybackCenter().time() >= stream().getStartIndent() * 1000));

        // The same button pauses on the first click and resumes on the second.
        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(host.until(() -> player.getPlaybackCenter().playbackStatus().toBlocking().first() == PlaybackStatus.PAUSE));
        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(host.until(() -> player.getPlaybackCenter().playbackStatus().toBlocking().first() == PlaybackStatus.PLAY));
    }

    @Test
    public void audioTracksSwitchAndTunerSendsOnlyBuffersInRange() {
        TvPlaybackActivity player = play(3, "Jazz Radio");
        // The track button is enabled only once the tracks are known, so the test waits before
        // using it.
        assertTrue(host.until(() -> player.findViewById(R.id.btnAudioTrack).isEnabled()));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.findViewById(R.id.btnAudioTrack).performClick();
        assertTrue(host.until(() -> host.texts().containsAll(Arrays.asList("Track 1", "Track 2"))));
        click("Track 2");
        // The chosen track is set at once, with no wait.
        assertEquals(2, player.getPlaybackCenter().track());
        player.onBackPressed();
        // Back closes the track list without leaving the player.
        assertTrue(host.until(() -> !host.texts().contains("Track 2")));

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        player.findViewById(R.id.btnTune).performClick();
        assertTrue(host.until(() -> host.texts().containsAll(Arrays.asList("Buffer", "Streamer", "Deinterlace", "Apply"))));
        // 999 and 100001 both fall outside the accepted range; 100000, just below the second, is
        // accepted afterwards.
        for (String refused : Arrays.asList("999", "100001")) {
            // Resetting the toast makes each round's assertion see its own toast, not the one from
            // the round before.
            ShadowToast.reset();
            type("Buffer", refused);
            click("Apply");
            assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
            // A refused value keeps the tuner open.
            assertTrue(host.texts().contains("Apply"));
        }
        type("Buffer", "100000");
        click("Apply");
        // The accepted buffer becomes the stream's caching option, and the tuner closes back to
        // the player.
        assertTrue(host.until(() -> stream().getOptions().contains(":http-caching=100000")));
        assertEquals(TvPlaybackActivity.class, host.front().getClass());
        assertTrue(!host.texts().contains("Apply"));
    }

    /** The shown guide page whose first programme is in the archive. */
    private ListView archiveList() {
        // The view is a schedule list that has rows and whose first programme is archived; find
        // gives null when no such list is shown.
        return (ListView) find(v -> v instanceof ListView && v.getId() == R.id.lvSchedule && ((ListView) v).getChildCount() > 0
                && ((ProgramElement) ((ListView) v).getItemAtPosition(0)).isArchive());
    }
}
