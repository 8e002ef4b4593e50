// Stand-in for an R8-merged Runnable class (renamed runtime.TaggedRunnable; kind 14): runs its function.
package runtime

class TaggedRunnable(private val function: Function0<*>, private val kind: Int) : Runnable {
    override fun run() {
        function.invoke()
    }
}
