package app.media;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Runs a move only when it follows a removal, copying the remove animation's timing; other moves
 * finish immediately.
 */
final class MoveAnimationInfo extends ItemAnimationInfo.MoveInfo {

    private CollectionItemAnimator animator;
    private View itemView;

    MoveAnimationInfo(CollectionItemAnimator animator, CollectionAdapter.CollectionViewHolder holder, View itemView) {
        super(holder);
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    final void start(SimpleItemAnimator.AnimatorListener listener) {
        // after a removal the move follows the timing of the remove animation
        if (animator.animationType == 1 && animator.pendingAnimator != null) {
            // Holds a value only when the remove animation produced an animation object; without
            // one the move finishes immediately below.
            ValueAnimator value = animator.pendingAnimator;
            // No property values are given, so this animator only spans the removal's timing and
            // then notifies the listener.
            ObjectAnimator moveAnimation = ObjectAnimator.ofPropertyValuesHolder(holder.itemView);
            moveAnimation.setDuration(value.getDuration());
            moveAnimation.addListener(listener);
            moveAnimation.setStartDelay(value.getStartDelay());
            moveAnimation.setRepeatCount(value.getRepeatCount());
            moveAnimation.start();
            return;
        }
        animator.dispatchFinished(this);
    }

    @Override
    final void cancel() {
        if (animatorResult instanceof ObjectAnimator) {
            ((ObjectAnimator) animatorResult).cancel();
        }
        // Clears the start offset applied in animateMove so a cancelled item is not left shifted.
        itemView.setTranslationX(0.0f);
        itemView.setTranslationY(0.0f);
    }
}
