/*
 * Runs a RecyclerView row's add animation through the row widget's own animation engine. The
 * animation table is picked from the holder by its position code and applied to the widget without
 * starting. The animation is then started with the item animator's listener attached, and the
 * controller's Lua callback is told about the add. When no animator results, the step is finished
 * at once through the controller.
 */
package app.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

final class AddAnimation extends AnimationStep.AddAnimationStep {
   /**
    * Controller that owns this step; it runs the Lua callback and ends the step early when there
    * is nothing to play.
    */
   private AnimationController segment;

   AddAnimation(AnimationController controller, RecyclerBaseAdapter.ItemViewHolder holder) {
      super(holder);
      this.segment = controller;
   }

   @Override
   final void startAnimation(BaseItemAnimator.ItemAnimatorListener listener) {
      Object definition;
      Object callbacks;
      Object config;
      // Codes 0 and 2 read from different holder tables. Any other code, or a missing table,
      // leaves all three values null, so the widget gets no animation.
      if (this.holder.position == 0 && this.holder.stateTable != null) {
         definition = this.holder.stateTable.getTable("definition");
         callbacks = this.holder.stateTable.getTable("callbacks");
         config = this.holder.stateTable.getTable("config");
      } else if (this.holder.position == 2 && this.holder.templateTable != null) {
         definition = this.holder.templateTable.getTable("definition");
         callbacks = this.holder.templateTable.getTable("callbacks");
         config = this.holder.templateTable.getTable("config");
      } else {
         definition = null;
         config = null;
         callbacks = null;
      }

      this.holder.widget.setAnimation(definition, config, callbacks, false);
      this.holder.widget.applyAnimationButDontStart();
      // Undoes the zero alpha that prepareAdd sets, so the row is visible once its animation
      // starts.
      this.holder.itemView.setAlpha(1.0F);
      FlexAnimator animator = this.holder.widget.getAnimationObject();
      if (animator != null) {
         ((ValueAnimator)animator.getBy()).addListener(listener);
         this.animation = AnimationHelper.startAll(animator);
         // The callback's type code matches the table chosen above: 2 for the template table, 0
         // otherwise.
         if (this.holder.position == 2) {
            this.segment.runAnimationCallback(this.holder, 2);
         } else {
            this.segment.runAnimationCallback(this.holder, 0);
         }
      } else {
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
