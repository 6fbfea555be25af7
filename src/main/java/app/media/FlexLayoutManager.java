/*
 * A custom RecyclerView layout manager that asks a FlexLayoutHelper strategy to measure and place
 * adapter items and keeps each item's frame in a position-keyed Rect map. onLayoutChildren builds
 * those frames, derives content size, extent and maximum scroll, and clamps the scroll position.
 * Scrolling is done here: scrollX/scrollY are updated, edge callbacks fire, children are offset,
 * and updateChildren attaches tracked items that now meet the viewport and recycles attached ones
 * that left it. Insert and remove notifications rekey the frame map and the offscreen list, and
 * inherited flags let a notification skip the following layout pass.
 */
package app.media;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/* Extends ExtendedLayoutManager
 * Implementing interfaces:
 * FlexContainer
 */
public final class FlexLayoutManager extends ExtendedLayoutManager implements FlexContainer
{
    /**
     * Its adapter is cast to CollectionAdapter for item keys and params, and its children are
     * offset directly during scrolls.
     */
    private CollectionView flexRecyclerView;
    private FlexLayoutHelper layoutEngine;
    private CollectionView2.ItemCallback itemClickListener;
    private CollectionView2.ScrollCallback scrollListener;
    /**
     * Returned by getDefaultLayoutKey and never reassigned in this class.
     */
    private long defaultMeasureSpec = FlexLayout.FlexMath.DEFAULT_UNIT;
    /**
     * Viewport with its origin at 0,0, set only during a full relayout; item frames are
     * intersected with it to decide attach versus recycle.
     */
    private Rect viewportRect = new Rect();
    // Layout
    // Scroll directions: 1 both, 2 vertical only, 3 horizontal only
    int orientation = 1;
    /**
     * Scroll offsets in pixels, which the scroll methods keep within 0 to maxScrollX and 0 to
     * maxScrollY.
     */
    private int scrollX;
    private int scrollY;
    private int maxScrollX;
    private int maxScrollY;
    /**
     * Encoded flex offsets from scrollRangeBy, resolved against the view's measured width and
     * height either at once or at the next layout pass.
     */
    private long pendingOffsetX;
    private long pendingOffsetY;
    /**
     * Viewport size from the last layout pass; in a full relayout the clip test runs before it is
     * refreshed, so it sees the previous pass's value (0 at first).
     */
    private int extentWidth;
    private int extentHeight;
    /**
     * Constants 1 and 0 that scrollDirection is compared against.
     */
    private int directionForward;
    private int directionBackward;
    private int scrollDirection;
    /**
     * Axis passed to the scroll callbacks, set to HORIZONTAL or VERTICAL by whichever scroll
     * method ran last.
     */
    private int scrollAxis;
    /**
     * Adapter positions that have a stored frame but no attached view; they are candidates for
     * attaching when scrolling brings them into the viewport.
     */
    private ArrayList<Integer> offscreenPositions;
    /**
     * Maps adapter position to a Rect frame in viewport coordinates; offscreen frames are shifted
     * on every scroll so they stay in step with the attached views.
     */
    private SparseArray positionRects;
    /**
     * Cached by onLayoutChildren so scrollToPosition, scrollRangeBy, fillFrom and removals can use
     * them outside a layout pass; null until the first non-empty layout.
     */
    private RecyclerView.Recycler cachedRecycler;
    private RecyclerView.State cachedState;
    /**
     * Content width and height from the strategy, later raised to the extent or replaced by an
     * explicit size.
     */
    private int[] contentSize;
    /**
     * Set when scrollRangeBy arrives before layout has completed, and consumed by the next
     * onLayoutChildren.
     */
    private boolean pendingInitialScroll;
    /**
     * Set by recycleAllViews so the next insert notification is dropped instead of rekeying
     * frames.
     */
    private boolean ignoreNextChange;
    // Dynamic updates
    boolean needsRelayout;
    /**
     * Start and length of the last inserted or removed range; onLayoutChildren re-measures
     * positions index to index + changeCount - 1 when needsRelayout is set.
     */
    private int index;
    private int changeCount;
    // Content size and scroll callback bounds
    private int contentWidth;
    private int contentHeight;
    /**
     * Scroll values after the previous scroll, used to detect the moment a threshold is crossed
     * instead of firing on every step past it.
     */
    private int prevScrollX;
    private int prevScrollY;
    /**
     * Pixel thresholds resolved from the encoded offsets; an end value of -1 means unset and
     * switches on the fallback callback at max scroll.
     */
    private int startPixelX;
    private int startPixelY;
    private int endPixelX;
    private int endPixelY;
    /**
     * Encoded thresholds stored by fillRange and trimRange; end offsets stay -1 until trimRange
     * sets them.
     */
    private long startOffsetX;
    private long startOffsetY;
    private long endOffsetX;
    private long endOffsetY;
    /**
     * Views queued by detachChildView; when non-empty, the next layout pass only realigns these.
     */
    private HashSet changedViews;

