/*
 * Tests PdfResourceStore instances that keep PDF documents and pages under generated ids and close
 * them by id. Each test writes a two-page PDF from Pdfs.make to a temporary file and opens it
 * read-only with the platform PdfRenderer. One store, built with 0, is used for documents, and the
 * other, built with 1, is used for pages.
 */
package app.pdf

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import host.Pdfs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PdfResourceStoreTest {
    private val documents = PdfResourceStore(0)
    private val pages = PdfResourceStore(1)

    /**
     * The descriptor is returned along with the renderer so that tests can check whether closing a
     * document also closed the file.
     */
    private fun open(): Pair<ParcelFileDescriptor, PdfRenderer> {
        val file = File.createTempFile("store", ".pdf").apply { deleteOnExit(); writeBytes(Pdfs.make("One", "Two")) }
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        return descriptor to PdfRenderer(descriptor)
    }

    @Test
    fun aDocumentAndItsPageAreRegisteredAndClosedById() {
        val (descriptor, renderer) = open()
        val document = documents.openDocument(descriptor to renderer)
        assertEquals(2, document.renderer.pageCount)
        // Index 1 is the second page. The page keeps the id of its document and reports its size
        // in PDF points, 595 by 841.
        val page = pages.openPage(document.id, renderer.openPage(1))
        assertEquals(listOf(document.id, "595x841"), listOf(page.documentId, "${page.page.width}x${page.page.height}"))
        assertNotEquals(document.id, page.id)

        // Closing the page leaves the descriptor open. Only closing the document closes both the
        // renderer and its file.
        pages.close(page.id)
        assertThrows(IllegalStateException::class.java) { page.page.close() }
        assertTrue(descriptor.fileDescriptor.valid())
        documents.close(document.id)
        assertThrows(IllegalStateException::class.java) { renderer.openPage(0) }
        assertFalse(descriptor.fileDescriptor.valid())
        // Closing either id a second time throws a NullPointerException, so each id can be closed
        // only once.
        assertThrows(NullPointerException::class.java) { documents.close(document.id) }
        assertThrows(NullPointerException::class.java) { pages.close(page.id) }
    }

    @Test
    fun anUnknownIdClosesNothing() {
        val (descriptor, renderer) = open()
        val document = documents.openDocument(descriptor to renderer)
        val page = pages.openPage(document.id, renderer.openPage(0))
        // Unknown ids throw as well, and a document id passed to the page store is unknown there.
        assertThrows(NullPointerException::class.java) { documents.close("unknown") }
        assertThrows(NullPointerException::class.java) { pages.close(document.id) }
        assertEquals(2, renderer.pageCount)
        // The page is closed directly so that the document can still be closed afterwards.
        page.page.close()
        assertTrue(descriptor.fileDescriptor.valid())
        documents.close(document.id)
    }
}
