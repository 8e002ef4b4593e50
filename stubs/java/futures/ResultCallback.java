// Stand-in for CameraX's future callback (renamed futures.ResultCallback): only the members this project calls.
package futures;

public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
