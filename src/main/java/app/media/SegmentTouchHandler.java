/*
 * Turns a segment list's raw touches into onTouchStart and onTouchEnd reports and ignores moves
 * and cancels.
 */
package app.media;

import android.view.MotionEvent;

/**
 * Sees every touch of a segment's list, including those its rows consume, and reports the
 * widget's onTouchStart / onTouchEnd events.
 */
final class SegmentTouchHandler implements TouchHelper {
    private final AnimationEvent segment;

    SegmentTouchHandler(AnimationEvent segment) {
        this.segment = segment;
    }

    @Override
    public final void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Each report needs its callback: a down with no onTouchStart callback, or an up with no
        // onTouchEnd callback, sends nothing.
        if (action == MotionEvent.ACTION_DOWN && segment.onTouchStartCallback != null) {
            segment.reportUIEvent("Touch", "onTouchStart");
        } else if (action == MotionEvent.ACTION_UP && segment.onTouchEndCallback != null) {
            segment.reportUIEvent("Touch", "onTouchEnd");
        }
    }
}
