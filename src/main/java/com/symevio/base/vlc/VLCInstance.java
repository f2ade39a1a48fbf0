/*
 * Holds one process-wide LibVLC engine. get creates it lazily, and restart rebuilds it with the
 * same options plus the app's current pixel format. All three methods lock on the class, so
 * creation, replacement and the CPU check never interleave.
 */
package com.symevio.base.vlc;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.symevio.api.Architect;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCUtil;

public class VLCInstance {

    private static LibVLC sLibVLC = null;

    public synchronized static <CA extends Context & Architect> LibVLC get(CA contextArchitect) throws IllegalStateException {
        if (sLibVLC == null) {
            // The CPU check runs only before the first creation. An incompatible device gets an
            // IllegalStateException with the library's error text, and no engine is stored.
            if(!VLCUtil.hasCompatibleCPU(contextArchitect.getApplicationInfo())) {
                throw new IllegalStateException("LibVLC initialisation failed: " + VLCUtil.getErrorMsg());
            }

            final String pixelFormat = contextArchitect.getAppSettings().getPixelFormat();
            sLibVLC = new LibVLC(VLCOptions.getLibOptions(contextArchitect, true, "UTF-8", false, pixelFormat, false));
        }
        return sLibVLC;
    }

    public synchronized static <CA extends Context & Architect> void restart(CA contextArchitect) throws IllegalStateException {
        // Does nothing until get has built an engine; otherwise the old engine is released before
        // the new one takes the field.
        if (sLibVLC != null) {
            sLibVLC.release();

            final String pixelFormat = contextArchitect.getAppSettings().getPixelFormat();
            sLibVLC = new LibVLC(VLCOptions.getLibOptions(contextArchitect, true, "UTF-8", false, pixelFormat, false));
        }
    }

    public synchronized static boolean hasCompatibleCPU(ApplicationInfo application) {
        // Once an engine exists, the device counts as compatible without asking the library again.
        return sLibVLC != null || VLCUtil.hasCompatibleCPU(application);
    }
}
