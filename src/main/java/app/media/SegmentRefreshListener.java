package app.media;

/**
 * Raises a segment's scrolling callbacks (onReachingBegining, onReachingEnd, onPull, onPush) for
 * its list, and says which of them the segment has.
 */
final class SegmentRefreshListener implements PermissionQueryListener {
    private final AnimationEvent segment;

    SegmentRefreshListener(AnimationEvent segment) {
        this.segment = segment;
    }

    @Override
    public void start() {
        segment.executeCallback(AnimationEvent.onReachingBegining);
    }

    @Override
    public void stop() {
        segment.executeCallback(AnimationEvent.onReachingEndKey);
    }

    @Override
    public void flush() {
        segment.executeCallback(AnimationEvent.onPullKey);
    }

    @Override
    public void close() {
        segment.executeCallback(AnimationEvent.onPushKey);
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isReady() {
        return segment.hasBeginingHandler;
    }

    @Override
    public boolean isBusy() {
        return segment.hasEndHandler;
    }

    /** An onPush handler is what sets bottomSectionDocked. */
    @Override
    public boolean hasPending() {
        return segment.bottomSectionDocked;
    }

    @Override
    public boolean isClosed() {
        return segment.hasPullHandler;
    }
}
