// Stand-ins for androidx.graphics' front-buffered canvas rendering state (app.frontbuffer): a render
// request, the target it draws (node, queued parameters, size, buffer transform and colour space,
// buffered renderer) and the front layer's surface state. Only the members RenderPipeline and
// BufferReleaseCallback use.
package app.frontbuffer

import android.graphics.ColorSpace
import android.graphics.RenderNode
import app.fence.BufferFence
import app.render.BufferRenderer
import graphics.binding.SurfaceBinding
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/** One render call on a target. */
class RenderRequest(@JvmField val target: RenderTarget)

/** A target: its node, the parameters queued for the next frame, and where frames go. */
class RenderTarget(
    @JvmField val renderNode: RenderNode,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val bufferedRenderer: BufferRenderer,
    @JvmField val state: SurfaceState,
) {
    @JvmField val pendingParams = ArrayList<Any?>()
    /** Buffer transform asked of the renderer, -1 for none. */
    @JvmField var transform = -1
    @JvmField var colorSpace: ColorSpace? = null
    /** Set once a buffer of this target has been committed to its surface. */
    @JvmField val bufferCommitted = AtomicBoolean(false)
}

/** The front layer's surface, its parent, the target on it and the transform of its buffers. */
class SurfaceState(
    @JvmField val surface: SurfaceBinding,
    @JvmField val parent: SurfaceBinding,
    @JvmField val layer: FrontLayer,
) {
    @JvmField val rendererRef = Ref.ObjectRef<RenderTarget?>()
    /** Transform the caller asked for, -1 for none; bufferTransform is the one set on the surface. */
    @JvmField var requestedTransform = -1
    @JvmField var bufferTransform = 0
}

/** The front layer: a clear asked for, the fence of the buffer last released, and its drawing callback. */
class FrontLayer(@JvmField val callback: LayerCallback?) {
    @JvmField val clearRequested = AtomicBoolean(false)
    @JvmField var pendingFence: BufferFence? = null
}

/** The caller's drawing, reached through its delegate. */
class LayerCallback(@JvmField val delegate: Any)
