// Stand-in for an R8-shortened layer canvas (k1.e_2): a plain stand-in, its drawing calls are
// no-ops.
package k1;

public class e_2 {
    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f(I4.c_2 value) {
    }
}
