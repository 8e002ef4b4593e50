package dev.quanolor.flutter;

public final class RangeLookup {
    public final int[] lineStarts;
    public final boolean[] blocked;
    public final int[] startMarks;
    public final int[] endMarks;

    public RangeLookup(int[] lineStarts, boolean[] blocked, int[] startMarks, int[] endMarks, int[] dropped) {
        this.lineStarts = lineStarts;
        this.blocked = blocked;
        this.startMarks = startMarks;
        this.endMarks = endMarks;
    }

    /**
     * Returns null for an out-of-range or blocked index, or when no interval is found. lineStarts
     * must be sorted ascending for the searches below.
     */
    public final kotlin.ranges.IntRange rangeFor(int index) {
        if (index < 0 || index >= blocked.length || blocked[index]) return null;

        var lineStart = lineStarts[index];
        kotlin.ranges.IntProgression interval = TextLayoutTaskKt.segmentAt(startMarks, lineStart);
        if (interval == null) return null;

        kotlin.ranges.IntProgression endInterval = TextLayoutTaskKt.segmentAt(endMarks, lineStart);
        if (endInterval != null) interval = endInterval;

        // last entry starting at or before the interval's first position
        var low = 0;
        var high = lineStarts.length;
        while (low < high) {
            var mid = (low + high) >>> 1;
            if (lineStarts[mid] <= interval.getFirst()) low = mid + 1;
            else high = mid;
        }
        // With lineStarts {0,10,20} and first position 12, low ends at 2, so startIndex is 1. A
        // value of -1 means the interval starts before every entry.
        var startIndex = low - 1;

        // first entry starting after the interval's last position
        var target = interval.getLast() + 1;
        low = 0;
        high = lineStarts.length;
        while (low < high) {
            var mid = (low + high) >>> 1;
            if (lineStarts[mid] < target) low = mid + 1;
            else high = mid;
        }
        // With last position 25, target is 26 and endIndex is 3, one past the last entry.
        var endIndex = low;

        // lineStarts may be longer than blocked, so endIndex is checked against blocked.length.
        return startIndex >= 0 && endIndex > startIndex && endIndex <= blocked.length ? kotlin.ranges.RangesKt.until(startIndex, endIndex) : null;
    }
}
