/*
 * Holds the selection state for the reader that currentReader returns and coordinates range
 * lookups with SourceTextJob. generation is incremented on every reset, and work started under an
 * older value then fails isCurrent. requestSerial is copied into each SelectionUpdateCallback.
 * requestRange runs at most one job directly and keeps only the newest waiting request in
 * pendingTask. Callers act on a selection by passing the key from selectionKey, and
 * requireSelection rejects any key that no longer matches the current state.
 */
package dev.quanolor.flutter

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Tracks the source-text selection of the current reader; every change of state must happen on the
 * thread that created it.
 */
class SourceSelection(
  val currentReader: () -> SourceTextAuthority?,
  val currentHandle: () -> Long,
  val postToUi: (() -> Unit) -> Unit,
  val onChanged: () -> Unit,
) {
  var reader: SourceTextAuthority? = null
  var extracted: Extracted? = null
  var range: TokenRange? = null
  /**
   * Incremented by both reset and requestRange, so a callback created before either call carries
   * an outdated serial.
   */
  var requestSerial: Long = 0L
  var busy = false
  /**
   * Holds only the newest waiting request; each request stored while busy overwrites the previous
   * one.
   */
  var pendingTask: SourceTextJob? = null
  var closed = false
  var errored = false
  var invalidated = false
  val worker: ExecutorService = Executors.newSingleThreadExecutor()
  /**
   * Captured at construction, so the object must be created on the thread that will later call
   * reset and the key-checked methods.
   */
  val uiThread: Thread = Thread.currentThread()
  /**
   * Atomic because DeferredTask reads it on a worker thread while the UI thread increments it.
   */
  val generation = AtomicLong()
  var point = SourceTextPoint(0.0, 0.0)
  var pageIndex = -1
  /**
   * Takes the values "idle", "loading" and "selected"; hasSelection accepts only "selected".
   */
  var state = "idle"
  var results: Any = emptyList<Any>()

  /**
   * Native cancellation runs only when the cleared reader's handle still equals currentHandle.
   */
  fun reset(notify: Boolean) {
    checkUiThread()
    val reader = this.reader
    generation.incrementAndGet()
    pendingTask = null
    requestSerial += 1L
    this.reader = null
    extracted = null
    range = null
    results = emptyList<Any>()
    state = "idle"
    errored = false
    invalidated = false
    pageIndex = -1
    if (reader != null) {
      val current = currentHandle()
      val handle = reader.handle
      if (current == handle) {
        NativeCore.cancelSourceText(handle)
      }
    }
    if (notify) {
      onChanged()
    }
  }

  fun isCurrent(requestGeneration: Long, reader: SourceTextAuthority): Boolean {
    // Fails once the selection is closed, after any reset, or when the current reader is a
    // different object.
    return !closed && generation.get() == requestGeneration && currentReader() == reader
  }

  fun hasSelection(): Boolean {
    if (state == "selected" && !invalidated) {
      val range = this.range
      if (range != null && range.hasText && reader == currentReader()) {
        return true
      }
    }
    return false
  }

  fun selectionKey(): String {
    // For example, handle 42 at generation 7 with no range gives "42:7:idle", so any reset changes
    // the key.
    val builder = StringBuilder().append(currentHandle()).append(':')
      .append(generation.get()).append(':')
    val range = this.range
    return builder.append(range?.token ?: "idle").toString()
  }

  fun highlight(expected: String, rects: DoubleArray): Boolean {
    requireSelection(expected)
    val reader = this.reader ?: throw IllegalStateException("Source reader unavailable")
    val range = this.range ?: throw IllegalStateException("Source range unavailable")
    val highlighted = NativeCore.sourceTextHighlight(reader.handle, range.token, rects)
    // The reset skips onChanged and invalidates the key, so a second call with the same key
    // throws.
    reset(false)
    return highlighted
  }

  fun checkUiThread() {
    if (Thread.currentThread() != uiThread) {
      throw IllegalStateException("Source selection requires its UI thread")
    }
  }

  fun requestRange() {
    // A missing extraction, anchor or reader returns without notifying and without touching the
    // state.
    val extracted = this.extracted ?: return
    val anchor = extracted.anchor ?: return
    val reader = this.reader ?: return
    val current = generation.get()
    requestSerial += 1L
    val serial = requestSerial
    val point = this.point
    val pageIndex = this.pageIndex
    // The old range is cleared and state set to loading before onChanged, so listeners already see
    // the loading state.
    range = null
    state = "loading"
    errored = false
    onChanged()
    val query = SourceRangeQuery(reader, extracted, pageIndex, point, anchor)
    val callback = SelectionUpdateCallback(serial, this)
    val task = SourceTextJob(this, current, query, reader, callback)
    // Only one request runs at a time; a newer one waits as the pending task.
    if (busy) {
      pendingTask = task
      return
    }
    busy = true
    task.invoke()
  }

  fun requireSelection(expected: String) {
    checkUiThread()
    // An empty key is rejected even when a selection exists.
    if (!hasSelection() || expected.length <= 0 || expected != selectionKey()) {
      throw IllegalStateException("PDF text selection changed")
    }
  }

  fun selectedText(expected: String): String {
    requireSelection(expected)
    val reader = this.reader ?: throw IllegalStateException("Source reader unavailable")
    val range = this.range ?: throw IllegalStateException("Source range unavailable")
    return NativeCore.sourceTextSelected(reader.handle, range.token)
  }
}
