/*
 * Shows a TV login screen as a leanback guided step: the activity hosts one fragment with
 * username, password and continue actions. Pressing continue disables the button, checks that both
 * fields hold text and passes the credentials to the sovok center's login. The outcome arrives
 * later on the login result stream, which the fragment subscribes to in onStart. A passing result
 * clears the trial flag, saves settings and opens the hello screen; a failing one re-enables
 * continue and shows a warning.
 */
package com.symevio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.text.InputType;
import android.text.TextUtils;

import com.symevio.R;
import com.symevio.api.Architect;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.TvGuidedStepFragment;
import com.symevio.classes.OnErrorActionListener;
import com.symevio.fragments.tv.WarningFragment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class TvAuthenticationActivity extends TvActivity implements OnErrorActionListener {

    /**
     * The bound CA requires both Context and Architect, so one argument can launch the activity
     * and also reach getSovokCenter. The previous login result is released before the screen
     * opens.
     */
    public static <CA extends Context & Architect> void startActivity(CA contextArchitect) {
        contextArchitect.getSovokCenter().releaseLoginResult();

        Intent intent = new Intent(contextArchitect, TvAuthenticationActivity.class);
        contextArchitect.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root fragment is added only on a fresh create; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second login fragment.
        if (savedInstanceState == null) {
            GuidedStepFragment.addAsRoot(this, new TvLoginFragment(), android.R.id.content);
        }
    }

    @Override
    public void onErrorActionDismiss(int errorCode) {
        // Dismissing an error dialog leaves this screen through normal back handling.
        onBackPressed();
    }

    public static class TvLoginFragment extends TvGuidedStepFragment {

        /**
         * These ids are also positions in the action list, because onCreateActions adds the
         * actions in this order; login relies on this when it reads getActions().get(id).
         */
        private static final int ACTION_USERNAME = 0;
        private static final int ACTION_PASSWORD = 1;
        private static final int ACTION_CONTINUE = 2;

        @Override
        public void onStart() {
            super.onStart();
            // Null results are filtered out. bindToLifecycle ends the subscription at the stop
            // event matching this onStart, so a result is only handled while the fragment is
            // started.
            getSovokCenter().loginResult().filter(element -> PojoUtils.isNotNull(element))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(element -> {
                        // Continue is enabled again for either outcome, since
                        // onGuidedActionClicked disabled it before the request went out.
                        findActionById(ACTION_CONTINUE).setEnabled(true);
                        Timber.tag("sys_fix").d("TvLoginFragment loginResult subscribtion");
                        if (element.isPass()) {
                            getAppSettings().setTrialAccount(false);
                            saveAppSettings();
                            // The hello screen is started with flags that clear the task, and this
                            // activity is finished as well.
                            TvHelloActivity.startActivity(getActivity());
                            getActivity().finish();
                        } else {
                            // The warning code from the result is turned into display text by
                            // UI.errorMessage.
                            showWarning(UI.errorMessage(getActivity(), element.getWarningCode()));
                        }
                    });
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
            String title = getString(R.string.login_title);
            String description = getString(R.string.login_description);
            return new GuidanceStylist.Guidance(title, description, null, null);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            GuidedAction enterUsername
                    = new GuidedAction.Builder(getActivity())
                    .id(ACTION_USERNAME)
                    .title(getString(R.string.login_username))
                    .descriptionEditable(true)
                    .build();

            GuidedAction enterPassword
                    = new GuidedAction.Builder(getActivity())
                    .id(ACTION_PASSWORD)
                    .title(getString(R.string.login_password))
                    .descriptionEditable(true)
                    .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .build();

            GuidedAction actionContinue
                    = new GuidedAction.Builder(getActivity())
                    .id(ACTION_CONTINUE)
                    .title(getString(R.string.login_continue))
                    .build();

            actions.add(enterUsername);
            actions.add(enterPassword);
            actions.add(actionContinue);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            super.onGuidedActionClicked(action);
            // Disabling continue before login blocks repeat submissions while a request is
            // pending; the result handler or the failed-validation branch enables it again.
            if (action.getId() == ACTION_CONTINUE) {
                action.setEnabled(false);
                login();
            }
        }

        /**
         * Проверяем что все поля заполнены
         *
         * @return true если поля заполнены.
         */
        private boolean validate() {
            // For an editable action, the description holds the text the user typed.
            final CharSequence username = findActionById(ACTION_USERNAME).getDescription();
            if (!TextUtils.isEmpty(username)) {
                final CharSequence pwd = findActionById(ACTION_PASSWORD).getDescription();
                if (!TextUtils.isEmpty(pwd)) {
                    return true;
                }
            }
            return false;
        }

        private void login() {
            if (validate()) {
                // Reading by list index works only because ids 0 and 1 equal the positions of the
                // username and password actions.
                final String username = getActions().get(ACTION_USERNAME).getDescription().toString();
                final String password = getActions().get(ACTION_PASSWORD).getDescription().toString();
                getSovokCenter().login(username, password);
            } else {
                // No request is sent on this path, so no result will arrive; continue has to be
                // re-enabled here or the user could not retry.
                UI.text(getActivity(), R.string.login_description);
                findActionById(ACTION_CONTINUE).setEnabled(true);
            }
        }

        @Override
        public void showWarning(String message) {
            WarningFragment.show(getFragmentManager(), message);
        }

    }

}
