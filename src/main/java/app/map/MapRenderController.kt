/*
 * Serves one of two roles, chosen by the constructor. For a MapView it queues ready callbacks and
 * saved state until a map delegate is created through the Maps creator. For a LowLatencyView it
 * builds paired surface layers, records strokes into a render node, renders them into a hardware
 * buffer, and shows or hides the layers through surface transactions. The fields are shared
 * between the roles and typed only by the constructor that set them, so each method casts them and
 * works only under its own role. In the layer role, createLayer builds each layer, drawFrame
 * records and submits a frame, presentFrame or hideFrame edits a transaction, and release tears
 * both layers down once.
 */
package app.map

import android.content.Context
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.render.BufferRenderer
import boxes.StateBox
import callbacks.MultiCallback
import com.google.android.gms.common.internal.ConnectionErrorMessages
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.RuntimeRemoteException
import core.LayerPairSlot
import dev.quanolor.flutter.NodeUtils
import holders.TargetHolder
import holders.ValueHolder
import io.flutter.plugin.platform.e_2
import layer.SurfaceLayer
import lowlatency.FrontBufferSupport
import lowlatency.HostCallback
import lowlatency.LayerPair
import lowlatency.LowLatencyView
import lowlatency.RenderCompleteCallback
import app.render.RenderConfig
import mapsloader.CreatorLoader
import mapsview.MapViewLifecycle
import objectwrap.PendingAction
import objectwrap.StartIntentClickListener
import surface.SurfaceProviders
import graphics.surface.SurfaceTransaction
import app.fence.BufferFence
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

// Serves either as a deferred map view helper or as a low-latency layer renderer,
// depending on the constructor used; each field holds the value of the active role.
class MapRenderController {
  /**
   * In the map role this is a TargetHolder that receives the created delegate; in the layer role
   * it is a counter starting at 1 that presentFrame hands out as layer z values.
   */
  @JvmField val listenerOrCounter: Any?
  @JvmField val readyCallbacksOrView: Any?
  @JvmField val containerOrCallback: Any?
  @JvmField val contextOrShowCallback: Any?
  @JvmField val optionsOrHideCallback: Any?
  @JvmField var delegateOrParams: Any? = null
  /**
   * In the map role this is the merged saved-instance Bundle; in the layer role it is an
   * AtomicBoolean that lets release run its teardown at most once.
   */
  @JvmField var savedStateOrReleased: Any? = null
  /**
   * In the map role this is a lazily created queue of actions waiting for a delegate; in the layer
   * role it is a LayerPairSlot whose current reference holds the live LayerPair.
   */
  @JvmField var pendingActionsOrLayers: Any? = null
  /**
   * In the map role this is set to the TargetHolder when init starts; in the layer role it is a
   * StateBox holding the layer being drawn, the canvas exposed during stroke drawing, and a count
   * of skipped frames.
   */
  @JvmField var listenerOrCanvasState: Any? = null

  /**
   * Map role: stores the container, context and options used later to create the delegate, and
   * starts an empty list where ready callbacks added before creation collect.
   */
  constructor(containerView: MapView, context: Context, options: GoogleMapOptions?) {
    listenerOrCounter = TargetHolder(this, 13)
    readyCallbacksOrView = ArrayList<OnMapReadyCallback>()
    containerOrCallback = containerView
    contextOrShowCallback = context
    optionsOrHideCallback = options
  }

  /**
   * Layer role: delegateOrParams holds the RenderConfig that each layer method casts and reads;
   * the layer counter starts at 1.
   */
  constructor(view: LowLatencyView, config: RenderConfig) {
    readyCallbacksOrView = view
    delegateOrParams = config
    savedStateOrReleased = AtomicBoolean(false)
    pendingActionsOrLayers = LayerPairSlot(view)
    listenerOrCounter = AtomicInteger(1)
    listenerOrCanvasState = StateBox(3)
    containerOrCallback = MultiCallback(7, view, this)
    contextOrShowCallback = HostCallback(view, this, 0)
    optionsOrHideCallback = HostCallback(view, this, 1)
  }

