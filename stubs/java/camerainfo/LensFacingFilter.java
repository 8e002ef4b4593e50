// Stand-in for CameraX's lens-facing camera filter (renamed camerainfo.LensFacingFilter): filters are equal
// when they select the same lens facing.
package camerainfo;

public final class LensFacingFilter {
    public final int lensFacing;

    public LensFacingFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LensFacingFilter && ((LensFacingFilter) other).lensFacing == lensFacing;
    }

    @Override
    public int hashCode() {
        return lensFacing;
    }
}
