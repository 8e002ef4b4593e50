// Stand-in for the camera plugin's result wrapper: only the members this project calls.
package app.camera2;

import results.ResultCompleter;

public class AnalysisResult {
    public boolean isFailure;
    public Throwable exception;

    /** Completes the completer's future with the value. */
    public static void complete(Object value, ResultCompleter completer) {
        completer.set(value);
    }

    /** Fails the completer's future. */
    public static void fail(ResultCompleter completer, Throwable failure) {
        completer.setException(failure);
    }
}
