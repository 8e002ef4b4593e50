// Stand-in for the callback supertype CompatHelper declares: only the members this project calls (none).
package callback;

public interface ParamCallback {
}
