// Stand-in for AndroidX LifecycleRegistry: a plain stand-in with no observers, so handling an event
// is a no-op.
package androidx.lifecycle;

public class LifecycleRegistry {
    /**
     * AndroidX's registry moves its current state here; this one keeps no state.
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
    }
}