  /**
   * Builds one layer of the pair, tagged with index in its names: a BufferRenderer sized from the
   * config, an offscreen and a front render node, and a surface control parented to the view's
   * SurfaceView. The ValueHolder holds the surface layer first, the renderer second, the front
   * node third and the offscreen node fourth, the order in which drawFrame and release read it.
   */
  fun createLayer(index: Int): ValueHolder {
    // Extra usage bits depend on FrontBufferSupport
    val usage = if (FrontBufferSupport.isSupported()) 4294970112L else 2864L
    val params = delegateOrParams as RenderConfig
    val width = params.bufferWidth
    val height = params.bufferHeight
    // Zero or negative buffer sizes are rejected before any renderer, node or surface is made, so
    // a bad config leaves nothing to release.
    if (width <= 0 || height <= 0) {
      throw IllegalArgumentException(
        "Invalid dimensions provided, width and height must be > 0. width: " + width + " height: " + height
      )
    }
    val renderer = BufferRenderer(width, height, 0xb00L or usage, 1, 0)
    // For example, index 0 gives the names "0-LowLatencyView-OffScreen" and
    // "0-LowLatencyView-Front", so the two layers' nodes and surfaces carry distinct names.
    val name = index.toString() + "-" + LowLatencyView::class.java.simpleName
    val offscreenNode = e_2.d("$name-OffScreen")
    NodeUtils.setPosition(offscreenNode, params.nodeWidth, params.nodeHeight)
    e_2.s(offscreenNode)
    val view = readyCallbacksOrView as LowLatencyView
    e_2.t(offscreenNode, view.layerConfig)
    val frontNode = e_2.d("$name-Front")
    NodeUtils.setPosition(frontNode, params.nodeWidth, params.nodeHeight)
    // The front node is the renderer's content root, and it is this node that drawFrame records
    // into.
    renderer.impl.setContentRoot(frontNode)
    val provider = SurfaceProviders.PROVIDER
    // API 33 and up use the provider's request path, older versions its builder; both get the same
    // name and parent.
    val builder = if (Build.VERSION.SDK_INT >= 33) {
      provider.createRequest()
    } else {
      provider.createBuilder()
    }
    builder.setName(name)
    val surfaceView = view.surfaceView
    builder.setParentSurfaceView(surfaceView)
    val handle = builder.build()
    val surfaceLayer = SurfaceLayer(handle)
    return ValueHolder(surfaceLayer, renderer, frontNode, offscreenNode, 14, false)
  }

  /**
   * Runs action at once if a delegate already exists; otherwise it queues the action, merges
   * bundle into the saved state and tries to create the delegate. If Play services are
   * unavailable, the action stays queued and the delegate stays unset. A RemoteException is
   * rethrown as RuntimeRemoteException.
   */
  fun loadMapBundleAndInit(bundle: Bundle?, action: PendingAction) {
    if (delegateOrParams != null) {
      action.execute()
      return
    }
    if (pendingActionsOrLayers == null) {
      pendingActionsOrLayers = LinkedList<PendingAction>()
    }
    (pendingActionsOrLayers as LinkedList<PendingAction>).add(action)
    // The first bundle is cloned, so later puts do not touch the caller's bundle; later bundles
    // are merged with putAll, so on a duplicate key the newest value wins.
    if (bundle != null) {
      val savedState = savedStateOrReleased as Bundle?
      if (savedState == null) {
        savedStateOrReleased = bundle.clone() as Bundle
      } else {
        savedState.putAll(bundle)
      }
    }
    listenerOrCanvasState = listenerOrCounter as TargetHolder
    if (delegateOrParams == null) {
      try {
        val context = contextOrShowCallback as Context
        // Initialization holds the MapsInitializer class lock, so concurrent callers run it one at a
        // time.
        synchronized(MapsInitializer::class.java) { MapsInitializer.initialize(context, 0, null) }
        val creator = CreatorLoader.getCreator(context, 0)
        val iMapViewDelegate =
          creator.newMapViewDelegate(ObjectWrapper(context), optionsOrHideCallback as GoogleMapOptions?)
        // A null delegate falls through with the callbacks still queued and delegateOrParams still
        // null, so a later call tries initialization again.
        if (iMapViewDelegate != null) {
          (listenerOrCanvasState as TargetHolder).onDelegateCreated(
            MapViewLifecycle(containerOrCallback as MapView, iMapViewDelegate)
          )
          // Callbacks queued before the delegate existed are passed to the lifecycle held in
          // delegateOrParams, and the list is then cleared so none is added twice.
          for (delayedOnCreateCallback in readyCallbacksOrView as ArrayList<OnMapReadyCallback>) {
            (delegateOrParams as MapViewLifecycle).addReadyCallback(delayedOnCreateCallback)
          }
          (readyCallbacksOrView as ArrayList<*>).clear()
          return
        }
      } catch (e: RemoteException) {
        throw RuntimeRemoteException(e)
      } catch (e: GooglePlayServicesNotAvailableException) {
        // Play services are unavailable: the delegate stays unset
      }
    }
  }

