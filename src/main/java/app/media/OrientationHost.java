/*
 * Lays out RecyclerView items in wrapping lines. Items flow along a line that runs across the
 * scroll axis until the line length (the helper's getStart()) is used up. Lines then stack along
 * the scroll axis, and each line's leftover length is spread between its items. onLayoutChildren
 * picks an anchor and calls fill, which calls layoutChunk once per item; layoutChunk measures and
 * adds one view and hands it to placeAtStart or placeAtEnd, and layoutLine commits a finished
 * line, positions its views and caches their rects in layoutState.itemRects. scrollBy continues
 * from the last or first child through updateLayoutState and fill, which adds lines and recycles
 * those scrolled out. Programmatic scrolls set pending flags that fill honours before shifting all
 * children, using the recycler and state kept from the last onLayoutChildren.
 */
package app.media;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;

/**
 * Uses two internal orientation codes: 2 scrolls vertically and 1 horizontally, as
 * canScrollVertically and canScrollHorizontally show.
 */
public final class OrientationHost extends ExtendedLayoutManager {
    /**
     * Shared by every layout and scroll path and created lazily by ensureLayoutState; its
     * itemRects cache of laid-out rects outlives single passes and is cleared only by
     * recycleAllViews, measureChild and layoutChild.
     */
    public LayoutState layoutState;
    /**
     * Asked in onLayoutChildren to resolve spacing before each layout; may be null, in which case
     * that step is skipped.
     */
    private CollectionDividerDecoration scrollCallbacks;
    /**
     * Captured with state in onLayoutChildren and reused by scrollBy, scrollToPosition, layoutLine
     * and hasNext, which run outside that callback and so need at least one earlier layout pass.
     */
    private RecyclerView.Recycler recycler;
    private RecyclerView.State state;
    private CollectionView gridView;
    /**
     * Current scroll offsets; getMainScrollOffset picks the one on the scroll axis, and fill
     * shifts children by minus that value once a pending scroll is satisfied.
     */
    private int scrollX, scrollY;
    /**
     * Set once in the constructor and passed to ScrollHelper.createHelper, so the helper's axis
     * always matches this value.
     */
    private int orientation;
    private boolean reverseLayout = false;
    /**
     * Set when assignFromView takes the host's anchor offset during a non-zero horizontal state,
     * so the first assignment after the state returns to 0 still uses the host offset, and then it
     * is cleared.
     */
    private boolean hostAnchorPending;
    private boolean unusedFlag;
    private CollectionView2.ItemCallback itemListener;
    private boolean restoreFlag = false;
    private AnchorInfo anchorInfo = new AnchorInfo();
    /**
     * Set by layoutLine(1) each time a forward line is committed; fill and layoutChunk test and
     * clear it so the pending-scroll checks run once per finished line rather than per item.
     */
    private boolean filled = false;
    /**
     * While true, fill keeps laying out beyond the visible space until content reaches the main
     * scroll offset plus the viewport, then shifts every child back by that offset.
     */
    private boolean pendingScroll = false;
    /**
     * Set by scrollToPosition; fill lays out until pendingScrollPosition has been passed, turns
     * that item's cached rect into a scroll offset and hands over to pendingScroll.
     */
    private boolean pendingAnchorScroll = false;
    private int pendingScrollPosition = RecyclerView.NO_POSITION;
    /**
     * Set by recycleAllViews so the next measureChild or layoutChild call returns at once without
     * resetting anything.
     */
    private boolean skipNextScroll = false;
    /**
     * Adapter position to anchor the next layout at; NO_POSITION means anchor from existing
     * children or, without any, at position 0. Cleared again in onLayoutCompleted, so it serves
     * one pass.
     */
    private int pendingPosition = -1;
    /**
     * Marks a scrollRangeBy call made before layout completed; the stored specs are resolved
     * against the measured size in onLayoutChildren.
     */
    private boolean pendingSizeRequest = false;
    private long requestedWidthSpec, requestedHeightSpec;
    private ScrollHelper orientationHelper;
    /**
     * Passed to the edge callbacks: 1 for vertical scrolls, 0 for horizontal ones.
     */
    private int scrollDirection = 1;
    /**
     * Updated by scrollBy from whether the last scroll consumed any space, and returned as is by
     * canLayoutStart and canLayoutEnd.
     */
    private boolean horizontalScrollable = true;
    private boolean verticalScrollable = true;
    private CollectionView2.ScrollCallback edgeListener;

    /**
     * Offsets after the previous scroll, kept so edge callbacks fire only when a threshold is
     * crossed, not on every scroll beyond it.
     */
    private int prevScrollX = 0, prevScrollY = 0;
    /**
     * Thresholds for the edge callbacks, resolved from the request fields in each
     * onLayoutChildren; a max of -1 means no limit was given.
     */
    private int minWidth = 0, minHeight = 0;
    private int maxWidth = -1, maxHeight = -1;
    private long minWidthRequest = 0, minHeightRequest = 0;
    private long maxWidthRequest = -1, maxHeightRequest = -1;

    /**
     * Maps the incoming orientation 1 to internal 2 (vertical) and every other value to 1
     * (horizontal); layoutState and the helper are created later by ensureLayoutState.
     */
    public OrientationHost(int orientation, CollectionDividerDecoration callbacks, CollectionView recyclerView) {
        super();
        if (orientation == 1) {
            this.orientation = 2;
        } else {
            this.orientation = 1;
        }
        this.scrollCallbacks = callbacks;
        gridView = recyclerView;
    }

    public final int getOrientation() {
        return orientation;
    }

    @Override
    public final void measureChild(int lastVisibleLtrPos, int scrollDistance) {
        int firstVisiblePos;

        if (getChildCount() == 0) {
            return;
        }

        // The first call after recycleAllViews only consumes the flag.
        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }

        View view = getChildAt(0);
        // fall back to 0 when there is no first child
        firstVisiblePos = view != null ? getPosition(view) : 0;

