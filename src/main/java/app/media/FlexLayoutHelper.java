/*
 * Computes sizes and positions for the children of flex containers, both for ordinary view groups
 * and for items of a RecyclerView layout manager. A strategy object from createStrategy runs
 * shared pipelines. Each pipeline resolves width and height from the child's parameters into
 * MeasureSpecs, runs the length and min/max hooks, measures and clamps the view, then runs the
 * position hooks, which are empty in this class. Results live in each child's
 * FlexLayoutParams.bounds, which every step reads and rewrites in turn, so the steps must keep
 * their order. For recycler items, size and position are first computed without a view, and a view
 * is fetched and laid out only when the item's rectangle meets the visible bounds.
 */
package app.media;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.FocusableWidget;
import com.solvavo.api.util.LayoutDefaults;

import java.util.ArrayList;

public class FlexLayoutHelper {

    /**
     * Holds the last strategy built by createStrategy. Every call with type 1 to 4 replaces it,
     * and the static field is shared by all callers.
     */
    private static FlexLayoutHelper instance;

    /**
     * Builds a fresh strategy for layout types 1 to 4 and stores it in the shared instance. Any
     * other type leaves instance as it was and returns it, which is null if no earlier call
     * succeeded.
     */
    public static FlexLayoutHelper createStrategy(int type) {
        switch (type) {
            case 1:
                instance = new RowStrategy();
                break;
            case 2:
                instance = new ColumnStrategy();
                break;
            case 3:
                instance = new FlexPositionAlgorithm();
                break;
            case 4:
                instance = new FlexLineAlgorithm();
                break;
        }
        return instance;
    }

