// Stand-in for CameraX's CloseCameraDeviceOnCameraGraphCloseQuirk: a type only, looked up in the device quirks.
package androidx.camera.camera2.compat.quirk;

public final class CloseCameraDeviceOnCameraGraphCloseQuirk implements cameraimpl.Quirk {
}
