// Plain stand-in for the R8-renamed library class y.i0_2: only the members this project calls. What
// the two deferred calls do is not shown by the callers, so both do nothing here.
package y;

import z.s_2;

public class i0_2 {
    public void b(l0_2 key, long value, k0_2 extra) {
    }

    public void z(l0_2 key, long value, s_2 id) {
    }
}
