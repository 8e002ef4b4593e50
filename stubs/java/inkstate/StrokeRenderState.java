// Stand-in for the state Jetpack Ink draws an in-progress stroke from (renamed inkstate.StrokeRenderState):
// only the members this project calls.
package inkstate;

import androidx.ink.strokes.InProgressStroke;

public final class StrokeRenderState {
    public final InProgressStroke stroke;
    public boolean canceled;
    /** The brush animation period, 0 for none. */
    public long durationMillis;
    public long ageMillis;

    public StrokeRenderState(InProgressStroke stroke) {
        this.stroke = stroke;
    }
}
