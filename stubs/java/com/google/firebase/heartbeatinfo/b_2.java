// Stand-in for an R8-shortened helper (com.google.firebase.heartbeatinfo.b_2) that allocates a
// hardware buffer: a plain stand-in, allocation is the device's work, so j returns null.
package com.google.firebase.heartbeatinfo;

import android.hardware.HardwareBuffer;

public final class b_2 {
    private b_2() {
    }

    public static HardwareBuffer j(long usage, int width, int height, int format) {
        return null;
    }
}
