package app.camera2;

import app.render.RenderPipeline;

/**
 * Adds no state of its own and hands the pipeline straight to CameraBindingCApi.
 */
public final class CameraBindingC extends CameraBindingCApi {
    public CameraBindingC(RenderPipeline pipeline) {
        super(pipeline);
    }
}
