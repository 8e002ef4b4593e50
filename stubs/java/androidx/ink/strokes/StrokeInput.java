// Stand-in for Jetpack Ink's stroke input (androidx.ink.strokes.StrokeInput): only the members this project calls.
// It holds one input sample in stroke coordinates.
package androidx.ink.strokes;

public final class StrokeInput {
    private final float x;
    private final float y;
    private final long elapsedTimeMillis;
    private final float strokeUnitLengthCm;
    private final float pressure;
    /** The tool type of the sample (a MotionEvent.TOOL_TYPE_* value). */
    public final int e;

    public StrokeInput(float x, float y, long elapsedTimeMillis, float strokeUnitLengthCm, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.elapsedTimeMillis = elapsedTimeMillis;
        this.strokeUnitLengthCm = strokeUnitLengthCm;
        this.pressure = pressure;
        this.e = toolType;
    }
}
