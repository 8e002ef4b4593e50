// Stand-in for AndroidX LifecycleOwner: a type only; no member is called.
package androidx.lifecycle;

public interface LifecycleOwner {
}
