// Stand-in for CameraX's internal camera (renamed device.CameraUnit): only the members this project calls.
package device;

import concurrent.ListenableResult;

public interface CameraUnit {
    ListenableResult release();
}
