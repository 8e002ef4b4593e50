/*
 * Continuation that, on resume, records the result, sets the sign bit of label and calls a_2.f
 * again with null and 0L, passing itself so that call resumes.
 */
package camera;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitContinuation extends ContinuationImpl {
  public Object result;
  public int label;

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return io.sentry.config.a_2.f(null, 0L, this);
  }

  public WaitContinuation(Continuation continuation) {
    super(continuation);
  }
}
