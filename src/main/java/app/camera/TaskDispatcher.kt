/*
 * Defers one of many unrelated jobs behind a single Runnable. The constructor stores four untyped
 * values and an integer kind, and run() casts those values to the types that kind expects before
 * acting. A mismatch between kind and the stored values only surfaces at run time as a
 * ClassCastException. Several branches report their outcome instead of throwing, by posting to a
 * main-thread handler, counting down a CountDownLatch or completing a TaskCompletionSource.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Looper

import androidx.core.util.Consumer

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

import camera.CaptureCallbackWrapper
import app.capture.SessionEvent
import app.channel.ResultReply
import app.fence.BufferFence
import app.firebase.AppOptions
import app.firebase.AppResult
import app.firebase.FirebaseRegistry
import app.lookup.RequestLookup
import app.render.BufferPool
import app.render.BufferRenderer
import app.render.RenderedFrame
import app.request.RequestMetadata
import app.response.DescribeConfigResponse
import app.session.SessionCallback
import app.support.EventRouter

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.ScopesAdapter
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.ScreenshotEventProcessor

import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

/**
 * Runnable that carries up to four captured values and runs the task selected by [kind].
 */
class TaskDispatcher(
  @JvmField val first: Any?,
  @JvmField val second: Any?,
  @JvmField val third: Any?,
  @JvmField val fourth: Any?,
  @JvmField val kind: Int
) : Runnable {
  override fun run() {
    // Any kind not matched below, not only 15, falls through to the else branch.
    when (kind) {
      0 -> (first as CameraController).submit(
        second as CameraRequest,
        third as java.util.concurrent.Executor,
        fourth as SessionCallback
      )
      // Sends an error reply with second as the code, third as an optional message and fourth as
      // the details.
      1 -> (first as ResultReply).result.error(second as String, third as String?, fourth)
      2 -> {
        val bytes = first as ByteArray
        val marks = second as List<*>
        val view = third as dev.quanolor.flutter.EditorView
        val reply = fourth as io.flutter.plugin.common.MethodChannel.Result
        // Success and failure are both posted to the view's main handler, so the reply is not sent
        // from this runnable's thread.
        try {
          // Marks are encoded first, with a fresh rasterizer and each image mapped through
          // ResultMapper(9) to a DecodedImage. The result is passed with the raw bytes to
          // prepareLegacyInk, and an exception from either step goes to the error reply.
          val native = dev.quanolor.flutter.NativeCore.prepareLegacyInk(
            bytes,
            dev.quanolor.flutter.LegacyMarkEncoder
              .encode(marks, dev.quanolor.flutter.LegacyTextRasterizer()) { image ->
                app.async.ResultMapper(9)(image) as dev.quanolor.flutter.DecodedImage
              }
          )
          view.mainHandler.post { view.replyWithInk(reply, native) }
        } catch (e: Exception) {
          view.mainHandler.post { view.replyWithError(reply, e) }
        }
      }
      3 -> {
        val view = first as dev.quanolor.flutter.EditorView
        // The view is closed before the error reply is sent. The message may be null, and the
        // details come from the mapper using fourth as a string.
        view.close()
        val error = third as Exception
        val message = error.message
        val details = dev.quanolor.flutter.AnnotationFailureMapper.methodFailure(fourth as String, error)
        (second as io.flutter.plugin.common.MethodChannel.Result).error("study_pdf", message, details)
      }
      4 -> {
        val uri = first as android.net.Uri
        val resolver = second as android.content.ContentResolver
        val plugin = third as dev.quanolor.flutter.QuanoLorPlugin
        val main = plugin.mainHandler
        val reply = fourth as io.flutter.plugin.common.MethodChannel.Result
        val bytes = try {
          // Only content URIs whose resolved MIME type starts with image/ are read. A null type
          // becomes empty and fails this check.
          if (uri.scheme != "content" || !resolver.getType(uri).orEmpty().startsWith("image/")) {
            throw IllegalStateException("Choose an image")
          }
          resolver.openInputStream(uri)?.use { input ->
            val output = java.io.ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
              // The limit is checked before writing. For example, with 16777000 bytes buffered, an
              // 8192-byte read gives 16785192, which is above 16 MiB, so that chunk is never
              // copied.
              if (output.size() + read > 16777216) throw IllegalStateException("Image exceeds 16 MiB")
              output.write(buffer, 0, read)
              read = input.read(buffer)
            }
            // A stream that ends immediately yields no bytes and counts as an error. A null stream
            // from openInputStream gives "Cannot read image".
            output.toByteArray().takeIf { it.isNotEmpty() } ?: throw IllegalStateException("Empty image")
          } ?: throw IllegalStateException("Cannot read image")
        } catch (e: Exception) {
          main.post { plugin.replyWithError(reply, e) }
          // Returning here keeps the success post below from running after an error reply.
          return
        }
        main.post { plugin.replyWithImage(reply, bytes) }
      }
      5 -> {
        val pool = first as BufferPool
        val renderer = second as BufferRenderer?
        @Suppress("UNCHECKED_CAST")
        val callback = third as Consumer<RenderedFrame>
        val modeRef = fourth as Ref.IntRef
        // withLock is inline, so each return inside releases the lock and leaves run entirely.
        pool.lock.withLock {
          val reader = pool.imageReader ?: return
          // The loop rechecks the count after each wait, so it only proceeds once fewer rendered
          // images are held than the reader allows.
          while (pool.renderedImages.size >= reader.maxImages) pool.bufferReleased.await()
          val image = reader.acquireNextImage() ?: return
          // An image without a hardware buffer is closed at once, and nothing is presented or
          // reported.
          val buffer = image.hardwareBuffer ?: run {
            BufferPool.closeImage(image)
            return
          }
          // If this buffer was already mapped, the image it replaced is closed, so only the newest
          // image stays tied to the buffer.
          pool.renderedImages.put(buffer, image)?.let { BufferPool.closeImage(it) }
          val fence =
            if (android.os.Build.VERSION.SDK_INT >= 33) BufferFence(image.fence) else null
          renderer?.present(buffer, fence)
          // A result of 0 or 8 is reported as status 0, anything else as status 1.
          callback.accept(RenderedFrame(buffer, fence, if (modeRef.element == 0 || modeRef.element == 8) 0 else 1))
          // The buffer is released right after the callback when the pool mode is 1 or when the
          // reader holds a single image.
          if (pool.mode == 1) pool.releaseBuffer(buffer, fence)
          if (reader.maxImages == 1) pool.releaseBuffer(buffer, fence)
        }
      }
      6 -> {
        val observer = first as EnvelopeFileObserverIntegration
        val scopes = second as ScopesAdapter
        val options = third as SentryOptions
        val path = fourth as String
        val lock = observer.d
        lock.b()
        // The lock is closed on both the normal and the failing path. A failure while closing
        // after an error is attached as suppressed to the original throwable, which is then
        // rethrown.
        try {
          if (!observer.c) observer.b(scopes, options, path)
        } catch (t: Throwable) {
          try {
            lock.close()
          } catch (suppressed: Throwable) {
            t.addSuppressed(suppressed)
          }
          throw t
        }
        lock.close()
      }
      7 -> {
        // Nothing is captured once the profiler reports closed. Otherwise a ProfileChunk built
        // from the chunk's fields and the options goes to captureProfileChunk.
        if (!(first as io.sentry.android.core.AndroidContinuousProfiler).isClosed.get()) {
          val chunk = third as io.sentry.w0
          (second as IScopes).captureProfileChunk(
            io.sentry.ProfileChunk(
              chunk.a,
              chunk.b,
              chunk.d,
              chunk.c,
              chunk.e,
              chunk.f,
              fourth as SentryOptions
            ).also { it.u = chunk.g }
          )
        }
      }
      8 -> {
        @Suppress("UNCHECKED_CAST")
        val screenshot = second as java.util.concurrent.atomic.AtomicReference<Any?>
        val activity = third as android.app.Activity
        val latch = fourth as java.util.concurrent.CountDownLatch
        val processor = first as ScreenshotEventProcessor
        // countDown runs in finally, so a thread waiting on the latch is released even when the
        // screenshot call throws. In that case the reference keeps its previous value.
        try {
          screenshot.set(processor.a(activity))
        } finally {
          latch.countDown()
        }
      }
      9 -> {
        val window = first as android.view.Window
        val decorView = window.peekDecorView()
        // Without a decor view this branch does nothing and leaves the window callback unchanged.
        if (decorView != null) {
          window.callback = second as android.view.Window.Callback
          io.sentry.android.core.internal.util.j_2.b(
            decorView,
            third as Runnable,
            fourth as io.sentry.android.core.T_2
          )
        }
      }
      10 -> {
        val view = first as android.view.View
        val canvas = second as android.graphics.Canvas
        val logger = third as ILogger
        val latch = fourth as java.util.concurrent.CountDownLatch
        // Draw failures are logged instead of propagated, and the latch is released either way.
        try {
          view.draw(canvas)
        } catch (e: Throwable) {
          logger.q(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", e)
        } finally {
          latch.countDown()
        }
      }
      11 -> {
        val options = second as AppOptions
        @Suppress("UNCHECKED_CAST")
        val results = fourth as TaskCompletionSource<AppResult>
        val registry = first as FirebaseRegistry
        val firebaseOptions: FirebaseOptions
        val pluginKey: String?
        try {
          // If building the options or reading pluginName fails, results completes with that
          // exception before any app is initialized.
          firebaseOptions =
            FirebaseOptions.Builder().setApiKey(options.apiKey).setApplicationId(options.applicationId)
              .setDatabaseUrl(options.databaseUrl).setGcmSenderId(options.gcmSenderId)
              .setProjectId(options.projectId).setStorageBucket(options.storageBucket)
              .setGaTrackingId(options.gaTrackingId).build()
          try {
            // Looper.prepare throws if this thread already has a looper, and that case is ignored.
            Looper.prepare()
          } catch (_: Exception) {
          }
          pluginKey = options.pluginName
        } catch (e: Exception) {
          results.setException(e)
          return
        }
        val appName = third as String
        try {
          // The plugin name is recorded under the app name before initialization, and only when it
          // is non-null.
          pluginKey?.let { FirebaseRegistry.pluginNames.put(appName, it) }
          val nativeApp = FirebaseApp.initializeApp(registry.context, firebaseOptions, appName)
          val pigeonTask = TaskCompletionSource<AppResult>()
          // describeApp runs on the shared thread pool while this thread blocks in Tasks.await for
          // its result, which then completes results. Any failure here, including from
          // initializeApp, completes results exceptionally instead.
          FlutterFirebasePlugin.cachedThreadPool.execute { registry.describeApp(nativeApp, pigeonTask) }
          results.setResult(Tasks.await(pigeonTask.task))
        } catch (e: Exception) {
          results.setException(e)
        }
      }
      // Kinds 12 and 14 just forward the capture outcome to the wrapped callback.
      12 -> (first as CaptureCallbackWrapper).callback.onCaptureCompleted(
        second as CameraCaptureSession,
        third as CaptureRequest,
        fourth as TotalCaptureResult
      )
      13 -> {
        // The request metadata is mapped to an id first, and the session event is then routed
        // under that id. The else branch does the same for a config response.
        val id = (second as RequestLookup).idOf(third as RequestMetadata)
        (first as EventRouter).routeSessionEvent(id, fourth as SessionEvent)
      }
      14 -> (first as CaptureCallbackWrapper).callback.onCaptureFailed(
        second as CameraCaptureSession,
        third as CaptureRequest,
        fourth as CaptureFailure
      )
      else -> {
        val id = (second as RequestLookup).idOf(third as RequestMetadata)
        (first as EventRouter).routeResult(id, fourth as DescribeConfigResponse)
      }
    }
  }
}
