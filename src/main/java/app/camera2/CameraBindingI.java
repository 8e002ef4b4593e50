package app.camera2;

import app.render.RenderPipeline;

/**
 * Unlike its sibling bindings, this one extends ThreadGuard directly with the pipeline.
 */
public final class CameraBindingI extends ThreadGuard {
    public CameraBindingI(RenderPipeline pipeline) {
        super(pipeline);
    }
}