    public FlexLayoutManager(CollectionView flexRecyclerView)
    {
        // Layout
        this.offscreenPositions = new ArrayList<>();
        this.positionRects = new SparseArray<>();
        this.cachedState = null;
        this.pendingInitialScroll = false;
        this.ignoreNextChange = false;
        this.directionBackward = 0;
        this.directionForward = 1;
        this.scrollAxis = RecyclerView.VERTICAL;
        // Content size and scroll callback bounds
        this.contentWidth = -1;
        this.contentHeight = -1;
        this.prevScrollX = 0;
        this.prevScrollY = 0;
        this.startPixelX = 0;
        this.startPixelY = 0;
        this.endPixelX = -1;
        this.endPixelY = -1;
        this.startOffsetX = 0;
        this.startOffsetY = 0;
        this.endOffsetX = -1;
        this.endOffsetY = -1;
        // Views to relayout
        this.changedViews =  new HashSet();
        // Set flex recyclerview
        this.flexRecyclerView = flexRecyclerView;
        // Init layout strategy
        this.layoutEngine = FlexLayoutHelper.createStrategy(1);
    }

    /**
     * Frames in positionRects are kept; only a full relayout clears them.
     */
    @Override
    public final void recycleAllViews()
    {
        // Ignore the next item change
        this.ignoreNextChange = true;
        // Reset scroll
        this.scrollX = 0;
        this.scrollY = 0;
        // Clear visible views
        this.removeAllViews();
        this.offscreenPositions.clear();
    }

    @Override
    public final void resetLayoutState()
    {
        this.recycleAllViews();
    }

    @Override
    public final int getContainerWidth()
    {
        return this.getWidth();
    }

    @Override
    public final int getContainerHeight()
    {
        return this.getHeight();
    }

    /**
     * A GONE view is not re-measured, so its previous measured size is encoded. Other views get
     * AT_MOST specs, which caps them at the container size. The size is both written into the
     * params as px-encoded values and returned raw.
     */
    @Override
    public final int[] measureChild(View view, FlexLayoutParams widget)
    {
        // Do an initial measure
        if (view.getVisibility() != View.GONE)
        {
            // Measure against the layout size
            view.measure(View.MeasureSpec.makeMeasureSpec(this.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(this.getHeight(), View.MeasureSpec.AT_MOST));
        }

        widget.width = FlexLayout.FlexMath.encode(Double.valueOf(view.getMeasuredWidth()), FlexLayout.FlexMath.UNIT_PX);
        widget.height = FlexLayout.FlexMath.encode(Double.valueOf(view.getMeasuredHeight()), FlexLayout.FlexMath.UNIT_PX);

        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Override
    public final long getDefaultLayoutKey()
    {
        return this.defaultMeasureSpec;
    }

    /**
     * Does not detach anything; it only queues the view, and the next onLayoutChildren realigns it
     * and returns before any full relayout.
     */
    @Override
    public final void detachChildView(View view)
    {
        changedViews.add(view);
    }

    /**
     * Order matters: offscreen frames are shifted first, which attaches those now visible, and
     * then attached views whose bounds left the viewport are recycled.
     */
    private void updateChildren(int dx, int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        this.shiftPositions(dx, dy, recycler);

        this.recycleOffscreenViews(recycler);
    }

    /**
     * Each attached child must have a frame stored for its adapter position. Frames are refreshed
     * from the actual view bounds because offsetChildren already moved the views. Views are
     * collected first because removing during the index loop would shift child indexes.
     */
    private void recycleOffscreenViews(RecyclerView.Recycler recycler)
    {
        View view;
        Rect itemRect;
        int pos;
        ArrayList<View> views = new ArrayList<>();
        int childCount = this.getChildCount();
        // Iterate through the child views
        for (int i = 0; i < childCount; i++)
        {
            // Get child pos from child
            view = this.getChildAt(i);
            pos = this.flexRecyclerView.getChildAdapterPosition(view);
            // Update rect to new frame
            itemRect = (Rect) this.positionRects.get(pos);
            itemRect.left = view.getLeft();
            itemRect.right = view.getRight();
            itemRect.top = view.getTop();
            itemRect.bottom = view.getBottom();
            // Detect offscreen
            if(!itemRect.intersects(this.viewportRect.left, this.viewportRect.top, this.viewportRect.right, this.viewportRect.bottom))
            {
                // Recycle
                views.add(view);
                // Add to offscreen
                this.offscreenPositions.add(pos);
            }
        }

        // Remove offscreen views
        for (View have : views)
        {
            this.removeAndRecycleView(have, recycler);
        }
    }

    /**
     * Only offscreen frames are shifted here. For example, a frame with top 900 against a viewport
     * bottom of 800, scrolled with dy = -150, moves to top 750, intersects the viewport, and is
     * attached.
     */
    private void shiftPositions(int dx, int dy, RecyclerView.Recycler recycler)
    {
        int pos;
        Rect itemRect;
        long id;
        ArrayList<Integer> entering = new ArrayList<>();
        // Update tracked positions with scroll shift and add visible view
        int len = this.offscreenPositions.size();
        for (int i = 0; i < len; i++)
        {
            // Get adapter position from value
            pos = this.offscreenPositions.get(i).intValue();
            // Get item id at position
            id = this.getItemKey(pos);
            // Get the stored frame
            itemRect = (Rect) this.positionRects.get(pos);
            // Shift frame
            itemRect.left += dx;
            itemRect.right += dx;
            itemRect.top += dy;
            itemRect.bottom += dy;
            // Add view if visible
            if (itemRect.intersects(this.viewportRect.left, this.viewportRect.top, this.viewportRect.right, this.viewportRect.bottom))
            {
                // Update array with new frame
                this.positionRects.put(pos, itemRect);
                // Add child
                View view = recycler.getViewForPosition(pos);
                CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) view.getTag();
                // The engine adds and lays out the child, and layoutItem then places it at the
                // shifted frame.
                this.layoutEngine.addAndLayoutChild(this, view, holder.widget.flexParams, id);
                FlexLayoutHelper.layoutItem(this, view, holder.widget.flexParams, itemRect);
                // Store for later removal
                entering.add(pos);
            }
        }

        // Remove index from offscreen list
        len = entering.size();
        for (int i = 0; i < len; i++)
        {
            // An Integer is passed, so ArrayList.remove(Object) deletes by value, not by index.
            this.offscreenPositions.remove(entering.get(i));
        }
    }

    /**
     * This and the next two lookups require the adapter to be a CollectionAdapter.
     */
    public final FlexLayoutParams getItemMeasure(int pos)
    {
        return ((CollectionAdapter) this.flexRecyclerView.getAdapter()).getWidgetAt(pos);
    }

    public final long getItemKey(int pos)
    {
        return ((CollectionAdapter) this.flexRecyclerView.getAdapter()).getRowId(pos);
    }

    public final boolean isWrapContent(int pos)
    {
        return ((CollectionAdapter) this.flexRecyclerView.getAdapter()).isWrapContent(pos);
    }

    @Override
    public final void bindItemData(CollectionView2.ItemCallback listener)
    {
        this.itemClickListener = (CollectionView2.ItemCallback) listener;
    }

    /**
     * Reports the holder's adapter position to the item callback, if one is bound.
     */
    public final void notifyItemLaidOut(View view)
    {
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) view.getTag();
        if (this.itemClickListener != null)
        {
            this.itemClickListener.onItemDisplay(holder.getAdapterPosition());
        }
    }

