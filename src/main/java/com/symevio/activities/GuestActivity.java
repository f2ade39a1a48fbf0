package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symevio.R;
import com.symevio.fragments.GuestFragment;

/**
 * Shown when there is no valid login: hosts GuestFragment (sign in, trial, register).
 */
public class GuestActivity extends BaseActivity {

    public static void startActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, GuestActivity.class));
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_guest;
    }

    /**
     * A signed-out user is expected here, so an auth error must not restart the splash.
     */
    @Override
    protected boolean onHandleAuthError() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored GuestFragment is reused instead of adding a second one.
        if (null == savedInstanceState) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, new GuestFragment())
                    .commit();
        }
    }
}
