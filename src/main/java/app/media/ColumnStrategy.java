/*
 * Positions the children of a flex container one after another along x, while each child is sized
 * and placed vertically on its own. Each hook gets the child's params and the child laid out
 * before it, which is null for the first child. The x position is built from that previous
 * sibling's bounds, so a child lands correctly only once the one before it has final bounds. In
 * the forward direction, onApplyViewLength sets the margins and then adds to x. In the reverse
 * direction, onApplyViewConstraints sets x counting down from the container's right edge.
 * applyPositionConstraints then reports the bounds it used back through computedParams.
 */
package app.media;

import android.view.View;
import android.view.View.MeasureSpec;

import app.media.FlexLayout.FlexMath;

/**
 * Layout type 2 (horizontal flow): children stand side by side in child order, each one column
 * after the previous: left is the gap before a child, right the gap after it, and centerX puts the
 * child's centre that far after the previous one's right edge. Vertically each child is placed on
 * its own from centerY, top or bottom. In reverse (right-to-left) direction the children are
 * stacked from the right edge instead (onApplyViewConstraints).
 */
public final class ColumnStrategy extends FlexLayoutHelper {
   public ColumnStrategy() {
   }

   @Override
   protected final void onApplyLengthConstraints(FlexContainer container, FlexLayoutParams params, long layoutKey) {
      // Only a child without an explicit height gets one from top, bottom and centerY. When
      // resolveSpan returns a negative value, the height spec is left as it was.
      if (params.height == FlexMath.UNSET) {
         int height = resolveSpan(params.top, params.bottom, params.centerY, layoutKey, container.getContainerHeight());
         if (height >= 0) {
            // The height is stored as an EXACTLY MeasureSpec, so the child is measured at
            // precisely this height.
            params.bounds.height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
         }
      }
   }

   @Override
   protected final void onApplyViewLength(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      int width = container.getContainerWidth();
      // centerX wins over left; right is resolved independently of both.
      if (params.centerX != FlexMath.UNSET) {
         // The child's middle goes centerX after the previous right edge. For example, centerX
         // resolving to 100 with a width of 41 gives 100 - 20 = 80, because the halving is integer
         // division.
         params.bounds.marginLeft = (int) (FlexMath.resolve(params.centerX, layoutKey, width) - params.bounds.width / 2);
      } else if (params.left != FlexMath.UNSET) {
         params.bounds.marginLeft = (int) FlexMath.resolve(params.left, layoutKey, width);
      }

      if (params.right != FlexMath.UNSET) {
         // right is resolved against the container width, just as left is.
         params.bounds.marginRight = (int) FlexMath.resolve(params.right, layoutKey, width);
      }

      // With a previous sibling, x continues after its right edge plus its right margin.
      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            // This is added to whatever x already holds. For example, a previous child at x 0 with
            // width 50 and marginRight 10, followed by this child's marginLeft 5, gives x 65 when
            // x started at 0.
            params.bounds.x += previousParams.bounds.x + previousParams.bounds.width + previousParams.bounds.marginRight;
         }
      }
      // The margin also applies to the first child, which starts marginLeft in from its starting
      // x.
      params.bounds.x += params.bounds.marginLeft;
   }

   @Override
   protected final void onApplyViewMeasure(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      placeOnItsOwnVertically(container, params, layoutKey);
   }

   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, FlexLayoutParams params, View previous, long layoutKey) {
      // The base places the child first. The computed values then report the margins and position
      // that were actually used.
      super.applyPositionConstraints(container, child, params, previous, layoutKey);
      if (params.computedParams != null) {
         params.computedParams.left = params.bounds.marginLeft;
         params.computedParams.top = params.bounds.y;
         params.computedParams.right = params.bounds.marginRight;
         // bottom is the space left below the child. For example, a container height of 500, y 100
         // and a child height of 200 gives 200.
         params.computedParams.bottom = container.getContainerHeight() - (params.bounds.y + params.bounds.height);
         // centerX is measured from the left margin alone, not from the child's accumulated x.
         params.computedParams.centerX = params.bounds.marginLeft + params.bounds.width / 2;
         params.computedParams.centerY = params.bounds.y + params.bounds.height / 2;
      }
   }

   @Override
   protected final void onApplyViewConstraints(FlexContainer container, FlexLayoutParams params, View previous) {
      // Right-to-left stacking: the first child ends at the right edge, and each later one ends
      // where the previous one's left margin begins.
      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            // This starts from the point where the previous child's left gap begins. If the
            // previous params or bounds are missing, x is not reset and the step below is taken
            // from its current value.
            params.bounds.x = previousParams.bounds.x - previousParams.bounds.marginLeft;
         }

         // Then x steps left over this child's width and right margin. For example, a previous x
         // of 300 with marginLeft 10, and this child's width 50 with marginRight 5, gives 290 - 55
         // = 235.
         params.bounds.x -= params.bounds.width + params.bounds.marginRight;
      } else {
         // For example, a right edge of 400, width 50 and marginRight 5 gives x 345.
         params.bounds.x = container.getRightEdge() - (params.bounds.width + params.bounds.marginRight);
      }
   }
}
