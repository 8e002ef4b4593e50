package com.google.firebase

import dev.quanolor.flutter.NativeCore
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Small method-call handler selected by [kind]: kind 6 answers `isAvailable` on
 * "study_pdf/availability" with whether the native engine loaded.
 */
class c_2(@JvmField val kind: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            kind == 6 && call.method == "isAvailable" -> result.success(NativeCore.available)
            else -> result.notImplemented()
        }
    }
}
