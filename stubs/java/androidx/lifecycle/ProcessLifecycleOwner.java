// Stand-in for AndroidX ProcessLifecycleOwner (R8-shortened field names): only the members this
// project calls.
package androidx.lifecycle;

public class ProcessLifecycleOwner {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public LifecycleRegistry f;
}
