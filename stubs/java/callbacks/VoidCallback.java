// Stand-in for a library callback returning Void (renamed callbacks.VoidCallback): only the members this project calls.
package callbacks;

public interface VoidCallback {
    Object invoke(Object input);
}
