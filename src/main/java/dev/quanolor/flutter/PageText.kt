/*
 * Paints engine-reported text onto a canvas in page units, scaling each word's fractional bounds
 * by the page width and height.
 */
package dev.quanolor.flutter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import org.json.JSONObject

/**
 * A page's text as the engine reports it ({page, width, height, words: [{text, bounds [l,t,r,b]
 * as page fractions}]}), drawn word by word into its boxes on a canvas in page units;
 * [highlighted] puts a marker colour behind each word.
 */
class PageText(private val text: JSONObject, private val highlighted: Boolean) {
    fun drawPage(canvas: Canvas, page: Int) {
        // Text for another page draws nothing, and text with no page field draws on any page.
        if (text.optInt("page", page) != page) return
        val width = text.getDouble("width").toFloat()
        val height = text.getDouble("height").toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(40, 40, 40) }
        val marker = Paint().apply { color = Color.argb(90, 255, 220, 0) }
        val words = text.getJSONArray("words")
        for (i in 0 until words.length()) {
            val word = words.getJSONObject(i)
            val b = word.getJSONArray("bounds")
            // For example, bounds [0.1, 0.2, 0.3, 0.25] on a 600×800 page give a box from 60,160
            // to 180,200.
            val box = RectF(b.getDouble(0).toFloat() * width, b.getDouble(1).toFloat() * height,
                b.getDouble(2).toFloat() * width, b.getDouble(3).toFloat() * height)
            if (highlighted) canvas.drawRect(box, marker)
            // The text size is 80% of the box height, with the baseline 20% of the height above
            // the bottom. A 40-unit box gives size 32 and a baseline 8 units above the bottom.
            paint.textSize = box.height() * 0.8f
            canvas.drawText(word.getString("text"), box.left, box.bottom - box.height() * 0.2f, paint)
        }
    }
}
