/*
 * Lays out every adapter item at once as a child view. Each child is placed by its signed offset
 * from the current index and turned about the edge that faces the centre. The adapter's data-set
 * observer rebuilds all children on each change. Layout, drawing order and hit testing all go
 * through offsetOf, so the current index, the circular flag and the child count must agree. Touch
 * handling takes horizontal drags from the children once they pass the touch slop, moves one item
 * per swipe or jumps to a tapped side item, then lays out again and tells the listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The cover-flow carousel: the adapter's items side by side, the current one in the middle and
 * the others beside it turned by the rotation angle about their vertical axis, itemSpacing apart
 * (a negative spacing overlaps them). A horizontal swipe moves to the next or previous item; a
 * circular carousel wraps at its ends. The listener hears each new current item.
 */
public class CoverFlowCarousel extends ViewGroup {
    /** Told the item a swipe or a tap on a side item made current, and when the views are dropped. */
    public interface Listener {
        void onPositionChanged(int position);

        void onItemTapped(int position);

        void onViewsCleared();
    }

    private BaseAdapter adapter;
    private int current;
    /**
     * Degrees of turn about the vertical axis for every side item, positive on the left and
     * negated on the right.
     */
    private int rotationAngle = 60;
    /**
     * Pixels added to each item's width between neighbouring slots; -50 with 200-pixel items gives
     * 150-pixel steps, so the items overlap.
     */
    private int itemSpacing = -50;
    /**
     * Field of view in degrees for the camera distance, clamped to 1..179 at layout.
     */
    private int projectionAngle = 60;
    private boolean circular;
    private Listener listener;
    private float downX;
    /**
     * Set once a move passes the touch slop; while it is true, onInterceptTouchEvent keeps the
     * gesture away from the children.
     */
    private boolean dragging;
    private final int touchSlop;
    /**
     * Any change or invalidation of the attached adapter throws away and recreates every child
     * view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public CoverFlowCarousel(Context context) {
        super(context);
        // The distance in pixels a finger may travel before the gesture counts as a swipe rather
        // than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this flag getChildDrawingOrder is never consulted and the children draw in index
        // order.
        setChildrenDrawingOrderEnabled(true);
    }

    /** Shows the adapter's items from the first one. */
    public void attachAdapter(BaseAdapter adapter) {
        // Detaching the old observer stops the old adapter's changes from rebuilding this
        // carousel.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void moveTo(int position, boolean animate) {
        scrollToPosition(position, animate);
    }

    public int getCurrentPosition() {
        return current;
    }

