/*
 * Waits after login until channel groups load, then moves on to the main screen. Groups are
 * requested on first create, on a new intent, from the refresh button and after an error dialog is
 * dismissed; the allGroups stream delivers the answer. Auth errors open the access screen. Of the
 * unspecified errors, only codes 18 and -106 are handled: 18 shows an access-denied dialog, and
 * -106 reveals refresh and shows a browse error.
 */
package com.symevio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.classes.OnErrorActionListener;
import com.symevio.fragments.tv.BrowseErrorFragment;
import com.symevio.fragments.tv.TvErrorAccessDeniedFragment;
import com.trello.rxlifecycle.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

public class TvHelloActivity extends TvActivity

        implements
        OnErrorActionListener {

    private Button btnRefresh;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TvHelloActivity.class);
        // NEW_TASK plus CLEAR_TASK removes earlier activities such as the login screen from the
        // task, and lets a non-activity Context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_hello);

        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvInfo.setText(String.format("v%s", App.getAppVersionName()));

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(v -> getChannelCenter().obtainAllGroups());
        // Refresh stays hidden until an auth error or the -106 error reveals it.
        UI.gone(btnRefresh);

        // skip(1) drops the first value the stream emits after subscribing, and only non-null
        // groups navigate. Unlike the onStart and onResume subscriptions, this one lasts until
        // DESTROY.
        getChannelCenter().allGroups()
                .skip(1)
                .filter(groups -> PojoUtils.isNotNull(groups))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groups -> {
                    TvMainActivity.startActivity(this);
                    finish();
                });

        // After recreation the groups are not requested again.
        if (savedInstanceState == null) {
            getChannelCenter().obtainAllGroups();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getChannelCenter().obtainAllGroups();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Bound to the lifecycle from onStart, so it ends at onStop. The error center is released
        // before the access screen opens.
        getErrorCenter().authError()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    UI.show(btnRefresh);
                    getErrorCenter().release();
                    TvAccessActivity.startActivity(this);
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every other unspecified code is ignored by this screen. Subscribing in onResume ties the
        // subscription to the resumed state.
        getErrorCenter().unspecifiedError()
                .filter(e -> 18 == e.getCode() || -106 == e.getCode())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    if (18 == e.getCode()) {
                        TvErrorAccessDeniedFragment.showNewInstance(getFragmentManager());
                    } else {
                        UI.show(btnRefresh);
                        BrowseErrorFragment.showNewInstance(getFragmentManager(), UI.errorMessage(this, e.getCode()));
                    }
                });
    }

    /**
     * Auth errors are left to the authError subscription in onStart.
     */
    @Override
    protected boolean onHandleAuthError() {
        // Do nothing...
        return false;
    }

    @Override
    public void onErrorActionDismiss(int errorCode) {
        // After the code 18 dialog, the cookie and auth are cleared and saved before the retry, so
        // it runs without the stored credentials. Any other code simply retries.
        if (18 == errorCode) {
            getAppSettings().setCookie(null);
            getAppSettings().setAuth(null);
            saveAppSettings();
            getChannelCenter().obtainAllGroups();
        } else {
            getChannelCenter().obtainAllGroups();
        }
    }
}
