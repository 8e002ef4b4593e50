// Stand-in for a camera plugin Pigeon API base built without the registrar (renamed
// app.camera2.CameraBindingFApi): no member is called.
package app.camera2;

public abstract class CameraBindingFApi {
}
