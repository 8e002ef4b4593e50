// Stand-in for a library's finish callback (renamed actions.FinishCallback): the caller implements it.
package actions;

public interface FinishCallback {
    void invoke();
}
