/*
 * Undoes an attach: it removes the view from the registry's view set when present, and always
 * removes it from the zoom layout.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.FlexLayout;

final class WidgetViewDetacher implements Runnable {
    private View view;
    private Image2Widget widget;

    WidgetViewDetacher(Image2Widget widget, View view) {
        this.widget = widget;
        this.view = view;
    }

    @Override
    public final void run() {
        ViewRegistry viewRegistry = this.widget.imageView;
        View view2 = this.view;
        // A missing set or an unregistered view skips only the set removal.
        if (!(viewRegistry.viewSet == null || !viewRegistry.viewSet.contains(view2))) {
            viewRegistry.viewSet.remove(view2);
        }
        ((FlexLayout) this.widget.imageView.getZoomLayout()).removeChild(this.view);
    }
}
