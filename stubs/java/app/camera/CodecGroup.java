// Stand-in for the camera library's codec groups the video profile table is keyed by (renamed app.camera.CodecGroup):
// only the members this project calls.
package app.camera;

public enum CodecGroup {
    full, basic, mixed, compact, defaultFirst, defaultSecond
}
