// Stand-in for a callback registered with the engine registry (core.EngineCallback): its settings and kind.
package core;

import app.camera.EngineConfig;

public final class EngineCallback {
    public final EngineConfig config;
    public final int kind;

    public EngineCallback(EngineConfig config, int kind) {
        this.config = config;
        this.kind = kind;
    }
}
