/*
 * Moves a view into the image widget's zoom layout. It detaches the view from its current parent,
 * registers it in the view registry with a tag and a long-click listener, then adds it using the
 * layout widget's flex params.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.FlexLayout;

import java.util.HashSet;

final class WidgetViewAttacher implements Runnable {
    private View view;
    private LuaWidget layoutWidget;
    private Image2Widget widget;

    WidgetViewAttacher(Image2Widget widget, View view, LuaWidget layoutWidget) {
        this.widget = widget;
        this.view = view;
        this.layoutWidget = layoutWidget;
    }

    @Override
    public final void run() {
        this.widget.detachFromParent(this.view);
        ViewRegistry viewRegistry = this.widget.imageView;
        View view2 = this.view;
        if (viewRegistry.viewSet == null) {
            viewRegistry.viewSet = new HashSet<>();
        }
        // The tag is the set's size before adding, as a string, so the first registered view is
        // tagged "0".
        view2.setTag(viewRegistry.viewSet.size() + "");
        view2.setOnLongClickListener(viewRegistry.longClickListener);
        viewRegistry.viewSet.add(view2);
        ((FlexLayout) this.widget.imageView.getZoomLayout()).addChildWithParams(this.view, this.layoutWidget.flexParams);
    }
}
