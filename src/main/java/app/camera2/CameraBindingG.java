package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingGApi.
 */
public final class CameraBindingG extends CameraBindingGApi {
    public CameraBindingG(RenderPipeline pipeline) {
        super(pipeline);
    }
}
