package dev.quanolor.flutter

import android.graphics.ColorSpace
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import app.render.RenderTarget
import app.render.RenderedFrame
import buffers.BufferPool
import callbacks.EventConsumer
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LibraryTaskKindsTest {
    @Test
    fun aRenderNodeIsRenderedIntoAPooledBufferOfALiveTarget() {
        val frames = mutableListOf<Any?>()
        fun render(target: RenderTarget) = AnnotationTask(
            target, RenderNode("annotations"), Executor { it.run() }, ColorSpace.get(ColorSpace.Named.SRGB), 0,
            EventConsumer { frames.add(it) }, 2).run()
        fun target(released: Boolean) = RenderTarget().apply {
            pool = BufferPool().apply { mode = 1 }
            usage = HardwareBuffer.USAGE_GPU_COLOR_OUTPUT or HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
            width = 8
            height = 6
            format = HardwareBuffer.RGBA_8888
            if (released) release()
        }

        val released = target(true)
        render(released)
        assertTrue(frames.isEmpty())
        assertTrue(released.pool.entries.isEmpty())

        val live = target(false)
        render(live)
        val frame = frames.single() as RenderedFrame
        assertEquals(0, frame.status)
        assertSame(live.currentBuffer.buffer, frame.buffer)
        assertEquals(1, live.pool.entries.size)
        assertEquals(1, live.pool.allocatedCount)
    }
}
