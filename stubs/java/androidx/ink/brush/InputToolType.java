// Stand-in for Jetpack Ink's input tool types (androidx.ink.brush.InputToolType, R8-shortened member): only the
// members this project calls: h, the tool type the pressure behaviour is limited to.
package androidx.ink.brush;

public final class InputToolType {
    public static final InputToolType h = new InputToolType();

    private InputToolType() {
    }
}