    /** Makes the item current; out of range, a circular carousel wraps and another stops at its end. */
    public void scrollToPosition(int position, boolean animate) {
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            return;
        }
        if (circular) {
            // The double modulo keeps negatives in range: with 5 items, -1 becomes ((-1 % 5) + 5)
            // % 5 = 4 and 7 becomes 2.
            position = ((position % count) + count) % count;
        } else {
            // Clamped instead: with 5 items, 7 stops at 4 and -1 stops at 0.
            position = Math.max(0, Math.min(count - 1, position));
        }
        current = position;
        // Only the current index changes here; onLayout recomputes every child's place and turn.
        requestLayout();
        invalidate();
    }

    public void setCoverflowListener(Listener listener) {
        this.listener = listener;
    }

    public void setRotationAngle(int angle) {
        rotationAngle = angle;
        requestLayout();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        requestLayout();
    }

    public void setProjectionAngle(int angle) {
        projectionAngle = angle;
        requestLayout();
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        requestLayout();
    }

    private void rebuild() {
        // No view is reused: every child is dropped here and a fresh one is asked of the adapter
        // with no convert view.
        removeAllViewsInLayout();
        if (listener != null) {
            listener.onViewsCleared();
        }
        int count = adapter != null ? adapter.getCount() : 0;
        // Clamps the current index when the data shrinks; with no items it becomes 0.
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, this);
            LayoutParams params = item.getLayoutParams();
            if (params == null) {
                // Items without params fill the whole carousel in onMeasure.
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            // Adds each child without its own layout request; the single requestLayout below
            // covers all of them.
            addViewInLayout(item, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    /** The item's place from the current one: negative to its left; the shorter way round when circular. */
    private int offsetOf(int index) {
        int offset = index - current;
        // Uses the child count, which rebuild keeps equal to the adapter count.
        int count = getChildCount();
        if (circular && count > 0) {
            // Wraps to the shorter side: with 5 items and current 0, index 4 gives 4 - 5 = -1 and
            // index 3 gives -2. With an even count the item exactly opposite stays on the right:
            // with 4 items, current 0 and index 2 stays +2, while current 2 and index 0 gives -2 +
            // 4 = +2.
            if (offset > count / 2) {
                offset -= count;
            } else if (offset < -(count - 1) / 2) {
                offset += count;
            }
        }
        return offset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed size in the params is kept; MATCH_PARENT and WRAP_CONTENT, both negative,
            // take the carousel's full size exactly.
            int childWidth = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeight = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(childWidth, childHeight);
        }
        // Takes the spec sizes whatever their mode, so the carousel never wraps its content.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        int centerX = (r - l) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int offset = offsetOf(i);
            // Centres the current item and steps the others by width plus spacing: centre 300,
            // width 200, spacing -50 and offset 1 give 300 - 100 + 150 = 350.
            int left = centerX - width / 2 + offset * (width + itemSpacing);
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            // Left items pivot on their right edge and right items on their left edge, so each
            // turns about the edge nearest the centre.
            child.setPivotX(offset < 0 ? width : offset > 0 ? 0 : width / 2f);
            child.setRotationY(offset < 0 ? rotationAngle : offset > 0 ? -rotationAngle : 0);
            // The projection angle is the field of view: a wider angle puts the camera nearer.
            double half = Math.toRadians(Math.max(1, Math.min(179, projectionAngle)) / 2.0);
            // The distance is the width over the tangent of half the angle, scaled by density: 60
            // degrees and width 200 give 200 / tan 30° ≈ 346, times density.
            child.setCameraDistance((float) (width / Math.tan(half)) * getResources().getDisplayMetrics().density);
        }
    }

    /** The current item is drawn last (on top), the farthest first. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Recomputed on every call as an insertion sort by descending distance from the current
        // item; the sort is stable, so equal distances keep index order.
        int[] order = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            order[i] = i;
        }
        for (int i = 1; i < childCount; i++) {
            for (int j = i; j > 0 && Math.abs(offsetOf(order[j])) > Math.abs(offsetOf(order[j - 1])); j--) {
                int swap = order[j];
                order[j] = order[j - 1];
                order[j - 1] = swap;
            }
        }
        return order[drawingPosition];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            // Stops scrolling parents from taking the rest of the swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true sends the following events to onTouchEvent instead of to the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Claiming the down event is what lets the carousel receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                dragging = false;
                int before = current;
                if (Math.abs(dx) > touchSlop) {
                    // One step per swipe however long it is; a leftward swipe (negative dx) shows
                    // the next item.
                    scrollToPosition(current + (dx < 0 ? 1 : -1), true);
                    // At a non-circular end the index does not change, so the listener is not
                    // told.
                    if (current != before && listener != null) {
                        listener.onPositionChanged(current);
                    }
                } else {
                    View tapped = childAt(event.getX(), event.getY());
                    int index = tapped != null ? indexOfChild(tapped) : -1;
                    // A tap on the current item or on empty space does nothing.
                    if (index >= 0 && index != current) {
                        scrollToPosition(index, true);
                        if (listener != null) {
                            // Reports current, which equals the tapped index because that index is
                            // already in range.
                            listener.onItemTapped(current);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private View childAt(float x, float y) {
        View found = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Items overlap when the spacing is negative; among those under the point, the one
            // nearest the current item wins. The test uses layout bounds, not the rotated shape.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()
                    && (found == null || Math.abs(offsetOf(i)) < Math.abs(offsetOf(indexOfChild(found))))) {
                found = child;
            }
        }
        return found;
    }
}
