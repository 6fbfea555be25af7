/*
 * Adapts the TouchListener interface to SliderWidget2.handleDragEvent. Every event is passed on
 * unchanged, and nothing is filtered here.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.media.TouchListener;

/**
 * Passes the touches the slider's container sees to the slider widget's drag handling.
 */
final class SliderTouchListener implements TouchListener {
    private SliderWidget2 slider;

    SliderTouchListener(SliderWidget2 slider) {
        this.slider = slider;
    }

    @Override
    public final void handleTouch(MotionEvent event) {
        this.slider.handleDragEvent(event);
    }
}