  /**
   * Records and submits a frame only when layers exist and the StateBox has no layer marked;
   * otherwise it only increments the StateBox count. The primary layer's front node records the
   * stroke renderer's drawing plus any pending path. Its renderer then renders on the host's
   * executor, and RenderCompleteCallback reports to the MultiCallback.
   */
  fun drawFrame() {
    val host = readyCallbacksOrView as LowLatencyView
    host.createLayerHandler()
    val layers = ((pendingActionsOrLayers as LayerPairSlot).current as AtomicReference<*>).get() as LayerPair?
    val canvasState = listenerOrCanvasState as StateBox
    if (layers != null && canvasState.value == null) {
      val front = layers.primary
      canvasState.value = front
      val node = front.third as RenderNode
      val canvas = node.beginRecording()
      val saveCount = canvas.saveCount
      // The canvas is exposed only while the stroke renderer draws
      canvasState.extra = canvas
      val renderer = host.strokeRenderer
      renderer.beginDraw()
      canvasState.extra = null
      val clipPath = host.pendingPath
      if (clipPath != null) {
        canvas.drawPath(clipPath, host.pathPaint)
      }
      renderer.endDraw()
      // The save count is compared with the value taken before drawing, so drawing that saves
      // without restoring throws IllegalStateException before the recording is ended.
      if (canvas.saveCount != saveCount) {
        throw IllegalStateException(
          "Unbalanced saves and restores. Expected save count of " +
            saveCount +
            ", got " +
            canvas.saveCount +
            '.'
        )
      }
      node.endRecording()
      val request = (front.second as BufferRenderer).obtainRenderRequest()
      request.b = true
      // The optional render transform from the config is passed to the request as an Int; with
      // none set, the request is left as is.
      val transform = (delegateOrParams as RenderConfig).renderTransform
      if (transform != null) {
        request.c(transform.toInt())
      }
      val onFrameAvailable = RenderCompleteCallback(containerOrCallback as MultiCallback)
      request.b(host.renderExecutor, onFrameAvailable)
      return
    }
    canvasState.count++
  }

  /**
   * Adds to the transaction everything needed to show the layer: visibility, the rendered buffer
   * with its fence, a fresh layer index, and on API 30 and up an explicit show. Nothing takes
   * effect until the caller commits the transaction.
   */
  fun presentFrame(
    transaction: SurfaceTransaction,
    surfacePair: ValueHolder,
    renderedBuffer: HardwareBuffer,
    renderedFence: BufferFence
  ) {
    val surfaceLayer = surfacePair.first as SurfaceLayer
    transaction.setVisibility(surfaceLayer.control, true)
    transaction.setBuffer(surfaceLayer.control, renderedBuffer, renderedFence, null)
    // getAndIncrement gives each presented frame a higher z value than the one before: the first
    // call gets 1, the next gets 2, so the newest presented layer sits on top.
    val layerIndex = (listenerOrCounter as AtomicInteger).getAndIncrement()
    val handle = surfaceLayer.control
    transaction.setLayer(handle, layerIndex)
    if (Build.VERSION.SDK_INT >= 30) transaction.show(handle)
    val bufferTransform = (delegateOrParams as RenderConfig).bufferTransform
    if (bufferTransform != null) {
      transaction.setBufferTransform(surfaceLayer.control, bufferTransform.toInt())
    }
  }

