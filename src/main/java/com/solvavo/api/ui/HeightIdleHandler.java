/*
 * An idle callback that waits until the layout has a positive measured height, then passes the
 * height inside its vertical padding to each FlexLayout child; returning false unregisters it
 * after one run.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;
import android.view.View;

import app.media.FlexLayout;

final class HeightIdleHandler implements MessageQueue.IdleHandler {
    private GestureBoxLayout layout;
    HeightIdleHandler(GestureBoxLayout view) {
        layout = view;
    }
    public boolean queueIdle() {
        int parentHeight = layout.getMeasuredHeight();
        // Not yet measured: the handler returns false, so it is dropped and does not retry until
        // onSizeChanged re-adds it.
        if (parentHeight <= 0) {
            return false;
        }
        // For example, a height of 400 with 10 top and 20 bottom padding gives 370.
        parentHeight -= layout.getPaddingTop();
        parentHeight -= layout.getPaddingBottom();
        View uiElement = null;
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            uiElement = layout.getChildAt(i);
            if (uiElement instanceof FlexLayout) {
                ((FlexLayout) uiElement).setAvailableHeight(parentHeight);
            }
        }
        return false;
    }
}
