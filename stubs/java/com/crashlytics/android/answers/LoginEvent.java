// Stand-in for the Answers login event (outside library, not available here).
// Only the builder members the app calls; the values are not kept.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putSuccess(boolean success) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
