// Stand-in for Play services' ConnectionErrorMessages: the message and the button text shown for an
// availability status.
package com.google.android.gms.common.internal;

import android.content.Context;

public final class ConnectionErrorMessages {
    private ConnectionErrorMessages() {
    }

    /** The message. */
    public static String getErrorMessage(Context context, int status) {
        // This stub returns fixed English text and ignores the context, while Play services reads
        // these messages from its localized resources.
        switch (status) {
            case 1:
                return "This app needs Google Play services, which are missing from your device.";
            case 2:
                return "This app needs a newer version of Google Play services.";
            case 3:
                return "This app needs Google Play services, which are turned off.";
            default:
                return "Google Play services are unavailable (status " + status + ").";
        }
    }

    /** The button text, or null when nothing resolves the status. */
    public static String getErrorDialogButtonMessage(Context context, int status) {
        switch (status) {
            case 1:
                return "Install";
            case 2:
                return "Update";
            case 3:
                return "Turn on";
            default:
                return null;
        }
    }
}
