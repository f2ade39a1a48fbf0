// Stand-in for the Answers content-view event (outside library, not available here).
// Only the builder members the app calls; the values are not kept.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
