/*
 * Rebuilds a saved scroll position from a row index and a pixel offset; it works only with a
 * linear layout.
 */
package app.media;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted to a segment's list to restore a saved scroll position: puts the row found for the saved
 * offset at the top, shifted by the part of the row that was scrolled out.
 */
final class ScrollRestoreTask implements Runnable {
    private final AnimationEvent segment;
    /** {adapter position, height of the rows above it} */
    private final int[] rowPosition;
    /** The row's top relative to the saved offset; zero or negative. */
    private final int offset;

    ScrollRestoreTask(AnimationEvent segment, int[] rowPosition, int offset) {
        this.segment = segment;
        this.rowPosition = rowPosition;
        this.offset = offset;
    }

    @Override
    public void run() {
        // Other layout managers are left as they are. An offset of -30 puts the row's top 30
        // pixels above the list's top, so the partly hidden row looks as it did.
        RecyclerView.LayoutManager layoutManager = segment.layoutManager;
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(rowPosition[0], offset);
        }
    }
}
