// Stand-in for the thread settings a ThreadPlan is made from (threads.ThreadConfig): ThreadPlan only
// keeps it, so it has no members.
package threads;

public final class ThreadConfig {
}
