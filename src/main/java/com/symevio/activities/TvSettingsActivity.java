/*
 * Hosts the settings layout and releases the settings center only when the activity is leaving for
 * good.
 */
package com.symevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;

import com.symevio.R;

public class TvSettingsActivity extends TvActivity {

    /**
     * Starts the screen with a scene transition built from the calling activity; this options
     * bundle requires API 16.
     */
    @RequiresApi(api = 16)
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, TvSettingsActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
        activity.startActivity(intent, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_settings);
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // rotation, so the settings center is kept for the new instance.
        if (isFinishing()) {
            getSettingsCenter().release();
        }
        super.onDestroy();
    }
}
