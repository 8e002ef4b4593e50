package dev.quanolor.flutter;

import java.util.function.Supplier;

/** Supplies a new cache for each thread. */
public final class ScratchBufferSupplier implements Supplier {
  @Override
public final Object get() {
        // Each call returns a fresh cache of 8,388,608, which is 8 x 1024 x 1024.
        return new BitmapCache(8_388_608);
    }
}
