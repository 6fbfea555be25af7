package app.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Runs the add animation, or the move animation when the holder is in state 2, and reports the
 * matching callback event.
 */
final class AddAnimationInfo extends ItemAnimationInfo.AddInfo {

    private CollectionItemAnimator animator;

    AddAnimationInfo(CollectionItemAnimator animator, CollectionAdapter.CollectionViewHolder holder) {
        super(holder);
        this.animator = animator;
    }

    @Override
    final void start(SimpleItemAnimator.AnimatorListener listener) {
        Object animDef;
        Object callbacks;
        Object animConfig;
        if (holder.animationState == 0 && holder.addData != null) {
            animDef = holder.addData.getTable("definition");
            callbacks = holder.addData.getTable("callbacks");
            animConfig = holder.addData.getTable("config");
        } else if (holder.animationState != 2 || holder.moveData == null) {
            animDef = null;
            animConfig = null;
            callbacks = null;
        } else {
            animDef = holder.moveData.getTable("definition");
            callbacks = holder.moveData.getTable("callbacks");
            animConfig = holder.moveData.getTable("config");
        }
        holder.animationController.setAnimation(animDef, animConfig, callbacks, false);
        holder.animationController.applyAnimationButDontStart();
        // Undoes the zero alpha set in prepareForChange now that the animation is about to drive
        // the view.
        holder.itemView.setAlpha(1.0f);
        FlexAnimator animObj = holder.animationController.getAnimationObject();
        if (animObj != null) {
            ((ValueAnimator) animObj.getAnimator()).addListener(listener);
            animatorResult = AnimationHelper.startAll(animObj);
            if (holder.animationState == 2) {
                animator.invokeCallback(holder, 2);
            } else {
                animator.invokeCallback(holder, 0);
            }
        } else {
            // Without an animation the item is finished at once so the pending animation pass does
            // not stall.
            animator.dispatchFinished(this);
        }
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
