/*
 * Stores the RenderPipeline that subclasses pass up, as a public final field.
 */
package app.camera2;

import app.render.RenderPipeline;

public abstract class ComponentBase {
    public final RenderPipeline pipeline;

    public ComponentBase(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }
}
