// Stand-in for Sentry's queue file element converter (io.sentry.cache.tape.ObjectQueue.Converter, R8 name e_2).
package io.sentry.cache.tape;

import java.io.IOException;
import java.io.OutputStream;

public interface e_2 {
    /** Writes the element to the stream. */
    void c(Comparable value, OutputStream stream) throws IOException;

    /** Reads an element from its bytes. */
    Object h(byte[] bytes);
}
