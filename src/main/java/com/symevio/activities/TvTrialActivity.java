/*
 * Obtains a trial account and signs in with it. onCreate shows progress and requests trial access
 * once, and onStart subscribes to the trial-access and login results. A passing trial saves its
 * login, password and trial flag to the app settings, then logs in. A non-null login result closes
 * this screen and opens the hello screen. A failing trial shows a warning, and dismissing that
 * warning closes the screen.
 */
package com.symevio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.api.Architect;
import com.symevio.base.classes.AuthIOElement;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.classes.OnErrorActionListener;
import com.symevio.fragments.tv.WarningFragment;

import rx.android.schedulers.AndroidSchedulers;

public class TvTrialActivity extends TvActivity implements OnErrorActionListener {

    private View progress;
    private TextView tvStatus;

    /**
     * Releases the Sovok center's held login result before the screen is started.
     */
    public static <CA extends Context & Architect> void startActivity(CA ca) {
        ca.getSovokCenter().releaseLoginResult();
        Intent intent = new Intent(ca, TvTrialActivity.class);
        ca.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_test_access);

        progress = findViewById(R.id.progress);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        setProgressVisible(true);
        tvStatus.setText(getResources().getString(R.string.text_get_test_access_progress));

        // Sent only on a fresh start, so recreating the activity does not request trial access
        // again.
        if (null == savedInstanceState) {
            getSovokCenter().obtainTrialAccess();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSovokCenter().loginResult()
                .filter((AuthElement element) -> PojoUtils.isNotNull(element))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(element -> {
                    getErrorCenter().release();
                    // finish() does not return early from this lambda, so the hello screen is
                    // still started after it.
                    finish();
                    TvHelloActivity.startActivity(TvTrialActivity.this);
                });

        getSovokCenter().trialAccess()
                .filter((AccessElement access) -> PojoUtils.isNotNull(access))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(access -> {
                    if (access.isPass()) {
                        AuthIOElement auth = new AuthIOElement(access.getLogin(), access.getPassword());
                        getAppSettings().setLastUsername(access.getLogin());
                        getAppSettings().setAuth(auth);
                        getAppSettings().setTrialAccount(true);
                        // Settings are saved before login is requested, so the credentials and
                        // trial flag are stored even if the login fails.
                        saveAppSettings();

                        getSovokCenter().login(access.getLogin(), access.getPassword());
                    } else {
                        getErrorCenter().release();
                        showWarning(UI.errorMessage(this, access.getWarningCode()));
                    }
                });
    }

    @Override
    public void onErrorActionDismiss(int errorCode) {
        finish();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the layout space reserved for the progress view.
        progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showWarning(String message) {
        // Hides progress and clears the status text so that only the warning fragment shows the
        // outcome.
        setProgressVisible(false);
        tvStatus.setText("");
        WarningFragment.nail(getFragmentManager(), message);
    }
}
