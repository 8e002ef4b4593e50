package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingEApi.
 */
public final class CameraBindingE extends CameraBindingEApi {
    public CameraBindingE(RenderPipeline pipeline) {
        super(pipeline);
    }
}
