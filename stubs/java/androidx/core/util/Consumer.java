// Stand-in for AndroidX core's consumer (androidx.core.util.Consumer): only the members this project calls.
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