    /**
     * Passing -1 for either dimension keeps the measured content size in use.
     */
    public final void setContentSize(int width, int height)
    {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    /**
     * With orientation 1 (both axes) the horizontal offset decides; isAtEndEdge follows the same
     * rule.
     */
    public final boolean isAtStartEdge()
    {
        if (this.orientation == 3 || this.orientation == 1)
        {
            // Horizontal scrolling
            return this.scrollX == 0;
        }
        if (this.orientation == 2)
        {
            // Vertical only
            return this.scrollY == 0;
        }

        return false;
    }

    public final boolean isAtEndEdge()
    {
        if (this.orientation == 3 || this.orientation == 1)
        {
            // Horizontal scrolling
            return this.scrollX >= this.maxScrollX;
        }
        if (this.orientation == 2)
        {
            // Vertical only
            return this.scrollY >= this.maxScrollY;
        }

        return false;
    }

    /**
     * With orientation 1 the vertical offset decides here, unlike isAtStartEdge; isAtBottomEdge
     * follows the same rule.
     */
    public final boolean isAtTopEdge()
    {
        if(this.orientation == 3)
        {
            // Horizontal only
            return this.scrollX == 0;
        }
        else if (this.orientation == 2 || this.orientation == 1)
        {
            // Vertical scrolling
            return this.scrollY == 0;
        }

        return false;
    }

    public final boolean isAtBottomEdge()
    {
        if(this.orientation == 3)
        {
            // Horizontal only
            return this.scrollX >= this.maxScrollX;
        }
        else if (this.orientation == 2 || this.orientation == 1)
        {
            // Vertical scrolling
            return this.scrollY >= this.maxScrollY;
        }

        return false;
    }

    /**
     * True only strictly between 0 and maxScrollX on X, so a scroll starting at 0 does not fire
     * the horizontal pixel-threshold callbacks.
     */
    @Override
    public final boolean canLayoutStart()
    {
        if (this.orientation == 3 || this.orientation == 1)
        {
            // Horizontal scrolling
            return this.scrollX != 0 && this.scrollX < this.maxScrollX && this.scrollX < this.maxScrollX;
        }

        return false;
    }

    /**
     * The Y-axis counterpart: it gates the vertical pixel-threshold callbacks and is true only
     * strictly between 0 and maxScrollY.
     */
    @Override
    public final boolean canLayoutEnd()
    {
        if (this.orientation == 2 || this.orientation == 1)
        {
            // Vertical scrolling
            return this.scrollY != 0 && this.scrollY < this.maxScrollY && this.scrollY < this.maxScrollY;
        }

        return false;
    }

    /**
     * Stores the start thresholds as encoded X and Y offsets, resolved to pixels at the next
     * layout pass.
     */
    @Override
    public final void fillRange(long start, long end)
    {
        this.startOffsetX = start;
        this.startOffsetY = end;
    }

    /**
     * Stores the end thresholds; while either stays -1, its pixel value is left unresolved.
     */
    @Override
    public final void trimRange(long start, long end)
    {
        this.endOffsetX = start;
        this.endOffsetY = end;
    }

    @Override
    public final void bindScrollCallback(CollectionView2.ScrollCallback listener)
    {
        this.scrollListener = listener;
    }

    /**
     * The four paging queries map directly onto the edge checks.
     */
    @Override
    public final boolean hasPrevious()
    {
        return this.isAtStartEdge();
    }

    @Override
    public final boolean isFirstPage()
    {
        return this.isAtTopEdge();
    }

    @Override
    public final boolean hasNext()
    {
        return this.isAtEndEdge();
    }

    @Override
    public final boolean isLastPage()
    {
        return this.isAtBottomEdge();
    }

    /**
     * Relies on the recycler cached by an earlier layout pass.
     */
    public final void fillFrom(int position)
    {
        this.layoutEngine.measureItem(this, this.cachedRecycler, this.viewportRect, this.positionRects, position, this.offscreenPositions);
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both dimensions.
        return new RecyclerView.LayoutParams(-2, -2);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        KonyApplication.getLogger().log(0, "KonyFlexLayoutManager", "onLayoutChildren");

        int instructionCount, i, pos;
        View view;

        // Set by a removal or by scrollToPosition, this skips exactly one layout pass and then
        // clears itself.
        if (this.smoothScrollEnabled)
        {
            this.smoothScrollEnabled = false;

            return;
        }

        // Handle any positions set before layout
        if (this.pendingInitialScroll)
        {
            // Applies a scrollRangeBy that arrived before layout, resolving the encoded offsets
            // against the measured size.
            this.scrollX = (int) FlexLayout.FlexMath.resolve(this.pendingOffsetX, 268435456L, this.flexRecyclerView.getMeasuredWidth());
            this.scrollY = (int) FlexLayout.FlexMath.resolve(this.pendingOffsetY, 268435456L, this.flexRecyclerView.getMeasuredHeight());
            this.pendingInitialScroll = false;
        }

        // Update bound values
        this.startPixelX = (int) FlexLayout.FlexMath.resolve(this.startOffsetX, 268435456L, this.flexRecyclerView.getMeasuredWidth());
        this.startPixelY = (int) FlexLayout.FlexMath.resolve(this.startOffsetY, 268435456L, this.flexRecyclerView.getMeasuredHeight());
        // An unset end offset leaves the end pixel at its previous value, -1 by default.
        if (this.endOffsetX != -1)
        {
            this.endPixelX = (int) FlexLayout.FlexMath.resolve(this.endOffsetX, 268435456L, this.flexRecyclerView.getMeasuredWidth());
        }
        if (this.endOffsetY != -1)
        {
            this.endPixelY = (int) FlexLayout.FlexMath.resolve(this.endOffsetY, 268435456L, this.flexRecyclerView.getMeasuredHeight());
        }

        // Relayout views that were marked as changed
        instructionCount = this.getChildCount();
        // Realigns only the changed views against the current scroll and returns, so content size,
        // max scroll and the viewport stay unchanged.
        if (this.changedViews.size() > 0 && instructionCount > 0)
        {
            Iterator iterator = this.changedViews.iterator();
            while (iterator.hasNext())
            {
                view = (View) iterator.next();
                pos = this.getPosition(view);

                // A view no longer bound to a position is skipped, but it is still cleared from
                // the set.
                if (pos >= 0)
                {
                    // Realign view
                    this.layoutEngine.layoutChild(this, view, this.scrollX, this.scrollY);
                    // Update position tracker with new frame
                    Rect itemRect = (Rect) this.positionRects.get(pos);
                    itemRect.left = view.getLeft();
                    itemRect.right = view.getRight();
                    itemRect.top = view.getTop();
                    itemRect.bottom = view.getBottom();
                }
            }
            // Reset list
            this.changedViews.clear();
            return;
        }

        // Check for reset
        if (state.getItemCount() == 0)
        {
            this.removeAndRecycleAllViews(recycler);
            return;
        }

        // Cache
        this.cachedRecycler = recycler;
        this.cachedState = state;

        // Either measure only the changed range or do a full relayout
        if (this.needsRelayout)
        {
            // Measure only the inserted positions
            int[] measure = this.contentSize;
            for (int i2 = this.index; i2 < this.index + this.changeCount; i2++)
            {
                measure = this.layoutEngine.updateVisibleItem(this, i2, recycler, this.viewportRect, this.positionRects, this.offscreenPositions, measure);
            }
            this.contentSize = measure;
            // Reset flag
            this.needsRelayout = false;
        }
        else
        {
            // Clear visible
            this.detachAndScrapAttachedViews(recycler);
            this.offscreenPositions.clear();
            this.positionRects.clear();
            // Viewport bounds from the view's hit rect
            this.flexRecyclerView.getHitRect(this.viewportRect);
            // Trim top left
            this.viewportRect.left = 0;
            this.viewportRect.top = 0;
            // Clip bottom right to the content size when it is set
            if (this.contentWidth != -1 && this.contentHeight != -1)
            {
                // Example: contentWidth 300 with extentWidth 400 clips viewport.right to 300, so
                // items past 300 count as offscreen.
                if (this.contentWidth < this.extentWidth || this.contentHeight < this.extentHeight)
                {
                    // Content is smaller than the viewport, clip the viewport to it
                    if (this.contentWidth < this.extentWidth)
                    {
                        this.viewportRect.right = this.contentWidth;
                    }
                    if (this.contentHeight < this.extentHeight)
                    {
                        this.viewportRect.bottom = this.contentHeight;
                    }
                }
                else
                {
                    this.viewportRect = new Rect(0, 0, this.viewportRect.right - this.viewportRect.left, this.viewportRect.bottom - this.viewportRect.top);
                }
            }
            else
            {
                // Minus left and top
                this.viewportRect.right -= this.viewportRect.left;
                this.viewportRect.bottom -= this.viewportRect.top;
            }
            // Reset max size tracker
            int[] measure = new int[]{-1, -1};
            // Measure and layout all items, storing their frames
            instructionCount = state.getItemCount();
            for (i = 0; i < instructionCount; i++)
            {
                measure = this.layoutEngine.updateVisibleItem(this, i, recycler, this.viewportRect, this.positionRects, this.offscreenPositions, measure);
            }

            this.contentSize = measure;
        }

        // Get extent params (used to clamp scroll positions)
        this.extentWidth = this.viewportRect.right - this.viewportRect.left;
        this.extentHeight = this.viewportRect.bottom - this.viewportRect.top;

        // Content is at least as large as the extent
        if (this.contentSize[0] < this.extentWidth)
        {
            this.contentSize[0] = this.extentWidth;
        }
        if (this.contentSize[1] < this.extentHeight)
        {
            this.contentSize[1] = this.extentHeight;
        }

        // An explicit content size replaces the measured one
        if (this.contentWidth != -1 && this.contentHeight != -1)
        {
            this.contentSize[0] = this.contentWidth;
            this.contentSize[1] = this.contentHeight;
            if (this.contentSize[0] < this.extentWidth)
            {
                this.contentSize[0] = this.extentWidth;
            }
            if (this.contentSize[1] < this.extentHeight)
            {
                this.contentSize[1] = this.extentHeight;
            }
        }

        // Update max scroll from content size and extent
        this.maxScrollX = Math.abs(this.contentSize[0] - this.extentWidth);
        this.maxScrollY = Math.abs(this.contentSize[1] - this.extentHeight);

        int deltaX = 0;
        int deltaY = 0;
        boolean scrolled = false;
        // If the content shrank, a scroll past the new maximum is pulled back. For example,
        // scrollY 500 with maxScrollY 400 gives deltaY 100, and children and frames move down by
        // 100.
        if (this.scrollX > this.maxScrollX)
        {
            scrolled = true;
            deltaX = this.scrollX - this.maxScrollX; // Positive
            this.scrollX = this.maxScrollX;
        }
        if (this.scrollY > this.maxScrollY)
        {
            scrolled = true;
            deltaY = this.scrollY - this.maxScrollY; // Positive
            this.scrollY = this.maxScrollY;
        }
        if (scrolled)
        {
            // Move attached views by the same shift as the frames
            this.flexRecyclerView.offsetChildrenHorizontal(deltaX);
            this.flexRecyclerView.offsetChildrenVertical(deltaY);
            // Update children state
            this.updateChildren(deltaX, deltaY, recycler, state);
        }
    }

    /**
     * Handles insertion of changeCount items at index. Keys are moved from the highest down so no
     * frame is overwritten before it moves; for example, keys 0 to 4 with index 2 and count 1 move
     * 4→5, 3→4, 2→3. The loop bound uses the map size, so it covers keys 0 to size − 1.
     */
    @Override
    public final void measureChild(int index, int changeCount)
    {
        // Cleared so the following layout pass is not skipped and can measure the inserted range.
        this.smoothScrollEnabled = false;
        // Ignore if no items visibile or known
        if (this.getChildCount() == 0)
        {
            return;
        }
        // Ignore one change after the views were cleared
        if (this.ignoreNextChange)
        {
            this.ignoreNextChange = false;

            return;
        }
        // Start flag
        this.needsRelayout = true;
        this.index = index;
        this.changeCount = changeCount;
        // Shift tracked positions by the inserted count
        int len = this.positionRects.size();
        Rect rect;
        int prev;
        for (int i = len - 1; i > index - 1; i--)
        {
            rect = (Rect) this.positionRects.get(i);
            // Remove old index from rect map
            if (rect != null)
            {
                this.positionRects.remove(i);
            }
            // Store under the shifted index
            this.positionRects.put(i + changeCount, rect);
            // Update offscreen index
            prev = this.offscreenPositions.indexOf(i);
            if (prev != -1)
            {
                // Remove old index
                this.offscreenPositions.remove(prev);
                // Add
                this.offscreenPositions.add(i + changeCount);
            }
        }
    }

    /**
     * Handles removal of changeCount items at index. It drops their frames and offscreen entries
     * and recycles any attached views with the cached recycler. Later keys then move down in
     * ascending order, so each target key is already vacated; for example, removing index 1 with
     * count 2 from keys 0 to 4 moves 3→1 and 4→2.
     */
    @Override
    public final void layoutChild(int index, int changeCount)
    {
        View view;
        // Ignore if no items visible or known
        if (this.getChildCount() == 0)
        {
            return;
        }
        // Skip the next layout pass
        this.smoothScrollEnabled = true;
        // Update index (remove) if index already being tracked
        this.index = index;
        this.changeCount = changeCount;
        int len = index + changeCount;
        Rect rect;
        // Remove removed items
        for (int i = index; i < len; i++)
        {
            rect = (Rect) this.positionRects.get(i);
            // Remove old index from rect map
            if (rect != null)
            {
                this.positionRects.remove(i);
            }
            // Update offscreen index
            int prev = this.offscreenPositions.indexOf(i);
            if (prev != -1)
            {
                // Remove old index
                this.offscreenPositions.remove(prev);
            }
            // If present, recycle
            view = this.findViewByPosition(i);
            if (view != null)
            {
                this.removeAndRecycleView(view, this.cachedRecycler);
            }
        }
        // Shift the positions after the removed range
        int size = this.positionRects.size();
        int last = -1;
        if (size > 0)
        {
            // The highest key is read once, before rekeying begins.
            last = this.positionRects.keyAt(size - 1);
            for (int i = len; i <= last; i++)
            {
                rect = (Rect) this.positionRects.get(i);
                // Remove old index from rect map
                if (rect != null)
                {
                    this.positionRects.remove(i);
                }
                // Store under the shifted index
                this.positionRects.put(i - changeCount, rect);
                // Update offscreen index
                int prev = this.offscreenPositions.indexOf(i);
                if (prev != -1)
                {
                    // Remove old index
                    this.offscreenPositions.remove(prev);
                    // Add
                    this.offscreenPositions.add(i - changeCount);
                }
            }
        }
    }

    /**
     * Returns the distance actually consumed, which RecyclerView treats as meeting an edge when it
     * is smaller than the request. Example: scrollX 350, maxScrollX 400 and dx 100 give 450, so dx
     * becomes 400 − 350 = 50 and scrollX 400.
     */
    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (dx == 0)
        {
            return 0;
        }

        if (dx > 0)
        {
            this.scrollDirection = this.directionForward;
        }
        else
        {
            this.scrollDirection = this.directionBackward;
        }

        this.scrollAxis = RecyclerView.HORIZONTAL;

        if (this.scrollDirection == this.directionForward)
        {
            this.scrollX += dx;

            // Detect end pixel scroll
            if(this.scrollListener != null && this.canLayoutStart() && this.prevScrollX < this.endPixelX && this.scrollX >= this.endPixelX)
            {
                this.scrollListener.onBottomReached(this.scrollAxis);
            }

            if (this.scrollX > this.maxScrollX)
            {
                dx = this.maxScrollX - Math.abs(this.scrollX - dx);
                this.scrollX = this.maxScrollX;
            }

            // Detect end callback (not needed if end pixel callback set)
            if(this.scrollListener != null && this.endPixelX == -1 && this.prevScrollX != this.maxScrollX && this.scrollX == this.maxScrollX)
            {
                this.scrollListener.onBottomReached(this.scrollAxis);
            }
        }
        else
        {
            this.scrollX += dx;

            // Detect start pixel scroll
            if(this.scrollListener != null && this.canLayoutStart() && this.prevScrollX > this.startPixelX && this.startPixelX >= this.scrollX)
            {
                this.scrollListener.onTopReached(this.scrollAxis);
            }

            // Example: scrollX 30 with dx -50 reaches -20, so dx becomes -30 and scrollX 0.
            if (this.scrollX < 0)
            {
                dx = -(this.scrollX - dx);
                this.scrollX = 0;
            }

            // Detect start callback (not needed if start pixel callback set)
            if(this.scrollListener != null && this.startPixelX == -1 && this.prevScrollX != 0 && this.scrollX == 0)
            {
                this.scrollListener.onTopReached(this.scrollAxis);
            }
        }

        // Set prev scroll after update
        this.prevScrollX = this.scrollX;

        // Moves all the children so it simulates a scroll.
        this.flexRecyclerView.offsetChildrenHorizontal(-dx);
        // Apply update to children positions
        this.updateChildren(-dx, 0, recycler, state);
        return dx;
    }

