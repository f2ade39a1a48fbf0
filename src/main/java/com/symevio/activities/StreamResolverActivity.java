/*
 * Turns a StreamInfo into playback: it hands the info to the URL center, waits for the version
 * that carries a resolved URL, then picks a player and closes. onCreate subscribes to the URL and
 * error streams before calling init, so no result is missed. A wrong code or missing archive error
 * instead ends it with RESULT_OK and the error code, and any other error is left alone here.
 */
package com.symevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.PlayerAccessor;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Units;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.warnings.BaseException;

import rx.android.schedulers.AndroidSchedulers;

public class StreamResolverActivity extends BaseActivity {

    public static void startActivity(final BaseSupportFragment baseFragment, final StreamInfo streamInfo) {
        // Clears the fragment's error center before launching, so the error filter below starts
        // from a fresh state.
        baseFragment.getErrorCenter().release();

        final Intent intent = new Intent(baseFragment.getActivity(), StreamResolverActivity.class);
        intent.putExtra("ARG_STREAM_INFO", streamInfo);

        baseFragment.startActivityForResult(intent, RequestCodes.RC_STREAM_RESOLVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getUrlCenter()
                .streamInfoWithUrl().skip(1).first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((streamInfo) -> play(streamInfo));

        getErrorCenter()
                .unspecifiedError()
                .filter((throwable) -> BaseException.CODE_WRONG_CODE == throwable.getCode() || BaseException.CODE_ARCHIVE_NOT_FOUND == throwable.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe((throwable) -> {
                    getErrorCenter().release();

                    // The error code goes back to the caller in ARG_ERROR_CODE, though the result
                    // code is still RESULT_OK.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_ERROR_CODE", throwable.getCode()));

                    finish();
                });

        StreamInfo source = (StreamInfo) getIntent().getSerializableExtra("ARG_STREAM_INFO");

        getUrlCenter().init(source);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_prep_playback;
    }

    /**
     * Three routes: this app's own package and the wide player package both open PlaybackActivity,
     * and any other package is handed to PlayerAccessor with its location and component.
     */
    final void play(final StreamInfo streamInfo) {
        if (App.getAppPackageName().equals(streamInfo.getPackageName())) {
            PlaybackActivity.startActivity(this, streamInfo);
        } else if (Units.PLAYER_WIDE_PKG.equals(streamInfo.getPackageName())) {
            // Marks the wide player before PlaybackActivity reads the info.
            streamInfo.setPlayerId(Units.PLAYER_WIDE);

            PlaybackActivity.startActivity(this, streamInfo);
        } else {
            PlayerAccessor.launch(this, streamInfo.getVideoLocation(), streamInfo.getPackageName(), streamInfo.getComponentName(), this);
        }

        Answers.getInstance().logCustom(new CustomEvent("Play")
                .putCustomAttribute("Application", streamInfo.getPackageName())
                .putCustomAttribute("Channel", streamInfo.getTitle())
                .putCustomAttribute("Device", "Mobile"));

        // Finishing on every route removes the resolver from the back stack once playback has been
        // handed off.
        finish();
    }
}
