// Stand-in for CameraX's surface config (androidx.camera.core.impl.SurfaceConfig), the value io.sentry.util.g_2.streamConfig
// builds: one stream of a format, a size class and a dynamic range.
package capture;

public record StreamConfig(StreamFormat format, CaptureSize size, DynamicRange range) {
}
