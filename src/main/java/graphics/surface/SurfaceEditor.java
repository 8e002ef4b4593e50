package graphics.surface;

import android.view.SurfaceView;

import app.dispatch.MultiRoleHolder;

/**
 * The setters return the editor so calls can be chained, and build ends the chain.
 */
public interface SurfaceEditor {

  SurfaceHandle build();

  SurfaceEditor setParent(MultiRoleHolder holder);

  SurfaceEditor setName(String name);

  SurfaceEditor setParentSurfaceView(SurfaceView sfv);
}
