package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to ComponentBase.
 */
public final class CameraBindingC extends ComponentBase {
    public CameraBindingC(RenderPipeline pipeline) {
        super(pipeline);
    }
}
