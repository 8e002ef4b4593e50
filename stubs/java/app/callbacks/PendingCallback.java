// Stand-in for the front-buffered renderer's caller callback run once the queue is drained (renamed
// app.callbacks.PendingCallback): the caller implements it.
package app.callbacks;

public interface PendingCallback {
    void invoke();
}
