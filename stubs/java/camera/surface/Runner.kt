// Stand-in for the camera library's surface owner that finishes once its surfaces are released (renamed
// camera.surface.Runner): the count of surfaces still in use, and the finish run when it reaches 0.
package camera.surface

open class Runner(private val onFinish: Runnable) {
    @JvmField var activeSurfaceCount = 0
    @JvmField var finished = false

    /** Finishes, once, when no surface is in use. */
    fun tryFinish() {
        if (activeSurfaceCount == 0 && !finished) {
            finished = true
            onFinish.run()
        }
    }
}
