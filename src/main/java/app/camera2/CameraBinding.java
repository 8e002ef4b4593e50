package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to ComponentBase.
 */
public final class CameraBinding extends ComponentBase {
    public CameraBinding(RenderPipeline pipeline) {
        super(pipeline);
    }
}
