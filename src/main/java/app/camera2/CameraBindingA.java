package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingAApi.
 */
public final class CameraBindingA extends CameraBindingAApi {
    public CameraBindingA(RenderPipeline pipeline) {
        super(pipeline);
    }
}
