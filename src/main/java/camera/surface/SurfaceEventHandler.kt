/*
 * Handles the result of an asynchronous surface or rendering step and picks one of four behaviours
 * by the kind number given at construction. The three untyped fields are cast differently for each
 * kind, so callers must pass values that match the kind. Kind 0 releases a texture and its surface
 * and reports back to a Runner. Kind 1 releases a camera surface and posts an error for failing
 * codes. Kind 2 submits the rendered buffer as a new render request, and every higher kind
 * presents the buffer directly through a surface transaction.
 */
package camera.surface

import android.graphics.SurfaceTexture
import android.os.Build
import android.view.Surface
import app.camera.ProvideResult
import camera.CameraSession
import app.camera2.CameraDispatch
import app.camera2.ErrorEvent
import app.dispatch.MultiRoleHolder
import app.map.MapRenderController
import app.render.RenderConfig
import app.render.RenderedFrame
import app.render.BufferRenderer
import app.render.model.FrameState
import app.render.model.PresentFrameCallback
import app.render.model.RenderTarget
import callbacks.EventConsumer
import core.LayerPairSlot
import surface.SurfaceProviders
import graphics.surface.SurfaceHandle
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import store.RequestStore

/**
 * The meaning of owner, state and extra depends on kind, and a mismatched value fails with a
 * ClassCastException inside accept.
 */
class SurfaceEventHandler(
    @JvmField val owner: Any,
    @JvmField val state: Any,
    @JvmField val extra: Any,
    @JvmField val kind: Int
) : EventConsumer {
    /**
     * Builds the kind 1 handler, storing the session as owner, the dispatch as state and the
     * surface as extra, which is the order accept casts them back in.
     */
    constructor(
        session: CameraSession,
        surface: Surface,
        dispatch: CameraDispatch
    ) : this(session, dispatch, surface, 1)

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val result = value as ProvideResult
                val finisher = owner as Runner
                val texture = state as SurfaceTexture
                // The frame listener is cleared before the texture is released, so no later frame
                // callback reaches a released texture.
                texture.setOnFrameAvailableListener(null)
                texture.release()
                val surface = extra as Surface
                surface.release()
                // The count drops only after both releases, so tryFinish sees one fewer active
                // surface each time a result arrives.
                finisher.activeSurfaceCount--
                finisher.tryFinish()
            }

            1 -> {
                val result = value as ProvideResult
                val session = owner as CameraSession
                val surface = extra as Surface
                // The surface is released for every code, before any error is reported.
                surface.release()
                val code = result.code
                // Codes 0, 1, 3 and 4 are not reported
                if (code != 0 && code != 1 && code != 3 && code != 4) {
                    // Only code 2 gets a specific message; code 7, for example, yields "7: Attempt
                    // to provide a surface resulted with unrecognizable code."
                    val error = if (code == 2) {
                        "$code: Provided surface could not be used by the camera."
                    } else {
                        "$code: Attempt to provide a surface resulted with unrecognizable code."
                    }
                    val dispatch = state as CameraDispatch
                    // The error is posted to the dispatcher's handler instead of being handled on
                    // the calling thread.
                    dispatch.dispatcher.handler.post(
                        ErrorEvent(
                            2,
                            dispatch,
                            error
                        )
                    )
                }
            }

            2 -> {
                val result = value as RenderedFrame
                val controller = owner as MapRenderController
                // Once this flag is set, the frame is dropped without further checks.
                if ((controller.savedStateOrReleased as AtomicBoolean).get()) return
                // Any nonzero status counts as a failed check and throws.
                if (result.status != 0) throw IllegalStateException("Check failed.")
                val buffer = result.buffer
                val requestDesc = controller.createLayer(2)
                // The request builder comes from the BufferRenderer held as the second element of
                // the layer created just above.
                val requestBuilder = (requestDesc.second as BufferRenderer).obtainRenderRequest()
                val listener = PresentFrameCallback(
                    controller,
                    extra as RequestStore,
                    requestDesc,
                    state as RenderTarget,
                    buffer,
                    result.fence
                )
                requestBuilder.b = true
                val priority = (controller.delegateOrParams as RenderConfig).renderTransform
                if (priority != null) {
                    requestBuilder.c(priority)
                }
                // Submitting last means the flag and any transform are already set before the
                // listener can run on the target's executor.
                requestBuilder.b(
                    (state as RenderTarget).executor,
                    listener
                )
            }

            else -> {
                val result = value as RenderedFrame
                val controller = owner as MapRenderController
                if ((controller.savedStateOrReleased as AtomicBoolean).get()) return
                val pending = controller.pendingActionsOrLayers as LayerPairSlot
                // With no current frame state the result is ignored, and a state different from
                // the one this handler was made with throws.
                val current = (pending.current as AtomicReference<*>).get() as FrameState? ?: return
                if (current != state as FrameState) throw IllegalStateException("Check failed.")
                val fence = result.fence
                val params = controller.delegateOrParams as RenderConfig
                // SDK 33 and above use the provider's newer transaction, and older versions take
                // the legacy path.
                val transaction = if (Build.VERSION.SDK_INT >= 33) {
                    SurfaceProviders.PROVIDER.createTransaction()
                } else {
                    SurfaceProviders.PROVIDER.createLegacyTransaction()
                }
                val holder = current.request.holder as MultiRoleHolder
                val sortedObserver = HashMap<Any, Int>()
                val handle = holder.payload as SurfaceHandle
                val buffer = result.buffer
                transaction.setVisibility(handle, true)
                transaction.setBuffer(
                    handle,
                    buffer,
                    fence,
                    null
                )
                // The counter is read and advanced in one step, so each frame gets a higher z
                // order than the previous one: if it holds 5, this frame uses 5 and the next uses
                // 6.
                val frameIndex = (controller.listenerOrCounter as AtomicInteger).getAndIncrement()
                transaction.setZOrder(handle, frameIndex)
                val layer = params.layer
                if (layer != null) {
                    sortedObserver[holder] = layer
                    transaction.setLayer(handle, layer)
                }
                sortedObserver.clear()
                transaction.commit()
                // The fence is closed only once the committed transaction has taken it.
                if (fence != null) {
                    fence.close()
                }
                val target = extra as RenderTarget
                target.view.invalidate()
                // The current state is swapped for a copy with the same frame id and request and
                // its flag set to true.
                pending.replace(
                    current,
                    FrameState(
                        current.frameId,
                        current.request,
                        true
                    )
                )
                // Pending is cleared only after the view is invalidated and the slot is updated.
                target.controller.setPending(false)
            }
        }
    }
}
