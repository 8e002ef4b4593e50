// Stand-in for the camera plugin's error reporter: report logs the error under its tag.
package app.camera2;

import android.util.Log;

public class ErrorReporter {
    public static void report(String tag, Throwable error) {
        Log.e(tag, error.getMessage(), error);
    }
}
