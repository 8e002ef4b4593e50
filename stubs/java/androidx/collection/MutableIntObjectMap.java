// Stand-in for androidx.collection's int-keyed map (MutableIntObjectMap), as its inlined set uses it:
// only the members this project calls. Keys and values live in parallel arrays at one slot each.
package androidx.collection;

import java.util.Arrays;

public final class MutableIntObjectMap {
    /** Keys by slot. */
    public int[] b = new int[8];
    /** Values by slot. */
    public Object[] c = new Object[8];

    private int size;

    /** The slot of key: its current slot, or a new slot at the end (the caller then fills it). */
    public int b(int key) {
        for (int slot = 0; slot < size; slot++) {
            if (b[slot] == key) return slot;
        }
        if (size == b.length) {
            b = Arrays.copyOf(b, size * 2);
            c = Arrays.copyOf(c, size * 2);
        }
        return size++;
    }
}
