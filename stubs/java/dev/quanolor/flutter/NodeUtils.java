// Stand-in for androidx.graphics' RenderNode helper the front-buffered renderers size their nodes with
// (named here dev.quanolor.flutter.NodeUtils).
package dev.quanolor.flutter;

import android.graphics.RenderNode;

public final class NodeUtils {
    private NodeUtils() {
    }

    /** Puts the node at the origin with the given size. */
    public static void setPosition(RenderNode node, int width, int height) {
        node.setPosition(0, 0, width, height);
    }
}
