// Stand-in for a library value holder: only the members this project calls.
package app.model;

public class ValueHolder {
    public Object value;
}
