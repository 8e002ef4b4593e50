// Stand-in for a future's completer (renamed results.ResultCompleter): completes once.
package results;

public class ResultCompleter {
    public boolean done;
    public Object value;
    public Throwable failure;

    public boolean set(Object value) {
        if (done) return false;
        this.value = value;
        done = true;
        return true;
    }

    public boolean setException(Throwable failure) {
        if (done) return false;
        this.failure = failure;
        done = true;
        return true;
    }
}
