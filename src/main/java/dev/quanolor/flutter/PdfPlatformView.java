/*
 * Wraps an Android view for Flutter's platform-view embedding. dispose removes exactly that view,
 * compared by identity, from the controller's attachedViews.
 */
package dev.quanolor.flutter;

import android.view.View;

import io.flutter.plugin.platform.PlatformView;

public final class PdfPlatformView implements PlatformView {
    public final View view;
    public final EditorView controller;

    public PdfPlatformView(View view, EditorView controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public final View getView() {
        return view;
    }

    @Override
    public final void dispose() {
        if (controller != null)
            controller.attachedViews.removeIf(attached -> attached == view);
    }
}
