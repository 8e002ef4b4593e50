// Stand-in for AndroidX Lifecycle (androidx.lifecycle.Lifecycle): only the members this project
// calls.
package androidx.lifecycle;

public class Lifecycle {
    public enum Event {
        ON_PAUSE,
        ON_STOP
    }
}
