/*
 * Captures a segment and a value so that run can later pass the value to applyData, with null as
 * its second argument.
 */
package app.media;

/**
 * Sets a segment's data on the main thread, for a script that assigns the data property.
 */
final class SetDataRunnable implements Runnable {
    private final AnimationEvent segment;
    private final Object data;

    SetDataRunnable(AnimationEvent segment, Object data) {
        this.segment = segment;
        this.data = data;
    }

    @Override
    public void run() {
        segment.applyData(data, null);
    }
}
