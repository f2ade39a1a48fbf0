/*
 * Runs a full-screen video player screen. It takes the current stream from the playback center,
 * attaches one player fragment, and drives an overlay of toolbar, seek bar and buttons, plus left
 * and right navigation panels. Touch, D-pad keys, focus changes and system bar visibility feed a
 * small state held in uiState (NONE, BOTTOM, LEFT, RIGHT). Show and hide steps are posted on
 * mHideHandler after UI_ANIMATION_DELAY, while mDisplayHandler runs the auto-hide and splash
 * RemoteTasks that call back into onAction. Seeking never calls the player directly: doSeek writes
 * a start offset in seconds into the StreamInfo and republishes it. onPause drops every runnable
 * still pending on both handlers.
 */
package com.symevio.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.PlaybackStatus;
import com.symevio.base.classes.PlayerStateUI;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.RemoteTask;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.classes.UI;
import com.symevio.base.classes.Units;
import com.symevio.base.parse.collections.SettingsCollection;
import com.symevio.base.ui.VLCRxPlayerFragment;
import com.symevio.base.ui.VitamioPlayerFragment;
import com.symevio.base.utils.AnimUtils;
import com.symevio.base.utils.PixelUtils;
import com.symevio.base.utils.VersionUtils;
import com.symevio.base.warnings.NullException;
import com.symevio.dialogs.AudioTrackDialog;
import com.symevio.dialogs.TunerDialog;
import com.symevio.fragments.PlayerChannelsNavigatorFragment;
import com.symevio.fragments.PlayerScheduleNavigatorFragment;
import com.trello.rxlifecycle.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Video playback controls
 */
public class PlaybackActivity extends BaseActivity implements View.OnSystemUiVisibilityChangeListener, RemoteTask.OnActionListener {

    /**
     * Tag under which the single player fragment is added to the platform fragment manager;
     * createPlayerIfNeed looks it up so an existing VLC fragment is reused rather than duplicated.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * Delay in milliseconds between a show or hide request and the posted runnable that carries it
     * out; the side panels also open after this delay.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    /**
     * Codes given to each RemoteTask and handed back to onAction, which uses them to tell the
     * overlay auto-hide apart from the end of the splash.
     */
    private static final int TASK_CODE_HIDE_OVERLAY = 10;
    private static final int TASK_CODE_HIDE_SPLASH = 11;
    /**
     * Tags of the schedule (left) and channel (right) panel fragments; onBackPressed,
     * hasForegroundFragment and the holder touch listener find the open panel by these tags,
     * checking left first.
     */
    public static final String LEFT_TAG = "LEFT_TAG";
    public static final String RIGHT_TAG = "RIGHT_TAG";

