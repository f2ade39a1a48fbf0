/*
 * TV version of the playback routing. showPlaySupport opens TvPlaySupportActivity when a pin or a
 * player choice is missing; otherwise showStreamResolver builds a StreamInfo from the channel and
 * optional program and starts TvStreamResolverActivity. The chosen player is stored in the default
 * SharedPreferences under pref_key_app_list. The sys_settings_app_selector string is both the
 * default when reading and the mark for "no player chosen". The fragment must also implement
 * Architect, which supplies the pin settings and showWarning.
 */
package com.symevio.classes;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.symevio.R;
import com.symevio.activities.TvPlaySupportActivity;
import com.symevio.activities.TvStreamResolverActivity;
import com.symevio.api.Architect;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.warnings.AppNotFoundException;

public class TVTools {

    /**
     * Pin rule: with data and no required pin, the stored pin1 replaces the entered one. Without
     * data, only protected channels get pin1.
     */
    public static <T extends Fragment & Architect> void showStreamResolver(T fragment, Intent data, ChannelElement channel, ProgramElement program) {
        StreamInfo info = StreamInfo.parseChannel(channel);
        if (data != null) {
            // Absent extras read as null, so a null package name sends control to the stored
            // preference below.
            String selectedAppPackageName = data.getStringExtra("ARG_PACKAGE_NAME");
            String selectedAppComponentName = data.getStringExtra("ARG_COMPONENT_NAME");
            String pinCode = data.getStringExtra("ARG_PIN_CODE");

            info.setPackageName(selectedAppPackageName);
            info.setComponentName(selectedAppComponentName);

            if (!fragment.getAppSettings().isRequirePin()) {
                info.setPin(fragment.getAppSettings().getPin1());
            } else {
                info.setPin(pinCode);
            }
        } else if (channel.isProtected()) {
            info.setPin(fragment.getAppSettings().getPin1());
        }

        // A null program marks the stream live; otherwise the stream info is adjusted from the
        // program.
        if (program == null) {
            info.setLive(true);
        } else {
            Tools.pathStreamInfoFromSchedule(info, program);
        }

        try {
            if (info.getPackageName() == null) {
                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                // With nothing stored, the selector string itself becomes the package name and
                // goes through isNativePlayer and getComponentName.
                String packageName = defaultPreferences.getString(fragment.getString(R.string.pref_key_app_list), fragment.getString(R.string.sys_settings_app_selector));


                info.setPackageName(packageName);
                if (!Tools.isNativePlayer(packageName)) {
                    info.setComponentName(Tools.getComponentName(fragment.getActivity(), packageName));
                }
            }
            TvStreamResolverActivity.startActivity(fragment, info);
        } catch (AppNotFoundException e) {
            // When the player app is missing, the warning is shown and the preference is reset to
            // the selector string so showPlaySupport asks again. The support screen then opens
            // asking only for a player; apply writes the preference asynchronously.
            fragment.showWarning(UI.errorMessage(fragment.getActivity(), e.getCode()));
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());

            defaultPreferences.edit()
                    .putString(fragment.getString(R.string.pref_key_app_list),
                    fragment.getString(R.string.sys_settings_app_selector))
                    .apply();

            TvPlaySupportActivity.startActivity(fragment, false, true);
        }
    }

    public static <T extends Fragment & Architect> void showPlaySupport(T fragment, ChannelElement channel, ProgramElement program) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        String packageName = pref.getString(fragment.getString(R.string.pref_key_app_list), fragment.getString(R.string.sys_settings_app_selector));

        boolean needPin = channel.isProtected() && TextUtils.isEmpty(fragment.getAppSettings().getPin1());
        // A value equal to the selector string, whether stored or taken as the default, means no
        // player has been chosen.
        boolean needChoosePlayer = fragment.getString(R.string.sys_settings_app_selector).equals(packageName);

        if (needPin || needChoosePlayer) {
            TvPlaySupportActivity.startActivity(fragment, needPin, needChoosePlayer);
        } else {
            showStreamResolver(fragment, null, channel, program);
        }
    }
}