    /**
     * Sizes and positions each non-GONE child in order, passing the last non-GONE child as
     * previous so the position hooks can place a child relative to its predecessor. Bounds are
     * reset for each child, so nothing carries over from an earlier pass. The child is laid out
     * here only when the layout does not defer attaching.
     */
    public void measureChildren(FlexLayout layout) {
        View previous = null;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (layout.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }

            View child = layout.getChildAt(i);
            // A focusable widget that does not hold focus gets the size part of the container
            // width spec as its tab index; the same step recurs in each per-child pass.
            if (child instanceof FocusableWidget) {
                FocusableWidget focusable = (FocusableWidget) child;
                if (!focusable.hasFocus2()) {
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContainerWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            params.bounds = new FlexLayout.Bounds();

            // A child that is itself a FlexLayout uses its own layout key rather than the
            // parent's; see getLayoutKey.
            long layoutTime = getLayoutKey(layout, child);
            resolveChildSize(layout, child, params, layoutTime);
            applyPositionConstraints(layout, child, params, previous, layoutTime);
            if (!layout.isAttachDeferred()) {
                layout.layoutChild(child);
            }
            previous = child;
        }
    }

    /**
     * Recomputes the size and position of a FlexLayout view against the manager's default key,
     * with no predecessor, then lays it out shifted by left and top. For example, bounds.x 100,
     * width 50 and left 40 give horizontal edges 60 and 110. A view that is not a FlexLayout
     * throws ClassCastException.
     */
    public final void layoutChild(FlexLayoutManager manager, View view, int left, int top) {
        FlexLayout flexParent = (FlexLayout) view;
        FlexLayoutParams flexParams = flexParent.getFlexParams();

        resolveChildSize(manager, view, flexParams, manager.getDefaultLayoutKey());
        applyPositionConstraints(manager, view, flexParams, null, manager.getDefaultLayoutKey());
        view.layout(
            flexParams.bounds.x - left,
            flexParams.bounds.y - top,
            flexParams.bounds.x + flexParams.bounds.width - left,
            flexParams.bounds.y + flexParams.bounds.height - top
        );
    }

    /**
     * Runs the same size-and-position pipeline as measureChildren for one child, but also creates
     * a fresh computedParams, the only place here that does. Only children prepared this way
     * therefore get their resolved min/max and measured sizes recorded. previous is the
     * immediately preceding sibling whatever its visibility; an index of -1, when child is not
     * found, gives no predecessor.
     */
    public final void prepareChild(FlexContainer layout, View child, FlexLayoutParams params) {

        final FlexLayout flexParent = (FlexLayout) layout;
        final int index = flexParent.indexOfChild(child);
        final View previous = (index > 0) ? flexParent.getChildAt(index - 1) : null;

        // GONE children keep their old bounds and computedParams; nothing is reset for them.
        if (child.getVisibility() == View.GONE) {
            return;
        }

        if (child instanceof FocusableWidget) {
            FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layout.getContainerWidth()));
            }
        }

        params.bounds = new FlexLayout.Bounds();
        params.computedParams = new FlexLayout.Overrides();

        long layoutTime = getLayoutKey(layout, child);
        resolveChildSize(layout, child, params, layoutTime);
        applyPositionConstraints(layout, child, params, previous, layoutTime);
    }

    /**
     * Lays out recycler item i. It computes the item's rectangle from stored parameters without a
     * view, records it in positions in scrolled coordinates, and grows container to the item's
     * unscrolled right and bottom. It then either attaches and lays out a view when the rectangle
     * meets bounds, or adds i to items for later. Returns the same container array it was given.
     */
    public final int[] updateVisibleItem(FlexLayoutManager layoutManager, int i,
                                          RecyclerView.Recycler recycler,
                                          Rect bounds, SparseArray<Rect> positions,
                                          ArrayList<Integer> items,
                                          final int[] container) {
        FlexLayoutParams flexParams = layoutManager.getItemMeasure(i);
        flexParams.bounds = new FlexLayout.Bounds();

        long layoutTime = layoutManager.getItemKey(i);
        boolean wrapParent = layoutManager.isWrapContent(i);

        // Sizes only, without measuring: there is no view yet, so the sizing hooks run but
        // resolveMeasuredSize does not.
        resolveFlexSizes(layoutManager, null, flexParams, layoutTime);

        // A width still given as 9221120237041090560L and unresolved (bounds width 0) falls back
        // to the configured default container width, which is then resolved like an explicit
        // width.
        if (flexParams.width == 9221120237041090560L
                && flexParams.bounds.width == 0) {
            flexParams.width = LayoutDefaults.getDefaultLength("FlexContainerWidth");
            resolveWidth(layoutManager, flexParams, layoutTime);
        }

        // Height gets the same default, except for wrap-content items, whose height must come from
        // measuring a real view below.
        if (flexParams.height == 9221120237041090560L
                && flexParams.bounds.height == 0
                && !wrapParent) {
            flexParams.height = LayoutDefaults.getDefaultLength("FlexContainerHeight");
            resolveHeight(layoutManager, flexParams, layoutTime);
        }

        // From here bounds hold plain pixel sizes instead of MeasureSpecs, which the rectangle
        // arithmetic and the position hooks below rely on.
        flexParams.bounds.width = MeasureSpec.getSize(flexParams.bounds.width);
        flexParams.bounds.height = MeasureSpec.getSize(flexParams.bounds.height);
        applyPositionConstraints(layoutManager, null, flexParams, null, layoutTime);

        View view = null;
        // A wrap-content item with no height yet cannot be sized without its view. The view is
        // fetched, given the computed width as a px dimension, and measured now, even if it turns
        // out to be off screen; its own params replace flexParams.
        if (wrapParent
                && flexParams.height == 9221120237041090560L
                && flexParams.bounds.height == 0) {
            view = recycler.getViewForPosition(i);
            int width = flexParams.bounds.width;
            flexParams = ((FlexLayout) view).getFlexParams();
            if (width != 0) {
                flexParams.width = FlexLayout.FlexMath.parseDimension(width + "px");
            }
            addAndLayoutChild(layoutManager, view, flexParams, layoutTime);
            applyPositionConstraints(layoutManager, view, flexParams, null, layoutTime);
        } else {
            // Cleared so the visible branch below knows no view was fetched here and fetches one
            // itself.
            wrapParent = false;
        }

        // Negated scroll offsets turn content coordinates into on-screen ones; for example,
        // bounds.x 100, width 50 and scroll x 30 store left 70 and right 120.
        int leftDiff = -layoutManager.getScrollOffsetX();
        int topDiff = -layoutManager.getScrollOffsetY();

        final Rect newBounds = new Rect(
            flexParams.bounds.x, flexParams.bounds.y,
            flexParams.bounds.x + flexParams.bounds.width, flexParams.bounds.y + flexParams.bounds.height
        );

        // container tracks the largest unscrolled right and bottom seen, the content extent; in
        // the example above container[0] becomes at least 150.
        if (newBounds.right > container[0]) {
            container[0] = newBounds.right;
        }
        if (newBounds.bottom > container[1]) {
            container[1] = newBounds.bottom;
        }

        newBounds.left += leftDiff;
        newBounds.right += leftDiff;
        newBounds.top += topDiff;
        newBounds.bottom += topDiff;
        positions.put(i, newBounds);

        // The item overlaps the visible area, so a view is attached and laid out. Computed
        // non-zero sizes are copied into the view's own params as px dimensions so the attached
        // view takes the sizes computed above; a zero size leaves the view's own value.
        if (newBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
            if (!wrapParent) {
                int width = flexParams.bounds.width;
                int height = flexParams.bounds.height;

                view = recycler.getViewForPosition(i);
                flexParams = ((FlexLayout) view).getFlexParams();
                if (width != 0) {
                    flexParams.width = FlexLayout.FlexMath.parseDimension(width + "px");
                }
                if (height != 0) {
                    flexParams.height = FlexLayout.FlexMath.parseDimension(height + "px");
                }

                addAndLayoutChild(layoutManager, view, flexParams, layoutTime);
                applyPositionConstraints(layoutManager, view, flexParams, null, layoutTime);
            }
            layoutItem(layoutManager, view, flexParams, newBounds);
        } else {
            // Off screen: a view fetched for wrap-content measuring is recycled again, and i is
            // queued in items so measureItem can attach it once it meets the visible bounds.
            if (wrapParent) {
                layoutManager.removeAndRecycleView(view, recycler);
            }
            items.add(i);
        }

        return container;
    }

    /**
     * Adds the view to the manager first, then measures it against flexParams and stores the
     * measured size in bounds; positioning is left to the caller.
     */
    public final void addAndLayoutChild(FlexLayoutManager layoutManager, View child, FlexLayoutParams flexParams, long layoutTime) {
        if (child instanceof FocusableWidget) {
            final FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layoutManager.getContainerWidth()));
            }
        }
        layoutManager.addView(child);
        resolveMeasuredSize(layoutManager, child, flexParams, layoutTime);
        applyMeasuredSize(layoutManager, child, flexParams);
    }

    /**
     * Places the view at newBounds, already in scrolled coordinates, through the manager's
     * decorated layout, notifies the manager, then runs the item's optional layout callback.
     */
    public static void layoutItem(FlexLayoutManager layoutManager, View child, FlexLayoutParams flexParams, Rect newBounds) {
        layoutManager.layoutDecorated(child,
            newBounds.left, newBounds.top,
            newBounds.right, newBounds.bottom);
        layoutManager.notifyItemLaidOut(child);

        if (flexParams.layoutCallback != null) {
            flexParams.layoutCallback.doLayout();
        }
    }

    /**
     * Full sizing pipeline: resolve explicit width and height into MeasureSpecs, run the length
     * and min/max hooks, then measure the view and take the parent's measured result. Order
     * matters because each step reads the bounds left by the one before.
     */
    protected final void resolveChildSize(FlexContainer parent, View child, FlexLayoutParams flexParams, long time) {
        resolveWidth(parent, flexParams, time);
        resolveHeight(parent, flexParams, time);

        onApplyLengthConstraints(parent, flexParams, time);
        onApplyMinMax(parent, flexParams, time);

        resolveMeasuredSize(parent, child, flexParams, time);
        applyMeasuredSize(parent, child, flexParams);
    }

    private void resolveFlexSizes(FlexLayoutManager layoutManager, View child, FlexLayoutParams flexParams, long layoutTime) {
        resolveWidth(layoutManager, flexParams, layoutTime);
        resolveHeight(layoutManager, flexParams, layoutTime);

        onApplyLengthConstraints(layoutManager, flexParams, layoutTime);
        onApplyMinMax(layoutManager, flexParams, layoutTime);
    }

    /**
     * Measures only the axes whose length is 9221120237041090560L; resolveWidth and resolveHeight
     * fixed the others. The min bound is applied before the max, so the max wins when they
     * conflict: with min 120, max 100 and a child measuring 80, the min raises the width to 120
     * and the max then lowers it to 100. Each applied bound leaves bounds as an EXACTLY spec and
     * records the resolved limit when computedParams exists.
     */
    private void resolveMeasuredSize(FlexContainer parent, View child, FlexLayoutParams flexParams, long time) {

        if (flexParams.width == 9221120237041090560L) {
            int width = 0;
            // A non-zero bounds width is an already resolved spec. Android's UNSPECIFIED mode is
            // 0, so a size-0 spec in that mode also reads as zero here.
            if (flexParams.bounds.width != 0) {
                width = MeasureSpec.getSize(flexParams.bounds.width);
            } else if (child instanceof DataGridHost) {
                width = (int) FlexLayout.FlexMath.resolve(((DataGridHost) child).getDefaultWidth(),
                    time, parent.getContainerWidth());
            }

            if (flexParams.minWidth != 9221120237041090560L) {

                int minWidth = (int) FlexLayout.FlexMath.resolve(flexParams.minWidth, time, parent.getContainerWidth());

                // Without a resolved width, the view is measured unconstrained, at the current
                // height spec if any, to find its natural width.
                if (flexParams.bounds.width == 0 && !(child instanceof DataGridHost)) {
                    int height = flexParams.bounds.height != 0
                        ? flexParams.bounds.height
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);

                    width = child.getMeasuredWidth();
                }

                // Once the min step has written an EXACTLY spec, bounds width is non-zero, so the
                // max step below clamps this width instead of measuring again.
                width = java.lang.Math.max(width, minWidth);
                child.setMinimumWidth(minWidth);

                if (flexParams.computedParams != null) {
                    flexParams.computedParams.minWidth = minWidth;
                }

                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.computedParams != null) {
                    flexParams.computedParams.minWidth = 0;
                }
                child.setMinimumWidth(0);
            }

            if (flexParams.maxWidth != 9221120237041090560L) {

                int maxWidth = (int) FlexLayout.FlexMath.resolve(flexParams.maxWidth, time, parent.getContainerWidth());

                if (flexParams.bounds.width == 0 && !(child instanceof DataGridHost)) {
                    int height = flexParams.bounds.height != 0
                        ? flexParams.bounds.height
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    // AT_MOST lets the view report a natural width no larger than the max.
                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), height);

                    width = child.getMeasuredWidth();
                }

                width = java.lang.Math.min(width, maxWidth);

                if (flexParams.computedParams != null) {
                    flexParams.computedParams.maxWidth = maxWidth;
                }

                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            }

            // A DataGridHost always ends with an EXACTLY width, even when neither bound is set and
            // only its default width was used.
            if (child instanceof DataGridHost) {
                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            }
        }
        // Height mirrors the width steps with one addition: an auto-height AutoSizeView without a
        // resolved height takes its content height from computeContentHeight.
        if (flexParams.height == 9221120237041090560L) {
            int height = 0;
            if (flexParams.bounds.height != 0) {
                height = MeasureSpec.getSize(flexParams.bounds.height);
            } else {
                if (child instanceof DataGridHost) {
                    height = (int) FlexLayout.FlexMath.resolve(((DataGridHost) child).getDefaultHeight(),
                        time, parent.getContainerHeight());
                }

                if (child instanceof AutoSizeView && ((AutoSizeView) child).isAutoHeight()) {
                    height = computeContentHeight(child, height);
                }
            }

            if (flexParams.minHeight != 9221120237041090560L) {

                int minHeight = (int) FlexLayout.FlexMath.resolve(flexParams.minHeight, time, parent.getContainerHeight());

                if (flexParams.bounds.height == 0 && !(child instanceof DataGridHost)) {
                    int width = flexParams.bounds.width != 0
                        ? flexParams.bounds.width
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    height = child.getMeasuredHeight();
                }

                height = java.lang.Math.max(height, minHeight);
                child.setMinimumHeight(minHeight);

                if (flexParams.computedParams != null) {
                    flexParams.computedParams.minHeight = minHeight;
                }

                flexParams.bounds.height = MeasureSpec.makeMeasureSpec(
                    height > 0 ? height : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.computedParams != null) {
                    flexParams.computedParams.minHeight = 0;
                }
                child.setMinimumHeight(0);
            }

            if (flexParams.maxHeight != 9221120237041090560L) {

                int maxHeight = (int) FlexLayout.FlexMath.resolve(flexParams.maxHeight, time, parent.getContainerHeight());

                if (flexParams.bounds.height == 0 && !(child instanceof DataGridHost)) {
                    int width = flexParams.bounds.width != 0
                        ? flexParams.bounds.width
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(width, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));

                    height = child.getMeasuredHeight();
                }

                height = java.lang.Math.min(height, maxHeight);

                if (flexParams.computedParams != null) {
                    flexParams.computedParams.maxHeight = maxHeight;
                }

                flexParams.bounds.height = MeasureSpec.makeMeasureSpec(
                    height > 0 ? height : 0, MeasureSpec.EXACTLY);
            }

            if (child instanceof DataGridHost) {
                flexParams.bounds.height = MeasureSpec.makeMeasureSpec(
                    height > 0 ? height : 0, MeasureSpec.EXACTLY);
            }
        }
    }

    /**
     * Runs the same pipeline as resolveChildSize without the min/max hook, then positions the
     * child against its preceding sibling in a FlexLayout. The index lookup means child must
     * belong to layout to get a predecessor.
     */
    private void placeChild(FlexContainer layout, View child, FlexLayoutParams flexParams, long layoutTime) {

        if (child instanceof FocusableWidget) {
            FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layout.getContainerWidth()));
            }
        }

        resolveWidth(layout, flexParams, layoutTime);
        resolveHeight(layout, flexParams, layoutTime);

        onApplyLengthConstraints(layout, flexParams, layoutTime);
        resolveMeasuredSize(layout, child, flexParams, layoutTime);
        applyMeasuredSize(layout, child, flexParams);

        final FlexLayout flexParent = (FlexLayout) layout;
        final int index = flexParent.indexOfChild(child);
        final View previous = (index > 0) ? flexParent.getChildAt(index - 1) : null;
        applyPositionConstraints(layout, child, flexParams, previous, layoutTime);
    }

    /**
     * Estimates a view's content height. A FlexContainer, which must also be a FlexLayout, uses
     * the line algorithm for type 4. Otherwise each visible child is sized and placed, and the
     * bottom extents from computeOffset are combined: max for types 1 and 2, sum for type 3, so
     * extents 10, 40 and 25 give 40 or 75. Other views are measured at their width with unbounded
     * height. Calling createStrategy here replaces the shared instance as a side effect.
     */
    public final int computeContentHeight(View parent, int contentHeight) {

        if (parent instanceof FlexContainer) {
            final FlexLayout layout = (FlexLayout) parent;

            if (layout.getLayoutType() == 4) {

                FlexLineAlgorithm algorithm = (FlexLineAlgorithm) FlexLayoutHelper.createStrategy(4);
                contentHeight = algorithm.computeHeight(parent, contentHeight);

            } else {
                final FlexContainer container = (FlexContainer) parent;
                int childCount = container.getChildCount();
                int scrollLength = 0;

                for (int i = 0; i < childCount; i++) {
                    View child = container.getChildAt(i);
                    int length = 0;

                    if (child.getVisibility() != View.GONE) {
                        long time = getLayoutKey(container, child);
                        FlexLayoutParams childParams = (FlexLayoutParams) child.getLayoutParams();
                        // If any visible child has an unresolved vertical value (see
                        // hasUnresolvedBasis), the height passed in is returned unchanged and
                        // later children are not placed.
                        if (hasUnresolvedBasis(childParams, time)) {
                            return contentHeight;
                        }
                        childParams.bounds = new FlexLayout.Bounds();

                        // Each child is placed by a strategy matching the container's layout type,
                        // so that type's hook rules apply.
                        FlexLayoutHelper helper = FlexLayoutHelper.createStrategy(((FlexLayout) container).getLayoutType());
                        helper.placeChild(container, child, childParams, time);
                        if (!layout.isAttachDeferred()) {
                            layout.layoutChild(child);
                        }
                        length = FlexLayoutHelper.computeOffset(container, child, time);
                    }

                    // A GONE child still reaches the switch with length 0, which changes neither
                    // the max nor the sum.
                    switch (((FlexLayout) container).getLayoutType()) {
                        case 1:
                        case 2:
                            scrollLength = (length > scrollLength) ? length : scrollLength;
                            break;
                        case 3:
                            scrollLength += length;
                            break;
                    }
                }
                contentHeight = scrollLength;
            }
        } else {
            // For a non-container view, measure at its resolved width spec, or unbounded when
            // there is none, with unbounded height, and take the measured height.
            FlexLayoutParams flexParams = (FlexLayoutParams) parent.getLayoutParams();
            int width = flexParams.bounds.width != 0 ? flexParams.bounds.width
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            parent.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = parent.getMeasuredHeight();
        }

        return contentHeight;
    }

    /**
     * Reports whether any vertical value of the child (centerY, top, bottom, height, minHeight,
     * maxHeight) has unit 536870912L, or has unit 0 while the layout key is 536870912L. Values
     * equal to 9221120237041090560L are skipped. computeContentHeight stops summing child extents
     * on a true result.
     */
    public static boolean hasUnresolvedBasis(FlexLayoutParams flexParams, long time) {
        if (flexParams.centerY != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.centerY);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.top != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.top);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.bottom != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.bottom);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.height != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.height);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.minHeight != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.minHeight);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.maxHeight != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.maxHeight);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the bottom extent of a child in its parent: where its lower edge falls, plus any
     * bottom value. With top 10, height 40 and bottom 5 the result is 55. An explicit height is
     * resolved from params; otherwise the height already in bounds is used.
     */
    private static int computeOffset(FlexContainer parent, View child, long time) {
        int length = 0;
        FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();

        if (flexParams.centerY != 9221120237041090560L) {
            if (flexParams.height != 9221120237041090560L) {
                final int basis = (int) FlexLayout.FlexMath.resolve(flexParams.centerY, time, parent.getContainerHeight());
                final int halfHeight = (int) FlexLayout.FlexMath.resolve(flexParams.height, time, parent.getContainerHeight()) / 2;

                length = (int) (basis + halfHeight);
            } else if (flexParams.top != 9221120237041090560L) {
                final int basis = (int) FlexLayout.FlexMath.resolve(flexParams.centerY, time, parent.getContainerHeight());
                final int start = (int) FlexLayout.FlexMath.resolve(flexParams.top, time, parent.getContainerHeight());

                // With centre and top given, type 1 takes the top plus twice the top-to-centre
                // distance, so centerY 50 and top 20 give 80. Types 2 and 3 use the centre plus
                // half the bounds height, and other types leave 0.
                switch (((FlexLayout) parent).getLayoutType()) {
                    case 1:
                        length = (int) (2 * (basis - start) + start);
                        break;
                    case 2:
                    case 3:
                        length = (int) (basis + flexParams.bounds.height / 2);
                        break;
                }
            } else {
                int basis = (int) FlexLayout.FlexMath.resolve(flexParams.centerY, time, parent.getContainerHeight());
                length = basis + flexParams.bounds.height / 2;
            }

        } else if (flexParams.top != 9221120237041090560L) {
            if (flexParams.height != 9221120237041090560L) {
                int start = (int) FlexLayout.FlexMath.resolve(flexParams.top, time, parent.getContainerHeight());
                int height = (int) FlexLayout.FlexMath.resolve(flexParams.height, time, parent.getContainerHeight());

                length = (int) (start + height);
            } else {
                int start = (int) FlexLayout.FlexMath.resolve(flexParams.top, time, parent.getContainerHeight());
                length = (int) (start + flexParams.bounds.height);
            }

        } else if (flexParams.height != 9221120237041090560L) {
            length = (int) FlexLayout.FlexMath.resolve(flexParams.height, time, parent.getContainerHeight());
        } else {
            length = (int) flexParams.bounds.height;
        }

        // A bottom value counts as extra space below the child and is added to the extent.
        if (flexParams.bottom != 9221120237041090560L) {
            length += (int) FlexLayout.FlexMath.resolve(flexParams.bottom, time, parent.getContainerHeight());
        }

        return length;
    }

    /**
     * An explicit width becomes an EXACTLY spec clamped at 0, so a resolved -5 gives EXACTLY 0. A
     * width of -2 becomes the container width in UNSPECIFIED mode, and 9221120237041090560L leaves
     * bounds untouched for resolveMeasuredSize. Unlike the static resolveHeight, this method can
     * be overridden.
     */
    protected void resolveWidth(FlexContainer parent, FlexLayoutParams flexParams, long time) {

        if (flexParams.width != 9221120237041090560L
                && flexParams.width != -2L) {
            int width = (int) FlexLayout.FlexMath.resolve(flexParams.width, time, parent.getContainerWidth());
            flexParams.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            return;
        }

        if (flexParams.width == -2L) {
            int width = parent.getContainerWidth();
            flexParams.bounds.width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        }
    }

    private static void resolveHeight(FlexContainer parent, FlexLayoutParams flexParams, long time) {

        if (flexParams.height != 9221120237041090560L
                && flexParams.height != -2L) {
            int height = (int) FlexLayout.FlexMath.resolve(flexParams.height, time, parent.getContainerHeight());
            flexParams.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            return;
        }

        if (flexParams.height == -2L) {
            int height = parent.getContainerHeight();
            flexParams.bounds.height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Takes the parent's measured width and height (indexes 0 and 1) as the final bounds. When
     * computedParams exists it records them, and an axis without a max value reports its measured
     * size as its max.
     */
    private static void applyMeasuredSize(FlexContainer parent, View child, FlexLayoutParams flexParams) {
        int[] measures = parent.measureChild(child, flexParams);

        flexParams.bounds.width = measures[0];
        flexParams.bounds.height = measures[1];

        if (flexParams.computedParams != null) {
            flexParams.computedParams.width = flexParams.bounds.width;
            flexParams.computedParams.height = flexParams.bounds.height;
            if (flexParams.maxWidth == 9221120237041090560L) {
                flexParams.computedParams.maxWidth = flexParams.bounds.width;
            }
            if (flexParams.maxHeight == 9221120237041090560L) {
                flexParams.computedParams.maxHeight = flexParams.bounds.height;
            }
        }
    }

    /**
     * No-op in this class; the sizing pipelines call it right after resolving width and height.
     */
    protected void onApplyLengthConstraints(FlexContainer parent, FlexLayoutParams flexParams, long time) {
    }

    /**
     * Length between two given constraints on one axis: both edges (size - start - end), or one
     * edge and the centre (twice the distance between them). Returns -1 when neither pair is given;
     * a negative length is clamped to 0.
     */
    protected static int resolveSpan(long start, long end, long center, long time, int size) {
        // Worked cases with size 300: start 20 and end 30 give 250; start 20 and centre 100 give
        // 160; end 50 and centre 200 give 100.
        int length;
        if (start != FlexLayout.FlexMath.UNSET && end != FlexLayout.FlexMath.UNSET) {
            length = (int) (size - FlexLayout.FlexMath.resolve(start, time, size) - FlexLayout.FlexMath.resolve(end, time, size));
        } else if (start != FlexLayout.FlexMath.UNSET && center != FlexLayout.FlexMath.UNSET) {
            length = (int) (2 * (FlexLayout.FlexMath.resolve(center, time, size) - FlexLayout.FlexMath.resolve(start, time, size)));
        } else if (end != FlexLayout.FlexMath.UNSET && center != FlexLayout.FlexMath.UNSET) {
            length = (int) (2 * (size - FlexLayout.FlexMath.resolve(end, time, size) - FlexLayout.FlexMath.resolve(center, time, size)));
        } else {
            return -1;
        }
        return length > 0 ? length : 0;
    }

    /**
     * Places a child vertically against the container alone: centerY wins over top, and top wins
     * over bottom; with none the child sits at the top.
     */
    protected static void placeOnItsOwnVertically(FlexContainer container, FlexLayoutParams params, long layoutKey) {
        // Expects bounds.height to hold the child's height already. With a 400 container and
        // height 100, centerY 200 gives y 150; with height 50, bottom 20 gives y 330.
        int height = container.getContainerHeight();
        if (params.centerY != FlexLayout.FlexMath.UNSET) {
            params.bounds.y = (int) (FlexLayout.FlexMath.resolve(params.centerY, layoutKey, height) - params.bounds.height / 2);
        } else if (params.top != FlexLayout.FlexMath.UNSET) {
            params.bounds.y = (int) FlexLayout.FlexMath.resolve(params.top, layoutKey, height);
        } else if (params.bottom != FlexLayout.FlexMath.UNSET) {
            params.bounds.y = (int) (height - FlexLayout.FlexMath.resolve(params.bottom, layoutKey, height) - params.bounds.height);
        } else {
            params.bounds.y = 0;
        }
    }

    /**
     * No-op in this class; positionChildren calls it with the preceding visible sibling.
     */
    protected void onApplyViewConstraints(FlexContainer parent, FlexLayoutParams flexParams, View target) {
    }

    /**
     * No-op in this class; applyPositionConstraints calls it first.
     */
    protected void onApplyViewLength(FlexContainer parent, FlexLayoutParams flexParams, View target, long time) {
    }

    /**
     * Runs the length hook, then the measure hook, both against the preceding view; child itself
     * is not passed on, so the hooks see only its params.
     */
    protected void applyPositionConstraints(FlexContainer parent, View child, FlexLayoutParams flexParams, View previous, long time) {
        onApplyViewLength(parent, flexParams, previous, time);
        onApplyViewMeasure(parent, flexParams, previous, time);
    }

    /**
     * No-op in this class; resolveChildSize and resolveFlexSizes call it after the length hook,
     * while placeChild does not.
     */
    protected void onApplyMinMax(FlexContainer parent, FlexLayoutParams flexParams, long time) {
    }

    /**
     * No-op in this class; arrangeChildren calls it for each visible child.
     */
    protected void onApplyViewState(FlexContainer parent, FlexLayoutParams flexParams, View target) {
    }

    /**
     * No-op in this class; the second step of applyPositionConstraints.
     */
    protected void onApplyViewMeasure(FlexContainer parent, FlexLayoutParams flexParams, View target, long time) {
    }

    /**
     * Picks a child's layout key: a nested FlexLayout's own default key, or for a DrawingCacheView
     * the key of its first child, which must be a FlexLayout. Any other child uses the parent's
     * default key.
     */
    public static long getLayoutKey(FlexContainer parent, View child) {
        long time = parent.getDefaultLayoutKey();
        if (child instanceof FlexLayout) {
            time = ((FlexLayout) child).getDefaultLayoutKey();

        } else if (child instanceof FlexLayout.DrawingCacheView) {
            time = ((FlexLayout) ((FlexLayout.DrawingCacheView) child).getChildAt(0)).getDefaultLayoutKey();
        }
        return time;
    }

    /**
     * Re-lays out one recycler item. A queued item from items is sized without a view; once its
     * scrolled rectangle meets bounds, it gets a view, is laid out, leaves the queue and sets
     * needsRelayout. An item not in items must already have an attached view, which is resized,
     * repositioned and laid out at its new rectangle.
     */
    public final void measureItem(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler,
                                   Rect bounds, SparseArray<Rect> positions,
                                   int position, ArrayList<Integer> items) {

        if (items.contains(position)) {
            final FlexLayoutParams flexParams = layoutManager.getItemMeasure(position);
            flexParams.bounds = new FlexLayout.Bounds();

            long layoutTime = layoutManager.getItemKey(position);
            resolveFlexSizes(layoutManager, null, flexParams, layoutTime);
            applyPositionConstraints(layoutManager, null, flexParams, null, layoutTime);

            int width = MeasureSpec.getSize(flexParams.bounds.width);
            int height = MeasureSpec.getSize(flexParams.bounds.height);
            int leftDiff = -layoutManager.getScrollOffsetX();
            int topDiff = -layoutManager.getScrollOffsetY();

            final Rect newBounds = new Rect(
                flexParams.bounds.x, flexParams.bounds.y,
                flexParams.bounds.x + width, flexParams.bounds.y + height
            );

            final Rect currentBounds = new Rect();
            currentBounds.left = newBounds.left + leftDiff;
            currentBounds.right = newBounds.right + leftDiff;
            currentBounds.top = newBounds.top + topDiff;
            currentBounds.bottom = newBounds.bottom + topDiff;
            positions.put(position, currentBounds);

            if (currentBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                View view = recycler.getViewForPosition(position);
                final FlexLayoutParams params = ((FlexLayout) view).getFlexParams();
                addAndLayoutChild(layoutManager, view, params, layoutTime);
                applyPositionConstraints(layoutManager, view, params, null, layoutTime);
                layoutItem(layoutManager, view, params, currentBounds);
                // indexOf is needed because remove(int) on a list of Integer would remove by
                // index, not by value.
                items.remove(items.indexOf(position));
                layoutManager.needsRelayout = true;
            }
            // A queued item still off screen only updates its entry in positions and stays queued.
            return;
        }

        View view = layoutManager.findViewByPosition(position);
        FlexLayoutParams flexParams = ((FlexLayout) view).getFlexParams();

        resolveFlexSizes(layoutManager, view, flexParams, layoutManager.getDefaultLayoutKey());
        applyPositionConstraints(layoutManager, view, flexParams, null, layoutManager.getDefaultLayoutKey());

        int width = MeasureSpec.getSize(flexParams.bounds.width);
        int height = MeasureSpec.getSize(flexParams.bounds.height);

        final Rect newBounds = new Rect(
            flexParams.bounds.x, flexParams.bounds.y,
            flexParams.bounds.x + width, flexParams.bounds.y + height
        );

        int leftDiff = -layoutManager.getScrollOffsetX();
        int topDiff = -layoutManager.getScrollOffsetY();

        final Rect currentBounds = new Rect();
        currentBounds.left = newBounds.left + leftDiff;
        currentBounds.right = newBounds.right + leftDiff;
        currentBounds.top = newBounds.top + topDiff;
        currentBounds.bottom = newBounds.bottom + topDiff;
        positions.put(position, currentBounds);

        // forceLayout makes the following measure and layout run again even when the specs are
        // unchanged.
        view.forceLayout();
        view.measure(layoutManager.getContainerWidth(), layoutManager.getContainerHeight());
        layoutManager.layoutDecorated(view,
            currentBounds.left, currentBounds.top,
            currentBounds.right, currentBounds.bottom);
    }

    /**
     * Runs the view-state hook for each non-GONE child against the previous non-GONE child,
     * without resizing. The child's own layoutChild runs only when attach is deferred, the
     * opposite of measureChildren's condition.
     */
    public final void arrangeChildren(FlexLayout layout) {
        View previous = null;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (layout.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }

            View child = layout.getChildAt(i);
            if (child instanceof FocusableWidget) {
                FocusableWidget focusable = (FocusableWidget) child;
                if (!focusable.hasFocus2()) {
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContainerWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            getLayoutKey(layout, child);
            onApplyViewState(layout, params, previous);

            if (layout.isAttachDeferred()) {
                layout.layoutChild(child);
            }
            previous = child;
        }
    }

    /**
     * Same walk as arrangeChildren, but it runs the view-constraints hook instead of the
     * view-state hook.
     */
    public void positionChildren(FlexLayout layout) {
        View previous = null;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (layout.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }

            View child = layout.getChildAt(i);
            if (child instanceof FocusableWidget) {
                FocusableWidget focusable = (FocusableWidget) child;
                if (!focusable.hasFocus2()) {
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContainerWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            getLayoutKey(layout, child);
            onApplyViewConstraints(layout, params, previous);

            if (layout.isAttachDeferred()) {
                layout.layoutChild(child);
            }
            previous = child;
        }
    }
}
