// Stand-in for kotlinx.coroutines' debug-probe registry (kotlinx.coroutines.debug.internal
// .DebugProbesImpl, R8-shortened member): a plain stand-in with no probes installed, so no
// coroutine owner is tracked and b returns false. It takes the place of the jar's internal class,
// which only the debug agent uses.
package kotlinx.coroutines.debug.internal;

public final class DebugProbesImpl {
    private DebugProbesImpl() {
    }

    public static boolean b(CoroutineOwner<?> owner) {
        return false;
    }

    public static final class CoroutineOwner<T> {
    }
}
