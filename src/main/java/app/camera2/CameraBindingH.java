package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to ComponentBase.
 */
public final class CameraBindingH extends ComponentBase {
    public CameraBindingH(RenderPipeline pipeline) {
        super(pipeline);
    }
}
