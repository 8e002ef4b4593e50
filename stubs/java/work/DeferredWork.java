// Stand-in for a library's deferred work item (renamed work.DeferredWork): the caller implements it.
package work;

public interface DeferredWork {
    void execute();
}
