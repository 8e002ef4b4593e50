/*
 * Adapts one target object to many callback interfaces. The constructor stores a target and an
 * integer kind, and each callback method casts the target to the type it expects and forwards the
 * event to it. Methods shared by several kinds (onImageAvailable, k, onSuccess, run) switch on
 * kind to pick the cast and the action, and a default branch takes every unlisted kind. The other
 * methods ignore kind entirely. Both fields are final and all mutable state lives in the targets,
 * so callers must pair each kind with the matching target type, or the cast fails with a
 * ClassCastException only when the callback fires.
 */
package app.camera;

import app.async.CallbackAdapter;

import android.app.Activity;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import audio.AudioInput;

import callbacks.VoidCallback;

import capture.PendingRequest;
import capture.RequestFailure;

import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import concurrency.FutureAdapters;

import concurrent.ListenableResult;

import credentials.CredentialResultHandler;
import credentials.CredentialSuccessHandler;

import dev.quanolor.flutter.EditorView;

import device.CameraRegistry;
import device.CameraUnit;
import device.ImageAvailableListener;
import device.ImageSource;

import executors.ExecutorProvider;

import flash.FlashWrapper;

import functions.VoidFunction;

import futures.AsyncTransform;
import futures.ImmediateResults;

import gps.LastKnownLocationRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.sentry.CompositePerformanceCollector;
import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.SentryFeedbackOptions;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.SentryTracer;
import io.sentry.Session;
import io.sentry.Span;
import io.sentry.SpanFinishedCallback;
import io.sentry.TransactionOptions;
import io.sentry.Y0;
import io.sentry.android.core.FeedbackShakeIntegration;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryPerformanceProvider;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Date;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import listeners.ResultConsumer;

import location.LocationServiceCheck;
import location.LocationUpdater;

import progress.ProgressListener;

import resources.StyledAttributes;

import results.ResultCallback;

import app.dispatch.CameraSession;

import support.CaptureProcessor;
import support.DispatchRunnable;
import support.ErrorCodes;

import surface.FutureHolder;
import surface.ResourceCloser;

import tasks.DeferredAction;

/**
 * Implements many callback interfaces at once; {@code kind} selects what a call does with {@code target}.
 */
