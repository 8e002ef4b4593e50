/*
 * Holds one shared thread-local whose value on each thread is a BitmapCache, created lazily with
 * the argument 8,388,608.
 */
package dev.quanolor.flutter;

public abstract class ScratchBuffers {
    public static final ScratchBufferLocal threadLocal;

    static {
        ScratchBufferSupplier supplier = new ScratchBufferSupplier();
        threadLocal = new ScratchBufferLocal(supplier);
    }
}
