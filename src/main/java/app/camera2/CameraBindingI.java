package app.camera2;

import app.render.RenderPipeline;

/**
 * Like its sibling bindings, adds no state of its own and hands the pipeline to ComponentBase.
 */
public final class CameraBindingI extends ComponentBase {
    public CameraBindingI(RenderPipeline pipeline) {
        super(pipeline);
    }
}
