/*
 * Shows the TV playback screen: it picks a player fragment, draws the bottom controls, the seek
 * bar, side panels and text hints, and sends user actions to the playback center. Rx subscriptions
 * from onCreate follow the schedule, settings and URL centers, and they feed the resolved stream
 * info into the playback center. Subscriptions from onResume read stream info, status, time and
 * actions back from that center and update the views. Seeking gathers a target position in jump
 * while mSeeking is set. doSeek then commits it by writing a start offset into the stream info and
 * publishing it again. Delayed Handler tasks and one Rx timer hide the overlay and the hint text,
 * and show the side panels.
 */
package com.symevio.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.leanback.app.GuidedStepFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.api.Architect;
import com.symevio.api.center.UrlCenter;
import com.symevio.base.App;
import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.classes.PlayerStateUI;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.classes.UI;
import com.symevio.base.classes.Units;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.ui.VLCRxPlayerFragment;
import com.symevio.base.ui.VitamioPlayerFragment;
import com.symevio.base.utils.AnimUtils;
import com.symevio.fragments.tv.TvAudioTracksFragment;
import com.symevio.fragments.tv.TvPlayerChannelsFragment;
import com.symevio.fragments.tv.TvPlayerProgramGuideFragment;
import com.symevio.fragments.tv.TvTunerFragment;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The stream to play comes from the playback center, not from the intent. The activity keeps a
 * small state machine in uiState so that key handling depends on which panel, if any, is open.
 */
public class TvPlaybackActivity extends TvActivity {
    /**
     * Fragment tags: hasForegroundFragment looks these up, and the show methods use them when
     * adding panels.
     */
    public static final String LEFT_TAG = "LEFT_TAG";
    public static final String RIGHT_TAG = "RIGHT_TAG";
    public static final String TAG_AUDIO_TRACKS = "TAG_AUDIO_TRACKS";
    public static final String TAG_TUNER = "TAG_TUNER";
    /**
     * True while the user is choosing a seek target. While it is set, time updates leave the
     * control bar alone and the overlay auto-hide timer does nothing.
     */
    protected boolean mSeeking = false;
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * Guards against adding a second player fragment. It is saved in the instance state because
     * the fragment manager restores the player that was already added when the activity is
     * recreated.
     */
    private boolean playerWasCreated;
    /**
     * Delays in milliseconds: how long a hint text stays visible, the normal overlay auto-hide,
     * and the near-immediate hide.
     */
    private static final int FADE_OUT_INFO = 1000;
    private static final int FADE_OUT_OVERLAY = 5000;
    private static final int FADE_OUT_OVERLAY_FAST = 100;
    private FrameLayout backLayout;
    private RelativeLayout rootContainer;
    private LinearLayout llContainerHolder;
    private RelativeLayout bottomContainer;
    private RelativeLayout rlSplash;
    private RelativeLayout time_bar;
    private TextView tvChannelName;
    private TextView tvProgram;
    private ImageButton btnFavorite;
    private ImageButton btnAudioTrack;
    private ImageButton btnRewind;
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnScale;
    private ImageButton btnTune;
    /**
     * Tracks which overlay or panel is open. The back-layout key listener opens something new only
     * when this is NONE.
     */
    private PlayerStateUI uiState = PlayerStateUI.NONE;
    private com.symevio.base.widgets.SeekBar mControlBar;
    private TextView mCurrentTimeTextView;
    private TextView lengthTime;
    private StreamInfo mStreamInfo;
    private TextView mPlayerInfo;
    private SettingsCollection sCollection;
    /**
     * Set by the rewind and forward buttons so that onProgressChanged accepts changes made by
     * code, which are not flagged fromUser, until seekingTask clears it.
     */
    private boolean isButtonSeeking = false;
    /**
     * Pending seek target in milliseconds. It is written by the focus, drag, hardware and button
     * handlers and read by doSeek when a seek is committed.
     */
    private int jump = 0;

    /**
     * Current auto-hide timer. hideOverlay keeps it so that a new call can cancel the timer still
     * pending.
     */
    private Subscription autoHideOverlaySubscription;

