/*
 * Builds pressure-preview paths from packets of doubles that the source function returns for the
 * current cursor. In a packet, entry 0 is the next cursor and entry 1 is the number of committed
 * values. The committed commands are appended to path cumulatively, and the remaining values
 * rebuild overlayPath on each update. Command 0 draws a circle from x, y and radius, and command 1
 * draws a closed quadrilateral from four points.
 */
package dev.quanolor.flutter;

import android.graphics.Paint;
import android.graphics.Path;

public final class PreviewPathRenderer {
    public final kotlin.jvm.functions.Function1 _source;
    public final Path path = new Path();
    public final Path overlayPath = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public long revision = -1;
    public int cursor;

    public PreviewPathRenderer(kotlin.jvm.functions.Function1 source) {
        this._source = source;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The values {0, 5, 5, 2} add a circle centred at (5, 5) with radius 2, leaving index at 4. A
     * command whose operands would run past end throws.
     */
    public static void appendCommands(Path path, double[] values, int start, int end) {
        var index = start;
        while (index < end) {
            var command = values[index++];
            if (command == 0) {
                var nextIndex = index + 3;
                if (nextIndex > end) throw new IllegalStateException("Check failed.");
                path.addCircle((float) values[index], (float) values[index + 1], (float) values[index + 2], Path.Direction.CW);
                index = nextIndex;
            } else if (command == 1) {
                // One value for each coordinate of the four corners.
                var nextIndex = index + 8;
                if (nextIndex > end) throw new IllegalStateException("Check failed.");
                path.moveTo((float) values[index], (float) values[index + 1]);
                for (var vertex = 1; vertex < 4; vertex++) {
                    var pointIndex = index + vertex * 2;
                    path.lineTo((float) values[pointIndex], (float) values[pointIndex + 1]);
                }
                path.close();
                index = nextIndex;
            } else {
                throw new IllegalStateException("Invalid pressure preview command");
            }
        }
    }

    public final void update(long requestedRevision) {
        // An unchanged revision skips the source call entirely.
        if (revision == requestedRevision) return;

        var packet = (double[]) _source.invoke(cursor);
        if (packet.length < 2) throw new IllegalStateException("Check failed.");
        var nextCursor = (int) packet[0];
        // If packet[1] is 3, committedEnd is 5, so the committed values are at indices 2 to 4 and
        // the overlay starts at 5.
        var committedEnd = 2 + (int) packet[1];
        // The cursor may not move backwards, and the committed count must fit within the packet.
        if (nextCursor < cursor || 2 > committedEnd || committedEnd > packet.length)
            throw new IllegalStateException("Check failed.");
        appendCommands(path, packet, 2, committedEnd);
        // The cursor advances once the committed shapes are in path, so a bad overlay tail does
        // not have them added again; the revision only after both appends return.
        cursor = nextCursor;
        // Only the overlay is cleared, because committed shapes accumulate in path across updates.
        overlayPath.reset();
        appendCommands(overlayPath, packet, committedEnd, packet.length);
        revision = requestedRevision;
    }
}
