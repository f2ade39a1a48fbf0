package com.symevio.base.network;

import android.os.Build;

import java.util.UUID;

public class Net {

    private Net() {
    }

    /**
     * A device id built from the build properties only, so it needs no Context and stays the same
     * for every call and every launch on one device.
     */
    public static String getUUID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
