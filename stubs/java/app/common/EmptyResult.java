// Stand-in for a library's empty result value: only the members this project calls.
package app.common;

public final class EmptyResult {
    public static final EmptyResult DEFAULT = new EmptyResult();

    private EmptyResult() {
    }
}
