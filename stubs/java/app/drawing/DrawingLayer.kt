// Stand-in for the wet-ink drawing layer that a front-buffered renderer draws (renamed
// app.drawing.DrawingLayer): its render thread, offscreen node, the canvas exposed while its scene
// draws, the clip drawn over it and the scene. Only the members RenderPipeline and
// BufferReleaseCallback use; the scene is the caller's.
package app.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RenderNode

class DrawingLayer(@JvmField val scene: Scene) {
    /** The caller's drawing: draw on the exposed canvas, finish, then commit and reset once shown. */
    interface Scene {
        fun draw()
        fun finishDraw()
        fun commit(token: Any?)
        fun reset()
    }

    /** The canvas the scene draws on, set only while it draws. */
    class CanvasHolder {
        @JvmField var canvas: Canvas? = null
        @JvmField var drawing = false
    }

    @JvmField var renderThread: Thread? = null
    @JvmField var offscreenNode: RenderNode? = null
    @JvmField val compositingPaint = Paint()
    @JvmField val canvasHolder = CanvasHolder()
    @JvmField var clipPath: Path? = null
    @JvmField val clipPaint = Paint()
    /** Handed to the scene's commit when its frame is shown. */
    @JvmField var pendingToken: Any? = null

    fun assertRenderThread() {
        check(Thread.currentThread() === renderThread) { "Not on the render thread of this layer" }
    }
}
