// Stand-in for Sentry's JSON-serializable type (io.sentry.JsonSerializable, R8 name Q_2).
package io.sentry;

import java.io.IOException;

public interface Q_2 {
    void serialize(ObjectWriter writer, ILogger logger) throws IOException;
}
