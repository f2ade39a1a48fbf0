/*
 * Base activity that loads the subclass's layout, picks a toolbar as the action bar and exposes
 * the shared facade's centers through the Architect interface. In onCreate it takes the shared
 * context from the App, so the center getters only work after onCreate has run. On each start it
 * waits for the first auth error, then closes the activity and opens HelloActivity. On each resume
 * it listens for other errors, hides the toolbar progress and clears the stored first PIN when the
 * code is wrong.
 */
package com.symevio.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.symevio.R;
import com.symevio.api.Architect;
import com.symevio.api.center.ChannelCenter;
import com.symevio.api.center.ErrorCenter;
import com.symevio.api.center.PlaybackCenter;
import com.symevio.api.center.PlaybackScheduleCenter;
import com.symevio.api.center.ScheduleCenter;
import com.symevio.api.center.SettingsCenter;
import com.symevio.api.center.SovokCenter;
import com.symevio.api.center.UrlCenter;
import com.symevio.api.impl.SovokFacade;
import com.symevio.base.App;
import com.symevio.base.SovokContext;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.AppSettingsElement;
import com.symevio.base.warnings.BaseException;
import com.symevio.base.widgets.WarningToast;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.lang.reflect.Field;

import rx.android.schedulers.AndroidSchedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("unused")
public abstract class BaseActivity extends RxAppCompatActivity implements Architect {

  /**
   * Set in onCreate and read by every center getter, so those getters throw if called before
   * onCreate.
   */
  private SovokContext mSovokContext;
  private Toast mWarningToast;
  private View toolbarProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSovokContext = ((App) getApplication()).getSovokContext();
    // The toolbar and progress lookups below depend on this layout; an id the layout lacks gives
    // null, which the code below tolerates.
    setContentView(getContentViewId());
    getOverflowMenu();
    mWarningToast = new WarningToast(this);
    toolbarProgress = findViewById(R.id.primaryProgress);
    Toolbar primaryToolbar = (Toolbar) findViewById(R.id.primaryToolbar);
    Toolbar secondaryToolbar = (Toolbar) findViewById(R.id.secondaryToolbar);
    // When both toolbars exist, the secondary one becomes the action bar, and the primary one
    // still gets the back arrow below.
    if (secondaryToolbar == null && primaryToolbar != null) {
      setSupportActionBar(primaryToolbar);
    } else if (secondaryToolbar != null) {
      setSupportActionBar(secondaryToolbar);
    }
    if (primaryToolbar != null) {
      primaryToolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
      primaryToolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  @Override
  protected void onStart() {
    super.onStart();
    // Subclasses can return false to skip auth-error handling entirely.
    if (onHandleAuthError()) {
      // first() handles only one auth error per subscription; binding until STOP unsubscribes on
      // stop, so each onStart subscribes again.
      getErrorCenter()
          .authError()
          .first()
          .observeOn(AndroidSchedulers.mainThread())
          .compose(bindUntilEvent(ActivityEvent.STOP))
          .subscribe(e -> {
            App.logD("BaseActivity authError(%s)", getClass().getSimpleName());
            finish();
            // The error center is released after finish() and before the login screen starts.
            getErrorCenter().release();
            HelloActivity.startActivity(this);
          });
    }
  }

  @SuppressWarnings("ResultOfMethodCallIgnored")
  @Override
  protected void onResume() {
    super.onResume();
    // bindToLifecycle called in onResume ends the subscription at pause, so each resume adds
    // exactly one live subscription.
    getErrorCenter()
        .unspecifiedError()
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(e -> {
          // Code -105 keeps the exception's own text; any other code is mapped through
          // UI.errorMessage. The result is only logged, not shown.
          String message = "From BaseActivity: " + ((e.getCode() == -105)
              ? e.getMessage()
              : UI.errorMessage(BaseActivity.this, e.getCode()));
          App.logD("BaseActivity unspecifiedError(%s) %s", getClass().getSimpleName(), message);
          setProgressVisible(false);
          // A wrong-code error clears the saved first PIN and persists the change at once.
          if (e.getCode() == BaseException.CODE_WRONG_CODE) {
            getAppSettings().setPin1(null);
            saveAppSettings();
          }
        });
  }

  /**
   * Hook for subclasses; the default handles auth errors.
   */
  protected boolean onHandleAuthError() {
    return true;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the context for Calligraphy so the custom fonts apply to inflated views.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  public void showWarning(String message) {
    showDirectWarning(message);
  }

  @Override
  public void hideWarning() {
    mWarningToast.cancel();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels the warning toast so it does not stay on screen after the activity leaves the
    // foreground.
    hideWarning();
  }

  // Forces the action bar overflow menu to show even on devices with a hardware menu key.
  private void getOverflowMenu() {
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // If the field does not exist, an exception is thrown and printed, and the overflow menu
      // keeps the platform default.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public SovokCenter getSovokCenter() {
    return mSovokContext.getSovokFacade().getSovokCenter();
  }

  @Override
  public ErrorCenter getErrorCenter() {
    return mSovokContext.getSovokFacade().getErrorCenter();
  }

  @Override
  public SettingsCenter getSettingsCenter() {
    return mSovokContext.getSovokFacade().getSettingsCenter();
  }

  @Override
  public ChannelCenter getChannelCenter() {
    return mSovokContext.getSovokFacade().getChannelCenter();
  }

  @Override
  public ScheduleCenter getScheduleCenter() {
    return mSovokContext.getSovokFacade().getScheduleCenter();
  }

  @Override
  public PlaybackCenter getPlaybackCenter() {
    return mSovokContext.getSovokFacade().getPlaybackCenter();
  }

  @Override
  public UrlCenter getUrlCenter() {
    return mSovokContext.getSovokFacade().getUrlCenter();
  }

  @Override
  public PlaybackScheduleCenter getPlaybackScheduleCenter() {
    return mSovokContext.getSovokFacade().getPlaybackScheduleCenter();
  }

  @Override
  public void setProgressVisible(boolean visible) {
    // The progress view is optional, so layouts without primaryProgress silently ignore this call.
    if (toolbarProgress != null) {
      toolbarProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public AppSettingsElement getAppSettings() {
    // Settings are held by the App and shared across activities; changes persist only after
    // saveAppSettings.
    return ((App) getApplication()).getSettings();
  }

  @Override
  public void saveAppSettings() {
    ((App) getApplication()).saveSettings();
  }

  public SovokFacade getSovokFacade() {
    return mSovokContext.getSovokFacade();
  }

  public void showDirectWarning(String message) {
    mWarningToast.setText(message);
    mWarningToast.show();
  }

  /**
   * Package-private, so only subclasses in this package can implement it.
   */
  abstract int getContentViewId();
}
