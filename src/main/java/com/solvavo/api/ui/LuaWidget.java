/*
 * Keeps a widget's properties in its script-visible table and carries changes from that table to
 * the Android view. A set goes through onPropertyChanged, which moves to the main thread when
 * needed and ends in updateWidgetProperty; nothing reaches the view until widgetState is
 * KONY_WIDGET_RESTORE. Flex placement is derived from the table by setFlexLayoutParams into one
 * shared FlexLayoutParams, which both the property path and the animation getters and setters read
 * and write. Skins, margins, accessibility text, touch listeners, animations and cloning all read
 * the same table, so a value stored with setTableInternally reaches the view only on the next
 * apply call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import app.media.CssViewAnimations;
import app.media.FlexAnimator;
import app.media.FlexLayout;
import app.media.FlexLayoutParams;
import app.media.SegUIDataChangeHolder;
import app.media.SegUIDataChangeListener;
import app.media.ViewTransforms;
import app.media.WidgetAnimation;
import app.media.WidgetTransform;
import runtime.AnimationListener;

/**
 * The base of every widget: a table whose entries are the widget's properties. Until the widget's
 * native view is built (widgetState KONY_WIDGET_BACKUP) a property set is only kept in the table;
 * once it is built (KONY_WIDGET_RESTORE) a subclass's setTable passes each set to
 * onPropertyChanged, which calls the subclass's updateWidgetProperty.
 */
public class LuaWidget extends KonyJSObject implements DataSource {
    private static final String TAG = "LuaWidget";

    /**
     * The widgetState values. BACKUP holds while the native view is absent, and again after
     * cleanup. RESTORE holds once the view is built. updateWidgetProperty returns at once unless
     * the state is RESTORE.
     */
    public static final int KONY_WIDGET_BACKUP = 0;
    public static final int KONY_WIDGET_RESTORE = 1;

    /**
     * Keys of the property table. updateWidgetProperty and isFlexProperty match an incoming key
     * against these constants by reference (==), so a caller must pass these constants or equal
     * interned literals for those branches to fire.
     */
    public static final String ATTR_WIDGET_ID = "id";
    public static final String ATTR_WIDGET_PARENT = "parent";
    public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
    public static final String ATTR_WIDGET_VISIBLE = "visible";
    public static final String ATTR_WIDGET_ENABLE = "enable";
    public static final String ATTR_WIDGET_SKIN = "skin";
    public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
    public static final String ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES = "focusStateSkinProperties";
    public static final String ATTR_WIDGET_LABEL = "text";
    public static final String ATTR_WIDGET_L = "i18nkey";
    public static final String ATTR_WIDGET_Label_I18NKEY = "textI18nKey";
    public static final String ATTR_WIDGET_MARGIN = "margin";
    public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
    public static final String ATTR_WIDGET_PADDING = "padding";
    public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
    public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
    public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
    public static final String ATTR_WIDGET_PROP_DEPRECATED = "deprecated";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
    public static final String ATTR_WIDGET_ALIGN = "align";
    public static final String ATTR_WIDGET_ALIGNMENT = "widgetAlignment";
    public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
    public static final String ATTR_WIDGET_HEXPAND = "hExpand";
    public static final String ATTR_WIDGET_VEXPAND = "vExpand";
    public static final String ATTR_WIDGET_DRAG_EVENT = "onDrag";
    public static final String ATTR_WIDGET_IS_EXTENDED_WIDGET = "isExtendedWidget";
    public static final String ATTR_WIDGET_LEFT = "left";
    public static final String ATTR_WIDGET_TOP = "top";
    public static final String ATTR_WIDGET_RIGHT = "right";
    public static final String ATTR_WIDGET_BOTTOM = "bottom";
    public static final String ATTR_WIDGET_WIDTH = "width";
    public static final String ATTR_WIDGET_HEIGHT = "height";
    public static final String ATTR_WIDGET_CENTERX = "centerX";
    public static final String ATTR_WIDGET_CENTERY = "centerY";
    public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
    public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
    public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
    public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
    public static final String ATTR_WIDGET_ZINDEX = "zIndex";
    public static final String ATTR_WIDGET_OPACITY = "opacity";
    public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
    public static final String ATTR_WIDGET_PLATFORMSPECIFIC = "platformSpecific";
    public static final String ATTR_WIDGET_ANIMATION = "animation";
    public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
    public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
    public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";
    public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
    public static final String ATTR_WIDGET_TRANSFORM = "transform";
    public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
    public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
    public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
    public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
    public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
    public static final String ATTR_WIDGET_GRADIENT_BORDER = "gradientBorder";
    public static final String ATTR_WIDGET_RIPPLE_BACKGROUND = "rippleBackground";
    public static final String ATTR_WIDGET_SHADOW_COLOR = "shadowColor";
    public static final String ATTR_WIDGET_SHADOW_OFFSET = "shadowOffset";
    public static final String ATTR_WIDGET_SHADOW_RADIUS = "shadowRadius";
    public static final String ATTR_WIDGET_SWIPE_MOVE = "swipeMove";
    public static final String ATTR_WIDGET_RESPONSE_CONFIG = "responsiveConfig";
    public static final String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERX = "layoutGutterX";
    public static final String ATTR_WIDGET_RESPONSE_LAYOUT_GUTTERY = "layoutGutterY";
    public static final String ATTR_APP_NAME = "appName";

    /** The kinds of widget a segment template tracks properties for. */
    public enum SegUIWidgetType { BOX, FLEX, LINE, LABEL, BUTTON, IMAGE, OTHER }

    public static int formHeight = -1;
    public static LuaWidget prevWidget;

    /**
     * Starts at BACKUP, and cleanup returns it there. Only in RESTORE does updateWidgetProperty
     * touch the view.
     */
    public int widgetState = KONY_WIDGET_BACKUP;
    public int creationState;
    /**
     * The view that getWidget returns and that every view-touching method here uses. The touch
     * listener setters fall back to nativeWidget when this is null.
     */
    public View widgetView;
    public View nativeWidget;
    public LuaWidget parentWidget;
    public float containerHeight;
    public int heightReference;
    public int parentHeight = -1;
    /**
     * Read by getNativeVisibility: with visibilityMode 1, a hidden widget keeps its space
     * (INVISIBLE) only while this is set.
     */
    public boolean weightSet;
    /**
     * Flipped by each swapLeftAndRightProperties call, so it is true after an odd number of swaps.
     */
    public boolean isLayoutSwaped;
    /** How a hidden widget keeps its space: -1 always, 1 only in a weight layout, otherwise never. */
    public int visibilityMode;
    /**
     * Built lazily, by flexParams() or setFlexLayoutParams, and then refilled in place from the
     * table. copyReferanceWidgetProperties nulls it on a clone so the clone builds its own.
     */
    public FlexLayoutParams flexParams;
    public boolean isImageViewOverlayWidget;
    /**
     * The starting point for the getUpdatedSkin and gradient skin helpers. They work on
     * getClonedSkin's result and never assign it back to this field.
     */
    public DrawableStyle widgetSkin;
    public DrawableStyle focusSkin;

    /**
     * Set by setWidgetEvents from an onDrag Function. While it is null, setTouchListener installs
     * nothing and handleDragEvent returns at once.
     */
    public Function dragEventCallback;
    public View.OnTouchListener dragTouchListener;
    public Object onTouchStartCallback;
    public Object onTouchEndCallback;

