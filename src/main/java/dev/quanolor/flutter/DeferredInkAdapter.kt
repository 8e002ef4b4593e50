package dev.quanolor.flutter

import android.util.Log
import org.json.JSONArray

/**
 * Hands a deferred ink draft and its finished samples to the native core, then restores the page's ink.
 */
internal class DeferredInkAdapter(private val receiver: EditorView) : (DeferredInk, DoubleArray?) -> Unit {
    override fun invoke(ink: DeferredInk, samples: DoubleArray?) = with(receiver) {
        // Throws IllegalStateException unless a handle is active and the editor is neither closing
        // nor busy with input.
        check(nativeHandle != 0L && !closing && !inputBusy)
        // Read before the native accept, so it holds the page's ink from before the handoff.
        val baseline: JSONArray? = pageInkLists[ink.page]
        val accepted = NativeCore.acceptDeferredInk(nativeHandle, ink.token, samples)
        if (samples == null) Log.i("QuanoLor", "Ink handoff: retained-draft lifecycle fallback")
        else Log.i("QuanoLor", "Ink handoff: finished inputs=${samples.size / 4}")
        finishDeferredInk(accepted, ink.page)
        // Ink is restored only when the native side accepted and the page had cached ink.
        if (accepted && baseline != null) {
            restorePageInk(ink.page, baseline, baseline.length())
        }
    }
}
