// Stand-in for an AndroidX futures completer (androidx.concurrent.futures, R8-shortened): a plain
// stand-in, failing the future is a no-op.
package androidx.concurrent.futures;

public class k_2<T> {
    public boolean c(Throwable t) {
        return false;
    }
}
