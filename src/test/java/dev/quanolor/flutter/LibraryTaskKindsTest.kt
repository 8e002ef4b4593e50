/*
 * Runs two background task kinds directly, with inline executors so their effects are visible as
 * soon as run returns. AnnotationTask renders a RenderNode into a hardware buffer taken from a
 * render target's pool and hands the frame to an event consumer. TaskRunnable passes an encoded
 * MediaCodec buffer to the encoder's output callback, which weighs the buffer's timestamp against
 * the encoder's active and pause ranges.
 */
package dev.quanolor.flutter

import android.graphics.ColorSpace
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.media.MediaCodec
import android.util.Range
import app.render.RenderTarget
import app.render.RenderedFrame
import buffers.BufferPool
import callbacks.EventConsumer
import encoder.EncoderCallback
import encoder.MediaEncoder
import encoder.OutputCallback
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
            // Releasing before rendering gives the first case a target that is no longer live.
            if (released) release()
        }

        val released = target(true)
        render(released)
        assertTrue(frames.isEmpty())
        // A released target gets no frame, and no buffer is taken from its pool.
        assertTrue(released.pool.entries.isEmpty())

        val live = target(false)
        render(live)
        val frame = frames.single() as RenderedFrame
        assertEquals(0, frame.status)
        // The emitted frame carries the buffer now current on the target, the single one the pool
        // allocated.
        assertSame(live.currentBuffer.buffer, frame.buffer)
        assertEquals(1, live.pool.entries.size)
        assertEquals(1, live.pool.allocatedCount)
    }

    @Test
    fun anEncodedBufferInAPauseRangeTellsTheCallbackThatOutputPaused() {
        val events = mutableListOf<String>()
        val encoder = MediaEncoder().apply {
            tag = "VideoEncoder"
            state = 2
            codec = MediaCodec.createByCodecName("encoder")
            callbackExecutor = Executor { it.run() }
            callback = object : EncoderCallback {
                override fun onEncodeStart() { events += "start" }
                override fun onEncodePaused() { events += "paused" }
                override fun onEncodeError(error: Int, message: String?, cause: Throwable?) { events += "error" }
            }
            // Range bounds are presentation times in microseconds, so the encoder is active for 10
            // seconds and paused from 2 to 5 seconds.
            activeRange = Range(0L, 10_000_000L)
            pauseRanges.add(Range(2_000_000L, 5_000_000L))
        }
        val output = OutputCallback().apply { owner = encoder }
        // The buffer's presentation time, 3,000,000 µs, falls inside the pause range, so the
        // callback hears start and then paused.
        TaskRunnable(output, MediaCodec.BufferInfo().apply { set(0, 100, 3_000_000L, 0) }, encoder.codec, 0, 5).run()
        assertEquals(listOf("start", "paused"), events)
        assertTrue(output.paused)
    }
}