    /**
     * Publishes the stream info to the playback center before launching. The intent carries no
     * extras, so the new activity reads the stream from that center.
     */
    public static <CA extends Context & Architect> void startActivity(CA activity, StreamInfo streamInfo) {
        activity.getPlaybackCenter().setStreamInfo(streamInfo);
        Intent intent = new Intent(activity, TvPlaybackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sets up views and listeners, then starts subscriptions that last until onDestroy
     * (bindToLifecycle from onCreate). One follows the next scheduled program. One enables the
     * tuner once settings load. One forwards every non-null URL-resolved stream info to the
     * playback center.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_playback);

        initViews();
        // Must run after initViews, because it attaches listeners to the views that initViews
        // looks up.
        setControlsListeners();

        // Reset position on first
        new Settings(this).setResumePosition(0);

        getSettingsCenter().obtainSettingsIfNeed();

        //region Obtain streamInfo for player
        getScheduleCenter()
                .nextProgram()
                .skip(1) // Skip current program schedule in favor of next
                .filter(value -> PojoUtils.isNotNull(value))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(program -> {

                    // Use Url center to mux StreamInfo to URL
                    getUrlCenter()
                            .streamInfoWithUrl()
                            .skip(1)
                            .first()
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(streamInfo -> getPlaybackCenter().setStreamInfo(streamInfo));

                    // Runs for each non-null program after the skipped first one. The one-shot URL
                    // subscription above ignores one value, takes the next, and is already
                    // listening when init is called below. The current stream info is then patched
                    // with the new program, and playback starts from its beginning.
                    Tools.pathStreamInfoFromSchedule(mStreamInfo, program);
                    mStreamInfo.setStartIndent(0);

                    // Also clears any saved resume position, so that onResume does not seek the
                    // new program to an offset from the old one.
                    new Settings(this).setResumePosition(0);
                    getUrlCenter().init(mStreamInfo);
                });
        //endregion

        //region Obtain Tuner details
        getSettingsCenter()
                .settings()
                .filter(value -> PojoUtils.isNotNull(value))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(settings -> {
                    // Kept for showTuner, which reports that settings are missing while this is
                    // still null.
                    sCollection = settings;
                    btnTune.setEnabled(true);
                });
        //endregion

        getUrlCenter()
                .streamInfoWithUrl()
                .filter(value -> PojoUtils.isNotNull(value))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(si -> getPlaybackCenter().setStreamInfo(si));

        // The splash is hidden after two seconds on first creation, and at once after recreation.
        if (savedInstanceState == null) {
            // Observable.timer emits once. The splash goes away two seconds after a fresh start,
            // unless the activity is destroyed first.
            Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(tick -> UI.gone(rlSplash));
        } else {
            UI.gone(rlSplash);
        }
    }

