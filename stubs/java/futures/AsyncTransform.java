// Stand-in for CameraX's async function (renamed futures.AsyncTransform): only the members this project calls.
package futures;

import concurrent.ListenableResult;

public interface AsyncTransform {
    ListenableResult apply(Object input);
}
