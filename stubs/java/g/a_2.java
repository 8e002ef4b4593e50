// Stand-in for an instance provider (R8 name g.a_2): the instance it holds.
package g;

public final class a_2 {
    public final Object a;

    public a_2(Object a) {
        this.a = a;
    }
}
