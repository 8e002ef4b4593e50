// Stand-in for a thread guard: its flag is set on the thread while guarded work runs there.
package threading;

public class ThreadGuard {
    public final ThreadLocal<Boolean> flag = new ThreadLocal<>();
}
