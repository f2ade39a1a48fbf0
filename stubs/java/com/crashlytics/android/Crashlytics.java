// Stand-in for the Crashlytics crash-reporting kit (outside library, not available here).
// Only what the app calls: the kit object handed to Fabric.with. Reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
