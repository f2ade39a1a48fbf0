/*
 * Shows a play-support overlay launched for a result under RC_PLAY_SUPPORT, with the pin and apps
 * flags passed as boolean extras. Entry and exit use fade animations, and tapping the root view
 * cancels it.
 */
package com.symevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;

import com.symevio.R;
import com.symevio.base.classes.RequestCodes;
import com.symevio.base.ui.BaseSupportFragment;

public class PlaySupportActivity extends BaseActivity {

    public static final String ARG_SHOW_PIN = "ARG_SHOW_PIN";
    public static final String ARG_SHOW_APPS = "ARG_SHOW_APPS";

    public static void startActivity(BaseSupportFragment fragment, boolean showPin, boolean showApps) {
        Intent intent = new Intent(fragment.getActivity(), PlaySupportActivity.class);
        intent.putExtra(ARG_SHOW_PIN, showPin);
        intent.putExtra(ARG_SHOW_APPS, showApps);
        // Custom launch animations via an options bundle apply only from Jelly Bean on; older
        // versions start it with the default transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = ActivityOptionsCompat.makeCustomAnimation(
                    fragment.getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
            fragment.startActivityForResult(intent, RequestCodes.RC_PLAY_SUPPORT, options);
        } else {
            fragment.startActivityForResult(intent, RequestCodes.RC_PLAY_SUPPORT);
        }
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_play_support;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any tap on the root view ends the overlay with RESULT_CANCELED.
        findViewById(R.id.root).setOnClickListener(v -> hide());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applying the fades after the back press gives the exit the same fade as the entry.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void hide() {
        // Taps report RESULT_CANCELED to the fragment that started this activity under
        // RC_PLAY_SUPPORT.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
