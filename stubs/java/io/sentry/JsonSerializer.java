// Stand-in for Sentry's JSON serializer (io.sentry.JsonSerializer, R8 method names): only the members this
// project calls; it writes and reads breadcrumbs as JSON objects.
package io.sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {
    /** Reads one object of the type. */
    public <T> T a(Reader reader, Class<T> type) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        BufferedReader lines = new BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            text.append(line);
        }
        // Only breadcrumbs can be read here, and any other type throws, whereas Sentry's
        // serializer has readers for many types.
        if (type != Breadcrumb.class) {
            throw new IllegalArgumentException("Cannot read " + type.getName());
        }
        JSONObject json = new JSONObject(text.toString());
        return type.cast(new Breadcrumb(json.getLong("timestamp"), json.optString("category", null),
                json.optString("message", null)));
    }

    /** Writes the object. */
    public void b(Object value, Writer writer) throws IOException, JSONException {
        if (!(value instanceof Breadcrumb)) {
            throw new IllegalArgumentException("Cannot write " + value);
        }
        Breadcrumb breadcrumb = (Breadcrumb) value;
        // The timestamp is written as epoch milliseconds here, whereas Sentry writes a
        // breadcrumb's timestamp as an ISO 8601 string.
        writer.write(new JSONObject().put("timestamp", breadcrumb.timestampMillis)
                .put("category", breadcrumb.category).put("message", breadcrumb.message).toString());
        writer.flush();
    }
}
