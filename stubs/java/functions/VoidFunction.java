// Stand-in for a CameraX function returning Void (renamed functions.VoidFunction): only the members this project calls.
package functions;

public interface VoidFunction {
    Object applyAsVoid(Object input);
}
