// Stand-in for an R8-merged mutable box (renamed boxes.StateBox): a value, an extra value and a count.
package boxes;

public final class StateBox {
    public final int kind;
    public Object value;
    public Object extra;
    public int count;

    public StateBox(int kind) {
        this.kind = kind;
    }
}
