// Stand-in for the Fabric SDK entry point (outside library, not available here).
// Only what the app calls: with(Context, kits...), a no-op.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
