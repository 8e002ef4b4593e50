// Stand-in for a run-once action holder (renamed helpers.OnceCall): its action runs while it is armed.
package helpers

class OnceCall(@JvmField val action: Function0<*>) {
    @JvmField var armed = true
}
