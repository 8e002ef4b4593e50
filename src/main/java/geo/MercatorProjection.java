/*
 * Converts between latitude/longitude and spherical Mercator world coordinates. project and
 * unproject are inverse formulas, and both are scaled by worldSize, so the two calls must use the
 * same projection instance.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;

// Spherical Mercator projection onto a square world whose side is worldSize.
public final class MercatorProjection {

    public final double worldSize;

    public MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    public final LatLng unproject(WorldPoint worldPoint) {
        return new LatLng(90 - Math.toDegrees(Math.atan(Math.exp(-((0.5 - (worldPoint.y / this.worldSize)) * 2 * Math.PI))) * 2), (worldPoint.x / this.worldSize - 0.5) * 360);
    }

    public final WorldPoint project(LatLng latLng) {
        // With worldSize 256, latitude 0 and longitude 0 give sin 0 = 0 and log 1 = 0, which
        // yields the centre point (128, 128); higher latitudes give smaller y because of the
        // negated divisor.
        return new WorldPoint((latLng.longitude / 360 + 0.5) * this.worldSize, (0.5 * Math.log((1 + Math.sin(Math.toRadians(latLng.latitude))) / (1 - Math.sin(Math.toRadians(latLng.latitude)))) / -(2 * Math.PI) + 0.5) * this.worldSize);
    }
}
