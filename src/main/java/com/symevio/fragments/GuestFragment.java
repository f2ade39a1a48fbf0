/*
 * Screen for a user who has not signed in, offering sign-in, trial access and registration in the
 * browser. The content container stays hidden until the trial-day count first arrives, then shows
 * the required-auth message with that count filled in. Each subscription ends when the view is
 * destroyed.
 */
package com.symevio.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.activities.BaseActivity;
import com.symevio.activities.LoginActivity;
import com.symevio.activities.TestAccessActivity;
import com.symevio.base.classes.UI;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.warnings.BaseException;
import com.trello.rxlifecycle.FragmentEvent;

import rx.android.schedulers.AndroidSchedulers;

public class GuestFragment extends BaseSupportFragment{

    private View container;

    private View btnSignin;
    private View btnTrial;
    private View btnRegister;
    private TextView tvMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        btnSignin = view.findViewById(R.id.btnSignin);
        btnTrial = view.findViewById(R.id.btnTrial);
        btnRegister = view.findViewById(R.id.btnRegister);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        UI.gone(container);

        final String mask = getString(R.string.warning_required_auth);
        // getArchitect must be a BaseActivity for these casts to succeed.
        btnSignin.setOnClickListener( v -> LoginActivity.startActivity((BaseActivity) getArchitect()));
        btnTrial.setOnClickListener( v-> TestAccessActivity.startActivity((BaseActivity) getArchitect()));

        btnRegister.setOnClickListener( v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.provider.example")));
            }catch (Exception e){
                showWarning(UI.errorMessage(getActivity(), BaseException.CODE_UNKNOWN));
            }
        });

        getSovokCenter().trialDays()
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(ms -> {
                    // The value is read as seconds and divided with integer truncation, so 259200
                    // gives 3 and 86399 gives 0.
                    long diff = ms / 60 / 60 / 24;// sec-->min-->hour-->day
                    // Every capital N in the message text is replaced, not just the first one.
                    String result = mask.replace("N", String.valueOf(diff));
                    tvMessage.setText(result);
                    UI.show(container);
                });
    }
}
