/*
 * Continuation that resumes a suspended emit: on resume it stores the result, sets the sign bit of
 * label, and calls emit on the held collector with a null value, passing itself so the call can
 * continue from its saved state.
 */
package camera;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final FlowCollector collector;

  public EmitContinuation(FlowCollector collector, Continuation continuation) {
    super(continuation);
    this.collector = collector;
  }

  @Override
  public final Object invokeSuspend(Object $result) {
    this.result = $result;
    this.label |= Integer.MIN_VALUE;
    return this.collector.emit((Object) null, this);
  }
}