    /**
     * The script's configuration tables, kept as references. copyProperties hands the same table
     * objects to a clone.
     */
    public LuaTable mBasicConfig;
    public LuaTable mLayoutConfig;
    public LuaTable mPspConfig;
    public boolean mBlurEnabled;
    public int mBlurValue;
    /**
     * Boxed, so null is a third state besides true and false.
     */
    public Boolean retainFlexPositionProperties;
    public Boolean retainContentAlignment;
    public boolean enableHapticFeedback;
    public SegUIDataChangeListener segDataChangeListener;
    public SegUIDataChangeHolder mSegUIWidgetDataChangeHolder;
    public WidgetDataSource dataSource;
    public LuaWidget dataContext;
    public EventContextProvider eventContextProvider;
    public Object eventContextKey;
    public boolean isFromAppLevelWidget;
    public boolean bRegisterForHeightChange;
    /** True while a row's data is copied into the widget, so those sets are not reported as user changes. */
    public boolean inBindState;
    public View.OnTouchListener touchListener;
    /** WidgetCloner's cached clone flags: [0] needs a native clone (doLayout, onDrag), [1] touch lock. */
    public Boolean[] hasTemplateTouch_Dolayout_Registered;
    public LuaTable controller;
    public boolean hasToUpdateModelDataAndEnableControllerClone;
    public boolean clonedControllerEvents;
    /**
     * Set only by createNativeClone and read back through isJsObjectCloneCreated.
     */
    private boolean jsObjectCloneCreated;
    public boolean bIsSwipgeGestureRegistered;
    protected boolean skinOverridden;
    /**
     * Stays OTHER until setSegUIWidgetType classifies the widget by its class name.
     */
    protected SegUIWidgetType segUIWidgetType = SegUIWidgetType.OTHER;
    protected boolean childOfModelContainer;
    /**
     * Replaced on every setAnimation call and dropped by cleanAnimations and cleanup.
     */
    protected FlexAnimator animationObject;
    /**
     * The id of the widget this one was copied from, set by copyProperties. It is null for a
     * widget that is not a copy.
     */
    private String cloneId;
    /**
     * Generated on the first getUUID call and reused afterwards, so every later call sees the same
     * value.
     */
    private String uuid;

    public LuaWidget() {
        super();
    }

    /**
     * Passes the sizes straight to the table's constructor; no defaults or configuration tables
     * are recorded.
     */
    public LuaWidget(int arrayCapacity, int hashCapacity, float loadFactor, boolean unused) {
        super(arrayCapacity, hashCapacity, loadFactor, unused);
    }

    /** A widget whose table starts from the given defaults, overlaid by the script's properties. */
    public LuaWidget(LuaTable props, Hashtable defaults) {
        // Sizes the hash part for both sources at once: 5 script properties and 20 defaults give
        // capacity 25, and a null source counts as 0. Defaults go in first, so a script value
        // under the same key replaces the default. Only props is kept, as mBasicConfig; the layout
        // and platform tables stay null until init.
        super(0, (props != null ? props.map.size() : 0) + (defaults != null ? defaults.size() : 0), 0.75f, true);
        if (defaults != null) {
            map.putAll(defaults);
        }
        if (props != null) {
            map.putAll(props.map);
        }
        mBasicConfig = props;
    }

    /**
     * Keeps the three configuration tables the script gave (basic, layout, platform specific) and
     * takes their entries as the widget's properties, in that order, over the defaults.
     */
    public void init(LuaTable basic, LuaTable layout, LuaTable psp) {
        // Stored as references. Later changes to these tables are not merged into map unless init
        // runs again.
        mBasicConfig = basic;
        mLayoutConfig = layout;
        mPspConfig = psp;
        // The loop order settles conflicts. A key in psp beats the same key in layout, which beats
        // basic, which beats the defaults the constructor put in.
        for (LuaTable source : new LuaTable[]{basic, layout, psp}) {
            if (source != null) {
                map.putAll(source.map);
            }
        }
        // Runs after the merge so that flexParams reflects the final left, top, width and other
        // values.
        setFlexLayoutParams();
    }

    // ---- the table ----

    @Override
    public Object getTable(Object key) {
        return super.getTable(key);
    }

    /** Stores a value without reaching the native view. */
    public void setTableInternally(Object key, Object value) {
        // Calls KonyJSObject's setTable directly. A subclass override of setTable, the path that
        // ends in onPropertyChanged, is therefore skipped.
        super.setTable(key, value);
    }

