// Stand-in for Sentry NDK's scope bindings: the attachments the native SDK holds. The native SDK is not here:
// they are kept in a list.
package io.sentry.ndk;

import java.util.ArrayList;
import java.util.List;

public final class NativeScope {
    public static final List<String> attachments = new ArrayList<>();

    private NativeScope() {
    }

    public static void nativeClearAttachments() {
        attachments.clear();
    }
}
