// Stand-in for CameraX's surface config types (SurfaceConfig.ConfigType, renamed capture.StreamFormat): only the members this project calls.
package capture;

public enum StreamFormat {
    PRIV, YUV, JPEG, JPEG_R
}
