// Stand-in for an AppCompat interface (R8 name androidx.appcompat.widget.o) with no member this project calls.
package androidx.appcompat.widget;

public interface o {
}
