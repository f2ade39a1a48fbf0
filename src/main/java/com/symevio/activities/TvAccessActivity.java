/*
 * Offers a TV guided step that chooses between signing in and starting a trial. The activity adds
 * AccessFragment as the root fragment on first creation, and the fragment builds two actions whose
 * ids send clicks to TvAuthenticationActivity or TvTrialActivity. The screen also opts out of the
 * auth-error redirect that TvActivity sets up in onStart.
 */
package com.symevio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.symevio.R;
import com.symevio.base.ui.TvGuidedStepFragment;

import java.util.List;

public class TvAccessActivity extends TvActivity {

  private static final int ACTION_LOGIN = 0;
  private static final int ACTION_TRIAL = 1;

  public static void startActivity(Context context) {
    Intent intent = new Intent(context, TvAccessActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After recreation the fragment manager restores the fragment, so adding it again would stack
    // a second root.
    if (savedInstanceState == null) {
      GuidedStepFragment.addAsRoot(this, new AccessFragment(), android.R.id.content);
    }
  }

  /**
   * Returning false stops TvActivity.onStart from subscribing to authError, so an auth error does
   * not finish this screen and open TvHelloActivity.
   */
  @Override protected boolean onHandleAuthError() {
    return false;
  }

  public static class AccessFragment extends TvGuidedStepFragment {

    @NonNull @Override public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      return new GuidanceStylist.Guidance(getString(R.string.access_title), getString(R.string.access_description),
          null, null
      );
    }

    @Override public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      actions.add(
          new GuidedAction.Builder(getActivity()).id(ACTION_LOGIN)
              .title(getString(R.string.action_sign_in))
              .build()
      );
      actions.add(
          new GuidedAction.Builder(getActivity()).id(ACTION_TRIAL)
              .title(getString(R.string.action_trial))
              .build()
      );
    }

    @Override public void onGuidedActionClicked(GuidedAction action) {
      // getId returns a long, so it is cast to int to match the two constants; any other id does
      // nothing.
      switch ((int) action.getId()) {
        case ACTION_LOGIN:
          TvAuthenticationActivity.startActivity(getArchitect());
          break;
        case ACTION_TRIAL:
          TvTrialActivity.startActivity(getArchitect());
          break;
      }
    }
  }
}
