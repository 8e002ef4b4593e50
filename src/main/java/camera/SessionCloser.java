/*
 * Coroutine body that, when run, hands the captured CaptureSession to that session's own
 * SessionCallback and then completes with Unit. create makes a fresh copy bound to a new
 * continuation, invoke builds that copy and runs it at once, and invokeSuspend does the work
 * without suspending.
 */
package camera;

import capture.CaptureSession;
import capture.SessionCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SessionCloser extends SuspendLambda implements Function2<Object, Object, Object> {
  public final CaptureSession session;

  public SessionCloser(CaptureSession captureSession, Continuation continuation) {
    super(2, continuation);
    this.session = captureSession;
  }

  @Override
  public final Continuation create(Object obj, Continuation continuation) {
    return new SessionCloser(this.session, continuation);
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    SessionCloser sessionCloser = (SessionCloser) create((CoroutineScope) obj, (Continuation) obj2);
    Unit unit = Unit.INSTANCE;
    sessionCloser.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
    // Rethrows if the coroutine was resumed with a failure, so the callback never runs after an
    // error.
    kotlin.ResultKt.throwOnFailure(obj);
    CaptureSession captureSession = this.session;
    // A null session, or a session whose callback is null, makes this a no-op that still returns
    // Unit.
    if (captureSession != null) {
      SessionCallback sessionCallback = captureSession.callback;
      if (sessionCallback != null) {
        sessionCallback.handle(captureSession);
      }
    }
    return Unit.INSTANCE;
  }
}
