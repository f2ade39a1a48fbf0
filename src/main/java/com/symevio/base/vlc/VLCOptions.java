package com.symevio.base.vlc;

import android.content.Context;
import android.text.TextUtils;

import com.symevio.api.Architect;

import org.videolan.libvlc.Media;

import java.util.ArrayList;

/**
 * Builds the option strings handed to libVLC: once for the library, and per media.
 */
public class VLCOptions {

    /**
     * Media flag bits as the player passes them: 1 for video media, 2 when hardware decoding must
     * not be used (it failed before).
     */
    private static final int MEDIA_VIDEO = 1;
    private static final int MEDIA_NO_HWACCEL = 2;

    /**
     * The value AppSettingsElement.getHardwareAcceleration() holds when the user turned hardware
     * decoding off; -1 (never set) leaves it on.
     */
    private static final int HW_ACCELERATION_DISABLED = 0;

    private VLCOptions() {
    }

    /**
     * An empty encoding or pixel format adds no option, so libVLC keeps its own default.
     */
    public static ArrayList<String> getLibOptions(Context context, boolean timeStretching, String subtitlesEncoding,
                                                  boolean frameSkip, String chroma, boolean verboseMode) {
        ArrayList<String> options = new ArrayList<>();
        options.add(timeStretching ? "--audio-time-stretch" : "--no-audio-time-stretch");
        options.add(frameSkip ? "--skip-frames" : "--no-skip-frames");
        if (!TextUtils.isEmpty(subtitlesEncoding)) {
            options.add("--subsdec-encoding=" + subtitlesEncoding);
        }
        if (!TextUtils.isEmpty(chroma)) {
            options.add("--android-display-chroma=" + chroma);
        }
        options.add(verboseMode ? "-vvv" : "-vv");
        return options;
    }

    /**
     * Hardware decoding is turned off when the flags say so or the user turned it off in the app
     * settings; otherwise the hardware decoders are tried first.
     */
    public static <CA extends Context & Architect> void setMediaOptions(Media media, CA context, int flags) {
        boolean noHardwareAcceleration = (flags & MEDIA_NO_HWACCEL) != 0
                || context.getAppSettings().getHardwareAcceleration() == HW_ACCELERATION_DISABLED;
        if (noHardwareAcceleration) {
            media.addOption(":codec=avcodec,all");
        } else {
            media.addOption(":codec=mediacodec_ndk,mediacodec_jni,all");
        }
        if ((flags & MEDIA_VIDEO) == 0) {
            media.addOption(":no-video");
        }
    }
}
