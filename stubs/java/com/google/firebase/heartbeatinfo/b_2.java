// Stand-in for an R8-shortened helper (com.google.firebase.heartbeatinfo.b_2) that allocates a
// hardware buffer of one layer for a render target.
package com.google.firebase.heartbeatinfo;

import android.hardware.HardwareBuffer;

public final class b_2 {
    private b_2() {
    }

    public static HardwareBuffer createHardwareBuffer(long usage, int width, int height, int format) {
        return HardwareBuffer.create(width, height, format, 1, usage);
    }
}
