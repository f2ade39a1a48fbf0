/*
 * Holds the state of the current playback: stream info, audio tracks, selected track, time, resume
 * position, duration, URL, status and the program guide by day. The setter and update methods push
 * values in. The observables carry them, along with the LibVLC instance, out to the player and its
 * screens. sendAction() pairs an action name with optional data for action().
 */
package com.symevio.api.center;

import android.util.Pair;

import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.parse.elements.ProgramElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.videolan.libvlc.LibVLC;

import rx.Observable;

public interface PlaybackCenter {
    void setStreamInfo(StreamInfo streamInfo);
    void setTemporaryStreamInfo(StreamInfo streamInfo);

    void releaseEPG();

    void updateAudioTracks(ArrayList<TrackDescription> audioTracks);

    /**
     * Unlike most state here, the audio tracks, the selected track and the time are read back
     * synchronously.
     */
    ArrayList<TrackDescription> audioTracks();

    void updateTrack(int track);

    int track();

    void updateCurrentTime(int time);

    int time();

    void setResumePosition(int position);

    void updatePlaybackEndReached(PlaybackStatus playbackStatus);

    void sendAction(String action);

    void sendAction(String action, Object data);

    void setActivePage(int day);

    void obtainEPG(int day);

    void obtainSchedule(int channelId);

    Observable<Pair<String, Object>> action();

    Observable<LibVLC> vlcLib();

    Observable<StreamInfo> streamInfo();

    Observable<StreamInfo> temporaryStreamInfo();

    Observable<Map<Integer, List<ProgramElement>>> epg();

    Observable<List<Date>> days();

    Observable<Integer> obtainTime();

    Observable<Integer> resumePosition();

    Observable<Integer> duration();

    Observable<String> url();

    Observable<PlaybackStatus> playbackStatus();

    void vlcRestart();
}
