// Stand-in for the camera plugin's Pigeon proxy-API codec (renamed app.camera2.CameraBindingCodec): the
// standard encoding, for the registrar it belongs to.
package app.camera2;

import app.render.RenderPipeline;
import io.flutter.plugin.common.StandardMessageCodec;

public final class CameraBindingCodec extends StandardMessageCodec {
    public final RenderPipeline registrar;

    public CameraBindingCodec(RenderPipeline registrar) {
        this.registrar = registrar;
    }
}
