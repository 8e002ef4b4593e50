// Stand-in for a CameraX camera holder (renamed app.dispatch.CameraSession): only the members this project calls.
package app.dispatch;

import app.camera.CameraHandle;

public class CameraSession {
    public CameraHandle camera;
}
