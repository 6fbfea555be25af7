/*
 * Runs a row's remove animation from the holder's data table. It publishes the resulting
 * ValueAnimator on the controller so move steps can copy its timing.
 */
package app.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

final class RemoveAnimation extends AnimationStep.RemoveAnimationStep {
   private AnimationController segment;

   RemoveAnimation(AnimationController controller, RecyclerBaseAdapter.ItemViewHolder holder) {
      super(holder);
      this.segment = controller;
   }

   @Override
   final void startAnimation(BaseItemAnimator.ItemAnimatorListener listener) {
      // Without a data table there is nothing to play, so the step clears the shared animator and
      // ends immediately.
      if (this.holder.dataTable != null) {
         Object definition = this.holder.dataTable.getTable("definition");
         Object callbacks = this.holder.dataTable.getTable("callbacks");
         Object config = this.holder.dataTable.getTable("config");
         this.holder.widget.setAnimation(definition, config, callbacks, false);
         this.holder.widget.applyAnimationButDontStart();
         FlexAnimator animator = this.holder.widget.getAnimationObject();
         if (animator != null) {
            // Stored on the controller so MoveAnimation steps can match its duration, delay and
            // repeat count.
            this.segment.animator = (ValueAnimator)animator.getBy();
            this.segment.animator.addListener(listener);
            this.animation = AnimationHelper.startAll(animator);
         } else {
            // Cleared so later moves do not copy timing from an earlier remove; the step then ends
            // at once.
            this.segment.animator = null;
            this.segment.endRunning(this);
         }
      } else {
         this.segment.animator = null;
         this.segment.endRunning(this);
      }

   }

   @Override
   final void cancelAnimation() {
      if (this.animation instanceof ObjectAnimator) {
         ((ObjectAnimator)this.animation).cancel();
      } else if (this.animation instanceof AnimatorSet) {
         AnimationHelper.cancelAll((FlexAnimator[])this.animation);
      }

   }
}
