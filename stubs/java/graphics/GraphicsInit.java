// Stand-in for the bundled graphics library's API 34 class check (renamed graphics.GraphicsInit): only the members
// this project calls. There is nothing to set up here.
package graphics;

public final class GraphicsInit {
    private GraphicsInit() {
    }

    public static void init() {
    }
}
