// Stand-in for the camera pipeline's API 29 ImageWriter factory: only the members this project calls.
package imagewriterapi;

import android.media.ImageWriter;
import android.view.Surface;

public final class ImageWriterApi29 {
    private ImageWriterApi29() {
    }

    /** A writer for one image at a time in the given format. */
    public static ImageWriter newInstance(int format, Surface surface) {
        return ImageWriter.newInstance(surface, 1, format);
    }
}
