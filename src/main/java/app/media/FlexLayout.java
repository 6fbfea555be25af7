/*
 * A ViewGroup that lays out script-driven children at computed frames and can scroll its own
 * content. Setters store a setting and request layout. onMeasure derives the inner container size
 * from the specs, and runLayoutPass runs the layout strategy, which calls back measureChild and
 * layoutChild and leaves each child's frame in its params' bounds. runLayoutPass then records the
 * content's right and bottom extent, and onLayout places the children with padding added. The
 * touch methods and computeScroll move scrollX/scrollY within a range taken from that extent, and
 * every change is reported to listeners and the data source.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.solvavo.api.ui.BlurOverlay;
import com.solvavo.api.ui.DataSource;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The native view of a FlexContainer / FlexScrollContainer widget. Children carry
 * FlexLayoutParams; each measure pass runs the FlexLayoutHelper strategy of the layout type
 * (1 free form, 2 horizontal flow, 3 vertical flow, 4 responsive grid), which computes every
 * child's frame into its params' bounds, and onLayout places the children at those frames. A
 * scroll container scrolls its own content (scrollX/scrollY) when it is larger than the view.
 */
public class FlexLayout extends ViewGroup implements FlexContainer {
   private static final String TAG = "FlexLayout";

   // Scroll directions, as the script sets them.
   private static final int SCROLL_HORIZONTAL = 1;
   /**
    * SCROLL_BOTH is the bitwise union of the two axis codes, so scrollToStart and scrollToEnd can
    * test each axis with &.
    */
   private static final int SCROLL_VERTICAL = 2;
   private static final int SCROLL_BOTH = 3;
   /** How far, in dp, the content must be pulled past an edge for a pull or push. */
   private static final float PULL_DISTANCE_DP = 60.0F;

   // ---- layout
   private int layoutType = 1;
   /**
    * Unit given to lengths that carry none of their own. resolve falls back to dp if this holds no
    * unit either.
    */
   private long defaultUnit = FlexMath.DEFAULT_UNIT;
   /**
    * Also read in runLayoutPass for a declared content size, but only while scrolling is on.
    */
   private FlexLayoutParams flexParams;
   private boolean reverseLayoutDirection = false;
   /**
    * Size inside this view's padding, set at every onMeasure before the strategy runs. Strategies
    * read it through getContainerWidth/Height, and content percentages resolve against it.
    */
   private int containerWidth;
   private int containerHeight;
   /**
    * Far right and bottom edges of the laid-out content relative to the content origin, from the
    * last pass. They set both the wrap size and the scroll range.
    */
   private int contentRight;
   private int contentBottom;
   /**
    * -1 means not given. The value is used only when the height spec is UNSPECIFIED.
    */
   private int availableHeight = -1;
   /**
    * A scroll container normally takes the whole AT_MOST height it is offered. With autogrow it
    * wraps its content instead.
    */
   private boolean autogrowHeight = false;
   /** Grid padding (layout type 4), in pixels; null when none was given. */
   private Rect paddingRect;
   /**
    * Raw values are kept so that switching between dp and pixels can rebuild paddingRect.
    */
   private int[] paddingValues;
   private boolean paddingInPixel = false;
   private int horizontalSpacing = 0;
   private int verticalSpacing = 0;
   /** Child indices in drawing order, computed at the first child of each draw. */
   private int[] drawingOrder;
   /** Children added since the last layout pass. */
   public final ArrayList<View> pendingViews = new ArrayList<>();
   /** Set when the children changed; the next layout pass reports itself even if this view kept its frame. */
   public boolean needsLayout = false;
   /** Scrolling wrapper made by getContentContainer (form content); null otherwise. */
   private ContentScrollView contentContainer;

   // ---- placement inside a non-flex (box) parent
   private int contentGravity = -1;
   /**
    * Left, top, right, bottom, passed as-is to MarginLayoutParams, which takes pixels.
    */
   private int[] margins;
   private float weight = 0.0F;
   private boolean hExpand = false;
   private boolean vExpand = false;
   /**
    * False whenever a placement setting has changed but refreshLayoutParams has not yet pushed it
    * into the box params.
    */
   public boolean layoutParamsValid = false;

   // ---- widget flags
   public boolean modalContainer = false;
   public boolean shouldGroup = false;
   public boolean childOfModelContainer = false;
   /** 1 once the form marked this container as inside scrollable content. */
   public int scrollMode = 0;
   // Where the view stands (form top/bottom bar, collection row, own window, tab content flag),
   // as its callers report it; the layout itself does not depend on it.
   private boolean inTopBar = false;
   /**
    * Stored only; the placement flags are never read back here.
    */
   private boolean inBottomBar = false;
   private boolean inCollection = false;
   private boolean standalone = false;
   private boolean childrenFlag = false;

   // ---- skin and effects
   private DrawableStyle skin;
   /**
    * Used only when no ripple background is set (see refreshSkin).
    */
   private DrawableStyle focusSkin;
   private Drawable rippleBackground;
   public BlurOverlay blurOverlay;
   private boolean dimOverlay = false;
   private ScrollListener dimScrollListener;

   // ---- scrolling
   private boolean scrollable = false;
   /**
    * Separate from scrollable. With scrolling off, the scroll range stays, but drags are ignored
    * here and in ContentScrollView.
    */
   private boolean scrollingEnabled = true;
   private int scrollDirection = SCROLL_VERTICAL;
   private boolean pagingEnabled = false;
   private boolean bounces = true;
   private boolean allowHorizontalBounce = true;
   private boolean allowVerticalBounce = true;
   /**
    * In pixels, converted from dp by their setters. They widen the drag limits and the fling's
    * over-scroll.
    */
   private int overScrollX = 0;
   private int overScrollY = 0;
   /**
    * Drives animated scrolls, flings, paging snaps and spring back. computeScroll reads its
    * position on every frame.
    */
   private final OverScroller scroller;
   private VelocityTracker velocityTracker;
   /**
    * Scaled to the display by ViewConfiguration in the constructor.
    */
   private final int touchSlop;
   private final int minimumVelocity;
   private final int maximumVelocity;
   /**
    * True from the move that passes the slop, or from a touch that catches a fling, until up or
    * cancel.
    */
   private boolean beingDragged = false;
   /**
    * Set when endDrag starts a scroller motion. computeScroll clears it once the scroller stops
    * and then reports the end.
    */
   private boolean flinging = false;
   /**
    * The previous move's position, for the per-event drag delta. downX/downY stay at the
    * touch-down point for the slop test.
    */
   private float lastMotionX;
   private float lastMotionY;
   private float downX;
   private float downY;
   /**
    * Edge state of the last reported position. Edge callbacks fire only on a change into an edge,
    * not on every scroll event while there.
    */
   private boolean atStart = true;
   private boolean atEnd = false;
   /**
    * Offset kept by setContentOffset while the view has no size yet. onLayout applies it and
    * resets both fields to UNSET.
    */
   private long pendingOffsetX = FlexMath.UNSET;
   private long pendingOffsetY = FlexMath.UNSET;

   // ---- listeners
   private ContainerEventListener containerEventListener;
   /**
    * Optional listeners, each checked for null before use. release drops them all.
    */
   private ScrollStateListener scrollStateListener;
   private ScrollEventDispatcher scrollEventDispatcher;
   private ScrollListener scrollPositionCallback;
   private boolean scrollPositionCallbackEnabled = false;
   private ContentListener refreshListener;
   /** Gets the measured content size and scroll offset (usually the widget). */
   private DataSource dataSource;
   /**
    * Last sizes sent to the data source, so only changes are sent again. -1 forces the next send.
    */
   private int publishedContentWidth = -1;
   private int publishedContentHeight = -1;
   /** Duration in ms of animated scrolls; 0 uses the scroller's default. */
   private int scrollDuration = 0;
   /**
    * Gets every touch event first, in dispatchTouchEvent.
    */
   private TouchHelper touchHelper;
   /**
    * This class reads only whether these lists are empty (see dispatchTouchEvent). Adding and
    * removing just keep membership.
    */
   private final ArrayList<GestureDetector> gestureDetectors = new ArrayList<>();
   private final ArrayList<ScaleGestureDetector> scaleGestureDetectors = new ArrayList<>();

   // ---- pull / push to refresh (texts, skins and icons of the refresh indicators)
   private String pullToRefreshI18NKey;
   /**
    * Refresh indicator texts, skins and icons are only stored here.
    */
   private String releaseToPullRefreshI18NKey;
   private String pushToRefreshI18NKey;
   private String releaseToPushRefreshI18NKey;
   private DrawableStyle pullToRefreshSkin;
   private DrawableStyle pushToRefreshSkin;
   private String pullToRefreshIcon;
   private String pushToRefreshIcon;
   private boolean animateIcons = true;

