// Stand-in for an aborted render (renamed render.RenderAbortedException).
package render;

public class RenderAbortedException extends Exception {
}
