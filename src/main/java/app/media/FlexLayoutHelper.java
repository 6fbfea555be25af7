package app.media;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import app.media.FlexLayout.FlexLayoutParams;

import com.solvavo.api.ui.FocusableWidget;
import com.solvavo.api.util.LayoutDefaults;

import java.util.ArrayList;

/**
 * Shared layout steps for flex containers and the recycler-backed layout manager. Subclasses
 * supply the direction-specific parts by overriding the empty onApply hooks.
 */
public class FlexLayoutHelper {

    /**
     * Holds the most recent strategy built by createStrategy. Every call replaces it, so callers
     * must use the returned object at once rather than reading this field later.
     */
    private static FlexLayoutHelper instance;

    /**
     * Maps a layout type code to a strategy: 1 row, 2 column, 3 FlexPositionAlgorithm, 4
     * FlexLineAlgorithm. Any other code builds nothing and returns the previously built strategy,
     * which is null if none was built yet.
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
     * Sizes and positions every child that is not GONE, in child order. Each child is placed
     * relative to the last visible child before it.
     */
    public void measureChildren(FlexLayout layout) {
        View previous = null;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // GONE children are skipped and do not become previous, so the next child anchors to
            // the last visible sibling.
            if (layout.getChildAt(i).getVisibility() == View.GONE) {
                continue;
            }

            View child = layout.getChildAt(i);
            if (child instanceof FocusableWidget) {
                FocusableWidget focusable = (FocusableWidget) child;
                // Widgets that do not hold focus get a tab index from the size part of the content
                // width spec. A focused widget keeps its current index.
                if (!focusable.hasFocus2()) {
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContentWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            // Fresh bounds each pass, so sizes from an earlier measure never leak into the zero
            // checks in resolveMeasuredSize.
            params.bounds = new FlexLayout.Bounds();

            long layoutTime = getLayoutKey(layout, child);
            resolveChildSize(layout, child, params, layoutTime);
            applyPositionConstraints(layout, child, params, previous, layoutTime);
            // When attaching is deferred, arrangeChildren or positionChildren attaches the child
            // instead.
            if (!layout.isAttachDeferred()) {
                layout.attachChild(child);
            }
            previous = child;
        }
    }

    /**
     * Lays out a nested flex view with coordinates relative to the left and top origin passed in.
     * The view must itself be a FlexLayout.
     */
    public final void layoutChild(FlexLayoutManager manager, View view, int left, int top) {
        FlexLayout flexParent = (FlexLayout) view;
        FlexLayoutParams flexParams = flexParent.getFlexParams();

        resolveChildSize(manager, view, flexParams, manager.getLayoutTime());
        applyPositionConstraints(manager, view, flexParams, null, manager.getLayoutTime());
        // The bounds width and height are used here as stored, so they are expected to hold plain
        // sizes rather than measure specs at this point.
        view.layout(
            flexParams.bounds.x - left,
            flexParams.bounds.y - top,
            flexParams.bounds.x + flexParams.bounds.width - left,
            flexParams.bounds.y + flexParams.bounds.height - top
        );
    }

    public final void prepareChild(FlexContainer layout, View child, FlexLayoutParams params) {

        final FlexLayout flexParent = (FlexLayout) layout;
        final int index = flexParent.indexOfChild(child);
        // The previous sibling is taken by index, even if that sibling is GONE. This differs from
        // measureChildren, which skips GONE siblings.
        final View previous = (index > 0) ? flexParent.getChildAt(index - 1) : null;

        if (child.getVisibility() == View.GONE) {
            return;
        }

        if (child instanceof FocusableWidget) {
            FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layout.getContentWidth()));
            }
        }

        params.bounds = new FlexLayout.Bounds();
        // Unlike measureChildren, this also resets the overrides, so min, max and size overrides
        // are recorded for this child.
        params.overrides = new FlexLayout.Overrides();

        long layoutTime = getLayoutKey(layout, child);
        resolveChildSize(layout, child, params, layoutTime);
        applyPositionConstraints(layout, child, params, previous, layoutTime);
    }

    /**
     * Computes the item's bounds at position i and stores them, shifted by the scroll offset, in
     * positions. It grows container to the furthest right and bottom edge. If the item meets the
     * visible bounds it is bound and laid out; if not, i is added to items for a later
     * measureItem. Returns the same container array it was given.
     */
    public final int[] updateVisibleItem(FlexLayoutManager layoutManager, int i,
                                          RecyclerView.Recycler recycler,
                                          Rect bounds, SparseArray<Rect> positions,
                                          ArrayList<Integer> items,
                                          final int[] container) {
        FlexLayoutParams flexParams = layoutManager.getLayoutParamsAt(i);
        flexParams.bounds = new FlexLayout.Bounds();

        long layoutTime = layoutManager.getItemId(i);
        boolean wrapParent = layoutManager.isWrapContent(i);

        // First pass without a view: only declared lengths are resolved, because no item view
        // exists yet.
        resolveFlexSizes(layoutManager, null, flexParams, layoutTime);

        // The width is unset and resolved to nothing, so the container default width is used.
        // Without this the item would have zero width.
        if (flexParams.widthValue == 9221120237041090560L
                && flexParams.bounds.width == 0) {
            flexParams.widthValue = LayoutDefaults.getDefaultLength("FlexContainerWidth");
            resolveWidth(layoutManager, flexParams, layoutTime);
        }

        // Wrap-content items skip the default height; their height comes from measuring the real
        // view below.
        if (flexParams.heightValue == 9221120237041090560L
                && flexParams.bounds.height == 0
                && !wrapParent) {
            flexParams.heightValue = LayoutDefaults.getDefaultLength("FlexContainerHeight");
            resolveHeight(layoutManager, flexParams, layoutTime);
        }

        // Strips the measure-spec mode so that bounds hold plain pixel sizes before positioning.
        flexParams.bounds.width = MeasureSpec.getSize(flexParams.bounds.width);
        flexParams.bounds.height = MeasureSpec.getSize(flexParams.bounds.height);
        applyPositionConstraints(layoutManager, null, flexParams, null, layoutTime);

        View view = null;
        // Only a wrap-content item with no height needs its view before visibility is known,
        // because the size must be measured.
        if (wrapParent
                && flexParams.heightValue == 9221120237041090560L
                && flexParams.bounds.height == 0) {
            view = recycler.getViewForPosition(i);
            int width = flexParams.bounds.width;
            flexParams = ((FlexLayout) view).getFlexParams();
            if (width != 0) {
                // Pins the measured width as an explicit pixel length, so the bound view keeps the
                // width found in the viewless pass.
                flexParams.widthValue = FlexLayout.FlexMath.parseLength(width + "px");
            }
            addAndLayoutChild(layoutManager, view, flexParams, layoutTime);
            applyPositionConstraints(layoutManager, view, flexParams, null, layoutTime);
        } else {
            // From here on wrapParent means that a view was already fetched and added for this
            // item.
            wrapParent = false;
        }

        int leftDiff = -layoutManager.getScrollOffsetX();
        int topDiff = -layoutManager.getScrollOffsetY();

        final Rect newBounds = new Rect(
            flexParams.bounds.x, flexParams.bounds.y,
            flexParams.bounds.x + flexParams.bounds.width, flexParams.bounds.y + flexParams.bounds.height
        );

        // The container extents are tracked in unscrolled content coordinates, before the scroll
        // shift is applied.
        if (newBounds.right > container[0]) {
            container[0] = newBounds.right;
        }
        if (newBounds.bottom > container[1]) {
            container[1] = newBounds.bottom;
        }

        // Converts to on-screen coordinates. For example, with x 100 and scroll X 40, the item's
        // left edge becomes 60.
        newBounds.left += leftDiff;
        newBounds.right += leftDiff;
        newBounds.top += topDiff;
        newBounds.bottom += topDiff;
        positions.put(i, newBounds);

        if (newBounds.intersects(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
            // A view was already added above for wrap-content items; otherwise one is fetched now.
            if (!wrapParent) {
                int width = flexParams.bounds.width;
                int height = flexParams.bounds.height;

                view = recycler.getViewForPosition(i);
                flexParams = ((FlexLayout) view).getFlexParams();
                // A zero width or height is not pinned, so the view resolves that side by itself.
                if (width != 0) {
                    flexParams.widthValue = FlexLayout.FlexMath.parseLength(width + "px");
                }
                if (height != 0) {
                    flexParams.heightValue = FlexLayout.FlexMath.parseLength(height + "px");
                }

                addAndLayoutChild(layoutManager, view, flexParams, layoutTime);
                applyPositionConstraints(layoutManager, view, flexParams, null, layoutTime);
            }
            layoutItem(layoutManager, view, flexParams, newBounds);
        } else {
            // The offscreen wrap-content view was only needed for measuring, so it is recycled.
            if (wrapParent) {
                layoutManager.removeAndRecycleView(view, recycler);
            }
            items.add(i);
        }

        return container;
    }

    /**
     * Tab index, add, then measure. The view must be added before measureChild and the later
     * layout run.
     */
    public final void addAndLayoutChild(FlexLayoutManager layoutManager, View child, FlexLayoutParams flexParams, long layoutTime) {
        if (child instanceof FocusableWidget) {
            final FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layoutManager.getContentWidth()));
            }
        }
        layoutManager.addView(child);
        resolveMeasuredSize(layoutManager, child, flexParams, layoutTime);
        applyMeasuredSize(layoutManager, child, flexParams);
    }

    /**
     * Places the child at the given screen rect and then runs its layout callback, if it has one.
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
     * Order matters: declared lengths first, then the hooks, then content measurement, which only
     * fills sides still unset, and last the parent's measureChild.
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
     * Only fills sides whose length is unset. For such a side it applies the min and max lengths,
     * which may require measuring the child. It also records these in the overrides.
     */
    private void resolveMeasuredSize(FlexContainer parent, View child, FlexLayoutParams flexParams, long time) {

        if (flexParams.widthValue == 9221120237041090560L) {
            int width = 0;
            if (flexParams.bounds.width != 0) {
                // A width already set by the hooks takes priority over measuring.
                width = MeasureSpec.getSize(flexParams.bounds.width);
            } else if (child instanceof DataGridHost) {
                width = (int) FlexLayout.FlexMath.resolve(((DataGridHost) child).getDefaultWidth(),
                    time, parent.getContentWidth());
            }

            if (flexParams.minWidthValue != 9221120237041090560L) {

                int minWidth = (int) FlexLayout.FlexMath.resolve(flexParams.minWidthValue, time, parent.getContentWidth());

                // A zero bounds width means no size is known yet, so the child is measured with no
                // width limit to get its natural width.
                if (flexParams.bounds.width == 0 && !(child instanceof DataGridHost)) {
                    int height = flexParams.bounds.height != 0
                        ? flexParams.bounds.height
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height);

                    width = child.getMeasuredWidth();
                }

                // Grows to at least the minimum. For example, a natural width of 80 with a minimum
                // of 120 gives 120.
                width = java.lang.Math.max(width, minWidth);
                child.setMinimumWidth(minWidth);

                if (flexParams.overrides != null) {
                    flexParams.overrides.minWidth = minWidth;
                }

                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.overrides != null) {
                    flexParams.overrides.minWidth = 0;
                }
                child.setMinimumWidth(0);
            }

            if (flexParams.maxWidthValue != 9221120237041090560L) {

                int maxWidth = (int) FlexLayout.FlexMath.resolve(flexParams.maxWidthValue, time, parent.getContentWidth());

                // Bounds were set to EXACTLY just above whenever a minimum exists, so this
                // measurement happens only when there is no minimum.
                if (flexParams.bounds.width == 0 && !(child instanceof DataGridHost)) {
                    int height = flexParams.bounds.height != 0
                        ? flexParams.bounds.height
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), height);

                    width = child.getMeasuredWidth();
                }

                // Clamps to the maximum. For example, a natural width of 300 with a maximum of 200
                // gives 200.
                width = java.lang.Math.min(width, maxWidth);

                if (flexParams.overrides != null) {
                    flexParams.overrides.maxWidth = maxWidth;
                }

                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            }

            // DataGridHost always gets an exact spec, even without min or max, using its default
            // width resolved against the content width.
            if (child instanceof DataGridHost) {
                flexParams.bounds.width = MeasureSpec.makeMeasureSpec(
                    width > 0 ? width : 0, MeasureSpec.EXACTLY);
            }
        }
        if (flexParams.heightValue == 9221120237041090560L) {
            int height = 0;
            if (flexParams.bounds.height != 0) {
                height = MeasureSpec.getSize(flexParams.bounds.height);
            } else {
                if (child instanceof DataGridHost) {
                    height = (int) FlexLayout.FlexMath.resolve(((DataGridHost) child).getDefaultHeight(),
                        time, parent.getContentHeight());
                }

                // Auto-height views take their height from their content, found through
                // computeContentHeight.
                if (child instanceof AutoSizeView && ((AutoSizeView) child).isAutoHeight()) {
                    height = computeContentHeight(child, height);
                }
            }

            if (flexParams.minHeightValue != 9221120237041090560L) {

                int minHeight = (int) FlexLayout.FlexMath.resolve(flexParams.minHeightValue, time, parent.getContentHeight());

                if (flexParams.bounds.height == 0 && !(child instanceof DataGridHost)) {
                    int width = flexParams.bounds.width != 0
                        ? flexParams.bounds.width
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    height = child.getMeasuredHeight();
                }

                height = java.lang.Math.max(height, minHeight);
                child.setMinimumHeight(minHeight);

                if (flexParams.overrides != null) {
                    flexParams.overrides.minHeight = minHeight;
                }

                flexParams.bounds.height = MeasureSpec.makeMeasureSpec(
                    height > 0 ? height : 0, MeasureSpec.EXACTLY);
            } else {
                if (flexParams.overrides != null) {
                    flexParams.overrides.minHeight = 0;
                }
                child.setMinimumHeight(0);
            }

            if (flexParams.maxHeightValue != 9221120237041090560L) {

                int maxHeight = (int) FlexLayout.FlexMath.resolve(flexParams.maxHeightValue, time, parent.getContentHeight());

                if (flexParams.bounds.height == 0 && !(child instanceof DataGridHost)) {
                    int width = flexParams.bounds.width != 0
                        ? flexParams.bounds.width
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    child.measure(width, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));

                    height = child.getMeasuredHeight();
                }

                height = java.lang.Math.min(height, maxHeight);

                if (flexParams.overrides != null) {
                    flexParams.overrides.maxHeight = maxHeight;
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

    private void placeChild(FlexContainer layout, View child, FlexLayoutParams flexParams, long layoutTime) {

        if (child instanceof FocusableWidget) {
            FocusableWidget focusable = (FocusableWidget) child;
            if (!focusable.hasFocus2()) {
                focusable.setTabIndex(MeasureSpec.getSize(layout.getContentWidth()));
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
     * Returns the height that the content of parent needs. For flex containers this is built from
     * the children's offsets; for other views it is the measured height with no height limit.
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
                        if (hasUnresolvedBasis(childParams, time)) {
                            // A child whose length depends on a unit that cannot be resolved yet
                            // stops the summing, and the incoming height is returned unchanged.
                            return contentHeight;
                        }
                        childParams.bounds = new FlexLayout.Bounds();

                        // The strategy is chosen from the container's type, because this method
                        // may run on a helper of a different type.
                        FlexLayoutHelper helper = FlexLayoutHelper.createStrategy(((FlexLayout) container).getLayoutType());
                        helper.placeChild(container, child, childParams, time);
                        if (!layout.isAttachDeferred()) {
                            layout.attachChild(child);
                        }
                        length = FlexLayoutHelper.computeOffset(container, child, time);
                    }

                    // Types 1 and 2 take the largest child extent. Type 3 stacks children, so
                    // extents add up. For type 4 the line algorithm is used above.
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
            FlexLayoutParams flexParams = (FlexLayoutParams) parent.getLayoutParams();
            int width = flexParams.bounds.width != 0 ? flexParams.bounds.width
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            parent.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = parent.getMeasuredHeight();
        }

        return contentHeight;
    }

    /**
     * True if basis, start, end or any height length uses unit 536870912, or has unit 0 while time
     * is 536870912. Either case makes computeContentHeight return early.
     */
    public static boolean hasUnresolvedBasis(FlexLayoutParams flexParams, long time) {
        if (flexParams.basis != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.basis);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.startValue != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.startValue);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.endValue != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.endValue);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.heightValue != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.heightValue);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.minHeightValue != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.minHeightValue);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        if (flexParams.maxHeightValue != 9221120237041090560L) {
            long unit = FlexLayout.FlexMath.getUnit(flexParams.maxHeightValue);
            if (unit == 536870912L
                    || (unit == 0L && time == 536870912L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the vertical extent a child reaches, measured from the top of its parent, with the end
     * length added last.
     */
    private static int computeOffset(FlexContainer parent, View child, long time) {
        int length = 0;
        FlexLayoutParams flexParams = (FlexLayoutParams) child.getLayoutParams();

        if (flexParams.basis != 9221120237041090560L) {
            if (flexParams.heightValue != 9221120237041090560L) {
                final int basis = (int) FlexLayout.FlexMath.resolve(flexParams.basis, time, parent.getContentHeight());
                // Basis is treated as a centre, so half the height is added. For example, a basis
                // of 100 with a height of 40 gives 120.
                final int halfHeight = (int) FlexLayout.FlexMath.resolve(flexParams.heightValue, time, parent.getContentHeight()) / 2;

                length = (int) (basis + halfHeight);
            } else if (flexParams.startValue != 9221120237041090560L) {
                final int basis = (int) FlexLayout.FlexMath.resolve(flexParams.basis, time, parent.getContentHeight());
                final int start = (int) FlexLayout.FlexMath.resolve(flexParams.startValue, time, parent.getContentHeight());

                switch (((FlexLayout) parent).getLayoutType()) {
                    case 1:
                        // Row type: for example, a basis of 100 with a start of 60 gives 2*(40)+60
                        // = 140.
                        length = (int) (2 * (basis - start) + start);
                        break;
                    case 2:
                    case 3:
                        // The bounds height is used as stored; it may still carry measure-spec
                        // mode bits.
                        length = (int) (basis + flexParams.bounds.height / 2);
                        break;
                }
            } else {
                int basis = (int) FlexLayout.FlexMath.resolve(flexParams.basis, time, parent.getContentHeight());
                length = basis + flexParams.bounds.height / 2;
            }

        } else if (flexParams.startValue != 9221120237041090560L) {
            if (flexParams.heightValue != 9221120237041090560L) {
                int start = (int) FlexLayout.FlexMath.resolve(flexParams.startValue, time, parent.getContentHeight());
                int height = (int) FlexLayout.FlexMath.resolve(flexParams.heightValue, time, parent.getContentHeight());

                length = (int) (start + height);
            } else {
                int start = (int) FlexLayout.FlexMath.resolve(flexParams.startValue, time, parent.getContentHeight());
                length = (int) (start + flexParams.bounds.height);
            }

        } else if (flexParams.heightValue != 9221120237041090560L) {
            length = (int) FlexLayout.FlexMath.resolve(flexParams.heightValue, time, parent.getContentHeight());
        } else {
            length = (int) flexParams.bounds.height;
        }

        if (flexParams.endValue != 9221120237041090560L) {
            length += (int) FlexLayout.FlexMath.resolve(flexParams.endValue, time, parent.getContentHeight());
        }

        return length;
    }

    protected void resolveWidth(FlexContainer parent, FlexLayoutParams flexParams, long time) {

        // The value -2 means the size is taken from the content; unset leaves the bounds
        // untouched.
        if (flexParams.widthValue != 9221120237041090560L
                && flexParams.widthValue != -2L) {
            int width = (int) FlexLayout.FlexMath.resolve(flexParams.widthValue, time, parent.getContentWidth());
            // Negative resolved sizes are clamped to 0.
            flexParams.bounds.width = MeasureSpec.makeMeasureSpec((width > 0) ? width : 0, MeasureSpec.EXACTLY);
            return;
        }

        if (flexParams.widthValue == -2L) {
            int width = parent.getContentWidth();
            // Content-sized: the parent's content width becomes a limit carried in an UNSPECIFIED
            // spec.
            flexParams.bounds.width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        }
    }

    private static void resolveHeight(FlexContainer parent, FlexLayoutParams flexParams, long time) {

        if (flexParams.heightValue != 9221120237041090560L
                && flexParams.heightValue != -2L) {
            int height = (int) FlexLayout.FlexMath.resolve(flexParams.heightValue, time, parent.getContentHeight());
            flexParams.bounds.height = MeasureSpec.makeMeasureSpec((height > 0) ? height : 0, MeasureSpec.EXACTLY);
            return;
        }

        if (flexParams.heightValue == -2L) {
            int height = parent.getContentHeight();
            flexParams.bounds.height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * The parent's measured result becomes final, replacing any earlier spec. It is mirrored into
     * the overrides, and the max values default to the measured size when none is declared.
     */
    private static void applyMeasuredSize(FlexContainer parent, View child, FlexLayoutParams flexParams) {
        int[] measures = parent.measureChild(child, flexParams);

        flexParams.bounds.width = measures[0];
        flexParams.bounds.height = measures[1];

        if (flexParams.overrides != null) {
            flexParams.overrides.width = flexParams.bounds.width;
            flexParams.overrides.height = flexParams.bounds.height;
            if (flexParams.maxWidthValue == 9221120237041090560L) {
                flexParams.overrides.maxWidth = flexParams.bounds.width;
            }
            if (flexParams.maxHeightValue == 9221120237041090560L) {
                flexParams.overrides.maxHeight = flexParams.bounds.height;
            }
        }
    }

    protected void onApplyLengthConstraints(FlexContainer parent, FlexLayoutParams flexParams, long time) {
    }

    protected void onApplyViewConstraints(FlexContainer parent, FlexLayoutParams flexParams, View target) {
    }

    protected void onApplyViewLength(FlexContainer parent, FlexLayoutParams flexParams, View target, long time) {
    }

    /**
     * Hooks run against the previous sibling, which may be null for the first child or for
     * recycled items.
     */
    protected void applyPositionConstraints(FlexContainer parent, View child, FlexLayoutParams flexParams, View previous, long time) {
        onApplyViewLength(parent, flexParams, previous, time);
        onApplyViewMeasure(parent, flexParams, previous, time);
    }

    protected void onApplyMinMax(FlexContainer parent, FlexLayoutParams flexParams, long time) {
    }

    protected void onApplyViewState(FlexContainer parent, FlexLayoutParams flexParams, View target) {
    }

    protected void onApplyViewMeasure(FlexContainer parent, FlexLayoutParams flexParams, View target, long time) {
    }

    /**
     * Returns the layout time of the child if it is a FlexLayout, or of the view it wraps if it is
     * a cache view; otherwise the parent's time.
     */
    public static long getLayoutKey(FlexContainer parent, View child) {
        long time = parent.getLayoutTime();
        if (child instanceof FlexLayout) {
            time = ((FlexLayout) child).getLayoutTime();

        } else if (child instanceof FlexLayout.DrawingCacheView) {
            // A DrawingCacheView is assumed to wrap a FlexLayout as its first child; anything else
            // throws ClassCastException.
            time = ((FlexLayout) ((FlexLayout.DrawingCacheView) child).getChildAt(0)).getLayoutTime();
        }
        return time;
    }

    /**
     * Positions an item. If the item was marked offscreen, it is laid out only once it meets the
     * visible bounds. Otherwise its existing view is refreshed in place.
     */
    public final void measureItem(FlexLayoutManager layoutManager, RecyclerView.Recycler recycler,
                                   Rect bounds, SparseArray<Rect> positions,
                                   int position, ArrayList<Integer> items) {

        if (items.contains(position)) {
            final FlexLayoutParams flexParams = layoutManager.getLayoutParamsAt(position);
            flexParams.bounds = new FlexLayout.Bounds();

            long layoutTime = layoutManager.getItemId(position);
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
                // Removes by index, not by value; remove(position) would treat the int as an
                // index.
                items.remove(items.indexOf(position));
                // Bringing an item into view can change sizes, so the manager is flagged to run
                // layout again.
                layoutManager.needsRelayout = true;
            }
            return;
        }

        View view = layoutManager.findViewByPosition(position);
        // An item not in items must already have a bound view; findViewByPosition returning null
        // would throw here.
        FlexLayoutParams flexParams = ((FlexLayout) view).getFlexParams();

        resolveFlexSizes(layoutManager, view, flexParams, layoutManager.getLayoutTime());
        applyPositionConstraints(layoutManager, view, flexParams, null, layoutManager.getLayoutTime());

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

        // Forces a new measure, because the spec may equal the previous one and measure would
        // otherwise be skipped.
        view.forceLayout();
        view.measure(layoutManager.getContentWidth(), layoutManager.getContentHeight());
        layoutManager.layoutDecorated(view,
            currentBounds.left, currentBounds.top,
            currentBounds.right, currentBounds.bottom);
    }

    /**
     * Second pass: applies the hook for each child's view state and attaches any children that
     * measureChildren deferred.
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
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContentWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            // The key is computed and discarded; the hook below receives no time.
            getLayoutKey(layout, child);
            onApplyViewState(layout, params, previous);

            if (layout.isAttachDeferred()) {
                layout.attachChild(child);
            }
            previous = child;
        }
    }

    /**
     * Same pass as arrangeChildren but running the view-constraint hook.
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
                    focusable.setTabIndex(MeasureSpec.getSize(layout.getContentWidth()));
                }
            }

            FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
            getLayoutKey(layout, child);
            onApplyViewConstraints(layout, params, previous);

            if (layout.isAttachDeferred()) {
                layout.attachChild(child);
            }
            previous = child;
        }
    }
}
