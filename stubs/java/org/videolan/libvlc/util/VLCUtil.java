// Stand-in for libVLC's VLCUtil (native outside library that cannot load on the JVM).
// Only the members the app calls: every CPU counts as compatible.
package org.videolan.libvlc.util;

import android.content.pm.ApplicationInfo;

public class VLCUtil {

    public static boolean hasCompatibleCPU(ApplicationInfo applicationInfo) {
        return true;
    }

    public static String getErrorMsg() {
        return "LibVLC stand-in: no native library";
    }
}
