package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * Reads the sync journal when arguments is null, otherwise writes journalBytes if the stored
 * journal still has expectedDigest. settledOps is how many journal operations the reply settles.
 */
class MethodResultTask(
    private val arguments: Map<*, *>?,
    private val store: SealedAnnotationStore,
    private val journalBytes: ByteArray?,
    private val expectedDigest: String?,
    private val view: EditorView,
    private val settledOps: Int,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        try {
            val result =
                if (arguments == null) {
                    store.readSyncJournal()
                } else {
                    // Null journalBytes throws here and is reported as an error.
                    store.writeSyncJournal(expectedDigest, journalBytes!!)
                }
            // Code 2 carries a result; code 3 below carries the error.
            view.mainHandler.post(TaskRunnable(view, settledOps, callback, result as java.io.Serializable, 2))
        } catch (error: Exception) {
            view.mainHandler.post(TaskRunnable(view, settledOps, callback, error, 3))
        }
    }
}
