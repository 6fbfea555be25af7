/*
 * Scrolls a segment's list to a given adapter position when it runs.
 */
package app.media;

/**
 * Posted to a segment's list after its selection changes: brings the selected row into view. A
 * negative position (no selected row) does nothing.
 */
final class ScrollToRowRunnable implements Runnable {
    private final AnimationEvent segment;
    private final int position;

    ScrollToRowRunnable(AnimationEvent segment, int position) {
        this.segment = segment;
        this.position = position;
    }

    @Override
    public void run() {
        // Skips a negative position and a list that does not exist yet; scrollToPosition only
        // makes the row visible and does not pin it to the top.
        if (position >= 0 && segment.recyclerView != null) {
            segment.recyclerView.scrollToPosition(position);
        }
    }
}
