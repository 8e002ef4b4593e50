// Stand-in for the camera pipeline's input ImageWriter release listener: only the members this project calls.
// A plain stand-in: a released image needs no further work here.
package camerainput;

import android.media.ImageWriter;

public final class ImageWriterListener implements ImageWriter.OnImageReleasedListener {
    private final ImageWriter imageWriter;
    private final int index;

    public ImageWriterListener(ImageWriter imageWriter, int index) {
        this.imageWriter = imageWriter;
        this.index = index;
    }

    @Override
    public void onImageReleased(ImageWriter writer) {
    }
}
