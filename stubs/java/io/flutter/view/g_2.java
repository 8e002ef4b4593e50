// Stand-in for the R8-merged helper class io.flutter.view.g_2: only the members this project calls.
package io.flutter.view;

import capture.CaptureSetBuilder;
import capture.CaptureSize;
import capture.DynamicRange;
import capture.StreamConfig;
import capture.StreamFormat;
import java.util.ArrayList;

public final class g_2 {
    /** Names an encoder state for messages; the stand-in names it by its number. */
    public static String D(int state) {
        return String.valueOf(state);
    }

    /** One step of a data class's hash: (hash + the float's hash) times factor. */
    public static int e(int hash, int factor, float value) {
        return (hash + Float.hashCode(value)) * factor;
    }

    /** Adds a stream and then one of the given format, size and range (the camera library's outlined step). */
    public static void x(CaptureSetBuilder builder, StreamConfig stream, StreamFormat format, CaptureSize size, DynamicRange range) {
        builder.add(stream);
        builder.add(io.sentry.util.g_2.streamConfig(format, size, range));
    }

    /** Ends a combination: adds it to the list and starts the next one. */
    public static CaptureSetBuilder j(ArrayList list, CaptureSetBuilder builder) {
        list.add(builder);
        return new CaptureSetBuilder();
    }
}
