/*
 * Keeps open PDF renderers and pages in one map keyed by random UUID strings, so callers pass only
 * ids around. Opening registers a new handle, and close looks the id up, closes the underlying
 * resources and removes the entry. The store's kind decides whether close treats ids as documents
 * or pages.
 */
package app.pdf

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.IOException
import java.util.UUID

internal class PdfResourceStore(val kind: Int) {
    private val entries = HashMap<String, Any>()

    fun openDocument(details: Pair<ParcelFileDescriptor, PdfRenderer>): PdfDocumentHandle {
        val handle = PdfDocumentHandle(
            id = UUID.randomUUID().toString(),
            renderer = details.second,
            descriptor = details.first,
        )
        entries[handle.id] = handle
        return handle
    }

    fun openPage(documentId: String, page: PdfRenderer.Page): PdfPageHandle {
        val handle = PdfPageHandle(
            id = UUID.randomUUID().toString(),
            documentId = documentId,
            page = page,
        )
        entries[handle.id] = handle
        return handle
    }

    // Kind 0 closes documents; any other kind closes pages.
    @Throws(IOException::class)
    fun close(id: String) {
        when (kind) {
            0 -> {
                val document = lookup(id) as PdfDocumentHandle
                document.renderer.close()
                // The renderer is closed before its file descriptor, and the entry is removed only
                // if both close calls return normally.
                document.descriptor.close()
                entries.remove(id)
            }
            else -> {
                (lookup(id) as PdfPageHandle).page.close()
                entries.remove(id)
            }
        }
    }

    private fun lookup(id: String): Any? = entries[id]
}
