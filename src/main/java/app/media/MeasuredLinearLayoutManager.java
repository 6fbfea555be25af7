/*
 * Measures a RecyclerView to the size of its content when the parent does not fix both dimensions
 * exactly. Along the layout orientation, it measures items one by one and sums their sizes until
 * the parent bound is reached. It then adds padding and clamps the result to the bound. The summed
 * width and height are kept in fields and reused on later passes. A height of zero marks them
 * stale; the item-change callbacks, setOrientation and resetHeight all set it. Around each child
 * measurement, a reflected RecyclerView field is set so item decoration insets are recomputed.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public final class MeasuredLinearLayoutManager extends LinearLayoutManager {
   /**
    * Once reset sets this to true, children are no longer measured and every item counts at the
    * last measured size.
    */
   private boolean layoutCached;
   final RecyclerView recyclerView;
   /**
    * Cached content size from the last full measure; a height of 0 means stale.
    */
   private int height;
   private int width;
   /**
    * Size of the last measured item as {width, height}; it is also used for items that are not
    * measured.
    */
   private final int[] cachedItemSize = new int[2];
   private int defaultSize;
   private int overScrollMode;
   /**
    * Index of the attached child that onMeasure checks to see whether attached views still match
    * their layout positions.
    */
   private int anchorPosition;
   private final Rect decorRect;
   /**
    * Cleared on the first reflection failure, so the lookup is never tried again.
    */
   private static boolean reflectionAvailable;
   private static Field insetsDirtyField;
   private boolean pendingLayout;
   private int lastMeasuredPosition;

   static {
      reflectionAvailable = true;
      insetsDirtyField = null;
   }

   public MeasuredLinearLayoutManager(RecyclerHost host) {
      super(host.getContext());
      this.defaultSize = 100;
      this.overScrollMode = 0;
      this.decorRect = new Rect();
      this.pendingLayout = false;
      this.recyclerView = host;
      this.overScrollMode = host.getOverScrollMode();
   }

   /**
    * Without an item animator, onMeasure reuses the cache only while height is non-zero, so
    * zeroing it forces a full measure. The request is posted so it runs after the current callback
    * returns.
    */
   private void requestLayoutIfNoAnimator() {
      if (this.recyclerView.getItemAnimator() == null) {
         this.height = 0;
         this.recyclerView.post(new LayoutRequester(this));
      }
   }

   public final void invalidateAnchor(boolean invalidate) {
      this.anchorPosition = 1;
   }

   @Override
   public final void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
      int widthMode = View.MeasureSpec.getMode(widthSpec);
      int heightMode = View.MeasureSpec.getMode(heightSpec);
      int widthSize = View.MeasureSpec.getSize(widthSpec);
      int heightSize = View.MeasureSpec.getSize(heightSpec);
      boolean widthBounded;
      if (widthMode != 0) {
         widthBounded = true;
      } else {
         widthBounded = false;
      }

      boolean heightBounded;
      if (heightMode != 0) {
         heightBounded = true;
      } else {
         heightBounded = false;
      }

      boolean widthExact;
      // 1073741824 is View.MeasureSpec.EXACTLY; mode 0 (UNSPECIFIED) is the only unbounded mode.
      if (widthMode == 1073741824) {
         widthExact = true;
      } else {
         widthExact = false;
      }

      boolean heightExact;
      if (heightMode == 1073741824) {
         heightExact = true;
      } else {
         heightExact = false;
      }

      int stateItemCount = state.getItemCount();
      int itemCount = this.getItemCount();
      int childCount = this.recyclerView.getChildCount();
      // UNSPECIFIED with size 0 is passed along the scroll axis so items take their own length.
      int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      // With both sizes exact, nothing depends on content, so the stock measurement is used.
      if (widthExact && heightExact) {
         super.onMeasure(recycler, state, widthSpec, heightSpec);
      } else if (this.recyclerView.getItemAnimator() == null && this.height != 0 && this.width != 0 || this.recyclerView.getItemAnimator() != null && itemCount < this.recyclerView.getChildCount()) {
         super.setMeasuredDimension(this.width, this.height);
      } else {
         boolean vertical;
         if (this.getOrientation() == 1) {
            vertical = true;
         } else {
            vertical = false;
         }

         // Seeds a fallback item size on first use: full width by 100 when vertical, or 100 by
         // full height when horizontal.
         if (this.cachedItemSize[0] == 0 && this.cachedItemSize[1] == 0) {
            if (vertical) {
               this.cachedItemSize[0] = widthSize;
               this.cachedItemSize[1] = this.defaultSize;
            } else {
               this.cachedItemSize[0] = this.defaultSize;
               this.cachedItemSize[1] = heightSize;
            }
         }

         recycler.clear();
         this.width = 0;
         this.height = 0;

         for (int position = 0; position < itemCount; position++) {
            if (vertical) {
               if (!this.layoutCached && position < stateItemCount) {
                  // If the checked child's layout position differs from its index, this position
                  // adds nothing and the running height starts again from zero.
                  View anchorChild = this.recyclerView.getChildAt(this.anchorPosition);
                  if (anchorChild != null && this.recyclerView.getChildViewHolder(anchorChild) != null && this.recyclerView.getChildViewHolder(anchorChild).getLayoutPosition() != this.anchorPosition) {
                     this.height = 0;
                     continue;
                  }

                  this.measureChild(recycler, position, widthSize, unspecifiedSpec, this.cachedItemSize, widthMode, heightMode);
                  this.lastMeasuredPosition = position;
               }

               // Positions that were not measured add the size left by the last measurement.
               this.height += this.cachedItemSize[1];
               if (position == 0) {
                  // The cross-axis size comes from the first item only.
                  this.width = this.cachedItemSize[0];
               }

               // Example: items 120 tall under an AT_MOST height of 500 stop at the fifth item,
               // with a total of 600. With 10 padding at top and bottom this becomes 620, which is
               // then clamped to 500.
               if (heightBounded && this.height >= heightSize) {
                  break;
               }
            } else {
               if (!this.layoutCached && position < stateItemCount) {
                  this.measureChild(recycler, position, unspecifiedSpec, heightSize, this.cachedItemSize, widthMode, heightMode);
                  this.lastMeasuredPosition = position;
               }

               this.width += this.cachedItemSize[0];
               if (position == 0) {
                  this.height = this.cachedItemSize[1];
               }

               if (widthBounded && this.width >= widthSize) {
                  break;
               }
            }
         }

         if (widthExact) {
            this.width = widthSize;
         } else {
            this.width += this.getPaddingLeft() + this.getPaddingRight();
            if (widthBounded) {
               this.width = Math.min(this.width, widthSize);
            }
         }

         if (heightExact) {
            this.height = heightSize;
         } else {
            this.height += this.getPaddingTop() + this.getPaddingBottom();
            if (heightBounded) {
               this.height = Math.min(this.height, heightSize);
            }
         }

         this.setMeasuredDimension(this.width, this.height);
         // More attached children than items marks the size stale, so the next pass measures
         // again.
         if (childCount > itemCount) {
            this.height = 0;
         }

      }
   }

   @Override
   public final void setOrientation(int orientation) {
      super.setOrientation(orientation);
      // Zeroing height forces the next onMeasure to sum sizes again along the new axis.
      this.height = 0;
   }

   /**
    * Measures one item and writes its decorated size plus margins into outSize. If the attached
    * child at that index is bound to another position, it zeroes the stored height and leaves
    * outSize unchanged. An out-of-range index also leaves outSize unchanged, so the caller reuses
    * the previous size.
    */
   private void measureChild(RecyclerView.Recycler recycler, int position, int parentWidth, int parentHeight, int[] outSize, int widthMode, int heightMode) {
      View child;
      try {
         child = this.recyclerView.getChildAt(position);
         if (child != null && this.recyclerView.getChildViewHolder(child) != null && this.recyclerView.getChildViewHolder(child).getLayoutPosition() != position) {
            this.height = 0;
            return;
         }

         if (child == null) {
            // With no attached view at that index, the recycler supplies the view for the
            // position.
            child = recycler.getViewForPosition(position);
         }
      } catch (IndexOutOfBoundsException e) {
         return;
      }

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
      int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
      int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
      int horizontalMargins = params.leftMargin + params.rightMargin;
      int verticalMargins = params.topMargin + params.bottomMargin;
      // Marking insets dirty here lets calculateItemDecorationsForChild recompute them for this
      // measurement. The second call after measuring makes the real layout recompute them too.
      setInsetsDirty(params);
      this.calculateItemDecorationsForChild(child, this.decorRect);
      int rightDecoration = this.getRightDecorationWidth(child);
      int leftDecoration = this.getLeftDecorationWidth(child);
      int topDecoration = this.getTopDecorationHeight(child);
      int bottomDecoration = this.getBottomDecorationHeight(child);
      // Padding, margins and decorations are subtracted from the parent size; on the scrolling
      // axis the child may take its own size.
      int childWidthSpec = getChildMeasureSpec(parentWidth, widthMode, horizontalPadding + horizontalMargins + rightDecoration + leftDecoration, params.width, this.canScrollHorizontally());
      int childHeightSpec = getChildMeasureSpec(parentHeight, heightMode, verticalPadding + verticalMargins + topDecoration + bottomDecoration, params.height, this.canScrollVertically());
      child.measure(childWidthSpec, childHeightSpec);
      outSize[0] = this.getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
      outSize[1] = this.getDecoratedMeasuredHeight(child) + params.bottomMargin + params.topMargin;
      setInsetsDirty(params);
   }

   // Marks the decoration insets stale via reflection so RecyclerView recomputes them.
   private static void setInsetsDirty(RecyclerView.LayoutParams params) {
      if (reflectionAvailable) {
         try {
            // The field lookup is cached in a static after its first success and shared by all
            // instances.
            if (insetsDirtyField == null) {
               insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
               insetsDirtyField.setAccessible(true);
            }

            insetsDirtyField.set(params, Boolean.TRUE);
         } catch (NoSuchFieldException e) {
            reflectionAvailable = false;
         } catch (IllegalAccessException e) {
            reflectionAvailable = false;
         }

      }
   }

   @Override
   public final void onItemsAdded(RecyclerView view, int positionStart, int itemCount) {
      super.onItemsAdded(view, positionStart, itemCount);
      // Each data change marks the cached size stale when no item animator is attached.
      this.requestLayoutIfNoAnimator();
   }

   @Override
   public final void onItemsUpdated(RecyclerView view, int positionStart, int itemCount) {
      super.onItemsUpdated(view, positionStart, itemCount);
      this.requestLayoutIfNoAnimator();
   }

   @Override
   public final void onItemsMoved(RecyclerView view, int from, int to, int itemCount) {
      super.onItemsMoved(view, from, to, itemCount);
      this.requestLayoutIfNoAnimator();
   }

   @Override
   public final void onItemsUpdated(RecyclerView view, int positionStart, int itemCount, Object payload) {
      super.onItemsUpdated(view, positionStart, itemCount, payload);
      this.requestLayoutIfNoAnimator();
   }

   @Override
   public final void onItemsRemoved(RecyclerView view, int positionStart, int itemCount) {
      super.onItemsRemoved(view, positionStart, itemCount);
      this.requestLayoutIfNoAnimator();
   }

   public final void resetHeight() {
      this.height = 0;
   }

   public final void reset() {
      // From now on, onMeasure stops measuring children and counts every item at the cached item
      // size.
      this.layoutCached = true;
      if (this.defaultSize != 100) {
         this.defaultSize = 100;
         this.requestLayout();
      }

   }
}
