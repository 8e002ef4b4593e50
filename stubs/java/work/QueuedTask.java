// Stand-in for a library queued action: only the members this project calls.
package work;

public class QueuedTask {
    public Runnable action;
}
