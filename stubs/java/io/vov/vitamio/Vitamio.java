// Stand-in for the Vitamio player engine (native outside library, no JVM build).
// Only what the app calls: the engine is never initialised here.
package io.vov.vitamio;

import android.content.pm.ApplicationInfo;

public class Vitamio {

    public static boolean isInitialized(ApplicationInfo applicationInfo) {
        return false;
    }
}
