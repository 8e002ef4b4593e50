// Stand-in for a library result callback (renamed results.ResultCallback): only the members this project calls.
package results;

public interface ResultCallback {
    void onResult(Object result);
}
