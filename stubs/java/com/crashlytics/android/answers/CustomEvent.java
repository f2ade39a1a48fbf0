// Stand-in for the Answers custom event (outside library, not available here).
// Only the members the app calls; the values are not kept.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
