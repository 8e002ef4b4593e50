// Stand-in for Jetpack Ink's motion-event-to-stroke-input converter (R8-named f0.d_2): only the members this project calls.
package f0;

import android.graphics.Matrix;
import android.view.MotionEvent;
import androidx.ink.strokes.StrokeInput;

public final class d_2 {
    public d_2() {
    }

    /**
     * The sample of one pointer as a stroke input: historyIndex below the history size picks a
     * batched sample, otherwise the current one. The position is mapped from world into stroke
     * coordinates through the inverse of strokeToWorld, and the time is made relative to
     * startTimeMillis.
     */
    public StrokeInput E(MotionEvent event, int pointerIndex, int historyIndex, Matrix strokeToWorld,
            long startTimeMillis, float strokeUnitLengthCm) {
        boolean historical = historyIndex < event.getHistorySize();
        float[] point = {
            historical ? event.getHistoricalX(pointerIndex, historyIndex) : event.getX(pointerIndex),
            historical ? event.getHistoricalY(pointerIndex, historyIndex) : event.getY(pointerIndex),
        };
        Matrix worldToStroke = new Matrix();
        if (strokeToWorld.invert(worldToStroke)) {
            worldToStroke.mapPoints(point);
        }
        long time = historical ? event.getHistoricalEventTime(historyIndex) : event.getEventTime();
        float pressure = historical
            ? event.getHistoricalPressure(pointerIndex, historyIndex)
            : event.getPressure(pointerIndex);
        return new StrokeInput(point[0], point[1], time - startTimeMillis, strokeUnitLengthCm, pressure,
            event.getToolType(pointerIndex));
    }
}
