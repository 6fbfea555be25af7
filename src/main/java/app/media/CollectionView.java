/*
 * RecyclerView subclass that adds widget events, pull/push refresh edges and deferred layout
 * parameters to the list. Touches pass through dispatchTouchEvent to the touch handler, then
 * through onInterceptTouchEvent and onTouchEvent to trackPull, which feeds a lazily built
 * TouchGestureTracker. The tracker calls back the canPull*, pull*, state, release and idle methods
 * below. Those methods keep startPullDistance and endPullDistance and place the pull and push
 * views in the view's overlay. Height and margins set before the parent supplies layout params
 * wait for the pre-draw pass armed by prepare, and release drops every listener and view.
 */
package app.media;

import android.content.Context;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.vm.LuaTable;

/**
 * The RecyclerView of the CollectionView widget (CollectionView2). Besides the list itself it
 * reports scroll events to the widget, lets rows be dragged to reorder them, and shows the pull
 * views at the start edge and the push views at the end edge: the TouchGestureTracker drives the
 * pull/push states, and a release past the snap point calls the widget's RefreshScrollListener.
 */
public class CollectionView extends RecyclerView implements ScrollHandler {
    /** Row background states, first match wins: disabled, pressed, then any other state. */
    static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    static final int[] STATE_FOCUSED = new int[]{android.R.attr.state_pressed};
    static final int[] STATE_SELECTED = StateSet.WILD_CARD;

    /** Receives the scroll events (onScrollStart, onScrolling, onScrollTouchReleased, onScrollEnd). */
    public interface RecyclerListener {
        void fireEvent(String event);
    }

    /**
     * Scroll events are dropped while this is null.
     */
    RecyclerListener eventTarget;
    /** Set while a scroll reported with onScrollStart is in progress. */
    boolean scrollActive;
    /** Set by a touch down: only user scrolls report onScrollStart. */
    boolean scrollEventsEnabled;
    /**
     * When null, dispatchTouchEvent reports no touch events.
     */
    CollectionTouchHandler touchHandler;
    /**
     * The pull/push gesture of the refresh views; the layout managers do not scroll while it drags
     * and anchor their layout at anchorOffsetX/Y while a pull is shown. The edge views are drawn
     * over the rows, so the rows keep offset 0.
     */
    TouchGestureTracker stateHelper;
    int anchorOffsetX;
    int anchorOffsetY;
    private ReorderHandler reorderHandler;

    private RefreshScrollListener refreshListener;
    private View pullView;
    private View pullReleaseView;
    private View pushView;
    private View pushReleaseView;
    /**
     * The view each edge currently shows in the overlay, null for none; showEdgeView compares
     * against these.
     */
    private View shownStartView;
    private View shownEndView;
    /**
     * Pull and push distances in pixels; the pull methods never let them drop below 0, and the
     * idle callbacks and hideEdgeViews reset them to 0.
     */
    private int startPullDistance;
    private int endPullDistance;
    private boolean autogrow;
    /**
     * MIN_VALUE means no pending height, since real values are pixels or -1/-2.
     */
    private int pendingHeight = Integer.MIN_VALUE;
    private int[] margins;
    /**
     * True while a pre-draw listener is registered, so prepare adds at most one.
     */
    private boolean prepared;

    public CollectionView(Context context) {
        super(context);
        // release clears these two listeners along with any others.
        addOnScrollListener(new ScrollDirectionListener(this));
        addOnScrollListener(new HighlightScrollListener(this));
    }

    /**
     * Sets whether a scroll may still report onScrollStart.
     */
    static void setScrolling(CollectionView view, boolean enabled) {
        view.scrollEventsEnabled = enabled;
    }

    final void setScrollEventListener(RecyclerListener listener) {
        this.eventTarget = listener;
    }

    final void setReorderHandler(ReorderHandler handler) {
        this.reorderHandler = handler;
    }

    final void setRefreshListener(RefreshScrollListener listener) {
        this.refreshListener = listener;
    }

    final void setPullViews(View pull, View pullRelease) {
        this.pullView = pull;
        this.pullReleaseView = pullRelease;
        // Drops the tracker, so the next touch builds one with snap points measured from the new
        // views.
        this.stateHelper = null;
    }

