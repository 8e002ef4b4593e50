package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingDApi.
 */
public final class CameraBindingD extends CameraBindingDApi {
    public CameraBindingD(RenderPipeline pipeline) {
        super(pipeline);
    }
}
