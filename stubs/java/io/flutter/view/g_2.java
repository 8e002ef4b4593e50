// Stand-in for the R8-merged helper class io.flutter.view.g_2: only the members this project calls.
package io.flutter.view;

public final class g_2 {
    /** Names an encoder state for messages; the stand-in names it by its number. */
    public static String D(int state) {
        return String.valueOf(state);
    }

    /** One step of a data class's hash: (hash + the float's hash) times factor. */
    public static int e(int hash, int factor, float value) {
        return (hash + Float.hashCode(value)) * factor;
    }
}
