// Stand-in for the platform's PDF engine behind android.graphics.pdf.PdfRenderer (PdfProcessor, native
// pdfium, which Robolectric does not run): a Robolectric shadow handing on to PDFBox, for the members
// PdfRenderer and its pages call to open, measure and close. Registered in robolectric.properties.
package pdf

import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfProcessor
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PdfProcessor::class, isInAndroidSdk = false)
class ShadowPdfProcessor {
    private var document: PDDocument? = null

    /** Reads the PDF from the descriptor (left open: the renderer owns it); an unreadable one throws IOException. */
    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // The params are ignored, so a password given in LoadParams is never used to open the
        // document.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getNumPages(): Int = open().numberOfPages

    /** Width in points, as the page is shown (rotation applied). */
    @Implementation
    fun getPageWidth(index: Int): Int = size(index).first

    @Implementation
    fun getPageHeight(index: Int): Int = size(index).second

    /** PDFBox pages need no holding while open. */
    @Implementation
    fun retainPage(index: Int) {
    }

    @Implementation
    fun releasePage(index: Int) {
    }

    @Implementation
    fun ensurePdfDestroyed() {
        document?.close()
        document = null
    }

    private fun open() = document ?: throw IllegalStateException("Document already closed")

    private fun size(index: Int): Pair<Int, Int> {
        val page = open().getPage(index)
        val box = page.cropBox
        return if (page.rotation % 180 == 0) box.width.toInt() to box.height.toInt()
        else box.height.toInt() to box.width.toInt()
    }
}
