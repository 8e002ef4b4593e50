// Stand-in for a render result (renamed render.RenderOutput).
package render;

public class RenderOutput {
}
