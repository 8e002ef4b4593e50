/*
 * Keeps a window's FLAG_SECURE in step with its secure state, and records the chosen value as the
 * state's pendingSecure.
 */
package secure

import android.view.Window
import android.view.WindowManager
import dev.quanolor.flutter.SecureWindowState

object SecureWindowFlags {
    /**
     * Any override asking for a secure window wins; with no override left the window gets back the
     * FLAG_SECURE it had when its state was created.
     */
    @JvmStatic
    fun apply(window: Window, state: SecureWindowState) {
        // Whenever any override exists, the overrides decide, even against state.secure. Overrides
        // of false and true give true; a lone false, or a null value, gives false. Only an empty
        // map falls back to state.secure.
        val secure = if (state.overrides.isEmpty()) state.secure else state.overrides.values.any { it == true }
        state.pendingSecure = secure
        if (secure) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
