// Stand-in for a camera session's preview setting (capture.PreviewMode): only named by CameraSession.
package capture;

public final class PreviewMode {
}
