/*
 * Checks ProfileSupplier(kind).invoke(), which maps an integer kind to a value: codec profile
 * tables by CodecGroup, MIME type lists, a random integer, PorterDuffCompat modes, fresh
 * zero-filled arrays, geometry objects, a brand check, brush behaviour trees and mesh objects,
 * with DefaultProvider for any other kind. Most checks compare by identity or by order, because
 * the tables and the brush families share instances and keep insertion order.
 */
package media.profiles

import android.graphics.Mesh
import android.graphics.MeshSpecification
import androidx.ink.brush.b_2
import androidx.ink.brush.e_2
import androidx.ink.brush.f_2
import androidx.ink.brush.g_2
import androidx.ink.brush.i_2
import androidx.ink.brush.n_2
import androidx.ink.geometry.MutableBox
import androidx.ink.geometry.MutableVec
import annotations.AnnotationSet
import app.camera.CodecGroup
import app.camera2.PorterDuffCompat
import brushes.BrushDefaults
import brushes.Icon
import brushes.Operation
import brushes.Palette
import brushes.Shape
import brushes.Texture
import codecs.MimeTypes
import codecs.ProfileMap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import providers.DefaultProvider
import shared.ProfileDefaults

/**
 * Robolectric at SDK 35 supplies the Android classes these kinds use, such as Build and Mesh.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProfileSupplierTest {
    /**
     * A new supplier is built for every lookup, so results such as the arrays are compared across
     * separate calls.
     */
    private fun supply(kind: Int): Any? = ProfileSupplier(kind).invoke()

    /** MIME type -> profiles under each output key of a group's table. */
    private fun table(tables: Map<*, *>, group: CodecGroup) = (tables[group] as ProfileMap).byKey

    @Test
    fun codecTableHasEachGroupsMimeTypesAndProfiles() {
        val tables = supply(2) as Map<*, *>
        // Every CodecGroup must have a table, and there must be no other keys.
        assertEquals(CodecGroup.values().toSet(), tables.keys)
        val primary = MimeTypes.primaryProfiles.value
        val alt = MimeTypes.altProfiles.value
        val full = table(tables, CodecGroup.full)
        assertEquals(
            listOf("video/avc", "video/mp4v-es", "video/3gpp", MimeTypes.baseVideoMime, MimeTypes.fullGroupVideoMime,
                MimeTypes.secondaryVideoMime, MimeTypes.extendedVideoMime),
            full[0]!!.keys.toList(),
        )
        // Uses identity: every entry must be the one shared primary profile object, not an equal
        // copy.
        assertTrue(full[0]!!.values.all { it === primary })
        assertEquals(mapOf("video/x-vnd.on2.vp8" to alt, MimeTypes.altVideoMime to alt), full[1])
        val basicTypes = listOf(MimeTypes.baseVideoMime, MimeTypes.secondaryVideoMime, MimeTypes.extendedVideoMime)
        // The basic group has only output key 0, mapping its three types to the primary profiles.
        assertEquals(mapOf(0 to basicTypes.associateWith { primary }), table(tables, CodecGroup.basic))
        val mixed = table(tables, CodecGroup.mixed)
        assertEquals(basicTypes, mixed[0]!!.keys.toList())
        assertEquals(mapOf(MimeTypes.altVideoMime to alt), mixed[1])
        assertEquals(listOf(MimeTypes.baseVideoMime, MimeTypes.secondaryVideoMime), table(tables, CodecGroup.compact)[0]!!.keys.toList())
        assertTrue(table(tables, CodecGroup.defaultFirst).isEmpty() && table(tables, CodecGroup.defaultSecond).isEmpty())
    }

    @Test
    fun valueKindsGiveTheirValues() {
        assertEquals(listOf("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb"), supply(3))
        assertEquals(listOf("audio/vorbis", MimeTypes.altAudioMime), supply(4))
        // The value differs from call to call, so 50 draws test the lower bound of 65536.
        repeat(50) { assertTrue((supply(1) as Int) >= 65536) }
        // Kinds 7, 21, 23 and 27 give modes 0, 1, 2 and 3, in that order.
        assertEquals(listOf(0, 1, 2, 3), listOf(7, 21, 23, 27).map { (supply(it) as PorterDuffCompat).mode })
        // array kinds give a new zero-filled array each call
        assertArrayEquals(FloatArray(8), supply(9) as FloatArray, 0f)
        assertArrayEquals(FloatArray(9), supply(17) as FloatArray, 0f)
        assertArrayEquals(IntArray(2), supply(20) as IntArray)
        // Each call to an array kind must return a new array.
        assertNotSame(supply(9), supply(9))
        assertTrue(supply(18) is MutableBox && supply(19) is MutableVec && supply(0) is AnnotationSet)
        assertSame(ProfileDefaults.instance, supply(24))
        // The Elvis chain passes only if all three kinds give null.
        assertNull(supply(5) ?: supply(6) ?: supply(8))
        // Negative kinds, kinds just past 27 and far-off kinds all fall back to DefaultProvider.
        assertTrue(listOf(-1, 28, 100).all { supply(it) is DefaultProvider })
    }

    @Test
    fun brandCheckIsExactlyGoogle() {
        ShadowBuild.setBrand("google")
        assertEquals(true, supply(22))
        ShadowBuild.setBrand("Google")
        // The brand comparison is case-sensitive, so "Google" gives false.
        assertEquals(false, supply(22))
    }

    @Test
    fun widthBehaviourScalesByDistanceTimesEasedSpeed() {
        val node = (supply(10) as i_2).targetNodes.single()
        // The single target node is checked as target, start and end values, in that order.
        assertEquals(listOf(Palette.widthScale, 1.0f, 0.3f), listOf(node.target, node.start, node.end))
        val product = node.input as b_2
        assertEquals(Operation.multiply, product.operation)
        val distance = product.first as f_2
        assertEquals(listOf(Shape.distance, 0f, 24f), listOf(distance.source, distance.start, distance.end))
        // The second operand of the product wraps the speed source, so it is unwrapped once before
        // the check.
        val speed = (product.second as e_2).input as f_2
        assertEquals(listOf(Shape.speed, 1.5f, 2.0f), listOf(speed.source, speed.start, speed.end))
    }

    @Test
    fun brushFamiliesStartFromTheDefaultBehaviour() {
        val families = (11..14).map { supply(it) as n_2 }
        val default = BrushDefaults.defaultCoat.value
        // Index 0 of every family must be the shared default behaviour instance itself.
        assertTrue(families.all { it.tip.behaviors[0] === default })
        assertEquals(listOf(1, 5, 2, 1), families.map { it.tip.behaviors.size })
        val pressure = families[1].tip.behaviors
        // The family from kind 12 adds four behaviours after the default, with time, tilt,
        // orientation and pressure as their sources in that order.
        assertEquals(listOf(Shape.time, Shape.tilt, Shape.orientation, Shape.pressure), pressure.drop(1).map { it.source })
        // Only the last of these is limited to a set of tool types.
        assertEquals(listOf(null, null, null, setOf(androidx.ink.brush.InputToolType.h)), pressure.drop(1).map { it.toolTypes })
        // Ranges are compared exactly, with a delta of 0.
        assertArrayEquals(floatArrayOf(0.8f, 1.0f, 1.0f, 1.5f), pressure[4].ranges, 0f)
        val rotation = families[2].tip.behaviors[1].targetNodes.single()
        assertEquals(Palette.rotation, rotation.target)
        assertEquals(Shape.direction, (rotation.input as f_2).source)
        assertEquals(listOf(2.0f, 0.45f), listOf(families[2].tip.scaleX, families[2].tip.scaleY))
        // The family from kind 11 has no paint, while the one from kind 14 has a single texture
        // layer.
        assertNull(families[0].paint)
        val layer = families[3].paint.textureLayers.single()
        assertEquals(listOf(BrushDefaults.defaultText, Icon.stamp, Texture.tiled), listOf(layer.textureId, layer.sizeUnit, layer.wrap))
    }

    @Test
    fun meshKindsBuildASpecAndAUnitTriangle() {
        // Only the types of the mesh objects are checked.
        assertTrue(supply(25) is MeshSpecification)
        assertTrue(supply(26) is Mesh)
    }
}
