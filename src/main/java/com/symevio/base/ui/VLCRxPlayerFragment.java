/*
 * Hosts a libVLC player inside a retained fragment and ties it to the shared playback center
 * through Rx streams. initMediaIfNeed lazily obtains LibVLC and the player. onActivityCreated and
 * onResume both call it before any player method is used. On resume the fragment attaches the
 * SurfaceView and subscribes to stream info, which triggers loadMedia, and to actions: scale,
 * track change, restart and play/pause. Player events flow back to the playback center as status,
 * time and track updates, while onNewLayout and changeSurfaceSize size the surface for the stored
 * per-channel scaling mode.
 */
package com.symevio.base.ui;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.symevio.base.App;
import com.symevio.base.R;
import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.TrackDescription;
import com.symevio.base.classes.UI;
import com.symevio.base.vlc.VLCInstance;
import com.symevio.base.vlc.VLCOptions;
import com.symevio.base.warnings.BaseException;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class VLCRxPlayerFragment extends BaseFragment implements IVLCVout.Callback,
        LibVLC.HardwareAccelerationError,
        MediaPlayer.EventListener {

    /**
     * Scaling modes that ACTION_SCALE cycles through in this order, from 0 up to SURFACE_ORIGINAL
     * and then back to 0; the chosen value is stored per channel through Settings.
     */
    public final static int SURFACE_BEST_FIT = 0;
    public final static int SURFACE_FIT_HORIZONTAL = 1;
    public final static int SURFACE_FIT_VERTICAL = 2;
    public final static int SURFACE_FILL = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_ORIGINAL = 6;

    private SurfaceView videoSurface;
    private ProgressBar mProgressIndicator;

    protected LibVLC mLibVLC;
    protected MediaPlayer mMediaPlayer;
    private String mLocation;
    /**
     * Stream length taken from StreamInfo in loadMedia and on Opening and Playing; the
     * EncounteredError handler uses it to decide whether playback was near its end.
     */
    private int mDuration = 0;
    /**
     * Start offset in milliseconds, set from the start indent in loadMedia; getCurrentTime adds it
     * to the player's own time.
     */
    private int mTime = 0;

    /**
     * Index of the current scaling mode, one of the SURFACE_ constants.
     */
    protected int mCurrentSize = 0;
    /**
     * Set by endReached and cleared by loadMedia; a play/pause toggle after the end reloads the
     * media first.
     */
    protected boolean mEnded = false;

    /**
     * Becomes true once the hardware acceleration error handler has restarted the VLC instance;
     * loadMedia then passes decoder flag 2.
     */
    private boolean mDisabledHardwareAcceleration = false;
    /**
     * Main-thread handler whose pending callbacks are all dropped in onPause.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // Video info
    private int mVideoHeight;
    /**
     * Full decoded frame size, its visible part, and the sample aspect ratio as numerator and
     * denominator, all reported by onNewLayout.
     */
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    /**
     * Latest non-null stream description from the playback center; loadMedia, onNewLayout and
     * onEvent all read it, so it must be set before media loads.
     */
    private StreamInfo mStreamInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.logD("VLCRxPlayerFragment.onCreate()");
        // Retaining the instance keeps mMediaPlayer across configuration changes, so
        // initMediaIfNeed reuses it rather than creating a new one.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vlc_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        App.logD("VLCRxPlayerFragment.onViewCreated()");
        mProgressIndicator = (ProgressBar) view.findViewById(R.id.progress_indicator);
        videoSurface = (SurfaceView) view.findViewById(R.id.video_surface);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the player before the first onResume dereferences it.
        initMediaIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called again here because onResume uses mMediaPlayer at once and the listeners that
        // onPause cleared must be registered again.
        initMediaIfNeed();
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        // Views from an earlier surface may still be attached, for example after a rotation;
        // detaching first avoids attaching twice.
        if (vlcVout.areViewsAttached()) vlcVout.detachViews();
        vlcVout.setVideoView(videoSurface);
        vlcVout.addCallback(this);
        vlcVout.attachViews();

        // Republishes the stored start offset so the time display has a value before the first
        // TimeChanged event.
        getPlaybackCenter().updateCurrentTime(mTime);

        // Each emitted stream info replaces mStreamInfo and reloads the media; bindToLifecycle
        // ends the subscription at the matching lifecycle event, so every onResume subscribes
        // anew.
        getPlaybackCenter()
                .streamInfo()
                .filter(streamInfo -> PojoUtils.isNotNull(streamInfo))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(si -> {
                    App.logD("VLCRxPlayerFragment SI SUBSCRIPTION DO");
                    mStreamInfo = si;
                    loadMedia();
                });

        // Actions are handled on the main thread; ACTION_NOTHING is filtered out as a no-op.
        getPlaybackCenter()
                .action()
                .filter(action -> !action.first.equals("ACTION_NOTHING"))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(pair -> {
                    String action = pair.first;
                    App.logD("VLCRxPlayerFragment ACTION SUBSCRIPTION %s - %s", action, String.valueOf(pair.second));
                    if ("ACTION_SCALE".equals(action)) {
                        // The mode runs from 0 to 6 and wraps from SURFACE_ORIGINAL back to
                        // SURFACE_BEST_FIT, so six presses after best fit reach original size.
                        if (mCurrentSize < SURFACE_ORIGINAL) {
                            mCurrentSize++;
                        } else {
                            mCurrentSize = SURFACE_BEST_FIT;
                        }
                        // Persists the mode for this channel so that onNewLayout restores it;
                        // changeSurfaceSize(true) also shows the mode's name.
                        new Settings(getActivity()).setRatio(mStreamInfo.getChannelId(), mCurrentSize);
                        changeSurfaceSize(true);
                    } else if ("ACTION_CHANGE_TRACK".equals(action)) {
                        mMediaPlayer.setAudioTrack(pair.second);
                        // Publishes the track the player reports after the change, not the
                        // requested id.
                        getPlaybackCenter().updateTrack(mMediaPlayer.getAudioTrack());
                    } else if ("ACTION_RESTART".equals(action)) {
                        loadMedia();
                    } else if ("ACTION_TOGGLE_PLAY_PAUSE".equals(action)) {
                        if (mLibVLC != null) {
                            // Once playback has ended, the media is reloaded, which also calls
                            // play, before the toggle below runs.
                            if (mEnded) {
                                loadMedia();
                            }
                            if (mMediaPlayer.isPlaying()) {
                                pause();
                            } else {
                                play();
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // After stopping, the vout callback, pending handler work and both listeners are removed
        // so nothing reaches the fragment while it is paused; onResume registers them again.
        if (mLibVLC != null) {
            mMediaPlayer.stop();
        } else {
            mDuration = 0;
        }
        mMediaPlayer.getVLCVout().removeCallback(this);
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.setEventListener(null);
        mLibVLC.setOnHardwareAccelerationError(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The retained player goes with the fragment; the process-wide LibVLC stays.
        mMediaPlayer.release();
    }

    @Override
    public void onDestroyView() {
        // Saves the last position the player reported; onPause has already stopped it.
        getPlaybackCenter().setResumePosition(getPlaybackCenter().time());
        super.onDestroyView();
    }

    protected void loadMedia() {
        App.logD("VLCRxPlayerFragment.loadMedia()");
        if (TextUtils.isEmpty(mStreamInfo.getVideoLocation())) {
            Toast.makeText(getActivity(), "Error loading media", Toast.LENGTH_LONG).show();
            getActivity().finish();
        } else {
            if (mStreamInfo.getVideoLocation() != null) {
                mLocation = mStreamInfo.getVideoLocation();
                if (!mLocation.startsWith("file://") && !mLocation.startsWith("http://") && !mLocation.startsWith("https://")) {
                    mLocation = "file://" + mLocation;
                }
            }

            if (mStreamInfo.getStartIndent() > 0) {
                mTime = mStreamInfo.getStartIndent() * 1000;
                mLocation = mLocation.concat("&start=" + mStreamInfo.getStartIndent());
            } else
                mTime = 0;
            // Create a new media object and set everything up
            final Media media = new Media(mLibVLC, Uri.parse(mLocation));
            // decoder flags: 2 once hardware acceleration has failed, otherwise 0; always combined with 1
            int flags = (mDisabledHardwareAcceleration ? 2 : 0) | 1;
            VLCOptions.setMediaOptions(media, getArchitect(), flags);
            // Per-stream options are added after the defaults set by VLCOptions.
            if (mStreamInfo.getOptions() != null) {
                for (String option : mStreamInfo.getOptions()) {
                    media.addOption(option);
                }
            }
            mMediaPlayer.setMedia(media);
            // setMedia has handed the media to the player, so this reference is released here;
            // libVLC objects are reference counted.
            media.release();

            // Clearing mEnded lets the play/pause toggle work normally again.
            mEnded = false;
            mDuration = mStreamInfo.getLength();
            mMediaPlayer.play();
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Returns early when the indicator is already in the requested state, so repeated calls
        // leave the view alone.
        if ((mProgressIndicator.getVisibility() == View.VISIBLE && visible) ||
                (mProgressIndicator.getVisibility() == View.GONE && !visible)) return;
        mProgressIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onPlaybackEndReached() {
        App.logD("VLCRxPlayerFragment.onPlaybackEndReached()");
        videoSurface.setKeepScreenOn(false);
        getPlaybackCenter().updatePlaybackEndReached(PlaybackStatus.END);
    }

    public void play() {
        mMediaPlayer.play();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    protected int getDuration() {
        return mDuration;
    }

    protected int getCurrentTime() {
        // Player time counts from the start offset, so mTime is added: with a 90 s indent and 5000
        // ms played this returns 95000; with no player it returns mTime alone.
        return (int) ((mMediaPlayer != null ? mMediaPlayer.getTime() : 0) + mTime);
    }

    private void endReached() {
        mEnded = true;
        onPlaybackEndReached();
    }

    /**
     * Sizes the SurfaceView for the current scaling mode. The screen is taken as landscape. The
     * video's display aspect ratio ar comes from the visible size and SAR, and each mode shrinks
     * the target box dw by dh. The box is then scaled by full over visible size so the cropped
     * border falls outside the view. When message is true the mode's name is shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void changeSurfaceSize(boolean message) {
        // get screen size
        int sw = getActivity().getWindow().getDecorView().getWidth();
        int sh = getActivity().getWindow().getDecorView().getHeight();

        if (mMediaPlayer != null) {
            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.setWindowSize(sw, sh);
        }

        // sizes are computed for landscape orientation
        double dw = sw;
        double dh = sh;
        // A 1080x1920 portrait screen is treated as 1920x1080.
        if (sw < sh) {
            dw = sh;
            dh = sw;
        }

        // sanity check
        if (dw * dh == 0.0 || mVideoWidth * mVideoHeight == 0) {
            showWarning(getString(R.string.encountered_error));
            return;
        }

        // compute the aspect ratio of the visible video, honouring the sample aspect ratio
        double ar, vw;
        // Equal numerator and denominator means square pixels. Otherwise the visible width is
        // stretched: 720 wide with SAR 32/27 gives vw ≈ 853.3, and with 480 visible rows ar ≈
        // 1.78.
        if (mSarDen == mSarNum) {
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / mVideoVisibleHeight;
        } else {
            vw = (double) mVideoVisibleWidth * mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        double dar = dw / dh;

        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (message)
                    showWarning(getString(R.string.vlc_scale_best_fit));
                // Best fit letterboxes. On a 1920x1080 screen (dar ≈ 1.78) a 2.35 video keeps dw =
                // 1920 and gets dh ≈ 817, while a 4:3 video keeps dh = 1080 and gets dw = 1440.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                if (message)
                    showWarning(getString(R.string.vlc_scale_fit_horizontal));
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                if (message)
                    showWarning(getString(R.string.vlc_scale_fit_vertical));
                break;
            // Fill keeps the full screen box, so the video is stretched to it.
            case SURFACE_FILL:
                if (message)
                    showWarning(getString(R.string.vlc_scale_fill));
                break;
            case SURFACE_16_9:
                if (message)
                    showWarning("16:9");
                // Replaces the video's own ratio with the forced one, then fits it as best fit
                // does.
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                if (message)
                    showWarning("4:3");
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                if (message)
                    showWarning(getString(R.string.vlc_scale_original_size));
                // Original size uses the visible height and the SAR-corrected width in pixels,
                // whatever the screen size.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            default:
                break;
        }

        // set display size
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        // Scaling by full over visible size makes only the visible area fill the box: 1088-row
        // frames with 1080 visible rows and dh = 1080 give a height of 1088.
        lp.width = (int) Math.ceil(mVideoWidth * dw / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(mVideoHeight * dh / mVideoVisibleHeight);
        videoSurface.setLayoutParams(lp);

        videoSurface.invalidate();
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Ignores layouts without a usable frame size.
        if (width * height <= 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;

        mSarNum = sarNum;
        mSarDen = sarDen;

        // The saved mode for this channel is restored on each new layout, so ACTION_SCALE choices
        // outlast reloads.
        mCurrentSize = new Settings(getActivity()).getRatio(mStreamInfo.getChannelId());
        changeSurfaceLayout();
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
        // Turns off the SurfaceView's will-not-draw flag so the view's own drawing runs.
        videoSurface.setWillNotDraw(false);
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Turns player events into playback center updates and keep-screen-on and progress state.
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                setProgressVisible(true);
                mDuration = mStreamInfo.getLength();
                mMediaPlayer.play();
                break;
            case MediaPlayer.Event.Playing:
                videoSurface.setKeepScreenOn(true);
                mDuration = mStreamInfo.getLength();
                setProgressVisible(false);
                getPlaybackCenter().updatePlaybackEndReached(PlaybackStatus.PLAY);
                // publish the audio tracks a little after playback has started
                Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(FragmentEvent.PAUSE))
                        .subscribe((v) -> {
                            // Runs only if the fragment has not paused within three seconds, since
                            // the timer is bound until PAUSE; it then sends the tracks, the
                            // current track and permission to change tracks.
                            getPlaybackCenter().updateAudioTracks(getAudioTracks());
                            getPlaybackCenter().updateTrack(mMediaPlayer.getAudioTrack());
                            getPlaybackCenter().sendAction("ACTION_ALLOW_CHANGE_TRACKS");
                        });
                break;
            case MediaPlayer.Event.Paused:
                videoSurface.setKeepScreenOn(false);
                // Only non-live streams save the playback center's time as the resume position.
                if (!mStreamInfo.isLive())
                    new Settings(getActivity()).setResumePosition(getPlaybackCenter().time());
                getPlaybackCenter().updatePlaybackEndReached(PlaybackStatus.PAUSE);
                break;
            case MediaPlayer.Event.Stopped:
                videoSurface.setKeepScreenOn(false);
                getPlaybackCenter().updatePlaybackEndReached(PlaybackStatus.PAUSE);
                break;
            case MediaPlayer.Event.TimeChanged:
            case MediaPlayer.Event.PositionChanged:
                // Both events report the offset-adjusted time from getCurrentTime.
                getPlaybackCenter().updateCurrentTime(getCurrentTime());
                break;
            case MediaPlayer.Event.EndReached:
                endReached();
                break;
            case MediaPlayer.Event.EncounteredError:
                // An error with no progress past the start offset counts as a playback failure. An
                // error within the last second of the known duration counts as the end; with a
                // 600000 ms duration, an error at 599500 ms ends playback. Other errors are
                // ignored.
                if (getCurrentTime() == mTime) {
                    setProgressVisible(false);
                    showWarning(UI.errorMessage(getActivity(), BaseException.CODE_PLAYBACK_FAIL));
                    getPlaybackCenter().updatePlaybackEndReached(PlaybackStatus.PAUSE);
                } else if (getCurrentTime() >= getDuration() - 1000) {
                    endReached();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void eventHardwareAccelerationError() {
        // The callback may come after the fragment has been detached, when there is no activity to
        // post to.
        if (!isAdded()) return;
        getActivity().runOnUiThread(() -> {
            showWarning(getString(R.string.hardware_acceleration_error_title));
            try {
                // Restarts the shared VLC instance. Hardware decoding is marked disabled only if
                // the restart succeeds, and the media is reloaded either way with the resulting
                // flags.
                VLCInstance.restart(getArchitect());
                mDisabledHardwareAcceleration = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // reload media
            loadMedia();
        });
    }

    private void changeSurfaceLayout() {
        changeSurfaceSize(false);
    }

    /**
     * Copies the player's audio track descriptions into the app's TrackDescription type; a null
     * track array yields an empty list.
     */
    public ArrayList<TrackDescription> getAudioTracks() {

        final ArrayList<TrackDescription> list = new ArrayList<>();
        final MediaPlayer.TrackDescription[] tracks = mMediaPlayer.getAudioTracks();
        if (tracks != null) {
            for (MediaPlayer.TrackDescription track : tracks) {
                list.add(new TrackDescription(track.id, track.name));
            }
        }
        return list.size() <= 0 ? new ArrayList<>() : list;
    }

    /**
     * Creates LibVLC and the player only once per retained instance, but always registers this
     * fragment again as event and hardware-error listener, since onPause clears both.
     */
    private void initMediaIfNeed(){
        if(mMediaPlayer==null) {
            mLibVLC = VLCInstance.get(getArchitect());
            mMediaPlayer = new MediaPlayer(mLibVLC);
        }
        mMediaPlayer.setEventListener(this);
        mLibVLC.setOnHardwareAccelerationError(this);
    }
}
