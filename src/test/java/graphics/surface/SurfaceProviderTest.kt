/*
 * Tests SurfaceProvider's two ways of building child layers and changing them: request builders
 * with createTransaction, and older builders with createLegacyTransaction. Each handle kind wraps
 * its SurfaceControl differently, and control reaches it for either kind so the Robolectric layer
 * state can be read with layerOf. present runs the shared sequence of buffer, visibility, z order
 * and reparent, and checks that nothing lands before commit. It then changes the layer, hides it
 * and removes it. Other tests check that each path refuses the other's handles and incomplete
 * builders, and that the PlatformCompat wrappers make their platform calls.
 */
package graphics.surface

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.graphics.Insets
import android.hardware.HardwareBuffer
import android.view.SurfaceControl
import android.view.SurfaceView
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import android.view.accessibility.AccessibilityNodeInfo
import androidx.graphics.surface.JniBindings
import androidx.graphics.surface.a_2
import app.dispatch.MultiRoleHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import surfacecontrol.ShadowLayerSurfaceControl.layerOf

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SurfaceProviderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = SurfaceView(activity).also { activity.setContentView(it) }
    private val provider = SurfaceProvider()

    /**
     * A 4×4 RGBA buffer usable as a GPU render target, which is enough to set on a layer.
     */
    private fun buffer() = HardwareBuffer.create(4, 4, HardwareBuffer.RGBA_8888, 1, HardwareBuffer.USAGE_GPU_COLOR_OUTPUT)

    /**
     * Returns the SurfaceControl behind either handle kind so its layer state can be looked up.
     */
    private fun control(handle: SurfaceHandle): SurfaceControl =
        if (handle is a_2) JniBindings.a.control(handle.a.a) else (handle as SurfaceControlHandle).surfaceControl

    /** Sets everything on the layer and checks that nothing lands before commit. */
    private fun present(transaction: SurfaceTransaction, handle: SurfaceHandle, parent: SurfaceHandle) {
        val buffer = buffer()
        transaction.setBuffer(handle, buffer, null, null).setVisibility(handle, true).setZOrder(handle, 2)
        transaction.reparent(handle, parent)
        // The layer is read before commit to show that the transaction only collects changes.
        val layer = layerOf(control(handle))
        assertNull(layer.buffer)
        transaction.commit()
        assertSame(buffer, layer.buffer)
        assertTrue(layer.visible)
        assertEquals(2, layer.layer)
        // reparent points the layer at the parent's native object, and removing the layer later
        // leaves parent 0.
        assertEquals(control(parent).mNativeObject, layer.parent)
        transaction.setLayer(handle, 7).hide(handle).commit()
        assertEquals(7, layer.layer)
        assertFalse(layer.visible)
        transaction.remove(handle).commit()
        assertEquals(0L, layer.parent)
        // close comes last, after every commit that used this transaction.
        transaction.close()
    }

    @Test
    fun bothBuildersMakeNamedChildLayersOfTheViewThatTransactionsChange() {
        // Android T path: MultiRoleHolder kind 21 and the platform transaction.
        val layer = provider.createRequest().setName("frames").setParentSurfaceView(view).build()
        val sibling = provider.createRequest().setName("sibling").setParentSurfaceView(view).build()
        val state = layerOf((layer as SurfaceControlHandle).surfaceControl)
        assertEquals("frames", state.name)
        assertEquals(view.surfaceControl.mNativeObject, state.parent)
        // A MultiRoleHolder around a built handle can serve as a child's parent.
        val child = provider.createRequest().setName("child").setParent(MultiRoleHolder(layer)).build()
        assertEquals(layer.surfaceControl.mNativeObject, layerOf(control(child)).parent)
        // sibling is passed as the new parent, so reparent moves the layer off the view.
        present(provider.createTransaction(), layer, sibling)

        // Pre-T path: ObjectWriterAdapter kind 20 over the native bindings, and the legacy transaction.
        val legacy = provider.createBuilder().setName("legacy").setParentSurfaceView(view).build()
        assertEquals("legacy", layerOf(control(legacy)).name)
        assertEquals(view.surfaceControl.mNativeObject, layerOf(control(legacy)).parent)
        val legacyChild = provider.createBuilder().setName("legacy child").setParent(MultiRoleHolder(legacy)).build()
        assertEquals(control(legacy).mNativeObject, layerOf(control(legacyChild)).parent)
        present(provider.createLegacyTransaction(), legacyChild, legacy)

        // A handle is valid until released.
        for (handle in listOf(layer, legacy)) {
            assertTrue(handle.isValid)
            handle.release()
            assertFalse(handle.isValid)
        }
    }

    @Test
    fun buildersAndTransactionsRefuseTheOtherPathAndMissingParts() {
        val layer = provider.createRequest().setName("t").setParentSurfaceView(view).build()
        val legacy = provider.createBuilder().setName("q").setParentSurfaceView(view).build()
        // Each path refuses a handle made by the other path, both as a parent and in a
        // transaction.
        assertThrows(IllegalArgumentException::class.java) { provider.createRequest().setParent(MultiRoleHolder(legacy)) }
        assertThrows(IllegalArgumentException::class.java) { provider.createBuilder().setParent(MultiRoleHolder(layer)) }
        assertThrows(IllegalArgumentException::class.java) { provider.createTransaction().show(legacy) }
        assertThrows(IllegalArgumentException::class.java) { provider.createLegacyTransaction().show(layer) }
        // The pre-T builder needs a name, and a view or parent; a released parent gives no layer.
        assertThrows(UninitializedPropertyAccessException::class.java) { provider.createBuilder().setParentSurfaceView(view).build() }
        // Without a view or parent, build throws IllegalStateException instead.
        assertThrows(IllegalStateException::class.java) { provider.createBuilder().setName("none").build() }
        legacy.release()
        assertThrows(IllegalArgumentException::class.java) {
            // A released handle used as a parent fails at build with IllegalArgumentException.
            provider.createBuilder().setName("orphan").setParent(MultiRoleHolder(legacy)).build()
        }
    }

    @Test
    fun platformCompatWrappersMakeTheirCalls() {
        val control = SurfaceControl.Builder().setName("rate").build()
        val transaction = SurfaceControl.Transaction()
        // The frame rate is set through the transaction and lands only once the transaction is
        // applied.
        PlatformCompat.setFrameRate(transaction, control, 48f, android.view.Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
        transaction.apply()
        assertEquals(48f, layerOf(control).frameRate)

        val insets = WindowInsets.Builder()
        // Sets an inset of 24 on top only for status bars and reads it back for the same type.
        PlatformCompat.setBuilderInsets(insets, WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
        assertEquals(Insets.of(0, 24, 0, 0), insets.build().getInsets(WindowInsets.Type.statusBars()))

        val list = PlatformCompat.createCollectionInfo(5)
        val row = PlatformCompat.createListCollectionInfo(4)
        // createCollectionInfo(5) gives 5 rows by 1 column, and createListCollectionInfo(4) gives
        // 1 row by 4 columns.
        assertEquals(listOf(5, 1, 1, 4), listOf(list.rowCount, list.columnCount, row.rowCount, row.columnCount))
        val column = PlatformCompat.createColumnItemInfo(3, true)
        val cell = PlatformCompat.createRowItemInfo(2, false)
        // The column item for 3 gets row 3 and column 0, the row item for 2 gets row 0 and column
        // 2, and the heading flag is passed through.
        assertEquals(listOf(3, 0, 0, 2), listOf(column.rowIndex, column.columnIndex, cell.rowIndex, cell.columnIndex))
        assertTrue(column.isHeading)
        assertFalse(cell.isHeading)

        val manager = activity.getSystemService(ActivityManager::class.java)
        shadowOf(manager).addApplicationExitInfo("app", 7, ApplicationExitInfo.REASON_CRASH, 1)
        // The shadow holds one recorded exit with REASON_CRASH, which the wrapper returns as the
        // only entry.
        assertEquals(ApplicationExitInfo.REASON_CRASH, PlatformCompat.getProcessExitReasons(manager).single().reason)

        val prepared = mutableListOf<WindowInsetsAnimation>()
        val plain = View(activity)
        plain.setWindowInsetsAnimationCallback(object : WindowInsetsAnimation.Callback(DISPATCH_MODE_STOP) {
            override fun onPrepare(animation: WindowInsetsAnimation) { prepared += animation }
            override fun onProgress(insets: WindowInsets, running: MutableList<WindowInsetsAnimation>) = insets
        })
        // After the callback is cleared, preparing an ime animation reaches no callback, so
        // prepared stays empty.
        PlatformCompat.clearInsetsAnimationCallback(plain)
        plain.dispatchWindowInsetsAnimationPrepare(WindowInsetsAnimation(WindowInsets.Type.ime(), null, 100))
        assertTrue(prepared.isEmpty())
    }
}
