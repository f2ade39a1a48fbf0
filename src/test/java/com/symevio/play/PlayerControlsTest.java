/*
 * Drives the phone player on News One's archive programme through inherited helpers (playArchive,
 * click, streamInfo, mediaUri, api, settings). Each control is checked by the state it leaves: the
 * button icons, the stream's start indent and media URI, the saved scale ratio, and what the fake
 * server lists or received. The tests cover play, pause, seeking, scale and favourite; the audio
 * track and tuner dialogs; switching streams from the side panels, including the PIN screen; and
 * the move to the next programme when an archive ends.
 */
package com.symevio.play;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.symevio.R;
import com.symevio.activities.PlaySupportActivity;
import com.symevio.base.parse.elements.ProgramElement;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P9: the player's controls, dialogs and side panels, on an archive programme picked in the schedule. */
public class PlayerControlsTest extends PlayTest {

    /**
     * Returns the resource id the button's current drawable was created from, as the Robolectric
     * shadow records it, so icon swaps are asserted by drawable id.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) host.front().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Finds a support DialogFragment on the front activity by tag and returns its window's decor
     * view for findViewById; null once the fragment is gone, which is how dismissal is asserted.
     */
    private View dialog(String tag) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) host.front()).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getDialog().getWindow().getDecorView();
    }

    /**
     * Sends one touch event at x and the view's vertical middle, with down time and event time
     * both now and no meta state.
     */
    private void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    /**
     * The audio track button is enabled only once the tracks are known, so the scale and track
     * steps wait on it first.
     */
    private void tracksArrived() {
        assertTrue(host.until(() -> host.front().findViewById(R.id.btnAudioTrack).isEnabled()));
    }

    @Test
    public void playPauseSeekScaleAndFavourite() throws Exception {
        playArchive("News One");
        assertTrue(host.until(() -> icon(R.id.btnPlay) == R.drawable.ic_av_pause));
        click(R.id.btnPlay);
        assertEquals(R.drawable.ic_av_play, icon(R.id.btnPlay));
        click(R.id.btnPlay);
        assertEquals(R.drawable.ic_av_pause, icon(R.id.btnPlay));

        // time() divided by 1000, to match the unit of the start indent it is compared with.
        int before = facade().getPlaybackCenter().time() / 1000;
        // Two forward presses must move the start 20 to 22 past before; with before at 100 that
        // allows 120 to 122, the slack covering playback time between reads.
        host.front().findViewById(R.id.btnForward).performClick();
        click(R.id.btnForward);
        int forward = streamInfo().getStartIndent();
        assertTrue(forward + " after " + before, forward >= before + 20 && forward <= before + 22);
        assertTrue(mediaUri().endsWith(".m3u8&start=" + forward));
        click(R.id.btnRewind);
        assertTrue(streamInfo().getStartIndent() < forward);

        // A drag rather than a tap: down at the bar's centre, a one-pixel move, then up there.
        View bar = host.front().findViewById(R.id.control_bar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f + 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f + 1);
        host.settle();
        // Half the stream length divided by 1000; the seek must land within a tenth of it, so a
        // length of 3600000 gives middle 1800 and a tolerance under 180.
        int middle = streamInfo().getLength() / 2000;
        assertTrue(streamInfo().getStartIndent() + " near " + middle, Math.abs(streamInfo().getStartIndent() - middle) < middle / 10);

        tracksArrived();
        // Two scale presses, each waited for by the mode name it shows, leave ratio 2 saved under
        // key 1, the channel number in this programme's /archive/1/ URLs.
        assertTrue(host.front().findViewById(R.id.btnScale).performClick());
        assertTrue(host.until(() -> host.texts().contains("Fit horizontally")));
        assertTrue(host.front().findViewById(R.id.btnScale).performClick());
        assertTrue(host.until(() -> host.texts().contains("Fit vertically")));
        assertEquals(2, settings().getRatio(1));

        click(R.id.btnFavorite);
        // Unstarring shows the outline icon and drops News One from channel_list3 for gid=100;
        // starring again restores both.
        assertEquals(R.drawable.ic_action_toggle_star_outline, icon(R.id.btnFavorite));
        assertFalse(api("channel_list3?gid=100").contains("News One"));
        click(R.id.btnFavorite);
        assertEquals(R.drawable.ic_action_toggle_star, icon(R.id.btnFavorite));
        assertTrue(api("channel_list3?gid=100").contains("News One"));
    }

    @Test
    public void audioTrackAndTunerDialogs() throws Exception {
        playArchive("News One");
        tracksArrived();
        click(R.id.btnAudioTrack);
        ListView tracks = (ListView) dialog("AudioTrackDialog").findViewById(R.id.lvList);
        assertEquals(2, tracks.getCount());
        assertTrue(find(tracks, "Track 1") != null && find(tracks, "Track 2") != null);
        // Row position 1, the second row, ends as track 2 in the playback centre.
        tracks.performItemClick(null, 1, 1);
        host.settle();
        assertNull(dialog("AudioTrackDialog"));
        assertEquals(2, facade().getPlaybackCenter().track());

        // Kept for an identity check at the end: a different media object means the stream was
        // restarted.
        Object media = media();
        click(R.id.btnTune);
        View tuner = dialog("TunerDialog");
        EditText buffer = (EditText) tuner.findViewById(R.id.etBuffer);
        assertEquals("3000", buffer.getText().toString());
        buffer.setText("");
        tuner.findViewById(R.id.btnDialogOk).performClick();
        assertEquals("This field is required", toast());
        buffer.setText("5000");
        ((Spinner) tuner.findViewById(R.id.spStreamer)).setSelection(1);
        ((Spinner) tuner.findViewById(R.id.spDeinterlace)).setSelection(1);
        // Lets the spinner selections be processed before OK is pressed.
        host.settle();
        tuner.findViewById(R.id.btnDialogOk).performClick();
        host.settle();
        assertNull(dialog("TunerDialog"));
        // The settings2 body must carry the new buffer, streamer position 1 sent as "2" and
        // deinterlace position 1 sent as "blend".
        String sent = api("settings2");
        assertTrue(sent, sent.contains("\"buffer\":\"5000\"") && sent.contains("\"streamer\":\"2\"")
                && sent.contains("\"deinterlace\":\"blend\""));
        assertNotSame("the stream restarted", media, media());
    }

    @Test
    public void sidePanelsSwitchWhatPlays() {
        playArchive("News One");
        click(R.id.btnShowLeft);
        frames();
        click(R.id.tvYesterday);
        ProgramElement other = pickArchive(1);
        assertEquals(server.url() + "/archive/1/" + other.getStart() + ".m3u8", mediaUri());
        host.front().onBackPressed();
        host.settle();

        click(R.id.btnShowRight);
        tap("News");
        // The current stream's track list, so the wait below can tell when World News has loaded
        // its own.
        Object tracks = facade().getPlaybackCenter().audioTracks();
        tap("World News");
        assertEquals(server.url() + "/stream/2.m3u8", mediaUri());
        // a scale just before the PIN screen is not repeated when the player comes back
        assertTrue(host.until(() -> facade().getPlaybackCenter().audioTracks() != tracks));
        assertTrue(host.front().findViewById(R.id.btnScale).performClick());
        host.settle();
        // Late Cinema needs a PIN, so choosing it opens PlaySupportActivity in front of the
        // player.
        tap("Movies");
        tap("Late Cinema");
        assertEquals(PlaySupportActivity.class, host.front().getClass());
        pin("1234");
        // A wrong PIN leaves World News playing with ratio 1 from its single scale press.
        assertTrue(host.until(() -> host.texts().contains("Wrong PIN code.")));
        assertEquals(server.url() + "/stream/2.m3u8", mediaUri());
        assertEquals(1, settings().getRatio(2));
        host.settle();
        tap("Late Cinema");
        pin("0000");
        host.settle();
        assertEquals(server.url() + "/stream/4.m3u8", mediaUri());
    }

    @Test
    public void endedArchiveMovesToTheNextProgramme() {
        ProgramElement program = playArchive("News One");
        // Advances the main looper by the programme's length in seconds plus one; a programme of
        // 3600 seconds gives 3601.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(program.getEnd() - program.getStart() + 1));
        host.settle();
        // The next programme starts where this one ended, and its archive URL is built from that
        // time.
        assertEquals(program.getEnd(), streamInfo().getStart());
        assertEquals(server.url() + "/archive/1/" + program.getEnd() + ".m3u8", mediaUri());
    }
}
