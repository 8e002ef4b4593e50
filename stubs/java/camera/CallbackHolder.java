// Stand-in for a camera library holder of a capture slot: only the members this project calls.
package camera;

public class CallbackHolder {
    public Object slot;
}
