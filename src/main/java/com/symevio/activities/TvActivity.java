/*
 * Base for TV activities: resolves the app's SovokContext in onCreate and exposes its facade's
 * centers, the app settings and toast warnings through the Architect methods. On each start it
 * subscribes once to auth errors, finishing the screen and opening TvHelloActivity unless a
 * subclass makes onHandleAuthError return false. On each resume it subscribes to unspecified
 * errors, which are logged, hide progress and clear the stored pin after a wrong-code error.
 */
package com.symevio.activities;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.widget.Toast;

import com.symevio.api.Architect;
import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.SettingsCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.base.App;
import com.symevio.base.SovokContext;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.AppSettingsElement;
import com.symevio.base.ui.RxActivity;
import com.symevio.base.warnings.BaseException;
import com.trello.rxlifecycle.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;

public abstract class TvActivity extends RxActivity implements Architect {

  private SovokContext mSovokContext;

  /**
   * Subclasses must call this first; every center getter dereferences mSovokContext, which stays
   * null until this line runs.
   */
  @CallSuper @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mSovokContext = ((App)getApplication()).getSovokContext();
  }

  @Override protected void onStart() {
    super.onStart();
    // first() handles a single auth error per start, and binding until STOP lets the next onStart
    // subscribe again without two subscriptions overlapping.
    if (onHandleAuthError()) {
      getErrorCenter()
          .authError()
          .first()
          .observeOn(AndroidSchedulers.mainThread())
          .compose(bindUntilEvent(ActivityEvent.STOP))
          .subscribe(error -> {
            App.logD("TvActivity authError(%s)", getClass().getSimpleName());
            finish();
            // The error is released after finish and before TvHelloActivity is started.
            getErrorCenter().release();
            TvHelloActivity.startActivity(TvActivity.this);
          });
    }
  }

  @Override protected void onResume() {
    super.onResume();
    getErrorCenter()
        .unspecifiedError()
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(error -> {
          // code -105 carries its own message from the server
          String msg = "From TvActivity: " + (-105 == error.getCode() ? error.getMessage() :
              UI.errorMessage(TvActivity.this, error.getCode()));
          // The message is only logged here; nothing is shown to the user.
          App.logD("TvActivity unspecifiedError(%s) %s", getClass().getSimpleName(), msg);
          setProgressVisible(false);
          // A wrong-code error drops the saved pin1 and persists that change at once.
          if (BaseException.CODE_WRONG_CODE == error.getCode()) {
            getAppSettings().setPin1(null);
            saveAppSettings();
          }
        });
  }

  @Override public SovokCenter getSovokCenter() {
    return mSovokContext.getSovokFacade().getSovokCenter();
  }

  @Override public ErrorCenter getErrorCenter() {
    return mSovokContext.getSovokFacade().getErrorCenter();
  }

  @Override public SettingsCenter getSettingsCenter() {
    return mSovokContext.getSovokFacade().getSettingsCenter();
  }

  @Override public ChannelCenter getChannelCenter() {
    return mSovokContext.getSovokFacade().getChannelCenter();
  }

  @Override public ScheduleCenter getScheduleCenter() {
    return mSovokContext.getSovokFacade().getScheduleCenter();
  }

  @Override public PlaybackCenter getPlaybackCenter() {
    return mSovokContext.getSovokFacade().getPlaybackCenter();
  }

  @Override public UrlCenter getUrlCenter() {
    return mSovokContext.getSovokFacade().getUrlCenter();
  }

  @Override public PlaybackScheduleCenter getPlaybackScheduleCenter() {
    return mSovokContext.getSovokFacade().getPlaybackScheduleCenter();
  }

  @Override public void setProgressVisible(boolean visible) {

  }

  @Override public void hideWarning() {

  }

  @Override public AppSettingsElement getAppSettings() {
    return ((App)getApplication()).getSettings();
  }

  @Override public void saveAppSettings() {
    ((App)getApplication()).saveSettings();
  }

  @Override public void showWarning(String warning) {
    Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
  }

  /**
   * The default true turns on the auth-error redirect in onStart; a subclass returns false to keep
   * its screen open on auth errors.
   */
  protected boolean onHandleAuthError() {
    return true;
  }
}
