// Stand-in for androidx.graphics' image-reader buffer pool (renamed app.render.BufferPool): only the members this project calls.
package app.render;

import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import app.fence.BufferFence;
import java.util.HashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BufferPool {
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition bufferReleased = lock.newCondition();
    public ImageReader imageReader;
    public final HashMap<HardwareBuffer, Image> renderedImages = new HashMap<>();
    public int mode;

    public static void closeImage(Image image) {
        image.close();
    }

    /** Closes the image held for the buffer and wakes a waiter. */
    public void releaseBuffer(HardwareBuffer buffer, BufferFence fence) {
        lock.lock();
        try {
            Image image = renderedImages.remove(buffer);
            if (image != null) closeImage(image);
            bufferReleased.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