public final class DelegatingCallback
        implements
            androidx.concurrent.futures.m_2,
            ImageAvailableListener,
            OnSuccessListener,
            CameraCallback,
            AsyncTransform,
            VoidFunction,
            CompletionCallback,
            MethodChannel.MethodCallHandler,
            OnCompleteListener,
            OnFailureListener,
            SpanFinishedCallback,
            io.sentry.android.core.z0_2,
            ScopeCallback,
            ResultCallback,
            io.sentry.util.f_2 {
    /**
     * Selector read by the switching methods; the listed cases are 0, 1, 3, 4, 5, 6, 7, 8, 10, 11,
     * 12, 20 and 26, and any other value falls to the default branch of whichever method is
     * called.
     */
    public final int kind;

    /**
     * Receiver of every forwarded call; its runtime type must match what the invoked method and
     * kind cast it to.
     */
    public final Object target;

    /**
     * No validation happens here, so a mismatched target or kind is only detected by a cast
     * failure when the callback runs.
     */
    public DelegatingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Overwrites whatever camera the session held before, including a non-null one.
     */
    @Override
    public void accept(CameraHandle camera) {
        ((CameraSession) this.target).camera = camera;
    }

    @Override
    public ListenableResult apply(Object obj) {
        // The target's invoke result is cast as is, so a result of another type throws here rather
        // than in the caller.
        return (ListenableResult) ((CallbackAdapter) this.target).invoke(obj);
    }

    @Override
    public void onResult(Object obj) {
        // A null Uri does nothing at all; the dialog keeps any screenshot chosen earlier.
        Uri uri = (Uri) obj;
        if (uri != null) {
            io.sentry.android.core.f_2 selection = (io.sentry.android.core.f_2) this.target;
            SentryOptions sentryOptions = (SentryOptions) selection.b;
            io.sentry.android.core.G0_2 dialog = (io.sentry.android.core.G0_2) selection.a;
            // -1 marks the size as unknown, and it stays -1 if the cursor is null, empty or lacks
            // a usable size column.
            long size = -1;
            try {
                // A null projection returns all columns, so the size column is looked up by name
                // below.
                Cursor cursor = dialog.getContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_size");
                            // getColumnIndex returns -1 when the provider exposes no size column,
                            // and a null cell is skipped so getLong never reads it.
                            if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                                size = cursor.getLong(columnIndex);
                            }
                        }
                    } catch (Throwable th) {
                        // Closes the cursor before rethrowing, attaching any close failure as
                        // suppressed, so the outer catch sees the original error.
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    cursor.close();
                }
            } catch (Throwable th) {
                io.sentry.util.a_2.t(th);
                sentryOptions
                        .getLogger()
                        .q(
                                SentryLevel.WARNING,
                                "Unable to determine the size of the selected screenshot, the attachment size limit is applied when the feedback is captured.",
                                th);
                // Resets the size because a failure after a partial read must count as unknown,
                // not as a measured value.
                size = -1;
            }
            SentryFeedbackOptions feedbackOptions = dialog.e;
            // Strictly greater, so a file exactly at the limit is accepted; with a limit of 1000,
            // a size of 5000 is dropped, while 1000 or an unknown -1 is kept.
            if (size > sentryOptions.getMaxAttachmentSize()) {
                sentryOptions
                        .getLogger()
                        .h(SentryLevel.WARNING, "Selected screenshot is larger than the maxAttachmentSize of %d bytes, dropping it.", Long.valueOf(sentryOptions.getMaxAttachmentSize()));
                // Duration 0 is Toast.LENGTH_SHORT; the dropped Uri is not stored, so any earlier
                // selection remains.
                Toast.makeText(dialog.getContext(), feedbackOptions.v, 0).show();
            } else {
                // Storing the Uri on the dialog is what attaches it; the button label is then
                // switched to the text from the feedback options.
                dialog.s = uri;
                ((Button) selection.c).setText(feedbackOptions.u);
            }
        }
    }

    @Override
    public void c() {
        // Runs the action only when the weakly held activity is still alive and every integration
        // condition holds.
        FeedbackShakeIntegration integration = (FeedbackShakeIntegration) this.target;
        Reference activityReference = integration.e;
        Activity activity;
        if (activityReference != null) {
            activity = (Activity) activityReference.get();
        } else {
            activity = null;
        }
        // A null flag counts as inactive, because only Boolean.TRUE blocks the action.
        Boolean feedbackActive = io.sentry.android.core.L_2.e.d;
        if (activity != null
                && integration.c != null
                && integration.d
                && !integration.b(activity)
                && !Boolean.TRUE.equals(feedbackActive)) {
            // Posted with runOnUiThread because this callback can arrive off the main thread.
            activity.runOnUiThread(new io.sentry.android.core.H_2(3, integration, activity));
        }
    }

    @Override
    public void execute(Span span) {
        // The collector is told about the span before any finishing decision, so it sees every
        // finished span.
        SentryTracer transaction = (SentryTracer) this.target;
        CompositePerformanceCollector collector = transaction.q;
        if (collector != null) {
            collector.d(span);
        }
        SentryTracer.FinishStatus finishStatus = transaction.f;
        TransactionOptions options = transaction.r;
        // With a non-null options.q, the transaction finishes through j(); otherwise it finishes
        // only when its status is already marked as finishing.
        if (options.q != null) {
            if (options.f) {
                // When options.f is set, finishing waits until every child span is done; one
                // unfinished child returns early and a later span finish checks again.
                ListIterator iterator = transaction.c.listIterator();
                while (iterator.hasNext()) {
                    Span child = (Span) iterator.next();
                    // A child counts as done when its f flag is set or its b field is non-null.
                    if (!child.f && child.b == null) {
                        return;
                    }
                }
            }
            transaction.j();
            return;
        }
        if (finishStatus.isFinishing) {
            transaction.q(finishStatus.spanStatus, null);
        }
    }

    @Override
    public Object e() {
        // Touches SentryPerformanceProvider's static state before returning the target.
        int ignored = SentryPerformanceProvider.f;
        return (Y0) this.target;
    }

    /**
     * Kind 1 counts and forwards images; every other kind runs the capture-processing branch.
     */
    @Override
    public void onImageAvailable(ImageSource source) {
        switch (this.kind) {
            case 1:
                {
                    ImageForwarder forwarder = (ImageForwarder) this.target;
                    // Only the counter update holds the forwarder's lock; the handler call runs
                    // outside it.
                    synchronized (forwarder.lock) {
                        forwarder.imageCount++;
                    }
                    forwarder.handleImageAvailable(source);
                    return;
                }
            default:
                {
                    CaptureProcessor processor = (CaptureProcessor) this.target;
                    try {
                        // acquireLatestImage can return null or throw IllegalStateException; both
                        // paths fail the current request with code 2 and the same message, and
                        // only the exception path records a cause.
                        CapturedImage image = source.acquireLatestImage();
                        StringBuilder builder = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
                        PendingRequest request = (PendingRequest) processor.currentRequest;
                        // Logs the current request id, or null when no request is pending, before
                        // acting on the image.
                        io.sentry.config.a_2.i(
                                "CaptureNode",
                                builder.append(request == null ? null : Integer.valueOf(request.requestId))
                                        .append(", image.isNull = ")
                                        .append(image == null)
                                        .toString());
                        if (image != null) {
                            processor.onImageReceived(image);
                        } else {
                            PendingRequest current = (PendingRequest) processor.currentRequest;
                            // Without a current request a missing image is only logged, since
                            // there is no request to fail.
                            if (current != null) {
                                int requestId = current.requestId;
                                CaptureException failure = new CaptureException(2, "Failed to acquire latest image", null);
                                processor.onRequestFailed(new RequestFailure(requestId, failure));
                            }
                        }
                    } catch (IllegalStateException e) {
                        PendingRequest request = (PendingRequest) processor.currentRequest;
                        if (request != null) {
                            CaptureException failure = new CaptureException(2, "Failed to acquire latest image", e);
                            processor.onRequestFailed(new RequestFailure(request.requestId, failure));
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public void onFlashApplied() {
        FlashWrapper wrapper = (FlashWrapper) this.target;
        // Completion runs under the wrapper lock even when no listener is pending; that case is
        // logged as a warning first.
        synchronized (wrapper.lock) {
            if (wrapper.pendingListener == null) {
                io.sentry.config.a_2.T("ScreenFlashWrapper", "apply: pendingListener is null!");
            }
            wrapper.completePending();
        }
    }

    @Override
    public Object k(androidx.concurrent.futures.k_2 completer) {
        // Each kind captures or hands off the completer and returns a label string describing the
        // future.
        switch (this.kind) {
            case 0:
                {
                    CameraService service = (CameraService) this.target;
                    service.lifecycle.stop();
                    // Checking isInitialized first avoids creating the lazily built rotation
                    // monitor just to shut it down.
                    if (service.rotationMonitor.isInitialized()) {
                        RotationMonitor monitor = (RotationMonitor) service.rotationMonitor.getValue();
                        synchronized (monitor.lock) {
                            monitor.listener.disable();
                            monitor.callbacks.clear();
                            // -1 resets the stored rotation, so the next reading after a restart
                            // is not compared against a stale value.
                            monitor.lastRotation = -1;
                        }
                    }
                    CameraRegistry registry = service.registry;
                    ListenableResult future;
                    synchronized (registry.lock) {
                        // With no cameras, the call reuses any deinit future already in progress,
                        // or else returns an already completed null future.
                        if (registry.cameras.isEmpty()) {
                            future = registry.deinitFuture;
                            if (future == null) {
                                future = ImmediateResults.NULL;
                            }
                        } else {
                            future = registry.deinitFuture;
                            if (future == null) {
                                // Kind 5 on the registry captures the completer that finishes this
                                // future; storing it lets repeated shutdown calls share one deinit
                                // future.
                                future = FutureAdapters.getFuture(new DelegatingCallback(registry, 5));
                                registry.deinitFuture = future;
                            }
                            // Cameras are moved into the releasing set before their release calls
                            // start, and the map is cleared only after the loop so iteration never
                            // sees a concurrent removal.
                            registry.releasingCameras.addAll(registry.cameras.values());
                            for (CameraUnit camera : (Collection<CameraUnit>) registry.cameras.values()) {
                                camera.release()
                                        .addListener(new DispatchRunnable(19, registry, camera), ExecutorProvider.directExecutor());
                            }
                            registry.cameras.clear();
                        }
                    }
                    // The service completer is resolved on the service executor once the registry
                    // deinit future finishes.
                    future.addListener(new DispatchRunnable(2, service, completer), service.executor);
                    return "CameraX shutdownInternal";
                }
            case 5:
                {
                    CameraRegistry registry = (CameraRegistry) this.target;
                    synchronized (registry.lock) {
                        // The completer is stored under the registry lock so the release listeners
                        // can complete it once all cameras are released.
                        registry.deinitCompleter = completer;
                    }
                    return "CameraRepository-deinit";
                }
            case 6:
                {
                    StyledAttributes attributes = (StyledAttributes) this.target;
                    // Work runs on the background executor; the uptime in the label distinguishes
                    // separate fetches of the same attributes.
                    ExecutorProvider.backgroundExecutor().execute(new DispatchRunnable(23, attributes, completer));
                    return attributes + " [fetch@" + SystemClock.uptimeMillis() + "]";
                }
            case 11:
                {
                    FutureHolder holder = (FutureHolder) this.target;
                    // The holder keeps the completer so it can set the future's value later.
                    holder.completer = completer;
                    return "SettableFuture hashCode: " + holder.hashCode();
                }
            case 12:
                ((ResourceCloser) this.target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            default:
                {
                    // Default kind: the release runs on the input's own executor, which completes
                    // the future from there.
                    AudioInput input = (AudioInput) this.target;
                    input.executor.execute(new DeferredAction(24, input, completer));
                    return "AudioSource-release";
                }
        }
    }

    @Override
    public void onComplete(Task task) {
        boolean successful = task.isSuccessful();
        LocationServiceCheck check = (LocationServiceCheck) this.target;
        // A failed task and a null response both report error code 3 with the same description.
        if (!successful) {
            String code = ErrorCodes.toCode(3);
            String description = ErrorCodes.toDescription(3);
            check.result.error(code, description, null);
            return;
        }
        SettingsResponse response = (SettingsResponse) task.getResult();
        if (response != null) {
            LocationSettingsStates states = response.result.states;
            // Null states count as unusable; with a_3 false and b true, success(true) is sent, and
            // it is false only when both flags are false.
            boolean primaryUsable = states != null && states.a_3;
            boolean secondaryUsable = states != null && states.b;
            Boolean usable = primaryUsable || secondaryUsable;
            check.result.success(usable);
            return;
        }
        String code = ErrorCodes.toCode(3);
        String description = ErrorCodes.toDescription(3);
        check.result.error(code, description, null);
    }

    @Override
    public void onFailure(Exception exc) {
        // The exception itself is neither logged nor passed on; the request is only given error
        // code 2.
        Log.e("Geolocator", "Error trying to get last the last known GPS location");
        ((LastKnownLocationRequest) this.target).reportError(2);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        ((EditorView) this.target).handleMethodCall(methodCall, result);
    }

    @Override
    public void onSuccess(Object obj) {
        // Kinds 7 and 8 behave the same way; the default casts the result to Location, which also
        // lets a null result through.
        switch (this.kind) {
            case 3:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((CredentialSuccessHandler) this.target, obj);
                return;
            case 4:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((CredentialResultHandler) this.target, obj);
                return;
            case 7:
                ((ProgressListener) this.target).invoke(obj);
                return;
            case 8:
                ((ProgressListener) this.target).invoke(obj);
                return;
            case 10:
                ((ResultConsumer) this.target).invoke(obj);
                return;
            case 20:
                {
                    // Kind 20 ignores the result and starts updates with the request the updater
                    // stored earlier.
                    LocationUpdater updater = (LocationUpdater) this.target;
                    updater.startUpdates(updater.pendingRequest);
                    return;
                }
            default:
                ((LastKnownLocationRequest) this.target).onLocation((Location) obj);
                return;
        }
    }

    @Override
    public void run(IScope iScope) {
        switch (this.kind) {
            case 26:
                {
                    // Kind 26 records the session start time only while the stored value is still
                    // 0, so later calls keep the first time recorded.
                    AtomicLong startTime = ((io.sentry.android.core.LifecycleWatcher) this.target).a;
                    if (startTime.get() == 0L) {
                        Session session = iScope.getSession();
                        if (session != null) {
                            Date started = session.a;
                            if (started != null) {
                                startTime.set(started.getTime());
                            }
                        }
                    }
                    return;
                }
            default:
                // Every kind other than 26 passes the shared AtomicBoolean target and the scope to
                // SentryAndroid.b.
                SentryAndroid.b((AtomicBoolean) this.target, iScope);
                return;
        }
    }

    @Override
    public Object applyAsVoid(Object obj) {
        // The cast to Void only succeeds when the target returns null, which is then what is
        // returned.
        return (Void) ((VoidCallback) this.target).invoke(obj);
    }
}
