// Stand-in for the camera library's duration formatting (renamed format.TimeFormat): only the members
// this project calls.
package format;

import java.util.Locale;

public final class TimeFormat {
    /** Formats a duration in microseconds as hours:minutes:seconds.milliseconds. */
    public static String formatDuration(long durationUs) {
        long ms = durationUs / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
