/*
 * Writes each string it receives into a shared Ref holder, so the caller can read the last value
 * afterwards; both variant branches behave the same.
 */
package dev.quanolor.flutter

import kotlin.jvm.internal.Ref

// Stores each received string in the shared holder.
class StringCaptureCallback(private val variant: Int, holder: Ref.ObjectRef<String>) : (String) -> Unit {
    private val holder: Ref.ObjectRef<String>

    init { this.holder = holder }

    override fun invoke(p1: String) {
        when (variant) {
            0 -> holder.element = p1
            else -> holder.element = p1
        }
    }
}