    /**
     * Releases shared state only when the activity is really finishing, not when it is only being
     * recreated.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            // Clearing the stream info means the next launch does not see this stream as current.
            getPlaybackCenter().setStreamInfo(null);
            getSettingsCenter().release();
            new Settings(this).setPlayerScheduleLastDate(null); // Make settings for update on next open
        }

        // Runs on every destroy. The action subscription in onResume filters out ACTION_NOTHING,
        // so this value itself does nothing in this class.
        getPlaybackCenter().sendAction("ACTION_NOTHING");
    }

    /**
     * The subscriptions made here are bound by bindToLifecycle to end at the matching onPause.
     * Each resume therefore subscribes again and never stacks on top of earlier subscriptions.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.logD("TvPlaybackActivity.onResume()");

        // Handle streamInfo
        getPlaybackCenter()
                .streamInfo()
                .filter(v -> PojoUtils.isNotNull(v))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(streamInfo -> {
                    // Each non-null stream info resizes the control bar to the stream length,
                    // creates the player only the first time, and refreshes the channel and
                    // program titles.
                    App.logD("streamInfo(%s)", streamInfo);
                    mStreamInfo = streamInfo;
                    mControlBar.setMax(mStreamInfo.getLength());
                    lengthTime.setText(UI.millisToString(mStreamInfo.getLength()));
                    createPlayerIfNeed(streamInfo);
                    updateToolBar();
                });

        // Handle playback status
        getPlaybackCenter()
                .playbackStatus()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(status -> {
                    // distinctUntilChanged above means the icon and the END handling run only when
                    // the status changes, not on repeated equal values.
                    if (PlaybackStatus.PLAY == status) {
                        btnPlay.setImageResource(R.drawable.ic_av_pause);
                    } else {
                        btnPlay.setImageResource(R.drawable.ic_av_play);
                    }

                    // Noticed when program has completed
                    if (PlaybackStatus.END == status) {
                        // When the program ends, this asks for the channel's next program starting
                        // at the current program's end time.
                        getScheduleCenter().obtainNextProgram(mStreamInfo.getChannelId(), mStreamInfo.getEnd());
                    }
                });

        // Handle time
        getPlaybackCenter()
                .obtainTime()
                .filter(value -> mStreamInfo != null)
                .filter(value -> !mStreamInfo.isLive())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(currentTime -> {
                    // Live streams are filtered out above. While the user is seeking, the bar
                    // keeps the chosen target instead of jumping back to the playing position, but
                    // the time label still updates.
                    if (!mSeeking) {
                        mControlBar.setProgress(currentTime);
                    }
                    // Negative times are not shown, so the label keeps its last valid value.
                    if (currentTime >= 0) {
                        mCurrentTimeTextView.setText(UI.millisToString(currentTime));
                    }
                });

        // Handle actions
        getPlaybackCenter()
                .action()
                .filter(value -> !value.first.equals("ACTION_NOTHING"))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(actionPair -> {
                    // Only the first element of the pair is used here.
                    String action = actionPair.first;

                    // Hiding controls moves focus back to the back layout, so that its key
                    // listener handles the next D-pad press.
                    if ("ACTION_HIDE_CONTROLS".equals(action)) {
                        uiState = PlayerStateUI.NONE;
                        backLayout.requestFocus();
                    } else if ("ACTION_ALLOW_CHANGE_TRACKS".equals(action)) {
                        // The audio-track button starts disabled in initViews and stays disabled
                        // until this action arrives.
                        btnAudioTrack.setEnabled(true);
                    } else if ("ACTION_RESTART_PREPARE".equals(action)) {

                        // TODO move to architecture
                        getUrlCenter()
                                .streamInfoWithUrl()
                                .skip(1)
                                .first()
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(si -> getPlaybackCenter().setStreamInfo(si));

                        // Restart prepare process
                        Observable<StreamInfo> streamInfoObservable = getPlaybackCenter()
                                .streamInfo()
                                .filter(si -> PojoUtils.isNotNull(si))
                                .first()
                                .compose(bindUntilEvent(ActivityEvent.PAUSE));
                        // The URL center is read once here. The lambda below then calls init on
                        // the first non-null stream info, and the subscription is dropped on
                        // pause.
                        UrlCenter urlCenter = getUrlCenter();
                        streamInfoObservable.subscribe(
                                streamInfo -> urlCenter.init(streamInfo)
                        );
                    }
                });

        // Do seek to last saved position
        int resumePosition = new Settings(this).getResumePosition();
        // The saved position is non-zero only when onPause stored it for a non-live stream. For
        // example, pausing at 90,000 ms and then resuming seeks back to 90 s.
        if (resumePosition > 0) {
            doSeek(resumePosition);
        }
    }

    /**
     * Saves the playing position, then cancels every pending handler task. This includes pending
     * panel opens, a pending button seek and the hint-text hide.
     */
    @Override
    protected void onPause() {
        super.onPause();
        App.logD("PlaybackActivity.onPause()");
        App.logD("PlaybackActivity.onPause()");
        if (mStreamInfo != null && !mStreamInfo.isLive()) { // Save position
            // Save time position for better "still watching"
            new Settings(this).setResumePosition(getPlaybackCenter().time());
        }

        // Removing all callbacks drops any queued seekingTask, so a button seek that is not yet
        // committed is discarded.
        mDisplayHandler.removeCallbacksAndMessages(null);
        mHideHandler.removeCallbacksAndMessages(null);
        // A dropped seek task leaves no seek in progress.
        mSeeking = false;
        isButtonSeeking = false;
    }

    /**
     * Resets the panel state and focus before the default back handling, which may pop a panel
     * fragment from the back stack.
     */
    @Override
    public void onBackPressed() {
        // Reset ui mode state
        uiState = PlayerStateUI.NONE;
        backLayout.requestFocus();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("playerWasCreated", playerWasCreated);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The default is false, so a missing key lets the player be created again.
        playerWasCreated = savedInstanceState.getBoolean("playerWasCreated", false);
    }

    /**
     * Looks up the views, tints the seek bar with the primary color, and starts with the side
     * panels and bottom controls hidden and the splash shown.
     */
    private void initViews() {
        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        backLayout.setFocusableInTouchMode(true);

        llContainerHolder = (LinearLayout) findViewById(R.id.llContainerHolder);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottomContainer);
        mPlayerInfo = (TextView) findViewById(R.id.player_info);

        rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rlSplash = (RelativeLayout) findViewById(R.id.rlSplash);
        btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);

        btnAudioTrack = (ImageButton) findViewById(R.id.btnAudioTrack);
        btnAudioTrack.setEnabled(false); // Enable if track list changes

        btnRewind = (ImageButton) findViewById(R.id.btnRewind);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnScale = (ImageButton) findViewById(R.id.btnScale);
        btnTune = (ImageButton) findViewById(R.id.btnTune);

        time_bar = (RelativeLayout) findViewById(R.id.time_bar);
        mCurrentTimeTextView = (TextView) findViewById(R.id.current_time);
        lengthTime = (TextView) findViewById(R.id.length_time);

        // One color is applied to the progress, secondary progress and thumb layers.
        int color = ContextCompat.getColor(this, R.color.primary);

        mControlBar = (com.symevio.base.widgets.SeekBar) findViewById(R.id.control_bar);
        LayerDrawable progressDrawable;
        // When the progress drawable is a state list, only its current LayerDrawable is tinted and
        // kept.
        if (mControlBar.getProgressDrawable() instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) mControlBar.getProgressDrawable();
            progressDrawable = (LayerDrawable) stateListDrawable.getCurrent();
        } else {
            progressDrawable = (LayerDrawable) mControlBar.getProgressDrawable();
        }
        progressDrawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mControlBar.getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Sets the single LayerDrawable back as the progress drawable, so the bar no longer
        // switches drawables by state.
        mControlBar.setProgressDrawable(progressDrawable);

        UI.gone(llContainerHolder);
        UI.gone(bottomContainer);

        UI.show(rlSplash);

        tvChannelName = (TextView) findViewById(R.id.tvChannelName);
        tvProgram = (TextView) findViewById(R.id.tvProgram);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Schedules a near-immediate hide of the bottom overlay and sets uiState to NONE, so the
        // screen starts ready for back-layout keys.
        hideOverlay(FADE_OUT_OVERLAY_FAST);
    }

    /**
     * All seven control buttons share the same click, focus and key listeners. The seek bar gets
     * its own focus, key, drag and hardware listeners.
     */
    private void setControlsListeners() {
        backLayout.setOnKeyListener(mBackOnKeyListener);
        mControlBar.setOnFocusChangeListener(seekBarFocusChangeListener);
        mControlBar.setOnKeyListener(controlKeyListener);
        mControlBar.setOnSeekBarChangeListener(mOnControlBarListener);
        mControlBar.setHardwareListener(mHardwareListener);

        btnFavorite.setOnClickListener(clickListener);
        btnFavorite.setOnFocusChangeListener(focusChangeListener);
        btnFavorite.setOnKeyListener(ctrlKeyListener);
        btnAudioTrack.setOnClickListener(clickListener);
        btnAudioTrack.setOnFocusChangeListener(focusChangeListener);
        btnAudioTrack.setOnKeyListener(ctrlKeyListener);
        btnRewind.setOnClickListener(clickListener);
        btnRewind.setOnFocusChangeListener(focusChangeListener);
        btnRewind.setOnKeyListener(ctrlKeyListener);
        btnPlay.setOnClickListener(clickListener);
        btnPlay.setOnFocusChangeListener(focusChangeListener);
        btnPlay.setOnKeyListener(ctrlKeyListener);
        btnForward.setOnClickListener(clickListener);
        btnForward.setOnFocusChangeListener(focusChangeListener);
        btnForward.setOnKeyListener(ctrlKeyListener);
        btnScale.setOnClickListener(clickListener);
        btnScale.setOnFocusChangeListener(focusChangeListener);
        btnScale.setOnKeyListener(ctrlKeyListener);
        btnTune.setOnClickListener(clickListener);
        btnTune.setOnFocusChangeListener(focusChangeListener);
        btnTune.setOnKeyListener(ctrlKeyListener);
    }

    /**
     * Ignored while the splash is visible or a panel fragment is already shown. Otherwise the
     * schedule panel opens after 200 ms.
     */
    public void showSchedule() {
        if (rlSplash.getVisibility() != View.VISIBLE && !hasForegroundFragment()) {
            // Removing before posting means repeated presses inside 200 ms open the panel only
            // once.
            mHideHandler.removeCallbacks(showLeftTask);
            mHideHandler.postDelayed(showLeftTask, 200);
        }
    }

    /**
     * Same debounce as showSchedule, but for the channels panel, which showRightTask opens.
     */
    public void showFavorites() {
        if (rlSplash.getVisibility() != View.VISIBLE && !hasForegroundFragment()) {
            mHideHandler.removeCallbacks(showRightTask);
            mHideHandler.postDelayed(showRightTask, 200);
        }
    }

    /**
     * With no audio tracks, this only shows a short hint. Otherwise it hides the overlay and
     * replaces the content with a guided-step track picker, which is added to the back stack so
     * that Back closes it.
     */
    private void showAudioTracks() {
        if (getPlaybackCenter().audioTracks().size() == 0) {
            showText(getString(R.string.warning_audio_tracks_not_found));
        } else {
            hideOverlay(FADE_OUT_OVERLAY_FAST);
            // Set before the fragment is shown, so the back-layout key listener ignores D-pad
            // presses while the picker is open.
            uiState = PlayerStateUI.AUDIO_TRACKS;
            this.getWindow().getDecorView();
            final GuidedStepFragment fragment = TvAudioTracksFragment.newInstance(
                    getPlaybackCenter().track(),
                    getPlaybackCenter().audioTracks()
            );
            fragment.setUiStyle(GuidedStepFragment.UI_STYLE_ENTRANCE);
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment, TAG_AUDIO_TRACKS)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showTuner() {
        // sCollection is null until the settings subscription in onCreate delivers a value.
        if (sCollection == null) {
            showText(getString(R.string.settings_not_found));
        } else {
            hideOverlay(FADE_OUT_OVERLAY_FAST);
            uiState = PlayerStateUI.TUNER;
            this.getWindow().getDecorView();
            final GuidedStepFragment fragment = TvTunerFragment.newInstance(sCollection);
            fragment.setUiStyle(GuidedStepFragment.UI_STYLE_ENTRANCE);
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, fragment, TAG_TUNER)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens the bottom control overlay when no panel fragment is shown, and updates the favorite
     * icon and time-bar visibility for the current stream first.
     */
    public void showOverlay() {
        try {
            if (!hasForegroundFragment()) {
                uiState = PlayerStateUI.BOTTOM;
                setFavoriteChannel(mStreamInfo.isFavorite());
                updateTimeBarVisible();

                bottomContainer.setVisibility(View.VISIBLE);
                btnPlay.requestFocus();
            }
        } catch (Throwable t) {
            // Any error, for example while mStreamInfo is still null, is caught here. Its message
            // is passed to UI.text instead of leaving the method.
            UI.text(this, t.getMessage());
        }
    }

    /**
     * Each call restarts the one-second hide timer. A quick run of updates, for example while
     * dragging the seek bar, keeps the text visible until one second after the last one.
     */
    public void showText(String message) {
        mPlayerInfo.setVisibility(View.VISIBLE);
        mPlayerInfo.setText(message);
        mDisplayHandler.removeCallbacks(mInfoHideRunnable);
        mDisplayHandler.postDelayed(mInfoHideRunnable, FADE_OUT_INFO);
    }

    /**
     * Fades out only when the text is visible. Either way it ends INVISIBLE, so the view keeps its
     * layout space.
     */
    final void hidePlayerInfo() {
        if (mPlayerInfo.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            mPlayerInfo.startAnimation(fadeOutAnim);
        }
        mPlayerInfo.setVisibility(View.INVISIBLE);
    }

    private void setFavoriteChannel(boolean value) {
        btnFavorite.setImageResource(value ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline);
    }

    /**
     * A length of -1 or a live stream hides the time bar and both skip buttons, because there is
     * no fixed range to seek in.
     */
    private void updateTimeBarVisible() {
        // Time bar
        if (-1 == mStreamInfo.getLength() || mStreamInfo.isLive()) {
            time_bar.setVisibility(View.GONE);
            btnRewind.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);
        } else {
            time_bar.setVisibility(View.VISIBLE);
            btnRewind.setVisibility(View.VISIBLE);
            btnForward.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the schedule, channels and audio-track tags in that order and stops at the first
     * fragment found.
     */
    private boolean hasForegroundFragment() {
        Fragment fr = getFragmentManager().findFragmentByTag(LEFT_TAG);
        if (fr == null) {
            fr = getFragmentManager().findFragmentByTag(RIGHT_TAG);
        }
        if (fr == null) {
            fr = getFragmentManager().findFragmentByTag(TAG_AUDIO_TRACKS);
        }

        return fr != null;
    }

    /**
     * The flag is set before the player ID is checked, so a stream whose ID matches neither player
     * type also blocks any later attempt to create one.
     */
    private void createPlayerIfNeed(StreamInfo streamInfo) {
        if (!playerWasCreated) {
            playerWasCreated = true;

            if (streamInfo.getPlayerId() == Units.PLAYER_DEFAULT) {
                VLCRxPlayerFragment playerFragment = new VLCRxPlayerFragment();
                getFragmentManager().beginTransaction().add(R.id.container, playerFragment, FRAGMENT_TAG).commit();
            } else if (Units.PLAYER_WIDE == streamInfo.getPlayerId()) {
                // Declared outside the try block so that the catch can remove the fragment if it
                // was constructed before the native library failed to load.
                VitamioPlayerFragment playerFragment = null;
                try {
                    playerFragment = new VitamioPlayerFragment();
                    getFragmentManager().beginTransaction().add(R.id.container, playerFragment, FRAGMENT_TAG).commit();
                } catch (UnsatisfiedLinkError e) {
                    if (playerFragment != null) {
                        getFragmentManager().beginTransaction().remove(playerFragment).commit();
                    }
                    // If the library fails to load, no player is added. The splash is faded out
                    // and the controls are shown, so the screen does not stay on the splash.
                    AnimUtils.fadeOut(rlSplash);
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clamps the target to 0..length, then turns it into whole seconds and publishes it again as
     * the stream's start offset. Example: a length of 600,000 and a target of 650,000 becomes
     * 600,000 and then 600 s; 12,900 ms becomes 12 s, because the long division truncates before
     * rounding.
     */
    private void doSeek(long milliseconds) {
        long length = mStreamInfo.getLength();
        // Nothing happens when the length is 0 or less and no seek is in progress.
        if (length > 0 || mSeeking) {
            if (milliseconds < 0) {
                milliseconds = 0;
            } else if (milliseconds > length) {
                milliseconds = length;
            }

            int jumpSeconds = Math.round(milliseconds / 1000);
            mStreamInfo.setStartIndent(jumpSeconds);
            // Publishes the same stream info object again with its new start offset.
            getPlaybackCenter().setStreamInfo(mStreamInfo);
        }
    }

    private void updateToolBar() {
        tvChannelName.setText(mStreamInfo.getTitle());
        tvProgram.setText(mStreamInfo.getProgramName());
    }

    /**
     * Cancel any previous hide and post new
     *
     * @param delayMilliseconds delay
     */
    private void hideOverlay(int delayMilliseconds) {

        // Cancel hiding task
        if (autoHideOverlaySubscription != null && !autoHideOverlaySubscription.isUnsubscribed()) {
            autoHideOverlaySubscription.unsubscribe();
        }

        // The timer fires once. If a seek is in progress at that moment, the filter drops the
        // tick, nothing hides, and no new timer is started. The subscription also ends on pause.
        autoHideOverlaySubscription = Observable
                .timer(delayMilliseconds, TimeUnit.MILLISECONDS)
                .filter(o -> !mSeeking)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(
                        tick -> {

                            // Request backLayout focus when hiding bottom container
                            if (PlayerStateUI.BOTTOM == uiState) {
                                // Focus moves away only when the bottom controls are the open
                                // overlay, so that a side panel keeps its focus.
                                backLayout.requestFocus();
                            }

                            bottomContainer.setVisibility(View.GONE);
                            uiState = PlayerStateUI.NONE;
                            // Undoes the descendant-focus block that the seek-bar focus listener
                            // sets, so the buttons can take focus again later.
                            rootContainer.setDescendantFocusability(
                                    ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        }
                );
    }

    /**
     * Handles key-up events on the back layout while no overlay is open. Down opens the controls,
     * Right opens channels and Left opens the schedule. Center and Enter toggle playback in any
     * state.
     */
    private final View.OnKeyListener mBackOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean isEventHandled = false;

            // Only key-up events are handled, so a key press that moves focus onto this view does
            // not also count as a press here.
            if (KeyEvent.ACTION_UP == event.getAction()) {

                // Show overlay on `key down`
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {

                    if (PlayerStateUI.NONE == uiState) {
                        showOverlay();

                        isEventHandled = true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {

                    if (PlayerStateUI.NONE == uiState) {
                        showFavorites();

                        isEventHandled = true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {

                    if (PlayerStateUI.NONE == uiState) {
                        showSchedule();

                        isEventHandled = true;

                    }
                } else if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                    getPlaybackCenter().sendAction("ACTION_TOGGLE_PLAY_PAUSE");

                    isEventHandled = true;
                }
            }

            return isEventHandled;
        }
    };
    /**
     * On gaining focus, the seek target starts at the bar's progress, capped at one second before
     * the end. Example: a length of 3,600,000 with progress at 3,599,500 gives jump = 3,599,000.
     * On losing focus, seeking ends and the normal auto-hide is scheduled.
     */
    private final View.OnFocusChangeListener seekBarFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // While this blocks descendant focus, requestFocus calls on the buttons fail. The
                // key listeners restore FOCUS_BEFORE_DESCENDANTS before moving focus.
                rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                jump = 0;
                // Keeps the target one second short of the end, so a seek does not land exactly on
                // the end of the stream.
                int maxPosition = mStreamInfo.getLength() - 1000;
                int progress = mControlBar.getProgress();
                if (progress > maxPosition) {
                    progress = maxPosition;
                }

                jump = progress;

                mSeeking = true;
            } else {
                mSeeking = false;
                hideOverlay(FADE_OUT_OVERLAY);
            }
        }
    };
    /**
     * Each time a button gains focus, the five-second auto-hide starts again, so the overlay stays
     * up while the user moves between buttons.
     */
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            hideOverlay(FADE_OUT_OVERLAY);
        }
    };
    /**
     * Turns bar movement into a pending seek target plus a hint text. The seek is committed when a
     * touch ends, when Enter or Center is pressed, or when seekingTask runs.
     */
    private SeekBar.OnSeekBarChangeListener mOnControlBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging starts from no target. If the touch ends without any accepted progress
            // change, doSeek gets 0.
            jump = 0;
            mSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSeeking = false;
            hidePlayerInfo();

            doSeek(jump);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Accepted only during a seek, from either a user drag or a button step. Other
            // changes, such as time updates, are ignored here.
            if ((fromUser || isButtonSeeking) && mSeeking) {
                int maxPosition = mStreamInfo.getLength() - 1000;
                if (progress > maxPosition) {
                    progress = maxPosition;
                }
                if (progress < 0) {
                    progress = 0;
                }
                // The offset is measured against the live playing time, not the bar's position
                // when the seek started.
                int currentTime = getPlaybackCenter().time();
                int offset = progress - currentTime;

                jump = progress;

                // Example: playing at 60,000 with a target of 70,000 shows "+" followed by the
                // 10,000 ms offset and the 70,000 ms target. A target before the current time gets
                // no "+" prefix.
                showText(String.format("%s%s (%s)", currentTime <= progress ? "+" : "", UI.millisToString(offset), UI.millisToString(progress)));
            }
        }
    };
    /**
     * Handles key-up events on the focused seek bar. Down returns focus to the play button. Center
     * or Enter commits the pending jump and hides the overlay almost at once.
     */
    private final View.OnKeyListener controlKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean isEventHandled = false;

            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                    // Restores descendant focus first, because requestFocus on btnPlay fails while
                    // rootContainer blocks its descendants.
                    rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    btnPlay.requestFocus();

                    isEventHandled = true;

                } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    // mSeeking is cleared before hideOverlay, because the hide timer's filter
                    // drops its tick while a seek is in progress.
                    mSeeking = false;
                    rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    hideOverlay(FADE_OUT_OVERLAY_FAST);
                    hidePlayerInfo();

                    doSeek(jump);
                    isEventHandled = true;
                }
            }

            return isEventHandled;
        }
    };
    /**
     * Each click restarts the five-second auto-hide, then acts according to the clicked button's
     * ID.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideOverlay(FADE_OUT_OVERLAY);

            switch (v.getId()) {
                case R.id.btnPlay:
                    getPlaybackCenter().sendAction("ACTION_TOGGLE_PLAY_PAUSE");
                    break;

                case R.id.btnRewind:
                    // Rewind and forward move the bar by 10 s, and the seek is committed one
                    // second after the last press. For example, three forward presses inside a
                    // second give one seek 30 s ahead of the bar.
                    isButtonSeeking = true;
                    if (!mSeeking) {
                        mSeeking = true;
                    }

                    // Removing before posting pushes the commit back on each press.
                    mHideHandler.removeCallbacks(seekingTask);
                    mHideHandler.postDelayed(seekingTask, 1000);

                    mControlBar.incrementProgressBy(-10000);
                    break;

                case R.id.btnForward:
                    isButtonSeeking = true;
                    if (!mSeeking) {
                        mSeeking = true;
                    }

                    mHideHandler.removeCallbacks(seekingTask);
                    mHideHandler.postDelayed(seekingTask, 1000);

                    mControlBar.incrementProgressBy(10000);
                    break;

                case R.id.btnScale:
                    getPlaybackCenter().sendAction("ACTION_SCALE");
                    break;

                case R.id.btnAudioTrack:
                    showAudioTracks();
                    break;

                case R.id.btnTune:
                    showTuner();
                    break;

                case R.id.btnFavorite:
                    // The local flag and the icon change at once. The channel ID is then sent to
                    // the center's favorite toggle.
                    mStreamInfo.toggleFavorite();
                    setFavoriteChannel(mStreamInfo.isFavorite());
                    getSovokCenter().toggleFavorite(mStreamInfo.getChannelId());
                    break;
            }
        }
    };
    /**
     * Shared by all control buttons: Down while the bottom overlay is open closes it almost at
     * once.
     */
    private final View.OnKeyListener ctrlKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean isEventHandled = false;

            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode() && PlayerStateUI.BOTTOM == uiState) {

                    hideOverlay(FADE_OUT_OVERLAY_FAST);

                    isEventHandled = true;
                }
            }

            return isEventHandled;
        }
    };
    /**
     * Created while the activity is being constructed, so this handler uses the looper of that
     * thread. It runs the panel-open and button-seek tasks.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Runs only the hint-text hide runnable.
     */
    private final Handler mDisplayHandler = new Handler(Looper.getMainLooper());
    /**
     * Adds the program-guide panel when the stream has EPG data. Otherwise it only shows a hint,
     * and uiState stays unchanged. commitAllowingStateLoss lets the delayed commit go ahead even
     * if the state has already been saved.
     */
    private final Runnable showLeftTask = new Runnable() {
        @Override
        public void run() {
            // Noticed when ePG is empty
            if (!mStreamInfo.hasEPG()) {
                showText(getString(R.string.warning_channel_has_no_epg));
            } else {
                // do show
                getFragmentManager().beginTransaction().add(R.id.leftContainer, TvPlayerProgramGuideFragment.newInstance(), LEFT_TAG).addToBackStack(null).commitAllowingStateLoss();
                // The holder that initViews hid is shown, and uiState records that the left panel
                // is open.
                UI.show(llContainerHolder);
                uiState = PlayerStateUI.LEFT;
            }
        }
    };
    /**
     * Adds the channels panel without checking for EPG data, then marks the right panel as open.
     */
    private final Runnable showRightTask = new Runnable() {
        @Override
        public void run() {
            // do show
            getFragmentManager().beginTransaction().add(R.id.rightContainer, new TvPlayerChannelsFragment(), RIGHT_TAG).addToBackStack(null).commitAllowingStateLoss();
            UI.show(llContainerHolder);
            uiState = PlayerStateUI.RIGHT;
        }
    };
    /**
     * Ends a button seek and commits the target that the button steps built up in jump.
     */
    private final Runnable seekingTask = new Runnable() {
        @Override
        public void run() {
            mSeeking = false;
            isButtonSeeking = false;

            doSeek(jump);
        }
    };
    /**
     * Receives progress changes reported by the custom seek bar's hardware listener. It updates
     * only the pending target and the hint text. The seek is committed later by Center or Enter in
     * controlKeyListener.
     */
    private final com.symevio.base.widgets.SeekBar.OnHardwareChangeListener mHardwareListener = new com.symevio.base.widgets.SeekBar.OnHardwareChangeListener() {
        @Override
        public void onProgressChanged(int progress) {
            int currentTime = getPlaybackCenter().time();
            int offset = progress - currentTime;

            // Unlike the drag listener, the value is stored without clamping. doSeek later clamps
            // it to 0..length.
            jump = progress;

            showText(String.format("%s%s (%s)", currentTime <= progress ? "+" : "", UI.millisToString(offset), UI.millisToString(progress)));
        }
    };
    /**
     * A method reference, so that showText can remove and post again the same Runnable instance.
     */
    private final Runnable mInfoHideRunnable = this::hidePlayerInfo;
}
