// Stand-in for Sentry's replay recorder config (io.sentry.android.replay.ScreenshotRecorderConfig):
// only the members this project calls.
package io.sentry.android.replay;

public final class ScreenshotRecorderConfig {
    public int recordingWidth;
    public int recordingHeight;
    public int frameRate;
    public int bitRate;
}
