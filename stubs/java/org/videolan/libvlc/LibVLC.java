// Stand-in for libVLC's LibVLC (native outside library that cannot load on the JVM).
// Only the members the app calls; it plays nothing itself and never reports a hardware
// acceleration error.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public interface HardwareAccelerationError {
        void eventHardwareAccelerationError();
    }

    public LibVLC(ArrayList<String> options) {
    }

    /** A null handler is allowed. */
    public void setOnHardwareAccelerationError(HardwareAccelerationError error) {
    }

    public void release() {
    }
}