    /**
     * The one hook through which a changed property reaches the native view; a change made off
     * the UI thread (by a script) reaches it there.
     */
    public void onPropertyChanged(final Object key, final Object value) {
        // On the UI thread the view is updated before this returns. Otherwise the change is posted
        // and applied later, so a caller off the UI thread cannot expect the view to show it on
        // return.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            updateWidgetProperty(key, value);
        } else {
            // String.valueOf turns the key into a String for the setter, so a null key becomes
            // "null". The value is passed unchanged.
            KonyMain.runOnMainThread(new LuaWidgetPropertySetter(this, String.valueOf(key), value));
        }
    }

    /**
     * Applies the properties every widget has; subclasses handle their own keys and call this for
     * the rest.
     */
    protected void updateWidgetProperty(Object key, Object value) {
        // Before the view exists the table alone holds the value, so returning here loses nothing
        // stored.
        if (widgetState != KONY_WIDGET_RESTORE) {
            return;
        }
        // isVisible and visible are handled alike. isTrue maps anything that CommonUtil.toBoolean
        // does not turn into TRUE, nil included, to hidden.
        if (key == ATTR_WIDGET_ISVISIBLE || key == ATTR_WIDGET_VISIBLE) {
            setVisibility(isTrue(value));
        } else if (key == ATTR_WIDGET_ENABLE) {
            setEnabled(isTrue(value));
        } else if (key == ATTR_WIDGET_OPACITY && getWidget() != null && value instanceof Number) {
            getWidget().setAlpha(((Number) value).floatValue());
        } else if (isFlexProperty(key)) {
            setFlexLayoutParams();
            View view = getWidget();
            if (view != null) {
                if (flexParams != null) {
                    // Assigned after the rebuild so the view gets the new values; requestLayout
                    // then makes the view lay out again with them.
                    view.setLayoutParams(flexParams);
                }
                view.requestLayout();
            }
        }
    }

    protected void applyProperty(Object key, Object value) {
        // An instance form, so a subclass can route a change through the same property switch.
        updateWidgetProperty(key, value);
    }

    /** Applies a property that the widget's table already holds to its view (LuaWidgetPropertySetter). */
    public static void applyProperty(LuaWidget widget, String key, Object value) {
        // A static entry that goes straight to updateWidgetProperty. It still does nothing before
        // RESTORE, and it does not check the thread.
        widget.updateWidgetProperty(key, value);
    }

    protected void onPropertySet(Object key, Object value) {
    }

    /** The properties that place a widget in a flex container. */
    private static final String[] FLEX_KEYS = {ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP, ATTR_WIDGET_RIGHT,
            ATTR_WIDGET_BOTTOM, ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY,
            ATTR_WIDGET_MIN_WIDTH, ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT, ATTR_WIDGET_MAX_HEIGHT};

    /**
     * True for the twelve FLEX_KEYS entries and for zIndex. Any other key falls through to the
     * caller's later branches.
     */
    private static boolean isFlexProperty(Object key) {
        for (String flexKey : FLEX_KEYS) {
            if (key == flexKey) {
                return true;
            }
        }
        return key == ATTR_WIDGET_ZINDEX;
    }

    /** Fills flexParams from the table's flex properties and responsiveConfig. */
    public void setFlexLayoutParams() {
        // Created once and then changed in place, so a view already holding this object sees the
        // new values once it lays out again.
        if (flexParams == null) {
            flexParams = new FlexLayoutParams();
        }
        // Every dimension is parsed again from the current table on each call. A key the table
        // lacks is passed to parseDimension as getTable returns it.
        flexParams.left = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_LEFT));
        flexParams.top = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_TOP));
        flexParams.right = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_RIGHT));
        flexParams.bottom = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_BOTTOM));
        flexParams.width = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_WIDTH));
        flexParams.height = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_HEIGHT));
        flexParams.centerX = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_CENTERX));
        flexParams.centerY = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_CENTERY));
        flexParams.minWidth = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MIN_WIDTH));
        flexParams.maxWidth = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MAX_WIDTH));
        flexParams.minHeight = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MIN_HEIGHT));
        flexParams.maxHeight = FlexLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MAX_HEIGHT));
        // getZIndex gives 1 when unset. The cast truncates, so 2.7 becomes 2.
        flexParams.zIndex = (int) getZIndex();
        // The grid's (layout type 4) columns: responsiveConfig {span: {"640": 4}, offset: {...}},
        // for the screen's narrow (portrait) and wide (landscape) side in dp.
        Object config = getTable(ATTR_WIDGET_RESPONSE_CONFIG);
        Object span = config instanceof LuaTable ? ((LuaTable) config).getTable("span") : null;
        Object offset = config instanceof LuaTable ? ((LuaTable) config).getTable("offset") : null;
        // Both orientations' spans and offsets are computed now, from the current configuration of
        // the application context.
        android.content.res.Configuration screen = KonyMain.getAppContext().getResources().getConfiguration();
        // A 411 x 891 dp screen gives narrow 411 and wide 891, whichever way the device is held.
        int narrow = Math.min(screen.screenWidthDp, screen.screenHeightDp);
        int wide = Math.max(screen.screenWidthDp, screen.screenHeightDp);
        // A missing or empty span gives 12 for both sides, and a missing offset gives 0. On that
        // screen, span {"640": 4, "1024": 6} gives portraitSpan 4 (411 falls under 640) and
        // landscapeSpan 6 (891 falls under 1024).
        flexParams.portraitSpan = breakpointValue(span, narrow, 12);
        flexParams.landscapeSpan = breakpointValue(span, wide, 12);
        flexParams.portraitOffset = breakpointValue(offset, narrow, 0);
        flexParams.landscapeOffset = breakpointValue(offset, wide, 0);
    }

    /**
     * The value of a breakpoint table ({"640": 4, "1024": 6}: each key a width in dp up to which its
     * value holds) at a width: under the smallest key not below it, else under the largest key.
     */
    private static short breakpointValue(Object table, int width, int fallback) {
        // A TreeMap keeps the breakpoints sorted by number, so ceilingEntry and lastEntry pick by
        // width rather than by the order of the keys.
        java.util.TreeMap<Double, Object> values = new java.util.TreeMap<>();
        if (table instanceof LuaTable) {
            for (Object key : ((LuaTable) table).getKeys()) {
                // Keys are converted with convertToType(…, 1), whose result is cast to Double. A
                // key that does not convert is dropped.
                Object breakpoint = CommonUtil.convertToType(key, 1);
                if (breakpoint != null) {
                    values.put((Double) breakpoint, ((LuaTable) table).getTable(key));
                }
            }
        }
        // With {"640": 4, "1024": 6}, width 600 finds 640 and gives 4, and width 800 finds 1024
        // and gives 6. Width 1200 has no ceiling, so the largest key, 1024, gives 6. An empty map
        // gives null, and the fallback applies.
        java.util.Map.Entry<Double, Object> holds = values.ceilingEntry((double) width);
        if (holds == null) {
            holds = values.lastEntry();
        }
        // A value that does not convert also yields the fallback. The double is truncated by
        // intValue, so 4.9 becomes 4.
        Object value = holds == null ? null : CommonUtil.convertToType(holds.getValue(), 1);
        return (short) (value != null ? ((Double) value).intValue() : fallback);
    }

    public void setResponsiveFlexLayoutParams() {
        setFlexLayoutParams();
    }

    public void applyFlexLayout() {
        // Unlike updateWidgetProperty, this checks no widgetState and does not call requestLayout.
        // It only rebuilds the params and assigns them.
        setFlexLayoutParams();
        View view = getWidget();
        if (view != null && flexParams != null) {
            view.setLayoutParams(flexParams);
        }
    }

    public void applyFlexEffects() {
        View view = getWidget();
        // Only a Number opacity is applied; otherwise the view's alpha is left as it is.
        Object opacity = getTable(ATTR_WIDGET_OPACITY);
        if (view != null && opacity instanceof Number) {
            view.setAlpha(((Number) opacity).floatValue());
        }
    }

    public float getZIndex() {
        Object value = getTable(ATTR_WIDGET_ZINDEX);
        // A missing or non-numeric zIndex reads as 1.
        return value instanceof Number ? ((Number) value).floatValue() : 1;
    }

    public boolean isParentTypeFlex() {
        // A null parent is not a ContainerWidget, so a widget without a parent reports false.
        return getParent() instanceof ContainerWidget;
    }

    /** The flex value of one property in the given unit: sets and reads of flexParams by animation. */
    public void setFlexLeft(Object value, long unit) { flexParams().left = encode(value, unit); }
    public void setFlexTop(Object value, long unit) { flexParams().top = encode(value, unit); }
    public void setFlexRight(Object value, long unit) { flexParams().right = encode(value, unit); }
    public void setFlexBottom(Object value, long unit) { flexParams().bottom = encode(value, unit); }
    public void setFlexWidth(Object value, long unit) { flexParams().width = encode(value, unit); }
    public void setFlexHeight(Object value, long unit) { flexParams().height = encode(value, unit); }
    public void setFlexCenterX(Object value, long unit) { flexParams().centerX = encode(value, unit); }
    public void setFlexCenterY(Object value, long unit) { flexParams().centerY = encode(value, unit); }
    public void setFlexMinWidth(Object value, long unit) { flexParams().minWidth = encode(value, unit); }
    public void setFlexMaxWidth(Object value, long unit) { flexParams().maxWidth = encode(value, unit); }
    public void setFlexMinHeight(Object value, long unit) { flexParams().minHeight = encode(value, unit); }
    public void setFlexMaxHeight(Object value, long unit) { flexParams().maxHeight = encode(value, unit); }

    /**
     * Horizontal properties (left, right, width, centerX, min and max width) resolve against
     * getParentWidth; vertical ones resolve against getParentHeight. Both sizes are 0 until the
     * parent's view is measured.
     */
    public Object getFlexLeft(long unit) { return decode(flexParams().left, unit, getParentWidth()); }
    public Object getFlexTop(long unit) { return decode(flexParams().top, unit, getParentHeight()); }
    public Object getFlexRight(long unit) { return decode(flexParams().right, unit, getParentWidth()); }
    public Object getFlexBottom(long unit) { return decode(flexParams().bottom, unit, getParentHeight()); }
    public Object getFlexWidth(long unit) { return decode(flexParams().width, unit, getParentWidth()); }
    public Object getFlexHeight(long unit) { return decode(flexParams().height, unit, getParentHeight()); }
    public Object getFlexCenterX(long unit) { return decode(flexParams().centerX, unit, getParentWidth()); }
    public Object getFlexCenterY(long unit) { return decode(flexParams().centerY, unit, getParentHeight()); }
    public Object getFlexMinWidth(long unit) { return decode(flexParams().minWidth, unit, getParentWidth()); }
    public Object getFlexMaxWidth(long unit) { return decode(flexParams().maxWidth, unit, getParentWidth()); }
    public Object getFlexMinHeight(long unit) { return decode(flexParams().minHeight, unit, getParentHeight()); }
    public Object getFlexMaxHeight(long unit) { return decode(flexParams().maxHeight, unit, getParentHeight()); }

    private FlexLayoutParams flexParams() {
        // Builds from the table on first use, so the animation setters and getters work even
        // before init or updateWidgetProperty has run.
        if (flexParams == null) {
            setFlexLayoutParams();
        }
        return flexParams;
    }

    /** Unit -1 takes the stored (encoded) value back as it was read. */
    private static long encode(Object value, long unit) {
        // A value read with unit -1 is a Long, and writing it back with unit -1 stores it
        // unchanged.
        if (unit == -1L && value instanceof Long) {
            return (Long) value;
        }
        // A Number is encoded in the given unit. Anything else, such as a string carrying its own
        // unit, goes through parseDimension, and the unit argument is ignored.
        return value instanceof Number ? FlexLayout.FlexMath.encode(((Number) value).doubleValue(), unit)
                : FlexLayout.FlexMath.parseDimension(value);
    }

    /** Unit -1 reads the stored (encoded) value; any other unit reads it in pixels, as a Double. */
    private static Object decode(long value, long unit, int parentSize) {
        if (unit == -1L) {
            return Long.valueOf(value);
        }
        // parentSize is passed so that resolve can work relative to the parent; it is 0 before the
        // parent is laid out.
        return Double.valueOf(FlexLayout.FlexMath.resolve(value, unit, parentSize));
    }

    /** Takes the template widget's flex properties again, for a reused row widget. */
    public void resetFlexParams(LuaWidget template) {
        // Copies the template's raw table values for the twelve flex keys (zIndex is not among
        // them) and then rebuilds flexParams. The view is not updated until setWidgetParams or
        // applyFlexLayout runs.
        for (String key : FLEX_KEYS) {
            setTableInternally(key, template.getTable(key));
        }
        setFlexLayoutParams();
    }

    /** Puts the current flexParams on the view again. */
    public void setWidgetParams() {
        View view = getWidget();
        if (view != null && flexParams != null) {
            view.setLayoutParams(flexParams);
        }
    }

    public void setZIndex(float zIndex) {
        // Writes flexParams only, not the table, so the next setFlexLayoutParams call replaces it
        // with the table's zIndex. The value is truncated like getZIndex.
        flexParams().zIndex = (int) zIndex;
        setWidgetParams();
    }

    /** The parent's view width in pixels; 0 while it has none. */
    public int getParentWidth() {
        // 0 both when there is no parent and when the parent's view has not been measured yet.
        View parent = getParent() != null ? getParent().getWidget() : null;
        return parent != null ? parent.getWidth() : 0;
    }

    public int getParentHeight() {
        View parent = getParent() != null ? getParent().getWidget() : null;
        return parent != null ? parent.getHeight() : 0;
    }

    // ---- the view and its relations ----

    public View getWidget() {
        return widgetView;
    }

    public View getViewForAutomation() {
        return getWidget();
    }

    public LuaWidget getParent() {
        return parentWidget;
    }

    /** The parent also holds this widget under its id, as removing a child clears it there. */
    public void setParent(LuaWidget parent) {
        parentWidget = parent;
        // Registering under the id puts this child into the parent's table, so
        // parent.getTable("lbl1") then returns this widget. A widget without an id is linked but
        // not registered.
        if (parent != null && getID() != null) {
            parent.attachParent(getID(), this);
        }
    }

    public LuaWidget removeFromParent() {
        // Clears only this widget's side of the link and hands the former parent to the caller.
        LuaWidget parent = parentWidget;
        parentWidget = null;
        return parent;
    }

    public String getID() {
        Object id = getTable(ATTR_WIDGET_ID);
        // LuaNil yields null, so callers test for a missing id with null.
        return id == LuaNil.nil ? null : id.toString();
    }

    public String getType() {
        // The simple class name, which setSegUIWidgetType classifies and toString prints.
        return getClass().getSimpleName();
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    /** Records a descendant under its id, so that scripts reach it as a property; null removes it. */
    public void attachParent(String id, LuaWidget widget) {
        // null becomes LuaNil.nil, so the id key then reads as nil rather than as the old widget.
        setTableInternally(id, widget == null ? LuaNil.nil : widget);
    }

    public void setIsFromAppLevelWidget(boolean value) {
        isFromAppLevelWidget = value;
    }

    public boolean canPropagateChildrenToParent() {
        return true;
    }

    public int getInputChildCount() {
        return 0;
    }

    public java.io.Serializable getEventContext() {
        return null;
    }

    /** Runs the widget's onScrollWidgetPosition callback with its position on screen. */
    public void raiseWidgetScrollLocationOnScreen(LuaWidget widget) {
        // Reads the callback and the view of the argument widget, not of this one. Nothing happens
        // unless there is both a Function and a view.
        Object callback = widget.getTable("onScrollWidgetPosition");
        View view = widget.getWidget();
        if (callback instanceof Function && view != null) {
            int[] at = new int[2];
            // Screen coordinates in pixels, handed to the script as Doubles in an {x, y} table.
            view.getLocationOnScreen(at);
            LuaTable position = new LuaTable();
            position.setTable("x", Double.valueOf(at[0]));
            position.setTable("y", Double.valueOf(at[1]));
            // A failing callback is logged with its message and not rethrown, so the caller
            // carries on.
            try {
                ((Function) callback).execute(new Object[]{widget, position});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, TAG, "onScrollWidgetPosition failed: " + e.getMessage());
            }
        }
    }

    public LuaWidget getActiveWidget(LuaWidget previous) {
        return this;
    }

    public Hashtable getProperties() {
        // The live table map. Changes made through it bypass setTable and never reach the view.
        return map;
    }

    public Object getProperty(String name) {
        return getTable(name);
    }

    public String getWidgetDefaultProperty() {
        return ATTR_WIDGET_LABEL;
    }

    public String[] getWidgetDefaultEvents() {
        return new String[0];
    }

    public int getWidgetState() {
        return widgetState;
    }

    public boolean isInputWidget() {
        return false;
    }

    public String getCloneId() {
        return cloneId;
    }

    public String getUUID(String name, boolean append) {
        if (uuid == null) {
            // A random UUID is made once. With append, name "btn" gives "btn_" followed by that
            // same UUID.
            uuid = UUID.randomUUID().toString();
        }
        return append ? name + "_" + uuid : uuid;
    }

    public SegUIWidgetType getSegUIWidgetType() {
        return segUIWidgetType;
    }

    public void setSegUIWidgetType() {
        String type = getType();
        // The tests run in this order on the simple class name, and the first match wins. Any
        // class name starting with "Image" becomes IMAGE, and a name matching nothing becomes
        // OTHER.
        if (type.startsWith("FlexContainer") || type.startsWith("FlexScroll")) {
            segUIWidgetType = SegUIWidgetType.FLEX;
        } else if (type.startsWith("Box") || type.startsWith("HBox") || type.startsWith("VBox")) {
            segUIWidgetType = SegUIWidgetType.BOX;
        } else if (type.startsWith("Line") || type.equals("KonyLine")) {
            segUIWidgetType = SegUIWidgetType.LINE;
        } else if (type.startsWith("Label")) {
            segUIWidgetType = SegUIWidgetType.LABEL;
        } else if (type.startsWith("Button")) {
            segUIWidgetType = SegUIWidgetType.BUTTON;
        } else if (type.startsWith("Image")) {
            segUIWidgetType = SegUIWidgetType.IMAGE;
        } else {
            segUIWidgetType = SegUIWidgetType.OTHER;
        }
    }

    public void setWidgetInSegUIDataChageListener(SegUIDataChangeListener listener, SegUIDataChangeHolder holder) {
        segDataChangeListener = listener;
        mSegUIWidgetDataChangeHolder = holder;
    }

    public void setWidgetInSegUIEventListener(WidgetDataSource source, LuaWidget context) {
        dataSource = source;
        dataContext = context;
    }

    public void setChildOfModelContainer(boolean value) {
        childOfModelContainer = value;
    }

    public void setAsImageViewOverlayWidget(boolean value) {
        isImageViewOverlayWidget = value;
    }

    public void updateHeightChangeListener(LuaWidget listener) {
    }

    @Override
    public void updateState(String key, Object value) {
        // Kept in the table only; the view is not changed.
        setTableInternally(key, value);
    }

    // ---- size, visibility, look ----

    public int getWidth() {
        View view = getWidget();
        return view != null ? view.getWidth() : 0;
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    protected int getViewHeight() {
        View view = getWidget();
        return view != null ? view.getHeight() : 0;
    }

    protected void updateWebViewHeight() {
    }

    public void setWeight() {
    }

    /** Applies the height property again, as after an orientation change. */
    public void setHeight() {
        // Rebuilds the params from the table and assigns them to the view again, without calling
        // requestLayout.
        setFlexLayoutParams();
        setWidgetParams();
    }

    /** Applies the height that containerHeight and heightReference give; widgets that use them override. */
    protected void applyContainerHeight() {
    }

    public void setVisibility(boolean visible) {
        View view = getWidget();
        if (view != null) {
            // Hiding maps to INVISIBLE or GONE through getNativeVisibility. Without a view nothing
            // changes, and the table is never written here.
            view.setVisibility(getNativeVisibility(visible));
        }
    }

    /**
     * With an animation table ({definition, config, callbacks}) the widget shows if asked, plays
     * the animation on its next draw, and hides at its end if asked; without one it only shows or
     * hides.
     */
    public void setVisibility(boolean visible, Object animation) {
        // The animated path needs a table and a built view. The work goes through
        // KonyMain.postToUiThread instead of running here.
        if (animation instanceof LuaTable && getWidget() != null) {
            KonyMain.postToUiThread(new LuaWidgetVisibilityRunner(this, visible, animation));
        } else {
            setVisibility(visible);
        }
    }

    /** Visibility as an animation step gives it: 0 hides, anything else shows. */
    public void setVisible(int visible) {
        // 1 or -1 shows the widget; only 0 hides it.
        setVisibility(visible != 0);
    }

    /** Moves the view's content to x (a scroll offset, so a negative x moves it right). */
    public void setX(int x) {
        View view = getWidget();
        if (view != null) {
            // Keeps the current vertical scroll and changes only the horizontal offset.
            view.scrollTo(x, view.getScrollY());
        }
    }

    public void setY(int y) {
        View view = getWidget();
        if (view != null) {
            view.scrollTo(view.getScrollX(), y);
        }
    }

    protected int getNativeVisibility(boolean visible) {
        if (visible) {
            return View.VISIBLE;
        }
        // visibilityMode -1 gives INVISIBLE. Mode 1 gives INVISIBLE when weightSet is true and
        // GONE otherwise. Any other mode, such as 0, gives GONE.
        return visibilityMode == -1 || (weightSet && visibilityMode == 1) ? View.INVISIBLE : View.GONE;
    }

    public int getViewVisibility(boolean visible) {
        return getNativeVisibility(visible);
    }

    public int toVisibility(boolean visible) {
        return getNativeVisibility(visible);
    }

    public int toViewVisibility(boolean visible) {
        return getNativeVisibility(visible);
    }

    /** Applies the table's isVisible to the view. */
    public void checkVisibility() {
        Object visible = getTable(ATTR_WIDGET_ISVISIBLE);
        // An unset isVisible leaves the view as it is rather than hiding it. The visible key is
        // not consulted here.
        if (visible != LuaNil.nil) {
            setVisibility(isTrue(visible));
        }
    }

    public float getWeight() {
        // A missing or unconvertible weight reads as 0.
        return number(getTable(ATTR_WIDGET_CONTAINER_WEIGHT));
    }

    public void setWeight(float weight) {
        // Stored as a Double in the table. The view changes only when its params are LinearLayout
        // params; in any other layout only the table changes.
        setTableInternally(ATTR_WIDGET_CONTAINER_WEIGHT, Double.valueOf(weight));
        View view = getWidget();
        if (view != null && view.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            ((android.widget.LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
            view.requestLayout();
        }
    }

    public void setOpacity(Float opacity) {
        View view = getWidget();
        if (view != null) {
            // Sets the alpha only. The table's opacity is not updated, so getOpacity keeps
            // returning the table's value.
            view.setAlpha(opacity);
        }
    }

    /**
     * Shows the transform (a WidgetTransform) on the view: its scale, translation and rotation,
     * resolved against this widget; anything else shows none.
     */
    public void setTransform(Object transform) {
        View view = getWidget();
        if (view == null) {
            return;
        }
        if (transform instanceof WidgetTransform) {
            ((WidgetTransform) transform).getMatrix(this);
            ViewTransforms.applyTransform(view, (WidgetTransform) transform);
        } else {
            // Any other value, nil included, resets scale to 1 and clears translation and
            // rotation, so removing a transform undoes the earlier one.
            view.setScaleX(1);
            view.setScaleY(1);
            ViewTransforms.resetTranslationX(view);
            view.setTranslationY(0);
            ViewTransforms.resetRotation(view);
        }
    }

    /** The transform the widget's table holds. */
    public Object getTransform() {
        return getTable(ATTR_WIDGET_TRANSFORM);
    }

    /** The opacity the widget's table holds; 1 when it holds none. */
    public float getOpacity() {
        Object value = getTable(ATTR_WIDGET_OPACITY);
        return value instanceof Number ? ((Number) value).floatValue() : 1;
    }

    public Object getAnchorPointValues() {
        return getTable(ATTR_WIDGET_ANCHOR_POINT);
    }

    public Object getBackgroundColor() {
        return getTable(ATTR_WIDGET_BACKGROUND_COLOR);
    }

    public Object getBorderColor() {
        return getTable(ATTR_WIDGET_BORDER_COLOR);
    }

    public Object getBorderWidth() {
        return getTable(ATTR_WIDGET_BORDER_WIDTH);
    }

    public Object getGradientBorder() {
        return getTable(ATTR_WIDGET_GRADIENT_BORDER);
    }

    public Object getCornerRadius() {
        return getTable(ATTR_WIDGET_CORNER_RADIUS);
    }

    /** The background an animation starts from: the table's, else the skin's colour ("#AARRGGBB"). */
    public Object getDefaultBackgroundColor() {
        Object color = getBackgroundColor();
        if (color == LuaNil.nil && widgetSkin != null) {
            // The skin colour as eight hex digits, alpha first: 0xFF336699 gives "#FF336699". When
            // the table holds a colour, or there is no skin, the table value is returned as is,
            // possibly nil.
            return String.format("#%08X", widgetSkin.getBackgroundColor());
        }
        return color;
    }

    public Object getDefaultGradientBorderColor() {
        return getGradientBorder();
    }

    /** The pivot {x, y}, each a fraction of the view's size. */
    public void setAnchorPointValues(Object anchorPoint) {
        View view = getWidget();
        if (view != null && anchorPoint instanceof LuaTable) {
            // An x of 0.5 on a 200 px wide view puts the pivot at 100 px. A missing or non-numeric
            // x or y gives 0, and so does a view not yet measured.
            view.setPivotX(number(((LuaTable) anchorPoint).getTable("x")) * view.getWidth());
            view.setPivotY(number(((LuaTable) anchorPoint).getTable("y")) * view.getHeight());
        }
    }

    /** True once a single look setter changed the skin, so the skin properties no longer replace it. */
    public boolean isSkinOverridden() {
        return skinOverridden;
    }

    public void setEnabled(boolean enabled) {
        View view = getWidget();
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setFocus() {
        View view = getWidget();
        if (view != null) {
            view.requestFocus();
        }
    }

    public void setFontColor(Object[] colors) {
    }

    public void handleOrientationChange(int orientation) {
    }

    public void setEnableHapticFeedback(Object value) {
        // Any value that isTrue rejects, nil included, turns feedback off.
        enableHapticFeedback = isTrue(value);
    }

    public void setBadge(String text, String skin) {
    }

    public void setBackgroundColor(Object color) {
    }

    public void setGradientBackground(Object colors, int angle, Object stops) {
    }

    public void setGradientBorder(Object colors, int angle, Object stops) {
    }

    public void setBorderColor(Object color) {
    }

    public void setBorderWidth(Object width) {
    }

    public void setCornerRadius(Object radius) {
    }

    public void applyBlurOnView(Object value) {
        // Blur is on only for a table whose enabled entry is truthy. Its amount is taken from a
        // Number value, else 0, so {enabled: true, value: 10} gives on and 10. Only the fields are
        // set; the view is not touched.
        mBlurEnabled = value instanceof LuaTable && isTrue(((LuaTable) value).getTable("enabled"));
        Object amount = value instanceof LuaTable ? ((LuaTable) value).getTable("value") : LuaNil.nil;
        mBlurValue = amount instanceof Number ? ((Number) amount).intValue() : 0;
    }

    // ---- skins ----

    /** The widget's skin as its table names it, from the app's theme. */
    public DrawableStyle getSkin() {
        return getSkin(getTable(ATTR_WIDGET_SKIN));
    }

    public DrawableStyle getSkin(Object skin) {
        // nil means no skin and gives null; any other value is resolved through ThemeManager.
        return skin == LuaNil.nil ? null : ThemeManager.resolveThemeStyle(skin);
    }

    /** The skin a widget falls back to when it has none. */
    public DrawableStyle getDefaultSkin() {
        return null;
    }

    public DrawableStyle getClonedSkin(DrawableStyle skin) {
        // A null skin gives a new DrawableStyle, so the helpers below have an object to change
        // even when widgetSkin is null.
        return skin == null ? new DrawableStyle() : skin.copy();
    }

    public DrawableStyle getUpdatedSkinWithBorderWidth(Object width) {
        DrawableStyle skin = getClonedSkin(widgetSkin);
        // number() turns a missing or unconvertible width into 0.
        skin.setBorderWidth(number(width));
        return skin;
    }

    public DrawableStyle getUpdatedSkinWithCornerRadius(Object radius) {
        DrawableStyle skin = getClonedSkin(widgetSkin);
        skin.setCornerRadius(number(radius));
        return skin;
    }

    public DrawableStyle getSkin(int[] colors, int type, float[] stops) {
        DrawableStyle skin = getClonedSkin(widgetSkin);
        skin.setGradientBackground(null, type, colors, stops);
        return skin;
    }

    public DrawableStyle getGradientBorderSkin(Object color) {
        DrawableStyle skin = getClonedSkin(widgetSkin);
        skin.setBorderColor(DrawableStyle.parseColor(color));
        return skin;
    }

    public DrawableStyle getGradientBorderSkin(int[] colors, int type, float[] stops) {
        DrawableStyle skin = getClonedSkin(widgetSkin);
        skin.setGradientBorder(null, type, colors, stops);
        return skin;
    }

    /** The colours of a gradient spec {colors = [...], colorStops = [...], angle = n}. */
    public static int[] getGradientBackgroundColors(Object spec) {
        // spec must be a LuaTable, or the cast throws ClassCastException. A missing colors entry
        // yields an empty array through listOf.
        return getGradientBackgroundColorsFromConstant(((LuaTable) spec).getTable("colors"));
    }

    public static float[] getGradientBackgroundColorStops(Object spec) {
        return getGradientBackgroundColorStopsFromConstant(((LuaTable) spec).getTable("colorStops"));
    }

    public static int getGradientBackgroundAngle(Object spec) {
        Object angle = ((LuaTable) spec).getTable("angle");
        // A non-numeric angle gives 0, and a fractional angle is truncated.
        return angle instanceof Number ? ((Number) angle).intValue() : 0;
    }

    public static int[] getGradientBackgroundColorsFromConstant(Object colors) {
        Vector list = listOf(colors);
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Each element is parsed by DrawableStyle.parseColor in order, so result[i] matches
            // list index i.
            result[i] = DrawableStyle.parseColor(list.get(i));
        }
        return result;
    }

    public static float[] getGradientBackgroundColorStopsFromConstant(Object stops) {
        Vector list = listOf(stops);
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Stops are given in percent, so 50 becomes 0.5. Every element must be a Number, or
            // the cast throws.
            result[i] = ((Number) list.get(i)).floatValue() / 100f;
        }
        return result;
    }

    private static boolean isTrue(Object value) {
        // Only an exact Boolean.TRUE from toBoolean counts; anything else, null included, is
        // false.
        return Boolean.TRUE.equals(CommonUtil.toBoolean(value));
    }

    private static float number(Object value) {
        Object number = CommonUtil.convertToType(value, 1);
        // convertToType with type 1 yields a value that is cast to Double; null becomes 0.
        return number == null ? 0 : ((Double) number).floatValue();
    }

    private static Vector listOf(Object value) {
        if (value instanceof LuaTable) {
            // Only the array part of a LuaTable is used; hash entries are ignored.
            return ((LuaTable) value).list;
        }
        if (value instanceof Vector) {
            return (Vector) value;
        }
        // Any other value yields an empty list, so callers get empty arrays rather than an error.
        return new Vector();
    }

    // ---- margins, padding, right to left ----

    /** Margins {left, top, right, bottom} in pixels: given in pixels, or in percent of the parent. */
    public int[] convertMarginsToPixels(Object margins, LuaWidget parent) {
        // marginInPixel decides the unit for all four values at once.
        return convertToScreenPixels(margins, parent, isTrue(getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)));
    }

    public int[] convertPaddingToPixels(Object padding, LuaWidget parent) {
        return convertToScreenPixels(padding, parent, isTrue(getTable(ATTR_WIDGET_PADDING_IN_PIXEL)));
    }

    public int[] convertToScreenPixels(Object values, LuaWidget parent, boolean inPixels) {
        int[] result = new int[4];
        Vector list = listOf(values);
        View parentView = parent != null ? parent.getWidget() : null;
        // The percent base is the parent view's width once it is laid out, else the display width.
        // The top and bottom values use this width too.
        int width = parentView != null && parentView.getWidth() > 0 ? parentView.getWidth()
                : KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // At most four entries are read. Extra entries are ignored, missing ones stay 0, and
        // non-numbers count as 0.
        for (int i = 0; i < 4 && i < list.size(); i++) {
            Object value = list.get(i);
            double number = value instanceof Number ? ((Number) value).doubleValue() : 0;
            // 5 percent of a 1080 px parent gives round(54.0) = 54. In pixels, 5.7 is truncated to
            // 5.
            result[i] = inPixels ? (int) number : (int) Math.round(number * width / 100.0);
        }
        return result;
    }

    public boolean isMirroringFlexPropertiesRequiredForRTL() {
        // Mirroring applies only when right to left is enabled for the app and the parent is a
        // ContainerWidget.
        return KonyMain.rtlEnabled && isParentTypeFlex();
    }

    public void swapLeftAndRightProperties() {
        Object left = getTable(ATTR_WIDGET_LEFT);
        // super.setTable writes the table without the subclass change path, so the view keeps its
        // layout until the params are applied again.
        super.setTable(ATTR_WIDGET_LEFT, getTable(ATTR_WIDGET_RIGHT));
        super.setTable(ATTR_WIDGET_RIGHT, left);
        // Toggles the flag, so two swaps restore both values and the flag.
        isLayoutSwaped = !isLayoutSwaped;
    }

    public void updateLayoutValuesForRTL(LuaTable layout) {
    }

    /** Padding {left, top, right, bottom} with left and right exchanged. */
    public Object swapRTLPaddingValues(Object padding) {
        // A non-table, or one with fewer than four list entries, is returned unchanged. The source
        // table is never modified.
        if (!(padding instanceof LuaTable) || ((LuaTable) padding).list.size() < 4) {
            return padding;
        }
        LuaTable source = (LuaTable) padding;
        LuaTable swapped = new LuaTable(4, 0);
        // Takes entries in the order 2, 1, 0, 3, so {1, 2, 3, 4} becomes {3, 2, 1, 4}: left and
        // right change places and top and bottom stay.
        swapped.add(source.list.get(2));
        swapped.add(source.list.get(1));
        swapped.add(source.list.get(0));
        swapped.add(source.list.get(3));
        return swapped;
    }

    /** Content alignments 1..9 run row by row from top-left; right to left mirrors each row. */
    public int swapContentAlignmentForRTL(int alignment) {
        if (alignment < 1 || alignment > 9) {
            return alignment;
        }
        // column is 0, 1 or 2 within the row, and the result keeps the row but takes column 2 -
        // column. So 1 becomes 3, 6 becomes 4 and 5 stays 5, while 0 or 10 come back unchanged.
        int column = (alignment - 1) % 3;
        return alignment - column + (2 - column);
    }

    // ---- accessibility ----

    public String getAccessibilityText(LuaTable config) {
        return getAccessibilityText(config, null);
    }

    /** a11yLabel, then a11yValue, then a11yHint, joined; the fallback when the config has none. */
    public String getAccessibilityText(LuaTable config, String fallback) {
        String label = buildAccessibilityLabel(config, fallback);
        // buildAccessibilityLabel already returns the fallback when nothing is set, so this null
        // test matters only when the fallback is itself null.
        return label != null ? label : fallback;
    }

    public String buildAccessibilityLabel(LuaTable config, String fallback) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"a11yLabel", "a11yValue", "a11yHint"}) {
            // config must not be null. Each of the three keys is skipped when nil or empty, and
            // the rest are joined by single spaces: label "Pay" and hint "Double tap" give "Pay
            // Double tap".
            Object value = config.getTable(key);
            if (value != LuaNil.nil && value.toString().length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(value);
            }
        }
        return text.length() > 0 ? text.toString() : fallback;
    }

    public String indexOfKeyOrAccessibility(LuaTable config) {
        // The same text with no fallback, so null when none of the three keys is set.
        return buildAccessibilityLabel(config, null);
    }

    public static void announceAccessibilityHint(String hint, Object view) {
        Context context = KonyMain.getAppContext();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is announced for a null hint, or when accessibility is off or the service is
        // unavailable.
        if (hint == null || manager == null || !manager.isEnabled()) {
            return;
        }
        // Sends an announcement event carrying only the hint text through the system
        // AccessibilityManager.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(hint);
        manager.sendAccessibilityEvent(event);
    }

    // ---- events ----

    /** Installs the drag listener when the table carries an onDrag callback. */
    public void setWidgetEvents() {
        // Only a Function value is stored in dragEventCallback.
        Object drag = getTable(ATTR_WIDGET_DRAG_EVENT);
        if (drag instanceof Function) {
            dragEventCallback = (Function) drag;
        }
        // Runs even without onDrag, so the listener object is created either way.
        setTouchListener();
    }

    /** A widget with an onDrag callback gets its view's touches (LuaWidgetDragTouchListener). */
    public void setTouchListener() {
        // One listener is created per widget and reused on later calls.
        if (dragTouchListener == null) {
            dragTouchListener = new LuaWidgetDragTouchListener(this);
        }
        View view = widgetView != null ? widgetView : nativeWidget;
        // Without an onDrag callback or a view no listener is set, and the view's touches are left
        // to any other handler.
        if (dragEventCallback != null && view != null) {
            view.setOnTouchListener(dragTouchListener);
        }
    }

    /** While touches are captured (automation), a touch reports the widget (LuaWidgetTouchListener). */
    public void setAutomationTouchListener() {
        View view = widgetView != null ? widgetView : nativeWidget;
        if (view != null) {
            // A view holds a single OnTouchListener, so this replaces a drag listener set earlier,
            // and the reverse.
            view.setOnTouchListener(new LuaWidgetTouchListener(this));
        }
    }

    public boolean hasDragEvents() {
        return dragEventCallback != null;
    }

    /** Passes a touch to the script's onDrag callback as (widget, x, y, action). */
    public void handleDragEvent(MotionEvent event) {
        if (dragEventCallback == null) {
            return;
        }
        // The coordinates are MotionEvent's, relative to the view, and the masked action drops the
        // pointer-index bits; all are sent as Doubles. A script error is logged, not rethrown.
        try {
            dragEventCallback.execute(new Object[]{this, Double.valueOf(event.getX()), Double.valueOf(event.getY()),
                    Double.valueOf(event.getActionMasked())});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "onDrag failed: " + e.getMessage());
        }
    }

    public void sendEvent() {
    }

    /** Queues the callback to the script thread with this widget as its argument. */
    protected void postCallback(Function callback) {
        android.os.Message message = android.os.Message.obtain();
        // The callback travels in obj and the widget in the bundle under "key0"; the message then
        // goes to KonyMain's handler.
        message.what = 1;
        message.obj = callback;
        android.os.Bundle data = new android.os.Bundle(1);
        data.putSerializable("key0", this);
        message.setData(data);
        KonyMain.getHandler().sendMessage(message);
    }

    /** Android gravity for an alignment 1..9, read row by row from top-left; centre otherwise. */
    public static int toGravity(Object alignment) {
        int[] gravities = {51, 49, 53, 19, 17, 21, 83, 81, 85};
        // A non-number reads as 5, that is index 4. That entry holds 17, the same value as the
        // fallback for anything outside 1..9.
        int index = alignment instanceof Number ? ((Number) alignment).intValue() : 5;
        // Alignment 3 picks gravities[2], while 0 or 12 give 17.
        return index >= 1 && index <= 9 ? gravities[index - 1] : 17;
    }

    public void reportUIEvent(String type, String name) {
        // Logs through KonyApplication's logger at level 0, for example "onClick button on btn1".
        KonyApplication.getLogger().log(0, TAG, type + " " + name + " on " + getID());
    }

    /** Tags the view with the widget's id, so that automation finds it (EnableIdForAutomation). */
    public void setWidgetID(View view) {
        String id = getID();
        if (view != null && id != null) {
            // Overwrites any tag already on the view. A widget without an id leaves the tag alone.
            view.setTag(id);
        }
    }

    // ---- animation ----

    public FlexAnimator getAnimationObject() {
        return animationObject;
    }

    public void setAnimation(Object animation, Object config, Object callbacks) {
        // Starts the animation at once.
        setAnimation(animation, config, callbacks, true);
    }

    /**
     * Kept so that prepareAnimation and isAnimated can read the last definition, config and
     * callbacks given.
     */
    private Object animationDefinition;
    private Object animationConfig;
    private Object animationCallbacks;
    /**
     * Set by setAnimationNow and consumed once by onWidgetAnimationEnd.
     */
    private AnimationListener animationEndListener;

    /**
     * Gives the widget's animator an animation (the keyframes voltmx.ui.createAnimation made), its
     * config and its callbacks; starts it when start is set.
     */
    public void setAnimation(Object animation, Object config, Object callbacks, boolean start) {
        // Stored before the animator is built, so prepareAnimation reads this call's values.
        animationDefinition = animation;
        animationConfig = config;
        animationCallbacks = callbacks;
        // A flex parent (or none yet) animates the flex layout properties; another parent (a box
        // layout) runs view animations.
        animationObject = getParent() != null && !isParentTypeFlex() ? new CssViewAnimations(this) : new WidgetAnimation(this);
        // When start is false, the animator is built without keyframes; applyAnimationButDontStart
        // prepares it later with play set to false.
        if (start) {
            prepareAnimation(true);
        }
    }

    /** Readies the animator that setAnimation built, without starting it. */
    public void applyAnimationButDontStart() {
        prepareAnimation(false);
    }

    @SuppressWarnings("unchecked")
    private void prepareAnimation(boolean play) {
        if (animationObject != null) {
            // A definition that is not a SparseArray is passed as null. With no animator, because
            // none was set or cleanAnimations ran, nothing happens.
            animationObject.prepareKeyframes(animationDefinition instanceof SparseArray ? (SparseArray) animationDefinition : null,
                    play, animationConfig, animationCallbacks);
        }
    }

    /** Plays an animation table {definition, config, callbacks} now; the listener hears its end. */
    public void setAnimationNow(LuaTable animation, AnimationListener listener) {
        // The listener is stored first, so it is in place before the animation can start.
        // animation must be a non-null table.
        animationEndListener = listener;
        setAnimation(animation.getTable("definition"), animation.getTable("config"), animation.getTable("callbacks"), true);
    }

    /** Is the widget's animation one that changes the property of this kind (AnimationHelper's keys)? */
    public boolean isAnimated(int kind) {
        // Only a SparseArray definition is inspected. kind indexes it, and the answer is true when
        // that entry is a non-empty Map.
        if (!(animationDefinition instanceof SparseArray)) {
            return false;
        }
        Object frames = ((SparseArray) animationDefinition).get(kind);
        return frames instanceof java.util.Map && !((java.util.Map) frames).isEmpty();
    }

    /** The widget's animation has ended: the listener setAnimationNow took is told. */
    public void onWidgetAnimationEnd() {
        AnimationListener listener = animationEndListener;
        // Cleared before the call, so each listener runs at most once, and a listener that calls
        // setAnimationNow again keeps its new listener.
        animationEndListener = null;
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /** Stops the widget's animation; with reset, the widget takes the state its fill mode gives. */
    public void cleanAnimations(boolean reset) {
        if (animationObject != null) {
            animationObject.cleanAnimations(reset);
        }
        // Dropped in every case, so getAnimationObject returns null until the next setAnimation.
        animationObject = null;
    }

    public void resetSwipeMove() {
        View view = getWidget();
        if (view != null) {
            // Undoes a swipe's horizontal shift on the view.
            view.setTranslationX(0);
        }
    }

    /** Installs the swipe-move gesture of a widget in a segment row, from its swipeMove config. */
    public void setSegUISwipeConfigGestures() {
        // Only records whether a swipeMove table is set; no gesture handling is attached here.
        bIsSwipgeGestureRegistered = getTable(ATTR_WIDGET_SWIPE_MOVE) instanceof LuaTable;
    }

    /** Puts the listed properties of a reused row widget back to the template's values (none: null). */
    public void resetWidget(LuaWidget template, java.util.HashSet<String> keys) {
        // null means nothing to reset, and an empty set has the same effect.
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            Object value = template.getTable(key);
            // Uses setTable, not setTableInternally, so a subclass setTable can apply each value
            // to a built view. Template values that are nil are copied as nil.
            setTable(key, value);
        }
    }

    /** The value of the widget's default property, as a row's data takes it back. */
    public Object getWidgetDefaultPropertyValue(String property) {
        return getTable(property);
    }

    public LuaTable convertPointToWidget(Object point, Object widget) {
        return convertPoint(point, widget, true);
    }

    public LuaTable convertPointFromWidget(Object point, Object widget) {
        return convertPoint(point, widget, false);
    }

    private LuaTable convertPoint(Object point, Object other, boolean toOther) {
        // A point that is not a table, a missing view on either widget, or an other that is not a
        // widget gives an empty table.
        LuaTable result = new LuaTable();
        View from = getWidget();
        View to = other instanceof LuaWidget ? ((LuaWidget) other).getWidget() : null;
        if (!(point instanceof LuaTable) || from == null || to == null) {
            return result;
        }
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        double x = number(((LuaTable) point).getTable("x"));
        double y = number(((LuaTable) point).getTable("y"));
        // Adds or subtracts the gap between the two views' screen positions. With this view at
        // (100, 200), the other at (40, 50) and point (10, 10), to gives (70, 160) and from gives
        // (-50, -140).
        int sign = toOther ? 1 : -1;
        result.setTable("x", Double.valueOf(x + sign * (a[0] - b[0])));
        result.setTable("y", Double.valueOf(y + sign * (a[1] - b[1])));
        return result;
    }

    // ---- cloning and cleanup ----

    public LuaWidget createClone() {
        // Returns null here, so clone and createExtendedWidgetClone also return null for a widget
        // that does not override this.
        return null;
    }

    public boolean isJsObjectCloneCreated() {
        return jsObjectCloneCreated;
    }

    /**
     * Readies the script side of a cloned template widget. The VM wraps a native widget when it
     * first reaches a script, so only the mark is kept.
     */
    public void createNativeClone(boolean isChild) {
        // Only the mark changes; isJsObjectCloneCreated then returns true.
        jsObjectCloneCreated = true;
    }

    /** A copy whose ids carry the prefix. */
    public LuaWidget clone(String idPrefix) {
        LuaWidget copy = createClone();
        if (copy != null && getID() != null) {
            // Prefix "seg1_" on id "lbl" gives "seg1_lbl". Only this widget's own id is changed
            // here.
            copy.setTableInternally(ATTR_WIDGET_ID, idPrefix + getID());
        }
        return copy;
    }

    /** Copies this widget's table into a clone, which then builds its own view. */
    public void copyProperties(LuaWidget clone) {
        // Copies every entry into the clone's table, including child widgets registered under
        // their ids and the array part. putAll shares the value objects rather than duplicating
        // them, and the config tables are shared references too.
        clone.map.putAll(map);
        clone.list.addAll(list);
        clone.mBasicConfig = mBasicConfig;
        clone.mLayoutConfig = mLayoutConfig;
        clone.mPspConfig = mPspConfig;
        // cloneId records the source's id.
        clone.cloneId = getID();
    }

    public void copyReferanceWidgetProperties(LuaWidget clone) {
        clone.parentWidget = parentWidget;
        clone.widgetSkin = widgetSkin;
        clone.focusSkin = focusSkin;
        // Nulled so the clone builds its own params through flexParams() or setFlexLayoutParams
        // instead of sharing this widget's object. The parent and the skins are shared.
        clone.flexParams = null;
    }

    /** A clone of an extended (script-defined) widget: the same class, made from this one's table. */
    public LuaWidget createExtendedWidgetClone(LuaWidget source) {
        // Builds the clone from source, not from this widget, then copies this widget's parent and
        // skins onto it.
        LuaWidget clone = source.createClone();
        if (clone != null) {
            copyReferanceWidgetProperties(clone);
        }
        return clone;
    }

    public void cleanup() {
        // Back to BACKUP, so later property changes stay in the table. The view and the animator
        // are released, and the table is kept.
        widgetState = KONY_WIDGET_BACKUP;
        widgetView = null;
        animationObject = null;
    }

    @Override
    public String toString() {
        // Prints, for example, "Label[lbl1]"; a widget without an id prints "[null]".
        return getType() + "[" + getID() + "]";
    }
}
