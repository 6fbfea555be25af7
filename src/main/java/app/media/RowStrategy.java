/*
 * Places each child on its own. Its horizontal span and x come from its left, right and centerX
 * against the container width, and placeOnItsOwnVertically decides its vertical placement. After
 * the base class's position step, the final bounds are written back as edge offsets in
 * computedParams, so every edge value is known even when only some were given.
 */
package app.media;

import android.view.View;
import android.view.View.MeasureSpec;

import app.media.FlexLayout.FlexMath;

/**
 * Layout type 1 (free form): every child is placed on its own against the container, x from
 * centerX, left or right and y from centerY, top or bottom; siblings do not move each other. A
 * child without a width (or height) whose two opposite edges, or one edge and its centre, are
 * given gets the length between them.
 */
public final class RowStrategy extends FlexLayoutHelper {
   public RowStrategy() {
   }

   @Override
   protected final void onApplyLengthConstraints(FlexContainer container, FlexLayoutParams params, long layoutKey) {
      // Only an unset width is derived; when resolveSpan returns a negative span, bounds.width
      // keeps its earlier value.
      if (params.width == FlexMath.UNSET) {
         int width = resolveSpan(params.left, params.right, params.centerX, layoutKey, container.getContainerWidth());
         if (width >= 0) {
            params.bounds.width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
         }
      }
      if (params.height == FlexMath.UNSET) {
         int height = resolveSpan(params.top, params.bottom, params.centerY, layoutKey, container.getContainerHeight());
         if (height >= 0) {
            params.bounds.height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
         }
      }
   }

   @Override
   protected final void onApplyViewLength(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      // centerX wins over left, and left wins over right; with none the child sits at the left.
      int width = container.getContainerWidth();
      if (params.centerX != FlexMath.UNSET) {
         // Centring: a centre that resolves to 200 with a bounds width of 100 gives x = 150.
         params.bounds.x = (int) (FlexMath.resolve(params.centerX, layoutKey, width) - params.bounds.width / 2);
      } else if (params.left != FlexMath.UNSET) {
         params.bounds.x = (int) FlexMath.resolve(params.left, layoutKey, width);
      } else if (params.right != FlexMath.UNSET) {
         // right is measured from the container's right edge: a width of 400, right 20 and a child
         // of 100 give x = 280.
         params.bounds.x = (int) (width - FlexMath.resolve(params.right, layoutKey, width) - params.bounds.width);
      } else {
         params.bounds.x = 0;
      }
   }

   @Override
   protected final void onApplyViewMeasure(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      // The previous sibling is not passed on, so siblings never shift each other's y.
      placeOnItsOwnVertically(container, params, layoutKey);
   }

   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, FlexLayoutParams params, View previous, long layoutKey) {
      super.applyPositionConstraints(container, child, params, previous, layoutKey);
      // Runs after the base class's step so that the final bounds are the ones recorded; a
      // container 400 wide with x 280 and width 100 stores left 280, right 20 and centerX 330.
      if (params.computedParams != null) {
         params.computedParams.left = params.bounds.x;
         params.computedParams.top = params.bounds.y;
         params.computedParams.right = container.getContainerWidth() - (params.bounds.x + params.bounds.width);
         params.computedParams.bottom = container.getContainerHeight() - (params.bounds.y + params.bounds.height);
         params.computedParams.centerX = params.bounds.x + params.bounds.width / 2;
         params.computedParams.centerY = params.bounds.y + params.bounds.height / 2;
      }
   }
}
