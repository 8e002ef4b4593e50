/*
 * Checks MercatorProjection on a world 256 units wide. Projecting then unprojecting must return
 * the input within 1e-9 degrees, and known points must land where the Mercator formulas put them.
 * Longitude maps linearly to x, so longitude 0 sits at the centre and 90 east sits three quarters
 * of the way across. North lies at smaller y, the top edge is the usual limit latitude, and x
 * beyond the world wraps.
 */
package geo

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MercatorProjectionTest {
    private val world = MercatorProjection(256.0)

    @Test
    fun projectingThenUnprojectingGivesThePositionBack() {
        // The points cover both hemispheres and a high latitude near the date line.
        for (position in listOf(LatLng(48.8566, 2.3522), LatLng(-33.8688, 151.2093), LatLng(70.0, -170.0))) {
            val back = world.unproject(world.project(position))
            assertEquals(position.latitude, back.latitude, 1e-9)
            assertEquals(position.longitude, back.longitude, 1e-9)
        }
    }

    @Test
    fun knownPointsLandWhereTheProjectionPutsThem() {
        val centre = world.project(LatLng(0.0, 0.0))
        assertEquals(listOf(128.0, 128.0), listOf(centre.x, centre.y))
        val east = world.project(LatLng(0.0, 90.0))
        // x = 128 + 90 / 360 × 256 = 192.
        assertEquals(192.0, east.x, 1e-9)
        assertEquals(true, world.project(LatLng(45.0, 0.0)).y < 128.0)
        val corner = world.unproject(WorldPoint(0.0, 0.0))
        // At y 0 the inverse gives atan(sinh(π)), about 85.0511 degrees, the limit where the
        // square map ends.
        assertEquals(85.0511287798, corner.latitude, 1e-9)
        assertEquals(-180.0, corner.longitude, 1e-9)
        // Past the world's edge the longitude wraps around.
        assertEquals(-144.0, world.unproject(WorldPoint(1.1 * 256.0, 128.0)).longitude, 1e-9)
    }
}
