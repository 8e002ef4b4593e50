/*
 * Pins the value rules of camera identifiers, zoom values, size holders and name pairs. It covers
 * which constructions and accessors throw, with which messages, and what equality and hashCode
 * compare. It also fixes the exact toString forms.
 */
package app.camera

import android.util.Size
import app.camera2.NamePair
import app.camera2.SizeHolder
import app.support.CompatId
import camera.ZoomValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CameraValuesTest {
    @Test
    fun anIdentifierOfOneCameraGivesItsInternalId() {
        // getInternalId returns the one id of a single-camera identifier and throws
        // IllegalStateException when there are more.
        assertEquals("2", CameraIdentifier(arrayListOf("2"), null).getInternalId())
        val pair = CameraIdentifier(arrayListOf("0", "1"), null)
        assertEquals("getInternalId() is only available for single-camera identifiers.",
            assertThrows(IllegalStateException::class.java) { pair.getInternalId() }.message)
        // An empty id list is refused at construction with IllegalArgumentException.
        assertEquals("Camera ID set cannot be empty.",
            assertThrows(IllegalArgumentException::class.java) { CameraIdentifier(arrayListOf(), null) }.message)
    }

    @Test
    fun identifiersCompareByOrderedIdsAndCompatIdAndPrintThem() {
        val compat = CompatId()
        val id = CameraIdentifier(arrayListOf("0", "1"), compat)
        val same = CameraIdentifier(arrayListOf("0", "1"), compat)
        assertEquals(id, same)
        assertEquals(id.hashCode(), same.hashCode())
        // Equality needs the same ids in the same order and the same compat id. Two separately
        // made CompatIds differ, and a null compat id differs from a set one.
        assertNotEquals(id, CameraIdentifier(arrayListOf("1", "0"), compat))
        assertNotEquals(id, CameraIdentifier(arrayListOf("0", "1"), CompatId()))
        assertNotEquals(id, CameraIdentifier(arrayListOf("0", "1"), null))
        // toString joins the ids with commas and adds compatId only when one is set.
        assertEquals("CameraIdentifier{cameraIds=0,1}", CameraIdentifier(arrayListOf("0", "1"), null).toString())
        assertEquals("CameraIdentifier{cameraIds=0,1, compatId=$compat}", id.toString())
    }

    @Test
    fun zoomValuesSizeHoldersAndNamePairsCompare() {
        assertEquals(ZoomValue(2f, 1f, 8f), ZoomValue(2f, 1f, 8f))
        assertEquals(ZoomValue(2f, 1f, 8f).hashCode(), ZoomValue(2f, 1f, 8f).hashCode())
        // Swapping min and max must change the hash, so fields hash by position.
        assertNotEquals(ZoomValue(2f, 1f, 8f).hashCode(), ZoomValue(2f, 8f, 1f).hashCode())
        assertNotEquals(ZoomValue(2f, 1f, 8f), ZoomValue(2f, 1f, 4f))
        // Float fields compare like Float.equals rather than ==: NaN equals NaN, and 0 differs
        // from -0.
        assertEquals(ZoomValue(Float.NaN, 1f, 8f), ZoomValue(Float.NaN, 1f, 8f))
        assertNotEquals(ZoomValue(0f, 1f, 8f), ZoomValue(-0f, 1f, 8f))
        assertEquals("ZoomValue(zoomRatio=2.0, minZoomRatio=1.0, maxZoomRatio=8.0)", ZoomValue(2f, 1f, 8f).toString())

        // Size holders compare by identity, so two holders of equal sizes differ.
        assertNotEquals(SizeHolder(Size(4, 3)), SizeHolder(Size(4, 3)))

        assertEquals(NamePair("a", null), NamePair("a", null))
        assertEquals(NamePair("a", null).hashCode(), NamePair("a", null).hashCode())
        // Name pairs compare by position, allow a null second name and are not equal to null.
        assertNotEquals(NamePair("a", "b"), NamePair("b", "a"))
        assertNotEquals(NamePair("a", "b"), null)
    }
}
