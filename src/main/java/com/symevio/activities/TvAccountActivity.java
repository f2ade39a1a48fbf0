/*
 * Shows the signed-in account on TV as a guided step with personal, services and sign-out actions.
 * The activity is started for a result with a scene transition, requests the profile, and adds a
 * new TvProfileFragment built from each later profile emission. The fragment formats the account
 * text once in onCreateGuidance into fields that onGuidedActionFocused swaps into the guidance
 * views. A sign-out click calls logout; a true logoutResult clears the saved auth and cookie and
 * requests the profile again, which reaches the activity's profile subscription.
 */
package com.symevio.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ServiceElement;
import com.symevio.base.ui.TvGuidedStepFragment;
import com.trello.rxlifecycle.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TvAccountActivity extends TvActivity {

  public static void startActivity(Activity activity) {
    Intent intent = new Intent(activity, TvAccountActivity.class);
    // The transition bundle is passed along with RC_PROFILE, so the caller gets the result under
    // that request code.
    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    activity.startActivityForResult(intent, RequestCodes.RC_PROFILE, bundle);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // skip(1) ignores the first emission. Each later profile adds a new root fragment built from
    // it. The subscription ends at DESTROY.
    getSovokCenter().profile()
        .skip(1)
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(auth -> {
          GuidedStepFragment
              .addAsRoot(TvAccountActivity.this, TvProfileFragment.newInstance(auth), android.R.id.content);
        });

    // Only first creation requests the profile; a recreated activity relies on its restored
    // fragment.
    if (savedInstanceState == null) {
      getSovokCenter().obtainProfile();
    }
  }

  public static class TvProfileFragment extends TvGuidedStepFragment {

    private static final String ARG_AUTH = "ARG_AUTH";
    private static final int ACTION_PERSONAL = 10;
    private static final int ACTION_SERVICES = 11;
    private static final int ACTION_LOGOUT = 12;

    /**
     * mUserInfo, mIdentity and mServicesInfo are filled in onCreateGuidance and read again on
     * every focus change.
     */
    private String mUserInfo;
    private String mIdentity;
    /**
     * Starts empty because each service line is appended to it with +=.
     */
    private String mServicesInfo = "";

    public static TvProfileFragment newInstance(AuthElement data) {
      TvProfileFragment fragment = new TvProfileFragment();
      Bundle args = new Bundle();
      // The AuthElement travels as a Serializable argument, so the fragment can rebuild its text
      // after recreation.
      args.putSerializable(ARG_AUTH, data);
      fragment.setArguments(args);
      return fragment;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // skip(1) ignores the first emission and the filter passes only true, so settings are
      // cleared only for a successful logout reported after this view was created.
      getSovokCenter().logoutResult()
          .skip(1)
          .filter(aBoolean -> aBoolean)
          .compose(bindToLifecycle())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(aBoolean -> {
            getAppSettings().setAuth(null);
            getAppSettings().setCookie(null);
            saveAppSettings();
            getSovokCenter().obtainProfile();
          });
    }

    @NonNull @Override public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
      // Reads the auth given to newInstance; its account is dereferenced below, so the argument
      // and its account must be non-null.
      AuthElement auth = (AuthElement) getArguments().getSerializable(ARG_AUTH);
      boolean isTrial = getAppSettings().isTrialAccount();

      // Trial accounts show their login as the title and others their mail; either becomes N/A
      // when null or empty.
      if (!isTrial) {
        mIdentity = getPrettyValue(auth.getAccount().getMail());
      } else {
        mIdentity = getPrettyValue(auth.getAccount().getLogin());
      }

      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", App.LOCALE);
      // The registration time is printed as year-month-day hours:minutes in GMT, whatever the
      // device time zone.
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      mUserInfo =
          getString(R.string.text_registered) + ": " + format.format(auth.getAccount().getReg_date()) + "\n" +
              getString(R.string.text_billing) + ": " + getPrettyValue(
              String.valueOf(auth.getAccount().getBalance()), getString(R.string.s_euro)
          ) + "\n" + "".trim();

      List<ServiceElement> services = auth.getAccount().getServices();
      // A null or empty list gives one fixed message instead of service lines.
      if (services == null || services.size() == 0) {
        mServicesInfo = "No available services :(";
      } else {
        SimpleDateFormat dFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        dFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Each service adds a line of the form name / expiry, with the date as day, short month
        // and year; trim then drops the last newline, so two services give exactly two lines.
        for (ServiceElement sItem : services) {
          mServicesInfo += sItem.getName() + " / " + dFormat.format(sItem.getExpire()) + "\n";
        }
        mServicesInfo = mServicesInfo.trim();
      }

      // All guidance texts are null here; onGuidedActionFocused fills the title and description
      // when an action takes focus.
      return new GuidanceStylist.Guidance(
          null,
          null,
          null, null
      );
    }

    @Override public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
      GuidedAction actionPersonal = new GuidedAction.Builder(getActivity()).id(ACTION_PERSONAL)
          .title(getString(R.string.text_personal_information))
          .build();
      GuidedAction actionServices = new GuidedAction.Builder(getActivity()).id(ACTION_SERVICES)
          .title(getString(R.string.text_services))
          .build();
      GuidedAction actionLogout = new GuidedAction.Builder(getActivity()).id(ACTION_LOGOUT)
          .title(getString(R.string.action_sign_out))
          .build();
      actions.add(actionPersonal);
      actions.add(actionServices);
      actions.add(actionLogout);
    }

    @Override public void onGuidedActionFocused(GuidedAction action) {
      super.onGuidedActionFocused(action);

      // The breadcrumb is cleared on each focus, and every case sets both title and description,
      // so text from the previous action is always replaced.
      getGuidanceStylist().getBreadcrumbView().setText(null);
      switch ((int) action.getId()) {
        case ACTION_PERSONAL:
          getGuidanceStylist().getTitleView().setText(mIdentity);
          getGuidanceStylist().getDescriptionView().setText(mUserInfo);
          break;
        case ACTION_SERVICES:
          getGuidanceStylist().getTitleView().setText(R.string.profile_title_services);
          getGuidanceStylist().getDescriptionView().setText(mServicesInfo);
          break;
        case ACTION_LOGOUT:
          getGuidanceStylist().getTitleView().setText(R.string.profile_title_logout);
          getGuidanceStylist().getDescriptionView().setText(null);
          break;
      }
    }

    @Override public void onGuidedActionClicked(GuidedAction action) {
      if (action.getId() == ACTION_LOGOUT) {
        getSovokCenter().logout();
      }
    }

    private String getPrettyValue(String source) {
      return TextUtils.isEmpty(source) ? "N/A" : source;
    }

    /**
     * A null or empty source gives N/A without the affix; otherwise the affix is appended, so a
     * balance of 12.5 becomes 12.5 followed by the euro string.
     */
    private String getPrettyValue(String source, String affix) {
      return TextUtils.isEmpty(source) ? "N/A" : source + affix;
    }
  }
}
