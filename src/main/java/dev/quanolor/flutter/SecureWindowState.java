/*
 * Holds a window's secure flag, a nullable pending value, and overrides keyed by requester
 * objects.
 */
package dev.quanolor.flutter;

import java.util.LinkedHashMap;

public final class SecureWindowState {
    public Boolean pendingSecure;
    public boolean secure;
    public final LinkedHashMap overrides;

    public SecureWindowState(boolean secure) {
        this.secure = secure;
        overrides = new LinkedHashMap();
    }
}
