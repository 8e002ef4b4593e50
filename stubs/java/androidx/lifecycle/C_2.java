// Stand-in for AndroidX LiveData's Observer (R8 name androidx.lifecycle.C_2): told each value.
package androidx.lifecycle;

public interface C_2 {
    void a(Object value);
}
