/*
 * Routes a channel, with an optional schedule program, to playback on the phone UI.
 * showPlaySupport opens PlaySupportActivity when a pin or a player choice is missing; otherwise
 * showStreamResolver builds a StreamInfo and starts StreamResolverActivity. An empty
 * default-player string in Settings means no player is chosen.
 */
package com.symevio.classes;

import android.content.Intent;
import android.text.TextUtils;

import com.symevio.activities.PlaySupportActivity;
import com.symevio.activities.StreamResolverActivity;
import com.symevio.base.classes.Settings;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.classes.Tools;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.ChannelElement;
import com.symevio.base.parse.elements.ProgramElement;
import com.symevio.base.ui.BaseSupportFragment;
import com.symevio.base.warnings.AppNotFoundException;

public class MTools {

    public static void showStreamResolver(BaseSupportFragment fragment, Intent data, ChannelElement channel, ProgramElement program) {
        StreamInfo info = StreamInfo.parseChannel(channel);
        // Missing extras read as null, so an Intent without ARG_PACKAGE_NAME still falls through
        // to the default player below.
        if (data != null) {
            String selectedAppPackageName = data.getStringExtra("ARG_PACKAGE_NAME");
            String selectedAppComponentName = data.getStringExtra("ARG_COMPONENT_NAME");
            String pinCode = data.getStringExtra("ARG_PIN_CODE");

            info.setPackageName(selectedAppPackageName);
            info.setComponentName(selectedAppComponentName);

            // When settings do not require a pin, the stored pin1 is used even if the Intent
            // carried a pin.
            if (!fragment.getAppSettings().isRequirePin()) {
                info.setPin(fragment.getAppSettings().getPin1());
            } else {
                info.setPin(pinCode);
            }
        } else if (channel.isProtected()) {
            info.setPin(fragment.getAppSettings().getPin1());
        }

        // No program means live playback; otherwise the stream info is adjusted from that program.
        if (program == null) {
            info.setLive(true);
        } else {
            Tools.pathStreamInfoFromSchedule(info, program);
        }

        try {
            if (info.getPackageName() == null) {
                Settings settings = new Settings(fragment.getActivity());
                String packageName = settings.getDefaultPlayer();

                info.setPackageName(packageName);
                if (!Tools.isNativePlayer(packageName)) {
                    info.setComponentName(Tools.getComponentName(fragment.getActivity(), packageName));
                }
            }
            StreamResolverActivity.startActivity(fragment, info);
        } catch (AppNotFoundException e) {
            // When the player app is missing, the default is cleared to "" so the next
            // showPlaySupport asks for a player, and the support screen opens at once asking only
            // for a player.
            fragment.showWarning(UI.errorMessage(fragment.getActivity(), e.getCode()));
            new Settings(fragment.getActivity()).setDefaultPlayer("");
            PlaySupportActivity.startActivity(fragment, false, true);
        }
    }

    public static void showPlaySupport(BaseSupportFragment fragment, ChannelElement channel, ProgramElement program) {
        Settings settings = new Settings(fragment.getActivity());
        String defaultPlayer = settings.getDefaultPlayer();

        // A pin is needed only for a protected channel whose pin1 is null or empty.
        boolean needPin = channel.isProtected() && TextUtils.isEmpty(fragment.getAppSettings().getPin1());
        boolean needChoosePlayer = "".equals(defaultPlayer);

        if (needPin || needChoosePlayer) {
            PlaySupportActivity.startActivity(fragment, needPin, needChoosePlayer);
        } else {
            showStreamResolver(fragment, null, channel, program);
        }
    }
}
