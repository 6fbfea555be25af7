/*
 * A scriptable container widget that keeps its settings in a key/value property table and mirrors
 * them onto a native FlexLayout view, which it creates only when first asked for. The constructors
 * copy the recognised keys from the configuration tables into that table. getWidget builds the
 * view and calls applyConfig, which pushes every stored key onto the view, adds the child views
 * and sets widgetState to RESTORE. From then on, setTable stores a change and, while in RESTORE,
 * hands it to onPropertyChanged, and updateWidgetProperty applies one key at a time. cleanup
 * releases the view and returns to BACKUP. Child lists, id registration with ancestors,
 * input-field counts and the lifecycle callbacks (addWidgets, init, show, hide, destroy) are
 * managed here as well.
 */
package app.media;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ScaleGestureBinding;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.WidgetFactory;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public final class FlexLayout2 extends ContainerWidget
  implements FlexLayout.ContainerEventListener, FlexLayout.ScrollStateListener
{
  /**
   * Keys are compared with == against a key that has first been passed through intern(). This
   * matches only because string literals are interned, so a replacement value for any of these
   * non-final fields must be a literal or an interned string.
   */
  public static String PROP_IS_SCROLL_CONTAINER = "isScrollContainer";
  public static String PROP_SCROLL_DIRECTION = "scrollDirection";
  public static String PROP_ENABLE_SCROLLING = "enableScrolling";
  private static String PROP_CONTENT_OFFSET = "contentOffset";
  public static String PROP_HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
  public static String PROP_VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
  private static String PROP_PAGING_ENABLED = "pagingEnabled";
  private static String PROP_DRAGGING = "dragging";
  private static String PROP_TRACKING = "tracking";
  private static String PROP_DECELERATING = "decelerating";
  private static String PROP_CONTENT_SIZE = "contentSize";
  public static String PROP_ON_SCROLL_START = "onScrollStart";
  private static String PROP_BLUR = "blur";
  private static String PROP_IS_MODAL_CONTAINER = "isModalContainer";
  public static String PROP_SCROLLING_EVENTS = "scrollingEvents";
  public static String PROP_ON_REACHING_BEGINING = "onReachingBegining";
  public static String PROP_ON_REACHING_END = "onReachingEnd";
  public static String PROP_ON_PULL = "onPull";
  public static String PROP_ON_PUSH = "onPush";
  private static String PROP_PULL_TO_REFRESH_I18N_KEY = "pullToRefreshI18NKey";
  private static String PROP_RELEASE_TO_PULL_REFRESH_I18N_KEY = "releaseToPullRefreshI18NKey";
  private static String PROP_PUSH_TO_REFRESH_I18N_KEY = "pushToRefreshI18NKey";
  private static String PROP_RELEASE_TO_PUSH_REFRESH_I18N_KEY = "releaseToPushRefreshI18NKey";
  private static String PROP_PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
  private static String PROP_PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";
  private static String PROP_PULL_TO_REFRESH_ICON = "pullToRefreshIcon";
  private static String PROP_PUSH_TO_REFRESH_ICON = "pushToRefreshIcon";
  private static String PROP_ANIMATE_ICONS = "animateIcons";
  private static String PROP_BOUNCES = "bounces";
  public static String PROP_ALLOW_HORIZONTAL_BOUNCE = "allowHorizontalBounce";
  public static String PROP_ALLOW_VERTICAL_BOUNCE = "allowVerticalBounce";
  private static String PROP_OVER_SCROLL_X = "overScrollX";
  private static String PROP_OVER_SCROLL_Y = "overScrollY";
  private static String PROP_SHOULD_GROUP = "shouldGroup";
  public static String PROP_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
  public static String PROP_ON_SCROLLING = "onScrolling";
  public static String PROP_ON_SCROLL_END = "onScrollEnd";
  private static String PROP_ON_DECELERATION_STARTED = "onDecelerationStarted";
  public static String PROP_LAYOUT_TYPE = "layoutType";
  private static String PROP_CONTEXT_MENU = "contextMenu";
  public static String PROP_CLIP_BOUNDS = "clipBounds";
  private static String PROP_CONTENT_SIZE_MEASURED = "contentSizeMeasured";
  public static String PROP_CONTENT_MEASURED_WIDTH = "contentMeasuredWidth";
  public static String PROP_CONTENT_MEASURED_HEIGHT = "contentMeasuredHeight";
  public static String PROP_CONTENT_OFFSET_MEASURED = "contentOffsetMeasured";
  private static String PROP_DO_LAYOUT_END = "doLayoutEnd";
  public static String PROP_ON_CLICK = "onClick";
  private static String PROP_SET_FADING_EDGE_LENGTH = "setFadingEdgeLength";
  private static String PROP_SHOW_FADING_EDGES = "showFadingEdges";
  private static String PROP_AUTOGROW_MODE = "autogrowMode";
  private static String PROP_ADD_WIDGETS = "addWidgets";
  private static String PROP_INIT = "init";
  private static String PROP_PRE_SHOW = "preShow";
  private static String PROP_POST_SHOW = "postShow";
  private static String PROP_ON_HIDE = "onHide";
  private static String PROP_ON_DESTROY = "onDestroy";
  private static String PROP_IS_MASTER = "isMaster";
  private static String PROP_LAYER_TYPE = "layerType";
  private static String PROP_REVERSE_LAYOUT_DIRECTION = "reverseLayoutDirection";
  public static String PROP_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS = "enableOnScrollWidgetPositionForSubwidgets";
  private static String PROP_RETAIN_FLOW_HORIZONTAL_ALIGNMENT = "retainFlowHorizontalAlignment";
  /**
   * The target of a scrollToWidget call made before the view existed. applyConfig replays it, and
   * cleanup clears it.
   */
  private LuaWidget luaWidget;
  /**
   * The number of input TextBox2 widgets under this container, including those inside nested
   * FlexLayout2 children. Every change is also reported to a ContainerWidget2 parent through
   * addInputCount or removeInputCount.
   */
  private int childInputCount;
  /**
   * A scroll request deferred while widgetState is BACKUP: 1 scrolls to the top, 2 to the bottom
   * and 3 to luaWidget. A later request overwrites an earlier one, so applyConfig replays only the
   * most recent.
   */
  private int pendingAction;
  /**
   * The argument for a deferred scrollToTop or scrollToBottom, passed unchanged to the view's
   * scrollToStart or scrollToEnd.
   */
  private int pendingActionArg;
  /**
   * Set from isScrollContainer in applyConfig. It gates every scroll-only property, picks the kind
   * of touch listener, and decides which name getType reports.
   */
  private boolean scrollEnabled;
  private boolean animated;
  /**
   * The last scroll direction parsed, kept in step with what was sent to the view.
   */
  private int scrollDirection;
  /**
   * Parsed in the constructor as well as in applyConfig, so the type-4 child check in addChildren
   * and insertChild works before any view exists.
   */
  private int layoutType;
  /**
   * Null until getWidget creates the view, and null again after cleanup. Most methods that touch
   * it check widgetState first instead of checking for null.
   */
  protected FlexLayout flexView = null;
  /**
   * Read from retainFlowHorizontalAlignment. For flow layouts under RTL, a true value suppresses
   * the automatic direction flip in applyConfig.
   */
  private boolean rtlAligned = false;
  /**
   * Records that applyConfig flipped a flow layout's direction for RTL. getWidget compares it with
   * reverseDirection, and cleanup resets it to false.
   */
  private boolean mirrored = false;
  /**
   * The blur state and amount last accepted by applyBlur, with the amount clamped to the range 0
   * to 100.
   */
  private boolean mBlurEnabled = false;
  private float mBlurValue = 0.0F;
  /**
   * True when an addWidgets or init callback is configured. getWidget and getTable then run the
   * pending lifecycle callbacks before doing their own work.
   */
  private boolean responsiveLayout = false;
  /**
   * Child FlexLayout2 containers that have lifecycle callbacks, collected as they are added.
   * resetState clears the list, and getResponsiveChildren exposes it.
   */
  private Vector<FlexLayout2> responsiveChildren = new Vector<>(10);
  /**
   * Set from isMaster in the constructor. When true, new children are not registered by id with
   * ancestors, and canPropagateChildrenToParent returns false.
   */
  private boolean modelContainer = false;
  private boolean reverseDirection = false;
  /**
   * Whether the scrollingEvents table defines each of the four reach or pull handlers. They are
   * set together by readEventFlags.
   */
  boolean hasOnPull = false;
  boolean hasOnPush = false;
  boolean hasOnReachBegin = false;
  boolean hasOnReachEnd = false;
  /**
   * Lifecycle progress for the master callbacks: addWidgets must run before init. See
   * ContainerState for the three values.
   */
  private int lifecycleState = ContainerState.ADD_WIDGETS_PENDING;
  /**
   * Created once per instance, so repeated onClick updates reuse the same listener object instead
   * of making a new one each time.
   */
  private View.OnClickListener clickListener = new FlexClickListener(this);
  MessageQueue.IdleHandler idleHandler = new IdleFlushHandler(this);
  private TouchHelper touchHelper = null;
  /**
   * Passed to the view only when scroll-position callbacks for subwidgets are enabled on a scroll
   * container.
   */
  private ScrollListener scrollListener = new FlexScrollCallback(this);
  private ScrollEventDispatcher scrollEventHandler = new FlexActionDispatcher(this);
  /**
   * Set through setChildOfModelContainer. applyConfig combines it with the view's own modal flag
   * when it marks each child.
   */
  private boolean childOfModel = false;

  /**
   * Gives helper classes in this package access to the inherited property lookup, without the
   * lifecycle setup and special keys handled by the getTable override.
   */
  static Object getSuperTable(FlexLayout2 layout, String key)
  {
    return layout.superGetTable(key);
  }

  /**
   * A package-level bridge so other classes can add a child's native view at an index through the
   * private attachChildView.
   */
  static void attachChildViewAt(FlexLayout2 layout, Object child, int index)
  {
    layout.attachChildView(child, index);
  }

  /**
   * mBasicConfig is read without a null check, so it must not be null. mLayoutConfig and
   * mPspConfig may be null, and their sections are then skipped.
   */
  public FlexLayout2(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig)
  {
    // The second argument is the combined entry count of the three tables, with a null table
    // counting as 0. For example, tables of 12, 3 and no entries give 15.
    super(0, (mBasicConfig != null ? mBasicConfig.map.size() : 0) + (mLayoutConfig != null ? mLayoutConfig.map.size() : 0) + (mPspConfig != null ? mPspConfig.map.size() : 0), 1.0F, true);
    this.mBasicConfig = mBasicConfig;
    this.mLayoutConfig = mLayoutConfig;
    this.mPspConfig = mPspConfig;
    super.init(mBasicConfig, mLayoutConfig, mPspConfig);
    // The widget id is copied even when it is nil, unlike every other key here, which is copied
    // only when present.
    super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));
    Object value = mBasicConfig.getTable(ATTR_APP_NAME);
    if (value != LuaNil.nil)
      super.setTable(ATTR_APP_NAME, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_SKIN);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_SKIN, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_FOCUS_SKIN);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_FOCUS_SKIN, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_ISVISIBLE);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_ISVISIBLE, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, value);
    // Parsing layoutType now lets addChildren reject non-container children of a type-4 layout
    // before any view is built.
    value = mBasicConfig.getTable(PROP_LAYOUT_TYPE);
    if (value != LuaNil.nil)
    {
      super.setTable(PROP_LAYOUT_TYPE, value);
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
        this.layoutType = ((Double)converted).intValue();
    }
    value = mBasicConfig.getTable(PROP_CLIP_BOUNDS);
    if (value != LuaNil.nil)
      super.setTable(PROP_CLIP_BOUNDS, value);
    value = mBasicConfig.getTable(PROP_ENABLE_SCROLLING);
    if (value != LuaNil.nil)
      super.setTable(PROP_ENABLE_SCROLLING, value);
    value = mBasicConfig.getTable(PROP_IS_SCROLL_CONTAINER);
    if (value != LuaNil.nil)
      super.setTable(PROP_IS_SCROLL_CONTAINER, value);
    value = mBasicConfig.getTable(PROP_SCROLL_DIRECTION);
    if (value != LuaNil.nil)
      super.setTable(PROP_SCROLL_DIRECTION, value);
    value = mBasicConfig.getTable(PROP_CONTENT_OFFSET);
    if (value != LuaNil.nil)
      super.setTable(PROP_CONTENT_OFFSET, value);
    value = mBasicConfig.getTable(PROP_HORIZONTAL_SCROLL_INDICATOR);
    if (value != LuaNil.nil)
      super.setTable(PROP_HORIZONTAL_SCROLL_INDICATOR, value);
    value = mBasicConfig.getTable(PROP_VERTICAL_SCROLL_INDICATOR);
    if (value != LuaNil.nil)
      super.setTable(PROP_VERTICAL_SCROLL_INDICATOR, value);
    value = mBasicConfig.getTable(PROP_PAGING_ENABLED);
    if (value != LuaNil.nil)
      super.setTable(PROP_PAGING_ENABLED, value);
    value = mBasicConfig.getTable(PROP_DRAGGING);
    if (value != LuaNil.nil)
      super.setTable(PROP_DRAGGING, value);
    value = mBasicConfig.getTable(PROP_TRACKING);
    if (value != LuaNil.nil)
      super.setTable(PROP_TRACKING, value);
    value = mBasicConfig.getTable(PROP_DECELERATING);
    if (value != LuaNil.nil)
      super.setTable(PROP_DECELERATING, value);
    value = mBasicConfig.getTable(PROP_CONTENT_SIZE);
    if (value != LuaNil.nil)
      super.setTable(PROP_CONTENT_SIZE, value);
    value = mBasicConfig.getTable(PROP_ON_SCROLL_START);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_SCROLL_START, value);
    value = mBasicConfig.getTable(PROP_ON_SCROLL_TOUCH_RELEASED);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_SCROLL_TOUCH_RELEASED, value);
    value = mBasicConfig.getTable(PROP_ON_SCROLLING);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_SCROLLING, value);
    value = mBasicConfig.getTable(PROP_ON_SCROLL_END);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_SCROLL_END, value);
    value = mBasicConfig.getTable(PROP_ON_DECELERATION_STARTED);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_DECELERATION_STARTED, value);
    value = mBasicConfig.getTable(PROP_ON_CLICK);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_CLICK, value);
    value = mBasicConfig.getTable(PROP_AUTOGROW_MODE);
    if (value != LuaNil.nil)
      super.setTable(PROP_AUTOGROW_MODE, value);
    // A container with an addWidgets callback becomes responsive, so its callbacks run lazily from
    // getWidget or getTable.
    value = mBasicConfig.getTable(PROP_ADD_WIDGETS);
    if (value != LuaNil.nil)
    {
      super.setTable(PROP_ADD_WIDGETS, value);
      this.responsiveLayout = true;
    }
    // lifecycleState still holds its initial value ADD_WIDGETS_PENDING here, so only the presence
    // of an init callback decides this branch.
    value = mBasicConfig.getTable(PROP_INIT);
    if ((value != LuaNil.nil) && (this.lifecycleState == ContainerState.ADD_WIDGETS_PENDING))
    {
      super.setTable(PROP_INIT, value);
      this.responsiveLayout = true;
    }
    // The value is cast straight to Boolean, so a non-boolean isMaster throws ClassCastException
    // during construction.
    value = mBasicConfig.getTable(PROP_IS_MASTER);
    if (value != LuaNil.nil)
    {
      super.setTable(PROP_IS_MASTER, value);
      this.modelContainer = (Boolean)value;
    }
    value = mBasicConfig.getTable("clipView");
    if (value != LuaNil.nil)
      super.setTable("clipView", value);
    value = mBasicConfig.getTable("shadowDepth");
    if (value != LuaNil.nil)
      super.setTable("shadowDepth", value);
    value = mBasicConfig.getTable("shadowType");
    if (value != LuaNil.nil)
      super.setTable("shadowType", value);
    value = mBasicConfig.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, value);
    // Defaulting to FALSE means applyConfig always finds this key and always runs its direction
    // and RTL logic.
    value = mBasicConfig.getTable(PROP_REVERSE_LAYOUT_DIRECTION);
    if (value != LuaNil.nil)
      super.setTable(PROP_REVERSE_LAYOUT_DIRECTION, value);
    else
      super.setTable(PROP_REVERSE_LAYOUT_DIRECTION, Boolean.FALSE);
    value = mBasicConfig.getTable(PROP_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
    if (value != LuaNil.nil)
      super.setTable(PROP_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS, value);
    value = mBasicConfig.getTable(PROP_BLUR);
    if (value != LuaNil.nil)
      super.setTable(PROP_BLUR, value);
    value = mBasicConfig.getTable(PROP_IS_MODAL_CONTAINER);
    if (value != LuaNil.nil)
      super.setTable(PROP_IS_MODAL_CONTAINER, value);
    value = mBasicConfig.getTable("enableHapticFeedback");
    if (value != LuaNil.nil)
      super.setTable("enableHapticFeedback", value);
    value = mBasicConfig.getTable(ATTR_WIDGET_ENABLE);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_ENABLE, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_RESPONSE_CONFIG);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_RESPONSE_CONFIG, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX, value);
    value = mBasicConfig.getTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY);
    if (value != LuaNil.nil)
      super.setTable(ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY, value);
    value = mBasicConfig.getTable(PROP_SHOULD_GROUP);
    if (value != LuaNil.nil)
      super.setTable(PROP_SHOULD_GROUP, value);
    value = mBasicConfig.getTable(PROP_PRE_SHOW);
    if (value != LuaNil.nil)
      super.setTable(PROP_PRE_SHOW, value);
    value = mBasicConfig.getTable(PROP_POST_SHOW);
    if (value != LuaNil.nil)
      super.setTable(PROP_POST_SHOW, value);
    value = mBasicConfig.getTable(PROP_ON_HIDE);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_HIDE, value);
    value = mBasicConfig.getTable(PROP_ON_DESTROY);
    if (value != LuaNil.nil)
      super.setTable(PROP_ON_DESTROY, value);
    value = mBasicConfig.getTable(PROP_SCROLLING_EVENTS);
    if (value != LuaNil.nil)
      super.setTable(PROP_SCROLLING_EVENTS, value);
    value = mBasicConfig.getTable(PROP_PULL_TO_REFRESH_I18N_KEY);
    if (value != LuaNil.nil)
      super.setTable(PROP_PULL_TO_REFRESH_I18N_KEY, value);
    value = mBasicConfig.getTable(PROP_RELEASE_TO_PULL_REFRESH_I18N_KEY);
    if (value != LuaNil.nil)
      super.setTable(PROP_RELEASE_TO_PULL_REFRESH_I18N_KEY, value);
    value = mBasicConfig.getTable(PROP_PUSH_TO_REFRESH_I18N_KEY);
    if (value != LuaNil.nil)
      super.setTable(PROP_PUSH_TO_REFRESH_I18N_KEY, value);
    value = mBasicConfig.getTable(PROP_RELEASE_TO_PUSH_REFRESH_I18N_KEY);
    if (value != LuaNil.nil)
      super.setTable(PROP_RELEASE_TO_PUSH_REFRESH_I18N_KEY, value);
    value = mBasicConfig.getTable(PROP_PULL_TO_REFRESH_SKIN);
    if (value != LuaNil.nil)
      super.setTable(PROP_PULL_TO_REFRESH_SKIN, value);
    value = mBasicConfig.getTable(PROP_PUSH_TO_REFRESH_SKIN);
    if (value != LuaNil.nil)
      super.setTable(PROP_PUSH_TO_REFRESH_SKIN, value);
    value = mBasicConfig.getTable(PROP_PULL_TO_REFRESH_ICON);
    if (value != LuaNil.nil)
      super.setTable(PROP_PULL_TO_REFRESH_ICON, value);
    value = mBasicConfig.getTable(PROP_PUSH_TO_REFRESH_ICON);
    if (value != LuaNil.nil)
      super.setTable(PROP_PUSH_TO_REFRESH_ICON, value);
    value = mBasicConfig.getTable(PROP_ANIMATE_ICONS);
    if (value != LuaNil.nil)
      super.setTable(PROP_ANIMATE_ICONS, value);
    value = mBasicConfig.getTable(PROP_BOUNCES);
    if (value != LuaNil.nil)
      super.setTable(PROP_BOUNCES, value);
    value = mBasicConfig.getTable(PROP_ALLOW_HORIZONTAL_BOUNCE);
    if (value != LuaNil.nil)
      super.setTable(PROP_ALLOW_HORIZONTAL_BOUNCE, value);
    value = mBasicConfig.getTable(PROP_ALLOW_VERTICAL_BOUNCE);
    if (value != LuaNil.nil)
      super.setTable(PROP_ALLOW_VERTICAL_BOUNCE, value);
    value = mBasicConfig.getTable(PROP_OVER_SCROLL_X);
    if (value != LuaNil.nil)
      super.setTable(PROP_OVER_SCROLL_X, value);
    value = mBasicConfig.getTable(PROP_OVER_SCROLL_Y);
    if (value != LuaNil.nil)
      super.setTable(PROP_OVER_SCROLL_Y, value);
    // Alignment, padding, margin, weight and expansion come only from the layout table. Without
    // that table they stay unset unless the base init supplied them.
    if (mLayoutConfig != null)
    {
      value = mLayoutConfig.getTable(ATTR_WIDGET_ALIGNMENT);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_ALIGNMENT, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_PADDING, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_MARGIN, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_HEXPAND);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_HEXPAND, value);
      value = mLayoutConfig.getTable(ATTR_WIDGET_VEXPAND);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_VEXPAND, value);
      // Defaulted to FALSE so applyConfig always sets rtlAligned explicitly.
      value = mLayoutConfig.getTable(PROP_RETAIN_FLOW_HORIZONTAL_ALIGNMENT);
      if (value != LuaNil.nil)
        super.setTable(PROP_RETAIN_FLOW_HORIZONTAL_ALIGNMENT, value);
      else
        super.setTable(PROP_RETAIN_FLOW_HORIZONTAL_ALIGNMENT, Boolean.FALSE);
    }
    // The platform-specific table supplies the context menu, animation and fading-edge keys. The
    // whole table is also stored under its own key.
    if (mPspConfig != null)
    {
      value = mPspConfig.getTable(PROP_CONTEXT_MENU);
      if (value != LuaNil.nil)
        super.setTable(PROP_CONTEXT_MENU, value);
      value = mPspConfig.getTable(ATTR_WIDGET_ANIMATION);
      if (value != LuaNil.nil)
        super.setTable(ATTR_WIDGET_ANIMATION, value);
      value = mPspConfig.getTable(PROP_SET_FADING_EDGE_LENGTH);
      if (value != LuaNil.nil)
        super.setTable(PROP_SET_FADING_EDGE_LENGTH, value);
      value = mPspConfig.getTable(PROP_SHOW_FADING_EDGES);
      if (value != LuaNil.nil)
        super.setTable(PROP_SHOW_FADING_EDGES, value);
      super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, mPspConfig);
    }
  }

  /**
   * Builds from a single table. The flag picks the scroll-box attribute set over the plain
   * flex-box set, and lifecycle detection mirrors the three-table constructor.
   */
  public FlexLayout2(LuaTable table, boolean alternate)
  {
    super(table, alternate ? WidgetFactory.getFlexScrollBoxAttributes() : WidgetFactory.getFlexBoxAttributes());
    if (table.getTable(PROP_ADD_WIDGETS) != LuaNil.nil)
      this.responsiveLayout = true;
    if ((table.getTable(PROP_INIT) != LuaNil.nil) && (this.lifecycleState == ContainerState.ADD_WIDGETS_PENDING))
      this.responsiveLayout = true;
  }

  /**
   * Used by clone and attachWidget. The list and map containers are new, but their entries are
   * shared with the source. Children are added afterwards as separate clones.
   */
  private FlexLayout2(FlexLayout2 source)
  {
    this.list = new Vector<>(source.list);
    this.map = new Hashtable<>(source.map);
    this.responsiveLayout = source.responsiveLayout;
    this.lifecycleState = source.lifecycleState;
    this.rtlAligned = source.rtlAligned;
    this.mirrored = source.mirrored;
    this.hasTemplateTouch_Dolayout_Registered = source.hasTemplateTouch_Dolayout_Registered;
    this.templateTouchListener = source.templateTouchListener;
  }

  /**
   * True when an addWidgets or init callback was configured at construction.
   */
  public final boolean isResponsive()
  {
    return this.responsiveLayout;
  }

  /**
   * Reports the isMaster flag from construction, not the live modal state of the view.
   */
  public final boolean isModal()
  {
    return this.modelContainer;
  }

  /**
   * Must run right after flexView is created and its flex params are set. isScrollContainer is
   * read first because many later steps depend on scrollEnabled. The method ends with widgetState
   * set to RESTORE, all child views added and any deferred scroll replayed.
   */
  private void applyConfig()
  {
    Object value = super.getTable(PROP_IS_SCROLL_CONTAINER);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
      {
        this.scrollEnabled = (Boolean)converted;
        this.flexView.setScrollable(this.scrollEnabled);
      }
    }
    // On API level 21 and later a ripple background replaces the skins. Clearing the three skin
    // keys stops later skin refreshes from reapplying them over the ripple.
    value = super.getTable(ATTR_WIDGET_RIPPLE_BACKGROUND);
    if ((value != LuaNil.nil) && (KonyMain.sdkVersion >= 21))
    {
      applyRippleSkin((LuaTable)value);
      super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
      super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
      super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
    }
    else
    {
      // A skin overridden through the colour and border setters takes priority, so the stored skin
      // is applied only when no override exists.
      if (super.getTable(ATTR_WIDGET_SKIN) != LuaNil.nil)
      {
        DrawableStyle skin = getSkin();
        if ((!isSkinOverridden()) && (skin != null))
          this.flexView.setSkin(skin);
      }
      // A focus-state table is applied to a clone of the focus skin. The clone is installed if the
      // properties changed it or if a base focus skin existed.
      Object stateSkin = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES);
      if (stateSkin instanceof LuaTable)
      {
        DrawableStyle focusSkin = ThemeManager.resolveThemeStyle(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
        DrawableStyle clonedSkin = getClonedSkin(focusSkin);
        if ((ThemeManager.applySkinProperties(clonedSkin, (LuaTable)stateSkin)) || (focusSkin != null))
          this.flexView.setFocusSkin(clonedSkin);
      }
      else
      {
        Object focusValue = super.getTable(ATTR_WIDGET_FOCUS_SKIN);
        // Without state properties, a plain focus skin is applied only to non-scrolling,
        // non-overridden containers.
        if ((focusValue != LuaNil.nil) && (!isSkinOverridden()) && (!this.scrollEnabled))
        {
          DrawableStyle focusSkin = ThemeManager.resolveThemeStyle(focusValue);
          if (focusSkin != null)
            this.flexView.setFocusSkin(focusSkin);
        }
      }
    }
    // The layout type must reach the view before the reverse-direction step below, which reads it
    // back through getLayoutType.
    value = super.getTable(PROP_LAYOUT_TYPE);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
      {
        this.layoutType = ((Double)converted).intValue();
        this.flexView.setLayoutType(this.layoutType);
      }
    }
    value = super.getTable(PROP_LAYER_TYPE);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
        this.flexView.applyLayerType(((Double)converted).intValue());
    }
    // retainFlowHorizontalAlignment is always present because the constructor defaults it, so
    // rtlAligned is always refreshed here.
    value = super.getTable(PROP_RETAIN_FLOW_HORIZONTAL_ALIGNMENT);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.rtlAligned = (Boolean)converted;
    }
    // Non-flow layouts take reverseDirection as given. Types 2 and 4 go through the RTL flip logic
    // below.
    value = super.getTable(PROP_REVERSE_LAYOUT_DIRECTION);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
      {
        this.reverseDirection = (Boolean)converted;
        // The type read back from the view, so this step sees the value set a few lines above.
        int currentLayout = this.flexView.getLayoutType();
        if ((currentLayout != 2) && (currentLayout != 4))
        {
          this.flexView.setReverseLayoutDirection(this.reverseDirection);
        }
        else
        {
          // Flow layouts may need the direction flipped to account for right-to-left mirroring
          boolean flip;
          // Traces: with RTL off and mirrored false, flip is false and the direction is applied
          // unchanged. With RTL on, rtlAligned false and mirrored false, flip is true, so the view
          // gets the inverse of reverseDirection and mirrored becomes true. If mirrored were
          // already true, flip is negated back to false.
          if (!KonyMain.rtlEnabled)
          {
            flip = this.mirrored;
          }
          else
          {
            flip = KonyMain.rtlEnabled && !this.rtlAligned;
            if (this.mirrored)
              flip = !flip;
          }
          // Inverting the direction and toggling mirrored together keeps the getWidget check
          // (reverseDirection != mirrored) consistent with what the view shows.
          if (flip)
          {
            this.flexView.setReverseLayoutDirection(!this.reverseDirection);
            this.mirrored ^= true;
          }
          else
          {
            this.flexView.setReverseLayoutDirection(this.reverseDirection);
          }
        }
      }
    }
    // Position callbacks for subwidgets are registered only on scroll containers. The stored value
    // is ignored otherwise.
    value = super.getTable(PROP_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      // Only a true value turns callbacks on. A false value passes false along with the listener.
      if ((converted != null) && (this.scrollEnabled))
        this.flexView.setScrollPositionCallback(((Boolean)converted).booleanValue(), this.scrollListener);
    }
    value = super.getTable(ATTR_WIDGET_ISVISIBLE);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.applyVisibility(toVisibility((Boolean)converted));
    }
    // Margins are converted to pixels against the parent widget, so they depend on parentWidget
    // being set before the view is built.
    value = super.getTable(ATTR_WIDGET_MARGIN);
    if (value != LuaNil.nil)
      this.flexView.setMargins(convertMarginsToPixels(value, this.parentWidget));
    // Padding is applied only to type-4 layouts, and padding-in-pixel is considered only when
    // padding itself is present.
    if (this.layoutType == 4)
    {
      value = super.getTable(ATTR_WIDGET_PADDING);
      if (value != LuaNil.nil)
      {
        applyPaddingArray(value);
        Object inPixel = super.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
        if (inPixel != LuaNil.nil)
          this.flexView.setPaddingInPixel((Boolean)inPixel);
      }
    }
    value = super.getTable(ATTR_WIDGET_ALIGNMENT);
    if (value != LuaNil.nil)
    {
      // The stored alignment is cast directly to Double. Values 1 through 9 each map to a gravity
      // constant, and any other number takes the same constant as 5.
      switch (((Double)value).intValue())
      {
      case 1:
        this.flexView.setContentGravity(51);
        break;
      case 2:
        this.flexView.setContentGravity(49);
        break;
      case 3:
        this.flexView.setContentGravity(53);
        break;
      case 4:
        this.flexView.setContentGravity(19);
        break;
      case 5:
        this.flexView.setContentGravity(17);
        break;
      case 6:
        this.flexView.setContentGravity(21);
        break;
      case 7:
        this.flexView.setContentGravity(83);
        break;
      case 8:
        this.flexView.setContentGravity(81);
        break;
      case 9:
        this.flexView.setContentGravity(85);
        break;
      default:
        // Unknown alignment values fall back to the value used for 5 instead of being rejected.
        this.flexView.setContentGravity(17);
        break;
      }
    }
    // Horizontal expansion needs both a non-zero container weight and a true hExpand. Vertical
    // expansion below needs only vExpand.
    value = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if ((converted != null) && (((Double)converted).intValue() != 0))
      {
        Object hExpand = super.getTable(ATTR_WIDGET_HEXPAND);
        if ((hExpand != LuaNil.nil) && ((Boolean)hExpand))
          this.flexView.setHExpand(true);
      }
    }
    // A false or unconvertible vExpand leaves the view's setting unchanged instead of clearing it.
    value = super.getTable(ATTR_WIDGET_VEXPAND);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && ((Boolean)converted))
        this.flexView.setVExpand(true);
    }
    value = super.getTable(PROP_SCROLL_DIRECTION);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
      {
        this.scrollDirection = ((Double)converted).intValue();
        this.flexView.setScrollDirection(this.scrollDirection);
      }
    }
    value = super.getTable(PROP_ENABLE_SCROLLING);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setScrollingEnabled((Boolean)converted);
    }
    value = super.getTable(PROP_HORIZONTAL_SCROLL_INDICATOR);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setHorizontalScrollIndicator((Boolean)converted);
    }
    value = super.getTable(PROP_VERTICAL_SCROLL_INDICATOR);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setVerticalScrollIndicator((Boolean)converted);
    }
    value = super.getTable(PROP_PAGING_ENABLED);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setPagingEnabled((Boolean)converted);
    }
    // The stored offset is reapplied without animation each time the view is rebuilt.
    value = super.getTable(PROP_CONTENT_OFFSET);
    if ((value != LuaNil.nil) && (value instanceof LuaTable))
    {
      LuaTable offset = (LuaTable)value;
      long x = FlexLayout.FlexMath.parseDimension(offset.getTable("x"));
      long y = FlexLayout.FlexMath.parseDimension(offset.getTable("y"));
      FlexLayout view = this.flexView;
      if (view != null)
        view.setContentOffset(x, y, false);
    }
    // The content size goes into the flex params, not straight to the view, and takes effect
    // through the layout that reads them.
    value = super.getTable(PROP_CONTENT_SIZE);
    if ((value != LuaNil.nil) && (value instanceof LuaTable))
    {
      LuaTable size = (LuaTable)value;
      this.flexParams.contentWidth = FlexLayout.FlexMath.parseDimension(size.getTable("width"));
      this.flexParams.contentHeight = FlexLayout.FlexMath.parseDimension(size.getTable("height"));
    }
    // Only mode 1 turns on auto-grow height. Other values leave the view's default untouched.
    value = super.getTable(PROP_AUTOGROW_MODE);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if ((converted != null) && (1 == ((Double)converted).intValue()))
        this.flexView.setAutogrowHeight(true);
    }
    // Scroll-only settings are skipped entirely for plain containers, even when their keys are
    // stored.
    if (this.scrollEnabled)
    {
      this.flexView.setScrollStateListener(this);
      value = super.getTable(PROP_SET_FADING_EDGE_LENGTH);
      if (value != LuaNil.nil)
        this.flexView.applyFadingEdgeLength(((Double)value).intValue());
      value = super.getTable(PROP_SHOW_FADING_EDGES);
      if (value != LuaNil.nil)
        this.flexView.setShowFadingEdges((Boolean)value);
      value = super.getTable(PROP_SCROLLING_EVENTS);
      if (value != LuaNil.nil)
      {
        // The dispatcher is attached only when at least one of the four handlers exists, so a
        // table with none of them leaves the view without one.
        readEventFlags((LuaTable)value);
        if ((this.hasOnReachBegin) || (this.hasOnReachEnd) || (this.hasOnPull) || (this.hasOnPush))
          this.flexView.setScrollEventDispatcher(this.scrollEventHandler);
      }
      // Bounce and over-scroll settings share the scroll-only guard. Over-scroll values are
      // truncated to int.
      value = super.getTable(PROP_BOUNCES);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 0);
        if (converted != null)
          this.flexView.setBounces((Boolean)converted);
      }
      value = super.getTable(PROP_ALLOW_HORIZONTAL_BOUNCE);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 0);
        if (converted != null)
          this.flexView.setAllowHorizontalBounce((Boolean)converted);
      }
      value = super.getTable(PROP_ALLOW_VERTICAL_BOUNCE);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 0);
        if (converted != null)
          this.flexView.setAllowVerticalBounce((Boolean)converted);
      }
      // For example, an overScrollX of 12.7 becomes 12 through intValue.
      value = super.getTable(PROP_OVER_SCROLL_X);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 1);
        if (converted != null)
          this.flexView.setOverScrollX(((Double)converted).intValue());
      }
      value = super.getTable(PROP_OVER_SCROLL_Y);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 1);
        if (converted != null)
          this.flexView.setOverScrollY(((Double)converted).intValue());
      }
    }
    // Writes the view's public grouping field directly. The accessibility importance of children
    // is recomputed only on later updates through updateWidgetProperty.
    value = super.getTable(PROP_SHOULD_GROUP);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.shouldGroup = (Boolean)converted;
    }
    // Cast directly to Boolean, so a non-boolean isModalContainer throws here.
    value = super.getTable(PROP_IS_MODAL_CONTAINER);
    if (value != LuaNil.nil)
      this.flexView.modalContainer = (Boolean)value;
    // Registering this object as data source and event listener links the view back to this widget
    // for content and container callbacks.
    this.flexView.setDataSource(this);
    this.flexView.setContainerEventListener(this);
    // Holds the same lock as the synchronized child methods, so the child list cannot change while
    // views are added. widgetState becomes RESTORE first, so calls made from inside this block see
    // a live view.
    synchronized (this)
    {
      this.widgetState = KONY_WIDGET_RESTORE;
      for (int i = 0; i < this.children.size(); i++)
      {
        LuaWidget widget = this.children.get(i);
        widget.setIsFromAppLevelWidget(this.isFromAppLevelWidget);
        widget.setFlexLayoutParams();
        // Child containers of a modal view are marked before their views are built. The decision
        // below then confirms or resets the flag for every child.
        if ((this.flexView.modalContainer) && (widget instanceof ContainerWidget))
          widget.setChildOfModelContainer(true);
        if (widget instanceof UserWidget)
          this.flexView.addChildWithParams(widget.getWidget(), ((UserWidget)widget).widget.flexParams);
        else
          this.flexView.addChildWithParams(widget.getWidget(), widget.flexParams);
        // Non-container children get their blur here. FlexLayout2 children apply their own blur in
        // their applyConfig.
        Object blur = widget.getTable("blur");
        if ((blur != LuaNil.nil) && (!(widget instanceof FlexLayout2)))
          widget.applyBlurOnView(blur);
        // The final flag is true when this view is modal or this container itself sits inside a
        // modal one, and false otherwise.
        if ((!this.flexView.modalContainer) && (!this.childOfModel))
          widget.setChildOfModelContainer(false);
        else
          widget.setChildOfModelContainer(true);
      }
    }
    // The enabled key is applied once here, and the enabled field is replayed again below if it is
    // false.
    value = super.getTable(ATTR_WIDGET_ENABLE);
    if (value != LuaNil.nil)
      setEnabled((Boolean)value);
    value = super.getTable("defaultUnitSize");
    if (value != LuaNil.nil)
      setDefaultUnitSize(value);
    // clipBounds must convert to a boolean. Unconvertible values leave the view's clipping
    // unchanged.
    value = super.getTable(PROP_CLIP_BOUNDS);
    if (value != LuaNil.nil)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setClipChildrenBounds((Boolean)converted);
    }
    // Any non-nil onClick handler makes the view clickable with the shared listener. The handler
    // is looked up by the listener when a click happens.
    if (super.getTable(PROP_ON_CLICK) != LuaNil.nil)
    {
      this.flexView.setClickable(true);
      this.flexView.setOnClickListener(this.clickListener);
    }
    // The base class attaches its event bindings once the view exists.
    setWidgetEvents();
    // Replay a scroll request made before the view existed
    int action = this.pendingAction;
    // A replayed scrollToWidget passes FALSE, so the animated flag is recomputed as false even if
    // the deferred request asked for animation.
    if (action == 1)
      scrollToTop(this.pendingActionArg);
    else if (action == 2)
      scrollToBottom(this.pendingActionArg);
    else if (action == 3)
      scrollToWidget(this.luaWidget, Boolean.FALSE);
    // Weight requested before the view existed is applied now that setWeight can reach the view.
    if (this.weightSet)
      setWeight();
    // Disabling is replayed because setEnabled(false) before the view existed only stored the
    // flag.
    if (!this.enabled)
      setEnabled(this.enabled);
    // Gestures added while in BACKUP exist only in gestureStates and multiTouchStates. Each
    // recognizer is bound to the new view here with its finger count.
    int gestureGroups = this.gestureStates.size();
    for (int i = 0; i < gestureGroups; i++)
    {
      SparseArray<GestureBinding> recognizers = this.gestureStates.valueAt(i);
      for (int j = 0; j < recognizers.size(); j++)
      {
        GestureBinding recognizer = recognizers.valueAt(j);
        this.flexView.addGestureDetector(recognizer.detector, recognizer.fingerCount);
      }
    }
    // Scale gestures are rebound in the same way, from the multi-touch map.
    int scaleGroups = this.multiTouchStates.size();
    for (int i = 0; i < scaleGroups; i++)
    {
      SparseArray<ScaleGestureBinding> recognizers = this.multiTouchStates.valueAt(i);
      for (int j = 0; j < recognizers.size(); j++)
      {
        ScaleGestureBinding recognizer = recognizers.valueAt(j);
        this.flexView.addScaleGestureDetector(recognizer.scaleDetector, recognizer.fingerCount);
      }
    }
    // The hidden flag counts as true only when present and true. The label is built from the whole
    // config table by the base-class helper.
    value = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
    if ((value != LuaNil.nil) && (value instanceof LuaTable))
    {
      LuaTable config = (LuaTable)value;
      Object hidden = config.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
      boolean isHidden = (hidden != LuaNil.nil) && ((Boolean)hidden).booleanValue();
      this.flexView.setAccessibility(getAccessibilityText(config), isHidden);
    }
    // Blur is applied after the children so the container's own blur is set last.
    value = super.getTable(PROP_BLUR);
    if (value != LuaNil.nil)
      applyBlur(value);
    value = super.getTable("enableHapticFeedback");
    if (value != LuaNil.nil)
      setEnableHapticFeedback(value);
    // Pull and push refresh settings apply only to scroll containers, like the block above.
    if (this.scrollEnabled)
    {
      value = super.getTable(PROP_PULL_TO_REFRESH_I18N_KEY);
      // A non-string key is passed as null, which clears the text key instead of failing.
      if (value != LuaNil.nil)
        this.flexView.setPullToRefreshI18NKey(value instanceof String ? (String)value : null);
      value = super.getTable(PROP_RELEASE_TO_PULL_REFRESH_I18N_KEY);
      if (value != LuaNil.nil)
        this.flexView.setReleaseToPullRefreshI18NKey(value instanceof String ? (String)value : null);
      value = super.getTable(PROP_PUSH_TO_REFRESH_I18N_KEY);
      if (value != LuaNil.nil)
        this.flexView.setPushToRefreshI18NKey(value instanceof String ? (String)value : null);
      value = super.getTable(PROP_RELEASE_TO_PUSH_REFRESH_I18N_KEY);
      if (value != LuaNil.nil)
        this.flexView.setReleaseToPushRefreshI18NKey(value instanceof String ? (String)value : null);
      value = super.getTable(PROP_PULL_TO_REFRESH_SKIN);
      if (value != LuaNil.nil)
      {
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        if (skin != null)
          this.flexView.setPullToRefreshSkin(skin);
      }
      value = super.getTable(PROP_PUSH_TO_REFRESH_SKIN);
      if (value != LuaNil.nil)
      {
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        if (skin != null)
          this.flexView.setPushToRefreshSkin(skin);
      }
      // A non-string icon value clears the icon.
      value = super.getTable(PROP_PULL_TO_REFRESH_ICON);
      if (value != LuaNil.nil)
      {
        if (value instanceof String)
          this.flexView.setPullToRefreshIcon((String)value);
        else
          this.flexView.setPullToRefreshIcon(null);
      }
      value = super.getTable(PROP_PUSH_TO_REFRESH_ICON);
      if (value != LuaNil.nil)
      {
        if (value instanceof String)
          this.flexView.setPushToRefreshIcon((String)value);
        else
          this.flexView.setPushToRefreshIcon(null);
      }
      value = super.getTable(PROP_ANIMATE_ICONS);
      if (value != LuaNil.nil)
      {
        Object converted = CommonUtil.convertToType(value, 0);
        if (converted != null)
          this.flexView.setAnimateIcons((Boolean)converted);
        else
          this.flexView.setAnimateIcons(false);
      }
    }
    // Automation ids are attached to the outer view, the one returned to the parent.
    if (KonyMain.idForAutomationEnabled)
      setWidgetID(this.flexView.getOuterView());
  }

  /**
   * Reads the native view directly, so it is valid only while the view exists.
   */
  @Override
  protected final int getViewHeight()
  {
    return this.flexView.getHeight();
  }

  @Override
  public final int getWidgetState()
  {
    return this.widgetState;
  }

  /**
   * The view is made focusable in touch mode only for the requestFocus call and then reverted, so
   * taps do not give it focus afterwards.
   */
  @Override
  public final void setFocus()
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.setFocusableInTouchMode(true);
      this.flexView.requestFocus();
      this.flexView.setFocusableInTouchMode(false);
    }
  }

  /**
   * Traces: enabled with 150 applies 100. Enabled with 40 applies 40. Disabled with 40, or enabled
   * with -5, clears the blur and stores 0. Enabled with exactly 0 changes nothing on the view, but
   * stores 0. Missing or wrongly typed entries leave everything unchanged.
   */
  private void applyBlur(Object config)
  {
    if ((config != null) && (config != LuaNil.nil) && (config instanceof LuaTable))
    {
      LuaTable blur = (LuaTable)config;
      Object enabled = blur.getTable("enabled");
      Object amount = blur.getTable("value");
      if ((enabled != null) && (enabled != LuaNil.nil) && (enabled instanceof Boolean) && (amount != null)
          && (amount != LuaNil.nil) && (amount instanceof Double))
      {
        this.mBlurEnabled = (Boolean)enabled;
        float blurValue = ((Double)amount).floatValue();
        this.mBlurValue = blurValue;
        boolean blurEnabled = this.mBlurEnabled;
        // A value above 100 is clamped only in the stored field, and the clamped field is what the
        // view receives.
        if ((blurEnabled) && (blurValue > 0.0F))
        {
          if (blurValue > 100.0F)
            this.mBlurValue = 100.0F;
          this.flexView.applyBlur(this.mBlurValue);
          return;
        }
        // Zero with blur enabled falls through both branches, so an existing blur on the view
        // stays.
        if ((!blurEnabled) || (blurValue < 0.0F))
        {
          this.mBlurValue = 0.0F;
          this.flexView.clearBlur();
        }
      }
    }
  }

  /**
   * The flag is stored even without a view, so applyConfig applies it when the view is built.
   */
  @Override
  public final void setVisibility(boolean visible)
  {
    super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
    if (this.widgetState == KONY_WIDGET_RESTORE)
      this.flexView.applyVisibility(toVisibility(visible));
  }

  /**
   * Each widget is registered by id with this container's parent, with this container unless
   * skipOwnAttach is set, and as an input with a ContainerWidget2 parent. Containers that allow
   * propagation also register their direct children and subWidgets. Entries equal to this
   * container are skipped.
   */
  @Override
  public final void registerChildWidgets(Object[] widgets, boolean skipOwnAttach)
  {
    for (int i = 0; i < widgets.length; i++)
    {
      if (widgets[i] != LuaNil.nil)
      {
        LuaWidget widget = (LuaWidget)widgets[i];
        if (widget != this)
        {
          // Input registration needs a ContainerWidget2 parent. Other parents receive only the id
          // mapping on the next line.
          if ((this.parentWidget != null) && (widget.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
            ((ContainerWidget2)this.parentWidget).registerInputWidget(widget);
          if (this.parentWidget != null)
            this.parentWidget.attachParent(widget.getID(), widget);
          if (!skipOwnAttach)
            attachChild(widget.getID(), widget);
          // Only one level of children and subWidgets is expanded here. Deeper descendants are
          // assumed to already be in the nested container's subWidgets.
          if (widget instanceof ContainerWidget)
          {
            ContainerWidget container = (ContainerWidget)widget;
            if (container.canPropagateChildrenToParent())
            {
              for (int j = 0; j < container.children.size(); j++)
              {
                LuaWidget child = container.children.get(j);
                if (this.parentWidget != null)
                {
                  if ((child.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
                    ((ContainerWidget2)this.parentWidget).registerInputWidget(child);
                  this.parentWidget.attachParent(child.getID(), child);
                }
                attachChild(child.getID(), child);
              }
              if (!container.subWidgets.isEmpty())
              {
                for (int j = 0; j < container.subWidgets.size(); j++)
                {
                  LuaWidget child = container.subWidgets.get(j);
                  if (this.parentWidget != null)
                  {
                    if ((child.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
                      ((ContainerWidget2)this.parentWidget).registerInputWidget(child);
                    this.parentWidget.attachParent(child.getID(), child);
                  }
                  attachChild(child.getID(), child);
                }
              }
            }
          }
        }
      }
    }
    // Attaching propagates upward so each flex ancestor can resolve descendant ids; nested calls
    // pass false so ancestors also record them in their own subWidgets.
    if (isParentTypeFlex())
      ((ContainerWidget)this.parentWidget).registerChildWidgets(widgets, false);
  }

  /**
   * subWidgets is a list, so registering the same widget twice stores it twice. The id mapping
   * goes to the inherited table lookup that getChildWidget reads.
   */
  private void attachChild(String id, LuaWidget widget)
  {
    this.subWidgets.add(widget);
    super.attachParent(id, widget);
  }

  /**
   * Used only with an id first. Calls made with a widget first, such as detachChild(widget, null),
   * go to an inherited overload.
   */
  private void detachChild(String id, LuaWidget widget)
  {
    this.subWidgets.remove(widget);
    super.attachParent(id, null);
  }

  /**
   * Synchronized with applyConfig and the other child-list methods. Model state changes on the
   * caller's thread, and views are added on the main thread only when one already exists.
   */
  public final synchronized void addChildren(Object[] args)
  {
    if (args == null)
      return;
    // The template touch listener is notified before the children change.
    if (this.templateTouchListener != null)
      this.templateTouchListener.onTemplateTouch(this);
    // The first argument is the receiver, the rest are the widgets to add
    Object[] children = new Object[args.length - 1];
    LuaWidget widget = null;
    for (int i = 1; i < args.length; i++)
    {
      if (args[i] != LuaNil.nil)
      {
        Object child = args[i];
        widget = (LuaWidget)child;
        children[i - 1] = child;
        // A type-4 layout accepts only FlexLayout2 children. Children before the rejected one
        // remain added, because the error is thrown partway through the loop.
        if ((this.layoutType == 4) && (!(widget instanceof FlexLayout2)))
          throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
        this.children.add(widget);
        widget.setParent(this);
        widget.setIsFromAppLevelWidget(this.isFromAppLevelWidget);
        widget.updateHeightChangeListener(this);
        if (widget instanceof FlexLayout2)
        {
          // Example: adding a flex child that holds 2 input fields, then an input TextBox2, raises
          // childInputCount by 3 and calls addInputCount on the parent with 2 and then 1.
          int count = ((FlexLayout2)widget).childInputCount;
          if (count > 0)
          {
            this.childInputCount += count;
            if (this.parentWidget instanceof ContainerWidget2)
              ((ContainerWidget2)this.parentWidget).addInputCount(count);
          }
        }
        else if ((widget.getType().intern() == "TextBox2") && (widget.isInputWidget()))
        {
          this.childInputCount++;
          if (this.parentWidget instanceof ContainerWidget2)
            ((ContainerWidget2)this.parentWidget).addInputCount(1);
        }
        // Responsive children are tracked so their lifecycle callbacks can be reached later.
        if ((widget instanceof FlexLayout2) && (((FlexLayout2)widget).responsiveLayout))
          this.responsiveChildren.add((FlexLayout2)widget);
      }
    }
    // Modal (isMaster) containers keep their children out of their ancestors' id maps.
    if (!this.modelContainer)
      registerChildWidgets(children, true);
    // Without a view, only the model changes. applyConfig adds the views later from the children
    // list.
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      // widget holds the last non-nil argument, so only that child's lifecycle setup runs here.
      // Responsive children also run it inside their own getWidget.
      if ((widget instanceof FlexLayout2) && (((FlexLayout2)widget).responsiveLayout))
        ((FlexLayout2)widget).runLifecycleSetup();
      // The full args array is handed on, with slot 0 still the receiver.
      KonyMain.runOnMainThread(new RestoreArgsRunnable(this, args));
    }
  }

  /**
   * Returns the clamped index. For example, with 3 children an index of 7 becomes 3 (append) and
   * -2 becomes 0. moveChild passes the returned index to attachChildView.
   */
  private int insertChild(Object child, int index)
  {
    LuaWidget widget = (LuaWidget)child;
    if ((this.layoutType == 4) && (!(widget instanceof FlexLayout2)))
      throw new LuaError(100, "Error", "can't add invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
    int size = this.children.size();
    // Clamping means an out-of-range index never throws here.
    if (index < 0)
      index = 0;
    else if (index > size)
      index = size;
    this.children.add(index, widget);
    widget.setParent(this);
    widget.setIsFromAppLevelWidget(this.isFromAppLevelWidget);
    widget.updateHeightChangeListener(this);
    boolean isFlex = widget instanceof FlexLayout2;
    if (isFlex)
    {
      int count = ((FlexLayout2)widget).childInputCount;
      if (count > 0)
      {
        this.childInputCount += count;
        if (this.parentWidget instanceof ContainerWidget2)
          ((ContainerWidget2)this.parentWidget).addInputCount(count);
      }
    }
    else if (widget.getType().intern() == "TextBox2")
    {
      if (widget.isInputWidget())
      {
        this.childInputCount++;
        if (this.parentWidget instanceof ContainerWidget2)
          ((ContainerWidget2)this.parentWidget).addInputCount(1);
      }
    }
    // Registration happens before lifecycle setup, so addWidgets callbacks can already resolve the
    // new child by id from ancestors.
    if (!this.modelContainer)
      registerChildWidgets(new Object[] { child }, true);
    // A responsive child added while this view exists runs its addWidgets and init at once,
    // instead of waiting for its own getWidget.
    if (isFlex)
    {
      FlexLayout2 layout = (FlexLayout2)widget;
      if (layout.responsiveLayout)
      {
        this.responsiveChildren.add(layout);
        if (this.widgetState == KONY_WIDGET_RESTORE)
          layout.runLifecycleSetup();
      }
    }
    return index;
  }

  /**
   * Nil or null children are ignored. The view insert is posted to the main thread with the
   * clamped position from insertChild.
   */
  public final synchronized void addChildAt(Object child, int index)
  {
    if ((child != null) && (child != LuaNil.nil))
    {
      if (this.templateTouchListener != null)
        this.templateTouchListener.onTemplateTouch(this);
      int position = insertChild(child, index);
      if (this.widgetState == KONY_WIDGET_RESTORE)
        KonyMain.runOnMainThread(new RestoreValueRunnable(this, child, position));
    }
  }

  /**
   * The child's flex params are rebuilt before its view is added. A UserWidget contributes the
   * params of its inner widget.
   */
  private void attachChildView(Object child, int index)
  {
    if ((child != null) && (child != LuaNil.nil))
    {
      LuaWidget widget = (LuaWidget)child;
      widget.setFlexLayoutParams();
      if (widget instanceof UserWidget)
      {
        // The model index is clamped to the native child count, which can be lower if some views
        // are not added yet.
        this.flexView.addChildAtWithParams(widget.getWidget(), getChildConvertedIndex(index), ((UserWidget)widget).widget.flexParams);
        return;
      }
      this.flexView.addChildAtWithParams(widget.getWidget(), getChildConvertedIndex(index), widget.flexParams);
    }
  }

  /**
   * Undoes the input count for a removed child and clears its id from the inherited table. An
   * input TextBox2 decrements by one only while the count is positive. A FlexLayout2 child
   * subtracts its whole count.
   */
  private void releaseChildCount(LuaWidget widget)
  {
    if ((widget != null) && (widget.getType().intern() == "TextBox2"))
    {
      if (widget.isInputWidget())
      {
        int count = this.childInputCount;
        if (count > 0)
        {
          this.childInputCount = count - 1;
          if (this.parentWidget instanceof ContainerWidget2)
            ((ContainerWidget2)this.parentWidget).removeInputCount(1);
        }
      }
    }
    else if (widget instanceof FlexLayout2)
    {
      // For example, removing a nested container that holds 2 input fields drops this count by 2
      // and calls removeInputCount(2) on a ContainerWidget2 parent.
      int count = ((FlexLayout2)widget).childInputCount;
      if (count > 0)
      {
        this.childInputCount -= count;
        if (this.parentWidget instanceof ContainerWidget2)
          ((ContainerWidget2)this.parentWidget).removeInputCount(count);
      }
    }
    // Clearing the id means getChildWidget stops finding the removed widget through this
    // container.
    super.attachParent(widget.getID(), null);
  }

  /**
   * Removes the widget from the model only. A widget that is not a direct child is detached from
   * its real container, and false is returned. The native view is removed separately in
   * restoreState.
   */
  @Override
  protected final boolean isValidParent(Object child)
  {
    LuaWidget widget = (LuaWidget)child;
    // Vector.remove returns false when the widget is absent, which is how non-children are
    // detected.
    if (!this.children.remove(widget))
    {
      LuaWidget parent = widget.getParent();
      if ((parent != null) && (parent != this) && (parent instanceof ContainerWidget))
        ((ContainerWidget)parent).detachChild(widget, null);
      return false;
    }
    // Counts are released before the id cleanup in detachChildren, so the ancestors' totals drop
    // first.
    releaseChildCount(widget);
    detachChildren(new Object[] { child }, true);
    return true;
  }

  @Override
  public final int getInputChildCount()
  {
    return this.childInputCount;
  }

  /**
   * A null list is treated as nothing to remove.
   */
  public final synchronized void removeAllChildren()
  {
    if (this.children == null)
      return;
    for (int i = 0; i < this.children.size(); i++)
      releaseChildCount(this.children.get(i));
    // Detach runs on the still-populated list, then a copy is taken for the UI task before
    // clearing, so the task can remove the views after children is empty.
    detachChildren(this.children.toArray(), true);
    ArrayList removed = new ArrayList<>(this.children);
    this.children.clear();
    if (this.widgetState == KONY_WIDGET_RESTORE)
      KonyMain.runOnMainThread(new ChildRemovalRunnable(this, removed));
  }

  /**
   * Runs the view-side removal: the native view is dropped, the height listener is unhooked and
   * the widget is cleaned up. The second argument is not read.
   */
  @Override
  protected final void restoreState(Object child, Object unused)
  {
    if ((child != null) && (child != LuaNil.nil))
    {
      LuaWidget widget = (LuaWidget)child;
      this.flexView.removeChild(widget.getWidget());
      // The parent is cleared only if it still points here and the widget is not back in the list,
      // so a widget re-added before this runs keeps its parent.
      if ((widget.getParent() == this) && (!this.children.contains(widget)))
        widget.setParent(null);
      widget.updateHeightChangeListener(null);
      widget.cleanup();
    }
  }

  /**
   * Returns null for an out-of-range index or an empty slot. Otherwise it returns a one-element
   * array holding the widget that was detached.
   */
  public final synchronized Object[] removeChildAt(int index)
  {
    int size = this.children.size();
    Object[] removed = null;
    if ((index >= 0) && (index < size))
    {
      LuaWidget widget = this.children.get(index);
      if (widget != null)
      {
        // This call resolves to the inherited widget-first overload, not the private id-first
        // detachChild.
        detachChild(widget, null);
        removed = new Object[] { widget };
      }
    }
    return removed;
  }

  /**
   * A non-empty list is returned as one table of the children in order. An empty list returns an
   * empty Vector instead of a table.
   */
  public final synchronized Object[] copyChildrenTable()
  {
    if ((this.children != null) && (this.children.size() > 0))
    {
      ArrayList<LuaWidget> children = new ArrayList<>(this.children);
      Collections.copy(children, this.children);
      Vector vector = new Vector<>(children);
      LuaTable table = new LuaTable();
      table.addAll(vector);
      return new Object[] { table };
    }
    return new Object[] { new Vector<>() };
  }

  /**
   * Walks up the chain of FlexLayout2 ancestors first (they always detach from their own
   * subWidgets), then removes each widget and the direct children and subWidgets of nested
   * FlexLayout2 widgets from this container's parent and subWidgets.
   */
  private void detachChildren(Object[] widgets, boolean skipOwnDetach)
  {
    // Recursion stops at the first ancestor that is not a FlexLayout2. This mirrors the upward
    // propagation in registerChildWidgets.
    if (this.parentWidget instanceof FlexLayout2)
      ((FlexLayout2)this.parentWidget).detachChildren(widgets, false);
    for (int i = 0; i < widgets.length; i++)
    {
      if (widgets[i] != LuaNil.nil)
      {
        Object child = widgets[i];
        if (child != null)
        {
          LuaWidget widget = (LuaWidget)child;
          if (widget != this)
          {
            if ((widget.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
              ((ContainerWidget2)this.parentWidget).unregisterInputWidget(widget);
            if (this.parentWidget != null)
              this.parentWidget.attachParent(widget.getID(), null);
            if (!skipOwnDetach)
              detachChild(widget.getID(), widget);
            // Only FlexLayout2 children are expanded here, whereas registration expands any
            // container that allows propagation.
            if (widget instanceof FlexLayout2)
            {
              ContainerWidget container = (FlexLayout2)widget;
              for (int j = 0; j < container.children.size(); j++)
              {
                LuaWidget nested = container.children.get(j);
                if ((nested.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
                  ((ContainerWidget2)this.parentWidget).unregisterInputWidget(nested);
                if (this.parentWidget != null)
                  this.parentWidget.attachParent(nested.getID(), null);
                detachChild(nested.getID(), nested);
              }
              if (!container.subWidgets.isEmpty())
              {
                for (int j = 0; j < container.subWidgets.size(); j++)
                {
                  LuaWidget nested = container.subWidgets.get(j);
                  if ((nested.isInputWidget()) && (this.parentWidget instanceof ContainerWidget2))
                    ((ContainerWidget2)this.parentWidget).unregisterInputWidget(nested);
                  if (this.parentWidget != null)
                    this.parentWidget.attachParent(nested.getID(), null);
                  detachChild(nested.getID(), nested);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builds the view on first use, or after cleanup, and caches the outer view. Later calls return
   * the cache after the lifecycle check. Under a flex parent the flex params are used directly.
   * Under other parents the view also gets linear-layout params, and its flex params are
   * recomputed first.
   */
  @Override
  public final View getWidget()
  {
    // Pending addWidgets and init callbacks run before anything is built, so children they add are
    // present when applyConfig runs.
    if (this.responsiveLayout)
      runLifecycleSetup();
    // Once cached, the events, effects and initial scroll below are not repeated.
    if (this.widgetView != null)
      return this.widgetView;
    // Under a flex parent the skin is refreshed right after configuration. Under other parents the
    // layout params are refreshed instead, even when the view already existed.
    if (this.parentWidget instanceof FlexLayout2)
    {
      if (this.widgetState == KONY_WIDGET_BACKUP)
      {
        this.flexView = new FlexLayout(KonyMain.getActContext());
        this.widgetView = this.flexView;
        this.flexView.setFlexParams(this.flexParams);
        applyConfig();
        this.flexView.refreshSkin();
      }
      installTouchListener();
      this.widgetView = this.flexView.getOuterView();
    }
    else
    {
      if (this.widgetState == KONY_WIDGET_BACKUP)
      {
        // Both dimensions of the wrapper params are -2, set before the flex params are applied.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        this.flexView = new FlexLayout(KonyMain.getActContext());
        this.flexView.setLayoutParams(params);
        setFlexLayoutParams();
        this.flexView.setFlexParams(this.flexParams);
        applyConfig();
      }
      // Runs whether or not the view was rebuilt, so updated flex params reach a view kept from a
      // BACKUP-to-RESTORE cycle.
      this.flexView.refreshLayoutParams();
      installTouchListener();
      this.widgetView = this.flexView.getOuterView();
    }
    setWidgetEvents();
    applyFlexEffects();
    // An initial scroll is posted for type 3 when reversed, and for type 2 when reverseDirection
    // differs from mirrored. For example, type 2 with reverseDirection false after an RTL flip
    // (mirrored true) schedules it.
    if ((this.scrollEnabled) && (((this.flexView.getLayoutType() == 3) && (this.reverseDirection)) || ((this.flexView.getLayoutType() == 2) && (this.reverseDirection != this.mirrored))))
      this.flexView.post(new InitialScrollTask(this));
    return this.widgetView;
  }

  @Override
  public final String toString()
  {
    return "LuaFlexContainer: " + super.getTable(ATTR_WIDGET_ID);
  }

  @Override
  public final LuaWidget getParent()
  {
    return this.parentWidget;
  }

  /**
   * Applies only when the flex view itself, not a wrapper, is a direct child of the given layout.
   * It is detached and fully cleaned up.
   */
  @Override
  public final void onAttachLayout(LinearLayout layout)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && (this.flexView.getParent() == layout) && (layout != null))
    {
      layout.removeView(this.flexView);
      cleanup();
    }
  }

  /**
   * When the new listener is a ContainerWidget2 or a TabPane, Segment or SegmentUI2 widget, every
   * child and subWidget is registered with it by id (unless this is a master container), and
   * inputs are registered with ContainerWidget2 listeners.
   */
  @Override
  public final void updateHeightChangeListener(LuaWidget listener)
  {
    super.updateHeightChangeListener(listener);
    if (listener != null)
    {
      String type = listener.getType().intern();
      boolean isScrollParent = listener instanceof ContainerWidget2;
      // Type names are compared by identity after intern(), matching the interned literals.
      if ((isScrollParent) || (type == "TabPane") || (type == "Segment") || (type == "SegmentUI2"))
      {
        for (LuaWidget child : this.children)
        {
          if ((child.isInputWidget()) && (isScrollParent))
            ((ContainerWidget2)listener).registerInputWidget(child);
          if (!this.modelContainer)
            listener.attachParent(child.getID(), child);
        }
        for (LuaWidget child : this.subWidgets)
        {
          if ((child.isInputWidget()) && (isScrollParent))
            ((ContainerWidget2)listener).registerInputWidget(child);
          if (!this.modelContainer)
            listener.attachParent(child.getID(), child);
        }
      }
    }
  }

  /**
   * Stores weightSet even without a view, so applyConfig replays it. The weight is clamped to 100
   * and scaled to a fraction: 150 gives 1.0 and 25 gives 0.25. Zero or negative weights are
   * ignored.
   */
  @Override
  public final void setWeight()
  {
    this.weightSet = true;
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      Object value = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
      if (value != LuaNil.nil)
      {
        float weight = ((Double)value).floatValue();
        if (weight > 0.0F)
        {
          // The clamp keeps the scaled weight at or below 1.0.
          if (weight > 100.0F)
            weight = 100.0F;
          // Weight is applied only when the view is not laid out with flex params.
          if (!(this.flexView.getLayoutParams() instanceof FlexLayoutParams))
            this.flexView.applyWeight(weight / 100.0F);
        }
      }
    }
  }

  /**
   * Children are cleaned before this view is released. State returns to BACKUP, so the next
   * getWidget rebuilds and reconfigures everything from the property table.
   */
  @Override
  public final void cleanup()
  {
    super.cleanup();
    for (int i = 0; i < this.children.size(); i++)
      this.children.get(i).cleanup();
    FlexLayout view = this.flexView;
    if (view != null)
      view.release();
    this.flexView = null;
    this.luaWidget = null;
    this.touchHelper = null;
    this.mirrored = false;
    // Back in BACKUP, setters store values only, and scroll requests are deferred again.
    this.widgetState = KONY_WIDGET_BACKUP;
  }

  /**
   * Delegates entirely to the parent, so a parent must be set.
   */
  @Override
  public final int getWidth()
  {
    return this.parentWidget.getWidth();
  }

  /**
   * Every read on a responsive container runs lifecycle setup, which does nothing once
   * lifecycleState reaches INITIALIZED. Two keys are computed; all others read the inherited
   * table.
   */
  @Override
  public final Object getTable(Object key)
  {
    if (this.responsiveLayout)
      runLifecycleSetup();
    String name = ((String)key).intern();
    Object result;
    // Builds a fresh table from the stored measured pixel sizes converted to dp. A missing
    // dimension is left out instead of being set to zero.
    if (name == PROP_CONTENT_SIZE_MEASURED)
    {
      LuaTable size = new LuaTable();
      result = size;
      Object width = super.getTable(PROP_CONTENT_MEASURED_WIDTH);
      if (width != LuaNil.nil)
        size.setTable("width", CommonUtil.pxToDp((Integer)width));
      Object height = super.getTable(PROP_CONTENT_MEASURED_HEIGHT);
      if (height != LuaNil.nil)
        size.setTable("height", CommonUtil.pxToDp((Integer)height));
    }
    else if (name == ATTR_WIDGET_PARENT)
    {
      result = super.getTable(name);
      // The parent is reported as null when a controller name is set. That lookup goes back
      // through this method and takes the plain branch.
      if (getTable("_voltmxControllerName") != LuaNil.nil)
        result = null;
    }
    else
    {
      result = super.getTable(name);
    }
    return result;
  }

  /**
   * addWidgets and init are accepted only at construction. Later attempts to set them are silently
   * dropped.
   */
  @Override
  public final void setTable(Object key, Object value)
  {
    String name = ((String)key).intern();
    // Other keys are stored first, so a handler that reads the table sees the new value.
    if ((name != PROP_ADD_WIDGETS) && (name != PROP_INIT))
    {
      super.setTable(key, value);
      if (this.widgetState == KONY_WIDGET_RESTORE)
        onPropertyChanged(key, value);
    }
  }

  // Applies a property change to the live view; keys not handled here go to the base class.
  @Override
  protected final void updateWidgetProperty(Object key, Object value)
  {
    // Without a view nothing is applied, because applyConfig reads the stored value when the view
    // is built. Each handled key returns early. A key whose branch has an extra condition that
    // fails falls through to the later checks and, in the end, to the base class.
    if (this.widgetState == KONY_WIDGET_BACKUP)
      return;
    String name = ((String)key).intern();
    // Setting a skin removes any ripple background, both on the view and in the table, so the two
    // never compete. A nil value clears the skin.
    if ((name == ATTR_WIDGET_SKIN) && (!isSkinOverridden()))
    {
      if ((value != LuaNil.nil) && (value != null))
      {
        this.flexView.setRippleBackground(null);
        super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        if (skin != null)
          setWidgetSkin(skin);
        return;
      }
      setWidgetSkin(null);
      return;
    }
    if ((name == ATTR_WIDGET_FOCUS_SKIN) && (!isSkinOverridden()))
    {
      if ((value != LuaNil.nil) && (value != null))
      {
        this.flexView.setRippleBackground(null);
        super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        if (skin != null)
          setFocusSkin(skin);
        return;
      }
      setFocusSkin(null);
      return;
    }
    // Weight changes reach the view only after setWeight has been called once.
    if ((name == ATTR_WIDGET_CONTAINER_WEIGHT) && (value != LuaNil.nil) && (this.weightSet))
    {
      setWeight();
      return;
    }
    if (name == ATTR_WIDGET_ISVISIBLE)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.applyVisibility(toVisibility((Boolean)converted));
      return;
    }
    // The layout params are marked invalid before being refreshed, so the view recomputes them
    // instead of reusing the cached params.
    if ((name == ATTR_WIDGET_MARGIN) && (value != LuaNil.nil))
    {
      this.flexView.setMargins(convertMarginsToPixels(value, this.parentWidget));
      FlexLayout view = this.flexView;
      // Without this flag, refreshLayoutParams could keep the old margins.
      view.layoutParamsValid = false;
      view.refreshLayoutParams();
      return;
    }
    // Padding updates apply only to type-4 layouts. For other types the key falls through to the
    // base class.
    if ((this.layoutType == 4) && (name == ATTR_WIDGET_PADDING) && (value != LuaNil.nil))
    {
      applyPaddingArray(value);
      this.flexView.requestLayout();
      return;
    }
    if ((name == PROP_CLIP_BOUNDS) && (value != LuaNil.nil))
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
        this.flexView.setClipChildrenBounds((Boolean)converted);
      return;
    }
    // A change to the same type is ignored. Leaving type 4 rebuilds every child's flex params.
    // Entering type 4 checks every child and switches it to responsive params. For example,
    // switching a container holding a Label to type 4 throws, and layoutType stays unchanged.
    if ((name == PROP_LAYOUT_TYPE) && (value != LuaNil.nil))
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted == null)
        return;
      int newType = ((Double)converted).intValue();
      if (newType == this.layoutType)
        return;
      // The old type is checked before the field is overwritten, so the reset depends on the
      // previous value.
      if (this.layoutType == 4)
      {
        for (LuaWidget widget : this.children)
          widget.setFlexLayoutParams();
      }
      // Children validated before a failing one already have responsive params when the error is
      // thrown.
      if (newType == 4)
      {
        for (LuaWidget widget : this.children)
        {
          if (!(widget instanceof FlexLayout2))
            throw new LuaError(100, "Error", "can't convert to ResponsiveLayout due to invalid type of child widget:" + widget.getTable(ATTR_WIDGET_ID));
          widget.setResponsiveFlexLayoutParams();
        }
      }
      this.layoutType = newType;
      this.flexView.setLayoutType(newType);
      this.flexView.requestLayout();
      return;
    }
    if ((name == PROP_LAYER_TYPE) && (value != LuaNil.nil))
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
        this.flexView.applyLayerType(((Double)converted).intValue());
      return;
    }
    // Runtime scroll changes go straight to the view. isScrollContainer itself is not re-evaluated
    // here.
    if (name == PROP_ENABLE_SCROLLING)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setScrollingEnabled((Boolean)converted);
      return;
    }
    if (name == PROP_SCROLL_DIRECTION)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if ((converted != null) && (converted != LuaNil.nil))
      {
        this.scrollDirection = ((Double)converted).intValue();
        this.flexView.setScrollDirection(this.scrollDirection);
      }
      return;
    }
    // Non-table offsets are ignored, and the offset is applied without animation. setContentOffset
    // is the animated route.
    if (name == PROP_CONTENT_OFFSET)
    {
      if (value instanceof LuaTable)
      {
        LuaTable offset = (LuaTable)value;
        long x = FlexLayout.FlexMath.parseDimension(offset.getTable("x"));
        long y = FlexLayout.FlexMath.parseDimension(offset.getTable("y"));
        FlexLayout view = this.flexView;
        if (view != null)
          view.setContentOffset(x, y, false);
      }
      return;
    }
    // Like applyConfig, this updates only the flex params and does not request a layout.
    if (name == PROP_CONTENT_SIZE)
    {
      if (value instanceof LuaTable)
      {
        LuaTable size = (LuaTable)value;
        this.flexParams.contentWidth = FlexLayout.FlexMath.parseDimension(size.getTable("width"));
        this.flexParams.contentHeight = FlexLayout.FlexMath.parseDimension(size.getTable("height"));
      }
      return;
    }
    if (name == PROP_HORIZONTAL_SCROLL_INDICATOR)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setHorizontalScrollIndicator((Boolean)converted);
      return;
    }
    if (name == PROP_VERTICAL_SCROLL_INDICATOR)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setVerticalScrollIndicator((Boolean)converted);
      return;
    }
    if (name == PROP_PAGING_ENABLED)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setPagingEnabled((Boolean)converted);
      return;
    }
    // A nil onClick leaves the view clickable with the existing listener.
    if (name == PROP_ON_CLICK)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setClickable(true);
        this.flexView.setOnClickListener(this.clickListener);
      }
      return;
    }
    // Fading-edge keys on a non-scroll container fall through to the base class. The value is cast
    // directly to Double.
    if ((name == PROP_SET_FADING_EDGE_LENGTH) && (this.scrollEnabled))
    {
      this.flexView.applyFadingEdgeLength(((Double)value).intValue());
      return;
    }
    if ((name == PROP_SHOW_FADING_EDGES) && (this.scrollEnabled))
    {
      this.flexView.setShowFadingEdges((Boolean)value);
      return;
    }
    // A nil value clears the label and unhides the view. Any other non-table value is ignored.
    if (name == ATTR_WIDGET_ACCESSIBILITY_CONFIG)
    {
      if ((value == null) || (!(value instanceof LuaTable)))
      {
        if ((value == null) || (value == LuaNil.nil))
          this.flexView.setAccessibility("", false);
        return;
      }
      LuaTable config = (LuaTable)value;
      Object hidden = config.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
      boolean isHidden = (hidden != LuaNil.nil) && ((Boolean)hidden).booleanValue();
      String label = getAccessibilityText(config);
      this.flexView.setAccessibility(label, isHidden);
      return;
    }
    // Below API level 21 this key falls through to the base class. A nil value passes null and
    // removes the ripple without touching the skin keys.
    if ((name == ATTR_WIDGET_RIPPLE_BACKGROUND) && (KonyMain.sdkVersion >= 21))
    {
      applyRippleSkin(value != LuaNil.nil ? (LuaTable)value : null);
      if ((value != null) && (value != LuaNil.nil))
      {
        super.setTable(ATTR_WIDGET_SKIN, LuaNil.nil);
        super.setTable(ATTR_WIDGET_FOCUS_SKIN, LuaNil.nil);
        super.setTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES, LuaNil.nil);
      }
      return;
    }
    // Unlike applyConfig, a runtime change applies reverseDirection as given, without the RTL
    // flip, and posts a refresh after requesting layout.
    if (name == PROP_REVERSE_LAYOUT_DIRECTION)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
      {
        this.reverseDirection = (Boolean)converted;
        this.flexView.setReverseLayoutDirection(this.reverseDirection);
        this.flexView.requestLayout();
        this.flexView.post(new ViewRefreshRunnable(this));
      }
      return;
    }
    // Only for scroll containers. An unconvertible value unregisters the callback, and a false
    // value passes false with the listener still attached.
    if (name == PROP_ENABLE_ON_SCROLL_WIDGET_POSITION_FOR_SUBWIDGETS)
    {
      if (this.scrollEnabled)
      {
        Object converted = CommonUtil.convertToType(value, 0);
        if ((converted != null) && (converted != LuaNil.nil))
        {
          this.flexView.setScrollPositionCallback(((Boolean)converted).booleanValue(), this.scrollListener);
          return;
        }
        // Both null and false turn off position reporting.
        this.flexView.setScrollPositionCallback(false, null);
      }
      return;
    }
    if (name == PROP_BLUR)
    {
      applyBlur(value);
      return;
    }
    // A modal change pushes the child-of-modal flag to every descendant. A non-boolean value turns
    // modal mode off if it was on. Either way, the current form's focus area is cleared and its
    // nested containers are laid out again.
    if (name == PROP_IS_MODAL_CONTAINER)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
      {
        boolean modal = (Boolean)converted;
        if (this.flexView.modalContainer != modal)
        {
          this.flexView.modalContainer = modal;
          propagateModelContainer(this, modal);
        }
      }
      else if (this.flexView.modalContainer)
      {
        this.flexView.modalContainer = false;
        propagateModelContainer(this, false);
      }
      // The form refresh runs even when the modal flag did not change.
      if (ContainerWidget2.getCurrent() != null)
      {
        ContainerWidget2.getCurrent().formLayout.setFocusArea((Rect)null, (View)null);
        refreshNestedLayout(ContainerWidget2.getCurrent());
      }
      return;
    }
    if (name == "enableHapticFeedback")
    {
      setEnableHapticFeedback(value);
      return;
    }
    // Clearing resets the four flags only. Setting a table reattaches the dispatcher if any
    // handler exists.
    if (name == PROP_SCROLLING_EVENTS)
    {
      if ((value == null) || (value == LuaNil.nil))
      {
        this.hasOnReachBegin = false;
        this.hasOnReachEnd = false;
        this.hasOnPull = false;
        this.hasOnPush = false;
        return;
      }
      // The value is cast to LuaTable, so a non-table, non-nil value throws here.
      readEventFlags((LuaTable)value);
      if ((this.hasOnReachBegin) || (this.hasOnReachEnd) || (this.hasOnPull) || (this.hasOnPush))
        this.flexView.setScrollEventDispatcher(this.scrollEventHandler);
      return;
    }
    // Refresh text keys are cast directly to String, and null or nil clears them. Unlike
    // applyConfig, this path does not check scrollEnabled.
    if (name == PROP_PULL_TO_REFRESH_I18N_KEY)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setPullToRefreshI18NKey((String)value);
        return;
      }
      this.flexView.setPullToRefreshI18NKey(null);
      return;
    }
    if (name == PROP_RELEASE_TO_PULL_REFRESH_I18N_KEY)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setReleaseToPullRefreshI18NKey((String)value);
        return;
      }
      this.flexView.setReleaseToPullRefreshI18NKey(null);
      return;
    }
    if (name == PROP_PUSH_TO_REFRESH_I18N_KEY)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setPushToRefreshI18NKey((String)value);
        return;
      }
      this.flexView.setPushToRefreshI18NKey(null);
      return;
    }
    if (name == PROP_RELEASE_TO_PUSH_REFRESH_I18N_KEY)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setReleaseToPushRefreshI18NKey((String)value);
        return;
      }
      this.flexView.setReleaseToPushRefreshI18NKey(null);
      return;
    }
    // The resolved skin is passed even when resolution gives null, which clears the refresh skin.
    if (name == PROP_PULL_TO_REFRESH_SKIN)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        this.flexView.setPullToRefreshSkin(skin);
        return;
      }
      this.flexView.setPullToRefreshSkin(null);
      return;
    }
    if (name == PROP_PUSH_TO_REFRESH_SKIN)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        DrawableStyle skin = ThemeManager.resolveThemeStyle(value);
        this.flexView.setPushToRefreshSkin(skin);
        return;
      }
      this.flexView.setPushToRefreshSkin(null);
      return;
    }
    // Icon names are cast to String. A nil value removes the icon.
    if (name == PROP_PULL_TO_REFRESH_ICON)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setPullToRefreshIcon((String)value);
        return;
      }
      this.flexView.setPullToRefreshIcon(null);
      return;
    }
    if (name == PROP_PUSH_TO_REFRESH_ICON)
    {
      if ((value != null) && (value != LuaNil.nil))
      {
        this.flexView.setPushToRefreshIcon((String)value);
        return;
      }
      this.flexView.setPushToRefreshIcon(null);
      return;
    }
    // An unconvertible value turns icon animation off instead of leaving it unchanged.
    if (name == PROP_ANIMATE_ICONS)
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if (converted != null)
      {
        this.flexView.setAnimateIcons((Boolean)converted);
        return;
      }
      this.flexView.setAnimateIcons(false);
      return;
    }
    // Bounce and over-scroll keys on a non-scroll container fall through to the base class.
    if ((name == PROP_BOUNCES) && (this.scrollEnabled))
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setBounces((Boolean)converted);
      return;
    }
    if ((name == PROP_ALLOW_HORIZONTAL_BOUNCE) && (this.scrollEnabled))
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setAllowHorizontalBounce((Boolean)converted);
      return;
    }
    if ((name == PROP_ALLOW_VERTICAL_BOUNCE) && (this.scrollEnabled))
    {
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
        this.flexView.setAllowVerticalBounce((Boolean)converted);
      return;
    }
    if ((name == PROP_OVER_SCROLL_X) && (this.scrollEnabled))
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
        this.flexView.setOverScrollX(((Double)converted).intValue());
      return;
    }
    if ((name == PROP_OVER_SCROLL_Y) && (this.scrollEnabled))
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
        this.flexView.setOverScrollY(((Double)converted).intValue());
      return;
    }
    // Any mode other than 1 turns auto-grow off. forceLayout marks the view to be measured again
    // on the next layout pass.
    if (name == PROP_AUTOGROW_MODE)
    {
      Object converted = CommonUtil.convertToType(value, 1);
      if (converted != null)
      {
        this.flexView.setAutogrowHeight(1 == ((Double)converted).intValue());
        this.flexView.forceLayout();
      }
      return;
    }
    // This branch has no return, so after the ripple is cleared the key continues to the
    // base-class update at the end.
    if ((name == ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES) && (!isSkinOverridden()))
    {
      this.flexView.setRippleBackground(null);
      super.setTable(ATTR_WIDGET_RIPPLE_BACKGROUND, LuaNil.nil);
    }
    else if ((name == ATTR_WIDGET_SHADOW_COLOR) || (name == ATTR_WIDGET_SHADOW_OFFSET) || (name == ATTR_WIDGET_SHADOW_RADIUS))
    {
      // A non-nil shadow value on an overridden skin keeps the current skin object. Otherwise the
      // skin is rebuilt from the table.
      DrawableStyle currentSkin = this.widgetSkin;
      boolean keepCurrent = (value != LuaNil.nil) && (this.widgetSkin != null) && isSkinOverridden();
      setWidgetSkin(keepCurrent ? currentSkin : getSkin());
      return;
    }
    else if (name == PROP_SHOULD_GROUP)
    {
      // Example: grouping on gives each ViewGroup child importance 4 and each other child 2.
      // Grouping off gives every child 1. The container itself is always set to 1. Nothing changes
      // when the flag already matches.
      Object converted = CommonUtil.convertToType(value, 0);
      if ((converted != null) && (converted != LuaNil.nil))
      {
        FlexLayout view = this.flexView;
        boolean group = (Boolean)converted;
        if (view.shouldGroup != group)
        {
          view.shouldGroup = group;
          int childCount = view.getChildCount();
          int importance = 1;
          for (int i = 0; i < childCount; i++)
          {
            View childView = view.getChildAt(i);
            if (view.shouldGroup)
              importance = childView instanceof ViewGroup ? 4 : 2;
            childView.setImportantForAccessibility(importance);
          }
          view.setImportantForAccessibility(1);
        }
      }
      return;
    }
    super.updateWidgetProperty(name, value);
  }

  /**
   * Depth-first over nested containers: each child container's subtree is refreshed before its own
   * view is forced to lay out again and invalidated. Non-container children are skipped.
   */
  private void refreshNestedLayout(LuaWidget widget)
  {
    if (widget instanceof ContainerWidget)
    {
      LuaWidget container = (ContainerWidget)widget;
      int size = container.getChildWidgets().size();
      for (int i = 0; i < size; i++)
      {
        LuaWidget child = (LuaWidget)container.getChildWidgets().get(i);
        if (child instanceof ContainerWidget)
        {
          refreshNestedLayout(child);
          child.getWidget().forceLayout();
          child.getWidget().postInvalidate();
        }
      }
    }
  }

  /**
   * The flag is always stored. With a view, the view's enabled state and its descendant
   * focusability are switched between two constants.
   */
  @Override
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.setEnabled(enabled);
      if (enabled)
      {
        this.flexView.setDescendantFocusability(131072);
        return;
      }
      this.flexView.setDescendantFocusability(393216);
    }
  }

  private void setFocusSkin(DrawableStyle skin)
  {
    this.flexView.setFocusSkin(skin);
    this.flexView.refreshSkin();
  }

  private void setWidgetSkin(DrawableStyle skin)
  {
    this.flexView.setSkin(skin);
    this.flexView.refreshSkin();
  }

  /**
   * Looks the id up in the inherited table, which attachChild fills. Any non-widget value,
   * including nil, gives null.
   */
  @Override
  public final LuaWidget getChildWidget(String id)
  {
    Object child = super.getTable(id);
    if (child instanceof LuaWidget)
      return (LuaWidget)child;
    return null;
  }

  /**
   * Direct children come first, followed by every registered subWidget. A widget registered in
   * both lists appears twice.
   */
  @Override
  public final ArrayList<LuaWidget> getChildWidgets()
  {
    ArrayList<LuaWidget> children = new ArrayList<>(this.children);
    Collections.copy(children, this.children);
    for (int i = 0; i < this.subWidgets.size(); i++)
      children.add((LuaWidget)this.subWidgets.get(i));
    return children;
  }

  /**
   * Each call returns a new empty table. Properties are read through getProperty instead.
   */
  @Override
  public final Hashtable getProperties()
  {
    return new Hashtable<>();
  }

  @Override
  public final Object getProperty(String name)
  {
    return super.getTable(name);
  }

  @Override
  public final String getID()
  {
    return super.getTable(ATTR_WIDGET_ID).toString();
  }

  /**
   * scrollEnabled is set in applyConfig, so before the first view is built a scroll container
   * still reports FlexContainer.
   */
  @Override
  public final String getType()
  {
    if (this.scrollEnabled)
      return "FlexScrollContainer";
    return "FlexContainer";
  }

  /**
   * Ignored without a view. Padding (type 4) and margins are converted to pixels again and
   * applied, then the view is notified, and each child handles the change in list order.
   */
  @Override
  public final void handleOrientationChange(int orientation)
  {
    if (this.widgetState == KONY_WIDGET_BACKUP)
      return;
    if (this.layoutType == 4)
    {
      Object padding = super.getTable(ATTR_WIDGET_PADDING);
      if ((padding != null) && (padding != LuaNil.nil))
      {
        applyPaddingArray(padding);
        this.flexView.requestLayout();
      }
    }
    Object margin = super.getTable(ATTR_WIDGET_MARGIN);
    if ((margin != null) && (margin != LuaNil.nil))
      this.flexView.setMargins(convertMarginsToPixels(margin, this.parentWidget));
    this.flexView.onOrientationChanged();
    for (LuaWidget widget : this.children)
      widget.handleOrientationChange(orientation);
  }

  /**
   * The width is encoded from the integer through parseDimension. Setting the same params object
   * again makes the view lay itself out again.
   */
  @Override
  public final void setWidth(int width)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      ViewGroup.LayoutParams layoutParams = this.flexView.getLayoutParams();
      this.flexParams.width = FlexLayout.FlexMath.parseDimension((double)width);
      // The params object is unchanged; only flexParams was updated before it is assigned again.
      this.flexView.setLayoutParams(layoutParams);
    }
  }

  @Override
  public final void setHeight(int height)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      ViewGroup.LayoutParams layoutParams = this.flexView.getLayoutParams();
      this.flexParams.height = FlexLayout.FlexMath.parseDimension((double)height);
      this.flexView.setLayoutParams(layoutParams);
    }
  }

  /**
   * A unit of -1 means the value is already an encoded Long and is stored as is. Otherwise the
   * value must be a Float and is encoded with the unit. Calls made while in BACKUP are dropped.
   */
  @Override
  public final void setFlexWidth(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      // Passing a non-Long value with unit -1, or a non-Float with another unit, throws
      // ClassCastException.
      if (unit == -1L)
      {
        this.flexParams.width = (Long)value;
        return;
      }
      this.flexParams.width = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  /**
   * A unit of -1 returns the raw encoded width. Other units resolve it against the unit size and
   * parent width. Without a view the result is -1.
   */
  @Override
  public final Object getFlexWidth(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.width;
      double size = FlexLayout.FlexMath.resolve(this.flexParams.width, getUnitSize(), getParentWidth());
      // A resolved value of -2.0 is replaced by the measured width of the view returned by
      // getWidget.
      return size == -2.0D ? (double)getWidget().getMeasuredWidth() : size;
    }
    return -1;
  }

  @Override
  public final void setFlexHeight(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.height = (Long)value;
        return;
      }
      this.flexParams.height = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexHeight(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.height;
      double size = FlexLayout.FlexMath.resolve(this.flexParams.height, getUnitSize(), getParentHeight());
      return size == -2.0D ? (double)getWidget().getMeasuredHeight() : size;
    }
    return -1;
  }

  /**
   * The other flex setters follow the setFlexWidth pattern for their own field.
   */
  @Override
  public final void setFlexTop(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.top = (Long)value;
        return;
      }
      this.flexParams.top = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  /**
   * Vertical fields such as top, bottom, heights and centerY resolve against the parent height.
   * Horizontal ones resolve against the parent width.
   */
  @Override
  public final Object getFlexTop(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.top;
      // Unlike width and height, edge offsets have no measured-size fallback for -2.0.
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.top, getUnitSize(), getParentHeight());
    }
    return -1;
  }

  @Override
  public final void setFlexBottom(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.bottom = (Long)value;
        return;
      }
      this.flexParams.bottom = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexBottom(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.bottom;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.bottom, getUnitSize(), getParentHeight());
    }
    return -1;
  }

  @Override
  public final void setFlexLeft(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.left = (Long)value;
        return;
      }
      this.flexParams.left = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  /**
   * left, right, centerX and the width limits all resolve against the parent width.
   */
  @Override
  public final Object getFlexLeft(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.left;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.left, getUnitSize(), getParentWidth());
    }
    return -1;
  }

  @Override
  public final void setFlexRight(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.right = (Long)value;
        return;
      }
      this.flexParams.right = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexRight(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.right;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.right, getUnitSize(), getParentWidth());
    }
    return -1;
  }

  @Override
  public final void setFlexMaxWidth(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.maxWidth = (Long)value;
        return;
      }
      this.flexParams.maxWidth = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexMaxWidth(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.maxWidth;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.maxWidth, getUnitSize(), getParentWidth());
    }
    return -1;
  }

  @Override
  public final void setFlexMinWidth(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.minWidth = (Long)value;
        return;
      }
      this.flexParams.minWidth = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexMinWidth(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.minWidth;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.minWidth, getUnitSize(), getParentWidth());
    }
    return -1;
  }

  @Override
  public final void setFlexMaxHeight(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.maxHeight = (Long)value;
        return;
      }
      this.flexParams.maxHeight = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexMaxHeight(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.maxHeight;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.maxHeight, getUnitSize(), getParentHeight());
    }
    return -1;
  }

  @Override
  public final void setFlexMinHeight(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.minHeight = (Long)value;
        return;
      }
      this.flexParams.minHeight = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexMinHeight(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.minHeight;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.minHeight, getUnitSize(), getParentHeight());
    }
    return -1;
  }

  /**
   * centerX follows the same encode rule as the other flex setters.
   */
  @Override
  public final void setFlexCenterX(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.centerX = (Long)value;
        return;
      }
      this.flexParams.centerX = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexCenterX(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.centerX;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.centerX, getUnitSize(), getParentWidth());
    }
    return -1;
  }

  @Override
  public final void setFlexCenterY(Object value, long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      this.flexView.getLayoutParams();
      if (unit == -1L)
      {
        this.flexParams.centerY = (Long)value;
        return;
      }
      this.flexParams.centerY = FlexLayout.FlexMath.encode(Double.valueOf(((Float)value).floatValue()), unit);
    }
  }

  @Override
  public final Object getFlexCenterY(long unit)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (unit == -1L)
        return this.flexParams.centerY;
      return (double)FlexLayout.FlexMath.resolve(this.flexParams.centerY, getUnitSize(), getParentHeight());
    }
    return -1;
  }

  /**
   * Reassigns the current params so a change to flexParams takes effect, then asks the current
   * form to lay out again. It does nothing without a view or params.
   */
  @Override
  public final void setWidgetParams()
  {
    FlexLayout view = this.flexView;
    if (view == null)
      return;
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams != null)
    {
      this.flexView.setLayoutParams(layoutParams);
      ContainerWidget2.requestCurrentLayout();
    }
  }

  /**
   * getWidget returns the cached view here, since the state is RESTORE. The index is truncated:
   * 2.7 becomes 2.
   */
  @Override
  public final void setZIndex(float zIndex)
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
    {
      if (getWidget() == null)
        return;
      this.flexView.getLayoutParams();
      // Only the flex params change. No layout is requested here.
      this.flexParams.zIndex = (int)zIndex;
    }
  }

  @Override
  public final float getZIndex()
  {
    if (this.widgetState == KONY_WIDGET_RESTORE)
      return this.flexParams.zIndex;
    return -1.0F;
  }

  /**
   * Replaces the child at index with newChild and returns the old one in a one-element array. It
   * returns null for a nil child, an out-of-range index or an empty slot. With a view the swap is
   * posted to the main thread. Otherwise the model is updated at once.
   */
  public final synchronized Object[] getChildArray(Object newChild, int index)
  {
    Object[] replaced = null;
    if ((newChild != null) && (newChild != LuaNil.nil))
    {
      int size = this.children.size();
      if ((index >= 0) && (index < size))
      {
        LuaWidget widget = this.children.get(index);
        if (widget != null)
        {
          replaced = new Object[] { widget };
          if (this.widgetState == KONY_WIDGET_RESTORE)
          {
            KonyMain.runOnMainThread(new WidgetUpdateRunnable(this, widget, newChild, index));
          }
          else
          {
            // Without a view, removing and inserting are enough, because applyConfig builds views
            // from the children list later.
            isValidParent(widget);
            insertChild(newChild, index);
          }
        }
      }
      return replaced;
    }
    return null;
  }

  /**
   * The old child is removed from the model and then from the view, so the inserted child gets the
   * freed index. Its view is attached at the index insertChild returns.
   */
  public final void moveChild(LuaWidget oldChild, Object newChild, int index)
  {
    if (oldChild == null)
      return;
    isValidParent(oldChild);
    restoreState(oldChild, null);
    attachChildView(newChild, insertChild(newChild, index));
  }

  /**
   * Skipped while views are being restored globally, or while this container has no view.
   */
  public final void postTouchRefresh()
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && (!KonyMain.restoringViews))
      this.flexView.post(new ViewRefreshRunnable2(this));
  }

  /**
   * Always stored, so applyConfig replays it later. Only "%", "dp" and "px" are recognised,
   * without regard to case, and each maps to its encoded unit constant. Other strings are ignored.
   */
  public final void setDefaultUnitSize(Object unit)
  {
    super.setTable("defaultUnitSize", unit);
    if (this.widgetState == KONY_WIDGET_BACKUP)
      return;
    Object converted = CommonUtil.convertToType(unit, 2);
    if (converted != null)
    {
      String unitName = (String)converted;
      // convertToType with type 2 must give a String. A null result skips the whole mapping.
      if (unitName.equalsIgnoreCase("%"))
      {
        this.flexView.setDefaultUnit(536870912L);
        return;
      }
      if (unitName.equalsIgnoreCase("dp"))
      {
        this.flexView.setDefaultUnit(268435456L);
        return;
      }
      if (unitName.equalsIgnoreCase("px"))
        this.flexView.setDefaultUnit(805306368L);
    }
  }

  /**
   * Deferred while no view exists and replayed by applyConfig. For example, scrollToTop then
   * scrollToBottom before the view is built replays only the bottom scroll.
   */
  public final void scrollToTop(int pendingActionArg)
  {
    if (this.widgetState == KONY_WIDGET_BACKUP)
    {
      this.pendingAction = 1;
      this.pendingActionArg = pendingActionArg;
      return;
    }
    this.flexView.scrollToStart(pendingActionArg);
  }

  public final void scrollToBottom(int pendingActionArg)
  {
    if (this.widgetState == KONY_WIDGET_BACKUP)
    {
      this.pendingAction = 2;
      this.pendingActionArg = pendingActionArg;
      return;
    }
    this.flexView.scrollToEnd(pendingActionArg);
  }

  /**
   * A null target is ignored. An unconvertible animate flag counts as false, and the flag is kept
   * in the shared animated field.
   */
  public final void scrollToWidget(Object target, Object animate)
  {
    if (target == null)
      return;
    LuaWidget widget = (LuaWidget)target;
    Object converted = CommonUtil.convertToType(animate, 0);
    this.animated = converted != null ? ((Boolean)converted).booleanValue() : false;
    if (this.widgetState == KONY_WIDGET_BACKUP)
    {
      this.pendingAction = 3;
      this.luaWidget = widget;
      return;
    }
    this.flexView.scrollToView(widget.getWidget(), this.animated);
  }

  /**
   * The offset is stored first, so a later rebuild reapplies it without animation. Non-table
   * offsets are stored but not applied.
   */
  public final void setContentOffset(Object offset, Object animate)
  {
    super.setTable(PROP_CONTENT_OFFSET, offset);
    if (offset instanceof LuaTable)
    {
      LuaTable table = (LuaTable)offset;
      long x = FlexLayout.FlexMath.parseDimension(table.getTable("x"));
      long y = FlexLayout.FlexMath.parseDimension(table.getTable("y"));
      Object converted = CommonUtil.convertToType(animate, 0);
      this.animated = converted == null ? false : ((Boolean)converted).booleanValue();
      if (this.flexView != null)
      {
        CommonUtil.convertToType(converted, 0);
        this.flexView.setContentOffset(x, y, this.animated);
      }
    }
  }

  /**
   * The scroll state listener reports dragging and tracking through these calls. The values are
   * only stored in the table, where scripts can read them.
   */
  @Override
  public final void setDragging(boolean dragging)
  {
    super.setTable(PROP_DRAGGING, dragging);
  }

  @Override
  public final void setTracking(boolean tracking)
  {
    super.setTable(PROP_TRACKING, tracking);
  }

  /**
   * The named handler is called with this container as its only argument. Any exception is logged
   * at level 2 and swallowed, so a failing handler does not stop the scroll event flow.
   */
  @Override
  public final void fireEvent(String eventName)
  {
    Object handler = super.getTable(eventName);
    if (handler != LuaNil.nil)
    {
      try
      {
        ((Function)handler).execute(new Object[] { this });
      }
      catch (Exception e)
      {
        KonyApplication.getLogger().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
      }
    }
  }

  /**
   * The doLayoutEnd handler is not called directly. It is sent as a message to the script thread's
   * handler, with this container under key0 and two extra true flags.
   */
  @Override
  public final void fireProgressEvent()
  {
    Object handler = super.getTable(PROP_DO_LAYOUT_END);
    if (handler != LuaNil.nil)
    {
      Message message = Message.obtain();
      message.what = 1;
      message.obj = (Function)handler;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key0", this);
      bundle.putSerializable("hideProgress", Boolean.TRUE);
      bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
      message.setData(bundle);
      KonyMain.getVmHandler().sendMessage(message);
    }
  }

  /**
   * The copy starts from the copy constructor and copied properties. Each child is cloned with the
   * same prefix and added through addChildren. Slot 0 of the array is left empty for the receiver
   * position that addChildren skips.
   */
  @Override
  public final LuaWidget clone(String idPrefix)
  {
    FlexLayout2 copy = new FlexLayout2(this);
    copy.copyProperties(this);
    if (this.children.size() > 0)
    {
      // One extra slot, because addChildren reads widgets from index 1.
      Object[] children = new Object[this.children.size() + 1];
      for (int i = 0; i < this.children.size(); i++)
      {
        LuaWidget widget = this.children.get(i);
        if (widget instanceof ContainerWidget)
          children[i + 1] = ((ContainerWidget)widget).clone(idPrefix);
        else
          children[i + 1] = widget.clone(idPrefix);
      }
      copy.addChildren(children);
    }
    Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
    if ((visible != LuaNil.nil) && (visible != null))
      copy.setVisibility(((Boolean)visible).booleanValue());
    // For example, prefix "tmp" and id "flx1" give "tmpflx1". Without a prefix the id is kept.
    String id;
    if (idPrefix != null)
      id = idPrefix + getID();
    else
      id = getID();
    copy.setTable(ATTR_WIDGET_ID, id);
    copy.setTable("cloneId", id);
    // The clone's id and cloneId are set before the tree walk, so descendants can see them.
    WidgetCloner.cloneWidgetTree((LuaWidget)copy, (LuaWidget)null, true);
    return copy;
  }

  @Override
  public final LuaWidget getWrappedWidget(LuaWidget parent)
  {
    return attachWidget(parent, false);
  }

  /**
   * Builds a template copy: container children are attached through this method, user widgets
   * through cloneWithWidget and plain widgets through createClone. Gesture recognizers are copied,
   * and left/right properties and padding are swapped when RTL mirroring is required and no swap
   * has been done yet.
   */
  @Override
  public final LuaWidget attachWidget(LuaWidget parent, boolean hasToUpdateModelDataAndEnableControllerClone)
  {
    FlexLayout2 copy = new FlexLayout2(this);
    copy.hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
    copy.copyProperties(this);
    copy.setSegUIWidgetType();
    if (this.children.size() > 0)
    {
      Object[] children = new Object[this.children.size() + 1];
      int i = 0;
      while (i < this.children.size())
      {
        LuaWidget widget = this.children.get(i);
        if (widget instanceof ContainerWidget)
        {
          // Child containers inherit the template touch listener only when they have none of their
          // own.
          if (this.templateTouchListener != null)
          {
            ContainerWidget container = (ContainerWidget)widget;
            if (container.templateTouchListener == null)
              container.templateTouchListener = this.templateTouchListener;
          }
          children[i + 1] = ((ContainerWidget)widget).attachWidget(this, hasToUpdateModelDataAndEnableControllerClone);
        }
        else if (widget instanceof UserWidget)
        {
          children[i + 1] = ((UserWidget)widget).cloneWithWidget(this);
        }
        else
        {
          children[i + 1] = widget.createClone();
        }
        // After the increment, children[i] is the clone just stored at the old i+1, so the flag is
        // set on that clone.
        i++;
        ((LuaWidget)children[i]).hasToUpdateModelDataAndEnableControllerClone = hasToUpdateModelDataAndEnableControllerClone;
      }
      copy.addChildren(children);
    }
    copy.setParent(parent);
    Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
    if ((visible != LuaNil.nil) && (visible != null))
      copy.setVisibility(((Boolean)visible).booleanValue());
    copy.touchLocked = this.touchLocked;
    copyGestureRecognizers(copy, this.gestureStates, this.multiTouchStates);
    // isLayoutSwaped stops a second swap of properties that were already mirrored.
    if ((!this.isLayoutSwaped) && (isMirroringFlexPropertiesRequiredForRTL()))
    {
      copy.swapLeftAndRightProperties();
      Object padding = copy.getTable(ATTR_WIDGET_PADDING);
      if (padding != LuaNil.nil)
      {
        Object swapped = swapRTLPaddingValues(padding);
        copy.setTable(ATTR_WIDGET_PADDING, swapped);
      }
    }
    return copy;
  }

  /**
   * Each recognizer is copied and rebound to the target. Each group is stored under the finger
   * count of the last recognizer copied, not under the source key. Empty groups are skipped.
   */
  private static void copyGestureRecognizers(FlexLayout2 target, SparseArray<SparseArray<GestureBinding>> gestures,
      SparseArray<SparseArray<ScaleGestureBinding>> scaleGestures)
  {
    SparseArray<SparseArray<GestureBinding>> targetGestures = target.gestureStates;
    int groupCount = gestures.size();
    for (int i = 0; i < groupCount; i++)
    {
      GestureBinding recognizer = null;
      SparseArray<GestureBinding> source = gestures.valueAt(i);
      int count = source.size();
      SparseArray<GestureBinding> copies = null;
      for (int j = 0; j < count; j++)
      {
        recognizer = source.valueAt(j).copy(target);
        recognizer.setWidget(target);
        int key = source.keyAt(j);
        if (copies == null)
          copies = new SparseArray<>();
        copies.put(key, recognizer);
      }
      // recognizer stays null for an empty group, so no empty SparseArray is stored.
      if (recognizer != null)
        targetGestures.put(recognizer.fingerCount, copies);
    }
    SparseArray<SparseArray<ScaleGestureBinding>> targetScaleGestures = target.multiTouchStates;
    int scaleGroupCount = scaleGestures.size();
    for (int i = 0; i < scaleGroupCount; i++)
    {
      SparseArray<ScaleGestureBinding> source = scaleGestures.valueAt(i);
      int count = source.size();
      ScaleGestureBinding recognizer = null;
      SparseArray<ScaleGestureBinding> copies = null;
      for (int j = 0; j < count; j++)
      {
        recognizer = source.valueAt(j).copy(target);
        recognizer.setWidget(target);
        int key = source.keyAt(j);
        if (copies == null)
          copies = new SparseArray<>();
        copies.put(key, recognizer);
      }
      if (recognizer != null)
        targetScaleGestures.put(recognizer.fingerCount, copies);
    }
  }

  /**
   * Binding needs a live view. applyConfig rebinds stored recognizers when the view is rebuilt.
   */
  @Override
  public final void bindGestureDetector(GestureDetector detector, int type)
  {
    this.flexView.addGestureDetector(detector, type);
  }

  @Override
  public final void unbindGestureDetector(GestureDetector detector, int type)
  {
    this.flexView.removeGestureDetector(detector, type);
  }

  @Override
  public final void bindScaleDetector(ScaleGestureDetector detector, int type)
  {
    this.flexView.addScaleGestureDetector(detector, type);
  }

  @Override
  public final void unbindScaleDetector(ScaleGestureDetector detector, int type)
  {
    this.flexView.removeScaleGestureDetector(detector, type);
  }

  /**
   * A context exists only when a provider is set and the view exists. Otherwise the result is
   * null.
   */
  @Override
  public final Serializable getEventContext()
  {
    return (this.eventContextProvider != null) && (this.flexView != null) ? this.eventContextProvider.buildEventContext(this.eventContextKey, true) : null;
  }

  @Override
  public final void setBackgroundColor(Object color)
  {
    // When isSkinOverridden() holds, a skin is rebuilt only for a non-null, non-nil value.
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (color != null) && (color != LuaNil.nil))))
      setWidgetSkin(getSkin(color));
  }

  @Override
  public final void setGradientBackground(Object colors, int type, Object stops)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (colors != null) && (colors != LuaNil.nil))))
      setWidgetSkin(getSkin((int[])colors, type, (float[])stops));
  }

  @Override
  public final void setGradientBorder(Object colors, int type, Object stops)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (colors != null) && (colors != LuaNil.nil))))
      setWidgetSkin(getGradientBorderSkin((int[])colors, type, (float[])stops));
  }

  @Override
  public final void setBorderColor(Object color)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (color != null) && (color != LuaNil.nil))))
      setWidgetSkin(getGradientBorderSkin(color));
  }

  @Override
  public final void setBorderWidth(Object width)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (width != null) && (width != LuaNil.nil))))
      setWidgetSkin(getUpdatedSkinWithBorderWidth(width));
  }

  @Override
  public final void setCornerRadius(Object radius)
  {
    if ((this.widgetState == KONY_WIDGET_RESTORE) && ((!isSkinOverridden()) || ((isSkinOverridden()) && (radius != null) && (radius != LuaNil.nil))))
      setWidgetSkin(getUpdatedSkinWithCornerRadius(radius));
  }

  /**
   * The touch listener is installed when the first gesture is added to a live view. Later gestures
   * rely on the listener already in place.
   */
  @Override
  public final String addGesture(int type, Object config, Object callback)
  {
    boolean firstGesture = this.gestureStates.size() == 0;
    String id = super.addGesture(type, config, callback);
    if ((firstGesture) && (this.widgetState == KONY_WIDGET_RESTORE))
      installTouchListener();
    return id;
  }

  @Override
  public final void setTouchListener()
  {
    installTouchListener();
  }

  /**
   * A listener is needed when any gesture or scale gesture exists or when drag events are set.
   */
  final boolean needsTouchListener(int gestureCount, int scaleGestureCount)
  {
    return (gestureCount > 0) || (scaleGestureCount > 0) || (hasDragEvents());
  }

  /**
   * Installed at most once per view lifetime, because touchHelper is cleared only in cleanup.
   * Scroll containers put the listener on the outer view and use the scroll helper. Plain
   * containers use the flex view itself.
   */
  private void installTouchListener()
  {
    if (this.touchHelper == null)
    {
      int gestureCount = this.gestureStates.size();
      int scaleGestureCount = this.multiTouchStates.size();
      // In release mode the listener is installed even when no gestures or drag events exist.
      if ((AppState.isReleaseMode()) || (needsTouchListener(gestureCount, scaleGestureCount)))
      {
        // The gesture counts are taken when the listener is installed and handed to it.
        if (this.scrollEnabled)
        {
          this.flexView.getOuterView().setOnTouchListener(new FlexTouchConsumer(this, gestureCount, scaleGestureCount));
          FlexDragConsumer scrollHelper = new FlexDragConsumer(this);
          this.touchHelper = scrollHelper;
          this.flexView.setTouchHelper(scrollHelper);
          return;
        }
        this.flexView.setOnTouchListener(new FlexTouchListener(this, gestureCount, scaleGestureCount));
        FlexDragListener plainHelper = new FlexDragListener(this);
        this.touchHelper = plainHelper;
        this.flexView.setTouchHelper(plainHelper);
      }
    }
  }

  /**
   * The state moves to INIT_PENDING only after the handler returns, even when there is no handler.
   * On failure it stays pending, so the next call tries again. A non-LuaError exception is wrapped
   * with code 605.
   */
  public final void runAddWidgetsCallback()
  {
    if (this.lifecycleState == ContainerState.ADD_WIDGETS_PENDING)
    {
      try
      {
        Object handler = super.getTable(PROP_ADD_WIDGETS);
        if (handler != LuaNil.nil)
        {
          ((Function)handler).execute(new Object[] { this });
        }
        // This transition is what lets runInitCallback run its handler next.
        this.lifecycleState = ContainerState.INIT_PENDING;
      }
      catch (Exception e)
      {
        KonyApplication.getLogger().log(3, "LuaFlexLayout", e.getMessage());
        // LuaError is rethrown unchanged so script error details are kept.
        if (e instanceof LuaError)
          throw (LuaError)e;
        throw new LuaError("Error in Master addWidgets callback." + e.getMessage(), 605);
      }
    }
  }

  /** Runs the addWidgets and init callbacks that have not run yet, in that order. */
  final void runLifecycleSetup()
  {
    runAddWidgetsCallback();
    runInitCallback();
  }

  /**
   * Runs only after addWidgets has completed, and moves to INITIALIZED only when the handler
   * succeeds. Failures keep INIT_PENDING.
   */
  public final void runInitCallback()
  {
    if (this.lifecycleState == ContainerState.INIT_PENDING)
    {
      try
      {
        Object handler = super.getTable(PROP_INIT);
        if (handler != LuaNil.nil)
          ((Function)handler).execute(new Object[] { this });
        this.lifecycleState = ContainerState.INITIALIZED;
      }
      catch (Exception e)
      {
        KonyApplication.getLogger().log(3, "LuaFlexLayout", e.getMessage());
        if (e instanceof LuaError)
          throw (LuaError)e;
        throw new LuaError("Error in Master init callback." + e.getMessage(), 605);
      }
    }
  }

  /**
   * The container's own preShow runs first, and only when an activity context exists. Then nested
   * FlexLayout2 and UserWidget children run theirs, so the order is parent before child. An
   * exception stops the descent into children.
   */
  public final void runPreShow()
  {
    Object handler = super.getTable(PROP_PRE_SHOW);
    Function function;
    if (handler != LuaNil.nil)
      function = (Function)handler;
    else
      function = null;
    try
    {
      if ((function != null) && (KonyMain.getActContext() != null))
        function.execute(new Object[] { this });
    }
    catch (Exception e)
    {
      KonyApplication.getLogger().log(0, "LuaFlexLayout", "" + e.getMessage());
      if (e instanceof LuaError)
        throw (LuaError)e;
      throw new LuaError("Error in flex preshow callback. " + e.getMessage(), 605);
    }
    // Only direct children are visited here. Deeper levels are reached through each child's own
    // runPreShow.
    for (LuaWidget widget : this.children)
    {
      if (widget instanceof FlexLayout2)
        ((FlexLayout2)widget).runPreShow();
      if (widget instanceof UserWidget)
        ((UserWidget)widget).widget.runPreShow();
    }
  }

  /**
   * Children post their postShow first, then this container, so the order is child before parent.
   * The handler is posted as a message instead of being run inline.
   */
  public final void runPostShow()
  {
    for (LuaWidget widget : this.children)
    {
      if (widget instanceof FlexLayout2)
        ((FlexLayout2)widget).runPostShow();
      if (widget instanceof UserWidget)
        ((UserWidget)widget).widget.runPostShow();
    }
    Object handler = super.getTable(PROP_POST_SHOW);
    Function function;
    if (handler != LuaNil.nil)
      function = (Function)handler;
    else
      function = null;
    // The message carries this container under key0 and asks to keep the virtual keyboard open.
    if (function != null)
    {
      Message message = Message.obtain();
      message.what = 7;
      message.obj = function;
      Bundle bundle = new Bundle(2);
      bundle.putSerializable("key0", this);
      bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getVmHandler().sendMessage(message);
    }
  }

  /**
   * Same child-before-parent order as runPostShow. The onDestroy handler is queued as a message.
   */
  public final void runDestroy()
  {
    for (LuaWidget widget : this.children)
    {
      if (widget instanceof FlexLayout2)
        ((FlexLayout2)widget).runDestroy();
      if (widget instanceof UserWidget)
        ((UserWidget)widget).widget.runDestroy();
    }
    Object handler = super.getTable(PROP_ON_DESTROY);
    Function function;
    if (handler != LuaNil.nil)
      function = (Function)handler;
    else
      function = null;
    if (function != null)
    {
      Message message = Message.obtain();
      message.what = 7;
      message.obj = function;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key0", this);
      bundle.putSerializable("hideProgress", Boolean.TRUE);
      bundle.putSerializable("keepVKBOpen", Boolean.TRUE);
      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getVmHandler().sendMessage(message);
    }
  }

  /**
   * Child containers queue their onHide first. This container's message carries only the
   * container.
   */
  public final void runHide()
  {
    for (LuaWidget widget : this.children)
    {
      if (widget instanceof FlexLayout2)
        ((FlexLayout2)widget).runHide();
      if (widget instanceof UserWidget)
        ((UserWidget)widget).widget.runHide();
    }
    Object handler = super.getTable(PROP_ON_HIDE);
    Function function;
    if (handler != LuaNil.nil)
      function = (Function)handler;
    else
      function = null;
    if (function != null)
    {
      Message message = Message.obtain();
      message.what = 7;
      message.obj = function;
      Bundle bundle = new Bundle(1);
      bundle.putSerializable("key0", this);
      message.setData(bundle);
      KonyMain.getActContext();
      KonyMain.getVmHandler().sendMessage(message);
    }
  }

  /**
   * Descends through getChildWidgets, which includes subWidgets. Responsive containers then drop
   * all children and rewind to ADD_WIDGETS_PENDING, so addWidgets runs again on next use. A
   * controller is destroyed if one is named.
   */
  public final void resetState()
  {
    for (LuaWidget widget : getChildWidgets())
    {
      if (widget instanceof FlexLayout2)
        ((FlexLayout2)widget).resetState();
    }
    // Children are reset before this container clears its own list, because that list includes
    // them.
    if (this.responsiveLayout)
    {
      removeAllChildren();
      this.lifecycleState = ContainerState.ADD_WIDGETS_PENDING;
      this.responsiveChildren.clear();
    }
    // The lookup goes through this class's getTable, so lifecycle setup can run first on a
    // responsive container.
    Object controller = getTable("_voltmxControllerName");
    if (controller != LuaNil.nil)
      ControllerUtils.destroyController(controller);
  }

  /** The position in the native view of the child at the given index, clamped to the views it holds. */
  private int getChildConvertedIndex(int index)
  {
    int count = this.flexView.getChildCount();
    return index < 0 ? 0 : Math.min(index, count);
  }

  /**
   * Returns the live list, so callers see later additions and the clearing done by resetState.
   */
  public final Vector<FlexLayout2> getResponsiveChildren()
  {
    return this.responsiveChildren;
  }

  /**
   * args[0] must be a FlexLayout2 and args[1] the function. An optional args[2] is passed on as
   * the argument. Without a controller name this does nothing, and call failures are logged and
   * swallowed.
   */
  public static void invokeControllerFunction(Object[] args)
  {
    if ((args != null) && (args.length > 1))
    {
      FlexLayout2 layout = (FlexLayout2)args[0];
      if (layout.getTable("_voltmxControllerName") == LuaNil.nil)
        return;
      Object function = args[1];
      Object argument = args.length > 2 ? args[2] : null;
      try
      {
        ControllerUtils.callFunctionOnController(function, new Object[] { layout, argument });
      }
      catch (Exception e)
      {
        KonyApplication.getLogger().log(2, "LuaFlexLayout", Log.getStackTraceString(e));
      }
    }
  }

  /**
   * A null config clears the ripple. The skin is refreshed only when the view is live.
   */
  private void applyRippleSkin(LuaTable config)
  {
    DrawableSource ripple = config != null ? DrawableSource.fromMap(config.map, this) : null;
    this.flexView.setRippleBackground(ripple);
    if (this.widgetState == KONY_WIDGET_RESTORE)
      this.flexView.refreshSkin();
  }

  /**
   * Master containers keep their children out of ancestors' registries and log that decision.
   */
  @Override
  public final boolean canPropagateChildrenToParent()
  {
    if (this.modelContainer)
    {
      KonyApplication.getLogger().log(0, "LuaFlexLayout", "widgetId = " + getID() + "canPropagateChildrentoParent = false");
      return false;
    }
    return true;
  }

  public final FlexLayout getFlexView()
  {
    return this.flexView;
  }

  /**
   * A handler counts as present when its key is not nil, whatever its type.
   */
  private void readEventFlags(LuaTable events)
  {
    this.hasOnReachBegin = events.getTable(PROP_ON_REACHING_BEGINING) != LuaNil.nil;
    this.hasOnReachEnd = events.getTable(PROP_ON_REACHING_END) != LuaNil.nil;
    this.hasOnPull = events.getTable(PROP_ON_PULL) != LuaNil.nil;
    this.hasOnPush = events.getTable(PROP_ON_PUSH) != LuaNil.nil;
  }

  /**
   * onClick comes first, ahead of the base-class default events.
   */
  @Override
  public final String[] getWidgetDefaultEvents()
  {
    return CommonUtil.concatArrays(new String[] { PROP_ON_CLICK }, super.getWidgetDefaultEvents());
  }

  /**
   * Expects four numeric entries in list order, each truncated to int. For example, 4.9 becomes 4.
   * Fewer than four entries throws.
   */
  private void applyPaddingArray(Object padding)
  {
    LuaTable table = (LuaTable)padding;
    int[] values = { (int)((Double)table.list.get(0)).floatValue(), (int)((Double)table.list.get(1)).floatValue(),
        (int)((Double)table.list.get(2)).floatValue(), (int)((Double)table.list.get(3)).floatValue() };
    this.flexView.setPaddingValues(values);
  }

  /**
   * Stored so applyConfig can use it before a view exists, and copied to the view when one is
   * present.
   */
  @Override
  public final void setChildOfModelContainer(boolean childOfModel)
  {
    this.childOfModel = childOfModel;
    FlexLayout view = this.flexView;
    if (view != null)
      view.childOfModelContainer = childOfModel;
  }

  /**
   * Depth-first: a nested container's descendants are updated before the container itself.
   */
  private void propagateModelContainer(FlexLayout2 layout, boolean childOfModel)
  {
    int size = layout.children.size();
    if (size > 0)
    {
      for (int i = 0; i < size; i++)
      {
        LuaWidget widget = layout.children.get(i);
        if (widget instanceof FlexLayout2)
          propagateModelContainer((FlexLayout2)widget, childOfModel);
        widget.setChildOfModelContainer(childOfModel);
      }
    }
  }

  /**
   * Adds native views for the arguments from index 1, skipping null or nil entries. Each child's
   * flex params are rebuilt first, and a UserWidget adds with its inner widget's params.
   */
  static void addChildViews(FlexLayout2 layout, Object[] args)
  {
    if (args != null)
    {
      for (int i = 1; i < args.length; i++)
      {
        Object child = args[i];
        if ((child != null) && (child != LuaNil.nil))
        {
          LuaWidget widget = (LuaWidget)args[i];
          widget.setFlexLayoutParams();
          if (widget instanceof UserWidget)
            layout.flexView.addChildWithParams(widget.getWidget(), ((UserWidget)widget).widget.flexParams);
          else
            layout.flexView.addChildWithParams(widget.getWidget(), widget.flexParams);
        }
      }
    }
  }

  /**
   * Font colour has no effect on a container. The call is accepted and ignored.
   */
  @Override
  public final void setFontColor(Object[] colors)
  {
  }

  // Stages of the master container callbacks: addWidgets, then init
  public static final class ContainerState
  {
    /**
     * Moves from 1 to 2 in runAddWidgetsCallback and from 2 to 3 in runInitCallback. resetState
     * sets it back to 1.
     */
    public static final int ADD_WIDGETS_PENDING = 1;
    public static final int INIT_PENDING = 2;
    public static final int INITIALIZED = 3;

    protected ContainerState()
    {
    }
  }

  /**
   * Reads the inherited table directly, with no lifecycle setup or computed keys.
   */
  private Object superGetTable(Object key)
  {
    return super.getTable(key);
  }
}
