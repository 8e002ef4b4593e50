/*
 * Writes each page string as 24 pt Helvetica lines and draws a filled blue rectangle, then returns
 * the saved document as bytes.
 */
package host

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.ByteArrayOutputStream

/** PDFs made for the tests: one page per entry, its lines ("\n") from the top and a blue bar at the bottom. */
object Pdfs {
    fun make(vararg pages: String, size: PDRectangle = PDRectangle.A4): ByteArray = PDDocument().use { document ->
        for (text in pages) {
            val page = PDPage(size)
            document.addPage(page)
            PDPageContentStream(document, page).use { content ->
                content.beginText()
                content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
                // The first baseline sits 60 pt from the left and 80 pt below the top; for A4,
                // about 761.9 pt up.
                content.newLineAtOffset(60f, size.height - 80f)
                for (line in text.split('\n')) {
                    content.showText(line)
                    // Each following line is 20 pt lower.
                    content.newLineAtOffset(0f, -20f)
                }
                content.endText()
                content.setNonStrokingColor(0.2f, 0.4f, 0.8f)
                // The bar keeps 60 pt from the left, the right and the bottom edges and is 40 pt
                // tall.
                content.addRect(60f, 60f, size.width - 120f, 40f)
                content.fill()
            }
        }
        // Saves once all the pages are written, before `use` closes the document.
        ByteArrayOutputStream().also(document::save).toByteArray()
    }
}
