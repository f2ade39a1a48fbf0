/*
 * Shows a full-screen leanback error screen with a message and a dismiss button, placed over the
 * activity's content view. With show, Back removes it through the back stack, while nail adds it
 * with no back-stack entry. onStart fills in the picture, text and button each time the fragment
 * starts.
 */
package com.symevio.fragments.tv;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.ErrorFragment;

import com.symevio.R;
import com.symevio.classes.OnErrorActionListener;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WarningFragment extends ErrorFragment {

    private static final String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";

    /**
     * Private, so callers go through show or nail, which both place it over android.R.id.content.
     */
    private static WarningFragment newInstance(String errorMessage) {
        WarningFragment fragment = new WarningFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ERROR_MESSAGE, errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentManager fm, String errorMessage) {
        fm.beginTransaction()
                .add(android.R.id.content, newInstance(errorMessage))
                .addToBackStack(null)
                .commit();
    }

    public static void nail(FragmentManager fm, String errorMessage) {
        fm.beginTransaction()
                .add(android.R.id.content, newInstance(errorMessage))
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(getArguments().getString(ARG_ERROR_MESSAGE));
        setDefaultBackground(true);
        setButtonText(getResources().getString(R.string.dismiss_error));
        // Only a host activity implementing OnErrorActionListener reacts, receiving code 0;
        // otherwise the tap does nothing.
        setButtonClickListener((view) -> {
            if (getActivity() instanceof OnErrorActionListener) {
                ((OnErrorActionListener) getActivity()).onErrorActionDismiss(0);
            }
        });
    }
}
