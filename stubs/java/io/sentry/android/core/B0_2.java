// Stand-in for Sentry's Android owner of a recycling linked queue (R8 name io.sentry.android.core.B0_2): the
// queue, with its head, tail, size, change count and the pool its nodes are recycled into.
package io.sentry.android.core;

public class B0_2 {
    public static final class Queue {
        public Object head;
        public Object tail;
        public int size;
        public int modCount;
        public Object recycler = new T_2();
    }

    public final Queue h = new Queue();
}
