package dev.quanolor.flutter;

import android.view.View;

import io.flutter.plugin.platform.PlatformView;

public final class PdfPlatformView implements PlatformView {
    public final View view;
    public final DocumentSession controller;

    public PdfPlatformView(View view, DocumentSession controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public final View getView() {
        return view;
    }

    /**
     * With no controller dispose does nothing; getView always returns the constructor's view.
     */
    @Override
    public final void dispose() {
        var controller = this.controller;
        if (controller != null)
            E4.t_2.d0(controller.attachedViews, new B.m_2(view, 11));
    }
}
