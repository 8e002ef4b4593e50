// Stand-in for a CameraX value function (renamed functions.ValueFunction).
package functions;

public interface ValueFunction {
    Object apply(Object input);
}
