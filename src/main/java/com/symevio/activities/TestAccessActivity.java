/*
 * Shows a progress status while trial credentials are requested, then turns a granted trial into a
 * saved login and hands off to HelloActivity. onCreate subscribes to two streams of the center
 * from getSovokCenter: trialAccess feeds login, and loginResult closes this screen once a non-null
 * auth arrives. The trial request is sent only after both subscriptions exist, and only when the
 * activity is first created.
 */
package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.classes.AuthIOElement;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.AccessElement;
import com.symevio.base.parse.elements.AuthElement;

import rx.android.schedulers.AndroidSchedulers;

public class TestAccessActivity extends BaseActivity {

  public static void startActivity(BaseActivity activity) {
    // This runs before the new activity exists, so the login result is released before its
    // onCreate subscribes to loginResult.
    activity.getSovokCenter().releaseLoginResult();
    activity.startActivity(new Intent(activity, TestAccessActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
    tvStatus.setText(getResources().getString(R.string.text_get_test_access_progress));

    setProgressVisible(true);

    getSovokCenter().loginResult()
        .filter(auth -> PojoUtils.isNotNull(auth))
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(auth -> {
          // Any pending error is released before this screen finishes and HelloActivity is
          // started.
          getErrorCenter().release();
          finish();
          HelloActivity.startActivity(TestAccessActivity.this);
        });

    // skip(1) drops the first emission and first() takes just the next one, so one trial reply is
    // handled per subscription.
    getSovokCenter().trialAccess()
        .skip(1)
        .first()
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(access -> {
          if (access.isPass()) {
            AuthIOElement authElement = new AuthIOElement(access.getLogin(), access.getPassword());
            getAppSettings().setLastUsername(access.getLogin());
            // Credentials and the trial flag are stored and saved before login starts, so they
            // persist whatever login then reports.
            getAppSettings().setAuth(authElement);
            getAppSettings().setTrialAccount(true);
            saveAppSettings();
            getSovokCenter().login(access.getLogin(), access.getPassword());
          } else {
            getErrorCenter().release();
            // A refused trial keeps the screen open and replaces the progress text with the
            // message for its warning code.
            tvStatus.setText(UI.errorMessage(TestAccessActivity.this, access.getWarningCode()));
          }
        });

    // A recreated activity does not send the request again; its new subscriptions still listen for
    // the reply.
    if (savedInstanceState == null) {
      getSovokCenter().obtainTrialAccess();
    }
  }

  @Override int getContentViewId() {
    return R.layout.activity_test_access;
  }

}