  /**
   * Reverses presentFrame inside the transaction: hidden, buffer detached, layer 0, and an
   * explicit hide on API 30 and up. The buffer transform is reset to 0 only when the config sets
   * one, matching the case where presentFrame set it.
   */
  fun hideFrame(transaction: SurfaceTransaction, surfacePair: ValueHolder) {
    val surfaceLayer = surfacePair.first as SurfaceLayer
    transaction.setVisibility(surfaceLayer.control, false)
    transaction.setBuffer(surfaceLayer.control, null, null, null)
    val handle = surfaceLayer.control
    transaction.setLayer(handle, 0)
    if (Build.VERSION.SDK_INT >= 30) transaction.hide(handle)
    if ((delegateOrParams as RenderConfig).bufferTransform != null) {
      transaction.setBufferTransform(surfaceLayer.control, 0)
    }
  }

  /**
   * Must run on the main thread. The AtomicBoolean limits teardown to the first call. The layer
   * pair is taken out of the slot with getAndSet(null), so drawFrame sees no layers afterwards.
   * Both layers are hidden in a single committed transaction before their renderers are closed,
   * their display lists discarded and their surface controls released.
   */
  fun release() {
    val host = readyCallbacksOrView as LowLatencyView
    LowLatencyView.assertMainThread()

    if (!(savedStateOrReleased as AtomicBoolean).getAndSet(true)) {
      val slot = pendingActionsOrLayers as LayerPairSlot
      LowLatencyView.assertMainThread()
      val layers = (slot.current as AtomicReference<Any?>).getAndSet(null) as LayerPair?
      if (layers != null) {
        val transaction = if (Build.VERSION.SDK_INT >= 33) SurfaceProviders.PROVIDER.createTransaction() else SurfaceProviders.PROVIDER.createLegacyTransaction()
        val primary = layers.primary
        hideFrame(transaction, primary)
        val secondary = layers.secondary
        hideFrame(transaction, secondary)
        transaction.commit()
        // The host's rendering is invalidated once the hide is committed and before any layer
        // resource is freed.
        host.rendering.invalidate()
        (primary.second as BufferRenderer).close()
        (primary.third as RenderNode).discardDisplayList()
        (primary.fourth as RenderNode).discardDisplayList()
        (primary.first as SurfaceLayer).control.release()
        (secondary.second as BufferRenderer).close()
        (secondary.third as RenderNode).discardDisplayList()
        (secondary.fourth as RenderNode).discardDisplayList()
        (secondary.first as SurfaceLayer).control.release()
        return
      }
    }
  }

  companion object {
    /**
     * Fills container with the Play services error text for the current availability status. When
     * a resolution intent exists, it also adds a button that starts the intent; with no intent,
     * only the text is shown.
     */
    @JvmStatic
    fun showPlayServicesUnavailableMessage(container: MapView) {
      val checker = GoogleApiAvailability.getInstance()
      val context = container.context
      val status = checker.isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
      val message = ConnectionErrorMessages.getErrorMessage(context, status)
      val buttonText = ConnectionErrorMessages.getErrorDialogButtonMessage(context, status)
      val layout = LinearLayout(container.context)
      layout.orientation = LinearLayout.VERTICAL
      layout.layoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      container.addView(layout)
      val text = TextView(container.context)
      text.layoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      text.text = message
      layout.addView(text)
      val intent = checker.getErrorResolutionIntent(status, context, null)
      if (intent != null) {
        val button = Button(context)
        button.id = android.R.id.button1
        button.layoutParams =
          FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        button.text = buttonText
        layout.addView(button)
        button.setOnClickListener(StartIntentClickListener(context, intent))
      }
    }
  }
}
