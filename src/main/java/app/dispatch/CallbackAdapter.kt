/*
 * Answers the annotation cache's usage, remove and clear calls by working on two folders under the
 * app's no-backup files directory. onMethodCall rejects other kinds and methods at once and checks
 * remove's documentId on the calling thread. It then moves the file work to the plugin's executor
 * and posts the reply or error back through the plugin's main handler. A document's folder has the
 * same name in both roots, taken from its id, which lets remove find it in both and lets
 * documentCount merge the roots by folder name.
 */
package app.dispatch

import dev.quanolor.flutter.QuanoLorPlugin
import digest.toHex
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Method-call handler selected by [kind]. Kind 1 serves "study_pdf/annotation_cache": the local
 * annotation storage that SealedAnnotationStore ("study_pdf") and AnnotationSession
 * ("study_pdf_objects") keep under noBackupFilesDir, one folder per document digest.
 * `usage` answers {documents, bytes}; `remove` {documentId} deletes one document's folders and
 * answers whether any existed; `clear` deletes all and answers how many documents went.
 */
class CallbackAdapter(
    @JvmField val plugin: QuanoLorPlugin,
    @JvmField val binding: FlutterPlugin.FlutterPluginBinding,
    @JvmField val messenger: BinaryMessenger,
    @JvmField val kind: Int,
) : MethodChannel.MethodCallHandler {
    /**
     * Recomputed from the application context on each read; the folders need not exist.
     */
    private val roots: List<File>
        get() = listOf("study_pdf", "study_pdf_objects").map { File(binding.applicationContext.noBackupFilesDir, it) }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any kind but 1, or any other method, answers notImplemented straight away.
        if (kind != 1 || call.method !in setOf("usage", "remove", "clear")) return result.notImplemented()
        val documentId = call.argument<String>("documentId")
        // A null or empty documentId is refused before any thread switch.
        if (call.method == "remove" && documentId.isNullOrEmpty()) {
            return result.error("study_pdf", "Missing documentId", null)
        }
        // File work stays off the main thread; the reply goes back through the main handler.
        plugin.executor.execute {
            try {
                // usage sums the sizes of all nested files in both roots; a missing root
                // contributes no files and 0 bytes.
                val reply: Any = when (call.method) {
                    "usage" -> mapOf(
                        "documents" to documentCount(),
                        "bytes" to roots.sumOf { root -> root.walkBottomUp().filter { it.isFile }.sumOf { it.length() } },
                    )
                    "remove" -> {
                        // The folder name is the id's UTF-8 bytes passed through toHex.
                        val digest = documentId!!.toByteArray(Charsets.UTF_8).toHex()
                        // The answer reflects which folders existed before deletion: true when
                        // either root had one.
                        roots.map { File(it, digest) }.filter(File::exists).onEach { it.deleteRecursively() }.isNotEmpty()
                    }
                    else -> documentCount().also {
                        // The count is taken before the roots are deleted, since afterwards there
                        // would be nothing to count.
                        roots.forEach { root -> root.deleteRecursively() }
                    }
                }
                // Flutter results are answered on the platform thread, hence the post through the
                // main handler.
                plugin.mainHandler.post { result.success(reply) }
            } catch (e: Exception) {
                // Any exception from the file work becomes a study_pdf error carrying its message.
                plugin.mainHandler.post { result.error("study_pdf", e.message, null) }
            }
        }
    }

    /** Documents with a folder in either store. */
    private fun documentCount(): Int = roots.flatMap { it.listFiles()?.filter(File::isDirectory).orEmpty() }.map { it.name }.toSet().size
}