        if (lastVisibleLtrPos <= firstVisiblePos) {
            if (layoutState != null) {
                layoutState.itemRects.clear();
            }
            pendingPosition = 0;
            pendingScrollPosition = firstVisiblePos + scrollDistance;
            pendingScroll = true;
            layoutState.currentPosition = lastVisibleLtrPos;
        }
    }

    @Override
    public final void layoutChild(int lastVisibleLtrPos, int scrollDistance) {
        int firstVisiblePos;

        if (getChildCount() == 0) {
            return;
        }

        if (skipNextScroll) {
            skipNextScroll = false;
            return;
        }

        View view = getChildAt(0);
        // fall back to 0 when there is no first child
        firstVisiblePos = view != null ? getPosition(view) : 0;

        if (lastVisibleLtrPos <= firstVisiblePos) {
            if (layoutState != null) {
                layoutState.itemRects.clear();
            }
            pendingPosition = 0;
            pendingScrollPosition = firstVisiblePos + scrollDistance;
            pendingScroll = true;
            layoutState.currentPosition = lastVisibleLtrPos;
        }
    }

    @Override
    public final void recycleAllViews() {
        if (getChildCount() == 0) {
            return;
        }

        skipNextScroll = true;
        scrollX = 0;
        scrollY = 0;
        // Without this a stale pendingPosition would override the fresh start at 0 in
        // onLayoutChildren.
        pendingPosition = RecyclerView.NO_POSITION;
        if (layoutState != null) {
            layoutState.currentPosition = 0;
            layoutState.itemRects.clear();
        }
        removeAllViews();
    }

    @Override
    public final void resetLayoutState() {
        recycleAllViews();
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Scans children from start toward end (exclusive, stepping by one either way) for a usable
     * anchor. It prefers the first child with a valid, not-removed position whose line overlaps
     * the visible range, then the first valid but off-screen child, then the first removed one,
     * and returns null if none qualify.
     */
    private View findReferenceChild(int start, int end, int itemCount) {
        int boundsStart = 0;
        int boundsEnd = 0;
        ensureLayoutState();
        boundsStart = orientationHelper.getStartAfterPadding();
        boundsEnd = orientationHelper.getEndPadding();
        final int next = end > start ? 1 : -1;
        View invalidMatch = null;
        View removedMatch = null;
        for (int i = start; i != end; i += next) {
            final View view = getChildAt(i);
            final int position = getPosition(view);

            // crossOffset is the centering shift added along the scroll axis in layoutLine;
            // subtracting it at the start and adding it at the end tests the whole line's extent
            // rather than the item's. Each visited child's position must have a cached rect.
            ItemRect rect = layoutState.itemRects.get(position);
            int offset = rect.crossOffset;

            if (position >= 0 && position < itemCount) {
                if (!((RecyclerView.LayoutParams) view.getLayoutParams()).isItemRemoved()) {
                    if (orientationHelper.getDecoratedStart(view) - offset < boundsEnd
                            && orientationHelper.getDecoratedEnd(view) + offset >= boundsStart) {
                        return view;
                    } else if (invalidMatch == null) {
                        invalidMatch = view; // item is not visible but save as a fallback
                    }
                } else if (removedMatch == null) {
                    removedMatch = view; // item is removed
                }
            }
        }
        if (invalidMatch != null) {
            return invalidMatch;
        } else if (removedMatch != null) {
            return removedMatch;
        }
        return null;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "onLayoutChildren");

        // smoothScrollEnabled is raised by scrollToPosition and scrollRangeBy around their own
        // fill or scroll, so one layout pass requested meanwhile is skipped and does not re-anchor
        // the views they just placed.
        if (smoothScrollEnabled) {
            // skip one layout pass after a programmatic scroll
            smoothScrollEnabled = false;
            return;
        }

        // Kept for scrollBy, scrollToPosition, layoutLine and the page checks, which run outside
        // this callback.
        this.recycler = recycler;
        this.state = state;

        ensureLayoutState();

        // see if there is any specific request
        if (scrollCallbacks != null) {
            scrollCallbacks.resolveSpacingWidth(this);
            scrollCallbacks.resolveSpacingHeight(this);
        }

        // apply a scroll offset that was requested before the first layout
        if (pendingSizeRequest) {
            scrollX = (int) FlexLayout.FlexMath.resolve(requestedWidthSpec,
                    268435456L, gridView.getMeasuredWidth());
            scrollY = (int) FlexLayout.FlexMath.resolve(requestedHeightSpec,
                    268435456L, gridView.getMeasuredHeight());

            if (scrollX < 0) {
                scrollX = 0;
            }

            if (scrollY < 0) {
                scrollY = 0;
            }

            // A target of 0 on both axes needs no extra fill, so the pending scroll is dropped.
            if (scrollX == 0 && scrollY == 0) {
                pendingScroll = false;
            }

            pendingSizeRequest = false;
        }

        // Thresholds are resolved again on every layout so they follow the current measured size.
        minWidth = (int) FlexLayout.FlexMath.resolve(minWidthRequest,
                268435456L, gridView.getMeasuredWidth());

        minHeight = (int) FlexLayout.FlexMath.resolve(minHeightRequest,
                268435456L, gridView.getMeasuredHeight());

        // -1 is the unset marker; when the request is unset the resolved limit keeps its previous
        // value, initially -1.
        if (maxWidthRequest != -1) {
            maxWidth = (int) FlexLayout.FlexMath.resolve(maxWidthRequest,
                    268435456L, gridView.getMeasuredWidth());
        }

        if (maxHeightRequest != -1) {
            maxHeight = (int) FlexLayout.FlexMath.resolve(maxHeightRequest,
                    268435456L, gridView.getMeasuredHeight());
        }

        // With an empty adapter every child is recycled and no anchor or fill is attempted.
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }

        // Resolve anchor position
        final View referenceChild;

        anchorInfo.reset();
        anchorInfo.fromEnd = false;

        AnchorInfo anchorInfo = this.anchorInfo;
        boolean resolved = false;

        // A pending position is honoured only in the real layout pass; an out-of-range one is
        // logged and discarded, falling back to the child-based anchor.
        if (!state.isPreLayout()) {
            if (pendingPosition != RecyclerView.NO_POSITION) {
                // validating position
                if (pendingPosition >= 0 &&
                        pendingPosition < state.getItemCount()) {
                    // Set the anchor position to the item we're looking for
                    anchorInfo.position = pendingPosition;

                    // no support for offset. we are good with just
                    // position

                    anchorInfo.fromEnd = reverseLayout;

                    // No offset is kept for a pending position: the anchor item's line starts at
                    // the start edge.
                    anchorInfo.coordinate = orientationHelper.getStartAfterPadding();

                    resolved = true;
                } else {
                    KonyApplication.getLogger().log(2, "KonyGridLayoutManager", "ignoring invalid scroll position " + pendingPosition);

                    // Invalid position. Use defaults.
                    pendingPosition = RecyclerView.NO_POSITION;
                }
            }
        }
        if (resolved) {
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from pending information");
        } else {
            resolved = false;
            // fromEnd is false here after the reset above, so existing children are scanned from
            // first to last.
            if (getChildCount() != 0) {
                if (anchorInfo.fromEnd) {
                    referenceChild = findReferenceChild(getChildCount() - 1, -1,
                            state.getItemCount());

                } else {
                    referenceChild = findReferenceChild(0, getChildCount(),
                            state.getItemCount());
                }
                if (referenceChild != null) {
                    anchorInfo.assignFromView(referenceChild);
                    // make sure we are not out of bounds
                    if (!state.isPreLayout() && supportsPredictiveItemAnimations()) {
                        // validate this child is at least partially visible. if not, we'll
                        // reset it to start position
                        boolean notInBounds =
                                orientationHelper
                                        .getDecoratedStart(referenceChild)
                                        >= orientationHelper.getEndPadding()
                                        || orientationHelper
                                        .getDecoratedEnd(referenceChild)
                                        < orientationHelper.getStartAfterPadding();

                        if (notInBounds) {
                            anchorInfo.coordinate = anchorInfo.fromEnd
                                    ? orientationHelper.getEndPadding()
                                    : orientationHelper.getStartAfterPadding();
                        }
                    }
                    resolved = true;
                }
            }
            if (resolved) {
                KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "updated anchor info from existing children");
            } else {
                KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "deciding anchor info for fresh state");

                // Fresh state: lay out from position 0 at the start edge.
                anchorInfo.coordinate = anchorInfo.fromEnd
                        ? orientationHelper.getEndPadding()
                        : orientationHelper.getStartAfterPadding();
                anchorInfo.position = 0;
            }
        }

        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", "Anchor info:" + this.anchorInfo);

        // Every child is scrapped and fill fetches them again from the recycler, so cached views
        // are reused while positions are rebuilt.
        detachAndScrapAttachedViews(recycler);
        int anchorOffset;
        int anchorPos;


        anchorPos = anchorInfo.position;
        anchorOffset = anchorInfo.coordinate;

        // Space to fill runs from the anchor coordinate to getEndPadding(); for example 1000 and
        // an anchor at 40 leave 960 pixels.
        layoutState.available = orientationHelper.getEndPadding() - anchorOffset;

        layoutState.direction = 1;
        layoutState.currentPosition = anchorPos;

        layoutState.layoutDirection = 1;
        layoutState.lineStart = anchorOffset;

        // MIN_VALUE tells fill this is not a scroll, so nothing is recycled before filling.
        layoutState.scrollDistance = Integer.MIN_VALUE;

        // Opens an empty line: the full line length remains, items start at getTotalSpace() along
        // the line, and its thickness grows from 0.
        layoutState.remainingSpace = orientationHelper.getStart();
        layoutState.nextOffset = orientationHelper.getTotalSpace();
        layoutState.maxLineSize = 0;

        layoutState.addedRects.clear();
        filled = false;

        fill(recycler, layoutState, state);
    }

    /**
     * Fills the given layout, defined by the layoutState.
     *
     * @param recycler        Current recycler that is attached to RecyclerView
     * @param layoutState     Configuration on how we should fill out the available space.
     * @param state           Context passed by the RecyclerView to control scroll steps.
     * @return The amount of space that is consumed so far during fill
     */
    private int fill(RecyclerView.Recycler recycler, LayoutState layoutState,
                     RecyclerView.State state) {
        final int startingSpace = layoutState.available;

        // During a scroll, negative available (existing content already beyond the need) is folded
        // into scrollDistance before children wholly beyond it are recycled.
        if (layoutState.scrollDistance != Integer.MIN_VALUE) {
            if (layoutState.available < 0) {
                layoutState.scrollDistance += layoutState.available;
            }
            recycleByLayoutState(recycler, layoutState);
        }

        // Continues while space remains or a pending target is unmet, but never past the last
        // adapter item; layoutChunk can return without adding a view, ending a round early.
        while ((layoutState.available > 0 || pendingScroll || pendingAnchorScroll) && layoutState
                .hasMore(state)) {
            // Checked once per committed line. lineStart is how far lines reach along the scroll
            // axis. If space ran out before the target offset, all views are dropped and filling
            // goes on, so far targets need no views for skipped lines. Once lines reach offset
            // plus viewport (e.g. scrollY 2000 and getEndPadding() 800 need lineStart of at least
            // 2800), children shift by -2000 and filling stops.
            if (pendingScroll
                    && this.layoutState.itemRects.size() > 0
                    && filled) {
                filled = false;
                // if needscroll offset > 0 then require more items (fill from start, id already filled)
                int scrollRequired = this.layoutState.lineStart;
                boolean forced = false;
                if (this.layoutState.available <= 0) {
                    this.layoutState.available = orientationHelper.getEndPadding();
                    forced = true;
                }
                if (scrollRequired < getMainScrollOffset() && forced
                        && layoutState.hasMore(state)) {
                    removeAndRecycleAllViews(recycler);
                } else if (scrollRequired >= getMainScrollOffset()
                        + orientationHelper.getEndPadding()) {
                    pendingScroll = false;
                    // we have the space and the position is reached
                    orientationHelper.offsetChildren(-getMainScrollOffset());
                    break;
                }
            }

            // Targets an item instead of an offset: while layout has not passed
            // pendingScrollPosition and space ran out, views are dropped and filling continues.
            // Once past it, the item's cached rect sets the offset and pendingScroll takes over to
            // lay out a full viewport from there.
            if (pendingAnchorScroll
                    && this.layoutState.itemRects.size() > 0
                    && filled) {
                filled = false;
                // if needscroll offset > 0 then require more items (fill from start, id already filled)
                boolean forced = false;
                if (this.layoutState.available <= 0) {
                    this.layoutState.available = orientationHelper.getEndPadding();
                    forced = true;
                }
                if (this.layoutState.currentPosition <= pendingScrollPosition && forced) {
                    removeAndRecycleAllViews(recycler);
                } else if (this.layoutState.currentPosition > pendingScrollPosition) {
                    pendingAnchorScroll = false;
                    ItemRect rect = this.layoutState.itemRects.get(pendingScrollPosition);

                    // If every item has been laid out, the offset aligns the target line's far
                    // edge with getEnd() so the list does not scroll past its end; otherwise the
                    // target line's near edge is taken as the offset.
                    if (orientation == 1) {
                        if (layoutState.currentPosition == state.getItemCount()) {
                            scrollX = rect.right + rect.crossOffset - orientationHelper.getEnd();
                        } else {
                            scrollX = rect.left;
                        }
                    } else {
                        if (layoutState.currentPosition == state.getItemCount()) {
                            scrollY = rect.bottom + rect.crossOffset - orientationHelper.getEnd();
                        } else {
                            scrollY = rect.top;
                        }
                    }
                    pendingScroll = true;
                }
            }

            layoutChunk(recycler, state, layoutState);
        }

        // Finishing a pending scroll after the loop ends, either at the last item or at the space
        // limit.
        if (pendingScroll) {
            pendingScroll = false;
            // Content extent beyond the viewport end; for example lineStart 1500 with
            // getEndPadding() 800 gives 700, the largest offset that still fills the viewport.
            int deltaPos = this.layoutState.lineStart - orientationHelper.getEndPadding();
            // At the last item, a first child whose line starts beyond deltaPos is scrolled back
            // by the excess.
            if (!layoutState.hasMore(state)) {
                if (deltaPos > 0) {
                    int start = getPosition(getChildAt(0));
                    ItemRect rect = this.layoutState.itemRects.get(start);

                    int allowedScroll = 0;
                    if (orientation == 2) {
                        allowedScroll = rect.top - rect.crossOffset;

                        if (allowedScroll > deltaPos) {
                            scrollBy(-(allowedScroll - deltaPos), false);
                        }
                    } else {
                        allowedScroll = rect.left - rect.crossOffset;

                        if (allowedScroll > deltaPos) {
                            scrollBy(-(allowedScroll - deltaPos), false);
                        }
                    }
                }
            }
            // Clamps the offset to deltaPos: with deltaPos 700, a requested scrollY of 1000
            // becomes 700. Either way children are shifted by minus the final offset.
            if (deltaPos > 0 && getMainScrollOffset() > deltaPos) {
                if (orientation == 2) {
                    scrollY = deltaPos;
                } else {
                    scrollX = deltaPos;
                }
                orientationHelper.offsetChildren(-getMainScrollOffset());
            } else {
                orientationHelper.offsetChildren(-getMainScrollOffset());
            }
        }
        // The loop ended before the target item was passed, for example because the items ran out,
        // so the offset is derived here from its cached rect with the same rule as above.
        if (pendingAnchorScroll) {
            pendingAnchorScroll = false;
            ItemRect rect = this.layoutState.itemRects.get(pendingScrollPosition);
            if (orientation == 1) {
                if (layoutState.currentPosition == state.getItemCount()) {
                    scrollX = rect.right + rect.crossOffset - orientationHelper.getEnd();
                } else {
                    scrollX = rect.left;
                }
            } else {
                if (layoutState.currentPosition == state.getItemCount()) {
                    scrollY = rect.bottom + rect.crossOffset - orientationHelper.getEnd();
                } else {
                    scrollY = rect.top;
                }
            }
            orientationHelper.offsetChildren(-getMainScrollOffset());
        }

        // Pixels of available space used up by the new lines; scrollBy adds this to the space
        // already laid out past the edge.
        return startingSpace - layoutState.available;
    }

    // scroll offset along the scrollable axis
    private int getMainScrollOffset() {
        if (orientation == 2) {
            return scrollY;
        }
        return scrollX;
    }

    @Override
    public final void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        pendingPosition = RecyclerView.NO_POSITION;
        anchorInfo.reset();
    }

    @Override
    public final void scrollToPosition(int position) {
        pendingScrollPosition = position;
        pendingAnchorScroll = true;
        if (layoutCompleted) {
            int lastPos = getPosition(getLastChild());

            if (position < lastPos || !layoutState.hasMore(state)) {
                recycleAllViews();
                return;
            }

            // Skips the layout pass this fill may request, so it does not re-anchor the result.
            smoothScrollEnabled = true;

            layoutState.layoutDirection = 1;

            // Available space is one viewport; passing false keeps the content already past the
            // edge from being subtracted.
            int scrollingOffset = orientationHelper.getEndPadding();

            updateLayoutState(layoutState.layoutDirection, scrollingOffset, false);

            fill(recycler, layoutState, state);
        } else {
            recycleAllViews();
        }
    }

    /**
     * Helper method to craft a layout rect of child (view) view based on given laying direction
     *
     * @param recycler    Recycler to use for fetching potentially cached views for a position
     * @param state       Transient state of RecyclerView
     * @param layoutState Current layout state. Required for new view creation.
     */
    private void layoutChunk(RecyclerView.Recycler recycler, RecyclerView.State state,
                             LayoutState layoutState) {

        // Forward placement creates a new rect; backward placement reuses the cached one below.
        ItemRect rect = new ItemRect();
        View view = layoutState.nextView(recycler);

        // a wrap-content width is resolved to the width of the layout manager
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width == RecyclerView.LayoutParams.WRAP_CONTENT) {
            params.width = getWidth();
        }

        measureChildWithMargins(view, 0, 0);

        // Forward: the item consumes its mainSize from the current line; a negative remainder
        // means it does not fit.
        if (layoutState.layoutDirection == 1) {
            rect.mainSize = orientationHelper.getDecoratedMeasurementInOther(view);
            rect.crossSize = orientationHelper.getDecoratedMeasurement(view);

            layoutState.remainingSpace -= rect.mainSize;

            // Before the item starts a new line, the open line is committed and its thickness
            // comes off available; placeAtStart's overflow branch then opens the new line with
            // this item.
            if (layoutState.remainingSpace < 0) {

                // oops! layout the line
                if (layoutState.addedRects.size() > 0) {
                    layoutLine(1);
                    // reset layout state
                    layoutState.available -= layoutState.maxLineSize;
                }

                // Stops when space is exhausted, or when a line was just completed during a
                // pending scroll so fill can test the target first. The view goes back to the
                // recycler and currentPosition is rewound so the same item is fetched again next
                // time.
                if (layoutState.available <= 0 || pendingScroll && filled || pendingAnchorScroll && filled) {
                    recycler.recycleView(view);
                    layoutState.currentPosition -= 1;
                    return;
                }

                addView(view);
            } else {
                addView(view);
            }

            placeAtStart(state, layoutState, rect, view);
        } else {

            // Backward: lines were sized in an earlier forward pass, so the cached rect supplies
            // the line thickness and the line's content end.
            ItemRect itemRect = layoutState.itemRects.get(getPosition(view));

            layoutState.maxLineSize = itemRect.lineSize;

            // baseOffset 0 means no backward line is open, so one is opened from this item's
            // cached endOffset.
            if (layoutState.baseOffset == 0) {
                layoutState.baseOffset = itemRect.endOffset - orientationHelper.getTotalSpace();
                layoutState.remainingSpace = layoutState.baseOffset;
                layoutState.nextOffset = layoutState.baseOffset;
            }

            layoutState.remainingSpace -= itemRect.mainSize;
            if (layoutState.remainingSpace < 0) {
                layoutLine(-1);
                // reset layout state
                layoutState.available -= layoutState.maxLineSize;

                // Out of space: the view is recycled and currentPosition += 1 undoes nextView's
                // step of -1.
                if (layoutState.available <= 0) {
                    recycler.recycleView(view);
                    layoutState.currentPosition += 1;
                    return;
                }

                addView(view, 0);
            } else {
                addView(view, 0);
            }

            placeAtEnd(layoutState, itemRect, view);
        }
    }

    /**
     * Backward counterpart of placeAtStart: items go from the line's far end toward its start,
     * nextOffset falling by each mainSize, and the line occupies the maxLineSize just before
     * lineStart on the scroll axis. Each rect is recorded in addedRects until layoutLine(-1)
     * positions the line.
     */
    private void placeAtEnd(LayoutState layoutState, ItemRect rect, View view) {
        if (layoutState.remainingSpace >= 0) {
            if (orientation == 1) {
                rect.bottom = layoutState.nextOffset;
                rect.top = rect.bottom - rect.mainSize;

                layoutState.nextOffset -= rect.mainSize;

                rect.left = layoutState.lineStart - layoutState.maxLineSize;
                rect.right = rect.left + rect.crossSize;
            } else {
                rect.right = layoutState.nextOffset;
                rect.left = rect.right - rect.mainSize;

                layoutState.nextOffset -= rect.mainSize;

                rect.top = layoutState.lineStart - layoutState.maxLineSize;
                rect.bottom = rect.top + rect.crossSize;
            }

            // add the rect to the layout list
            layoutState.addedRects.put(getPosition(view), rect);

            // Reaching exactly 0 means the line's start is reached; the line is committed and
            // lineStart steps back by its thickness, with baseOffset 0 so the next item opens a
            // new line.
            if (layoutState.remainingSpace == 0) {
                // oops! layout the line
                layoutLine(-1);
                // reset layout state
                layoutState.available -= layoutState.maxLineSize;
                layoutState.lineStart -= layoutState.maxLineSize;
                layoutState.maxLineSize = 0;
                layoutState.baseOffset = 0;
            }
        } else {
            // move to new line!
            layoutState.lineStart -= layoutState.maxLineSize;

            // copy the rect and place at new locations
            layoutState.baseOffset = rect.endOffset;
            layoutState.remainingSpace = layoutState.baseOffset;
            layoutState.nextOffset = layoutState.baseOffset;

            layoutState.remainingSpace -= rect.mainSize;

            if (orientation == 1) {
                rect.bottom = layoutState.nextOffset;
                rect.top = rect.bottom - rect.mainSize;

                layoutState.nextOffset -= rect.mainSize;

                rect.left = layoutState.lineStart - layoutState.maxLineSize;
                rect.right = rect.left + rect.crossSize;
            } else {
                rect.right = layoutState.nextOffset;
                rect.left = rect.right - rect.mainSize;

                layoutState.nextOffset -= rect.mainSize;

                rect.top = layoutState.lineStart - layoutState.maxLineSize;
                rect.bottom = rect.top + rect.crossSize;
            }

            // add the rect to the layout list
            layoutState.addedRects.put(getPosition(view), rect);
        }
    }

    /**
     * Places one forward item on the open line or opens a new one with it. The rect gets its edges
     * along the line (from nextOffset) and on the scroll axis (from lineStart) before layoutLine
     * adds spacing and centering. A line is committed when exactly full or when the item is the
     * last one; committing resets the line and advances lineStart by its thickness.
     */
    private void placeAtStart(RecyclerView.State state, LayoutState layoutState, ItemRect rect, View view) {
        if (layoutState.remainingSpace >= 0) {
            // Line thickness is its thickest item's crossSize so far.
            if (rect.crossSize > layoutState.maxLineSize) {
                layoutState.maxLineSize = rect.crossSize;
            }

            if (orientation == 1) {
                rect.top = layoutState.nextOffset;
                rect.bottom = rect.top + rect.mainSize;

                rect.left = layoutState.lineStart;
                rect.right = rect.left + rect.crossSize;
            } else {
                rect.left = layoutState.nextOffset;
                rect.right = rect.left + rect.mainSize;

                rect.top = layoutState.lineStart;
                rect.bottom = rect.top + rect.crossSize;
            }

            // push nextoffset to next item
            layoutState.nextOffset += rect.mainSize;

            // add the rect to the layout list
            layoutState.addedRects.put(getPosition(view), rect);

            // if any overflow then oops!
            if (layoutState.remainingSpace == 0 || !layoutState.hasMore(state)) {
                layoutLine(1);
                // reset layout state
                layoutState.remainingSpace = orientationHelper.getStart();
                layoutState.available -= layoutState.maxLineSize;
                layoutState.lineStart += layoutState.maxLineSize;
                layoutState.nextOffset = orientationHelper.getTotalSpace();
                layoutState.maxLineSize = 0;
            }
        } else {
            // create a line and place item
            layoutState.remainingSpace = orientationHelper.getStart() - rect.mainSize;

            // An item longer than the line is clamped to the line length, leaving 0 so the line
            // closes with just this item; for example a line of 1000 and an item of 1200 gives
            // mainSize 1000.
            if (layoutState.remainingSpace < 0) {
                // FlexLayout children can't be large than boudning
                // area on main axis.
                layoutState.remainingSpace = 0;
                rect.mainSize = orientationHelper.getStart();
            }

            // lineStart was not advanced when layoutChunk committed the previous line, so it moves
            // past that line's thickness here.
            layoutState.lineStart += layoutState.maxLineSize;
            layoutState.maxLineSize = rect.crossSize;
            layoutState.addedRects.put(getPosition(view), rect);


            if (orientation == 1) {
                rect.top = orientationHelper.getTotalSpace();
                rect.bottom = rect.top + rect.mainSize;

                rect.left = layoutState.lineStart;
                rect.right = rect.left + rect.crossSize;
            } else {
                rect.left = orientationHelper.getTotalSpace();
                rect.right = rect.left + rect.mainSize;

                rect.top = layoutState.lineStart;
                rect.bottom = rect.top + rect.crossSize;
            }

            // push nextoffset to next item
            layoutState.nextOffset = orientationHelper.getTotalSpace() + rect.mainSize;

            // if any overflow then oops!
            if (!layoutState.hasMore(state) || layoutState.remainingSpace == 0) {
                layoutLine(1);
                // reset layout state
                layoutState.remainingSpace = orientationHelper.getStart();
                layoutState.available -= layoutState.maxLineSize;
                layoutState.lineStart += layoutState.maxLineSize;
                layoutState.nextOffset = orientationHelper.getTotalSpace();
                layoutState.maxLineSize = 0;
            }
        }
    }

    private void layoutLine(int direction) {
        if (direction == 1) {
            int extraPixels = orientationHelper.getStart() - layoutState.nextOffset;
            int perItemOffset = 0;

            // filled all the items on line
            filled = true;

            // compute the offeset on lastitem
            int numItems = layoutState.addedRects.size() - 1;
            // Leftover length is not spread on the line holding the last adapter item, so that
            // line keeps its natural spacing.
            if (getPosition(getChildAt(getChildCount() - 1)) != state.getItemCount() - 1) {

                if (numItems == 0) {
                    ItemRect rect = layoutState.addedRects.valueAt(0);
                    perItemOffset = (orientationHelper.getStart() - rect.mainSize) / 2;
                } else if (numItems > 0 && extraPixels > 0) {
                    perItemOffset = extraPixels / numItems;
                }
            }

            int end = layoutState.addedRects.size();
            for (int i = 0; i < end; i++) {
                int index = layoutState.addedRects.keyAt(i);
                View view = findViewByPosition(index);
                ItemRect rect = layoutState.addedRects.get(index);

                // lineSize and endOffset are cached so backward layout can rebuild this line
                // without measuring it again.
                rect.lineSize = layoutState.maxLineSize;
                rect.endOffset = layoutState.nextOffset;
                // based on where we are alloted (in case a child needs less
                // space we are centering within a line)
                rect.crossOffset = (layoutState.maxLineSize - rect.crossSize) / 2;
                // A single item gets one shift step, which is the centring offset computed above;
                // otherwise item i gets i steps.
                if (end == 1) {
                    rect.extraSpacing = 1 * perItemOffset;
                } else {
                    rect.extraSpacing = i * perItemOffset;
                }

                if (orientation == 1) {
                    rect.left += rect.crossOffset;
                    rect.right += rect.crossOffset;

                    rect.top += rect.extraSpacing;
                    rect.bottom += rect.extraSpacing;
                } else {
                    rect.left += rect.extraSpacing;
                    rect.right += rect.extraSpacing;

                    rect.top += rect.crossOffset;
                    rect.bottom += rect.crossOffset;
                }

                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
                // Reports the item as displayed each time its line is positioned, so the same item
                // can be reported again after it scrolls back.
                dispatchItemClick(index, view);
                // Only forward lines update the cache; backward lines edit the cached rect objects
                // in place.
                layoutState.itemRects.put(index, rect);
            }
        } else {
            // Backward variant: leftover length is measured from baseOffset, and the line holding
            // the last item is spread too.
            int extraPixels = orientationHelper.getStart() - layoutState.baseOffset;
            int perItemOffset = 0;

            // compute the offeset on lastitem
            int numItems = layoutState.addedRects.size() - 1;

            if (numItems == 0) {
                ItemRect rect = layoutState.addedRects.valueAt(0);
                perItemOffset = (orientationHelper.getStart() - rect.mainSize) / 2;
            } else if (numItems > 0 && extraPixels > 0) {
                perItemOffset = extraPixels / numItems;
            }

            int end = layoutState.addedRects.size();
            for (int i = 0; i < end; i++) {
                int index = layoutState.addedRects.keyAt(i);
                View view = findViewByPosition(index);
                ItemRect rect = layoutState.addedRects.get(index);
                rect.crossOffset = (layoutState.maxLineSize - rect.crossSize) / 2;
                if (end == 1) {
                    rect.extraSpacing = 1 * perItemOffset;
                } else {
                    rect.extraSpacing = i * perItemOffset;
                }

                if (orientation == 1) {
                    rect.left += rect.crossOffset;
                    rect.right += rect.crossOffset;

                    rect.top += rect.extraSpacing;
                    rect.bottom += rect.extraSpacing;
                } else {
                    rect.left += rect.extraSpacing;
                    rect.right += rect.extraSpacing;

                    rect.top += rect.crossOffset;
                    rect.bottom += rect.crossOffset;
                }

                layoutDecorated(view, rect.left, rect.top, rect.right, rect.bottom);
                dispatchItemClick(index, view);
            }
        }
        layoutState.addedRects.clear();
    }

    /**
     * Removes children between two child indices: when end > start it removes end - 1 down to
     * start, otherwise start down to end + 1, with end kept. Removing from the highest index keeps
     * the remaining indices valid.
     */
    private void recycleViews(RecyclerView.Recycler recycler, int start, int end) {
        if (start == end) {
            return;
        }

        String msg = "Recycling " + Math.abs(start - end) + " items";
        KonyApplication.getLogger().log(0, "KonyGridLayoutManager", msg);
        if (end > start) {
            for (int i = end - 1; i >= start; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = start; i > end; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    /**
     * Recycles children from the start up to the first one that reaches past the given offset.
     *
     * @param recycler         Recycler instance of {@link RecyclerView}
     * @param scrollingOffset  The pixel offset up to which children are recycled
     */
    private void recycleFromStart(RecyclerView.Recycler recycler, int scrollingOffset) {

        if (scrollingOffset < 0) {
            String msg = "Called recycle from start with a negative value. "
                    + "This might happen during layout changes but may be sign of a bug";

            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", msg);
            return;
        }

        // Only a child whose line end passes the offset stops the scan; if no child does, nothing
        // is recycled.
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);

            ItemRect rect = this.layoutState.itemRects.get(getPosition(view));

            // Children before the first one reaching beyond scrollingOffset are recycled; for
            // example with offset 30, children whose line ends at 30 or less go.
            if (orientationHelper.getDecoratedEnd(view)
                    + rect.crossOffset > scrollingOffset) {
                // stop here
                recycleViews(recycler, 0, i);
                return;
            }
        }
    }

    /**
     * Recycles children from the end down to the first one that reaches before the limit.
     *
     * @param recycler       Recycler instance of {@link RecyclerView}
     * @param scrollingOffset The pixel offset from the end up to which children are recycled
     */
    private void recycleFromEnd(RecyclerView.Recycler recycler, int scrollingOffset) {
        final int childCount = getChildCount();

        if (scrollingOffset < 0) {
            String msg = "Called recycle from end with a negative value. "
                    + "This might happen during layout changes but may be sign of a bug";

            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", msg);
            return;
        }

        // The boundary is scrollingOffset before getStartPadding(); children after the last one
        // whose line starts before it are recycled.
        final int limit = orientationHelper.getStartPadding() - scrollingOffset;

        for (int i = childCount - 1; i >= 0; i--) {
            View view = getChildAt(i);

            ItemRect rect = layoutState.itemRects.get(getPosition(view));
            if (orientationHelper.getDecoratedStart(view) - rect.crossOffset < limit) {

                // stop here
                recycleViews(recycler, childCount - 1, i);

                return;
            }
        }
    }

    /**
     * Helper method to decide passing recycler to which recycle function
     * @param recycler      recycler currently in use.
     * @param layoutState   layoutstate configuring the scroll amount
     */
    private void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        // Scrolling toward the end frees children at the start, and scrolling toward the start
        // frees children at the end.
        if (layoutState.layoutDirection == -1) {
            recycleFromEnd(recycler, layoutState.scrollDistance);
        } else {
            recycleFromStart(recycler, layoutState.scrollDistance);
        }
    }

    /**
     * Lazily creates the layout state and the axis helper; the helper is built once, so
     * orientation must not change afterwards.
     */
    private void ensureLayoutState() {
        if (layoutState == null) {
            layoutState = new LayoutState();
        }
        if (orientationHelper == null) {
            orientationHelper = ScrollHelper.createHelper(this, orientation);
        }
    }

    @Override
    public final boolean canScrollVertically() {
        if (orientation == 2) {
            verticalScrollable = true;
            horizontalScrollable = false;
            return true;
        }
        return false;
    }

    @Override
    public final boolean canScrollHorizontally() {
        if (orientation == 1) {
            horizontalScrollable = true;
            verticalScrollable = false;
            return true;
        }
        return false;
    }

    @Override
    public final int getScrollOffsetX() {
        return scrollX;
    }

    @Override
    public final int getScrollOffsetY() {
        return scrollY;
    }

    @Override
    public final void scrollRangeBy(long xScrollDis, long yScrollDis) {
        if (orientation == 1) {
            requestedWidthSpec = xScrollDis;
        } else {
            requestedHeightSpec = yScrollDis;
        }

        if (layoutCompleted) {
            int width = 0;
            int height = 0;

            width = (int) FlexLayout.FlexMath.resolve(requestedWidthSpec,
                    268435456L, gridView.getMeasuredWidth());

            height = (int) FlexLayout.FlexMath.resolve(requestedHeightSpec,
                    268435456L, gridView.getMeasuredHeight());

            // clamp negative offsets to zero
            if (width < 0) {
                width = 0;
            }

            if (height < 0) {
                height = 0;
            }

            int dx = 0;
            int dy = 0;

            if (orientation == 1) {
                if (width > scrollX) {
                    dx = width - scrollX;
                } else {
                    dx = -(scrollX - width);
                }
                // Set around the scroll so a layout request it causes is skipped, and cleared
                // again when no layout was requested.
                smoothScrollEnabled = true;
                dx = scrollBy(dx, true);
                if (!gridView.isLayoutRequested()) {
                    smoothScrollEnabled = false;
                }
                scrollX += dx;
            } else if (orientation == 2) {
                if (height > scrollY) {
                    dy = height - scrollY;
                } else {
                    dy = -(scrollY - height);
                }
                smoothScrollEnabled = true;
                dy = scrollBy(dy, true);
                if (!gridView.isLayoutRequested()) {
                    smoothScrollEnabled = false;
                }
                scrollY += dy;
            }
        } else {
            // Deferred: onLayoutChildren resolves the specs and fill lays out until the offset is
            // reached.
            pendingScroll = true;
            pendingSizeRequest = true;
        }
    }

    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // While the host's state helper reports dragging, no scroll is consumed.
        if (gridView.stateHelper != null && gridView.stateHelper.isDragging()) {
            return 0;
        }

        scrollDirection = 1;
        int ss = scrollBy(dy, true);
        int currentScrollY = scrollY;
        currentScrollY += ss;

        scrollY = currentScrollY;

        if (edgeListener != null) {
            if (verticalScrollable) {
                // Fires only when a threshold is crossed: with minHeight 0, a scroll up from
                // prevScrollY 40 to 0 reports the top, while a further scroll up starting at 0
                // does not, since the previous offset is no longer above minHeight.
                if (dy < 0 && prevScrollY > minHeight && minHeight >= currentScrollY) {
                    edgeListener.onTopReached(scrollDirection);
                } else if (dy > 0 && prevScrollY < maxHeight && currentScrollY >= maxHeight) {
                    edgeListener.onBottomReached(scrollDirection);
                }

                // Without a max limit, the bottom is reported when every item is laid out and the
                // last child's bottom sits exactly at the viewport end.
                if (maxHeight == -1 && layoutState.currentPosition == state.getItemCount()
                        && getDecoratedBottom(getLastChild()) == orientationHelper.getEndPadding()) {
                    edgeListener.onBottomReached(scrollDirection);
                }

                // Updated only while a listener is bound and the axis is scrollable.
                prevScrollY = scrollY;
            }
        }

        return ss;
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // Horizontal counterpart of scrollVerticallyBy, reporting direction 0 and testing the last
        // child's right edge.
        if (gridView.stateHelper != null && gridView.stateHelper.isDragging()) {
            return 0;
        }

        scrollDirection = 0;
        int ss = scrollBy(dx, true);
        int currentScrollX = scrollX;
        currentScrollX += ss;

        scrollX = currentScrollX;

        if (edgeListener != null) {
            if (horizontalScrollable) {
                if (dx < 0 && prevScrollX > minWidth && minWidth >= currentScrollX) {
                    edgeListener.onTopReached(scrollDirection);
                } else if (dx > 0 && maxWidth != -1 && prevScrollX < maxWidth && currentScrollX >= maxWidth) {
                    edgeListener.onBottomReached(scrollDirection);
                }

                if (maxWidth == -1 && layoutState.currentPosition == state.getItemCount()
                        && getDecoratedRight(getChildAt(getChildCount() - 1)) == orientationHelper.getEndPadding()) {
                    edgeListener.onBottomReached(scrollDirection);
                }

                prevScrollX = scrollX;
            }
        }

        return ss;
    }

    /**
     * Tries to scroll by pixels in the parent axis
     * Translates the views in bounds as per the scrolling instruction
     * Tries to recycle views going out of screen
     * Tries to fill ones coming into screen
     *
     * @param dy     the requested scroll distance
     * @param forced whether space already laid out past the edge counts towards the scroll
     * @return The actual number of pixels scrolled
     */
    private int scrollBy(int dy, boolean forced) {
        // Nothing to move without children or distance.
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }

        ensureLayoutState();

        final int layoutDirection = dy > 0 ? 1 : -1;
        final int absDy = Math.abs(dy);
        // With forced true, content already laid out beyond the edge counts toward the distance,
        // so fill only adds what is still missing.
        updateLayoutState(layoutDirection, absDy, forced);

        // Space already laid out beyond the edge in the scroll direction plus what fill added; for
        // dy 100 with 30 already present, fill is asked for 70, and a new 120-pixel line makes
        // 150.
        final int freeScroll = layoutState.scrollDistance;
        final int consumed = freeScroll
                + fill(recycler, layoutState, state);

        // A scroll that gains no space marks the axis as not scrollable until a later scroll
        // consumes some.
        if (consumed <= 0) {
            if (orientation == 2) {
                verticalScrollable = false;
            } else {
                horizontalScrollable = false;
            }
        } else {
            if (orientation == 2) {
                verticalScrollable = true;
            } else {
                horizontalScrollable = true;
            }
        }

        if (consumed < 0) {
            String msg = "Don't have any more elements to scroll";
            KonyApplication.getLogger().log(0, "KonyGridLayoutManager", msg);
            return 0;
        }

        // Scrolls the full request when enough space exists, otherwise only the consumed amount
        // with the request's sign; the result is 0 when consumed is 0.
        final int scrolled = absDy > consumed ? layoutDirection * consumed : dy;

        // Children move opposite to the scroll so content appears to move along with it.
        orientationHelper.offsetChildren(-scrolled);
        return scrolled;
    }

    @Override
    public final boolean canLayoutStart() {
        return horizontalScrollable;
    }

    @Override
    public final boolean canLayoutEnd() {
        return verticalScrollable;
    }

    @Override
    public final void fillRange(long minCanvasWidth, long minCanvasHeight) {
        minWidthRequest = minCanvasWidth;
        minHeightRequest = minCanvasHeight;
    }

    @Override
    public final void trimRange(long maxCanvasWidth, long maxCanvasHeight) {
        maxWidthRequest = maxCanvasWidth;
        maxHeightRequest = maxCanvasHeight;
    }

    @Override
    public final void bindScrollCallback(CollectionView2.ScrollCallback callback) {
        edgeListener = callback;
    }

    /**
     * Prepares layoutState to continue from the last child (direction 1) or the first child (-1).
     * It measures how much content already lies beyond that edge in scrollingOffset and opens a
     * line next to the edge child. available is the requested space, minus the existing content
     * when canUseExistingSpace is true.
     */
    private void updateLayoutState(int layoutDirection, int requiredSpace,
                                   boolean canUseExistingSpace) {
        int scrollingOffset;

        layoutState.layoutDirection = layoutDirection;

        if (layoutDirection == 1) {
            final View child = getLastChild();
            final int position = getPosition(child);

            layoutState.direction = 1;

            ItemRect rect = this.layoutState.itemRects.get(position);
            int offset = rect.crossOffset;

            // Distance from the viewport end to the far edge of the last child's line; positive
            // when content already extends beyond the end.
            scrollingOffset = orientationHelper.getDecoratedEnd(child) + offset
                    - orientationHelper.getEndPadding();

            // prepare layout state to bind next item to next line
            layoutState.remainingSpace = orientationHelper.getStart();
            layoutState.nextOffset = orientationHelper.getTotalSpace();
            layoutState.lineStart = orientationHelper.getDecoratedEnd(child) + offset;
            layoutState.currentPosition =
                    position
                            + layoutState.direction;

            layoutState.maxLineSize = 0;
            layoutState.baseOffset = 0;
        } else { // START

            final View child = getChildAt(0);
            final int position = getPosition(child);

            layoutState.direction = -1;
            layoutState.currentPosition =
                    position
                            + layoutState.direction;

            ItemRect rect = this.layoutState.itemRects.get(position);
            int offset = rect.crossOffset;

            // Distance from the first child's line start back to the start edge; positive when
            // content lies before the visible start.
            scrollingOffset = -orientationHelper.getDecoratedStart(child) + offset
                    + orientationHelper.getStartAfterPadding();

            // The item before the first child supplies the backward line's content end from the
            // cache; when none is cached baseOffset is 0, so layoutChunk opens the line from that
            // item's own rect.
            rect = this.layoutState.itemRects.get(layoutState.currentPosition);
            layoutState.baseOffset =
                    rect != null
                            ? rect.endOffset - orientationHelper.getTotalSpace()
                            : 0;
            layoutState.remainingSpace = layoutState.baseOffset;
            layoutState.nextOffset = layoutState.baseOffset;
            layoutState.lineStart = orientationHelper.getDecoratedStart(child) - offset;
        }

        layoutState.available = requiredSpace;

        if (canUseExistingSpace) {
            // need this to cover the fast scroll space
            layoutState.available -= scrollingOffset;
        }

        // Read by fill to recycle children and by scrollBy as space already gained.
        layoutState.scrollDistance = scrollingOffset;
    }

    private View getLastChild() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public final void bindItemData(CollectionView2.ItemCallback listener) {
        itemListener = listener;
    }

    @Override
    public final int getVisibleCount() {
        return orientation;
    }

    /**
     * Calls onItemDisplay with the adapter position when a listener is bound; the view's tag must
     * hold the adapter's view holder.
     */
    private void dispatchItemClick(int index, View view) {
        CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) view.getTag();
        if (itemListener != null) {
            com.solvavo.api.ui.ContainerWidget widget = holder.widget;
            itemListener.onItemDisplay(index);
        }
    }

    /**
     * Returns the helper's getStart(), which layout uses as the line length.
     */
    public final int getAvailableWidth() {
        return orientationHelper.getStart();
    }

    public final int getAvailableHeight() {
        return orientationHelper.getEnd();
    }

    @Override
    public final boolean hasPrevious() {
        View firstView = getChildAt(0);
        int firstViewPos = getPosition(firstView);
        boolean hasPrev = false;

        if (firstViewPos == 0) {
            ItemRect rect = layoutState.itemRects.get(firstViewPos);
            if (firstView.getLeft() - rect.crossOffset >= 0) {
                hasPrev = true;
            }
        }

        return hasPrev;
    }

    @Override
    public final boolean isFirstPage() {
        View firstView = getChildAt(0);
        int firstViewPos = getPosition(firstView);
        boolean hasPrev = false;

        if (firstViewPos == 0) {
            ItemRect rect = layoutState.itemRects.get(firstViewPos);
            if (firstView.getTop() - rect.crossOffset >= 0) {
                hasPrev = true;
            }
        }

        return hasPrev;
    }

    @Override
    public final boolean hasNext() {
        View lastView = getLastChild();
        int lastViewPos = getPosition(lastView);
        boolean hasNext = false;

        if (lastViewPos == state.getItemCount() - 1) {
            ItemRect rect = layoutState.itemRects.get(lastViewPos);
            if (getDecoratedRight(lastView) + rect.crossOffset <= orientationHelper.getEndPadding()) {
                hasNext = true;
            }
        }

        return hasNext;
    }

    @Override
    public final boolean isLastPage() {
        View lastView = getLastChild();
        int lastViewPos = getPosition(lastView);
        boolean hasNext = false;

        if (lastViewPos == state.getItemCount() - 1) {
            ItemRect rect = layoutState.itemRects.get(lastViewPos);
            if (getDecoratedBottom(lastView) + rect.crossOffset <= orientationHelper.getEndPadding()) {
                hasNext = true;
            }
        }

        return hasNext;
    }

    @Override
    public final void detachChildView(View child) {
        // no-op
    }

    /**
     * Anchor chosen by onLayoutChildren: the adapter position to lay out from and the scroll-axis
     * coordinate of its line's start.
     */
    final class AnchorInfo {
        int position;
        int coordinate;
        boolean fromEnd;

        /**
         * NO_POSITION and MIN_VALUE mark an unset anchor.
         */
        final void reset() {
            position = RecyclerView.NO_POSITION;
            coordinate = Integer.MIN_VALUE;
            fromEnd = false;
        }

        @Override
        public final String toString() {
            return "AnchorInfo{" +
                    "mPosition=" + position +
                    ", mCoordinate=" + coordinate +
                    ", mLayoutFromEnd=" + fromEnd +
                    '}';
        }


        /**
         * Takes the child's position and its line edge: the start minus the centering offset, or
         * when filling from the end the end plus the offset and the helper's scroll offset. While
         * the host's state helper reports a non-zero horizontal state, and once more after it
         * returns to 0, the host's stored anchor offset replaces that coordinate.
         */
        public final void assignFromView(View referenceChild) {
            position = getPosition(referenceChild);

            ItemRect rect = layoutState.itemRects.get(position);
            int offset = rect.crossOffset;

            if (fromEnd) {
                coordinate = orientationHelper.getDecoratedEnd(referenceChild)
                        + offset
                        + orientationHelper.getScrollOffset();
            } else {
                coordinate = orientationHelper.getDecoratedStart(referenceChild) - offset;
            }

            if (gridView.stateHelper != null) {
                if (gridView.stateHelper.getHorizontalState() != 0) {
                    if (orientation == 2) {
                        coordinate = gridView.anchorOffsetY;
                    } else {
                        coordinate = gridView.anchorOffsetX;
                    }
                    hostAnchorPending = true;
                } else if (hostAnchorPending) {
                    if (orientation == 2) {
                        coordinate = gridView.anchorOffsetY;
                    } else {
                        coordinate = gridView.anchorOffsetX;
                    }
                    hostAnchorPending = false;
                }
            }
        }
    }

    /**
     * Simple info about the measured sizes of children
     */
    protected final static class ItemRect {
        /**
         * Extent on the scroll axis, the direction in which lines stack; a line's thickness is its
         * largest crossSize.
         */
        public int crossSize;   // the width or height span
        /**
         * Extent along the line; layoutChunk and placeAtStart use it to consume line length,
         * clamped to the line length when longer.
         */
        public int mainSize;    // the width or height span

        /**
         * Shift along the line from spreading leftover length, set by layoutLine.
         */
        public int extraSpacing;

        public int crossOffset; // offset in the cross axis. the scrollable axis

        /**
         * nextOffset at the time the line was committed, i.e. where its content ends along the
         * line; used to reopen the line when laying out backward.
         */
        public int endOffset;   // the bottom or right most location. uses nexoffset
        public int lineSize;    // same as cross size but saved on a per line bases

        //the coordinates of the rectangle is also stored
        public int left, top, right, bottom;
    }

    /**
     * Contains rects for all items placed on screen. Based on layout direction, also calculates
     * the new offset of next item in correct direction.
     */
    static final class LayoutState {
        int lineStart;  // common extremity position of line
        int nextOffset; // starting point of next item in current line
        int remainingSpace; // the space left on the current line
        /**
         * Pixels still to fill on the scroll axis; each committed line subtracts its thickness,
         * and it may go negative.
         */
        int available;
        /**
         * Next adapter position to fetch; nextView advances it by direction, and layoutChunk
         * rewinds it when it returns a view unused.
         */
        int currentPosition;
        int direction;
        /**
         * 1 fills toward the end, -1 toward the start; chooses the placement method and which side
         * is recycled.
         */
        int layoutDirection;
        int scrollDistance; // The distance to be consumed by the scroll

        /**
         * addedRects holds the rects of the open line until layoutLine positions them; itemRects
         * caches every positioned rect by adapter position.
         */
        protected SparseArray<ItemRect> addedRects = new SparseArray<ItemRect>();
        protected SparseArray<ItemRect> itemRects = new SparseArray<ItemRect>();

        int baseOffset = 0; // starting point of a line when laying out backwards

        /**
         * Thickness of the open line on the scroll axis.
         */
        int maxLineSize = 0;

        /**
         * True while currentPosition lies in [0, item count), so forward and backward filling both
         * stop at the list ends.
         */
        final boolean hasMore(RecyclerView.State state) {
            return currentPosition >= 0 && currentPosition < state.getItemCount();
        }

        final View nextView(RecyclerView.Recycler recycler) {
            final View view = recycler.getViewForPosition(currentPosition);
            currentPosition += direction;
            return view;
        }
    }
}
