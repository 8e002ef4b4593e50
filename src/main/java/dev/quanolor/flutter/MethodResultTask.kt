package dev.quanolor.flutter

import io.flutter.plugin.common.MethodChannel

/**
 * Reads the sync journal when arguments is null, otherwise writes journalBytes under journalName.
 */
class MethodResultTask(
    private val arguments: Map<*, *>?,
    private val documentSource: SealedAnnotationStore,
    private val journalBytes: ByteArray?,
    private val journalName: String?,
    private val plugin: EditorView,
    private val requestId: Int,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        try {
            val result =
                if (arguments == null) {
                    documentSource.readSyncJournal()
                } else {
                    // Null journalBytes throws here and is reported as an error.
                    documentSource.writeSyncJournal(journalName, journalBytes!!)
                }
            // Code 2 carries a result; code 3 below carries the error.
            plugin.mainHandler.post(TaskRunnable(plugin, requestId, callback, result as java.io.Serializable, 2))
        } catch (error: Exception) {
            plugin.mainHandler.post(TaskRunnable(plugin, requestId, callback, error, 3))
        }
    }
}
