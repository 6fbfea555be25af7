/*
 * Runs a row's move step, either timed to match the remove animation the controller recorded last
 * or finished at once.
 */
package app.media;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

final class MoveAnimation extends AnimationStep.MoveAnimationStep {
   /**
    * View whose translation the controller preset for this move; cancelAnimation sets it back to
    * zero.
    */
   private View animatedView;
   private AnimationController segment;

   MoveAnimation(AnimationController controller, RecyclerBaseAdapter.ItemViewHolder holder, View view) {
      super(holder);
      this.segment = controller;
      this.animatedView = view;
   }

   @Override
   final void startAnimation(BaseItemAnimator.ItemAnimatorListener listener) {
      // Moves run alongside a remove animation, reusing its timing.
      if (this.segment.animationMode == 1 && this.segment.animator != null) {
         ValueAnimator removeAnimator = this.segment.animator;
         ObjectAnimator moveAnimator = ObjectAnimator.ofPropertyValuesHolder(this.holder.itemView);
         // Duration, start delay and repeat count are copied from the remove animator, and the
         // item animator's listener hears when the move ends.
         moveAnimator.setDuration(removeAnimator.getDuration());
         moveAnimator.addListener(listener);
         moveAnimator.setStartDelay(removeAnimator.getStartDelay());
         moveAnimator.setRepeatCount(removeAnimator.getRepeatCount());
         moveAnimator.start();
      } else {
         // If the last step was not a remove, or the remove had no animator, the move finishes
         // immediately so the item animator does not wait.
         this.segment.endRunning(this);
      }

   }

   @Override
   final void cancelAnimation() {
      if (this.animation instanceof ObjectAnimator) {
         ((ObjectAnimator)this.animation).cancel();
      }

      // Clears the offset set in createMoveAnimation.
      this.animatedView.setTranslationX(0.0F);
      this.animatedView.setTranslationY(0.0F);
   }
}
