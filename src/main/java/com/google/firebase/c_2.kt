/*
 * Answers one availability query and otherwise notImplemented; as a lazy-value evaluator, evaluate
 * always throws.
 */
package com.google.firebase

import dev.quanolor.flutter.NativeCore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Small method-call handler selected by [kind]: kind 6 answers `isAvailable` on
 * "study_pdf/availability" with whether the native engine loaded.
 */
class c_2(@JvmField val kind: Int) : MethodChannel.MethodCallHandler, io.sentry.util.LazyEvaluator.Evaluator<Any?> {
    /**
     * Only kind 6 with method isAvailable reports NativeCore.available; every other combination
     * answers notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            kind == 6 && call.method == "isAvailable" -> result.success(NativeCore.available)
            else -> result.notImplemented()
        }
    }

    /** Kind 28 is Sentry's lazy value (ObjectWriterAdapter kind 25); its body is not in the tree. */
    override fun evaluate(): Any? = throw UnsupportedOperationException("No value for kind $kind")
}
