/*
 * Runs a guided-step chooser that a fragment starts for a result. The chooser can ask for a
 * four-digit PIN and can offer a list of video players. The fragment reads two flags from its own
 * arguments or from the activity intent. It then builds a PIN field, followed by either one action
 * per app from getAppsList or a single launch action. Launching checks the PIN, may store it, and
 * returns the PIN, package and component as RESULT_OK extras before finishing. The selected
 * package and component fields are shared by getAppsList, the click handler and onClickLaunch.
 */
package com.symevio.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.text.InputType;
import android.text.TextUtils;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.AppItem;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.TvGuidedStepFragment;
import com.symevio.base.warnings.InvalidValueException;

import java.util.ArrayList;
import java.util.List;

public class TvPlaySupportActivity extends TvActivity {

    public static final String ARG_SHOW_PIN = "ARG_SHOW_PIN";
    public static final String ARG_SHOW_APPS = "ARG_SHOW_APPS";

    public static void startActivity(Fragment fragment, boolean showPin, boolean showApps) {
        Intent intent = new Intent(fragment.getActivity(), TvPlaySupportActivity.class);
        intent.putExtra(ARG_SHOW_PIN, showPin);
        intent.putExtra(ARG_SHOW_APPS, showApps);
        // The result comes back to the calling fragment's onActivityResult under RC_PLAY_SUPPORT.
        fragment.startActivityForResult(intent, RequestCodes.RC_PLAY_SUPPORT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new PlaySupportFragment(), android.R.id.content);
        }
    }

    public static class PlaySupportFragment extends TvGuidedStepFragment {

        /**
         * Negative ids cannot collide with app action ids, which count up from 0 in getAppsList.
         */
        private static final int ACTION_PIN = -1;
        private static final int ACTION_LAUNCH = -2;

        private List<AppItem> mApps;

        private boolean mShowPin;

        private boolean mShowAppList;

        private String mPackageName;

        private String mComponentName;

        @Override
        public int onProvideTheme() {
            return R.style.Theme_Example_Leanback_GuidedStep_Transparent;
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return super.onCreateGuidance(savedInstanceState);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Bundle args;

            // A fragment created with its own arguments marked by ARG_STARTED_WITHOUT_ACTIVITY
            // reads its flags from them. Otherwise the flags come from the host intent, and if
            // that intent has no extras the activity finishes and no actions are built.
            if (getArguments() != null && getArguments().containsKey("ARG_STARTED_WITHOUT_ACTIVITY")) {
                args = getArguments();
            } else {
                if (getActivity().getIntent().getExtras() == null) {
                    getActivity().finish();
                    return;
                }
                args = getActivity().getIntent().getExtras();
            }

            // A missing key leaves its flag at false.
            if (args.containsKey(ARG_SHOW_PIN)) {
                mShowPin = args.getBoolean(ARG_SHOW_PIN);
            }

            if (args.containsKey(ARG_SHOW_APPS)) {
                mShowAppList = args.getBoolean(ARG_SHOW_APPS);
            }

            if (mShowPin) {
                GuidedAction enterPin
                        = new GuidedAction.Builder(getActivity())
                        .id(ACTION_PIN)
                        .title(R.string.text_pls_enter_pin1_code)
                        .descriptionEditable(true)
                        .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                        .build();

                actions.add(enterPin);
            }

            if (mShowAppList) {
                mApps = getAppsList();

                // Each action id is the AppItem id, which equals its index in mApps.
                for (AppItem app : mApps) {
                    GuidedAction appAction
                            = new GuidedAction.Builder(getActivity())
                            .id(app.getId())
                            .title(app.getTitle())
                            .build();

                    actions.add(appAction);
                }
            } else {
                // On this path mPackageName and mComponentName are never assigned, so the result
                // carries them as null.
                GuidedAction actionLaunch
                        = new GuidedAction.Builder(getActivity())
                        .id(ACTION_LAUNCH)
                        .title(R.string.launch)
                        .build();
                actions.add(actionLaunch);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            super.onGuidedActionClicked(action);
            // A click on the PIN action falls through both branches. Any other id is an app id.
            if (ACTION_LAUNCH == action.getId()) {
                onClickLaunch();
            } else if (ACTION_PIN != action.getId()) {
                // Because ids equal list indices, id 2 selects mApps.get(2), the second external
                // player after the app itself.
                AppItem app = mApps.get((int)action.getId());
                mPackageName = app.getPackageName();
                mComponentName = app.getComponent();
                onClickLaunch();
            }
        }

        private void onClickLaunch() {

            Intent data = new Intent();

            String pinCode = null;

            if (mShowPin) {
                try {

                    // Three checks share one catch: text that is empty, text that is blank after
                    // trim, or a length other than 4. For example, " 1234 " trims to "1234" and
                    // passes, while "123" fails. On failure a toast appears and the method returns
                    // without setting a result, so the screen stays open.
                    final CharSequence description = findActionById(ACTION_PIN).getDescription();

                    if (TextUtils.isEmpty(description)) {
                        throw new InvalidValueException();
                    }

                    pinCode = description.toString().trim();

                    if (TextUtils.isEmpty(pinCode)) {
                        throw new InvalidValueException();
                    }

                    if (pinCode.length() != 4) {
                        throw new InvalidValueException();
                    }
                } catch (InvalidValueException e) {
                    UI.text(getActivity(), R.string.warning_invalid_value);
                    return;
                }

                // The PIN is saved as pin1 only when the settings do not already require a PIN. It
                // is passed back in the result either way.
                if (!getAppSettings().isRequirePin()) {
                    getAppSettings().setPin1(pinCode);
                    saveAppSettings();
                }

                data.putExtra("ARG_PIN_CODE", pinCode);
            }

            // The package and component extras are added even when they are null.
            data.putExtra("ARG_COMPONENT_NAME", mComponentName);
            data.putExtra("ARG_PACKAGE_NAME", mPackageName);

            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }



        private List<AppItem> getAppsList() {

            Intent viewIntent = new Intent()
                .setAction(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "video/*");
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> playerList = pm.queryIntentActivities(viewIntent, 0);

            List<AppItem> chooser = new ArrayList<>(10);

            int nextId = 0;


            // This app's own entry always comes first with id 0 and is preselected, without
            // setComponent. Its package and component become the default selection, so a launch
            // without picking an app returns them.
            AppItem entry = new AppItem(nextId++, App.getAppPackageName(), getString(R.string.sovok_app_name));
            entry.setSelected(true);
            chooser.add(entry);

            mPackageName = entry.getPackageName();
            mComponentName = entry.getComponent();

            for (ResolveInfo info : playerList) {

                final String packagename = info.activityInfo.packageName;
                final String dest = info.activityInfo.name;
                final String appname = info.loadLabel(pm).toString();

                // Each resolved activity gets the next id, its package name, its label as title
                // and its class name as component.
                AppItem appItem = new AppItem(nextId++, packagename, appname);
                appItem.setComponent(dest);
                chooser.add(appItem);
            }

            return chooser;
        }

    }
}
