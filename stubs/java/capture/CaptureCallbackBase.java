// Stand-in for the camera library's capture callback base class (renamed capture.CaptureCallbackBase):
// only the members this project calls.
package capture;

public class CaptureCallbackBase {
}
