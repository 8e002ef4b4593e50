// Stand-in for a library holder of a scope: only the members this project calls.
package support;

public class ScopeHolder {
    public Object scope;
}
