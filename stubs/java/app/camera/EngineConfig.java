// Stand-in for the engine callback's settings (renamed app.camera.EngineConfig): the kind it is made with.
package app.camera;

public final class EngineConfig {
    public final int kind;

    public EngineConfig(int kind) {
        this.kind = kind;
    }
}
