package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * Reads the sync journal when arguments is null, otherwise writes journalBytes under journalName.
 */
class MethodResultTask(
    private val arguments: Map<*, *>?,
    private val store: SealedAnnotationStore,
    private val journalBytes: ByteArray?,
    private val journalName: String?,
    private val view: EditorView,
    private val requestId: Int,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        try {
            val result =
                if (arguments == null) {
                    store.readSyncJournal()
                } else {
                    // Null journalBytes throws here and is reported as an error.
                    store.writeSyncJournal(journalName, journalBytes!!)
                }
            // Code 2 carries a result; code 3 below carries the error.
            view.mainHandler.post(TaskRunnable(view, requestId, callback, result as java.io.Serializable, 2))
        } catch (error: Exception) {
            view.mainHandler.post(TaskRunnable(view, requestId, callback, error, 3))
        }
    }
}