   public FlexLayout(Context context) {
      // The scroller and the touch thresholds are fixed per instance from the context's
      // configuration.
      super(context);
      this.scroller = new OverScroller(context);
      ViewConfiguration configuration = ViewConfiguration.get(context);
      this.touchSlop = configuration.getScaledTouchSlop();
      this.minimumVelocity = configuration.getScaledMinimumFlingVelocity();
      this.maximumVelocity = configuration.getScaledMaximumFlingVelocity();
      setClipChildren(true);
      // Makes getChildDrawingOrder take effect, so children are drawn in zIndex order.
      setChildrenDrawingOrderEnabled(true);
      // A ViewGroup normally skips drawing itself; this lets the view draw even with no
      // background.
      setWillNotDraw(false);
   }

   // =====================================================================================
   // FlexContainer

   @Override
   public int getContainerWidth() {
      // Inner size from the last onMeasure, or 0 before the first measure.
      return this.containerWidth;
   }

   @Override
   public int getContainerHeight() {
      return this.containerHeight;
   }

   @Override
   public long getDefaultLayoutKey() {
      return this.defaultUnit;
   }

   @Override
   public int getRightEdge() {
      // Same as the container size, since frame edges are measured from the content origin inside
      // padding.
      return this.containerWidth;
   }

   @Override
   public int getBottomEdge() {
      return this.containerHeight;
   }

   /**
    * Gives the child its final size: the strategy has put its frame into the params' bounds, and
    * onLayout places it there.
    */
   @Override
   public void layoutChild(View child) {
      // The cast needs no check: runLayoutPass has given every child FlexLayoutParams before any
      // strategy call.
      FlexLayoutParams params = (FlexLayoutParams) child.getLayoutParams();
      // bounds may still hold a measure spec here, so only its size part is used.
      int width = Math.max(0, MeasureSpec.getSize(params.bounds.width));
      int height = Math.max(0, MeasureSpec.getSize(params.bounds.height));
      // Re-measuring only on a difference avoids a second measure when measureChild already
      // produced the frame's size.
      if (child.getMeasuredWidth() != width || child.getMeasuredHeight() != height) {
         child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
      }
   }

