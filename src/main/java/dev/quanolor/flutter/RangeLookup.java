package dev.quanolor.flutter;

public final class RangeLookup {
    public final int[] offsets;
    public final boolean[] omitted;
    public final int[] characterSegments;
    public final int[] wordSegments;

    public RangeLookup(int[] offsets, boolean[] omitted, int[] characterSegments, int[] wordSegments, int[] lines) {
        this.offsets = offsets;
        this.omitted = omitted;
        this.characterSegments = characterSegments;
        this.wordSegments = wordSegments;
    }

    /**
     * Returns null for an out-of-range or omitted index, or when no interval is found. offsets
     * must be sorted ascending for the searches below.
     */
    public final kotlin.ranges.IntRange rangeFor(int index) {
        if (index < 0 || index >= omitted.length || omitted[index]) return null;

        var offset = offsets[index];
        kotlin.ranges.IntProgression interval = TextLayoutTaskKt.segmentAt(characterSegments, offset);
        if (interval == null) return null;

        kotlin.ranges.IntProgression wordInterval = TextLayoutTaskKt.segmentAt(wordSegments, offset);
        if (wordInterval != null) interval = wordInterval;

        // last entry starting at or before the interval's first position
        var low = 0;
        var high = offsets.length;
        while (low < high) {
            var mid = (low + high) >>> 1;
            if (offsets[mid] <= interval.getFirst()) low = mid + 1;
            else high = mid;
        }
        // With offsets {0,10,20} and first position 12, low ends at 2, so startIndex is 1. A
        // value of -1 means the interval starts before every entry.
        var startIndex = low - 1;

        // first entry starting after the interval's last position
        var target = interval.getLast() + 1;
        low = 0;
        high = offsets.length;
        while (low < high) {
            var mid = (low + high) >>> 1;
            if (offsets[mid] < target) low = mid + 1;
            else high = mid;
        }
        // With last position 25, target is 26 and endIndex is 3, one past the last entry.
        var endIndex = low;

        // offsets may be longer than omitted, so endIndex is checked against omitted.length.
        return startIndex >= 0 && endIndex > startIndex && endIndex <= omitted.length ? kotlin.ranges.RangesKt.until(startIndex, endIndex) : null;
    }
}
