/*
 * Runs the add or update animation for one collection item. The holder's animationType picks which
 * animation table to use, and the widget gets that table's definition, config and callbacks. The
 * animation is prepared without starting, the item is made visible, and then the animation starts
 * with the item animator's listener attached and the callback is notified. When no animation
 * object results, the item is reported finished at once. cancel stops whatever start stored in
 * animatorResult.
 */
package app.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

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
        // Type 0 reads addAnimation and type 2 reads updateAnimation. Any other type, or a missing
        // table, passes nulls to setAnimation.
        if (holder.animationType == 0 && holder.addAnimation != null) {
            animDef = holder.addAnimation.getTable("definition");
            callbacks = holder.addAnimation.getTable("callbacks");
            animConfig = holder.addAnimation.getTable("config");
        } else if (holder.animationType != 2 || holder.updateAnimation == null) {
            animDef = null;
            animConfig = null;
            callbacks = null;
        } else {
            animDef = holder.updateAnimation.getTable("definition");
            callbacks = holder.updateAnimation.getTable("callbacks");
            animConfig = holder.updateAnimation.getTable("config");
        }
        holder.widget.setAnimation(animDef, animConfig, callbacks, false);
        holder.widget.applyAnimationButDontStart();
        // CollectionItemAnimator.prepareForChange sets alpha to 0 for holders with an add or
        // update table, so the item stays hidden until its animation is ready.
        holder.itemView.setAlpha(1.0f);
        FlexAnimator animObj = holder.widget.getAnimationObject();
        if (animObj != null) {
            ((ValueAnimator) animObj.getBy()).addListener(listener);
            // The listener was added before starting, so the end of the animation reaches the item
            // animator.
            animatorResult = AnimationHelper.startAll(animObj);
            // The event type sent matches the holder: 2 for an update, 0 in every other case.
            if (holder.animationType == 2) {
                animator.invokeCallback(holder, 2);
            } else {
                animator.invokeCallback(holder, 0);
            }
        } else {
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
