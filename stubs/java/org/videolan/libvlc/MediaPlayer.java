// Stand-in for libVLC's MediaPlayer (native outside library that cannot load on the JVM).
// Only the members the app calls. It renders nothing, but moves through the states a real
// player does and sends its events on the main looper: play() -> Opening, then Playing;
// TimeChanged while playing, with the time starting at 0 for each media; pause() -> Paused;
// stop() -> Stopped; EndReached once the media's length (see Media) is reached.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_ENDED = 5;

    private static final long OPENING_DELAY_MS = 300;
    private static final long TIME_STEP_MS = 250;

    /** Frame size reported to the video output callbacks once playback starts. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private static final TrackDescription[] AUDIO_TRACKS = {
            new TrackDescription(1, "Track 1"),
            new TrackDescription(2, "Track 2")
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput mVout = new VideoOutput();
    private EventListener mEventListener;
    private Media mMedia;
    private int mState = STATE_IDLE;
    /** Playback time in ms; while playing it is taken from the clock relative to mStartUptime. */
    private long mTime = 0;
    private long mStartUptime;
    private boolean mHasTracks = false;
    private int mAudioTrack = -1;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTime = getTime();
            final long length = mMedia.getLength();
            if (length >= 0 && mTime >= length) {
                mTime = length;
                mState = STATE_ENDED;
                mHasTracks = false;
                send(Event.EndReached);
                return;
            }
            send(Event.TimeChanged);
            mHandler.postDelayed(this, TIME_STEP_MS);
        }
    };

    private final Runnable mResume = this::startPlaying;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    /** A null listener is allowed; events are dropped while no listener is set. */
    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void setMedia(Media media) {
        mHandler.removeCallbacksAndMessages(null);
        mMedia = media;
        mState = STATE_IDLE;
        mTime = 0;
        mHasTracks = false;
    }

    public void play() {
        if (mMedia == null) return;
        switch (mState) {
            case STATE_IDLE:
            case STATE_STOPPED:
            case STATE_ENDED:
                mState = STATE_OPENING;
                mTime = 0;
                mHandler.post(() -> send(Event.Opening));
                mHandler.postDelayed(() -> {
                    mHasTracks = true;
                    mAudioTrack = AUDIO_TRACKS[0].id;
                    startPlaying();
                    mVout.newLayout();
                }, OPENING_DELAY_MS);
                break;
            case STATE_PAUSED:
                mHandler.removeCallbacks(mResume);
                mHandler.post(mResume);
                break;
            default:
                // already opening or playing
                break;
        }
    }

    public void pause() {
        if (mState != STATE_PLAYING) return;
        mTime = getTime();
        mState = STATE_PAUSED;
        mHandler.removeCallbacks(mTick);
        mHandler.post(() -> send(Event.Paused));
    }

    public void stop() {
        if (mState == STATE_IDLE || mState == STATE_STOPPED) return;
        mTime = getTime();
        mState = STATE_STOPPED;
        mHasTracks = false;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> send(Event.Stopped));
    }

    /** Frees the player: no more events are sent. */
    public void release() {
        mState = STATE_IDLE;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public long getTime() {
        return mState == STATE_PLAYING ? SystemClock.uptimeMillis() - mStartUptime : mTime;
    }

    /** Null until playback of the current media has started. */
    public TrackDescription[] getAudioTracks() {
        return mHasTracks ? AUDIO_TRACKS.clone() : null;
    }

    public int getAudioTrack() {
        return mHasTracks ? mAudioTrack : -1;
    }

    /** Takes the track id (an Integer); false when no such track is available. */
    public boolean setAudioTrack(Object index) {
        if (!mHasTracks) return false;
        for (TrackDescription track : AUDIO_TRACKS) {
            if (track.id == (Integer) index) {
                mAudioTrack = track.id;
                return true;
            }
        }
        return false;
    }

    private void startPlaying() {
        mStartUptime = SystemClock.uptimeMillis() - mTime;
        mState = STATE_PLAYING;
        send(Event.Playing);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TIME_STEP_MS);
    }

    private void send(int type) {
        if (mEventListener != null) mEventListener.onEvent(new Event(type));
    }

    private static class VideoOutput implements IVLCVout {
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void attachViews() {
            mAttached = true;
            for (Callback callback : new ArrayList<>(mCallbacks)) callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            mAttached = false;
            for (Callback callback : new ArrayList<>(mCallbacks)) callback.onSurfacesDestroyed(this);
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        /** Reports the fixed frame size, as a real output does when the video starts. */
        void newLayout() {
            if (!mAttached) return;
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onNewLayout(this, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
            }
        }
    }
}
