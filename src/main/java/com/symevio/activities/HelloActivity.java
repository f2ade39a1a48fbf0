/*
 * Runs the startup screen, which asks the channel center for groups and opens MainActivity once a
 * non-null group list arrives. Errors reported through the error center while it waits change what
 * the screen shows. An auth error shows the refresh button and opens GuestActivity. Error 18 fades
 * the background to black and offers an account change. Error -106 shows a warning and the refresh
 * button. Button and error-text visibility survive recreation through the saved-state bundle, and
 * the background color is derived from it.
 */
package com.symevio.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.classes.Universal;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class HelloActivity extends BaseActivity {
    /**
     * The same 500 ms is both the fade duration and the delay before the error text shows, so the
     * text appears once the background has turned black.
     */
    private static final int UNIT_DELAY = 500;
    /**
     * These keys store raw View visibility ints (VISIBLE, GONE and so on), which are written back
     * unchanged on restore.
     */
    private static final String KEY_REFRESH = "KEY_REFRESH";
    private static final String KEY_CHANGE_ACCOUNT = "KEY_CHANGE_ACCOUNT";
    private static final String KEY_ERROR = "KEY_ERROR";

    private Button btnRefresh;
    private Button btnChangeAccount;
    private TextView tvError;
    private View rootView;
    private ValueAnimator toBlackAnimation;
    private ValueAnimator toPrimaryAnimation;
    private int colorFrom;
    private int colorTo;

    /**
     * Auth errors are handled by the authError subscription in onStart; this override answers
     * false to the base class.
     */
    @Override
    protected boolean onHandleAuthError() {
        return false;
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_hello;
    }

    public static void startActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, HelloActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so this screen becomes its
        // only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(R.id.root);
        tvError = (TextView) findViewById(R.id.tvError);

        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvInfo.setText(String.format("v%s", App.getAppVersionName()));

        colorFrom = ContextCompat.getColor(this, R.color.primary);
        colorTo = ContextCompat.getColor(this, android.R.color.black);
        // ArgbEvaluator blends each color channel over 500 ms, so after about 250 ms the
        // background is roughly midway between the primary color and black.
        toBlackAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        toBlackAnimation.setDuration(UNIT_DELAY);
        toBlackAnimation.addUpdateListener(animator -> rootView.setBackgroundColor((int) animator.getAnimatedValue()));
        toPrimaryAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        toPrimaryAnimation.setDuration(UNIT_DELAY);
        toPrimaryAnimation.addUpdateListener(animator -> rootView.setBackgroundColor((int) animator.getAnimatedValue()));

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnChangeAccount = (Button) findViewById(R.id.btnChangeAccount);

        UI.gone(btnRefresh);
        UI.gone(btnChangeAccount);
        UI.gone(tvError);

        Universal.click(btnRefresh, view -> {
            // Taps do nothing while there are no app settings.
            if (null != getAppSettings()) {
                getChannelCenter().obtainGroups();
            }
        });

        Universal.click(btnChangeAccount, view -> {
            if (null != getAppSettings()) {
                // Clearing the cookie and auth, then saving, makes the following obtainGroups run
                // without the old account; the background fades back from black to primary.
                toPrimaryAnimation.start();
                getAppSettings().setCookie(null);
                getAppSettings().setAuth(null);
                saveAppSettings();
                getChannelCenter().obtainGroups();
            }
        });

        // skip(1) drops the first value the stream emits, so that first emission never opens the
        // main screen; only later non-null group lists do, and the subscription ends on DESTROY.
        getChannelCenter().groups()
                .skip(1)
                .filter(PojoUtils::isNotNull)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groups -> openMain());

        // Groups are requested only on first creation, not when the activity is recreated from
        // saved state.
        if (null == savedInstanceState) {
            getChannelCenter().obtainGroups();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this activity triggers a fresh group request.
        getChannelCenter().obtainGroups();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // bindToLifecycle subscribed in onStart ends at onStop, so both error subscriptions are
        // set up again on each start.
        getErrorCenter().authError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    UI.show(btnRefresh);
                    UI.gone(btnChangeAccount);
                    UI.gone(tvError);
                    getErrorCenter().release();
                    GuestActivity.startActivity(HelloActivity.this);
                });

        getErrorCenter().unspecifiedError()
                .filter(e -> 18 == e.getCode() || -106 == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    getErrorCenter().release();
                    UI.gone(btnRefresh);
                    UI.gone(btnChangeAccount);
                    UI.gone(tvError);
                    if (18 == e.getCode()) {
                        toBlackAnimation.start();
                        UI.show(btnChangeAccount);
                        // The text and focus wait one UNIT_DELAY so they follow the fade to black
                        // started just above.
                        Observable.timer(UNIT_DELAY, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(v -> {
                                    tvError.setText(UI.errorMessage(HelloActivity.this, e.getCode()));
                                    UI.show(tvError);
                                    btnChangeAccount.requestFocus();
                                });
                    } else {
                        showWarning(UI.errorMessage(HelloActivity.this, e.getCode()));
                        UI.show(btnRefresh);
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These fields are assigned in onCreate, which runs before any save.
        outState.putInt(KEY_REFRESH, btnRefresh.getVisibility());
        outState.putInt(KEY_CHANGE_ACCOUNT, btnChangeAccount.getVisibility());
        outState.putInt(KEY_ERROR, tvError.getVisibility());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        btnRefresh.setVisibility(savedInstanceState.getInt(KEY_REFRESH));
        btnChangeAccount.setVisibility(savedInstanceState.getInt(KEY_CHANGE_ACCOUNT));
        tvError.setVisibility(savedInstanceState.getInt(KEY_ERROR));
        // The error text is only shown after the fade to black, so a visible error means a black
        // background; otherwise the primary color is used.
        rootView.setBackgroundColor(View.VISIBLE == tvError.getVisibility() ? colorTo : colorFrom);
    }

    private void openMain() {
        // Finishing here keeps this screen out of the back stack once the main screen opens.
        MainActivity.startActivity(this);
        finish();
    }
}
