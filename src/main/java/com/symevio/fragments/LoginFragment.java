/*
 * Shows a username and password form, sends it to the login call of the object returned by
 * getSovokCenter, and reacts to that object's loginResult stream. Tapping the sign-in card and the
 * sign-in editor action on the password field both go through login, which runs validate first and
 * submits only when it passes. Results come back asynchronously. A passing result clears the trial
 * flag in app settings, opens HelloActivity and finishes the host activity. A failing one shows a
 * warning mapped from its code. Both outcomes are logged as login events.
 */
package com.symevio.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.symevio.R;
import com.symevio.activities.HelloActivity;
import com.symevio.base.classes.PojoUtils;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.classes.MyTransformation;

import rx.android.schedulers.AndroidSchedulers;

public class LoginFragment extends BaseSupportFragment {

    private AppCompatEditText etLoginUsername, etLoginPwd;
    private CardView cvSignIn;
    private TextInputLayout tilLogin, tilPassword;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two colors are shared by the focus listener and the animator below.
        final int colorFrom = ContextCompat.getColor(getActivity(), R.color.button_normal);
        final int colorTo = ContextCompat.getColor(getActivity(), R.color.button_success);
        cvSignIn = (CardView) view.findViewById(R.id.cvSignIn);
        cvSignIn.setOnClickListener(v -> login());
        // While the card holds focus it keeps colorTo, and when it loses focus it goes back to
        // colorFrom.
        cvSignIn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cvSignIn.setCardBackgroundColor(colorTo);
            } else {
                cvSignIn.setCardBackgroundColor(colorFrom);
            }
        });
        // The animation runs from colorFrom through colorTo and back to colorFrom, so the card
        // ends on its normal color.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom,
                colorTo, colorFrom);
        colorAnimation.setDuration(250); // milliseconds
        colorAnimation.addUpdateListener(animator -> cvSignIn
                .setCardBackgroundColor((Integer) animator.getAnimatedValue()));

        tilLogin = (TextInputLayout) view.findViewById(R.id.tilLogin);
        tilPassword = (TextInputLayout) view.findViewById(R.id.tilPassword);
        etLoginUsername = (AppCompatEditText) view.findViewById(R.id.etLogin);
        etLoginPwd = (AppCompatEditText) view.findViewById(R.id.etPwd);
        etLoginPwd.setTransformationMethod(new MyTransformation());
        etLoginPwd.setOnEditorActionListener(pwdListener);

        // Null results are dropped. The others are handled on the main thread because the handler
        // touches views and starts an activity. The subscription is tied to this fragment's
        // lifecycle.
        getSovokCenter().loginResult()
            .filter(element -> PojoUtils.isNotNull(element))
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.bindToLifecycle())
            .subscribe(element -> {
                // Progress is hidden before branching, so the indicator shown by login is cleared
                // whether the login passed or failed.
                setProgressVisible(false);
                if (element.isPass()) {
                    getAppSettings().setTrialAccount(false);
                    HelloActivity.startActivity(getActivity());
                    // The host activity is finished after HelloActivity starts, so the login
                    // screen does not stay behind it.
                    getActivity().finish();
                    Answers.getInstance().logLogin(new LoginEvent().putSuccess(true).putCustomAttribute("Type", "form"));
                } else {
                    // The failure text comes from the result's warning code, and the form keeps
                    // its input so the user can retry.
                    showWarning(UI.errorMessage(getActivity(), element.getWarningCode()));
                    Answers.getInstance().logLogin(new LoginEvent().putSuccess(false).putCustomAttribute("Type", "form"));
                }
            });
    }

    /**
     * The listener lambda calls getResources only when an editor action arrives, not when the
     * field is initialised. It returns true only for the sign-in action id, so other actions keep
     * their default handling.
     */
    private final TextView.OnEditorActionListener pwdListener = (v, actionId, event) -> {
        boolean handled = false;
        if (actionId == getResources().getInteger(R.integer.action_sign_in)) {
            login();
            handled = true;
        }
        return handled;
    };

    /**
     * The username is checked first, and the password is checked only when the username is
     * non-empty. If both are empty, only the username error is shown. With username "a" and an
     * empty password, the username error is cleared, the password error is set, and the method
     * returns false.
     */
    private boolean validate() {
        boolean valid = false;
        String username = etLoginUsername.getText().toString();
        if (TextUtils.isEmpty(username)) {
            tilLogin.setError(getString(R.string.warning_required_field));
        } else {
            tilLogin.setError(null);
            String pwd = etLoginPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                tilPassword.setError(getString(R.string.warning_required_field));
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Nothing is sent when validation fails. The field text is read again here at submit time.
     */
    private void login() {
        if (validate()) {
            setProgressVisible(true);
            getSovokCenter().login(etLoginUsername.getText().toString(),
                    etLoginPwd.getText().toString());
        }
    }
}
