// Stand-in for Jetpack Ink's MutableBox (androidx.ink.geometry): only the members this project calls, its constructor.
package androidx.ink.geometry;

public final class MutableBox {
}
