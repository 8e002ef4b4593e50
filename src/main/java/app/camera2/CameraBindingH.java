package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingHApi.
 */
public final class CameraBindingH extends CameraBindingHApi {
    public CameraBindingH(RenderPipeline pipeline) {
        super(pipeline);
    }
}
