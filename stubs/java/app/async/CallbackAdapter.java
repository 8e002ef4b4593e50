// Stand-in for a CameraX futures function adapter (renamed app.async.CallbackAdapter): only the members this project calls.
package app.async;

public interface CallbackAdapter {
    Object invoke(Object input);
}
