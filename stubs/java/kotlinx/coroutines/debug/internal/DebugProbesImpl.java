// Stand-in for kotlinx.coroutines' debug-probe registry (kotlinx.coroutines.debug.internal
// .DebugProbesImpl, R8-shortened member): a plain stand-in with no probes installed, so no
// coroutine owner is tracked, b returns false and a (a value only the agent builds) is null. It
// takes the place of the jar's internal class, which only the debug agent uses.
package kotlinx.coroutines.debug.internal;

public final class DebugProbesImpl {
    private DebugProbesImpl() {
    }

    public static Object a() {
        return null;
    }

    public static boolean b(CoroutineOwner<?> owner) {
        return false;
    }

    public static final class CoroutineOwner<T> {
    }
}
