// Stand-in for Sentry's object writer (io.sentry.ObjectWriter).
package io.sentry;

import java.io.IOException;

public interface ObjectWriter {
    ObjectWriter beginObject() throws IOException;

    ObjectWriter endObject() throws IOException;

    /** Name of the next field. */
    ObjectWriter name(String name) throws IOException;

    ObjectWriter value(String value) throws IOException;

    ObjectWriter value(boolean value) throws IOException;

    /** Sentry's value(Boolean), under its R8 name: a Kotlin class cannot override both boolean overloads. */
    ObjectWriter t(Boolean value) throws IOException;

    ObjectWriter value(double value) throws IOException;

    ObjectWriter value(long value) throws IOException;

    ObjectWriter value(Number value) throws IOException;

    ObjectWriter k() throws IOException;

    /** Any value, written by its type. */
    ObjectWriter value(ILogger logger, Object value) throws IOException;

    void setIndent(String indent);

    void setLenient(boolean lenient);
}
