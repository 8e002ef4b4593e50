package dev.quanolor.flutter

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Kind 0 ignores its arguments; any other kind waits on a latch with a timeout.
 */
class AwaitFunction(
  val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
  override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
    when (kind) {
      0 -> {
        // The casts still throw ClassCastException on wrong argument types.
        first as String
        second as Int
        third as Int
        return null
      }
      else -> {
        val latch = first as CountDownLatch
        val timeout = second as Long
        val timeoutUnit = third as TimeUnit
        // Returns false when the timeout passes before the count reaches zero.
        return latch.await(timeout, timeoutUnit)
      }
    }
  }
}
