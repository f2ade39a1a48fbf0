/*
 * Hosts the settings fragment in a container and shows the app version as the toolbar subtitle. It
 * opens for result with RC_SETTINGS and clears the settings center only when the screen is really
 * closing.
 */
package com.symevio.activities;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.RequestCodes;
import com.symevio.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    public static void startActivity(final BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), RequestCodes.RC_SETTINGS);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Settings")
                .putContentType("Visit activity"));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String versionName = String.format(getString(R.string.settings_app_version), App.getAppVersionName());

        getSupportActionBar().setSubtitle(versionName);

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flContainer, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_container;
    }

    @Override
    protected void onDestroy() {
        // isFinishing() is false on a configuration-change recreation, so settings state survives
        // rotation and is released only on a real exit.
        if (isFinishing()) {
            getSettingsCenter().release();
        }

        super.onDestroy();
    }
}
