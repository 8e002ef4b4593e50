// Stand-in for Sentry's object queue (io.sentry.cache.tape.ObjectQueue): only its element converter.
package io.sentry.cache.tape;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike tape's converter, whose methods may both throw IOException, from here declares no
 * IOException, so an implementation cannot throw it.
 */
public abstract class ObjectQueue {
    /** Converts queue elements to and from their stored bytes. */
    public interface Converter {
        /** Writes the element to the stream. */
        void toStream(Comparable value, OutputStream stream) throws IOException;

        /** Reads an element from its bytes. */
        Object from(byte[] bytes);
    }
}
