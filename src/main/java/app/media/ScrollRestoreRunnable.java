/*
 * Brings a remembered row back to the top of a segment's list when it runs after a data reset.
 */
package app.media;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted to a segment's list after its data is set again: scrolls back to the row last clicked.
 */
final class ScrollRestoreRunnable implements Runnable {
    private final AnimationEvent segment;
    private final int position;

    ScrollRestoreRunnable(AnimationEvent segment, int position) {
        this.segment = segment;
        this.position = position;
    }

    @Override
    public void run() {
        // A LinearLayoutManager can place the row exactly at the top (offset 0). Any other manager
        // only gets scrollToPosition, which just makes the row visible, and with no list nothing
        // happens.
        RecyclerView.LayoutManager layoutManager = segment.layoutManager;
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (segment.recyclerView != null) {
            segment.recyclerView.scrollToPosition(position);
        }
    }
}
