/*
 * Picks the first real screen: TvHelloActivity when the device is in television UI mode and
 * VersionUtils.isLollipop() holds, otherwise HelloActivity.
 */
package com.symevio.activities;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.symevio.base.utils.VersionUtils;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        Intent intent;
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && VersionUtils.isLollipop()) {
            intent = new Intent(this, TvHelloActivity.class);
        } else {
            intent = new Intent(this, HelloActivity.class);
        }
        startActivity(intent);
        // Finishing right after the start call keeps this router off the back stack.
        finish();
    }
}
