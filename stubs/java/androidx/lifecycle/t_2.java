// Stand-in for AndroidX LifecycleOwner (R8 name androidx.lifecycle.t_2): a type only; no member is called.
package androidx.lifecycle;

public interface t_2 {
}
