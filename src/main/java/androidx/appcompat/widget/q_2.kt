/*
 * Keeps per-view state in generic fields whose meaning depends on the constructor. With the View
 * constructor, a holds the background resource id, c the shared AppCompatDrawableManager, d the
 * tint looked up from that resource, e the tint set through the support setters and f a reused
 * scratch TintInfo. Every setter and onSetBackgroundResource ends in applySupportBackgroundTint,
 * which picks one TintInfo and passes it to tintDrawable with the view's drawable state.
 */
package androidx.appcompat.widget

import C0.J_2
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import app.styleables.Styleables
import surface.SurfaceCallback
import ui.MainView

class q_2 {

    @JvmField var a: Int = 0
    @JvmField val b: View
    @JvmField val c: Any?
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null

    constructor(b: View) {
        // Starts at -1, the same default that loadFromAttributes passes to getResourceId.
        a = -1
        this.b = b
        // Reads a static field so that the class is loaded
        AppCompatDrawableManager.DEFAULT_MODE
        // AppCompatDrawableManager.INSTANCE is created once under the class lock, so concurrent
        // constructors share one instance.
        val drawableManager = synchronized(AppCompatDrawableManager::class.java) {
            if (AppCompatDrawableManager.INSTANCE == null) {
                AppCompatDrawableManager.preload()
            }
            AppCompatDrawableManager.INSTANCE
        }
        this.c = drawableManager
    }

    fun applySupportBackgroundTint() {
        val background = b.background ?: return
        // When a resource tint exists, the view's own backgroundTintList and backgroundTintMode
        // are copied into the reset scratch f and win if either is present. Otherwise e is
        // applied, and failing that d. Example: with d set and no platform tint list or mode, e is
        // used if set, else d.
        if (d != null) {
            if (f == null) f = TintInfo()
            val temp = f as TintInfo
            temp.mTintList = null
            temp.mHasTintList = false
            temp.mTintMode = null
            temp.mHasTintMode = false
            // Reads a static field so that the class is loaded
            J_2.a
            val bgList = b.backgroundTintList
            if (bgList != null) {
                temp.mHasTintList = true
                temp.mTintList = bgList
            }
            val bgMode = b.backgroundTintMode
            if (bgMode != null) {
                temp.mHasTintMode = true
                temp.mTintMode = bgMode
            }
            if (temp.mHasTintList || temp.mHasTintMode) {
                AppCompatDrawableManager.tintDrawable(background, temp, b.drawableState)
                return
            }
        }
        val explicit = e as TintInfo?
        if (explicit != null) {
            AppCompatDrawableManager.tintDrawable(background, explicit, b.drawableState)
            return
        }
        val res = d as TintInfo?
        if (res != null) {
            AppCompatDrawableManager.tintDrawable(background, res, b.drawableState)
        }
    }

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val context = b.context
        val styledAttrs = Styleables.backgroundAttrs
        val styled = TintTypedArray.obtainStyledAttributes(context, attrs, styledAttrs, defStyleAttr)
        val ta = styled.mWrapped

        J_2.c(b, b.context, styledAttrs, attrs, styled.mWrapped, defStyleAttr)
        try {
            // Attribute 0 is read as a resource id, and its tint list, if there is one, becomes
            // the internal tint. Attributes 1 and 2 set the view's tint list and mode directly.
            if (ta.hasValue(0)) {
                a = ta.getResourceId(0, -1)
                val dm = c as AppCompatDrawableManager
                val tintContext = b.context
                val resId = a
                // The lookup runs under the manager's lock, as it does in onSetBackgroundResource.
                synchronized(dm) { dm.mResourceManager.getTintList(tintContext, resId) }?.let { setInternalBackgroundTint(it) }
            }
            if (ta.hasValue(1)) {
                b.backgroundTintList = styled.getColorStateList(1)
            }
            if (ta.hasValue(2)) {
                b.backgroundTintMode = DrawableUtils.parseTintMode(ta.getInt(2, -1), null)
            }
        } finally {
            // Recycling in finally returns the typed array even when reading an attribute throws.
            styled.recycle()
        }
    }

    fun onSetBackgroundResource(resId: Int) {
        a = resId
        val dm = c as AppCompatDrawableManager?
        val stateList = if (dm != null) {
            val context = b.context
            synchronized(dm) { dm.mResourceManager.getTintList(context, resId) }
        } else {
            null
        }
        setInternalBackgroundTint(stateList)
        applySupportBackgroundTint()
    }

    fun setInternalBackgroundTint(tintList: ColorStateList?) {
        if (tintList != null) {
            if (d == null) d = TintInfo()
            val ti = d as TintInfo
            ti.mTintList = tintList
            ti.mHasTintList = true
        } else {
            // A null list drops the resource tint, so applySupportBackgroundTint falls back to e
            // alone.
            d = null
        }
        applySupportBackgroundTint()
    }

    fun setSupportBackgroundTintList(tintList: ColorStateList?) {
        if (e == null) e = TintInfo()
        val info = e as TintInfo
        info.mTintList = tintList
        // The flag is set even for a null list, so e is non-null afterwards and is chosen over d
        // whenever the view's own tint is absent.
        info.mHasTintList = true
        applySupportBackgroundTint()
    }

    fun setSupportBackgroundTintMode(mode: PorterDuff.Mode?) {
        if (e == null) e = TintInfo()
        val info = e as TintInfo
        info.mTintMode = mode
        info.mHasTintMode = true
        applySupportBackgroundTint()
    }

    /**
     * This form takes no part in tinting. It stores a MainView, a SurfaceView, a handler and a
     * callback in the same fields, and puts a postOnAnimation reference bound to mainView in f.
     */
    constructor(mainView: MainView, surfaceView: SurfaceView, handler: Function<*>, callback: SurfaceCallback) {
        val postOnAnimation = mainView::postOnAnimation
        this.b = mainView
        this.c = surfaceView
        this.d = handler
        this.e = callback
        f = postOnAnimation
    }
}
