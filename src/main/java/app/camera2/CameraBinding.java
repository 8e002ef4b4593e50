package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingApi.
 */
public final class CameraBinding extends CameraBindingApi {
    public CameraBinding(RenderPipeline pipeline) {
        super(pipeline);
    }
}
