// Stand-in for AndroidX LiveData's Observer: told each value.
package androidx.lifecycle;

public interface Observer {
    void onChanged(Object value);
}
