// Stand-in for an R8 outline class of API-29 RenderNode calls (io.flutter.plugin.platform.e_2): the
// calls the front-buffered renderers make when they build a node.
package io.flutter.plugin.platform;

import android.graphics.Paint;
import android.graphics.RenderNode;
import android.os.Build;

public final class e_2 {
    private e_2() {
    }

    /** RenderNode needs API 29. */
    public static void j() {
        if (Build.VERSION.SDK_INT < 29) throw new UnsupportedOperationException("RenderNode needs API 29");
    }

    public static RenderNode d(String name) {
        return new RenderNode(name);
    }

    /** Lets the node draw outside its bounds. */
    public static void s(RenderNode node) {
        node.setClipToBounds(false);
    }

    /** Composites the node through an offscreen layer with the paint. */
    public static void t(RenderNode node, Paint paint) {
        node.setUseCompositingLayer(true, paint);
    }
}
