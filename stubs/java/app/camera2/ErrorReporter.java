// Stand-in for the camera plugin's error reporter: a plain stand-in, report is a no-op.
package app.camera2;

public class ErrorReporter {
    public static void report(String tag, Throwable error) {
    }
}