    final void setPushViews(View push, View pushRelease) {
        this.pushView = push;
        this.pushReleaseView = pushRelease;
        this.stateHelper = null;
    }

    final void setAutogrow(boolean autogrow) {
        this.autogrow = autogrow;
        if (autogrow) {
            // Switching autogrow on applies WRAP_CONTENT at once; switching it off changes no
            // height until the next applyHeight.
            applyHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Height in pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2); kept until the view has layout
     * params when it is not yet attached. Autogrow keeps WRAP_CONTENT.
     */
    final void applyHeight(int height) {
        if (this.autogrow) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: applyHeight(300) before the view has params stores 300 in pendingHeight, and
        // onPreDrawLayout applies it later.
        if (params == null) {
            this.pendingHeight = height;
            return;
        }
        // Only a change calls setLayoutParams, so setting the same height twice requests no second
        // layout.
        if (params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    final void applyVisibility(int visibility) {
        setVisibility(visibility);
    }

    final void setSkin(DrawableStyle skin) {
        setBackground(skin != null ? skin.getDrawable() : null);
    }

    /** Margins {left, top, right, bottom} in pixels, applied to margin layout params. */
    final void setMargins(int[] margins) {
        this.margins = margins;
        applyMargins();
    }

    /** Padding {left, top, right, bottom} in pixels; rows scroll under it. */
    final void setPaddings(int[] padding) {
        // A null array, or one shorter than four, leaves the padding as it was.
        if (padding != null && padding.length >= 4) {
            setPadding(padding[0], padding[1], padding[2], padding[3]);
            // Rows draw into the padding area instead of being clipped at its edge.
            setClipToPadding(false);
        }
    }

    /**
     * Content size {width, height} (flex values) of the free-form layout (FlexLayoutManager).
     */
    final void setContentSize(LuaTable size) {
        if (getLayoutManager() instanceof FlexLayoutManager) {
            // Nothing happens for other layout managers.
            long width = FlexLayout.FlexMath.parseDimension(size.getTable("width"));
            long height = FlexLayout.FlexMath.parseDimension(size.getTable("height"));
            // Resolved against the current measured size, which is 0 before the first measure; an
            // unresolvable value (NaN) becomes -1.
            float w = FlexLayout.FlexMath.resolve(width, FlexLayout.FlexMath.DEFAULT_UNIT, getMeasuredWidth());
            float h = FlexLayout.FlexMath.resolve(height, FlexLayout.FlexMath.DEFAULT_UNIT, getMeasuredHeight());
            ((FlexLayoutManager) getLayoutManager()).setContentSize(Float.isNaN(w) ? -1 : (int) w,
                    Float.isNaN(h) ? -1 : (int) h);
            requestLayout();
        }
    }

    /**
     * Called each time the widget hands out its view: pending height and margins are applied on
     * the first pre-draw, when the parent has given the view its layout params.
     */
    final void prepare() {
        if (!this.prepared) {
            this.prepared = true;
            // prepared stays set until onPreDrawLayout runs, so repeated prepare calls register
            // only one listener.
            getViewTreeObserver().addOnPreDrawListener(new PreDrawLayoutListener(this));
        }
    }

    final void onPreDrawLayout() {
        // Cleared first, so a later prepare can arm the listener again.
        this.prepared = false;
        // Applied only once params exist; otherwise the height stays pending.
        if (this.pendingHeight != Integer.MIN_VALUE && getLayoutParams() != null) {
            int height = this.pendingHeight;
            this.pendingHeight = Integer.MIN_VALUE;
            applyHeight(height);
        }
        applyMargins();
    }

    /**
     * Drops the adapter, listeners and refresh views when the widget releases its view.
     */
    final void release() {
        // hideEdgeViews also zeroes both distances; a tracker is built again only after refresh
        // views and a listener are set again.
        clearOnScrollListeners();
        setAdapter(null);
        hideEdgeViews();
        this.eventTarget = null;
        this.touchHandler = null;
        this.reorderHandler = null;
        this.stateHelper = null;
        this.refreshListener = null;
        this.pullView = this.pullReleaseView = this.pushView = this.pushReleaseView = null;
    }

    private void applyMargins() {
        // Other layout param types leave the margins unapplied; they stay stored and are tried
        // again on each pre-draw.
        if (this.margins != null && this.margins.length >= 4 && getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.setMargins(this.margins[0], this.margins[1], this.margins[2], this.margins[3]);
            setLayoutParams(params);
        }
    }

    private int getScrollOrientation() {
        if (getLayoutManager() instanceof OrientationHost) {
            return ((OrientationHost) getLayoutManager()).getOrientation();
        }
        // positionEdgeViews lays edges out vertically for every value but 1, so this default gives
        // vertical edges.
        return 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before the children get the event, so the handler also sees touches that rows
        // consume.
        if (this.touchHandler != null) {
            this.touchHandler.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every touch down re-arms onScrollStart reporting.
            setScrolling(this, true);
        }
        // Intercepting while a pull is dragged takes the rest of the gesture away from the rows.
        if (trackPull(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // onScrollTouchReleased fires only while a reported scroll is active.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && this.scrollActive
                && this.eventTarget != null) {
            this.eventTarget.fireEvent(AnimationEvent.onScrollTouchReleasedKey);
        }
        // The event is consumed only while an edge is pulled out; a drag at distance 0 goes on to
        // the list's own handling.
        if (trackPull(event) && (this.startPullDistance > 0 || this.endPullDistance > 0)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Feeds the touch to the pull/push tracker when refresh views are set; true while a pull or
     * push is being dragged.
     */
    private boolean trackPull(MotionEvent event) {
        // Without a refresh listener, or without both a pull view and a push view, touches never
        // reach a tracker.
        if (this.refreshListener == null || (this.pullView == null && this.pushView == null)) {
            return false;
        }
        // A row being dragged for reordering is not a pull.
        if (this.reorderHandler != null && this.reorderHandler.getDragState() == ItemTouchHelper.ACTION_STATE_DRAG) {
            return false;
        }
        // Built lazily and measured at that moment; before layout getWidth() and getHeight() are
        // 0, which measureEdgeView clamps at 0.
        if (this.stateHelper == null) {
            this.stateHelper = new TouchGestureTracker(this, getScrollOrientation());
            // The primary points are the release views' heights and the secondary ones their
            // widths, so each axis has a snap point whatever the orientation.
            this.stateHelper.primarySnapPoint = measureEdgeView(this.pullReleaseView, true);
            this.stateHelper.primarySnapPointEnd = measureEdgeView(this.pushReleaseView, true);
            this.stateHelper.secondarySnapPoint = measureEdgeView(this.pullReleaseView, false);
            this.stateHelper.secondarySnapPointEnd = measureEdgeView(this.pushReleaseView, false);
        }
        // A down goes to onActionDown; every other action, cancel included, goes to
        // handleTouchEvent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.stateHelper.onActionDown(event);
        } else {
            this.stateHelper.handleTouchEvent(event);
        }
        return this.stateHelper.isDragging();
    }

    /** Measured height (vertical) or width of an edge view; it is laid out at that size. */
    private int measureEdgeView(View view, boolean vertical) {
        if (view == null) {
            return 0;
        }
        // Vertical: exactly as wide as the list and free in height, so a release view wanting 120
        // px on a 1080 px list measures 1080 by 120, and 120 is returned.
        int widthSpec = vertical ? MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = vertical ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 0), MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        return vertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }

    /** Shows view as the start (or end) edge view in the overlay, replacing the one shown there. */
    private void showEdgeView(View view, boolean start) {
        View shown = start ? this.shownStartView : this.shownEndView;
        // Showing the view already there changes nothing, not even its position.
        if (shown == view) {
            return;
        }
        if (shown != null) {
            getOverlay().remove(shown);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            getOverlay().add(view);
        }
        if (start) {
            this.shownStartView = view;
        } else {
            this.shownEndView = view;
        }
        // The new view is placed at once for the current distance.
        positionEdgeViews();
    }

    /** Slides the shown edge views in by the current pull/push distances. */
    private void positionEdgeViews() {
        boolean vertical = getScrollOrientation() != 1;
        if (this.shownStartView != null) {
            int size = measureEdgeView(this.shownStartView, vertical);
            // Slides from fully hidden to flush with the start edge. Example: size 120 and
            // distance 50 give offset -70, so the view spans -70 to 50; from distance 120 on, it
            // sits at 0 to 120.
            int offset = Math.min(this.startPullDistance, size) - size;
            if (vertical) {
                this.shownStartView.layout(0, offset, getWidth(), offset + size);
            } else {
                this.shownStartView.layout(offset, 0, offset + size, getHeight());
            }
        }
        if (this.shownEndView != null) {
            int size = measureEdgeView(this.shownEndView, vertical);
            if (vertical) {
                // Mirrors the start edge: height 1000, size 120 and distance 50 give top 950;
                // distances above the size stop at top 880.
                int top = getHeight() - Math.min(this.endPullDistance, size);
                this.shownEndView.layout(0, top, getWidth(), top + size);
            } else {
                int left = getWidth() - Math.min(this.endPullDistance, size);
                this.shownEndView.layout(left, 0, left + size, getHeight());
            }
        }
        // Overlay views are drawn as part of this view, so it is redrawn to show the new
        // positions.
        invalidate();
    }

    private void hideEdgeViews() {
        showEdgeView(null, true);
        showEdgeView(null, false);
        // Both distances return to 0 once the views are gone.
        this.startPullDistance = 0;
        this.endPullDistance = 0;
    }

    // ---- pull/push callbacks of TouchGestureTracker: "horizontal" states 0-3 are the start
    // edge (pull), "vertical" states 4-7 the end edge (push) ----

    public boolean canPullTop() {
        // A pull needs a pull view and a list already at its top, where it cannot scroll up.
        return this.pullView != null && !canScrollVertically(-1);
    }

    public boolean canPullBottom() {
        return this.pushView != null && !canScrollVertically(1);
    }

    public boolean canPullLeft() {
        return this.pullView != null && !canScrollHorizontally(-1);
    }

    public boolean canPullRight() {
        return this.pushView != null && !canScrollHorizontally(1);
    }

    public void pullTop(int delta) {
        // Deltas add up and stop at 0: 30 plus -50 gives 0, not -20.
        this.startPullDistance = Math.max(0, this.startPullDistance + delta);
        positionEdgeViews();
    }

    public void pullLeft(int delta) {
        // Both axes share one distance per edge, and the getters below return it under either
        // name.
        pullTop(delta);
    }

    public void pullBottom(int delta) {
        this.endPullDistance = Math.max(0, this.endPullDistance + delta);
        positionEdgeViews();
    }

    public void pullRight(int delta) {
        pullBottom(delta);
    }

    public int getTopPullDistance() {
        return this.startPullDistance;
    }

    public int getLeftPullDistance() {
        return this.startPullDistance;
    }

    public int getBottomPullDistance() {
        return this.endPullDistance;
    }

    public int getRightPullDistance() {
        return this.endPullDistance;
    }

    /** 1: pulling (pull view shown), 2: past the snap point (release view shown). */
    public void onHorizontalStateChanged(int state) {
        // Other states leave the shown view in place; onHorizontalIdle removes it.
        if (state == 1) {
            showEdgeView(this.pullView, true);
        } else if (state == 2) {
            showEdgeView(this.pullReleaseView, true);
        }
    }

    /** 5: pushing (push view shown), 6: past the snap point (release view shown). */
    public void onVerticalStateChanged(int state) {
        if (state == 5) {
            showEdgeView(this.pushView, false);
        } else if (state == 6) {
            showEdgeView(this.pushReleaseView, false);
        }
    }

    public void onHorizontalRelease() {
        // Release leaves the distance as it is; the distance returns to 0 only on the idle
        // callback.
        if (this.refreshListener != null) {
            this.refreshListener.onPull();
        }
    }

    public void onVerticalRelease() {
        if (this.refreshListener != null) {
            this.refreshListener.onPush();
        }
    }

    public void onHorizontalIdle() {
        // Idle ends the gesture: the distance is 0 and no start view is shown.
        this.startPullDistance = 0;
        showEdgeView(null, true);
    }

    public void onVerticalIdle() {
        this.endPullDistance = 0;
        showEdgeView(null, false);
    }
}
