// Stand-in for Datatransport's CreationContext (R8 name m2.d_2): the context and the two clocks.
package m2;

import android.content.Context;

public final class d_2 {
    public final Context context;
    public final u2.c_2 wallClock;
    public final u2.b_2 monotonicClock;

    public d_2(Context context, u2.c_2 wallClock, u2.b_2 monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
