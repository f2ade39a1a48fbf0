/*
 * Reads sizes in pixels from the context's display metrics and from the platform's own dimension
 * resources.
 */
package com.symevio.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * All results are in pixels.
 */
public class PixelUtils {

    private PixelUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPixelsFromDp(Context context, int dp) {
        // The dp value is multiplied by density and rounded: 10 dp at density 1.5 gives 15, and 5
        // dp at 1.5 gives 7.5, which rounds to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * 0 when the system defines no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and the check below turns that into a 0
        // result instead of a resource lookup.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
