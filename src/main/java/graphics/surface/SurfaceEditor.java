package graphics.surface;

import android.view.SurfaceView;

import app.dispatch2.MultiRoleHolder;

/**
 * The setters return the editor so calls can be chained, and createSurface ends the chain.
 */
public interface SurfaceEditor {

  SurfaceHandle createSurface();

  SurfaceEditor setColor(MultiRoleHolder holder);

  SurfaceEditor setName(String name);

  SurfaceEditor setSurfaceView(SurfaceView sfv);
}
