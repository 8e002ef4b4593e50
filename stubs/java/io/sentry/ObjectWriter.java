// Stand-in for Sentry's object writer (io.sentry.ObjectWriter, R8 method names).
package io.sentry;

import java.io.IOException;

public interface ObjectWriter {
    ObjectWriter beginObject() throws IOException;

    ObjectWriter endObject() throws IOException;

    /** Name of the next field. */
    ObjectWriter y(String name) throws IOException;

    ObjectWriter o(String value) throws IOException;

    ObjectWriter z(boolean value) throws IOException;

    ObjectWriter t(Boolean value) throws IOException;

    ObjectWriter j(double value) throws IOException;

    ObjectWriter g(long value) throws IOException;

    ObjectWriter i(Number value) throws IOException;

    ObjectWriter k() throws IOException;

    /** Any value, written by its type. */
    ObjectWriter r(ILogger logger, Object value) throws IOException;

    void A(String indent);

    void setLenient(boolean lenient);
}
