/*
 * Checks under Robolectric at API 35 that CompatHelper.isSamsungCroppingDevice depends on both the
 * manufacturer and the model. With manufacturer samsung, SM-T580 and SM-G610F report true while
 * sm-j710mn and SM-A520F do not.
 */
package app.compat

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CompatHelperTest {
    @Test
    fun samsungCroppingDevicesAreThoseListedForThisApiLevel() {
        ShadowBuild.setManufacturer("samsung")
        val cropping = listOf("SM-T580", "sm-j710mn", "SM-G610F", "SM-A520F").map {
            ShadowBuild.setModel(it)
            CompatHelper.isSamsungCroppingDevice()
        }
        assertEquals(listOf(true, false, true, false), cropping)
        // The same model that returned true above now returns false, so the result also depends on
        // the manufacturer.
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("SM-T580")
        assertEquals(false, CompatHelper.isSamsungCroppingDevice())
    }
}
