/*
 * Holds a request id together with its touch-handler session and callback, all fixed at
 * construction.
 */
package dev.quanolor.flutter;

public final class PendingRequest {
  public final int requestId;
  public final InkTouchHandler session;
  public final k1.j_2 callback;

  public PendingRequest(int requestId, InkTouchHandler session, k1.j_2 callback) {
    this.requestId = requestId;
    this.session = session;
    this.callback = callback;
  }
}
