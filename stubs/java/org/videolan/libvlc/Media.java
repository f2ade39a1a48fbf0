// Stand-in for libVLC's Media (native outside library that cannot load on the JVM).
// Only the members the app calls. A ":run-time=N" or ":stop-time=N" option (seconds) gives the
// media a length; without one it never ends, like a live stream.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri mUri;
    private long mLength = -1;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
        if (option.startsWith(":run-time=") || option.startsWith(":stop-time=")) {
            mLength = (long) (Double.parseDouble(option.substring(option.indexOf('=') + 1)) * 1000);
        }
    }

    /** The player keeps its own reference, so releasing here does not affect playback. */
    public void release() {
    }

    /** Length in milliseconds, or -1 when the media never ends. */
    long getLength() {
        return mLength;
    }
}
