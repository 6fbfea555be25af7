/*
 * Base of the steps that an item animator queues. It holds the view holder and offers start and
 * reset as final entry points that forward to the subclass's startAnimation and cancelAnimation.
 */
package app.media;

/**
 * One queued item animation of a BaseItemAnimator batch: the holder it plays on and the animator
 * object the step started, which cancelAnimation stops.
 */
abstract class AnimationStep {
    final RecyclerBaseAdapter.ItemViewHolder holder;
    Object animation;

    AnimationStep(RecyclerBaseAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    abstract void startAnimation(BaseItemAnimator.ItemAnimatorListener listener);

    abstract void cancelAnimation();

    final void start(BaseItemAnimator.ItemAnimatorListener listener) {
        startAnimation(listener);
    }

    /**
     * Stops whatever the step started; called before the step is reported finished.
     */
    final void reset() {
        cancelAnimation();
    }

    /**
     * The three kinds add no members; they only tell add, remove and move steps apart by type.
     */
    abstract static class AddAnimationStep extends AnimationStep {
        AddAnimationStep(RecyclerBaseAdapter.ItemViewHolder holder) {
            super(holder);
        }
    }

    abstract static class RemoveAnimationStep extends AnimationStep {
        RemoveAnimationStep(RecyclerBaseAdapter.ItemViewHolder holder) {
            super(holder);
        }
    }

    abstract static class MoveAnimationStep extends AnimationStep {
        MoveAnimationStep(RecyclerBaseAdapter.ItemViewHolder holder) {
            super(holder);
        }
    }
}
