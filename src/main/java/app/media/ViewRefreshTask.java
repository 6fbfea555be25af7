/*
 * When the owner's fillMode is 2, reapplies the owner's keyframe values through CssViewAnimations,
 * passing 1.
 */
package app.media;

final class ViewRefreshTask implements Runnable {
    private RepeatListener repeatListener;

    ViewRefreshTask(RepeatListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    @Override
    public final void run() {
        if (this.repeatListener.owner.fillMode == 2) {
            CssViewAnimations.applyKeyframeValues(this.repeatListener.owner, this.repeatListener.owner.keyframeMap, 1);
        }
    }
}
