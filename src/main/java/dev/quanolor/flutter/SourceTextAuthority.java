/*
 * Value type holding a handle, a generation and a revision. Equality and hash cover all three
 * fields, so a change to any of them makes two snapshots unequal.
 */
package dev.quanolor.flutter;

public final class SourceTextAuthority {
    public final long handle;
    public final int generation;
    public final long revision;

    public SourceTextAuthority(int generation, long handle, long revision) {
        this.handle = handle;
        this.generation = generation;
        this.revision = revision;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SourceTextAuthority)) return false;

        if (handle != ((SourceTextAuthority) other).handle) return false;

        if (generation != ((SourceTextAuthority) other).generation) return false;

        return revision == ((SourceTextAuthority) other).revision;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode keeps the upper 32 bits of handle and revision in the hash.
        var result = Long.hashCode(handle);
        result = result * 31 + generation;
        result = result * 31 + Long.hashCode(revision);
        return result;
    }

    @Override
    public final String toString() {
        return "SourceTextAuthority(handle=" + handle + ", generation=" + generation + ", revision=" + revision + ")";
    }
}
