/*
 * Lays out children in a 12-column grid. collectLines packs visible children into rows by span
 * plus offset for the current orientation, and writes each child's width and left as column
 * fractions. measureChildren then sizes every child, places it after its left neighbour in the
 * row, and shifts each row down by the rows above it. positionChildren needs the bounds that
 * measureChildren left behind, and re-places rows from the right edge; children are laid out in
 * measureChildren for left-to-right and in positionChildren otherwise. computeHeight runs the same
 * packing to total the row heights without positioning anything.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import app.media.FlexLayout.Bounds;
import app.media.FlexLayout.FlexMath;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public final class FlexLineAlgorithm extends FlexLayoutHelper {
   /**
    * Configuration orientation, refreshed by collectLines on each call and read by getSpan and
    * getBasisSize, so those two give the current orientation's values only after collectLines has
    * run; 1 is portrait.
    */
   private int orientation = 0;

   public FlexLineAlgorithm() {
   }

   @Override
   public final void measureChildren(FlexLayout layout) {
      ArrayList lines = this.collectLines(layout);
      int lineIndex = 0;

      // lineTop is the running y of the current row, and each row adds its tallest child and the
      // vertical spacing: rows of 40 and 60 with spacing 8 start at 0, 48 and 116.
      for (int lineTop = 0; lineIndex < lines.size(); ++lineIndex) {
         Line line = (Line) lines.get(lineIndex);
         View previous = null;
         Iterator iterator = line.views.iterator();

         while (iterator.hasNext()) {
            View child = (View) iterator.next();
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            // Reset the constraints to the unset value (the bits of Double.NaN).
            params.right = 9221120237041090560L;
            params.top = 9221120237041090560L;
            params.bottom = 9221120237041090560L;
            params.minWidth = 9221120237041090560L;
            params.maxWidth = 9221120237041090560L;
            params.minHeight = 9221120237041090560L;
            params.maxHeight = 9221120237041090560L;
            params.centerX = 9221120237041090560L;
            params.centerY = 9221120237041090560L;
            // A fresh Bounds on every pass stops x and y from earlier passes from adding up, since
            // the placement hooks add onto them.
            params.bounds = new Bounds();
            long layoutKey = this.getLayoutKey(layout, child);
            this.resolveChildSize(layout, child, params, layoutKey);
            // previous is the child placed just before in this row, so each child's x chains from
            // its left neighbour; it is null for the first child of a row.
            this.applyPositionConstraints(layout, child, params, previous, layoutKey);
            int childHeight = params.bounds.height;
            // The row height is its tallest child, which drives the next row's lineTop.
            if (line.height < childHeight) {
               line.height = childHeight;
            }
            previous = child;
         }

         // This second pass runs only once the row height is known, because the row offset must be
         // added to every child's y first.
         iterator = line.views.iterator();

         while (iterator.hasNext()) {
            View child = (View) iterator.next();
            ((FlexLayoutParams) child.getLayoutParams()).bounds.y += lineTop;
            // Right-to-left children are laid out later in positionChildren, after their x has
            // been recomputed from the right edge.
            if (!layout.isRightToLeft()) {
               layout.layoutChild(child);
            }
         }

         lineTop += line.height + layout.getVerticalSpacing();
      }

   }

   /**
    * Returns fallback unchanged if any visible child reports an unresolved basis, and 0 for a view
    * that is not a FlexContainer. Otherwise it returns the sum of row heights, plus one vertical
    * spacing per row, plus vertical padding. Rows of 40 and 60 with spacing 8 and padding 10 top
    * and bottom give 40+8+60+8+20 = 136. The container is also cast to FlexLayout for spacing and
    * padding, so it must be one.
    */
   public final int computeHeight(View view, int fallback) {
      int result = 0;
      if (view instanceof FlexContainer) {
         FlexContainer container = (FlexContainer) view;
         int childCount = container.getChildCount();

         for (int index = 0; index < childCount; ++index) {
            View child = container.getChildAt(index);
            // Visibility 8 is View.GONE; gone children are neither checked nor packed.
            if (child.getVisibility() != 8) {
               long layoutKey = this.getLayoutKey(container, child);
               if (this.hasUnresolvedBasis((FlexLayoutParams) child.getLayoutParams(), layoutKey)) {
                  return fallback;
               }
            }
         }

         int totalHeight = 0;
         ArrayList lines = this.collectLines(container);
         int lineCount = lines.size();

         for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            Line line = (Line) lines.get(lineIndex);
            Iterator iterator = line.views.iterator();

            while (iterator.hasNext()) {
               View child = (View) iterator.next();
               FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
               // Only sizes are resolved here; children are neither positioned nor laid out.
               params.bounds = new Bounds();
               long layoutKey = this.getLayoutKey(container, child);
               this.resolveChildSize(container, child, params, layoutKey);
               int childHeight = params.bounds.height;
               if (line.height < childHeight) {
                  line.height = childHeight;
               }
            }

            int spacing = ((FlexLayout) container).getVerticalSpacing();
            // Spacing is added after every row, including the last one.
            totalHeight += line.height + spacing;
         }

         Rect padding = ((FlexLayout) container).getPaddingRect();
         result = totalHeight;
         if (padding != null) {
            result = totalHeight + (padding.top + padding.bottom);
         }
      }

      return result;
   }

   /**
    * A child fits if the used columns plus its span and offset stay within 12. If it does not fit
    * and the row already holds children, the row is closed and the same child is tried again on a
    * new row. If the row is empty, the child is put there alone even though it overflows, and that
    * row is closed. For spans 4, 4 and 6, the third child (8+6 = 14) starts a second row. The last
    * row is always added, so zero visible children give one empty row.
    */
   public final ArrayList<Line> collectLines(FlexContainer container) {
      this.orientation = KonyMain.getAppContext().getResources().getConfiguration().orientation;
      ArrayList lines = new ArrayList();
      int childCount = container.getChildCount();
      FlexLineAlgorithm.Line line = new FlexLineAlgorithm.Line();
      int index = 0;
      int usedColumns = index;

      // Visible children are packed into lines of 12 columns.
      while (index < childCount) {
         View child = container.getChildAt(index);
         if (container.getChildAt(index).getVisibility() != 8) {
            // getSpan also writes params.width, even when the child ends up deferred to the next
            // row.
            int span = this.getSpan(child);
            int offset = this.getBasisSize(child);
            if (usedColumns + span + offset > 12) {
               if (usedColumns == 0) {
                  applyPercent(child, offset);
                  line.addView(child);
               } else {
                  // Stepping back cancels the increment below, so this child is read again against
                  // the new, empty row.
                  --index;
               }

               lines.add(line);
               line = this.new Line();
               usedColumns = 0;
            } else {
               applyPercent(child, offset);
               line.addView(child);
               usedColumns += span + offset;
            }
         }

         ++index;
      }

      lines.add(line);
      return lines;
   }

   /**
    * Picks portraitSpan in portrait and landscapeSpan otherwise. It stores the span over 12 times
    * 100 in params.width, encoded by FlexMath with the flag 536870912L: span 6 gives 50.0 and span
    * 3 gives 25.0.
    */
   private int getSpan(View view) {
      FlexLayoutParams params = (FlexLayoutParams) view.getLayoutParams();
      short span;
      if (this.orientation == 1) {
         span = params.portraitSpan;
      } else {
         span = params.landscapeSpan;
      }

      params.width = FlexMath.encode(Double.valueOf(span / 12.0D * 100.0D), 536870912L);
      return span;
   }

   /**
    * Returns the orientation's column offset, truncated to int; it counts toward the 12 columns
    * and becomes the child's left through applyPercent.
    */
   private int getBasisSize(View view) {
      FlexLayoutParams params = (FlexLayoutParams) view.getLayoutParams();
      return this.orientation == 1 ? (int) params.portraitOffset : (int) params.landscapeOffset;
   }

   /**
    * Stores the offset as columns over 12 times 100 in params.left, so 3 columns give 25.0.
    */
   private static void applyPercent(View view, int columns) {
      Double percent = columns / 12.0D * 100.0D;
      ((FlexLayoutParams) view.getLayoutParams()).left = FlexMath.encode(percent, 536870912L);
   }

   /**
    * Runs the right-to-left pass: rows are rebuilt with collectLines and each child's x is
    * recomputed from the container's right edge, using bounds that measureChildren must already
    * have created. Children are laid out here only when the layout is right-to-left.
    */
   @Override
   public final void positionChildren(FlexLayout layout) {
      ArrayList lines = this.collectLines(layout);

      for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
         Line line = (Line) lines.get(lineIndex);
         View previous = null;

         View child;
         // previous takes the current child after each step, so the next child is placed to the
         // left of it.
         for (Iterator iterator = line.views.iterator(); iterator.hasNext(); previous = child) {
            child = (View) iterator.next();
            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            this.getLayoutKey(layout, child);
            this.onApplyViewConstraints(layout, params, previous);
            if (layout.isRightToLeft()) {
               layout.layoutChild(child);
            }
         }
      }

   }

   /**
    * Leaves bounds.width alone when width is unset or -2. Otherwise it resolves width against the
    * container width minus left and right padding, takes off the horizontal spacing on both sides,
    * clamps at 0, and stores the result as an EXACTLY measure spec (1073741824). A resolved value
    * of 480 with spacing 8 gives 464.
    */
   @Override
   protected final void resolveWidth(FlexContainer container, FlexLayoutParams params, long layoutKey) {
      if (params.width != 9221120237041090560L && params.width != -2L) {
         FlexLayout layout = (FlexLayout) container;
         Rect padding = layout.getPaddingRect();
         int available = container.getContainerWidth();
         if (padding != null) {
            available -= padding.left + padding.right;
         }

         int width = (int) FlexMath.resolve(params.width, layoutKey, available) - layout.getHorizontalSpacing() * 2;
         if (width <= 0) {
            width = 0;
         }

         params.bounds.width = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
      }

   }

   @Override
   protected final void onApplyViewMeasure(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      // This is only the row-relative top, vertical spacing plus top padding; measureChildren adds
      // the row offset later.
      params.bounds.y = ((FlexLayout) container).getVerticalSpacing();
      Rect padding = ((FlexLayout) container).getPaddingRect();
      if (padding != null) {
         params.bounds.y += padding.top;
      }

   }

   /**
    * Sets marginLeft to the resolved column offset plus horizontal spacing and marginRight to the
    * spacing, and adds left padding for the first child of a row. x then chains after the left
    * neighbour: its x, width and marginRight, plus this marginLeft. With a neighbour at x 20,
    * width 300 and marginRight 8, no offset and spacing 8, the child lands 336 past its starting
    * x.
    */
   @Override
   protected final void onApplyViewLength(FlexContainer container, FlexLayoutParams params, View previous, long layoutKey) {
      int containerWidth = container.getContainerWidth();
      Rect padding = ((FlexLayout) container).getPaddingRect();
      int available = containerWidth;
      if (padding != null) {
         available = containerWidth - (padding.left + padding.right);
      }

      int offset = 0;
      if (params.left != 9221120237041090560L) {
         offset = (int) FlexMath.resolve(params.left, layoutKey, available);
      }

      int spacing = ((FlexLayout) container).getHorizontalSpacing();
      params.bounds.marginLeft = offset + spacing;
      params.bounds.marginRight = spacing;
      if (padding != null && previous == null) {
         params.bounds.marginLeft += padding.left;
      }

      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.x += previousParams.bounds.x + previousParams.bounds.width + previousParams.bounds.marginRight;
         }

         params.bounds.x += params.bounds.marginLeft;
      } else {
         params.bounds.x += params.bounds.marginLeft;
      }

   }

   /**
    * After the base placement, records the result in computedParams. Left and right are the
    * margins, top is y, bottom is the space left below the child within the container height, and
    * the centers come from marginLeft and y plus half the size.
    */
   @Override
   protected final void applyPositionConstraints(FlexContainer container, View child, FlexLayoutParams params, View previous, long layoutKey) {
      super.applyPositionConstraints(container, child, params, previous, layoutKey);
      if (params.computedParams != null) {
         params.computedParams.left = params.bounds.marginLeft;
         params.computedParams.top = params.bounds.y;
         params.computedParams.right = params.bounds.marginRight;
         params.computedParams.bottom = container.getContainerHeight() - (params.bounds.y + params.bounds.height);
         params.computedParams.centerX = params.bounds.marginLeft + params.bounds.width / 2;
         params.computedParams.centerY = params.bounds.y + params.bounds.height / 2;
      }

   }

   /**
    * Places a child from the right. The first child in a row ends at the right edge minus
    * marginRight and right padding: edge 1000, width 200, marginRight 8 and padding 16 give x 776.
    * Each later child starts from its neighbour's x minus that neighbour's marginLeft, then its
    * own width and marginRight are taken off and right padding is added.
    */
   @Override
   protected final void onApplyViewConstraints(FlexContainer container, FlexLayoutParams params, View previous) {
      Rect padding = ((FlexLayout) container).getPaddingRect();
      if (previous != null) {
         FlexLayoutParams previousParams = (FlexLayoutParams) previous.getLayoutParams();
         if (previousParams != null && previousParams.bounds != null) {
            params.bounds.x = previousParams.bounds.x - previousParams.bounds.marginLeft;
         }

         params.bounds.x -= params.bounds.width;
         params.bounds.x -= params.bounds.marginRight;
         if (padding != null) {
            params.bounds.x += padding.right;
         }
      } else {
         params.bounds.x = container.getRightEdge() - params.bounds.width - params.bounds.marginRight;
         if (padding != null) {
            params.bounds.x -= padding.right;
         }
      }

   }

   /**
    * One packed row: its views in packing order, and height, which the measuring callers fill in
    * with the tallest child's height.
    */
   public final class Line {
      private FlexLineAlgorithm owner = FlexLineAlgorithm.this;
      ArrayList<View> views = new ArrayList();
      public int height = 0;

      public final void addView(View view) {
         this.views.add(view);
      }
   }
}
