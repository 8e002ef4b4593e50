// Stand-in for an R8-merged interface (io.flutter.view.s_2): a type only; no member is called.
package io.flutter.view;

public interface s_2 {
}
