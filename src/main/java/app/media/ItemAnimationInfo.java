/*
 * A base record for one item animation. Subclasses implement start, which gets the animator's
 * listener, and cancel, and they keep what start launched in animatorResult. The Add, Remove and
 * Move subtypes only mark the kind.
 */
package app.media;

/**
 * One queued item animation of a SimpleItemAnimator pass: the holder it plays on and the animator
 * object it started, which cancel stops.
 */
abstract class ItemAnimationInfo {
    final CollectionAdapter.CollectionViewHolder holder;
    Object animatorResult;

    ItemAnimationInfo(CollectionAdapter.CollectionViewHolder holder) {
        this.holder = holder;
    }

    abstract void start(SimpleItemAnimator.AnimatorListener listener);

    abstract void cancel();

    /**
     * These kind markers add no state and leave start and cancel abstract.
     */
    abstract static class AddInfo extends ItemAnimationInfo {
        AddInfo(CollectionAdapter.CollectionViewHolder holder) {
            super(holder);
        }
    }

    abstract static class RemoveInfo extends ItemAnimationInfo {
        RemoveInfo(CollectionAdapter.CollectionViewHolder holder) {
            super(holder);
        }
    }

    abstract static class MoveInfo extends ItemAnimationInfo {
        MoveInfo(CollectionAdapter.CollectionViewHolder holder) {
            super(holder);
        }
    }
}
