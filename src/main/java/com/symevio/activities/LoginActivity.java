/*
 * Hosts LoginFragment in a container layout, and calls releaseLoginResult on the Sovok center both
 * before launching and on each creation.
 */
package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symevio.R;
import com.symevio.fragments.LoginFragment;

public class LoginActivity extends BaseActivity {

    @Override
    int getContentViewId() {
        return R.layout.activity_container;
    }

    public static void startActivity(BaseActivity activity) {
        // This runs on the caller before the intent is sent, in addition to the call in onCreate.
        activity.getSovokCenter().releaseLoginResult();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSovokCenter().releaseLoginResult();
        // On recreation the fragment manager restores the existing LoginFragment, so adding
        // another would duplicate it.
        if (null == savedInstanceState) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, new LoginFragment())
                    .commit();
        }
    }
}