   /**
    * Measures the child with the specs the strategy resolved into its bounds. A zero spec means no
    * length is known: the child takes its own size, as wide as the container at most. An
    * UNSPECIFIED spec with a size carries that size as a limit for the width.
    */
   @Override
   public int[] measureChild(View child, FlexLayoutParams params) {
      // Null and GONE children take no space, so strategies can treat them as empty.
      if (child == null || child.getVisibility() == View.GONE) {
         return new int[] {0, 0};
      }
      int widthSpec = params.bounds.width;
      if (widthSpec == 0) {
         // Example: containerWidth 300 gives AT_MOST 300, so a wrap-content child is at most 300
         // wide.
         widthSpec = MeasureSpec.makeMeasureSpec(this.containerWidth, MeasureSpec.AT_MOST);
      } else if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) {
         // Example: UNSPECIFIED with size 200 becomes AT_MOST 200. The child wraps its content but
         // stays within 200.
         widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.AT_MOST);
      }
      int heightSpec = params.bounds.height;
      if (heightSpec == 0) {
         // A height with no spec is unbounded: the child takes its own height, with no cap from
         // the container.
         heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      }
      child.measure(widthSpec, heightSpec);
      // The strategy writes these pixel sizes into the child's frame.
      return new int[] {child.getMeasuredWidth(), child.getMeasuredHeight()};
   }

   // =====================================================================================
   // Layout

   public int getLayoutType() {
      return this.layoutType;
   }

   public void setLayoutType(int type) {
      // Other values are ignored, so createStrategy only ever sees 1 to 4 and the current type
      // stays.
      if (type < 1 || type > 4) {
         return;
      }
      this.layoutType = type;
      requestLayout();
   }

   public void setDefaultUnit(long unit) {
      this.defaultUnit = unit;
      requestLayout();
   }

   public FlexLayoutParams getFlexParams() {
      return this.flexParams;
   }

   /**
    * The widget's own flex params. Inside a flex parent they are also this view's layout params;
    * inside a box parent the box params set by the widget stay.
    */
   public void setFlexParams(FlexLayoutParams params) {
      // Kept even when it does not become the layout params, because runLayoutPass reads a
      // declared content size from it.
      this.flexParams = params;
      ViewGroup.LayoutParams current = getLayoutParams();
      // Box params, such as LinearLayout params, are kept because refreshLayoutParams writes
      // margins and weight into them. Replacing them would lose that placement.
      if (params != null && (current == null || current instanceof FlexLayoutParams)) {
         setLayoutParams(params);
      }
   }

   public void setReverseLayoutDirection(boolean reverse) {
      this.reverseLayoutDirection = reverse;
      requestLayout();
   }

   /** Horizontal flow and grid children are laid out from the right edge. */
   public boolean isRightToLeft() {
      return this.reverseLayoutDirection;
   }

   /**
    * True when the forward pass only computes frames and the reverse pass (arrangeChildren for
    * vertical flow, positionChildren for horizontal flow) sizes the children.
    */
   public boolean isAttachDeferred() {
      // Free form (1) and grid (4) never defer, whatever the direction.
      return this.reverseLayoutDirection && (this.layoutType == 2 || this.layoutType == 3);
   }

   public Rect getPaddingRect() {
      return this.paddingRect;
   }

   public int getHorizontalSpacing() {
      return this.horizontalSpacing;
   }

   public int getVerticalSpacing() {
      return this.verticalSpacing;
   }

   /** Grid padding: left, top, right, bottom, in dp unless setPaddingInPixel(true). */
   public void setPaddingValues(int[] values) {
      this.paddingValues = values;
      updatePaddingRect();
      requestLayout();
   }

   public void setPaddingInPixel(boolean inPixel) {
      this.paddingInPixel = inPixel;
      updatePaddingRect();
      requestLayout();
   }

   private void updatePaddingRect() {
      // Fewer than four values clear the padding entirely rather than applying part of it.
      if (this.paddingValues == null || this.paddingValues.length < 4) {
         this.paddingRect = null;
         return;
      }
      int[] px = new int[4];
      for (int i = 0; i < 4; i++) {
         // Example: 8 at density 2 gives 16 px. With setPaddingInPixel(true) it stays 8.
         px[i] = this.paddingInPixel ? this.paddingValues[i] : (int) FlexMath.dpToPx(this.paddingValues[i]);
      }
      // The Rect holds four insets, not a rectangle: right and bottom are inset widths, not
      // coordinates.
      this.paddingRect = new Rect(px[0], px[1], px[2], px[3]);
   }

   /** Height the parent offers when it measures this view without a height limit. */
   public void setAvailableHeight(int height) {
      // Layout is requested only on a change, since ContentScrollView calls this from every size
      // change.
      if (this.availableHeight != height) {
         this.availableHeight = height;
         requestLayout();
      }
   }

   public void setAutogrowHeight(boolean autogrow) {
      this.autogrowHeight = autogrow;
      requestLayout();
   }

   /**
    * The container size is derived first, the strategy runs next, and the resulting content extent
    * then decides the measured size for each spec mode.
    */
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      int horizontalPadding = getPaddingLeft() + getPaddingRight();
      int verticalPadding = getPaddingTop() + getPaddingBottom();

      int width = widthSize;
      // An unbounded width of 0 falls back to the display width, so percentages and flow wrapping
      // still have a width to work against.
      if (widthMode == MeasureSpec.UNSPECIFIED && width == 0) {
         width = getResources().getDisplayMetrics().widthPixels;
      }
      int height = heightSize;
      // Only for an unbounded height. With AT_MOST or EXACTLY, the spec size is used.
      if (heightMode == MeasureSpec.UNSPECIFIED && this.availableHeight >= 0) {
         height = this.availableHeight;
      }
      // Padding comes off before the strategy runs. A spec smaller than the padding gives 0, not a
      // negative size.
      this.containerWidth = Math.max(0, width - horizontalPadding);
      this.containerHeight = Math.max(0, height - verticalPadding);

      // Must follow the two assignments above, because the strategy and measureChild read
      // containerWidth and containerHeight.
      runLayoutPass();

      // contentRight and contentBottom were just set by runLayoutPass, and padding is added back
      // for the outer size.
      int contentWidth = this.contentRight + horizontalPadding;
      int contentHeight = this.contentBottom + verticalPadding;
      int measuredWidth;
      if (widthMode == MeasureSpec.EXACTLY) {
         measuredWidth = widthSize;
      } else if (widthMode == MeasureSpec.AT_MOST) {
         // AT_MOST wraps the content up to the offer. Example: content 250 with an offer of 400
         // gives 250, and content 600 gives 400.
         measuredWidth = Math.min(contentWidth, widthSize);
      } else {
         measuredWidth = contentWidth;
      }
      int measuredHeight;
      if (heightMode == MeasureSpec.EXACTLY) {
         measuredHeight = heightSize;
      } else if (heightMode == MeasureSpec.AT_MOST) {
         // A scroll container fills the AT_MOST offer because its content scrolls inside it.
         // Autogrow wraps instead. Example: offer 500 with content 300 gives 500 when scrolling,
         // or 300 with autogrow.
         measuredHeight = (this.scrollable && !this.autogrowHeight) ? heightSize : Math.min(contentHeight, heightSize);
      } else {
         measuredHeight = contentHeight;
      }
      // Never smaller than the minimum size or the background's size.
      setMeasuredDimension(Math.max(measuredWidth, getSuggestedMinimumWidth()),
         Math.max(measuredHeight, getSuggestedMinimumHeight()));
   }

   /** Runs the strategy of the layout type over the children and records the content extent. */
   private void runLayoutPass() {
      // A strategy object is created on every pass from the current layout type.
      FlexLayoutHelper helper = FlexLayoutHelper.createStrategy(this.layoutType);
      int childCount = getChildCount();
      // Children added with foreign params are converted first, since the strategies and onLayout
      // cast to FlexLayoutParams.
      for (int i = 0; i < childCount; i++) {
         View child = getChildAt(i);
         if (!(child.getLayoutParams() instanceof FlexLayoutParams)) {
            child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
         }
      }
      // Computes every child's frame into its bounds, calling back measureChild and layoutChild to
      // size the children.
      helper.measureChildren(this);
      // In reverse direction a second pass follows: vertical flow uses arrangeChildren, while
      // horizontal flow and grid use positionChildren. Free form has none.
      if (this.reverseLayoutDirection) {
         if (this.layoutType == 3) {
            helper.arrangeChildren(this);
         } else if (this.layoutType == 2 || this.layoutType == 4) {
            helper.positionChildren(this);
         }
      }

      // The extent is the farthest right and bottom edge of the visible children, with any
      // positive trailing margin. Example: x 10, width 100, marginRight 5 gives 115. Negative
      // margins add nothing.
      int right = 0;
      int bottom = 0;
      for (int i = 0; i < childCount; i++) {
         View child = getChildAt(i);
         if (child.getVisibility() == View.GONE) {
            continue;
         }
         Bounds bounds = ((FlexLayoutParams) child.getLayoutParams()).bounds;
         right = Math.max(right, bounds.x + child.getMeasuredWidth() + Math.max(0, bounds.marginRight));
         bottom = Math.max(bottom, bounds.y + child.getMeasuredHeight() + Math.max(0, bounds.marginBottom));
      }
      // Only the bottom inset of the grid padding is added to the extent.
      if (this.paddingRect != null) {
         bottom += this.paddingRect.bottom;
      }
      // A scroll container may declare its content size; it wins over the children's extent.
      if (this.flexParams != null && this.scrollable) {
         // PREFERRED is skipped along with UNSET, so "preferred" keeps the children's extent.
         // Example: a content height of 200% with containerHeight 400 gives 800.
         if (this.flexParams.contentWidth != FlexMath.UNSET && this.flexParams.contentWidth != FlexMath.PREFERRED) {
            right = (int) FlexMath.resolve(this.flexParams.contentWidth, this.defaultUnit, this.containerWidth);
         }
         if (this.flexParams.contentHeight != FlexMath.UNSET && this.flexParams.contentHeight != FlexMath.PREFERRED) {
            bottom = (int) FlexMath.resolve(this.flexParams.contentHeight, this.defaultUnit, this.containerHeight);
         }
      }
      this.contentRight = right;
      this.contentBottom = bottom;
      // Sent after both fields are set, so the data source sees the extent of this pass.
      publishContentSize();
   }

   /**
    * Tells the data source the content size in pixels ("contentMeasuredWidth",
    * "contentMeasuredHeight") when it changed.
    */
   private void publishContentSize() {
      // With no data source, nothing is cached either, so setDataSource starts from -1.
      if (this.dataSource == null) {
         return;
      }
      // Padding is included, so the values match the size onMeasure wraps to.
      int width = this.contentRight + getPaddingLeft() + getPaddingRight();
      int height = this.contentBottom + getPaddingTop() + getPaddingBottom();
      // Sent only on change. setDataSource resets the cache to -1, so a new source always gets a
      // first value.
      if (width != this.publishedContentWidth || height != this.publishedContentHeight) {
         this.publishedContentWidth = width;
         this.publishedContentHeight = height;
         this.dataSource.updateState("contentMeasuredWidth", Integer.valueOf(width));
         this.dataSource.updateState("contentMeasuredHeight", Integer.valueOf(height));
      }
   }

   /**
    * Places each child at its bounds plus padding, then applies a kept scroll offset or clamps the
    * current one, and finally reports the pass.
    */
   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // Frames are relative to the content origin inside padding. Scrolling shifts what is drawn,
      // not these positions.
      int left = getPaddingLeft();
      int top = getPaddingTop();
      int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
         View child = getChildAt(i);
         // Children without flex params have no bounds to read, so they stay where they were.
         if (child.getVisibility() == View.GONE || !(child.getLayoutParams() instanceof FlexLayoutParams)) {
            continue;
         }
         Bounds bounds = ((FlexLayoutParams) child.getLayoutParams()).bounds;
         child.layout(left + bounds.x, top + bounds.y,
            left + bounds.x + child.getMeasuredWidth(), top + bounds.y + child.getMeasuredHeight());
      }
      // Every child has now been placed, so children added since the last pass are no longer
      // pending.
      this.pendingViews.clear();

      // A kept offset is applied only now, when getWidth and getHeight are known and percentages
      // can resolve.
      if (this.pendingOffsetX != FlexMath.UNSET || this.pendingOffsetY != FlexMath.UNSET) {
         long x = this.pendingOffsetX;
         long y = this.pendingOffsetY;
         this.pendingOffsetX = FlexMath.UNSET;
         this.pendingOffsetY = FlexMath.UNSET;
         setContentOffset(x, y, false);
      } else {
         // Content may have shrunk below the current scroll position.
         scrollTo(clampX(getScrollX()), clampY(getScrollY()));
      }
      // changed covers only this view's own frame. needsLayout, set by refresh, makes the event
      // fire after a change to the children alone.
      if ((changed || this.needsLayout) && this.containerEventListener != null) {
         this.containerEventListener.fireProgressEvent();
      }
      this.needsLayout = false;
   }

   /** Lays the children out again after a change. */
   public void refresh() {
      // needsLayout must be set before the pass so that onLayout reports it even if this view
      // keeps its frame.
      this.needsLayout = true;
      requestLayout();
      invalidate();
   }

   // ---- children

   public void addChildWithParams(View child, FlexLayoutParams params) {
      addView(child, params);
   }

   public void addChildAtWithParams(View child, int index, FlexLayoutParams params) {
      // An out-of-range index appends instead of throwing. An index equal to the count is already
      // an append.
      if (index < 0 || index > getChildCount()) {
         index = getChildCount();
      }
      addView(child, index, params);
   }

   public void removeChild(View child) {
      // Ignores null and views that belong to another parent.
      if (child != null && child.getParent() == this) {
         removeView(child);
      }
   }

   /**
    * Runs for every addView path, so pendingViews holds each new child until the next onLayout.
    */
   @Override
   public void onViewAdded(View child) {
      super.onViewAdded(child);
      this.pendingViews.add(child);
   }

   /**
    * A child removed before the next layout is dropped from the pending list too.
    */
   @Override
   public void onViewRemoved(View child) {
      super.onViewRemoved(child);
      this.pendingViews.remove(child);
   }

   /**
    * Any other params make addView convert them through generateLayoutParams.
    */
   @Override
   protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
      return p instanceof FlexLayoutParams;
   }

   @Override
   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      return new FlexLayoutParams();
   }

   /**
    * Box params become flex params: MATCH_PARENT fills the container (100%), WRAP_CONTENT takes the
    * child's own size, a pixel size stays in pixels.
    */
   @Override
   protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
      if (p instanceof FlexLayoutParams) {
         return new FlexLayoutParams((FlexLayoutParams) p);
      }
      FlexLayoutParams params = new FlexLayoutParams(p.width, p.height);
      // Width and height are overwritten with flex values. Example: MATCH_PARENT becomes 100%,
      // WRAP_CONTENT becomes PREFERRED, and 120 becomes 120 px.
      params.width = FlexMath.fromBoxLength(p.width);
      params.height = FlexMath.fromBoxLength(p.height);
      return params;
   }

   /** Draws children in zIndex order; equal zIndex keeps child order. */
   @Override
   protected int getChildDrawingOrder(int childCount, int drawingPosition) {
      // Recomputed at position 0 of each draw and when the count changes, then reused for the
      // other positions, so zIndex changes show at the next draw.
      if (this.drawingOrder == null || this.drawingOrder.length != childCount || drawingPosition == 0) {
         this.drawingOrder = computeDrawingOrder(childCount);
      }
      return this.drawingOrder[drawingPosition];
   }

   private int[] computeDrawingOrder(int childCount) {
      int[] order = new int[childCount];
      int[] keys = new int[childCount];
      for (int i = 0; i < childCount; i++) {
         order[i] = i;
         ViewGroup.LayoutParams p = getChildAt(i).getLayoutParams();
         // Children without flex params sort as zIndex 0.
         keys[i] = (p instanceof FlexLayoutParams) ? ((FlexLayoutParams) p).zIndex : 0;
      }
      // insertion sort: stable and the child lists are short
      for (int i = 1; i < childCount; i++) {
         int index = order[i];
         int j = i - 1;
         // Strict > keeps equal keys in child order. Example: zIndex [2, 0, 2, 1] gives the order
         // [1, 3, 0, 2].
         while (j >= 0 && keys[order[j]] > keys[index]) {
            order[j + 1] = order[j];
            j--;
         }
         order[j + 1] = index;
      }
      return order;
   }

   // =====================================================================================
   // Placement in a box parent, visibility, effects

   /** The view the widget hands to its parent: the scrolling wrapper if one was made, else this. */
   public View getOuterView() {
      // Once the scroll wrapper exists, the parent must hold it instead of this view.
      return (this.contentContainer != null) ? this.contentContainer : this;
   }

   /**
    * The vertically scrolling view that holds this layout (made on first call), for content that
    * scrolls as a whole, such as a form's. It scrolls only while scrolling is enabled.
    */
   public ViewGroup getContentContainer() {
      if (this.contentContainer == null) {
         // Creating it detaches this layout from its current parent into the new ScrollView, which
         // has no parent yet.
         this.contentContainer = new ContentScrollView(getContext(), this);
      }
      return this.contentContainer;
   }

   /** The view that holds the children: this layout. */
   public ViewGroup getRootContainer() {
      return this;
   }

   public void setContentGravity(int gravity) {
      this.contentGravity = gravity;
      // Gravity and weight are pushed at once. Margins and expansion wait for the next
      // refreshLayoutParams call.
      this.layoutParamsValid = false;
      refreshLayoutParams();
   }

   public void setMargins(int[] margins) {
      this.margins = margins;
      this.layoutParamsValid = false;
   }

   public void applyWeight(float weight) {
      this.weight = weight;
      this.layoutParamsValid = false;
      refreshLayoutParams();
   }

   public void setHExpand(boolean expand) {
      this.hExpand = expand;
      this.layoutParamsValid = false;
   }

   public void setVExpand(boolean expand) {
      this.vExpand = expand;
      this.layoutParamsValid = false;
   }

   /** Pushes margins, weight, gravity and expansion into box (LinearLayout) params. */
   public void refreshLayoutParams() {
      // Does nothing until a placement setter clears the flag.
      if (this.layoutParamsValid) {
         return;
      }
      ViewGroup.LayoutParams params = getLayoutParams();
      // Inside a flex parent, or with no params yet, there is nothing to push. Placement there
      // comes from the flex params.
      if (params == null || params instanceof FlexLayoutParams) {
         this.layoutParamsValid = true;
         return;
      }
      // Margins need four values. With fewer, the current margins stay.
      if (params instanceof MarginLayoutParams && this.margins != null && this.margins.length >= 4) {
         ((MarginLayoutParams) params).setMargins(this.margins[0], this.margins[1], this.margins[2], this.margins[3]);
      }
      if (params instanceof LinearLayout.LayoutParams) {
         LinearLayout.LayoutParams box = (LinearLayout.LayoutParams) params;
         // -1 gravity and weight 0 mean not set, so an earlier value in the params stays.
         if (this.contentGravity != -1) {
            box.gravity = this.contentGravity;
         }
         if (this.weight > 0.0F) {
            box.weight = this.weight;
         }
         // Expansion only ever sets MATCH_PARENT. Clearing the flag later leaves the size as it
         // is.
         if (this.hExpand) {
            box.width = ViewGroup.LayoutParams.MATCH_PARENT;
         }
         if (this.vExpand) {
            box.height = ViewGroup.LayoutParams.MATCH_PARENT;
         }
      }
      this.layoutParamsValid = true;
      // Passing the same object again makes the parent relayout with the changed values.
      setLayoutParams(params);
   }

   public void applyVisibility(int visibility) {
      setVisibility(visibility);
   }

   public void applyLayerType(int layerType) {
      setLayerType(layerType, null);
   }

   public void applyFadingEdgeLength(int length) {
      // Takes dp, converted with the system display density.
      setFadingEdgeLength((int) FlexMath.dpToPx(length));
   }

   public void setShowFadingEdges(boolean show) {
      // The edges follow the scroll direction at call time. A later setScrollDirection does not
      // update them.
      setVerticalFadingEdgeEnabled(show && (this.scrollDirection == SCROLL_VERTICAL || this.scrollDirection == SCROLL_BOTH));
      setHorizontalFadingEdgeEnabled(show && (this.scrollDirection == SCROLL_HORIZONTAL || this.scrollDirection == SCROLL_BOTH));
   }

   public void setClipChildrenBounds(boolean clip) {
      setClipChildren(clip);
      // Clip to padding follows the same flag, so content also does not draw into the padding.
      setClipToPadding(clip);
      invalidate();
   }

   public void setAccessibility(String label, boolean hidden) {
      // An empty label clears the description rather than setting an empty one.
      setContentDescription((label == null || label.length() == 0) ? null : label);
      // Hiding applies to the whole subtree, not only to this view.
      setImportantForAccessibility(hidden ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
         : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
   }

   public void setSkin(DrawableStyle skin) {
      this.skin = skin;
      refreshSkin();
   }

   public void setFocusSkin(DrawableStyle skin) {
      this.focusSkin = skin;
      refreshSkin();
   }

   public void setRippleBackground(DrawableSource ripple) {
      this.rippleBackground = (ripple != null) ? ripple.getDrawable() : null;
      refreshSkin();
   }

   /** Background: the ripple if set, else the skin, with the focus skin while pressed/focused. */
   public void refreshSkin() {
      // A ripple wins outright: skin and focus skin are ignored while one is set.
      if (this.rippleBackground != null) {
         setBackground(this.rippleBackground);
         return;
      }
      Drawable normal = (this.skin != null) ? this.skin.getDrawable() : null;
      Drawable focused = (this.focusSkin != null) ? this.focusSkin.getDrawable() : null;
      if (focused == null) {
         setBackground(normal);
         return;
      }
      // A StateListDrawable uses the first matching entry, so the catch-all normal entry is added
      // last.
      StateListDrawable states = new StateListDrawable();
      states.addState(new int[] {android.R.attr.state_pressed}, focused);
      states.addState(new int[] {android.R.attr.state_focused}, focused);
      if (normal != null) {
         // An empty state set matches any state. Without a normal skin, the view has no background
         // except while pressed or focused.
         states.addState(new int[0], normal);
      }
      setBackground(states);
   }

   public void applyBlur(float radius) {
      // One overlay is reused, and attach is called again with each new radius.
      if (this.blurOverlay == null) {
         this.blurOverlay = new BlurOverlay();
      }
      this.blurOverlay.attachToLayout(this, radius);
   }

   public void clearBlur() {
      if (this.blurOverlay != null) {
         // Nulled so that the next applyBlur builds a new overlay.
         this.blurOverlay.detachFromLayout(this);
         this.blurOverlay = null;
      }
   }

   /** Dims the content (drawn over the children) and reports scrolling to listener. */
   public void applyDimOverlay(boolean dim, ScrollListener listener) {
      // The listener is held only so scroll changes reach it (see onContentScrolled).
      this.dimOverlay = dim;
      this.dimScrollListener = listener;
      invalidate();
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      if (this.dimOverlay) {
         // Drawn after the children so that it lies over them: black at alpha 0x66 of 255, about
         // 40%.
         canvas.drawColor(Color.argb(0x66, 0, 0, 0));
      }
   }

   public void setInTopBar(boolean inTopBar) {
      this.inTopBar = inTopBar;
   }

   public void setInBottomBar(boolean inBottomBar) {
      this.inBottomBar = inBottomBar;
   }

   public void setInCollection(boolean inCollection) {
      this.inCollection = inCollection;
   }

   public void setStandalone(boolean standalone) {
      this.standalone = standalone;
   }

   public void setChildrenFlag(boolean flag) {
      this.childrenFlag = flag;
   }

   /** Orientation changed: spans of a responsive grid and percentages must be computed again. */
   public void onOrientationChanged() {
      requestLayout();
   }

   /** Drops what ties this view to its widget. */
   public void release() {
      // Only references and the scroll animation are dropped. The children and settings stay.
      this.containerEventListener = null;
      this.scrollStateListener = null;
      this.scrollEventDispatcher = null;
      this.scrollPositionCallback = null;
      this.refreshListener = null;
      this.dataSource = null;
      this.touchHelper = null;
      this.gestureDetectors.clear();
      this.scaleGestureDetectors.clear();
      // Stops any running scroll so computeScroll stops moving the view.
      this.scroller.abortAnimation();
      clearBlur();
   }

   // =====================================================================================
   // Listeners and gestures

   /** Told (fireProgressEvent) after a layout pass that moved or resized this view or its children. */
   public void setContainerEventListener(ContainerEventListener listener) {
      this.containerEventListener = listener;
   }

   public void setScrollStateListener(ScrollStateListener listener) {
      this.scrollStateListener = listener;
   }

   public void setScrollEventDispatcher(ScrollEventDispatcher dispatcher) {
      this.scrollEventDispatcher = dispatcher;
   }

   public void setScrollPositionCallback(boolean enabled, ScrollListener callback) {
      this.scrollPositionCallbackEnabled = enabled;
      this.scrollPositionCallback = callback;
   }

   public void setRefreshListener(ContentListener listener) {
      this.refreshListener = listener;
   }

   /** The receiver of the measured content size and the scroll offset ("contentOffsetMeasured", in dp). */
   public void setDataSource(DataSource dataSource) {
      this.dataSource = dataSource;
      // -1 forces the next layout pass to send the content size to the new source.
      this.publishedContentWidth = -1;
      this.publishedContentHeight = -1;
   }

   /** Duration in ms of animated scrolls (setContentOffset, scrollToStart/End/View). */
   public void setScrollDuration(long duration) {
      // Negative durations become 0, which means the scroller's default duration.
      this.scrollDuration = (int) Math.max(0L, duration);
   }

   public void setTouchHelper(TouchHelper helper) {
      this.touchHelper = helper;
   }

   public void addGestureDetector(GestureDetector detector, int type) {
      // Null and duplicate detectors are ignored.
      if (detector != null && !this.gestureDetectors.contains(detector)) {
         this.gestureDetectors.add(detector);
      }
   }

   public void removeGestureDetector(GestureDetector detector, int type) {
      this.gestureDetectors.remove(detector);
   }

   public void addScaleGestureDetector(ScaleGestureDetector detector, int type) {
      if (detector != null && !this.scaleGestureDetectors.contains(detector)) {
         this.scaleGestureDetectors.add(detector);
      }
   }

   public void removeScaleGestureDetector(ScaleGestureDetector detector, int type) {
      this.scaleGestureDetectors.remove(detector);
   }

   /**
    * The touch helper sees each event first, then normal dispatch runs, and the result is widened
    * while recognisers are bound.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      if (this.touchHelper != null) {
         this.touchHelper.onTouch(event);
      }
      // The owner's touch listener feeds the bound recognisers; while any is bound, this view takes
      // the whole touch sequence so that they see its end.
      boolean bound = !this.gestureDetectors.isEmpty() || !this.scaleGestureDetectors.isEmpty();
      // super runs first, so children and this view still handle the event. The bound flag only
      // changes the return value.
      return super.dispatchTouchEvent(event) || bound;
   }

   // =====================================================================================
   // Pull / push to refresh settings

   public void setPullToRefreshI18NKey(String key) {
      this.pullToRefreshI18NKey = key;
   }

   public void setReleaseToPullRefreshI18NKey(String key) {
      this.releaseToPullRefreshI18NKey = key;
   }

   public void setPushToRefreshI18NKey(String key) {
      this.pushToRefreshI18NKey = key;
   }

   public void setReleaseToPushRefreshI18NKey(String key) {
      this.releaseToPushRefreshI18NKey = key;
   }

   public void setPullToRefreshSkin(DrawableStyle skin) {
      this.pullToRefreshSkin = skin;
   }

   public void setPushToRefreshSkin(DrawableStyle skin) {
      this.pushToRefreshSkin = skin;
   }

   public void setPullToRefreshIcon(String icon) {
      this.pullToRefreshIcon = icon;
   }

   public void setPushToRefreshIcon(String icon) {
      this.pushToRefreshIcon = icon;
   }

   public void setAnimateIcons(boolean animate) {
      this.animateIcons = animate;
   }

   // =====================================================================================
   // Scrolling

   public void setScrollable(boolean scrollable) {
      // Scrolling off makes both scroll ranges 0, so the offset is reset at once.
      this.scrollable = scrollable;
      if (!scrollable) {
         scrollTo(0, 0);
      }
      requestLayout();
   }

   public void setScrollingEnabled(boolean enabled) {
      this.scrollingEnabled = enabled;
   }

   public void setScrollDirection(int direction) {
      this.scrollDirection = direction;
      // Clamped at once: an axis that no longer scrolls has range 0, so its offset returns to 0.
      scrollTo(clampX(getScrollX()), clampY(getScrollY()));
   }

   public void setPagingEnabled(boolean enabled) {
      this.pagingEnabled = enabled;
   }

   public void setBounces(boolean bounces) {
      this.bounces = bounces;
      updateOverScrollMode();
   }

   public void setAllowHorizontalBounce(boolean allow) {
      this.allowHorizontalBounce = allow;
      updateOverScrollMode();
   }

   public void setAllowVerticalBounce(boolean allow) {
      this.allowVerticalBounce = allow;
      updateOverScrollMode();
   }

   private void updateOverScrollMode() {
      // One mode covers both axes: edge effects show if bouncing is on for either axis.
      boolean any = this.bounces && (this.allowHorizontalBounce || this.allowVerticalBounce);
      setOverScrollMode(any ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
   }

   /** Extra distance, in dp, the content may be pulled past its horizontal edges. */
   public void setOverScrollX(int distance) {
      // Example: 20 dp at density 3 gives 60 px.
      this.overScrollX = (int) FlexMath.dpToPx(distance);
   }

   public void setOverScrollY(int distance) {
      this.overScrollY = (int) FlexMath.dpToPx(distance);
   }

   public void setHorizontalScrollIndicator(boolean show) {
      if (show) {
         // Thumbs are loaded before the bar is enabled, so a view made in code has something to
         // draw.
         initScrollIndicators();
      }
      setHorizontalScrollBarEnabled(show);
   }

   public void setVerticalScrollIndicator(boolean show) {
      if (show) {
         initScrollIndicators();
      }
      setVerticalScrollBarEnabled(show);
   }

   /** A view made in code has no scroll bar drawables; they are taken from the theme. */
   private void initScrollIndicators() {
      // The thumb setters need API 29. An existing vertical thumb means they were already set.
      if (Build.VERSION.SDK_INT < 29 || getVerticalScrollbarThumbDrawable() != null) {
         return;
      }
      // Reads the theme's default thumbs for both orientations.
      TypedArray styles = getContext().obtainStyledAttributes(
         new int[] {android.R.attr.scrollbarThumbVertical, android.R.attr.scrollbarThumbHorizontal});
      Drawable vertical = styles.getDrawable(0);
      Drawable horizontal = styles.getDrawable(1);
      styles.recycle();
      if (vertical != null) {
         setVerticalScrollbarThumbDrawable(vertical);
      }
      if (horizontal != null) {
         setHorizontalScrollbarThumbDrawable(horizontal);
      }
   }

   private boolean scrollsHorizontally() {
      // Both checks need scrollable as well, so a non-scrolling container has zero range on every
      // axis.
      return this.scrollable && (this.scrollDirection == SCROLL_HORIZONTAL || this.scrollDirection == SCROLL_BOTH);
   }

   private boolean scrollsVertically() {
      return this.scrollable && (this.scrollDirection == SCROLL_VERTICAL || this.scrollDirection == SCROLL_BOTH);
   }

   private int getScrollRangeX() {
      if (!scrollsHorizontally()) {
         return 0;
      }
      // Content plus padding beyond the view width. Example: contentRight 900, no padding, width
      // 400 gives 500. Narrower content gives 0.
      return Math.max(0, this.contentRight + getPaddingLeft() + getPaddingRight() - getWidth());
   }

   private int getScrollRangeY() {
      if (!scrollsVertically()) {
         return 0;
      }
      return Math.max(0, this.contentBottom + getPaddingTop() + getPaddingBottom() - getHeight());
   }

   private int clampX(int x) {
      // The upper bound is applied first and then 0, so a range of 0 forces 0.
      return Math.max(0, Math.min(x, getScrollRangeX()));
   }

   private int clampY(int y) {
      return Math.max(0, Math.min(y, getScrollRangeY()));
   }

   @Override
   protected int computeHorizontalScrollRange() {
      // The scroll bars compare this with the view width to size the thumb.
      return scrollsHorizontally() ? this.contentRight + getPaddingLeft() + getPaddingRight() : super.computeHorizontalScrollRange();
   }

   @Override
   protected int computeVerticalScrollRange() {
      return scrollsVertically() ? this.contentBottom + getPaddingTop() + getPaddingBottom() : super.computeVerticalScrollRange();
   }

   @Override
   public boolean canScrollHorizontally(int direction) {
      // Lets parents and nested scrollers ask whether this view would move. An axis that does not
      // scroll has range 0, so it only answers true for an offset left past the start.
      return direction < 0 ? getScrollX() > 0 : getScrollX() < getScrollRangeX();
   }

   @Override
   public boolean canScrollVertically(int direction) {
      return direction < 0 ? getScrollY() > 0 : getScrollY() < getScrollRangeY();
   }

   /**
    * Scrolls, animated, to the beginning of the content along the axes in axes (the scroll
    * direction codes: 1 horizontal, 2 vertical, 3 both).
    */
   public void scrollToStart(int axes) {
      // Example: axes 2 keeps scrollX and sets scrollY to 0, while 3 resets both.
      int x = (axes & SCROLL_HORIZONTAL) != 0 ? 0 : getScrollX();
      int y = (axes & SCROLL_VERTICAL) != 0 ? 0 : getScrollY();
      scrollToPosition(x, y, true);
   }

   /** Scrolls, animated, to the end of the content along the axes in axes (as scrollToStart). */
   public void scrollToEnd(int axes) {
      // The range is 0 on an axis that does not scroll, so asking for it there scrolls to 0.
      int x = (axes & SCROLL_HORIZONTAL) != 0 ? getScrollRangeX() : getScrollX();
      int y = (axes & SCROLL_VERTICAL) != 0 ? getScrollRangeY() : getScrollY();
      scrollToPosition(x, y, true);
   }

   /** Scrolls so that target (a descendant) starts at the top-left of the view. */
   public void scrollToView(View target, boolean animate) {
      if (target == null) {
         return;
      }
      Rect rect = new Rect();
      // The drawing rect is in the target's own coordinates, and the offset call converts it to
      // this view's content coordinates.
      target.getDrawingRect(rect);
      offsetDescendantRectToMyCoords(target, rect);
      // Padding is subtracted so the target lands at the content edge. scrollToPosition clamps the
      // result to the range.
      scrollToPosition(rect.left - getPaddingLeft(), rect.top - getPaddingTop(), animate);
   }

   /**
    * Scrolls to an offset given as encoded lengths (percentages of the view size). Before the first
    * layout the offset is kept and applied once the content is laid out.
    */
   public void setContentOffset(long x, long y, boolean animate) {
      // Only a size of 0 on both axes counts as not yet laid out. The offset waits for onLayout.
      if (getWidth() == 0 && getHeight() == 0) {
         this.pendingOffsetX = x;
         this.pendingOffsetY = y;
         return;
      }
      int px = getScrollX();
      int py = getScrollY();
      // An UNSET axis keeps its current offset.
      if (x != FlexMath.UNSET) {
         // Percentages are of the view size, not of the content. Example: 50% with width 400 gives
         // 200.
         px = (int) FlexMath.resolve(x, this.defaultUnit, getWidth());
      }
      if (y != FlexMath.UNSET) {
         py = (int) FlexMath.resolve(y, this.defaultUnit, getHeight());
      }
      scrollToPosition(px, py, animate);
   }

   private void scrollToPosition(int x, int y, boolean animate) {
      // Clamping keeps programmatic scrolls inside the content. Only drags may go past the edges.
      x = clampX(x);
      y = clampY(y);
      // Stops any running motion so the new scroll starts from the current position.
      if (!this.scroller.isFinished()) {
         this.scroller.abortAnimation();
      }
      if (animate) {
         if (this.scrollDuration > 0) {
            // startScroll takes the distance to move, not the target position.
            this.scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), this.scrollDuration);
         } else {
            this.scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
         }
         // flinging stays false, so an animated programmatic scroll fires no onScrollEnd. Each
         // frame then runs computeScroll.
         postInvalidateOnAnimation();
      } else {
         scrollTo(x, y);
      }
   }

   /**
    * Advances the scroller each frame and reports the end of a drag-started motion once the
    * scroller is done.
    */
   @Override
   public void computeScroll() {
      if (this.scroller.computeScrollOffset()) {
         // scrollTo triggers onScrollChanged, which sends the position to every listener.
         scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
         postInvalidateOnAnimation();
      } else if (this.flinging) {
         this.flinging = false;
         if (this.scrollStateListener != null) {
            this.scrollStateListener.setTracking(false);
         }
         fireContainerEvent("onScrollEnd");
      }
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      // Ranges come from this view's own content. ContentScrollView passes its own ranges instead.
      onContentScrolled(l, t, getScrollRangeX(), getScrollRangeY());
      // Shows the scroll bars briefly after each move.
      awakenScrollBars();
   }

   /**
    * The content is now scrolled to l, t (by this view or by its content container), out of
    * rangeX, rangeY: tells the scroll listeners and the data source, and the edge listeners when
    * an edge is reached.
    */
   private void onContentScrolled(int l, int t, int rangeX, int rangeY) {
      if (this.scrollPositionCallbackEnabled && this.scrollPositionCallback != null) {
         this.scrollPositionCallback.onScrollChanged();
      }
      if (this.dimScrollListener != null) {
         this.dimScrollListener.onScrollChanged();
      }
      fireContainerEvent("onScrolling");
      if (this.dataSource != null) {
         LuaTable offset = new LuaTable();
         // The script gets dp, so pixels are converted first.
         offset.setTable("x", CommonUtil.pxToDp(Integer.valueOf(l)));
         offset.setTable("y", CommonUtil.pxToDp(Integer.valueOf(t)));
         this.dataSource.updateState("contentOffsetMeasured", offset);
      }

      // Only the horizontal code uses x. Vertical and both scroll directions track y for the edge
      // checks.
      boolean horizontal = this.scrollDirection == SCROLL_HORIZONTAL;
      int position = horizontal ? l : t;
      int range = horizontal ? rangeX : rangeY;
      // A negative position while pulled past the start also counts as at the start.
      boolean nowAtStart = position <= 0;
      // A range of 0, where the content fits, never counts as at the end, so short content fires
      // no end callbacks.
      boolean nowAtEnd = range > 0 && position >= range;
      // atStart starts true, so the start callbacks fire only after the content has left the start
      // and come back.
      if (nowAtStart && !this.atStart) {
         if (this.scrollEventDispatcher != null && this.scrollEventDispatcher.isReady()) {
            this.scrollEventDispatcher.start();
         }
         if (this.refreshListener != null && this.refreshListener.hasReachedTopCallback()) {
            this.refreshListener.onReachedTop();
         }
      }
      if (nowAtEnd && !this.atEnd) {
         if (this.scrollEventDispatcher != null && this.scrollEventDispatcher.isBusy()) {
            this.scrollEventDispatcher.stop();
         }
         if (this.refreshListener != null && this.refreshListener.hasReachedBottomCallback()) {
            this.refreshListener.onReachedBottom();
         }
      }
      // Stored after the checks, so the next call compares against this position.
      this.atStart = nowAtStart;
      this.atEnd = nowAtEnd;
   }

   private void fireContainerEvent(String eventName) {
      // Without a listener, scroll events are dropped.
      if (this.scrollStateListener != null) {
         this.scrollStateListener.fireEvent(eventName);
      }
   }

   /**
    * Watches touches meant for children and takes the gesture once it becomes a drag or catches a
    * running fling.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      // When not scrollable or disabled, children get every touch.
      if (!this.scrollable || !this.scrollingEnabled) {
         return false;
      }
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            this.downX = this.lastMotionX = event.getX();
            this.downY = this.lastMotionY = event.getY();
            // A touch during a fling catches the content.
            this.beingDragged = !this.scroller.isFinished();
            if (this.beingDragged) {
               this.scroller.abortAnimation();
            }
            break;
         case MotionEvent.ACTION_MOVE:
            // The gesture is taken only once the move passes the slop along a scrolling axis.
            // Until then, children keep it.
            if (!this.beingDragged && exceedsSlop(event)) {
               startDrag();
            }
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            this.beingDragged = false;
            break;
      }
      // Returning true cancels the child's touch and sends the rest of the gesture to
      // onTouchEvent.
      return this.beingDragged;
   }

   private boolean exceedsSlop(MotionEvent event) {
      // Distances are measured from the down point, not the last move, so slow drags still add up
      // to the slop.
      float dx = Math.abs(event.getX() - this.downX);
      float dy = Math.abs(event.getY() - this.downY);
      // The dominant axis must be a scrolling one. Example: vertical scrolling, dx 20, dy 10, slop
      // 8 gives no drag, which leaves a horizontal swipe to the children.
      return (scrollsHorizontally() && dx > this.touchSlop && dx >= dy)
         || (scrollsVertically() && dy > this.touchSlop && dy >= dx);
   }

   private void startDrag() {
      this.beingDragged = true;
      // Keeps ancestors, such as an outer scroll view, from taking the gesture mid-drag.
      ViewGroup parent = (ViewGroup) getParent();
      if (parent != null) {
         parent.requestDisallowInterceptTouchEvent(true);
      }
      if (this.scrollStateListener != null) {
         // Tracking stays true after release until the content settles (see computeScroll and
         // endDrag).
         this.scrollStateListener.setDragging(true);
         this.scrollStateListener.setTracking(true);
      }
      fireContainerEvent("onScrollStart");
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!this.scrollable || !this.scrollingEnabled) {
         // When not scrollable or disabled, the normal click handling applies.
         return super.onTouchEvent(event);
      }
      if (this.velocityTracker == null) {
         // Created lazily and recycled after each up or cancel.
         this.velocityTracker = VelocityTracker.obtain();
      }
      this.velocityTracker.addMovement(event);
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            this.downX = this.lastMotionX = event.getX();
            this.downY = this.lastMotionY = event.getY();
            if (!this.scroller.isFinished()) {
               this.scroller.abortAnimation();
            }
            // Returning true on down makes the rest of the gesture come here when no child took
            // it.
            return true;
         case MotionEvent.ACTION_MOVE: {
            if (!this.beingDragged && exceedsSlop(event)) {
               startDrag();
            }
            if (this.beingDragged) {
               // A finger moving left or up gives a positive delta, which scrolls the content
               // toward its end.
               int dx = scrollsHorizontally() ? (int) (this.lastMotionX - event.getX()) : 0;
               int dy = scrollsVertically() ? (int) (this.lastMotionY - event.getY()) : 0;
               int slackX = edgeSlack(this.overScrollX, this.allowHorizontalBounce);
               int slackY = edgeSlack(this.overScrollY, this.allowVerticalBounce);
               // Drags may go past the edges by the slack. Example: range 500, slack 100, scrollY
               // 490, dy 300 gives min(790, 600) = 600.
               int x = Math.max(-slackX, Math.min(getScrollX() + dx, getScrollRangeX() + slackX));
               int y = Math.max(-slackY, Math.min(getScrollY() + dy, getScrollRangeY() + slackY));
               scrollTo(x, y);
            }
            // Updated even before a drag starts, so the first drag step moves only by the distance
            // since the last move.
            this.lastMotionX = event.getX();
            this.lastMotionY = event.getY();
            return true;
         }
         case MotionEvent.ACTION_UP:
            if (this.beingDragged) {
               // Pixels per second, capped at the maximum fling speed. The sign is flipped so
               // positive means toward the content end, as the scroller expects.
               this.velocityTracker.computeCurrentVelocity(1000, this.maximumVelocity);
               int vx = scrollsHorizontally() ? (int) -this.velocityTracker.getXVelocity() : 0;
               int vy = scrollsVertically() ? (int) -this.velocityTracker.getYVelocity() : 0;
               endDrag(vx, vy);
            } else {
               // A touch that never passed the slop counts as a click.
               performClick();
            }
            recycleVelocityTracker();
            return true;
         case MotionEvent.ACTION_CANCEL:
            if (this.beingDragged) {
               // A cancel settles with no velocity, so only a page snap or spring back follows.
               endDrag(0, 0);
            }
            recycleVelocityTracker();
            return true;
      }
      return true;
   }

   /**
    * How far the content may be dragged past an edge: the set over-scroll distance, and while
    * bouncing at least the pull distance, so that pull and push can be made.
    */
   private int edgeSlack(int overScroll, boolean allowBounce) {
      if (this.bounces && allowBounce) {
         // Example: at density 2 the pull distance is 120 px, so the slack is at least 240 px even
         // with over-scroll 0.
         return Math.max(overScroll, 2 * (int) FlexMath.dpToPx(PULL_DISTANCE_DP));
      }
      return overScroll;
   }

   /** A release beyond the pull distance past the top is a pull, past the bottom a push. */
   private void pullOrPushPastEdge(int y) {
      // Pull and push go only to the scroll event dispatcher. Without one, release does nothing
      // extra.
      if (this.scrollEventDispatcher == null) {
         return;
      }
      // The threshold in pixels, e.g. 180 px for 60 dp at density 3.
      int distance = (int) FlexMath.dpToPx(PULL_DISTANCE_DP);
      // A negative y is past the top. A y beyond the range plus the threshold is past the bottom.
      if (y <= -distance && this.scrollEventDispatcher.isClosed()) {
         this.scrollEventDispatcher.close();
      } else if (y >= getScrollRangeY() + distance && this.scrollEventDispatcher.hasPending()) {
         this.scrollEventDispatcher.flush();
      }
   }

   /**
    * Ends a drag: reports the release, handles a pull or push, then starts a paging snap, a fling,
    * a spring back, or ends the scroll at once.
    */
   private void endDrag(int velocityX, int velocityY) {
      this.beingDragged = false;
      if (this.scrollStateListener != null) {
         this.scrollStateListener.setDragging(false);
      }
      fireContainerEvent("onScrollTouchReleased");
      // Read before any motion starts, so it may lie in the over-scroll area.
      int x = getScrollX();
      int y = getScrollY();
      // Checked at release, while the content is still past the edge.
      pullOrPushPastEdge(y);
      if (this.pagingEnabled) {
         // At least 1, so the division below never divides by 0 before the view has a size.
         int pageWidth = Math.max(1, getWidth());
         int pageHeight = Math.max(1, getHeight());
         // A fling toward the end goes to the next page, any other release to the page under the
         // start edge. Example: width 400, x 650, positive velocity gives page 2, target 800.
         int pageX = (int) Math.floor((float) x / pageWidth) + (velocityX > 0 ? 1 : 0);
         int pageY = (int) Math.floor((float) y / pageHeight) + (velocityY > 0 ? 1 : 0);
         // A slow release snaps to the nearest page instead. x 650 rounds to page 2 (1.625), and x
         // 550 to page 1.
         if (Math.abs(velocityX) < this.minimumVelocity) {
            pageX = Math.round((float) x / pageWidth);
         }
         if (Math.abs(velocityY) < this.minimumVelocity) {
            pageY = Math.round((float) y / pageHeight);
         }
         this.flinging = true;
         // Targets are clamped, so the last page stops at the content end.
         this.scroller.startScroll(x, y, clampX(pageX * pageWidth) - x, clampY(pageY * pageHeight) - y);
      } else if (Math.abs(velocityX) >= this.minimumVelocity || Math.abs(velocityY) >= this.minimumVelocity) {
         this.flinging = true;
         fireContainerEvent("onDecelerationStarted");
         // The fling ends within the range, with over-scroll allowed only on axes where bouncing
         // is on.
         this.scroller.fling(x, y, velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY(),
            this.bounces && this.allowHorizontalBounce ? this.overScrollX : 0,
            this.bounces && this.allowVerticalBounce ? this.overScrollY : 0);
      } else if (this.scroller.springBack(x, y, 0, getScrollRangeX(), 0, getScrollRangeY())) {
         this.flinging = true;
      } else {
         if (this.scrollStateListener != null) {
            this.scrollStateListener.setTracking(false);
         }
         fireContainerEvent("onScrollEnd");
      }
      // Starts the frames that drive computeScroll.
      postInvalidateOnAnimation();
   }

   private void recycleVelocityTracker() {
      if (this.velocityTracker != null) {
         this.velocityTracker.recycle();
         this.velocityTracker = null;
      }
   }

   // =====================================================================================
   // Nested types

   /** Frame of a child computed by a layout strategy, relative to the content origin. */
   public static final class Bounds {
      /**
       * Position inside the padding. onLayout adds the padding, and runLayoutPass uses x and y
       * with the measured size for the extent.
       */
      public int x;
      public int y;
      /** A measure spec while the size is resolved, the plain size once measured. */
      public int width;
      /**
       * Holds a measure spec while the size is being resolved (see width), and the plain size once
       * measured.
       */
      public int height;
      public int marginLeft;
      public int marginTop;
      /**
       * A positive right or bottom margin extends the content extent in runLayoutPass.
       */
      public int marginRight;
      public int marginBottom;

      public Bounds() {
      }

      /**
       * A null source leaves every field 0.
       */
      public Bounds(Bounds source) {
         if (source != null) {
            this.x = source.x;
            this.y = source.y;
            this.width = source.width;
            this.height = source.height;
            this.marginLeft = source.marginLeft;
            this.marginTop = source.marginTop;
            this.marginRight = source.marginRight;
            this.marginBottom = source.marginBottom;
         }
      }
   }

   /** Pixel values a strategy computed for a child (see FlexLayoutHelper.prepareChild). */
   public static final class Overrides {
      public int left;
      public int top;
      public int right;
      public int bottom;
      public int centerX;
      public int centerY;
      public int width;
      public int height;
      public int minWidth;
      public int maxWidth;
      public int minHeight;
      public int maxHeight;
   }

   /** Told when a layout pass moved or resized the container or relaid its children. */
   public interface ContainerEventListener {
      void fireProgressEvent();
   }

   /**
    * Told while the user drags the content (dragging) and until it settles (tracking), and of each
    * scroll event by the name of its script property: "onScrollStart", "onScrolling",
    * "onScrollTouchReleased", "onDecelerationStarted", "onScrollEnd".
    */
   public interface ScrollStateListener {
      void setDragging(boolean dragging);

      void setTracking(boolean tracking);

      void fireEvent(String eventName);
   }

   /** Told when the content reaches its top or bottom edge, and asked which edges have handlers. */
   public interface ContentListener {
      boolean hasReachedTopCallback();

      void onReachedTop();

      boolean hasReachedBottomCallback();

      void onReachedBottom();

      boolean hasPullToRefresh();

      void onPullToRefresh();

      boolean hasPushToRefresh();

      void onPushToRefresh();
   }

   /** Told when the form's height changes. */
   public interface FormHeightListener {
      void onFormHeightChanged(int height);
   }

   /** ScrollView around a FlexLayout that follows the layout's scrollingEnabled flag. */
   static final class ContentScrollView extends ScrollView {
      private final FlexLayout content;

      /**
       * Wraps the layout so it scrolls vertically as a whole, while following its scrollingEnabled
       * flag.
       */
      ContentScrollView(Context context, FlexLayout content) {
         super(context);
         this.content = content;
         // The content is stretched to at least the visible height.
         setFillViewport(true);
         // A view can have only one parent, so the layout is detached before addView.
         if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
         }
         addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
      }

      @Override
      public boolean onInterceptTouchEvent(MotionEvent event) {
         // With scrolling off, returns false without calling super, so the ScrollView neither
         // takes nor moves the gesture.
         return this.content.scrollingEnabled && super.onInterceptTouchEvent(event);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         // With scrolling off, touches are not consumed here, so they pass on to the parent.
         return this.content.scrollingEnabled && super.onTouchEvent(event);
      }

      @Override
      protected void onScrollChanged(int l, int t, int oldl, int oldt) {
         super.onScrollChanged(l, t, oldl, oldt);
         // A ScrollView scrolls only vertically, so the horizontal range is 0. The vertical range
         // is the content height beyond this view's height.
         this.content.onContentScrolled(l, t, 0, Math.max(0, this.content.getHeight() - getHeight()));
      }

      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         // Runs before the available height is handed to the content.
         super.onSizeChanged(w, h, oldw, oldh);
         // Percent heights of the content refer to the visible height.
         this.content.setAvailableHeight(h);
      }
   }

   /**
    * A frame that holds one FlexLayout and can be snapshotted through its drawing cache (a cached
    * rendering of the flex content).
    */
   public static class DrawingCacheView extends FrameLayout {
      public DrawingCacheView(Context context, FlexLayout content) {
         super(context);
         // content must have no parent yet, because addView throws for a child that already has
         // one.
         addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
      }
   }

   /**
    * The flex value codec. A length is a double and its unit in one long: the double's bits with
    * the low 30 bits cleared, and the unit in bits 28-29 (0 = the container's default unit, then
    * dp, %, px). Double NaN with no unit is UNSET, -2 is PREFERRED (the child's own size).
    */
   public static final class FlexMath {
      public static final long UNSET = 9221120237041090560L;
      public static final long PREFERRED = -2L;
      public static final long UNIT_NONE = 0L;
      public static final long UNIT_DP = 268435456L;
      public static final long UNIT_PERCENT = 536870912L;
      public static final long UNIT_PX = 805306368L;
      public static final long DEFAULT_UNIT = UNIT_DP;
      private static final long UNIT_MASK = 0x30000000L;
      /**
       * The low 30 bits carry the unit and are cut from the double's mantissa, so stored values
       * lose that precision.
       */
      private static final long LOW_BITS = 0x3FFFFFFFL;

      private FlexMath() {
      }

      public static long encode(Double value, long unit) {
         // A null value encodes as NaN.
         double v = (value != null) ? value.doubleValue() : Double.NaN;
         return (Double.doubleToLongBits(v) & ~LOW_BITS) | (unit & UNIT_MASK);
      }

      public static long getUnit(long value) {
         return value & UNIT_MASK;
      }

      public static double getValue(long value) {
         // Unit bits are cleared first, so they never change the value that is read back.
         return Double.longBitsToDouble(value & ~LOW_BITS);
      }

      /**
       * Pixels of value against parentSize (the size percentages refer to); a value without a unit
       * takes defaultUnit. UNSET gives NaN and PREFERRED gives -2.
       */
      public static float resolve(long value, long defaultUnit, int parentSize) {
         // Checked before decoding, so neither marker is read as a length.
         if (value == UNSET) {
            return Float.NaN;
         }
         if (value == PREFERRED) {
            return -2.0F;
         }
         long unit = getUnit(value);
         if (unit == UNIT_NONE) {
            // A default with no unit falls back to dp, so a unit is always chosen.
            unit = (defaultUnit & UNIT_MASK) != UNIT_NONE ? (defaultUnit & UNIT_MASK) : DEFAULT_UNIT;
         }
         double v = getValue(value);
         if (unit == UNIT_PERCENT) {
            // Example: 50% of parentSize 300 gives 150.
            return (float) (v * parentSize / 100.0D);
         } else if (unit == UNIT_PX) {
            // Pixels are taken as they are.
            return (float) v;
         }
         // dp, and any other unit, is converted with the system display density.
         return dpToPx((float) v);
      }

      /**
       * Script value to a flex value: "10dp", "50%", "20px", a number (default unit), "preferred"
       * (the child's own size) or an encoded Long; nil, null or unparsable text is UNSET.
       */
      public static long parseDimension(Object value) {
         // Every null form of the two script runtimes maps to UNSET.
         if (value == null || value == LuaNil.nil || value == JSNull.jsNull || value == JSUndefined.jsUndefined) {
            return UNSET;
         }
         if (value instanceof Long) {
            // A Long is taken as already encoded and returned unchanged.
            return ((Long) value).longValue();
         }
         if (value instanceof String && ((String) value).trim().equalsIgnoreCase("preferred")) {
            return PREFERRED;
         }
         // Other types, such as booleans or tables, give UNSET.
         if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof WidgetTransform)) {
            return UNSET;
         }
         Dimension dimension = new Dimension(0, value instanceof String ? ((String) value).trim() : value, null, 0.0F);
         // A NaN value from Dimension gives UNSET.
         if (Float.isNaN(dimension.value)) {
            return UNSET;
         }
         // A unit other than dp, % or px stays UNIT_NONE and takes the container's default unit
         // when resolved. Example: 10 uses the default unit, and "50%" is a percentage.
         long unit = UNIT_NONE;
         if (dimension.unit == Dimension.UNIT_DP) {
            unit = UNIT_DP;
         } else if (dimension.unit == Dimension.UNIT_PERCENT) {
            unit = UNIT_PERCENT;
         } else if (dimension.unit == Dimension.UNIT_PX) {
            unit = UNIT_PX;
         }
         return encode(Double.valueOf(dimension.value), unit);
      }

      /** Box layout length (MATCH_PARENT, WRAP_CONTENT or pixels) as a flex value. */
      static long fromBoxLength(int length) {
         if (length == ViewGroup.LayoutParams.MATCH_PARENT) {
            return encode(Double.valueOf(100.0D), UNIT_PERCENT);
         }
         if (length == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return PREFERRED;
         }
         // Any other value, including 0, is a size in pixels.
         return encode(Double.valueOf(length), UNIT_PX);
      }

      static float dpToPx(float dp) {
         // Uses the system display metrics, not those of the view's context.
         return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
      }
   }
}
