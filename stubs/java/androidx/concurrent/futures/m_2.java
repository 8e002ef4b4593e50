// Stand-in for AndroidX concurrent-futures' resolver (R8 name androidx.concurrent.futures.m_2): only the members this project calls.
package androidx.concurrent.futures;

/** Receives the completer of a new future and returns a description of the work. */
public interface m_2<T> {
    Object k(k_2<T> completer);
}
