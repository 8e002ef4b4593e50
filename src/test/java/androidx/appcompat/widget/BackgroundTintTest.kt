/*
 * Checks under Robolectric how the background-tint helper layers tints on a view. A tint read from
 * XML attributes goes onto the view itself. A tint set through the support setters is drawn as the
 * drawable's colour filter while the view has no tint of its own. An internal tint on an untinted
 * view uses SRC_IN. The file also checks that DrawableUtils resolves a colour resource id.
 * Attributes are built in code through a resolver, so no layout file is needed.
 */
package androidx.appcompat.widget

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.AttributeSetBuilderImpl
import org.robolectric.annotation.Config
import org.robolectric.res.AttributeResource
import org.robolectric.res.ResName
import ui.drawables.DrawableUtils

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BackgroundTintTest {
    /**
     * One set-up activity per test instance supplies the themed context, the resources and the
     * package name used by the views and the resolver.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** An attribute set of android:background and AppCompat's backgroundTint and backgroundTintMode (attrs no resource table here names). */
    private fun attributes(vararg values: Pair<Int, String>): AttributeSet {
        // No resource table here names the two tint attrs, so the resolver answers their names
        // from this map, qualified with the test package.
        val names = mapOf(android.R.attr.background to "android:attr/background",
            0x7f04003a to "${activity.packageName}:attr/backgroundTint", 0x7f04003b to "${activity.packageName}:attr/backgroundTintMode")
        val resolver = object : AttributeSetBuilderImpl.ResourceResolver {
            override fun getPackageName(): String = activity.packageName
            override fun getResourceName(id: Int?) = names[id]
            // Lookups by name still go to the activity's real resources.
            override fun getIdentifier(name: String, type: String, pkg: String) = activity.resources.getIdentifier(name, type, pkg)
            override fun parseValue(id: Int?, name: ResName?, value: AttributeResource, out: TypedValue) {
                // A value starting with # is parsed as an ARGB colour by Color.parseColor. Any
                // other text is read as a decimal int, as the tint mode value is.
                val colour = value.value.startsWith("#")
                out.type = if (colour) TypedValue.TYPE_INT_COLOR_ARGB8 else TypedValue.TYPE_INT_DEC
                out.data = if (colour) Color.parseColor(value.value) else value.value.toInt()
            }
        }
        // Each pair is added in the order given, then the set is built.
        return object : AttributeSetBuilderImpl(resolver) {}.apply { values.forEach { (id, text) -> addAttribute(id, text) } }.build()
    }

    @Test
    fun drawableUtilsGivesTheDrawableForAnId() {
        // A colour resource id must come back as a ColorDrawable of that colour.
        assertEquals(Color.BLACK, (DrawableUtils.getDrawable(activity, android.R.color.black) as ColorDrawable).color)
    }

    @Test
    fun attributesSetTheViewsTintWhichWinsOverTheCodeTint() {
        val view = View(activity).apply { background = ColorDrawable(Color.WHITE) }
        val helper = q_2(view)
        val attrs = attributes(android.R.attr.background to "@android:color/black", 0x7f04003a to "#0000ff", 0x7f04003b to "14")
        // Loading must put the XML tint and mode on the view itself: blue with MULTIPLY.
        helper.loadFromAttributes(attrs, 0)
        assertEquals(android.R.color.black, helper.a)
        assertEquals(Color.BLUE, view.backgroundTintList!!.defaultColor)
        assertEquals(PorterDuff.Mode.MULTIPLY, view.backgroundTintMode)

        // The helper's tint shows up as the background drawable's colour filter.
        fun tint() = view.background.colorFilter
        helper.setSupportBackgroundTintList(ColorStateList.valueOf(Color.RED))
        helper.setSupportBackgroundTintMode(PorterDuff.Mode.SCREEN)
        // The support tint and mode are drawn as a red SCREEN filter.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SCREEN), tint())
        helper.setInternalBackgroundTint(ColorStateList.valueOf(Color.GREEN))
        // Once an internal tint is set, the filter comes from the view's own XML tint (blue,
        // MULTIPLY), not from green or from the support tint.
        assertEquals(PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), tint())
        view.backgroundTintList = null
        view.backgroundTintMode = null
        // With the view's tint and mode cleared, reapplying brings back the support tint's red
        // SCREEN filter.
        helper.applySupportBackgroundTint()
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SCREEN), tint())

        val plain = View(activity).apply { background = ColorDrawable(Color.WHITE) }
        q_2(plain).setInternalBackgroundTint(ColorStateList.valueOf(Color.GREEN))
        // A view with no other tint draws the internal tint alone, in SRC_IN mode.
        assertEquals(PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), plain.background.colorFilter)
    }
}