    /**
     * Handler on the main looper that runs the overlay auto-hide task, the splash task and the
     * fade of the info text; it is created in onCreate, so none of these may be posted before
     * that.
     */
    private Handler mDisplayHandler;
    private RemoteTask rTaskHideOverlay;
    private RemoteTask rTaskHideSplash;
    /**
     * One second in milliseconds, used twice: as the debounce after rewind or forward presses, and
     * as the margin kept before the end of the stream when a seek target is clamped.
     */
    private static final int DEFAULT_DELAY = 1000;
    /**
     * Pending seek target in milliseconds of stream time; the seek bar listeners update it while
     * the user drags or steps, and doSeek applies it only when the gesture ends.
     */
    private int jump = 0;
    /**
     * Which part of the overlay is on screen; the touch and key listeners branch on it to decide
     * between showing, hiding or opening a panel.
     */
    private PlayerStateUI uiState = PlayerStateUI.NONE;
    /**
     * Guards createPlayerIfNeed so later stream-info emissions do not add another player fragment;
     * it is saved and restored with instance state because the platform fragment manager recreates
     * the fragment itself.
     */
    private boolean playerWasCreated;
    private RelativeLayout rlControlBar;
    /**
     * True while rewind or forward is stepping the bar, so onProgressChanged treats those
     * programmatic changes, which arrive with fromUser false, like user drags.
     */
    private boolean isButtonSeeking = false;
    /**
     * True while a seek is being composed: time updates stop moving the bar, and mHideRunnable
     * refuses to hide the overlay.
     */
    private boolean mSeeking = false;
    /**
     * Inactivity time in milliseconds before the overlay hides; every click, key or focus event on
     * a control removes and re-posts the hide task with this delay.
     */
    private static final int FADE_OUT_OVERLAY = 5000;
    private ImageButton btnFavorite;
    private ImageButton btnAudioTrack;
    private ImageButton btnRewind;
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnScale;
    private ImageButton btnTune;
    private ImageButton btnShowLeft;
    private ImageButton btnShowRight;
    private RelativeLayout bottomContainer;
    private LinearLayout llContainerHolder;
    private TextView mPlayerInfo;
    private RelativeLayout rootContainer;
    private RelativeLayout rlSplash;
    private final Handler mHideHandler = new Handler();
    /**
     * Second half of showing the overlay, posted by showOverlay after UI_ANIMATION_DELAY so the
     * system bars change first and the action bar and bottom controls follow.
     */
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            AnimUtils.fadeIn(bottomContainer);
        }
    };
    /**
     * Fires DEFAULT_DELAY after the last rewind or forward press. Each press removes and re-posts
     * it, so a burst collapses into one seek: three forward presses within a second from 60000
     * step the bar to 90000, jump becomes 90000, and a single doSeek follows.
     */
    private final Runnable seekingTask = () -> {
        mSeeking = false;
        isButtonSeeking = false;
        doSeek(jump);
    };
    /**
     * Hides the action bar and bottom controls, returns the state to NONE and lets rootContainer's
     * children take focus again, undoing the block set when the seek bar was focused. A pending
     * show is cancelled before the immersive flags are posted. Nothing happens while mSeeking is
     * true, so the overlay stays up during a seek.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mSeeking) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
                AnimUtils.fadeOut(bottomContainer);
                uiState = PlayerStateUI.NONE;
                rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mHideHandler.removeCallbacks(mShowPart2Runnable);
                mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
            }
        }
    };
    /**
     * Opens the schedule panel in the left container. A stream without EPG gets only a warning and
     * the state is left as it was. commitAllowingStateLoss lets the transaction proceed even when
     * the delayed run comes after the state was saved.
     */
    private final Runnable showLeftTask = new Runnable() {
        @Override
        public void run() {
            if (!mStreamInfo.hasEPG()) {
                showText(getString(R.string.warning_channel_has_no_epg), true);
            } else {
                Fragment fr = new PlayerScheduleNavigatorFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.leftContainer, fr, LEFT_TAG)
                        .commitAllowingStateLoss()
                ;

                UI.show(llContainerHolder);
                uiState = PlayerStateUI.LEFT;
            }
        }
    };
    /**
     * Opens the channel list in the right container and marks the state RIGHT; unlike the schedule
     * panel, there is no precondition on the stream.
     */
    private final Runnable showRightTask = new Runnable() {
        @Override
        public void run() {
            Fragment fr = new PlayerChannelsNavigatorFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.rightContainer, fr, RIGHT_TAG)
                    .commitAllowingStateLoss()
            ;

            UI.show(llContainerHolder);
            uiState = PlayerStateUI.RIGHT;
        }
    };

    /**
     * Puts backLayout into sticky immersive full screen, hiding the status and navigation bars
     * while keeping the layout stable; the resulting visibility change reaches
     * onSystemUiVisibilityChange.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            backLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    /**
     * Tapping the video toggles the bottom overlay: hide when it is shown, otherwise request a
     * show with focus on play. In LEFT or RIGHT state showOverlay finds a panel fragment and
     * leaves the overlay alone. Only ACTION_DOWN is consumed.
     */
    private final View.OnTouchListener mBackOnTouchListener = (view, event) -> {
        boolean used = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (PlayerStateUI.BOTTOM == uiState) {
                hideOverlay();
            } else {
                showOverlay(0, true);
            }
            used = true;
        }

        return used;
    };
    private final Runnable mInfoHideRunnable = () -> {
        hidePlayerInfo();
    };
    private TextView mCurrentTimeTextView;
    private TextView lengthTime;
    private RelativeLayout time_bar;
    private StreamInfo mStreamInfo;
    /**
     * Called by the custom seek bar when hardware input moves it. It previews the target without
     * seeking: offset is the target minus the current playback time. With time 120000 and progress
     * 90000 the offset is -30000 and jump becomes 90000; the "+" prefix is added only when the
     * target is at or after the current time.
     */
    private final com.symevio.base.widgets.SeekBar.OnHardwareChangeListener mHardwareListener = progress -> {
        int currentTime = getPlaybackCenter().time();
        int offset = progress - currentTime;
        jump = progress;
        showText(String.format("%s%s (%s)", currentTime <= progress ? "+" : "",
                UI.millisToString(offset), UI.millisToString(progress)), true);
    };
    private FrameLayout backLayout;
    private SettingsCollection sCollection;
    /**
     * Focus on any control restarts the auto-hide timer. When the seek bar gains focus,
     * rootContainer's children are blocked from focus, and jump starts at the bar position capped
     * at length minus DEFAULT_DELAY. For example, length 3600000 and progress 3599500 give jump
     * 3599000. mSeeking is set so playback time no longer moves the bar. When the bar loses focus,
     * mSeeking clears and the timer restarts.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mDisplayHandler.removeCallbacks(rTaskHideOverlay);
                mDisplayHandler.postDelayed(rTaskHideOverlay, FADE_OUT_OVERLAY);
                if (R.id.control_bar == v.getId()) {
                    rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    jump = 0;
                    int maxPosition = mStreamInfo.getLength() - DEFAULT_DELAY;
                    int progress = mControlBar.getProgress();
                    if (progress > maxPosition) {
                        progress = maxPosition;
                    }
                    jump = progress;

                    mSeeking = true;
                }

            } else {
                if (R.id.control_bar == v.getId()) {
                    mSeeking = false;
                    mDisplayHandler.removeCallbacks(rTaskHideOverlay);
                    mDisplayHandler.postDelayed(rTaskHideOverlay, FADE_OUT_OVERLAY);
                }
            }
        }
    };
    private com.symevio.base.widgets.SeekBar mControlBar;
    /**
     * Drag handling. Start resets jump and sets mSeeking. Each change is clamped into 0 to length
     * minus DEFAULT_DELAY, stored in jump and previewed as text. Stop hides the text and applies
     * doSeek(jump). Only jump is clamped; the bar itself may show a position past the cap.
     */
    private SeekBar.OnSeekBarChangeListener mOnControlBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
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
            if (fromUser || isButtonSeeking) {
                if (mSeeking) {
                    int maxPosition = mStreamInfo.getLength() - DEFAULT_DELAY;
                    if (progress > maxPosition) {
                        progress = maxPosition;
                    }
                    if (progress < 0) {
                        progress = 0;
                    }
                    int currentTime = getPlaybackCenter().time();
                    int offset = progress - currentTime;
                    jump = progress;
                    showText(String.format("%s%s (%s)", currentTime <= progress ? "+" : "",
                            UI.millisToString(offset), UI.millisToString(progress)), true);
                }
            }
        }
    };
    /**
     * Every click first restarts the auto-hide timer, so using a button keeps the overlay up for
     * another FADE_OUT_OVERLAY milliseconds.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDisplayHandler.removeCallbacks(rTaskHideOverlay);
            mDisplayHandler.postDelayed(rTaskHideOverlay, FADE_OUT_OVERLAY);

            switch (v.getId()) {
                // The hide is posted before the panel task, both with UI_ANIMATION_DELAY, so
                // mHideRunnable runs first and sets NONE, and the panel task then sets LEFT or
                // RIGHT.
                case R.id.btnShowLeft:
                    hideOverlay();
                    showSchedule();
                    break;

                case R.id.btnShowRight:
                    hideOverlay();
                    showChannels();
                    break;

                case R.id.btnPlay:
                    getPlaybackCenter().sendAction("ACTION_TOGGLE_PLAY_PAUSE");
                    break;

                // Each press steps the bar by 10000 ms and restarts the one-second debounce;
                // setting mSeeking keeps incoming playback times from overwriting the stepped
                // position before seekingTask applies it.
                case R.id.btnRewind:
                    isButtonSeeking = true;
                    if (!mSeeking) {
                        mSeeking = true;
                    }

                    mHideHandler.removeCallbacks(seekingTask);
                    mHideHandler.postDelayed(seekingTask, DEFAULT_DELAY);
                    // -10 secs
                    mControlBar.incrementProgressBy(-10000);
                    break;

                case R.id.btnForward:
                    isButtonSeeking = true;
                    if (!mSeeking) {
                        mSeeking = true;
                    }

                    mHideHandler.removeCallbacks(seekingTask);
                    mHideHandler.postDelayed(seekingTask, DEFAULT_DELAY);
                    // +10 secs
                    mControlBar.incrementProgressBy(10000);
                    break;

                case R.id.btnScale:
                    // изменить масштаб
                    getPlaybackCenter().sendAction("ACTION_SCALE");
                    break;

                // The dialog opens only when the player reports at least one track; the button
                // itself stays disabled until ACTION_ALLOW_CHANGE_TRACKS arrives in onResume.
                case R.id.btnAudioTrack:
                    if (getPlaybackCenter().audioTracks().size() == 0) {
                        showText(getString(R.string.warning_audio_tracks_not_found), true);
                    } else {
                        AudioTrackDialog.showDialog(
                                getSupportFragmentManager(),
                                new AudioTrackDialog.Builder()
                                        .setCurrentTrack(getPlaybackCenter().track())
                                        .setTracksList(getPlaybackCenter().audioTracks())
                                        .build()
                        );
                    }
                    break;

                // The button is enabled only after the settings subscription in onCreate has
                // stored sCollection.
                case R.id.btnTune:
                    // настройки тьюнера
                    TunerDialog.showDialog(getSupportFragmentManager(), sCollection);
                    break;

                // The local flag and icon change first, then the toggle for this channel id goes
                // to the backend center.
                case R.id.btnFavorite:
                    mStreamInfo.toggleFavorite();
                    setFavoriteChannel(mStreamInfo.isFavorite());
                    getSovokCenter().toggleFavorite(mStreamInfo.getChannelId());
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Keys on the seek bar. While the bar holds focus, each key restarts the auto-hide timer. On
     * key up, D-pad down re-enables focus for rootContainer's children and moves focus to play;
     * center or enter hides the preview text and seeks to jump.
     */
    private final View.OnKeyListener controlKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean used = false;
            if (v.hasFocus()) {
                mDisplayHandler.removeCallbacks(rTaskHideOverlay);
                mDisplayHandler.postDelayed(rTaskHideOverlay, FADE_OUT_OVERLAY);
            }

            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                    rootContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    btnPlay.requestFocus();
                    used = true;
                } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
                        || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    hidePlayerInfo();

                    doSeek(jump);
                    used = true;
                }
            }
            return used;
        }
    };

    /**
     * Shared by the control buttons: D-pad down on key up hides the overlay when it is shown;
     * other keys are not consumed, so normal focus navigation applies.
     */
    private final View.OnKeyListener ctrlKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean used = false;
            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                    if (PlayerStateUI.BOTTOM == uiState) {
                        hideOverlay();
                        used = true;
                    }
                }
            }
            return used;
        }
    };
    /**
     * The toolbar's navigation arrow behaves exactly like Back, so it closes an open panel before
     * it closes the screen.
     */
    private final View.OnClickListener navListener = v -> onBackPressed();


    /**
     * Keys on the bare video layer, acted on at key up. When nothing is shown, down opens the
     * overlay, right opens channels and left opens the schedule. Center or enter toggles play and
     * pause in any state.
     */
    private final View.OnKeyListener mBackOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean used = false;
            if (KeyEvent.ACTION_UP == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                    if (PlayerStateUI.NONE == uiState) {
                        showOverlay(0, true);
                        used = true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                    if (PlayerStateUI.NONE == uiState) {
                        showChannels();
                        used = true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                    if (PlayerStateUI.NONE == uiState) {
                        showSchedule();
                        used = true;
                    }
                } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()
                        || KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    getPlaybackCenter().sendAction("ACTION_TOGGLE_PLAY_PAUSE");
                    used = true;
                }
            }
            return used;
        }
    };


    /**
     * The stream is published to the shared playback center, not put in the intent, because this
     * activity reads its stream from that center in onResume.
     */
    public static void startActivity(BaseActivity activity, StreamInfo streamInfo) {
        Intent intent = new Intent(activity, PlaybackActivity.class);
        activity.getPlaybackCenter().setStreamInfo(streamInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views and listeners, adjusts for system bars, and subscribes to the schedule
        // and settings. Controls stay hidden behind the splash until the splash task fires after
        // 2000 ms.
        super.onCreate(savedInstanceState);

        // The decor view touch listener returns false, so touches still reach the views below it.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mDisplayHandler = new Handler(Looper.getMainLooper());
        // Both tasks call back into onAction with their code when run on mDisplayHandler.
        rTaskHideOverlay = new RemoteTask<>(this, TASK_CODE_HIDE_OVERLAY);
        rTaskHideSplash = new RemoteTask<>(this, TASK_CODE_HIDE_SPLASH);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(navListener);
        // On API 19 and above the bars are translucent, so the toolbar is made taller by the
        // status bar height and padded at the top by the same amount, keeping its content below
        // the status bar.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // toolbar is extended by the status bar height
            toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) +
                    PixelUtils.getStatusBarHeight(this)));
            toolbar.setPadding(toolbar.getPaddingLeft(), PixelUtils.getStatusBarHeight(this), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }


        backLayout = (FrameLayout) findViewById(R.id.backLayout);
        // Focusable in touch mode so requestFocus on backLayout works after touch input and its
        // key listener keeps receiving D-pad events.
        backLayout.setFocusableInTouchMode(true);

        llContainerHolder = (LinearLayout) findViewById(R.id.llContainerHolder);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottomContainer);
        mPlayerInfo = (TextView) findViewById(R.id.player_info);
        rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rlSplash = (RelativeLayout) findViewById(R.id.rlSplash);

        rlControlBar = (RelativeLayout) findViewById(R.id.rlControlBar);
        btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
        btnAudioTrack = (ImageButton) findViewById(R.id.btnAudioTrack);
        // Stays disabled until the player announces that tracks can be changed; btnTune likewise
        // waits for settings.
        btnAudioTrack.setEnabled(false);
        btnRewind = (ImageButton) findViewById(R.id.btnRewind);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnScale = (ImageButton) findViewById(R.id.btnScale);
        btnTune = (ImageButton) findViewById(R.id.btnTune);
        btnTune.setEnabled(false);
        btnShowLeft = (ImageButton) findViewById(R.id.btnShowLeft);
        btnShowRight = (ImageButton) findViewById(R.id.btnShowRight);
        setControlsListeners();

        time_bar = (RelativeLayout) findViewById(R.id.time_bar);
        mCurrentTimeTextView = (TextView) findViewById(R.id.current_time);
        lengthTime = (TextView) findViewById(R.id.length_time);
        mControlBar = (com.symevio.base.widgets.SeekBar) findViewById(R.id.control_bar);
        mControlBar.setOnFocusChangeListener(focusChangeListener);
        mControlBar.setOnKeyListener(controlKeyListener);
        mControlBar.setHardwareListener(mHardwareListener);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        mDisplayHandler.removeCallbacks(rTaskHideSplash);
        mDisplayHandler.postDelayed(rTaskHideSplash, 2000);

        // The screen starts with only the splash and the bottom container;
        // onAction(TASK_CODE_HIDE_SPLASH) reveals the control bar and panel buttons.
        UI.gone(rlControlBar);
        UI.gone(llContainerHolder);
        UI.gone(btnShowLeft);
        UI.gone(btnShowRight);

        UI.show(bottomContainer);
        UI.show(rlSplash);

        int color = ContextCompat.getColor(this, R.color.primary);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isNavAtBottom;
        Configuration config = getResources().getConfiguration();

        // Navbar is at the side only on small screens in landscape orientation
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (config.smallestScreenWidthDp < 600)) {
            isNavAtBottom = false;
        } else {
            isNavAtBottom = true;
        }

        // On Lollipop the seek bar is tinted with the primary color. If the progress drawable is a
        // state list, its current layer drawable is tinted and then set back as the progress
        // drawable.
        if (VersionUtils.isLollipop()) {
            LayerDrawable progress;
            if (mControlBar.getProgressDrawable() instanceof StateListDrawable) {
                StateListDrawable stateListProgress = (StateListDrawable) mControlBar.getProgressDrawable();
                progress = (LayerDrawable) stateListProgress.getCurrent();
            } else {
                progress = (LayerDrawable) mControlBar.getProgressDrawable();
            }
            progress.findDrawableByLayerId(android.R.id.progress).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            progress.findDrawableByLayerId(android.R.id.secondaryProgress).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mControlBar.getThumbDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            mControlBar.setProgressDrawable(progress);

            // The bottom container ignores system window insets, so they are added by hand. On
            // tablets the control bar takes its bottom padding for every side and adds the
            // navigation bar height at the bottom: padding 16 with a 48 px bar gives 16, 16, 16,
            // 64.
            bottomContainer.setFitsSystemWindows(false);

            if (isTablet) {
                int navBarHeight = PixelUtils.getNavigationBarHeight(this);

                final int paddingLeft = rlControlBar.getPaddingBottom();
                final int paddingTop = paddingLeft;
                final int paddingRight = paddingLeft;
                final int paddingBottom = paddingLeft + navBarHeight;

                rlControlBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            // With the navigation bar at the side, each panel button gets its end margin on all
            // sides, plus the bar height on its outer edge. An end margin of 8 and a 48 px bar
            // give 8, 8, 56, 8 for the right button and 56, 8, 8, 8 for the left.
            if (!isNavAtBottom)
            {
                if(btnShowRight.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                {
                    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            btnShowRight.getLayoutParams();

                    final int marginLeft = layoutParams.getMarginEnd();
                    final int marginTop = marginLeft;
                    final int marginRight = marginLeft + PixelUtils.getNavigationBarHeight(this);
                    final int marginBottom = marginLeft;

                    layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                    btnShowRight.requestLayout();
                }

                if(btnShowLeft.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                {
                    final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                            btnShowLeft.getLayoutParams();

                    final int marginLeft = layoutParams.getMarginEnd();
                    final int marginTop = marginLeft;
                    final int marginRight = marginLeft;
                    final int marginBottom = marginLeft;

                    layoutParams.setMargins(marginLeft + PixelUtils.getNavigationBarHeight(this), marginTop, marginRight, marginBottom);
                    btnShowLeft.requestLayout();
                }
            }
        } else {
            // KitKat gets the same inset handling, based on the left padding. Every version before
            // Lollipop then swaps in bundled progress and thumb drawables instead of tinting.
            if (VersionUtils.isKitKat()) {
                bottomContainer.setFitsSystemWindows(false);

                if (isTablet) {
                    int paddingLeft = rlControlBar.getPaddingLeft();
                    int paddingTop = paddingLeft;
                    int paddingRight = paddingLeft;

                    int navHeight = PixelUtils.getNavigationBarHeight(this);
                    int paddingBottom = paddingLeft + navHeight;

                    rlControlBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }

                if(!isNavAtBottom)
                {
                    if(btnShowRight.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                    {
                        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                btnShowRight.getLayoutParams();

                        final int marginLeft = layoutParams.getMarginEnd();
                        final int marginTop = marginLeft;
                        final int marginRight = marginLeft + PixelUtils.getNavigationBarHeight(this);
                        final int marginBottom = marginLeft;

                        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                        btnShowRight.requestLayout();
                    }

                    if(btnShowLeft.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                    {
                        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                btnShowLeft.getLayoutParams();

                        final int marginLeft = layoutParams.getMarginEnd();
                        final int marginTop = marginLeft;
                        final int marginRight = marginLeft;
                        final int marginBottom = marginLeft;

                        layoutParams.setMargins(marginLeft + PixelUtils.getNavigationBarHeight(this), marginTop, marginRight, marginBottom);
                        btnShowLeft.requestLayout();
                    }
                }
            }

            Drawable progressHorizontal = ContextCompat.getDrawable(this, R.drawable.scrubber_progress_horizontal);
            Drawable thumb = ContextCompat.getDrawable(this, R.drawable.sovok_scrubber_control_selector_holo_dark);
            mControlBar.setProgressDrawable(progressHorizontal);
            mControlBar.setThumb(thumb);
        }

        mControlBar.setOnSeekBarChangeListener(mOnControlBarListener);

        // For OnResume() method
        // The resume position is reset on every create, so onResume of a fresh start does not seek
        // to a position left by an earlier stream.
        new Settings(this).setResumePosition(0);

        // Starts loading settings if needed; the result arrives through the settings()
        // subscription below, which stores it and enables btnTune.
        getSettingsCenter().obtainSettingsIfNeed();

        // получаем актуальную на текущий момент передачу и она запускается
        getScheduleCenter()
                .nextProgram()
                .skip(1)
                .filter(program -> PojoUtils.isNotNull(program))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(program -> {
                    // когда StreamInfo будет создан с URL
                    // отдать в PLAYER_CENTER
                    getUrlCenter().streamInfoWithUrl()
                            .skip(1)
                            .first()
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(bindToLifecycle())
                            .subscribe(si -> {
                                getPlaybackCenter().setStreamInfo(si);
                            });


                    // For each non-null next program, after the first emission is dropped, the
                    // current StreamInfo is rewritten from the program and its start offset and
                    // resume position are reset to zero, so the new program plays from its start.
                    // The URL subscription is made before getUrlCenter().init, so a URL produced
                    // by init is not missed; only the first value after the dropped one goes to
                    // the playback center.
                    Tools.pathStreamInfoFromSchedule(mStreamInfo, program);
                    mStreamInfo.setStartIndent(0);
                    new Settings(this).setResumePosition(0);
                    getUrlCenter().init(mStreamInfo);
                });
        // получаем настройки тюнера
        getSettingsCenter()
                .settings()
                .filter(collection -> PojoUtils.isNotNull(collection))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(collection -> {
                    // Runs for each non-null settings collection; the latest one is what
                    // TunerDialog receives.
                    sCollection = collection;
                    btnTune.setEnabled(true);
                });
    }

    @Override
    int getContentViewId() {
        // Layout for the content view; every findViewById in onCreate expects this layout.
        return R.layout.activity_video_player;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps a recreated activity from adding a second player next to the
        // fragment the platform restores.
        outState.putBoolean("playerWasCreated", playerWasCreated);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        playerWasCreated = savedInstanceState.getBoolean("playerWasCreated", false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the views exist: it posts the hide, which also enters immersive mode, and
        // gives backLayout focus so D-pad keys reach mBackOnKeyListener.
        hideOverlay();
    }

    @Override
    protected void onResume() {
        // Subscriptions made here use bindToLifecycle, so they end at the matching onPause and are
        // made again on every resume.
        super.onResume();

        App.logD("PlaybackActivity.onResume()");
        // получаем информацию об стриме и включаем его
        getPlaybackCenter().streamInfo()
                .filter(s -> PojoUtils.isNotNull(s))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(si -> {
                    App.logD("streamInfo(%s)", si);

                    // Every non-null stream replaces mStreamInfo and resets the bar maximum and
                    // length label. The player fragment is created only on the first emission; the
                    // toolbar title, subtitle and icon follow each stream.
                    mStreamInfo = si;
                    mControlBar.setMax(mStreamInfo.getLength());
                    lengthTime.setText(UI.millisToString(mStreamInfo.getLength()));
                    createPlayerIfNeed(si);
                    updateToolBar();
                });

        getPlaybackCenter().playbackStatus()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(status -> {

                            // The icon follows the status: pause only while playing, play
                            // otherwise. At END the schedule center is asked for the program after
                            // the current one's end on the same channel; the nextProgram()
                            // subscription in onCreate handles programs it publishes.
                            if (PlaybackStatus.PLAY == status) {
                                btnPlay.setImageResource(R.drawable.ic_av_pause);
                            } else {
                                btnPlay.setImageResource(R.drawable.ic_av_play);
                            }

                            if (PlaybackStatus.END == status) {
                                getScheduleCenter().obtainNextProgram(
                                        mStreamInfo.getChannelId(),
                                        mStreamInfo.getEnd()
                                );
                            }

                        }
                );

        // подписываемся на изменения текущего времени проигрывания
        getPlaybackCenter().obtainTime()
                .filter(time -> mStreamInfo != null)
                .filter(time -> !mStreamInfo.isLive())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(time -> {
                    // Runs only for non-live streams with a known StreamInfo. The bar is left
                    // alone while mSeeking, so the user's preview is not overwritten; negative
                    // times leave the label unchanged.
                    if (!mSeeking) {
                        mControlBar.setProgress(time.intValue());
                    }
                    if (time.intValue() >= 0) {
                        mCurrentTimeTextView.setText(UI.millisToString(time.intValue()));
                    }
                });

        // подписываемся на ACTION
        getPlaybackCenter().action()
                .filter(action -> !action.first.equals("ACTION_NOTHING"))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(action -> {

                    // ACTION_NOTHING is filtered out here; onPause and onDestroy send it so a
                    // stale action is not handled again after resume.
                    String code = action.first;
                    // ACTION_RESTART_PREPARE asks for a fresh URL. The first subscription forwards
                    // the next URL-bearing StreamInfo to the playback center. The second feeds the
                    // current non-null StreamInfo into getUrlCenter().init once and is bound until
                    // the next PAUSE.
                    if ("ACTION_ALLOW_CHANGE_TRACKS".equals(code)) {
                        btnAudioTrack.setEnabled(true);

                    } else if ("ACTION_RESTART_PREPARE".equals(code)) {
                        // когда StreamInfo будет создан с URL
                        // отдать в PLAYER_CENTER
                        getUrlCenter().streamInfoWithUrl()
                                .skip(1)
                                .first()
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(si -> {
                                    getPlaybackCenter().setStreamInfo(si);
                                });

                        // после получения StreamInfo, создаем заранее заготовку URL
                        getPlaybackCenter()
                                .streamInfo()
                                .filter(si -> PojoUtils.isNotNull(si))
                                .first()
                                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                                .subscribe(getUrlCenter()::init);
                    }


                });

        // если позиция != 0, включаем resume трансляции
        int resumePosition = new Settings(this).getResumePosition();
        // onPause stores a position only for non-live streams, and onCreate and each new program
        // reset it to zero, so only a resume of the same screen seeks back. The position is passed
        // to doSeek, which clamps it against the stream length.
        if (resumePosition > 0) {
            doSeek(resumePosition);
        }


    }


    @Override
    protected void onPause() {
        // The position is saved before the handlers are cleared. Clearing removes the pending
        // auto-hide, splash, panel and seekingTask runnables, so a rewind or forward burst still
        // in its debounce is dropped rather than applied after pause.
        super.onPause();
        App.logD("PlaybackActivity.onPause()");

        // если канал не LiveStreamer, запоминаем текущую позицию
        if (null != mStreamInfo) {
            if (!mStreamInfo.isLive()) {
                new Settings(this).setResumePosition(getPlaybackCenter().time());
            }
        }

        mDisplayHandler.removeCallbacksAndMessages(null);
        mHideHandler.removeCallbacksAndMessages(null);
        // The last action is replaced, so the player doesn't repeat it when it resumes.
        getPlaybackCenter().sendAction("ACTION_NOTHING");
    }

    @Override
    protected void onDestroy() {
        // Cleanup of the shared stream, settings loader and cached schedule date happens only when
        // the activity is finishing, not on a configuration change; the neutral action is sent in
        // both cases.
        super.onDestroy();

        if (isFinishing()) {
            // уничтожаем StreamInfo
            getPlaybackCenter().setStreamInfo(null);
            // убиваем загрузчик настроек
            getSettingsCenter().release();
            // чистим кэш последнего запрашиваемого числа в расписании
            new Settings(this).setPlayerScheduleLastDate(null);
        }

        getPlaybackCenter().sendAction("ACTION_NOTHING");
    }

    @Override
    public void onBackPressed() {
        // закрываем по очереди левое меню, и правое, после закрываем активность
        Fragment navigation = getSupportFragmentManager()
                .findFragmentByTag(LEFT_TAG);

        if (null == navigation) {
            navigation = getSupportFragmentManager()
                    .findFragmentByTag(RIGHT_TAG);
        }

        // Closing a panel hides its holder, removes the fragment, returns the state to NONE and
        // puts focus back on the video layer so its key listener works again. Only one panel
        // closes per Back press.
        if (null != navigation) {
            UI.gone(llContainerHolder);
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(navigation)
                    .commit();
            uiState = PlayerStateUI.NONE;
            backLayout.requestFocus();
        } else {
            super.onBackPressed(); // close activity
        }
    }

    @Override
    public void onAction(int taskCode) {
        // Called when a RemoteTask posted on mDisplayHandler runs; the code says which task it
        // was.
        switch (taskCode) {
            case TASK_CODE_HIDE_OVERLAY:
                hideOverlay();
                break;
            case TASK_CODE_HIDE_SPLASH:
                // End of the splash: the splash is removed and the control bar and panel buttons
                // appear before the overlay is shown with focus on play.
                UI.gone(rlSplash);
                UI.show(rlControlBar);
                UI.show(btnShowLeft);
                UI.show(btnShowRight);
                // caller 15 lets the overlay show while the splash is still visible
                showOverlay(Units.Player.CALL_HIDE_SPLASH, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus, for example after a dialog closes, re-enters immersive mode and
        // hides the overlay.
        if (hasFocus) {
            // Schedule a runnable to remove the status and navigation bar after a delay
            hideOverlay();
        }
    }

    @Override
    public void showWarning(String message) {
        // Warnings from the base activity use the same info line as seek previews and fade out
        // after one second.
        showText(message, true);
    }

    @Override
    public void hideWarning() {
        hidePlayerInfo();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When the system bars come back while nothing is shown, for example after a swipe from
        // the edge, the overlay appears with them. A hide happens only when the value is exactly
        // the full-screen flag; combined values such as the immersive set do not match.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                && PlayerStateUI.NONE == uiState
                ) {
            showOverlay(Units.Player.CALL_SYS_UI_VISIBILITY_CHANGE, true);
        }

        if (View.SYSTEM_UI_FLAG_FULLSCREEN == visibility) {
            hideOverlay();
        }
    }

    private void setFavoriteChannel(boolean isFav) {
        // Filled star for a favorite channel, outline otherwise.
        btnFavorite.setImageResource(isFav ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline);
    }

    private void showSchedule() {
        // Ignored while a panel fragment exists. Re-posting replaces a pending task, so repeated
        // requests within UI_ANIMATION_DELAY open the panel once.
        if (!hasForegroundFragment()) {
            // стираем предыдущую задачу если таковая имеется

            mHideHandler.removeCallbacks(showLeftTask);
            // задаем новую и стартуем через указанное время
            mHideHandler.postDelayed(showLeftTask, UI_ANIMATION_DELAY);
        }
    }

    private void showChannels() {
        // Same rules as showSchedule, for the channel panel.
        if (!hasForegroundFragment()) {
            // стираем предыдущую задачу если таковая имеется
            mHideHandler.removeCallbacks(showRightTask);
            // стартуем через указанное время
            mHideHandler.postDelayed(showRightTask, UI_ANIMATION_DELAY);
        }
    }

    private void showOverlay(int caller, boolean isRequireFocus) {
        // The caller code decides how a visible splash is treated. While the splash is up, any
        // other caller pushes its removal to 3000 ms from now and keeps focus on the video layer,
        // without showing controls. Otherwise, if no panel is open and a stream is known, the
        // system bars show and the state becomes BOTTOM. Time controls are hidden for live streams
        // or length -1. The action bar and controls follow after UI_ANIMATION_DELAY. A
        // NullException is printed and stops the rest of the show.
        try {
            // включен сплеш, скрываем его
            if (rlSplash.getVisibility() == View.VISIBLE
                    && Units.Player.CALL_HIDE_SPLASH != caller
                    ) {
                mDisplayHandler.removeCallbacks(rTaskHideSplash);
                mDisplayHandler.postDelayed(rTaskHideSplash, 3000);
                backLayout.requestFocus();

            } else if (!hasForegroundFragment() && mStreamInfo != null) {
                // Show the system bar
                backLayout.setSystemUiVisibility(View.STATUS_BAR_VISIBLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                uiState = PlayerStateUI.BOTTOM;
                setFavoriteChannel(mStreamInfo.isFavorite());

                if (-1 == mStreamInfo.getLength() || mStreamInfo.isLive()) {
                    time_bar.setVisibility(View.GONE);
                    btnRewind.setVisibility(View.GONE);
                    btnForward.setVisibility(View.GONE);
                } else {
                    time_bar.setVisibility(View.VISIBLE);
                    btnRewind.setVisibility(View.VISIBLE);
                    btnForward.setVisibility(View.VISIBLE);
                }
                if (isRequireFocus) {
                    btnPlay.requestFocus();
                }
                mHideHandler.removeCallbacks(mHidePart2Runnable);
                mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
            }

        } catch (NullException e) {
            e.printStackTrace();
        }
    }

    private void hideOverlay() {
        // Re-posting keeps a single pending hide. Focus returns to the video layer only when no
        // panel state is set, so an open panel keeps its focus.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, UI_ANIMATION_DELAY);
        if (PlayerStateUI.LEFT != uiState && PlayerStateUI.RIGHT != uiState) {
            backLayout.requestFocus();
        }
    }

    private void showText(String text, boolean fade) {
        // With fade set, each call pushes the hide one second past the latest text, so a seek
        // preview updated continuously stays visible until one second after the last update.
        mPlayerInfo.setVisibility(View.VISIBLE);
        mPlayerInfo.setText(text);
        if (fade) {
            mDisplayHandler.removeCallbacks(mInfoHideRunnable);
            mDisplayHandler.postDelayed(mInfoHideRunnable, 1000);
        }
    }

    final void hidePlayerInfo() {
        // The fade animation plays only if the text was visible. The view always ends INVISIBLE
        // rather than GONE, so it keeps its layout space.
        if (mPlayerInfo.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            mPlayerInfo.startAnimation(anim);
        }

        mPlayerInfo.setVisibility(View.INVISIBLE);
    }


    /**
     * Установка управляющих слушателей
     */
    private void setControlsListeners() {

        // A tap on the bottom container hides the overlay instead of reaching the video layer
        // behind it.
        bottomContainer.setOnTouchListener((view, motionEvent) -> {
            boolean used = false;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hideOverlay();
                used = true;
            }
            return used;
        });

        // The holder is clickable so touches outside the panel content land here; lifting a finger
        // closes the open panel, left first, exactly as Back does.
        llContainerHolder.setClickable(true);
        llContainerHolder.setOnTouchListener((view, motionEvent) -> {
            boolean used = false;
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(LEFT_TAG);
                if (null == f) f = getSupportFragmentManager().findFragmentByTag(RIGHT_TAG);
                if (null != f) {
                    // уничтожаем фрагмент и скрываем холдер
                    UI.gone(llContainerHolder);
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                    uiState = PlayerStateUI.NONE;
                    backLayout.requestFocus();
                }
                used = true;
            }
            return used;
        });

        backLayout.setOnTouchListener(mBackOnTouchListener);
        backLayout.setOnKeyListener(mBackOnKeyListener);

        // The nine control buttons share one click, focus and key listener, so the timer restart
        // and D-pad-down hide behave the same on each.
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

        btnShowLeft.setOnClickListener(clickListener);
        btnShowLeft.setOnFocusChangeListener(focusChangeListener);
        btnShowLeft.setOnKeyListener(ctrlKeyListener);

        btnShowRight.setOnClickListener(clickListener);
        btnShowRight.setOnFocusChangeListener(focusChangeListener);
        btnShowRight.setOnKeyListener(ctrlKeyListener);
    }

    private boolean hasForegroundFragment() {
        // A panel counts as open while its fragment can be found by tag. A fragment still waiting
        // for its delayed add is not found.
        Fragment navigation = getSupportFragmentManager()
                .findFragmentByTag(LEFT_TAG);

        if (null == navigation) {
            navigation = getSupportFragmentManager()
                    .findFragmentByTag(RIGHT_TAG);
        }
        return null != navigation;
    }

    private void updateToolBar() {
        // Title and subtitle come from the stream and program. The icon changes only for the two
        // known player ids; any other id keeps the current icon.
        if (getSupportActionBar() != null) {
            if (null != mStreamInfo) {
                getSupportActionBar().setTitle(mStreamInfo.getTitle());
                getSupportActionBar().setSubtitle(mStreamInfo.getProgramName());

                switch (mStreamInfo.getPlayerId()) {
                    case Units.PLAYER_DEFAULT:
                        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
                        break;
                    case Units.PLAYER_WIDE:
                        getSupportActionBar().setIcon(R.mipmap.ic_launcher_wide);
                        break;
                }
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    private void createPlayerIfNeed(StreamInfo si) {

        // The flag is set before any fragment work, so even a failed or unknown player id counts
        // as created. For an id that matches neither branch, no fragment is added.
        if (playerWasCreated) {
            return;
        }
        playerWasCreated = true;

        // player id 0 is VLC, 1 is Vitamio
        if (si.getPlayerId() == Units.PLAYER_DEFAULT) {
            VLCRxPlayerFragment fragment = (VLCRxPlayerFragment) getFragmentManager()
                    .findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new VLCRxPlayerFragment();
            }
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();

        } else if (Units.PLAYER_WIDE == si.getPlayerId()) {
            VitamioPlayerFragment playerFragment = null;
            try {
                // If the native library cannot be linked, the constructor throws before
                // playerFragment is assigned, so the removal is skipped. The splash and controls
                // then fade out, leaving an empty container.
                playerFragment = new VitamioPlayerFragment();
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, playerFragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();


            } catch (UnsatisfiedLinkError error) {

                if (null != playerFragment) {
                    getFragmentManager().beginTransaction().remove(playerFragment).commit();
                }

                AnimUtils.fadeOut(rlSplash);
                AnimUtils.fadeOut(bottomContainer);
            }

        }


    }


    /**
     * Быстрое перемещение по таймлайну процесса
     *
     * @param where куда будем смещать
     */
    private void doSeek(long where) {
        // Returns without seeking when the length is not positive and no seek is in progress.
        // Otherwise the target is clamped into 0 to length and converted with long division. For
        // example, 95400 becomes 95 seconds, because the fraction is dropped before Math.round.
        // Republishing the StreamInfo with this start offset is what moves playback.
        long length = mStreamInfo.getLength();
        if (length <= 0 && !mSeeking) {
            return;
        }
        if (where < 0) where = 0;
        else if (where > length) where = length;

        int second = Math.round(where / 1000L);
        mStreamInfo.setStartIndent(second);
        getPlaybackCenter().setStreamInfo(mStreamInfo);

    }


}
