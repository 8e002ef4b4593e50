/*
 * Checks the capture stream combinations that CaptureFormats builds, turning each set into
 * readable text through combinations. One test builds sets from two sizes and expects a PRIV
 * stream paired first with JPEG, then with JPEG_R. The other reads the two lazily built tables and
 * checks their sizes, their order and chosen entries.
 */
package camera

import capture.CaptureSetBuilder
import capture.CaptureSize
import capture.DynamicRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each combination as "FORMAT SIZE+FORMAT SIZE..."; every stream must be SDR. */
fun combinations(sets: List<*>): List<String> = sets.map { set ->
    (set as CaptureSetBuilder).streams.joinToString("+") {
        // The first stream that is not SDR fails the whole call, so every test using this helper
        // also checks the range.
        assertSame(DynamicRanges.sdr, it.range())
        "${it.format()} ${it.size()}"
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CaptureFormatsTest {
    @Test
    fun buildsPrivWithJpegThenPrivWithJpegR() {
        val sets = CaptureFormats.buildCaptureSets(CaptureSize.S720P_16_9, CaptureSize.UHD)
        assertEquals(listOf("PRIV S720P_16_9+JPEG UHD", "PRIV S720P_16_9+JPEG_R UHD"), combinations(sets))
    }

    /** The lazies are ProfileSupplier's kinds 15 and 16. */
    @Test
    fun laziesHoldThePrivateStreamTables() {
        val first = CaptureFormats.firstLazy.value as List<*>
        // A second read returns the same list instance, so the table is built once.
        assertSame(first, CaptureFormats.firstLazy.value)
        val firstNames = combinations(first)
        assertEquals(20, firstNames.size)
        assertEquals(listOf("PRIV S1080P_16_9", "PRIV S720P_16_9", "PRIV S1080P_16_9+JPEG MAXIMUM_16_9"), firstNames.take(3))
        assertEquals("PRIV S1080P_16_9+JPEG_R S1080P_16_9", firstNames[9])
        // The table ends with the 4:3 sizes, again JPEG before JPEG_R.
        assertEquals(listOf("PRIV S1080P_4_3+JPEG MAXIMUM_4_3", "PRIV S1080P_4_3+JPEG_R MAXIMUM_4_3"), firstNames.takeLast(2))
        assertEquals(
            listOf(
                "PRIV S1080P_16_9+PRIV S1080P_16_9",
                "PRIV S1080P_16_9+PRIV S1440P_16_9",
                "PRIV S1080P_16_9+PRIV UHD",
                "PRIV S1080P_16_9+YUV S1080P_16_9+PRIV S1080P_16_9",
            ),
            combinations(CaptureFormats.secondLazy.value as List<*>),
        )
    }
}
