package dev.quanolor.flutter;

/** Creates each thread's cache lazily from the supplier. */
public final class ScratchBufferLocal extends ThreadLocal {
  public final ScratchBufferSupplier factory;

  public ScratchBufferLocal(ScratchBufferSupplier factory) {
        this.factory = factory;
    }

  @Override
public final Object initialValue() {
        // Runs on each thread's first get, so threads never share a cache.
        return this.factory.get();
    }
}
