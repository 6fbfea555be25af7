package app.media;

import android.view.View;

import app.media.FlexLayout.FlexLayoutParams;
import app.media.FlexLayout.FlexValueUtil;

/**
 * Places children from explicit centre, left/right and top/bottom constraints against the
 * container size.
 */
public final class FlexPositionAlgorithm extends FlexLayoutHelper {
   public FlexPositionAlgorithm() {
   }

   @Override
   protected final void onApplyViewLength(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      // centerX wins over left, and left wins over right.
      if (params.centerX != 9221120237041090560L) {
         params.bounds.x = (int) (FlexValueUtil.resolve(params.centerX, layoutKey, container.getContainerWidth()) - params.bounds.width / 2);
      } else if (params.left != 9221120237041090560L) {
         params.bounds.x = (int) FlexValueUtil.resolve(params.left, layoutKey, container.getContainerWidth());
      } else if (params.right != 9221120237041090560L) {
         params.bounds.x = (int) (container.getContainerWidth() - FlexValueUtil.resolve(params.right, layoutKey, container.getContainerWidth()) - params.bounds.width);
      }

   }

   @Override
   protected final void onApplyViewMeasure(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      // centerY wins over top; bottom is resolved independently of both.
      if (params.centerY != 9221120237041090560L) {
         params.bounds.marginTop = (int) (FlexValueUtil.resolve(params.centerY, layoutKey, container.getContainerHeight()) - params.bounds.height / 2);
      } else if (params.top != 9221120237041090560L) {
         params.bounds.marginTop = (int) FlexValueUtil.resolve(params.top, layoutKey, container.getContainerHeight());
      }

      if (params.bottom != 9221120237041090560L) {
         params.bounds.marginBottom = (int) FlexValueUtil.resolve(params.bottom, layoutKey, container.getContainerHeight());
      }

      // With a previous sibling, y stacks below its bottom edge plus its bottom margin.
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

   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, FlexLayoutParams params, View previous, long layoutKey) {
      super.applyPositionConstraints(container, child, params, previous, layoutKey);
      if (params.resolvedConstraints != null) {
         params.resolvedConstraints.left = params.bounds.x;
         params.resolvedConstraints.top = params.bounds.marginTop;
         params.resolvedConstraints.right = container.getContainerWidth() - (params.bounds.x + params.bounds.width);
         params.resolvedConstraints.bottom = params.bounds.marginBottom;
         params.resolvedConstraints.centerX = params.bounds.x + params.bounds.width / 2;
         params.resolvedConstraints.centerY = params.bounds.marginTop + params.bounds.height / 2;
      }

   }

   @Override
   protected final void onApplyViewState(FlexContainer container, FlexLayoutParams params, View previous) {
      // Bottom-up stacking: the first child sits on the bottom edge, and each later one sits above
      // the previous.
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
