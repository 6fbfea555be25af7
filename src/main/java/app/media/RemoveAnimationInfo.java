/*
 * Runs the remove animation for one item from the holder's removeAnimation table. When an
 * animation object results, its ValueAnimator is stored in CollectionItemAnimator's shared
 * pendingAnimator. MoveAnimationInfo can then copy its duration, start delay and repeat count.
 * Otherwise the stored value is cleared and the item is reported finished.
 */
package app.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

final class RemoveAnimationInfo extends ItemAnimationInfo.RemoveInfo {

    private CollectionItemAnimator animator;

    RemoveAnimationInfo(CollectionItemAnimator animator, CollectionAdapter.CollectionViewHolder holder) {
        super(holder);
        this.animator = animator;
    }

    @Override
    final void start(SimpleItemAnimator.AnimatorListener listener) {
        if (holder.removeAnimation != null) {
            Object animDef = holder.removeAnimation.getTable("definition");
            Object callbacks = holder.removeAnimation.getTable("callbacks");
            Object animConfig = holder.removeAnimation.getTable("config");
            holder.widget.setAnimation(animDef, animConfig, callbacks, false);
            holder.widget.applyAnimationButDontStart();
            FlexAnimator animObj = holder.widget.getAnimationObject();
            if (animObj != null) {
                // Stored before starting, so that a move started later can read the timing.
                animator.pendingAnimator = (ValueAnimator) animObj.getBy();
                animator.pendingAnimator.addListener(listener);
                animatorResult = AnimationHelper.startAll(animObj);
                return;
            }
            // When no animation object is produced, the item finishes immediately below.
        }
        // Clearing this makes later moves finish at once instead of copying the timing of an
        // earlier removal.
        animator.pendingAnimator = null;
        animator.dispatchFinished(this);
    }

    @Override
    final void cancel() {
        if (animatorResult instanceof ObjectAnimator) {
            ((ObjectAnimator) animatorResult).cancel();
        } else if (animatorResult instanceof AnimatorSet) {
            AnimationHelper.cancelAll((FlexAnimator[]) animatorResult);
        }
    }
}