    /**
     * Mirrors scrollHorizontallyBy on the Y axis, with the pixel-threshold callbacks gated by
     * canLayoutEnd.
     */
    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (dy == 0)
        {
            return 0;
        }

        if (dy > 0)
        {
            this.scrollDirection = this.directionForward;
        }
        else
        {
            this.scrollDirection = this.directionBackward;
        }

        this.scrollAxis = RecyclerView.VERTICAL;

        if (this.scrollDirection == this.directionForward)
        {
            this.scrollY += dy;

            // Detect end pixel scroll
            if(this.scrollListener != null && this.canLayoutEnd() && this.prevScrollY < this.endPixelY && this.scrollY >= this.endPixelY)
            {
                this.scrollListener.onBottomReached(this.scrollAxis);
            }

            if (this.scrollY > this.maxScrollY)
            {
                dy = this.maxScrollY - Math.abs(this.scrollY - dy);
                this.scrollY = this.maxScrollY;
            }

            // Detect end callback (not needed if end pixel callback set)
            if(this.scrollListener != null && this.endPixelY == -1 && this.prevScrollY != this.maxScrollY && this.scrollY == this.maxScrollY)
            {
                this.scrollListener.onBottomReached(this.scrollAxis);
            }
        }
        else
        {
            this.scrollY += dy;

            // Detect start pixel scroll
            if(this.scrollListener != null && this.canLayoutEnd() && this.prevScrollY > this.startPixelY && this.startPixelY >= this.scrollY)
            {
                this.scrollListener.onTopReached(this.scrollAxis);
            }

            if (this.scrollY < 0)
            {
                dy = -(this.scrollY - dy);
                this.scrollY = 0;
            }

            // Detect start callback (not needed if start pixel callback set)
            if(this.scrollListener != null && this.startPixelY == -1 && this.prevScrollY != 0 && this.scrollY == 0)
            {
                this.scrollListener.onTopReached(this.scrollAxis);
            }
        }

