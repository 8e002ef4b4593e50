// Stand-in for the camera library's precondition checks (renamed check.Checks): only the members this
// project calls.
package check;

public final class Checks {
    public static void checkArgument(boolean condition, Object message) {
        if (!condition) throw new IllegalArgumentException(String.valueOf(message));
    }

    public static void checkState(boolean condition, Object message) {
        if (!condition) throw new IllegalStateException(String.valueOf(message));
    }
}
