/*
 * Positions each child from its own constraints instead of a grid. Horizontally it uses centerX,
 * left or right against the container width; vertically it stacks each child below the previous
 * one, using top or centerY and the bottom margin. onApplyViewState instead stacks children upward
 * from the bottom edge. Results are copied into computedParams after the base placement.
 */
package app.media;

import android.view.View;

import app.media.FlexLayout.FlexMath;

public final class FlexPositionAlgorithm extends FlexLayoutHelper {
   public FlexPositionAlgorithm() {
   }

   @Override
   protected final void onApplyLengthConstraints(FlexContainer container, FlexLayoutParams params, long layoutKey) {
      // Horizontally each child stands on its own, so left and right (or an edge and centerX)
      // give the width when none is set.
      if (params.width == 9221120237041090560L) {
         // A negative result from resolveSpan keeps the width set by the earlier size step.
         int width = resolveSpan(params.left, params.right, params.centerX, layoutKey, container.getContainerWidth());
         if (width >= 0) {
            params.bounds.width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
         }
      }
   }

   /**
    * centerX wins over left, and left over right; with none of them set, x is not touched. For
    * container width 400 and child width 100, centerX 200 gives 150 and right 20 gives 280.
    */
   @Override
   protected final void onApplyViewLength(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      if (params.centerX != 9221120237041090560L) {
         params.bounds.x = (int) (FlexMath.resolve(params.centerX, layoutKey, container.getContainerWidth()) - params.bounds.width / 2);
      } else if (params.left != 9221120237041090560L) {
         params.bounds.x = (int) FlexMath.resolve(params.left, layoutKey, container.getContainerWidth());
      } else if (params.right != 9221120237041090560L) {
         params.bounds.x = (int) (container.getContainerWidth() - FlexMath.resolve(params.right, layoutKey, container.getContainerWidth()) - params.bounds.width);
      }

   }

   /**
    * marginTop comes from centerY, else from top, and otherwise keeps its earlier value. y stacks
    * below the previous child: its y, height and marginBottom, plus this marginTop, so 10+50+5+12
    * = 77 from a starting y of 0.
    */
   @Override
   protected final void onApplyViewMeasure(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      if (params.centerY != 9221120237041090560L) {
         params.bounds.marginTop = (int) (FlexMath.resolve(params.centerY, layoutKey, container.getContainerHeight()) - params.bounds.height / 2);
      } else if (params.top != 9221120237041090560L) {
         params.bounds.marginTop = (int) FlexMath.resolve(params.top, layoutKey, container.getContainerHeight());
      }

      if (params.bottom != 9221120237041090560L) {
         params.bounds.marginBottom = (int) FlexMath.resolve(params.bottom, layoutKey, container.getContainerHeight());
      }

      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.y += previousParams.bounds.y + previousParams.bounds.height + previousParams.bounds.marginBottom;
         }

         params.bounds.y += params.bounds.marginTop;
      } else {
         params.bounds.y += params.bounds.marginTop;
      }

   }

   /**
    * Left and right are measured from the container edges using x and width, while top and bottom
    * are the stored margins rather than distances.
    */
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, FlexLayoutParams params, View previous, long layoutKey) {
      super.applyPositionConstraints(container, child, params, previous, layoutKey);
      if (params.computedParams != null) {
         params.computedParams.left = params.bounds.x;
         params.computedParams.top = params.bounds.marginTop;
         params.computedParams.right = container.getContainerWidth() - (params.bounds.x + params.bounds.width);
         params.computedParams.bottom = params.bounds.marginBottom;
         params.computedParams.centerX = params.bounds.x + params.bounds.width / 2;
         params.computedParams.centerY = params.bounds.marginTop + params.bounds.height / 2;
      }

   }

   /**
    * Stacks children upward. The first sits on the bottom edge: edge 800, height 100 and
    * marginBottom 20 give y 680. Each later child ends above its neighbour's y minus that
    * neighbour's marginTop.
    */
   @Override
   protected final void onApplyViewState(FlexContainer container, FlexLayoutParams params, View previous) {
      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.y = previousParams.bounds.y - previousParams.bounds.marginTop;
         }

         params.bounds.y -= params.bounds.height + params.bounds.marginBottom;
      } else {
         params.bounds.y = container.getBottomEdge() - (params.bounds.height + params.bounds.marginBottom);
      }

   }
}
