package app.media;

import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.ui.nj;
import com.solvavo.api.ui.nl;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Lua-facing list widget that shows its rows in a SegmentRecycler and keeps row and section
 * positions in a SegmentIndexer. It listens for item actions and collection changes.
 */
public final class AnimationEvent extends LuaWidget implements SegmentRecycler.ItemActionListener, CollectionListener {

    /**
     * Registered through createTemplateTouchHandler() as this widget's eventListener.
     */
    final class TemplateTouchHandler implements nb {

        @Override
        public final void f(RefreshWidget widget) {
            // Walk up to the outermost container before clearing the registration.
            com.solvavo.api.ui.gv view;
            // The loop body is empty: it climbs while the parent is still a
            // com.solvavo.api.ui.gv. Because instanceof is false for null, it stops at the
            // topmost such ancestor, or at the widget itself if it has no such parent.
            for (view = widget; view.getParent() instanceof com.solvavo.api.ui.gv; view = (com.solvavo.api.ui.gv) view.getParent()) {}
            // The registration is cleared on that topmost ancestor, so it must be the one that
            // holds it.
            view.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Row-click entry point. args[1] and args[2] must be Integers (row, section) and args[3] a
     * Boolean. Any other type throws ClassCastException before the script handler is reached.
     */
    final class RowClickFunction extends Function {

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int rowIndex = (Integer) args[1];
            int sectionIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            // The clicked position is stored before the handler check. A click is therefore
            // remembered for scroll restore in applyData even when no onRowClick handler is set.
            segmentModel.restoreRow = rowIndex;
            segmentModel.restoreSection = sectionIndex;
            // The handler is looked up on every click, so assigning onRowClick later takes effect
            // without rebuilding the list.
            Object rowClickFunction = super$getTable(AnimationEvent.onRowClickKey);
            if (rowClickFunction != LuaNil.nil) {
                // Haptic feedback needs all three conditions: a handler exists, the flag is on,
                // and Vm is non-null.
                if (enableHapticFeedback && Vm != null) {
                    Vm.performHapticFeedback(0);
                }
                // Only the array passed to the script is rewritten with CommonUtil.fH results.
                // segmentModel already holds the raw ints.
                args[1] = CommonUtil.fH(rowIndex);
                args[2] = CommonUtil.fH(sectionIndex);
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) rowClickFunction).execute(args);
            }
            // Always returns null, with or without a handler.
            return null;
        }
    }

    /**
     * Property names looked up in the widget's Lua table. Each string must match exactly what
     * scripts set, or the lookup returns LuaNil and the feature stays off.
     */
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String widgetSkinKey = "widgetSkin";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String rowTemplateKey = "rowTemplate";
    public static String onRowClickKey = "onRowClick";
    private static String contextMenuKey = "contextMenu";
    private static String screenLevelWidgetKey = "screenLevelWidget";
    private static String dockSectionHeadersKey = "dockSectionHeaders";
    private static String pressedSkinKey = "pressedSkin";
    private static String separatorRequiredKey = "separatorRequired";
    private static String separatorColorKey = "separatorColor";
    private static String separatorThicknessKey = "separatorThickness";
    private static String groupCellsKey = "groupCells";
    private static String needPageIndicatorKey = "needPageIndicator";
    private static String pageOnDotImageKey = "pageOnDotImage";
    private static String pageOffDotImageKey = "pageOffDotImage";
    private static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    private static String SELECTED_STATE_IMAGE_KEY = "selectedStateImage";
    private static String UNSELECTED_STATE_IMAGE_KEY = "unselectedStateImage";
    private static String IMAGE_IDENTIFIER_KEY = "imageIdentifier";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String viewTypeKey = "viewType";
    private static String selectedIndicesKey = "selectedIndices";
    /**
     * defaultState and initialState are both 0; renderedState is 1.
     */
    private static int defaultState;
    private static int renderedState = 1;
    private static int initialState;
    private static int SCROLL_RESTORE_EVENT = 1;
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String selectedRowItemsKey = "selectedRowItems";
    private static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    private static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    private static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    private static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    private static String pullToRefreshSkinKey = "pullToRefreshSkin";
    private static String pushToRefreshSkinKey = "pushToRefreshSkin";
    private static String dataKey = "data";
    private static String AUTOGROW_KEY = "autogrowMode";
    private static String visibleKey = "visible";
    private static String invisibleKey = "invisible";
    private static String rowsKey = "rows";
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIdKey = "widgetID";
    private static String onRowDisplayKey = "onRowDisplay";
    private static String onDragCompletedKey = "onDragCompleted";
    private static String dynamicImageLoadingKey = "dynamicImageLoading";
    private static String retainScrollPositionModeKey = "retainScrollPositionMode";
    private static String prevScrollPositionKey = "prevScrollPosition";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    private static String retainSelectionKey = "retainSelection";
    private static String onSwipeKey = "onSwipe";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String contentOffsetKey = "contentOffset";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String widgetDataMapKey = "widgetDataMap";
    public static String scrollingEventsKey = "scrollingEvents";
    /**
     * Read in readEventHandlers. The string must stay identical to the script-side key.
     */
    public static String onReachingBegining = "onReachingBegining";
    public static String onReachingEndKey = "onReachingEnd";
    public static String onPullKey = "onPull";
    public static String onPushKey = "onPush";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    /**
     * Three scroll modes, 1000 to 1002. scrollMode starts at SCROLL_MODE_DEFAULT (1002).
     */
    protected static int SCROLL_MODE_FIRST = 1000;
    protected static int SCROLL_MODE_SECOND = 1001;
    protected static int SCROLL_MODE_DEFAULT = 1002;

    private InputCallback swipeCallback;
    private String imageIdentifier;
    private int dataMode;
    private LuaTable filteredSections;
    private LuaTable dataTable;
    private LuaTable incomingData;
    private LuaTable incomingMeta;
    private SegmentRecycler.SectionViewListener dataObserver;
    SegmentRecycler recyclerView;
    SegmentIndexer segmentModel;
    Vector<RowState> rows;
    private Vector<RowState> footerSections;
    private int addMode;
    private ArrayList<LuaWidget> attachedWidgets;
    SegmentAdapter adapter = null;
    RecyclerView.LayoutManager layoutManager = null;
    ColorDividerDecoration itemDecoration = null;
    private ItemTouchHelper itemTouchHelper = null;
    private Object clickFunction = null;
    private boolean dockSectionHeaders = false;
    boolean hasPullHandler = false;
    boolean bottomSectionDocked = false;
    boolean hasBeginingHandler = false;
    boolean hasEndHandler = false;
    private boolean pendingUpdate = false;
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;
    /**
     * Row kinds: 0 header, 1 section body, 2 footer.
     */
    private final int sectionHeaderMode = 0;
    private final int sectionMode = 1;
    private final int sectionFooterMode = 2;
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    private Object lock = new Object();
    /**
     * Initial capacity 1. The same Vector is handed to the SegmentIndexer in initModel.
     */
    private Vector<Section> sections = new Vector<>(1);
    private ArrayList<Object> dataObjects = new ArrayList<>();
    private HashMap<String, Object> rowsByName = new HashMap<>();
    private com.solvavo.api.ui.gv defaultTemplate = null;
    private com.solvavo.api.ui.gv rowTemplate = null;
    private Map<LuaWidget.c, HashSet<String>> resetPropsByType = null;
    private SectionAnimator animator = null;
    private Object animationHandle = null;
    private InputMethodManager inputMethodManager = null;
    private Function clickFunction2 = new RowClickFunction();
    private Hashtable indexMap = new Hashtable<>();
    private LuaTable resultTable = new LuaTable();
    protected int scrollMode = SCROLL_MODE_DEFAULT;
    private LayoutHelper layoutHelper = new SegmentLayoutHelper(this);
    private TouchHelper idTracker = null;
    private Object cachedState = null;
    private nj layoutObserver;
    private RowEventHandler rowEventHandler;
    private nb eventListener;
    private LuaTable widgetDataMap;
    private boolean screenLevelWidget;

    /**
     * Builds from a single property table. The super constructor fills the table first, so every
     * read below goes through super.getTable.
     */
    public AnimationEvent(LuaTable props, long widgetHandle) {
        super(props, nl.to());
        boolean screenLevelDefault = false;
        this.aOD = widgetHandle;
        layoutObserver = createLayoutObserver();
        rowEventHandler = createRowEventHandler();
        eventListener = createTemplateTouchHandler();
        // Must run before the reads below, which write retainSelection and selectionBehavior into
        // segmentModel.
        initModel();
        Object widgetDataMapValue = super.getTable(widgetDataMapKey);
        if (widgetDataMapValue != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue = super.getTable(rowTemplateKey);
        if (rowTemplateValue != LuaNil.nil) {
            // A String template is resolved through getCachedValue; anything else is cast
            // directly. The null second argument applies to both template setters.
            setRowTemplate((com.solvavo.api.ui.gv) (rowTemplateValue instanceof String ? getCachedValue(rowTemplateValue) : rowTemplateValue), (com.solvavo.api.ui.gv) null);
        }
        Object sectionHeaderTemplateValue = super.getTable(sectionHeaderTemplateKey);
        if (sectionHeaderTemplateValue != LuaNil.nil) {
            setSectionHeaderTemplate((com.solvavo.api.ui.gv) (sectionHeaderTemplateValue instanceof String ? getCachedValue(sectionHeaderTemplateValue) : sectionHeaderTemplateValue), (com.solvavo.api.ui.gv) null);
        }
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            // The flag is changed only when the key is present; otherwise it keeps its field
            // default of false.
            screenLevelWidget = screenLevelValue != LuaNil.nil ? ((Boolean) screenLevelValue).booleanValue() : screenLevelDefault;
        }
        Object retainSelectionValue = super.getTable(retainSelectionKey);
        if (retainSelectionValue != LuaNil.nil) {
            segmentModel.retainSelection = (Boolean) retainSelectionValue;
        }
        Object selectionBehaviorValue = super.getTable(selectionBehaviorKey);
        if (selectionBehaviorValue != LuaNil.nil) {
            // The value must be a Double and is truncated, so 2.0 gives 2 and 2.7 also gives 2.
            segmentModel.selectionBehavior = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue = super.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfigValue != LuaNil.nil) {
            loadImageProperties((LuaTable) selectionBehaviorConfigValue);
        }
        // A container height alone is enough to register for height changes; its value is not read
        // here.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds from three property tables. The size passed up is their combined entry count, with a
     * null table counting as zero, e.g. 12 + 4 + 0 = 16.
     */
    public AnimationEvent(LuaTable basicProps, LuaTable layoutProps, LuaTable platformProps, long widgetHandle) {
        super(0, (basicProps != null ? basicProps.map.size() : 0) + (layoutProps != null ? layoutProps.map.size() : 0)
                + (platformProps != null ? platformProps.map.size() : 0), 1.0F, true);
        boolean screenLevelDefault = false;
        this.aOD = widgetHandle;
        layoutObserver = createLayoutObserver();
        rowEventHandler = createRowEventHandler();
        eventListener = createTemplateTouchHandler();
        // Runs before any property handling, because segmentModel is written further down.
        initModel();
        // The widget id is stored before super.init, so it is already in the table while init
        // runs.
        super.setTable(ATTR_WIDGET_ID, basicProps.getTable(ATTR_WIDGET_ID));
        super.init(basicProps, layoutProps, platformProps);
        // From here on, a key is copied only when basicProps has it. An absent key leaves whatever
        // super.init stored.
        Object widgetSkin = basicProps.getTable(widgetSkinKey);
        if (widgetSkin != LuaNil.nil) {
            super.setTable(widgetSkinKey, widgetSkin);
        }
        Object rowSkin = basicProps.getTable(rowSkinKey);
        if (rowSkin != LuaNil.nil) {
            super.setTable(rowSkinKey, rowSkin);
        }
        Object rowFocusSkin = basicProps.getTable(rowFocusSkinKey);
        if (rowFocusSkin != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, rowFocusSkin);
        }
        Object alternateRowSkin = basicProps.getTable(alternateRowSkinKey);
        if (alternateRowSkin != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, alternateRowSkin);
        }
        Object sectionHeaderSkin = basicProps.getTable(sectionHeaderSkinKey);
        if (sectionHeaderSkin != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, sectionHeaderSkin);
        }
        Object widgetDataMapValue = basicProps.getTable(widgetDataMapKey);
        if (widgetDataMapValue != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue = basicProps.getTable(rowTemplateKey);
        if (rowTemplateValue != LuaNil.nil) {
            // Templates are applied through the setters rather than copied into the table.
            setRowTemplate((com.solvavo.api.ui.gv) (rowTemplateValue instanceof String ? getCachedValue(rowTemplateValue) : rowTemplateValue), (com.solvavo.api.ui.gv) null);
        }
        Object sectionHeaderTemplateValue = basicProps.getTable(sectionHeaderTemplateKey);
        if (sectionHeaderTemplateValue != LuaNil.nil) {
            setSectionHeaderTemplate((com.solvavo.api.ui.gv) (sectionHeaderTemplateValue instanceof String ? getCachedValue(sectionHeaderTemplateValue) : sectionHeaderTemplateValue),
                    (com.solvavo.api.ui.gv) null);
        }
        Object data = basicProps.getTable(dataKey);
        if (data != LuaNil.nil) {
            super.setTable(dataKey, data);
        }
        Object separatorRequired = basicProps.getTable(separatorRequiredKey);
        if (separatorRequired != LuaNil.nil) {
            super.setTable(separatorRequiredKey, separatorRequired);
        }
        Object separatorThickness = basicProps.getTable(separatorThicknessKey);
        if (separatorThickness != LuaNil.nil) {
            super.setTable(separatorThicknessKey, separatorThickness);
        }
        Object separatorColor = basicProps.getTable(separatorColorKey);
        if (separatorColor != LuaNil.nil) {
            super.setTable(separatorColorKey, separatorColor);
        }
        Object viewType = basicProps.getTable(viewTypeKey);
        if (viewType != LuaNil.nil) {
            super.setTable(viewTypeKey, viewType);
        }
        Object onRowClick = basicProps.getTable(onRowClickKey);
        if (onRowClick != LuaNil.nil) {
            super.setTable(onRowClickKey, onRowClick);
        }
        // Read from this widget's table after init, not from basicProps.
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            screenLevelWidget = screenLevelValue != LuaNil.nil ? ((Boolean) screenLevelValue).booleanValue() : screenLevelDefault;
        }
        // Copied under its literal key because no named constant exists for it.
        Object cloneController = basicProps.getTable("enableCloneControllerForRowTemplates");
        if (cloneController != LuaNil.nil) {
            super.setTable("enableCloneControllerForRowTemplates", cloneController);
        }
        Object visible = basicProps.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visible != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        }
        Object groupCells = basicProps.getTable(groupCellsKey);
        if (groupCells != LuaNil.nil) {
            super.setTable(groupCellsKey, groupCells);
        }
        // retainSelection and selectionBehavior go straight to segmentModel instead of the table.
        Object retainSelectionValue = basicProps.getTable(retainSelectionKey);
        if (retainSelectionValue != LuaNil.nil) {
            segmentModel.retainSelection = (Boolean) retainSelectionValue;
        }
        Object needPageIndicator = basicProps.getTable(needPageIndicatorKey);
        if (needPageIndicator != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, needPageIndicator);
        }
        Object pageOnDotImage = basicProps.getTable(pageOnDotImageKey);
        if (pageOnDotImage != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, pageOnDotImage);
        }
        Object pageOffDotImage = basicProps.getTable(pageOffDotImageKey);
        if (pageOffDotImage != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, pageOffDotImage);
        }
        Object onSwipe = basicProps.getTable(onSwipeKey);
        if (onSwipe != LuaNil.nil) {
            super.setTable(onSwipeKey, onSwipe);
        }
        Object selectionBehaviorValue = basicProps.getTable(selectionBehaviorKey);
        if (selectionBehaviorValue != LuaNil.nil) {
            segmentModel.selectionBehavior = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue = basicProps.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfigValue != LuaNil.nil) {
            loadImageProperties((LuaTable) selectionBehaviorConfigValue);
        }
        Object selectedIndex = basicProps.getTable(selectedIndexKey);
        if (selectedIndex != LuaNil.nil) {
            super.setTable(selectedIndexKey, selectedIndex);
        }
        Object selectedIndices = basicProps.getTable(selectedIndicesKey);
        if (selectedIndices != LuaNil.nil) {
            super.setTable(selectedIndicesKey, selectedIndices);
        }
        Object autogrowMode = basicProps.getTable(AUTOGROW_KEY);
        if (autogrowMode != LuaNil.nil) {
            super.setTable(AUTOGROW_KEY, autogrowMode);
        }
        Object scrollingEvents = basicProps.getTable(scrollingEventsKey);
        if (scrollingEvents != LuaNil.nil) {
            super.setTable(scrollingEventsKey, scrollingEvents);
        }
        Object pullToRefreshText = basicProps.getTable(pullToRefreshI18NKey);
        if (pullToRefreshText != LuaNil.nil) {
            super.setTable(pullToRefreshI18NKey, pullToRefreshText);
        }
        Object releaseToPullRefreshText = basicProps.getTable(releaseToPullRefreshI18NKey);
        if (releaseToPullRefreshText != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18NKey, releaseToPullRefreshText);
        }
        Object pushToRefreshText = basicProps.getTable(pushToRefreshI18NKey);
        if (pushToRefreshText != LuaNil.nil) {
            super.setTable(pushToRefreshI18NKey, pushToRefreshText);
        }
        Object releaseToPushRefreshText = basicProps.getTable(releaseToPushRefreshI18NKey);
        if (releaseToPushRefreshText != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18NKey, releaseToPushRefreshText);
        }
        Object pullToRefreshSkin = basicProps.getTable(pullToRefreshSkinKey);
        if (pullToRefreshSkin != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, pullToRefreshSkin);
        }
        Object pushToRefreshSkin = basicProps.getTable(pushToRefreshSkinKey);
        if (pushToRefreshSkin != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, pushToRefreshSkin);
        }
        Object onScrollStart = basicProps.getTable(onScrollStartKey);
        if (onScrollStart != LuaNil.nil) {
            super.setTable(onScrollStartKey, onScrollStart);
        }
        Object onScrolling = basicProps.getTable(onScrollingKey);
        if (onScrolling != LuaNil.nil) {
            super.setTable(onScrollingKey, onScrolling);
        }
        Object onScrollTouchReleased = basicProps.getTable(onScrollTouchReleasedKey);
        if (onScrollTouchReleased != LuaNil.nil) {
            super.setTable(onScrollTouchReleasedKey, onScrollTouchReleased);
        }
        Object onScrollEnd = basicProps.getTable(onScrollEndKey);
        if (onScrollEnd != LuaNil.nil) {
            super.setTable(onScrollEndKey, onScrollEnd);
        }
        Object enableReordering = basicProps.getTable(enableReorderingKey);
        if (enableReordering != LuaNil.nil) {
            super.setTable(enableReorderingKey, enableReordering);
        }
        Object onDragCompleted = basicProps.getTable(onDragCompletedKey);
        if (onDragCompleted != LuaNil.nil) {
            super.setTable(onDragCompletedKey, onDragCompleted);
        }
        Object dynamicImageLoading = basicProps.getTable(dynamicImageLoadingKey);
        if (dynamicImageLoading != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, dynamicImageLoading);
        }
        Object contentOffset = basicProps.getTable(contentOffsetKey);
        if (contentOffset != LuaNil.nil) {
            super.setTable(contentOffsetKey, contentOffset);
        }
        Object retainScrollPositionMode = basicProps.getTable(retainScrollPositionModeKey);
        if (retainScrollPositionMode != LuaNil.nil) {
            super.setTable(retainScrollPositionModeKey, retainScrollPositionMode);
        }
        Object hapticFeedback = basicProps.getTable("enableHapticFeedback");
        if (hapticFeedback != LuaNil.nil) {
            super.setTable("enableHapticFeedback", hapticFeedback);
        }
        Object enabled = basicProps.getTable(ATTR_WIDGET_ENABLE);
        if (enabled != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, enabled);
        }
        // layoutProps may be null, in which case all layout keys are skipped.
        if (layoutProps != null) {
            Object padding = layoutProps.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, padding);
            }
            Object margin = layoutProps.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, margin);
            }
            Object marginInPixel = layoutProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (marginInPixel != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixel);
            }
            Object paddingInPixel = layoutProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (paddingInPixel != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixel);
            }
            Object containerHeight = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (containerHeight != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, containerHeight);
                // anj is set only when CommonUtil.i returns non-null. bRegisterForHeightChange is
                // set in either case.
                Object heightValue = CommonUtil.i(containerHeight, 1);
                if (heightValue != null) {
                    anj = ((Double) heightValue).floatValue();
                }
                bRegisterForHeightChange = true;
            }
            Object containerHeightReference = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (containerHeightReference != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, containerHeightReference);
            }
        }
        // platformProps may be null; context menu, pressed skin and header docking are then left
        // unset.
        if (platformProps != null) {
            Object contextMenu = platformProps.getTable(contextMenuKey);
            if (contextMenu != LuaNil.nil) {
                super.setTable(contextMenuKey, contextMenu);
            }
            Object pressedSkin = platformProps.getTable(pressedSkinKey);
            if (pressedSkin != LuaNil.nil) {
                super.setTable(pressedSkinKey, pressedSkin);
            }
            Object dockHeadersValue = platformProps.getTable(dockSectionHeadersKey);
            if (dockHeadersValue != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, dockHeadersValue);
            }
        }
    }

    /**
     * Resets the model state. It creates a fresh resetPropsByType map and sets dataMode to 0 on
     * every call.
     */
    private void initModel() {
        segmentModel = new SegmentIndexer(sections);
        resetPropsByType = new HashMap<>();
        dataMode = 0;
    }

    // Drops the placeholder rows added for pull and push refresh.
    private void removeRefreshRows() {
        // A pull placeholder sits at index 0 of rows, and a push placeholder is the last footer
        // entry. Removal is driven by the current flags, so this must run before readEventHandlers
        // changes them. Otherwise a placeholder is left behind or a real row is dropped.
        if (hasPullHandler) {
            Vector<RowState> rows = this.rows;
            // An empty or null list is skipped rather than throwing on remove.
            if (rows != null && rows.size() > 0) {
                this.rows.remove(0);
            }
        }
        if (bottomSectionDocked) {
            Vector<RowState> footerSections = this.footerSections;
            if (footerSections != null && footerSections.size() > 0) {
                Vector<RowState> footers = this.footerSections;
                footers.remove(footers.size() - 1);
            }
        }
    }

    /**
     * Only a mode value of 1 turns autogrow on. Other values, or a null result from CommonUtil.i,
     * leave the current state untouched; this method never turns it off.
     */
    private void applyAutogrowMode() {
        Object autogrowMode = super.getTable(AUTOGROW_KEY);
        if (autogrowMode != LuaNil.nil) {
            Object mode = CommonUtil.i(autogrowMode, 1);
            if (mode != null && 1 == ((Double) mode).intValue()) {
                setAutogrow(true);
            }
        }
    }

    /**
     * Enabling installs a fresh AutoGrowLayoutManager and copies the mirrored setting from
     * layoutHelper. Disabling keeps the current layout manager and only clears the flags on the
     * recycler and the model.
     */
    private void setAutogrow(boolean autoGrow) {
        if (autoGrow) {
            layoutManager = new AutoGrowLayoutManager(recyclerView);
            LayoutHelper layoutHelper = this.layoutHelper;
            if (layoutHelper != null && layoutHelper.isMirrored()) {
                ((AutoGrowLayoutManager) layoutManager).setMirrored(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAutoGrowEnabled(autoGrow);
        // Kept in step with the recycler flag so both report the same autogrow state.
        segmentModel.autoGrow = autoGrow;
    }

    /**
     * Overwrites all four flags on every call, so a handler absent from the table clears its flag.
     * An onPush handler sets bottomSectionDocked.
     */
    private void readEventHandlers(LuaTable table) {
        if (table.getTable(onReachingBegining) != LuaNil.nil) {
            hasBeginingHandler = true;
        } else {
            hasBeginingHandler = false;
        }
        if (table.getTable(onReachingEndKey) != LuaNil.nil) {
            hasEndHandler = true;
        } else {
            hasEndHandler = false;
        }
        if (table.getTable(onPullKey) != LuaNil.nil) {
            hasPullHandler = true;
        } else {
            hasPullHandler = false;
        }
        if (table.getTable(onPushKey) != LuaNil.nil) {
            bottomSectionDocked = true;
            return;
        }
        bottomSectionDocked = false;
    }

    /**
     * LuaNil data is passed on as null.
     */
    private void applyData(Object data, String mode) {
        setData(data != LuaNil.nil ? (LuaTable) data : null, mode);
        // On restore, the list scrolls back to the last clicked row and section. The scroll is
        // posted so it runs after the current work on the view's message queue. A position of -1
        // means that row is not in the new data, and no scroll happens.
        if (amJ == KONY_WIDGET_RESTORE) {
            SegmentIndexer segmentModel = this.segmentModel;
            int position = segmentModel.indexOfPosition(segmentModel.restoreRow, this.segmentModel.restoreSection);
            if (position != -1) {
                recyclerView.post(new ScrollRestoreRunnable(this, position));
            }
        }
    }

    /**
     * Enabling is idempotent: the callback and the ItemTouchHelper are each created only once. The
     * one callback serves both as the recycler's item listener and inside the swipe-move callback.
     */
    private void setDragEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (swipeCallback == null) {
                RowSelectionState rowSelection = (RowSelectionState) (swipeCallback = new RowSelectionState());
                recyclerView.setItemListener(rowSelection);
            }
            if (itemTouchHelper == null) {
                (itemTouchHelper = new ItemTouchHelper(new SwipeMoveCallback(swipeCallback))).attachToRecyclerView(recyclerView);
            }
            return;
        }
        // Disabling detaches the item listener and the touch helper and clears both references, so
        // a later enable builds new ones.
        if (swipeCallback != null) {
            recyclerView.setItemListener((InputCallback) null);
            swipeCallback = null;
        }
        ItemTouchHelper itemTouchHelper = this.itemTouchHelper;
        if (itemTouchHelper != null) {
            // Attaching to null detaches the helper from the current RecyclerView.
            itemTouchHelper.attachToRecyclerView(null);
            this.itemTouchHelper = null;
        }
    }
}
