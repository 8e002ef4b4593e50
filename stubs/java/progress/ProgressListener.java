// Stand-in for a library progress listener (renamed progress.ProgressListener): only the members this project calls.
package progress;

public interface ProgressListener {
    void invoke(Object value);
}
