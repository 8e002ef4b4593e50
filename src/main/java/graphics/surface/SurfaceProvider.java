/*
 * Factory for surface editors and transactions. It offers two editor variants built from
 * differently configured objects and two transaction implementations, and each call returns a new
 * instance.
 */
package graphics.surface;

import app.diagnostics.ObjectWriterAdapter;

import app.dispatch.MultiRoleHolder;

import builders.SurfaceBuilderState;

public final class SurfaceProvider {

  public final SurfaceEditor createBuilder() {
    ObjectWriterAdapter adapter = new ObjectWriterAdapter(20, false);
    adapter.setPayload(new SurfaceBuilderState());
    return adapter;
  }

  public final SurfaceEditor createRequest() {
    return new MultiRoleHolder(21);
  }

  public final SurfaceTransaction createTransaction() {
    return new SurfaceControlTransaction();
  }

  public final SurfaceTransaction createLegacyTransaction() {
    return new LegacySurfaceTransaction();
  }
}
