/*
 * Tracks this controller's per-flag override requests and applies them to the current activity
 * window. The per-window state is shared across controllers through a static weak map. attach
 * withdraws the controller's overrides from the previous window and reapplies them to the new one.
 * setFlag keeps one key object per flag, so repeated calls replace the controller's entry instead
 * of adding new ones.
 */
package dev.quanolor.flutter;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.Pair;

import secure.SecureWindowFlags;

public final class SecureWindowController {
    /**
     * Weak keys let an entry go once its window is collected. Sharing the map means several
     * controllers can add overrides to the same window's state.
     */
    public static final WeakHashMap statesByWindow = new WeakHashMap();
    public Window window;
    public final LinkedHashMap requested = new LinkedHashMap();

    public final void attach(Activity activity) {
        var previousWindow = window;
        if (previousWindow != null) {
            var state = (SecureWindowState) statesByWindow.get(previousWindow);
            if (state != null) {
                for (var registration : (Collection<Pair>) requested.values()) state.overrides.remove(registration.getFirst());
                SecureWindowFlags.apply(previousWindow, state);
            }
        }

        window = activity != null ? activity.getWindow() : null;

        for (var requestedEntry : (Set<Map.Entry>) requested.entrySet()) {
            var value = (Pair) requestedEntry.getValue();
            applyToWindow(value.getFirst(), ((Boolean) value.getSecond()));
        }
    }

    public final void setFlag(int flag, Boolean overrideValue) {
        final var map = requested;
        var registration = (Pair) map.get(flag);
        Object key;
        // Reusing the flag's existing key makes a new value replace the old override in the window
        // state.
        if (registration == null || (key = registration.getFirst()) == null) key = new Object();

        // A null value removes the request but is still passed on, so the window's override is
        // withdrawn.
        if (overrideValue == null) map.remove(flag);
        else map.put(flag, new Pair(key, overrideValue));

        applyToWindow(key, overrideValue);
    }

    public final void applyToWindow(Object key, Boolean value) {
        final var targetWindow = window;
        // Without a window the request stays in requested, and attach applies it to the next
        // window.
        if (targetWindow == null) return;

        final var states = statesByWindow;

        var stored = states.get(targetWindow);
        if (stored == null) {
            // The window's current FLAG_SECURE setting seeds a new state's secure value.
            final var secureFilterActive = (targetWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
            stored = new SecureWindowState(secureFilterActive);
            states.put(targetWindow, stored);
        }

        final var state = ((SecureWindowState) stored);

        if (value == null) {
            state.overrides.remove(key);
        } else {
            state.overrides.put(key, value);
        }

        SecureWindowFlags.apply(targetWindow, state);
    }
}
