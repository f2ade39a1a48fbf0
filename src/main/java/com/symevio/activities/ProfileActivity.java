/*
 * Hosts ProfileFragment and is started for a result under RC_PROFILE, logging an Answers
 * content-view event on each launch. RESULT_LOGOUT gives the caller a result code distinct from
 * the standard ones.
 */
package com.symevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.symevio.R;
import com.symevio.base.classes.RequestCodes;
import com.symevio.fragments.ProfileFragment;

public class ProfileActivity extends BaseActivity {

    /**
     * RESULT_FIRST_USER is 1, so this is 2, clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_LOGOUT = Activity.RESULT_FIRST_USER + 1;

    @Override
    int getContentViewId() {
        return R.layout.activity_container;
    }

    public static void startActivity(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class), RequestCodes.RC_PROFILE);
        // The view is logged when the start is requested, not when the activity appears.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Profile")
                .putContentType("Visit activity"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation.
        if (null == savedInstanceState) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, new ProfileFragment())
                    .commit();
        }
    }
}
