// Stand-ins for the PDF plugin's registry entries (app.pdf.PdfDocumentHandle, PdfPageHandle): the
// members PdfResourceStore builds and reads.
package app.pdf

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

/** An open document: its renderer and the file descriptor it reads. */
class PdfDocumentHandle(val id: String, val renderer: PdfRenderer, val descriptor: ParcelFileDescriptor)

/** An open page of the document registered under documentId. */
class PdfPageHandle(val id: String, val documentId: String, val page: PdfRenderer.Page)
