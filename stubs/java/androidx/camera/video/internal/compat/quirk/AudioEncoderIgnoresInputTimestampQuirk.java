// Stand-in for CameraX's device quirk marker (androidx.camera.video.internal.compat.quirk.AudioEncoderIgnoresInputTimestampQuirk):
// only the members this project calls.
package androidx.camera.video.internal.compat.quirk;

public class AudioEncoderIgnoresInputTimestampQuirk {
}