        // Set prev scroll after update
        this.prevScrollY = this.scrollY;

        // Moves all the children so it simulates a scroll.
        this.flexRecyclerView.offsetChildrenVertical(-dy);
        // Apply update to children positions
        this.updateChildren(0, -dy, recycler, state);
        return dy;
    }

    @Override
    public final boolean canScrollHorizontally()
    {
        return this.orientation == 1 || this.orientation == 3;
    }

    @Override
    public final boolean canScrollVertically()
    {
        return this.orientation == 1 || this.orientation == 2;
    }

    /**
     * Acts only after layout has completed; otherwise the request is ignored. A frame must be
     * stored for pos. Frames are viewport-relative, so adding the current scroll gives the content
     * offset; for example, scrollX 100 and frame left 250 give newScrollX 350 and dx −250.
     */
    @Override
    public final void scrollToPosition(int pos)
    {
        if (this.layoutCompleted)
        {
            // Set so the layout pass this scroll may trigger is skipped; it is cleared at the end
            // if no layout was requested.
            this.smoothScrollEnabled = true;

            int newScrollX;
            int newScrollY;
            int dx;
            int dy;
            Rect itemRect = (Rect) this.positionRects.get(pos);
            newScrollX = itemRect.left + this.scrollX;
            newScrollY = itemRect.top + this.scrollY;
            if (this.scrollX > newScrollX)
            {
                dx = this.scrollX - newScrollX;
            }
            else
            {
                dx = -(newScrollX - this.scrollX);
            }

            if (this.scrollX > newScrollY)
            {
                dy = this.scrollY - newScrollY;
            }
            else
            {
                dy = -(newScrollY - this.scrollY);
            }

            this.scrollX = newScrollX;
            this.scrollY = newScrollY;

            if (dx == 0 && dy == 0)
            {
                this.smoothScrollEnabled = false;
                return;
            }

            // Detect scroll beyond bounds
            if (newScrollX > this.maxScrollX)
            {
                // Replace delta `dx` with clamped value from `maxScrollX` and correctly signed
                int diff = newScrollX - this.maxScrollX;
                if(dx > 0)
                {
                    // Replace `diff` with correctly signed delta difference
                    dx = dx - diff;
                }
                else
                {
                    // Replace `diff` with correctly signed delta difference
                    dx = dx + diff;
                }
                // Set correctly clamped scrollX
                this.scrollX = this.maxScrollX;
            }

            // Offset children depending on the scroll position.
            this.flexRecyclerView.offsetChildrenHorizontal(dx);

            if (this.scrollY > this.maxScrollY)
            {
                // Replace delta `dy` with clamped value from `maxScrollY` and correctly signed
                int diff = this.scrollY - this.maxScrollY;
                if(dy > 0)
                {
                    // Replace `diff` with correctly signed delta difference
                    dy = dy - diff;
                }
                else
                {
                    // Replace `diff` with correctly signed delta difference
                    dy = dy + diff;
                }
                // Set correctly clamped scrollY
                this.scrollY = this.maxScrollY;
            }

            // Offset children depending on the scroll position.
            this.flexRecyclerView.offsetChildrenVertical(dy);

            // Apply update to children positions
            this.updateChildren(dx, dy, this.cachedRecycler, this.cachedState);
            if (!this.flexRecyclerView.isLayoutRequested())
            {
                this.smoothScrollEnabled = false;
            }
        }
    }

    /**
     * Sets an absolute scroll position from encoded offsets, clamped to 0 to max like the scroll
     * methods but without firing edge callbacks. Before layout completes, the offsets are stored
     * for the next onLayoutChildren.
     */
    @Override
    public final void scrollRangeBy(long offsetX, long offsetY)
    {
        this.pendingOffsetX = offsetX;
        this.pendingOffsetY = offsetY;
        if (this.layoutCompleted)
        {
            int newScrollX = (int) FlexLayout.FlexMath.resolve(this.pendingOffsetX, 268435456L, this.flexRecyclerView.getMeasuredWidth());
            int newScrollY = (int) FlexLayout.FlexMath.resolve(this.pendingOffsetY, 268435456L, this.flexRecyclerView.getMeasuredHeight());
            int dx;
            int dy;
            // Both branches produce the signed difference newScrollX − scrollX; the Y calculation
            // below does the same.
            if (newScrollX > this.scrollX)
            {
                dx = newScrollX - this.scrollX;
            }
            else
            {
                dx = -(this.scrollX - newScrollX);
            }

            if (newScrollY > this.scrollY)
            {
                dy = newScrollY - this.scrollY;
            }
            else
            {
                dy = -(this.scrollY - newScrollY);
            }

            if (dx == 0 && dy == 0)
            {
                return;
            }

            // Detect scroll beyond bounds
            if (dx > 0)
            {
                this.scrollX = this.scrollX + dx;
                // Clamp values between max
                if (this.scrollX > this.maxScrollX)
                {
                    dx = this.maxScrollX - Math.abs(this.scrollX - dx);
                    this.scrollX = this.maxScrollX;
                }
            }
            else
            {
                this.scrollX = this.scrollX + dx;
                // Clamp values between min
                if (this.scrollX < 0)
                {
                    dx = -(this.scrollX - dx);
                    this.scrollX = 0;
                }
            }

            // Offset children depending on the scroll position.
            this.flexRecyclerView.offsetChildrenHorizontal(-dx);

            if (dy > 0)
            {
                this.scrollY = this.scrollY + dy;
                // Clamp values between max
                if (this.scrollY > this.maxScrollY)
                {
                    dy = this.maxScrollY - Math.abs(this.scrollY - dy);
                    this.scrollY = this.maxScrollY;
                }
            }
            else
            {
                this.scrollY = this.scrollY + dy;
                // Clamp values between min
                if (this.scrollY < 0)
                {
                    dy = -(this.scrollY - dy);
                    this.scrollY = 0;
                }
            }

            // Offset children depending on the scroll position.
            this.flexRecyclerView.offsetChildrenVertical(-dy);

            // Apply update to children positions
            this.updateChildren(-dx, -dy, this.cachedRecycler, this.cachedState);
        }
        else
        {
            this.pendingInitialScroll = true;
        }
    }

    /**
     * Returns the current horizontal scroll offset in pixels. getScrollOffsetY returns the vertical
     * one.
     */
    @Override
    public final int getScrollOffsetX()
    {
        return this.scrollX;
    }

    @Override
    public final int getScrollOffsetY()
    {
        return this.scrollY;
    }

    /**
     * Per-view layout is a no-op here; placement happens through the strategy.
     */
    @Override
    public final void layoutChild(View view)
    {
    }

    /**
     * Returns 0 whatever the children's positions; getBottomEdge does the same.
     */
    @Override
    public final int getRightEdge()
    {
        return 0;
    }

    @Override
    public final int getBottomEdge()
    {
        return 0;
    }

    /**
     * Returns a fixed count, independent of attached children.
     */
    @Override
    public final int getVisibleCount()
    {
        return 3;
    }
}
