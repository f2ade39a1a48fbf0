/*
 * Reports whether the running device's API level is at least Lollipop (21) or KitKat (19).
 */
package com.symevio.base.utils;

import android.os.Build;

public class VersionUtils {

    private VersionUtils() {
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
