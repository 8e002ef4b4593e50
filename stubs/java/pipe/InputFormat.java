// Stand-in for the camera pipeline's input stream format: only the members this project calls.
package pipe;

import android.graphics.ImageFormat;

public final class InputFormat {
    /** An android.graphics.ImageFormat value. */
    public final int value;

    public InputFormat(int value) {
        this.value = value;
    }

    /** Name of an ImageFormat value, or UNKNOWN(value). */
    public static String formatName(int format) {
        switch (format) {
            case ImageFormat.PRIVATE:
                return "PRIVATE";
            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.JPEG:
                return "JPEG";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            default:
                return "UNKNOWN(" + format + ")";
        }
    }
}
