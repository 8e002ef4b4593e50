package androidx.appcompat.widget

import C0.J_2
import C1.e_2
import C1.f_2
import android.content.res.ColorStateList
import android.content.res.TypedArray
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
        a = -1
        this.b = b
        // 读取静态字段以触发类初始化
        r_2.b
        // r_2.c is created once under the class lock, so concurrent constructors share one
        // instance.
        val drawableManager = synchronized(r_2::class.java) {
            if (r_2.c == null) {
                r_2.b()
            }
            r_2.c
        }
        this.c = drawableManager
    }

    fun a() {
        val background = b.background ?: return
        // Precedence: with a resource tint present, the view's own tint list or mode wins;
        // otherwise the tint set in code (e), then the resource tint (d).
        if (d != null) {
            if (f == null) f = e_2()
            val temp = f as e_2
            // f is reused on every call, so all fields are reset before the view's tint is copied
            // in.
            temp.c = null
            temp.b = false
            temp.d = null
            temp.a = false
            // 读取静态字段以触发类初始化
            J_2.a
            val bgList = b.backgroundTintList
            if (bgList != null) {
                temp.b = true
                temp.c = bgList
            }
            val bgMode = b.backgroundTintMode
            if (bgMode != null) {
                temp.a = true
                temp.d = bgMode
            }
            if (temp.b || temp.a) {
                r_2.c(background, temp, b.drawableState)
                return
            }
        }
        val explicit = e as e_2?
        if (explicit != null) {
            r_2.c(background, explicit, b.drawableState)
            return
        }
        val res = d as e_2?
        if (res != null) {
            r_2.c(background, res, b.drawableState)
        }
    }

    fun b(attrs: AttributeSet?, defStyleAttr: Int) {
        val context = b.context
        val styledAttrs = Styleables.progressAttrs
        val styled = f_2.F(context, attrs, styledAttrs, defStyleAttr)
        val ta = styled.c as TypedArray

        J_2.c(b, b.context, styledAttrs, attrs, styled.c as TypedArray, defStyleAttr)
        try {
            if (ta.hasValue(0)) {
                // -1 marks that no resource id was read.
                a = ta.getResourceId(0, -1)
                val dm = c as r_2
                val tintContext = b.context
                val resId = a
                synchronized(dm) { dm.a.f(tintContext, resId) }?.let { d(it) }
            }
            if (ta.hasValue(1)) {
                b.backgroundTintList = styled.A(1)
            }
            if (ta.hasValue(2)) {
                b.backgroundTintMode = D_2.b(ta.getInt(2, -1), null)
            }
        } finally {
            // Runs even if reading an attribute throws.
            styled.H()
        }
    }

    fun c(resId: Int) {
        a = resId
        val dm = c as r_2?
        val stateList = if (dm != null) {
            val context = b.context
            synchronized(dm) { dm.a.f(context, resId) }
        } else {
            null
        }
        // A missing manager clears the resource tint.
        d(stateList)
        a()
    }

    /**
     * null drops the resource tint entirely instead of keeping an empty entry.
     */
    fun d(tintList: ColorStateList?) {
        if (tintList != null) {
            if (d == null) d = e_2()
            val ti = d as e_2
            ti.c = tintList
            ti.b = true
        } else {
            d = null
        }
        a()
    }

    fun e(tintList: ColorStateList?) {
        // e holds the tint set in code; list and mode are stored separately, and each flag marks
        // which one was set.
        if (e == null) e = e_2()
        val info = e as e_2
        info.c = tintList
        info.b = true
        a()
    }

    fun f(mode: PorterDuff.Mode?) {
        if (e == null) e = e_2()
        val info = e as e_2
        info.d = mode
        info.a = true
        a()
    }

    /**
     * This constructor reuses the fields for other roles: c is the surface view, d the handler, e
     * the callback, f a bound postOnAnimation of mainView; a stays 0.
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
