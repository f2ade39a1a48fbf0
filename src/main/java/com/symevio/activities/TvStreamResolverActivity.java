/*
 * Resolves a stream to a playable location, hands it to a player and then closes itself. onCreate
 * subscribes to the URL center's result and to the error center before calling init, so results
 * produced after init reach both subscriptions. A resolved stream goes to play, which chooses
 * in-app playback or an external player, logs a Play event and finishes. A wrong-code or
 * archive-not-found error instead returns its code to the caller.
 */
package com.symevio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.symevio.R;
import com.symevio.api.Architect;
import com.symevio.base.App;
import com.symevio.base.classes.PlayerAccessor;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Units;
import com.symevio.base.warnings.BaseException;

import rx.android.schedulers.AndroidSchedulers;

public class TvStreamResolverActivity extends TvActivity {

    /**
     * Started for a result so the caller gets a reply under RC_STREAM_RESOLVER; the caller's error
     * center is released before launch.
     */
    public static <FA extends Fragment & Architect> void startActivity(final FA caller, StreamInfo streamInfo) {
        caller.getErrorCenter().release();
        Intent intent = new Intent(caller.getActivity(), TvStreamResolverActivity.class);
        intent.putExtra("ARG_STREAM_INFO", streamInfo);
        caller.startActivityForResult(intent, RequestCodes.RC_STREAM_RESOLVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_stream_resolver);

        // Skips the first value and takes only the next one, so play runs at most once for this
        // subscription.
        getUrlCenter().streamInfoWithUrl()
                .skip(1)
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(this::play);
        getErrorCenter().unspecifiedError()
                .filter(e -> BaseException.CODE_WRONG_CODE == e.getCode() || BaseException.CODE_ARCHIVE_NOT_FOUND == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    // The error comes back as RESULT_OK with the code in ARG_ERROR_CODE, while the
                    // play path finishes without setting a result.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_ERROR_CODE", e.getCode()));
                    TvStreamResolverActivity.this.finish();
                });

        StreamInfo streamInfo = (StreamInfo) getIntent().getSerializableExtra("ARG_STREAM_INFO");
        getUrlCenter().init(streamInfo);
    }

    final void play(final StreamInfo info) {
        // The app's own package and the wide player package both play inside the app, the latter
        // after its player id is set; any other package is launched through PlayerAccessor with
        // the stream location and component.
        if (App.getAppPackageName().equals(info.getPackageName())) {

            TvPlaybackActivity.startActivity(this, info);

        } else if (Units.PLAYER_WIDE_PKG.equals(info.getPackageName())) {

            info.setPlayerId(Units.PLAYER_WIDE);

            TvPlaybackActivity.startActivity(this, info);

        } else {
            PlayerAccessor.launch(this,
                                  info.getVideoLocation(),
                                  info.getPackageName(),
                                  info.getComponentName(),
                                  this);
        }

        Answers.getInstance().logCustom(new CustomEvent("Play")
                                                .putCustomAttribute("Application", info.getPackageName())
                                                .putCustomAttribute("Channel",
                                                                    info.getTitle())
                                                .putCustomAttribute("Device", "TV"));
        // Runs after every branch, so this screen closes whether playback is internal or external.
        finish();
    }
}
