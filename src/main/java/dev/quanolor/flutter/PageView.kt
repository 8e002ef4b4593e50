/*
 * Draws one page of the host EditorView, scaled uniformly to fit the view and centred, skipping
 * drawing while the editor is destroyed or paused or no longer has this page index. A 500 by 800
 * page in a 1000 by 800 view gets scale 1 and a 250 left offset.
 */
package dev.quanolor.flutter

import android.content.Context
import android.graphics.Canvas
import android.view.View

/** Draws one page of the editor, scaled to fit and centred. */
internal class PageView(
    private val renderer: EditorView,
    private val pageIndex: Int,
    context: Context,
) : View(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (renderer.destroyed.get() || renderer.paused ||
            pageIndex !in renderer.pages.indices
        ) return
        val page = renderer.pages[pageIndex]
        val scale = minOf(width / page.displayWidth, height / page.displayHeight).toFloat()
        canvas.save()
        canvas.translate((width - page.displayWidth.toFloat() * scale) / 2f,
            (height - page.displayHeight.toFloat() * scale) / 2f)
        canvas.scale(scale, scale)
        renderer.drawPage(
            canvas, pageIndex, 512, false,
        )
        canvas.restore()
    }
}
