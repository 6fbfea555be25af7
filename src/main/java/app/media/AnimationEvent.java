/*
 * Implements a script-driven list widget. Row and section data arrive as LuaTables and become
 * Section, RowItem and ItemData entries in the `sections` Vector, which a ListModel wraps and a
 * SegmentAdapter shows on a RecyclerHost. Until getWidget builds the view, properties and data are
 * mostly just stored with super.setTable. getWidget then replays them, moves the widget to the
 * restore state, and later setTable calls also reach onPropertyChanged. The data APIs edit the
 * sections and notify the adapter with flat positions from ListModel.getFlatPosition. While a
 * search result is shown (filteredSections non-null) they edit the dataTable snapshot and the
 * resultTable match list instead, then rebuild the filtered view. Rows are bound in applyRowData
 * through widgetDataMap and the template ids in widgetIds, which are guarded by `lock`.
 */
package app.media;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.api.ui.WidgetFactory;
import com.solvavo.api.ui.WidgetState;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Lua-facing list widget that shows its rows in a RecyclerHost and keeps row and section
 * positions in a ListModel. It listens for item actions and collection changes.
 */
public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {

    /**
     * Installed on every template that resolveTemplate returns, as its templateTouchListener. A
     * touch anywhere inside a row template clears the touch registration held by the outermost
     * container around the touched widget.
     */
    final class TemplateTouchHandler implements TemplateTouchListener {

        @Override
        public final void onTemplateTouch(FlexLayout2 widget) {
            // Walk up to the outermost container before clearing the registration.
            ContainerWidget view;
            // The loop body is empty: it climbs while the parent is still a
            // ContainerWidget. Because instanceof is false for null, it stops at the
            // topmost such ancestor, or at the widget itself if it has no such parent.
            for (view = widget; view.getParent() instanceof ContainerWidget; view = (ContainerWidget) view.getParent()) {}
            // Only the topmost container found by the loop has its field reset. Containers nested
            // below it keep whatever registration they hold.
            view.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Row-click entry point. args[1] and args[2] must be Integers (section, row) and args[3] a
     * Boolean. Any other type throws ClassCastException before the script handler is reached.
     */
    final class RowClickFunction extends Function {

        /**
         * Runs when the message posted by sendScrollMessage is handled, with clickFunction2 as the
         * function object. Every path returns null, and the script handler's own return value is
         * discarded.
         */
        @Override
        public final Object[] execute(Object[] args) throws Exception {
            // These two values are stored as restoreRow and restoreSection. applyData later turns
            // them into a flat position so that, after new data is set on a rendered list, the
            // view scrolls back to the last tapped row.
            int rowIndex = (Integer) args[1];
            int sectionIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            segmentModel.restoreRow = rowIndex;
            segmentModel.restoreSection = sectionIndex;
            // The tap is the selection that selectedRowIndex and selectedRowItems read, inside
            // onRowClick too; sendScrollMessage puts the section in args[1] and the row in args[2].
            segmentModel.selectedSection = (Integer) args[1];
            segmentModel.selectedRow = (Integer) args[2];
            // onRowClick is looked up on each tap, so a handler assigned after construction is
            // still found. LuaNil.nil means no handler was set, and then the tap only updates the
            // model fields above.
            Object rowClickFunction = AnimationEvent.super.getTable(AnimationEvent.onRowClickKey);
            if (rowClickFunction != LuaNil.nil) {
                // Haptic feedback needs all three conditions: a handler exists, the flag is on,
                // and widgetView is non-null.
                if (enableHapticFeedback && widgetView != null) {
                    widgetView.performHapticFeedback(0);
                }
                // Only the array passed to the script is rewritten with CommonUtil.getCachedNumber
                // results. segmentModel already holds the raw ints.
                args[1] = CommonUtil.getCachedNumber(rowIndex);
                args[2] = CommonUtil.getCachedNumber(sectionIndex);
                // The UI event is reported before the handler runs, so it is recorded even when
                // the script handler throws.
                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) rowClickFunction).execute(args);
            }
            return null;
        }
    }

    /**
     * Property names used as LuaTable keys. setTable, getTable and updateWidgetProperty intern the
     * incoming key and compare it to these fields with ==. That works because each field is
     * initialised from a string literal, and Java interns literals, so an interned "data" and
     * dataKey are the same object.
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
     * dataMode starts at 0 in initModel, and getWidget sets it to renderedState (1). While
     * dataMode is 0 and there are no sections, the data APIs edit the stored data table rather
     * than the model, and getWidget applies that table once the view exists.
     */
    private static int defaultState;
    private static int renderedState = 1;
    private static int initialState;
    private static int SCROLL_RESTORE_EVENT = 1;
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String selectedRowItemsKey = "selectedRowItems";
    /**
     * Texts for the pull and push refresh indicators. getWidget passes String values to the
     * RecyclerHost text setters. Later changes go through updateWidgetProperty to the matching key
     * setters, where nil is passed on as null.
     */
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
    /**
     * scrollingEvents holds the onReachingBegining, onReachingEnd, onPull and onPush handlers.
     * readEventHandlers turns their presence into the hasBeginingHandler, hasEndHandler,
     * hasPullHandler and bottomSectionDocked flags.
     */
    public static String scrollingEventsKey = "scrollingEvents";
    public static String onReachingBegining = "onReachingBegining";
    public static String onReachingEndKey = "onReachingEnd";
    public static String onPullKey = "onPull";
    public static String onPushKey = "onPush";
    public static String onScrollStartKey = "onScrollStart";
    public static String onScrollingKey = "onScrolling";
    public static String onScrollTouchReleasedKey = "onScrollTouchReleased";
    public static String onScrollEndKey = "onScrollEnd";
    private static String enableReorderingKey = "enableReordering";
    protected static int SCROLL_MODE_FIRST = 1000;
    protected static int SCROLL_MODE_SECOND = 1001;
    protected static int SCROLL_MODE_DEFAULT = 1002;

    /**
     * Non-null only while dragging is enabled. setDragEnabled creates it together with
     * itemTouchHelper and clears both when dragging is turned off, and cleanup also drops it.
     */
    private InputCallback swipeCallback;
    private String imageIdentifier;
    /**
     * 0 until getWidget renders the widget, then renderedState. Checked with `sections.size() ==
     * 0` to tell whether data should still go into the stored property table.
     */
    private int dataMode;
    /**
     * Non-null while a search result is shown. Every data API checks it first: when it is set,
     * they edit the dataTable snapshot and resultTable and rebuild this filtered data, instead of
     * touching the sections directly.
     */
    private LuaTable filteredSections;
    /**
     * Snapshot of the script-facing data, taken by searchText through getDataTable and dropped by
     * clearSearch. getSelectedItems also reads the selected entry through it when it is non-null.
     */
    private LuaTable dataTable;
    /**
     * The search conditions and options from the last searchText call. They are reused to search
     * rows added or replaced during a search, and setData reruns the search with them after new
     * data is set.
     */
    private LuaTable incomingData;
    private LuaTable incomingMeta;
    private RecyclerHost.DataObserver dataObserver;
    /**
     * Created in getWidget and set to null in cleanup. Methods that act only in the restore state
     * use it without a null check, which relies on that state being set only while it exists.
     */
    RecyclerHost recyclerView;
    /**
     * Shared with SegmentAdapter. It holds the selection, skins, autogrow flag and the leading and
     * trailing items, and converts between (section, row) pairs and flat adapter positions.
     */
    ListModel segmentModel;
    /**
     * Items shown before all sections: the pull-refresh header inserted at index 0 by
     * addHeaderSection, and widgets appended by addHeaders. The vector is passed to the model with
     * setHeaderItems, so flat positions of section rows start after these items.
     */
    Vector<ItemData> rows;
    /**
     * Items shown after all sections: widgets from addFooters and the push-refresh footer appended
     * by addFooterSection. They are passed to the model with setFooterItems.
     */
    private Vector<ItemData> footerSections;
    /**
     * Read by assignRowData to choose where a row's animation table is stored. 0 means stateTable,
     * 1 means dataTable and 2 means templateTable. Each data API sets it before it touches rows.
     */
    private int addMode;
    /**
     * Templates other than the two default ones that resolveTemplate attached for individual rows
     * or headers. addData and addSectionAt3 release them through CommonUtil.releaseWidgets, and
     * row or section removal drops the removed template from the list.
     */
    private ArrayList<LuaWidget> attachedWidgets;
    SegmentAdapter adapter = null;
    RecyclerView.LayoutManager layoutManager = null;
    ColorDividerDecoration itemDecoration = null;
    private ItemTouchHelper itemTouchHelper = null;
    /**
     * The onDragCompleted handler. It is set only when the value is a Function, and
     * RowSelectionState posts it when a drag ends.
     */
    private Object clickFunction = null;
    private boolean dockSectionHeaders = false;
    /**
     * Set by readEventHandlers from scrollingEvents. bottomSectionDocked is true when an onPush
     * handler exists. getLastVisibleRow then skips the last adapter item, and removeRefreshRows
     * drops the last footer.
     */
    boolean hasPullHandler = false;
    boolean bottomSectionDocked = false;
    boolean hasBeginingHandler = false;
    boolean hasEndHandler = false;
    private boolean pendingUpdate = false;
    /**
     * Images from selectionBehaviorConfig, kept as Strings. createRowMetaInfo copies them into
     * each row's ItemStyle, and applyRowHeaderText swaps the identified image between them as the
     * selection changes.
     */
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;
    private final int sectionHeaderMode = 0;
    private final int sectionMode = 1;
    private final int sectionFooterMode = 2;
    /**
     * Ids of template widgets that receive row data. They are filled by applyTemplateIds through
     * WidgetCloner.collectWidgetIds and kept in insertion order. Clearing them and iterating over
     * them, in setTable, setAllData, applyTemplateAttributes and applyRowData, happen while
     * holding lock.
     */
    private LinkedHashSet<String> widgetIds = new LinkedHashSet<>();
    /**
     * Monitor for widgetIds. applyTemplateAttributes calls itself while holding it, which works
     * because Java monitors are reentrant for the same thread.
     */
    private Object lock = new Object();
    /**
     * Initial capacity 1. The same Vector is handed to the ListModel in initModel.
     */
    private Vector<Section> sections = new Vector<>(1);
    /**
     * Distinct template objects, one per view type. registerDataObject returns an object's index
     * here, so items that share a template share a templateIndex. Entries are only ever added.
     */
    private ArrayList<Object> dataObjects = new ArrayList<>();
    /**
     * Cache for getCachedValue, keyed by template name. clearCache destroys the controllers of the
     * cached templates and empties it.
     */
    private HashMap<String, Object> rowsByName = new HashMap<>();
    /**
     * The section header template. setSectionHeaderTemplate sets it, resolveSectionHeaderTemplate
     * falls back to it, and getDefaultSkin2 reads its skin when a header names no template of its
     * own.
     */
    private ContainerWidget defaultTemplate = null;
    private ContainerWidget rowTemplate = null;
    /**
     * For each widget type, the property names that some row's data has set. applyRowData resets
     * exactly these on a recycled widget before applying the next row, so values from a previous
     * row do not stay visible. initModel creates it and registerAttribute adds to it.
     */
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType = null;
    /**
     * Created lazily by ensureAnimator and installed as the recycler's item animator. cleanup sets
     * it to null, so a rebuilt view gets a new one.
     */
    private AnimationController animator = null;
    /**
     * The onRowDisplay value. While it is non-null, maybeUpdateAnimator always calls
     * ensureAnimator, and ensureAnimator passes it to setAnimationFunction.
     * SegmentAdapter.bindItem starts the built-in show animation only while it is null.
     */
    private Object animationHandle = null;
    private InputMethodManager inputMethodManager = null;
    /**
     * Sent as Message.obj by sendScrollMessage, so every row tap is handled by RowClickFunction.
     */
    private Function clickFunction2 = new RowClickFunction();
    /**
     * Maps "filteredSection filteredRow" keys to "section row" strings of the unfiltered data.
     * rebuildFilteredSections and buildFilteredSections fill it, and sendScrollMessage translates
     * a tapped position through it while a search is shown.
     */
    private Hashtable indexMap = new Hashtable<>();
    /**
     * Match list of {section, row} pairs stored as Doubles. It is reused across calls, and
     * rebuildFilteredSections and setDataInSectionAt look pairs up by searching the text of its
     * toString().
     */
    private LuaTable resultTable = new LuaTable();
    protected int scrollMode = SCROLL_MODE_DEFAULT;
    /**
     * Refresh listener set on the recycler when any scrolling handler exists. Its isClosed result
     * decides whether the pull header is added and the measured layout anchor invalidated. Its
     * hasPending result decides whether the push footer is added.
     */
    private PermissionQueryListener layoutHelper = new SegmentRefreshListener(this);
    /**
     * Touch helpers created once by setTouchListener and dropped in cleanup.
     */
    private TouchHelper idTracker = null;
    private View.OnTouchListener touchListener = null;
    private Object cachedState = null;
    /**
     * Handler objects created by both constructors and set to null by clearCache. applyRowData
     * passes layoutObserver and rowEventHandler to every bound widget, and resolveTemplate
     * installs eventListener on every template.
     */
    private WidgetDataSource layoutObserver;
    private SegUIDataChangeListener rowEventHandler;
    private TemplateTouchListener eventListener;
    /**
     * Maps template widget ids to keys in each row's data table. setSegmentData, addAll,
     * addSectionAt3 and the other data APIs throw a LuaError when it is missing or empty, because
     * rows cannot be bound without it.
     */
    private LuaTable widgetDataMap;
    /**
     * When true, a negative container height makes applyContainerHeight fill the parent instead of
     * wrapping content. For height reference 1 this also requires containerHeight to be exactly
     * -1.
     */
    private boolean screenLevelWidget;

    /**
     * Builds the widget from one property table passed to LuaWidget with the segment attribute
     * list. initModel runs before the property reads, because retainSelection and
     * selectionBehavior are written straight into segmentModel.
     */
    public AnimationEvent(LuaTable props, long widgetHandle) {
        super(props, WidgetFactory.getSegmentAttributes());
        boolean screenLevelDefault = false;
        this.handle = widgetHandle;
        layoutObserver = createLayoutObserver();
        rowEventHandler = createRowEventHandler();
        eventListener = createTemplateTouchHandler();
        initModel();
        Object widgetDataMapValue = super.getTable(widgetDataMapKey);
        if (widgetDataMapValue != LuaNil.nil) {
            widgetDataMap = (LuaTable) widgetDataMapValue;
        }
        Object rowTemplateValue = super.getTable(rowTemplateKey);
        if (rowTemplateValue != LuaNil.nil) {
            // A String names a template that getCachedValue resolves and caches; any other value
            // must already be a ContainerWidget, or the cast throws. There is no previous template
            // to unregister yet, hence the null second argument.
            setRowTemplate((ContainerWidget) (rowTemplateValue instanceof String ? getCachedValue(rowTemplateValue) : rowTemplateValue), (ContainerWidget) null);
        }
        Object sectionHeaderTemplateValue = super.getTable(sectionHeaderTemplateKey);
        if (sectionHeaderTemplateValue != LuaNil.nil) {
            setSectionHeaderTemplate((ContainerWidget) (sectionHeaderTemplateValue instanceof String ? getCachedValue(sectionHeaderTemplateValue) : sectionHeaderTemplateValue), (ContainerWidget) null);
        }
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            screenLevelWidget = screenLevelValue != LuaNil.nil ? ((Boolean) screenLevelValue).booleanValue() : screenLevelDefault;
        }
        Object retainSelectionValue = super.getTable(retainSelectionKey);
        if (retainSelectionValue != LuaNil.nil) {
            segmentModel.retainSelection = (Boolean) retainSelectionValue;
        }
        Object selectionBehaviorValue = super.getTable(selectionBehaviorKey);
        if (selectionBehaviorValue != LuaNil.nil) {
            // The mode arrives as a Lua number (Double) and is truncated to an int. Modes 0 and 1
            // keep one selection in selectedSection and selectedRow, with mode 1 also flagging the
            // row's ItemData as selectedItem. Mode 2 lets any number of rows carry their selected
            // flag.
            segmentModel.selectionMode = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue = super.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfigValue != LuaNil.nil) {
            // Reads the image identifier and the selected and unselected state images, then clears
            // those three keys in the widget's own table.
            loadImageProperties((LuaTable) selectionBehaviorConfigValue);
        }
        // Only flags the widget for height-change registration. The height value itself is read
        // later, in getWidget.
        if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
            bRegisterForHeightChange = true;
        }
    }

    /**
     * Builds the widget from separate basic, layout and platform tables. The superclass table is
     * sized to the total number of hashed entries in the three tables. Each known key is copied
     * into the widget's own table only when present, so missing keys stay nil and later lookups
     * fall back to defaults.
     */
    public AnimationEvent(LuaTable basicProps, LuaTable layoutProps, LuaTable platformProps, long widgetHandle) {
        super(0, (basicProps != null ? basicProps.map.size() : 0) + (layoutProps != null ? layoutProps.map.size() : 0)
                + (platformProps != null ? platformProps.map.size() : 0), 1.0F, true);
        boolean screenLevelDefault = false;
        this.handle = widgetHandle;
        layoutObserver = createLayoutObserver();
        rowEventHandler = createRowEventHandler();
        eventListener = createTemplateTouchHandler();
        initModel();
        super.setTable(ATTR_WIDGET_ID, basicProps.getTable(ATTR_WIDGET_ID));
        super.init(basicProps, layoutProps, platformProps);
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
            setRowTemplate((ContainerWidget) (rowTemplateValue instanceof String ? getCachedValue(rowTemplateValue) : rowTemplateValue), (ContainerWidget) null);
        }
        Object sectionHeaderTemplateValue = basicProps.getTable(sectionHeaderTemplateKey);
        if (sectionHeaderTemplateValue != LuaNil.nil) {
            setSectionHeaderTemplate((ContainerWidget) (sectionHeaderTemplateValue instanceof String ? getCachedValue(sectionHeaderTemplateValue) : sectionHeaderTemplateValue),
                    (ContainerWidget) null);
        }
        Object data = basicProps.getTable(dataKey);
        if (data != LuaNil.nil) {
            // Data is only stored here. getWidget hands it to setData once the recycler and
            // adapter exist.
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
        Object screenLevelValue = super.getTable(screenLevelWidgetKey);
        if (screenLevelValue != LuaNil.nil) {
            screenLevelWidget = screenLevelValue != LuaNil.nil ? ((Boolean) screenLevelValue).booleanValue() : screenLevelDefault;
        }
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
            segmentModel.selectionMode = ((Double) selectionBehaviorValue).intValue();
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
            // Selection keys are stored unchanged. getWidget applies them after the data, because
            // indices cannot be resolved against an empty model.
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
        // Only layoutProps and platformProps are checked for null here. basicProps is read
        // directly above.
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
                // containerHeight is set only when convertToType returns non-null.
                // bRegisterForHeightChange is set in either case.
                Object heightValue = CommonUtil.convertToType(containerHeight, 1);
                if (heightValue != null) {
                    this.containerHeight = ((Double) heightValue).floatValue();
                }
                bRegisterForHeightChange = true;
            }
            Object containerHeightReference = layoutProps.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (containerHeightReference != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, containerHeightReference);
            }
        }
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
     * The ListModel wraps the same sections Vector this class edits, so insertions and removals
     * are visible to the model and adapter without copying. dataMode 0 marks the widget as not yet
     * rendered.
     */
    private void initModel() {
        segmentModel = new ListModel(sections);
        resetPropsByType = new HashMap<>();
        dataMode = 0;
    }

    // Drops the placeholder rows added for pull and push refresh.
    private void removeRefreshRows() {
        // Removes the refresh placeholders that the current flags say exist: the pull header at
        // index 0 of rows, where addHeaderSection inserts it, and the push footer at the end of
        // footerSections, where addFooterSection appends it. Callers run this before
        // readEventHandlers replaces the flags, so the old flags decide what is removed.
        if (hasPullHandler) {
            Vector<ItemData> rows = this.rows;
            if (rows != null && rows.size() > 0) {
                this.rows.remove(0);
            }
        }
        if (bottomSectionDocked) {
            Vector<ItemData> footerSections = this.footerSections;
            if (footerSections != null && footerSections.size() > 0) {
                Vector<ItemData> footers = this.footerSections;
                footers.remove(footers.size() - 1);
            }
        }
    }

    /**
     * Only a mode value of 1 turns autogrow on. Other values, or a null result from convertToType,
     * leave the current state untouched; this method never turns it off.
     */
    private void applyAutogrowMode() {
        Object autogrowMode = super.getTable(AUTOGROW_KEY);
        if (autogrowMode != LuaNil.nil) {
            Object mode = CommonUtil.convertToType(autogrowMode, 1);
            // intValue truncates, so a mode of 1.5 also counts as 1 and enables autogrow.
            if (mode != null && 1 == ((Double) mode).intValue()) {
                setAutogrow(true);
            }
        }
    }

    /**
     * Enabling installs a fresh MeasuredLinearLayoutManager, with its anchor invalidated when
     * layoutHelper reports a pull handler. Disabling keeps the current layout manager and only
     * clears the flags on the recycler and the model.
     */
    private void setAutogrow(boolean autoGrow) {
        if (autoGrow) {
            layoutManager = new MeasuredLinearLayoutManager(recyclerView);
            PermissionQueryListener layoutHelper = this.layoutHelper;
            if (layoutHelper != null && layoutHelper.isClosed()) {
                ((MeasuredLinearLayoutManager) layoutManager).invalidateAnchor(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAutoGrowEnabled(autoGrow);
        // segmentModel.autoGrow is what updateWidgetProperty reads to choose the layout manager
        // type. SegmentAdapter.bindItem also reads it to decide whether rows are capped at the
        // list's measured height.
        segmentModel.autoGrow = autoGrow;
    }

    /**
     * Each flag is recomputed from the given table, so a handler missing from a new
     * scrollingEvents value turns its flag off.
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
        // onPush sets bottomSectionDocked. The return only skips the assignment of false below.
        if (table.getTable(onPushKey) != LuaNil.nil) {
            bottomSectionDocked = true;
            return;
        }
        bottomSectionDocked = false;
    }

    /**
     * Sets the data, passing nil on as null, and in the restore state scrolls back to the stored
     * restore position. The scroll is posted so it runs after the recycler has handled the new
     * data. A position of -1 means the stored row no longer exists, and no scroll is posted.
     */
    void applyData(Object data, String mode) {
        setData(data != LuaNil.nil ? (LuaTable) data : null, mode);
        if (widgetState == KONY_WIDGET_RESTORE) {
            ListModel segmentModel = this.segmentModel;
            int position = segmentModel.getFlatPosition(segmentModel.restoreRow, this.segmentModel.restoreSection);
            if (position != -1) {
                recyclerView.post(new ScrollRestoreRunnable(this, position));
            }
        }
    }

    /**
     * Enabling can be repeated: the RowSelectionState and the ItemTouchHelper are created only
     * when missing, so a second call does not attach a second helper. Disabling detaches both and
     * sets them to null, so a later enable builds fresh ones.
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
        if (swipeCallback != null) {
            recyclerView.setItemListener((InputCallback) null);
            swipeCallback = null;
        }
        ItemTouchHelper itemTouchHelper = this.itemTouchHelper;
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
            this.itemTouchHelper = null;
        }
    }

    /**
     * Keys are interned first so the branches below can compare with ==. Some keys are applied and
     * then stored as nil, and some are not stored at all; the rest are stored. Branches that
     * return early also skip onPropertyChanged.
     */
    @Override
    public final void setTable(Object keyObj, Object value) {
        String key = ((String) keyObj).intern();
        if (key == dataKey) {
            // The data value is never stored through super.setTable. It is handed to a
            // SetDataRunnable, and that runnable is posted to the main thread.
            BlockingRunnable dataTask = new BlockingRunnable(new SetDataRunnable(this, value));
            KonyMain.postToUiThread(dataTask);
            // awaitFinished blocks the calling thread until the UI thread has applied the data, so
            // the new rows are in place when setTable returns.
            dataTask.awaitFinished();
        } else if (key == contentOffsetKey) {
            // A new content offset discards the position saved by cleanup, so the explicit offset
            // is used when the view is rebuilt.
            super.setTable(prevScrollPositionKey, null);
            super.setTable(key, value);
        } else if (key == selectedRowIndexKey) {
            setSelectedIndex((LuaTable) (value != LuaNil.nil ? value : null), selectedRowIndexKey);
            // Clearing the saved scroll position keeps a retained position from overriding the
            // scroll to the new selection.
            super.setTable(prevScrollPositionKey, null);
        } else if (key == selectedRowIndicesKey) {
            setSelectedRowItems((LuaTable) (value != LuaNil.nil ? value : null), selectedRowIndicesKey);
        } else if (key == widgetDataMapKey) {
            if (value == null || value == LuaNil.nil) {
                widgetDataMap = null;
            } else {
                widgetDataMap = (LuaTable) value;
            }
        } else if (key == rowTemplateKey) {
            // A nil template is ignored, and onPropertyChanged is not called for it.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // A String is resolved through getCachedValue. Any other value must already be a
            // ContainerWidget, or the cast throws.
            ContainerWidget newRowTemplate = (ContainerWidget) (value instanceof String ? getCachedValue(value) : value);
            
            // widgetIds is rebuilt from scratch. The loop adds ids from every custom header and
            // row template, and the new row template and the header template are added after the
            // swap below.
            synchronized (lock) {
            	widgetIds.clear();
            }
            int secSize = sections != null ? sections.size() : 0;
            for (int i = 0; i < secSize; i++) {
            	Section s = sections.get(i);
            	ItemData h = s.header;
            	if (h != null && h.widget != null) {
            		// Headers using the shared header template are skipped here. Its ids are added
            		// once, after the loop.
            		if (h.widget != defaultTemplate) {
            			applyTemplateIds(h.widget);
            		}
            	}
            	
            	Vector<RowItem> rItems = s.rows;
            	int rSize = rItems.size();
            	for (int j = 0; j < rSize; j++) {
            		ItemData r = rItems.get(j).item;
            		// rows still on the current row template switch to the new one
            		if (r.widget == rowTemplate) {
            			r.widget = newRowTemplate;
            		} else if (r.widget != null) {
            			applyTemplateIds(r.widget);
            		}

                    // Rows are registered again so that rows moved to the new template get that
                    // template's view type index.
                    r.templateIndex = registerDataObject(r.widget, r);
            	}
            	

                for (int j = 0; j < rSize; j++) {
                    ItemData r = rItems.get(j).item;
                }
            	
            }
            // Stores the new template, marks it with the row state, unregisters the old one from
            // the VM and registers the new one.
            setRowTemplate(newRowTemplate, rowTemplate);
            applyTemplateIds(rowTemplate);
            if (defaultTemplate != null) {
                applyTemplateIds(defaultTemplate);
            }
            // Mode 1 clears the selected flag on every row after the template changes.
            applyToAllRows(1);
        } else if (key == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            ContainerWidget newSectionTemplate = (ContainerWidget) (value instanceof String ? getCachedValue(value) : value);
            // Without sections there are no header items to move, so only the field changes.
            // setSectionHeaderTemplate, and with it VM registration, is not called in this branch.
            if (!segmentModel.hasSections) {
                defaultTemplate = newSectionTemplate;
            } else {
                synchronized (lock) {
                	widgetIds.clear();
                }
                
                int secSize = sections != null ? sections.size() : 0;
                for (int i = 0; i < secSize; i++) {
                	Section s = sections.get(i);
                	ItemData h = s.header;
                	if (h.widget != null) {
                		// Headers still on the old shared template move to the new one. Custom
                		// headers only have their ids collected again.
                		if (h.widget == defaultTemplate) {
                			h.widget = newSectionTemplate;
                		} else if (h.widget != null) {
                			applyTemplateIds(h.widget);
                		}
                	}
                	Vector<RowItem> rItems = s.rows;
                	int rSize = rItems.size();
                	for (int j = 0; j < rSize; j++) {
                		ItemData r = rItems.get(j).item;
                		if (r.widget != null) {
                			if (r.widget != rowTemplate) {
                    			applyTemplateIds(r.widget);
                    		}
                		}
                	}
                }

                setSectionHeaderTemplate(newSectionTemplate, defaultTemplate);
                applyTemplateIds(defaultTemplate);
                applyTemplateIds(rowTemplate);
            }
        } else if (key == retainSelectionKey) {
            // Anything other than true, including nil or null, turns retention off.
            segmentModel.retainSelection = value != null && value != LuaNil.nil ? ((Boolean) value).booleanValue() : false;
        } else if (key == focusedIndexKey) {
            setSelectedIndex((LuaTable) (value != LuaNil.nil ? value : null), focusedIndexKey);
        } else if (key == selectedIndexKey) {
            setSelectedIndices((LuaTable) (value != LuaNil.nil ? value : null), selectedIndexKey);
        } else if (key == selectedIndicesKey) {
            // In modes 0 and 1 the value is one {section, row} pair. In mode 2 it is a list of
            // {section, {rows}} entries, handled by setSelectedRowItems.
            if (segmentModel.selectionMode == 0 || segmentModel.selectionMode == 1) {
                setSelectedIndices((LuaTable) (value != LuaNil.nil ? value : null), selectedIndicesKey);
            } else {
                setSelectedRowItems((LuaTable) (value != LuaNil.nil ? value : null), selectedIndicesKey);
            }
        } else if (key == onRowDisplayKey) {
        	if(value != null && value != LuaNil.nil)
        		animationHandle = value;
        	else
        		animationHandle = null;

        	// Passing two nulls always makes maybeUpdateAnimator call ensureAnimator. Once
        	// rendered, that passes the new handle, or null, to an existing animator as well.
        	maybeUpdateAnimator(null, null);
        }else if (key == separatorColorKey || key == separatorThicknessKey) {
            // Separator colour and thickness are dropped, not even stored, unless
            // separatorRequired is true.
            Object separatorRequired = super.getTable(separatorRequiredKey);
            if (separatorRequired == LuaNil.nil || !((Boolean) separatorRequired).booleanValue()) {
                return;
            }
            super.setTable(key, value);
        } else if (key == selectionBehaviorKey) {
            if (value != null && value != LuaNil.nil) {
                int intValue = ((Double) value).intValue();
                // A changed mode first clears every row's selected flag, so no row stays marked
                // under the new rules.
                if (segmentModel.selectionMode != intValue) {
                    applyToAllRows(1);
                    segmentModel.selectionMode = intValue;
                }
            }
            super.setTable(key, value);
        } else if (key == selectionBehaviorConfigKey) {
            if (value != null && value != LuaNil.nil) {
                // Rows are deselected before the new images are loaded. updateWidgetProperty later
                // copies the images into each row's style.
                applyToAllRows(1);
                loadImageProperties((LuaTable) value);
            }
            super.setTable(key, value);
        } else if (keyObj == "enableCloneControllerForRowTemplates") {
            segmentModel.cloneControllerForRowTemplates = (Boolean) CommonUtil.convertToType(value, 0, Boolean.FALSE);
            super.setTable(key, value);
        } else {
            super.setTable(key, value);
        }
        
        // Reached only in the restore state. Before rendering, getWidget applies the stored values
        // instead.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }


    /**
     * Applies a stored property to the live view and does nothing in the backup state. Data and
     * template changes replace the layout manager, choosing the measured one when
     * segmentModel.autoGrow is set. Skin changes update the model's skins and rebind the adapter,
     * and refresh-related keys go to the RecyclerHost.
     */
    @Override
    protected final void updateWidgetProperty(Object key, Object value) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if(key == dataKey ){                
            if(this.segmentModel.autoGrow ){                
                this.layoutManager = new MeasuredLinearLayoutManager(this.recyclerView);                    
                // The anchor is invalidated under the same isClosed condition that makes getWidget
                // and scrollingEvents add the pull header.
                if(this.layoutHelper != null && this.layoutHelper.isClosed()){
                     ((MeasuredLinearLayoutManager)this.layoutManager).invalidateAnchor(true);
                }
            }
            else{
                // Auto-measure is turned off, matching the manager that getWidget installs.
                this.layoutManager = new LinearLayoutManager(KonyMain.getActContext());                
                ((LinearLayoutManager)this.layoutManager).setAutoMeasureEnabled(false);
            }                
            this.recyclerView.setLayoutManager(this.layoutManager);                
        }else if(key == rowTemplateKey || key ==  sectionHeaderTemplateKey ){                
            if(this.segmentModel.autoGrow ){                
                this.layoutManager = new MeasuredLinearLayoutManager(this.recyclerView);                    
                if(this.layoutHelper != null && this.layoutHelper.isClosed()){
                    ((MeasuredLinearLayoutManager)this.layoutManager).invalidateAnchor(true);
                }
            }
            else{
                this.layoutManager = new LinearLayoutManager(KonyMain.getActContext());                
                ((LinearLayoutManager)this.layoutManager).setAutoMeasureEnabled(false);
            }               
            this.recyclerView.setLayoutManager(this.layoutManager);                
        } else if (key == focusedIndexKey || key == selectedIndicesKey || key == selectedIndexKey) {
            // no view update for these keys
        } else if (key == selectedRowIndexKey || key == selectedRowIndicesKey) {
            // In modes 0 and 1 only the affected row is redrawn and then scrolled to. Mode 2 falls
            // through to a full adapter refresh.
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            try {
                if (this.segmentModel.selectionMode == 0 || this.segmentModel.selectionMode == 1) {
                    // Position -1 means the stored selection points nowhere. In mode 1 the
                    // previously marked row is redrawn and forgotten before returning.
                    int position = this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow);
                    if (position == -1) {
                        if (this.segmentModel.selectionMode == 1) {
                            if (this.segmentModel.selectedItem != null) {
                                this.scrollToFocused();
                                this.segmentModel.selectedItem = null;
                            }

                        }
                        return;
                    }

                    if (value != LuaNil.nil) {
                        Vector indices = ((LuaTable) value).list;
                        // An empty index table leaves the view untouched.
                        if (((LuaTable) value).list.size() == 0) {
                            return;
                        }
                        if (!indices.isEmpty()) {
                            Object first = indices.get(0);
                            int sectionIndex;
                            int rowIndex;
                            // Two shapes are accepted: {section, {row}} as produced by
                            // getSelectedIndices, and a flat {section, row}. If the pair differs
                            // from the model's selection nothing is redrawn.
                            if (first instanceof LuaTable) {
                                Vector pair = ((LuaTable) first).list;
                                sectionIndex = ((Double) pair.get(0)).intValue();
                                Object rowEntry = pair.get(1);
                                if (!(rowEntry instanceof LuaTable)) {
                                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid input params");
                                    return;
                                }

                                rowIndex = ((Double) ((LuaTable) rowEntry).list.get(0)).intValue();
                            } else {
                                sectionIndex = ((Double) indices.get(0)).intValue();
                                rowIndex = ((Double) indices.get(1)).intValue();
                            }

                            if (sectionIndex != this.segmentModel.selectedSection || rowIndex != this.segmentModel.selectedRow) {
                                return;
                            }
                        }
                    }

                    // In mode 1 the old selectedItem's row is redrawn first, then selectedItem is
                    // pointed at the row now at the selected position.
                    if (this.segmentModel.selectionMode == 1
                            && this.segmentModel.indexOfItem(this.segmentModel.selectedItem) != position) {
                        this.scrollToFocused();
                        this.segmentModel.selectedItem = this.segmentModel.getRowData(this.segmentModel.getFlatPosition(this.segmentModel.selectedSection, this.segmentModel.selectedRow));
                    }

                    if (position != -1) {
                        // notifyChanged takes a section and a row and redraws that single item.
                        this.adapter.notifyChanged(this.segmentModel.selectedSection, this.segmentModel.selectedRow, 1);
                    }

                    if (value != LuaNil.nil) {
                        ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(position, this.itemDecoration.getDividerHeight());
                    }

                    return;
                }

                this.refreshAdapter();
            } catch (IllegalStateException ex) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                return;
            }

        } else if (key == widgetSkinKey) {
            // A nil skin, or one ThemeManager cannot resolve, removes the widget skin.
            if (value == null || value == LuaNil.nil) {
                this.recyclerView.setWidgetSkin((DrawableStyle) null);
            } else {
                // A skin that ThemeManager.resolveThemeStyle cannot resolve is treated the same as
                // no skin.
                DrawableStyle widgetSkin = ThemeManager.resolveThemeStyle(value);
                if (widgetSkin == null) {
                    this.recyclerView.setWidgetSkin((DrawableStyle) null);
                    return;
                }

                this.recyclerView.setWidgetSkin(widgetSkin);
            }

        } else {
            DrawableStyle resolved;
            DrawableStyle skin;
            // Each row skin change rebuilds the adapter selectors that use it before the full
            // rebind. rowSkin rebuilds the alternate selector, alternateRowSkin the normal one,
            // and focus and pressed skins rebuild both.
            if (key == rowSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = ThemeManager.resolveThemeStyle(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.rowSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                }

                this.refreshAdapter();
            } else if (key == rowFocusSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = ThemeManager.resolveThemeStyle(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.rowFocusSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == alternateRowSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = ThemeManager.resolveThemeStyle(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.alternateRowSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == pressedSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = ThemeManager.resolveThemeStyle(value)) != null) {
                    skin = resolved;
                } else {
                    skin = null;
                }

                this.segmentModel.pressedSkin = skin;
                if (this.adapter != null) {
                    this.adapter.initAltSelector();
                    this.adapter.initNormalSelector();
                }

                this.refreshAdapter();
            } else if (key == sectionHeaderSkinKey) {
                if (value != null && value != LuaNil.nil && (resolved = ThemeManager.resolveThemeStyle(value)) != null) {
                    this.segmentModel.sectionHeaderSkin = resolved;
                } else {
                    this.segmentModel.sectionHeaderSkin = null;
                }

                this.refreshAdapter();
            } else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
                boolean visible = ((Boolean) value).booleanValue();
                this.recyclerView.setVisibility(toVisibility(visible));
            } else if (key == separatorThicknessKey) {
                // Thickness values are in dp. A nil value resets the divider to 1 dp, and no
                // decoration means only the rebind happens.
                if (this.itemDecoration != null) {
                    // A nil thickness falls back to DrawableStyle.dpToPx(1).
                    this.itemDecoration.setDividerHeight(value != LuaNil.nil ? DrawableStyle.dpToPx(((Double) value).intValue()) : DrawableStyle.dpToPx(1));
                }

                this.refreshAdapter();
            } else if (key == separatorColorKey) {
                String colorName = value != LuaNil.nil ? (String) value : null;
                // A nil colour name gives getSkinConstant's fixed default. Otherwise the
                // WidgetStyler constant for the trimmed name is used.
                int color = getSkinConstant(colorName);
                if (this.itemDecoration != null) {
                    this.itemDecoration.setDividerColor(color);
                }

                this.refreshAdapter();
            } else if (key == retainSelectionKey && value != LuaNil.nil) {
                this.refreshAdapter();
            } else if (key == selectionBehaviorKey) {
                if (value == null || value == LuaNil.nil || this.segmentModel.selectionMode == this.segmentModel.appliedSelectionBehavior) {
                    return;
                }

                this.refreshAdapter();
            } else if (key == selectionBehaviorConfigKey) {
                if (value == null || value == LuaNil.nil) {
                    return;
                }

                // Mode 0 copies the current state images into every row's ItemStyle before the
                // rebind. setTable has already cleared the selected flags.
                this.applyToAllRows(0);
                this.refreshAdapter();
            } else {

                Object converted;
                if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
                    converted = CommonUtil.convertToType(value, 1);
                    if (converted != null && converted != LuaNil.nil) {
                        // Both height keys store the converted number and apply the height at
                        // once. A value that cannot be converted falls through and changes
                        // nothing.
                        this.heightReference = ((Double) converted).intValue();
                        this.applyContainerHeight();
                        return;
                    }
                } else if (key == widgetDataMapKey || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
                    this.refreshAdapter();
                    return;
                } else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
                    converted = CommonUtil.convertToType(value, 1);
                    if (converted != null && converted != LuaNil.nil) {
                        this.containerHeight = ((Double) converted).floatValue();
                        this.applyContainerHeight();
                        return;
                    }
                } else

                {
                    if (key == scrollingEventsKey) {
                        if (value != null && value != LuaNil.nil) {
                            // The first visible position is read before the refresh items change,
                            // because adding or removing the pull header shifts every adapter
                            // position by one.
                            int firstVisible = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
                            boolean hadPullHandler = this.hasPullHandler;
                            // Old placeholders are removed using the old flags. The flags are then
                            // read again and the placeholders added back as the refresh listener
                            // requires.
                            removeRefreshRows();
                            readEventHandlers((LuaTable) value);
                            // The listener is only ever installed here, never removed, even when
                            // all handlers are gone.
                            if (hasBeginingHandler || hasEndHandler || hasPullHandler || bottomSectionDocked) {
                                this.recyclerView.setRefreshListener(this.layoutHelper);
                            }
                            if (this.layoutHelper != null && this.layoutHelper.isClosed()) {
                                this.addHeaderSection();
                            }
                            if (this.layoutHelper != null && this.layoutHelper.hasPending()) {
                                this.addFooterSection();
                            }
                            // keep the same row in view when the pull header appears or disappears
                            if (hadPullHandler && !this.hasPullHandler) {
                                --firstVisible;
                            } else if (!hadPullHandler && this.hasPullHandler) {
                                ++firstVisible;
                            }
                            ((LinearLayoutManager)this.layoutManager).scrollToPositionWithOffset(firstVisible, this.itemDecoration.getDividerHeight());
                        }
                        return;
                    } else if (key == pullToRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setPullToRefreshKey((String) value);
                        } else {
                            this.recyclerView.setPullToRefreshKey((String) null);
                        }

                        return;
                    } else if (key == releaseToPullRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setReleaseToPullRefreshKey((String) value);
                        } else {
                            this.recyclerView.setReleaseToPullRefreshKey((String) null);
                        }

                        return;
                    } else if (key == pushToRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setPushToRefreshKey((String) value);
                        } else {
                            this.recyclerView.setPushToRefreshKey((String) null);
                        }

                        return;
                    } else if (key == releaseToPushRefreshI18NKey) {
                        if (value != null && value != LuaNil.nil) {
                            this.recyclerView.setReleaseToPushRefreshKey((String) value);
                        } else {
                            this.recyclerView.setReleaseToPushRefreshKey((String) null);
                        }

                        return;
                    } else if (key == pullToRefreshSkinKey) {
                        if (value != null && value != LuaNil.nil) {
                            resolved = ThemeManager.resolveThemeStyle(value);
                            if (resolved != null) {
                                skin = resolved;
                            } else {
                                skin = null;
                            }

                            this.recyclerView.setPullToRefreshSkin(skin);
                        } else {
                            this.recyclerView.setPullToRefreshSkin((DrawableStyle) null);
                        }

                        return;
                    } else if (key == pushToRefreshSkinKey) {
                        if (value != null && value != LuaNil.nil) {
                            resolved = ThemeManager.resolveThemeStyle(value);
                            if (resolved != null) {
                                skin = resolved;
                            } else {
                                skin = null;
                            }

                            this.recyclerView.setPushToRefreshSkin(skin);
                        } else {
                            this.recyclerView.setPushToRefreshSkin((DrawableStyle) null);
                        }

                        return;
                    } else if (key == dockSectionHeadersKey) {
                        // Turning docking off stops observing. Turning it on sizes the sticky
                        // headers by the number of leading items and starts observing again. A nil
                        // value also stops observing, but does not change the stored flag and does
                        // not rebind.
                        if (value != null && value != LuaNil.nil) {
                            this.dockSectionHeaders = ((Boolean) value).booleanValue();
                            if (!this.dockSectionHeaders) {
                                this.detachListener();
                            } else {
                                if (this.rows != null && this.rows.size() > 0) {
                                    this.recyclerView.initStickyHeaders(this.rows.size());
                                }

                                this.attachAndShow();
                            }

                            this.refreshAdapter();
                            return;
                        }

                        this.detachListener();
                        return;
                    } else if (key == onScrollStartKey || key == onScrollingKey || key == onScrollTouchReleasedKey || key == onScrollEndKey) {
                        // Any of the four scroll handler keys just installs this widget as the
                        // scroll event listener.
                        this.recyclerView.setScrollEventListener(this);
                        return;
                    } else if (key == enableReorderingKey) {
                        // A value that CommonUtil.toBoolean cannot convert disables dragging.
                        converted = CommonUtil.toBoolean(value);
                        if (converted == null) {
                            this.setDragEnabled(false);
                        } else {
                            this.setDragEnabled(((Boolean) converted).booleanValue());
                        }

                        return;
                    } else if (key == onDragCompletedKey) {
                        // Only a Function is kept. Any other value clears the drag-completed
                        // handler.
                        if (value != null && value instanceof Function) {
                            this.clickFunction = value;
                        } else {
                            this.clickFunction = null;
                        }

                        return;
                    } else if (key == dynamicImageLoadingKey) {
                        // A value that CommonUtil.toBoolean cannot convert turns dynamic image
                        // loading off.
                        converted = CommonUtil.toBoolean(value);
                        if (converted == null) {
                            this.recyclerView.dynamicImageLoading = false;
                        } else {
                            this.recyclerView.dynamicImageLoading = ((Boolean) converted).booleanValue();
                        }

                        return;
                    } else if (key == contentOffsetKey) {
                        // Only a table restores the offset. Any other value falls through without
                        // effect.
                        if (value != null && value != LuaNil.nil && value instanceof LuaTable) {
                            this.restoreScrollPosition((LuaTable) value);
                            return;
                        }
                    } else if (key == "enableHapticFeedback") {
                        setEnableHapticFeedback(value);
                        return;
                    } else {
                        // Keys not handled above go to LuaWidget's own handling.
                        super.updateWidgetProperty(key, value);
                    }
                }
            }
        }

    }


    /**
     * Computed properties are built from the model on every read. When a computed value is null or
     * nil, the widget's stored value is returned instead, so before data is shown a selection key
     * returns what was stored with setTable.
     */
    @Override
    public final Object getTable(Object key) {
        Object result = null;
        String name = ((String) key).intern();
        if (name == selectedRowIndexKey) {
            result = getSelectedIndexTable();
        } else if (name == selectedRowIndicesKey) {
            result = getSelectedIndices();
        } else if (name == focusedIndexKey) {
            result = getSelectedIndexTable();
        } else if (name == selectedIndexKey) {
            // Mode 0 returns the model's single pair. Modes 1 and 2 scan sections in order and
            // return {section, row} for the first row whose selected flag is set.
            if (segmentModel.selectionMode == 0) {
                result = getSelectedIndexTable();
            } else if (segmentModel.selectionMode == 2 || segmentModel.selectionMode == 1) {
                // Looks for the first selected row, section by section.
                int sectionIdx = -1;
                int rowIdx = -1;
                int i = 0;
                int sz = sections.size();
                if (sections != null && sz > 0) {
                    while (true) {
                        if (i < sz) {
                            Vector<RowItem> rows = sections.get(i).rows;
                            int rsz = rows.size();
                            for (int j = 0; j < rsz; j++) {
                                if (rows.get(j).item.selected) {
                                    rowIdx = j;
                                    break;
                                }
                            }
                            if (rowIdx != -1) {
                                break;
                            }
                            i++;
                        } else {
                            // -1 signals that no section holds a selected row. Example: for
                            // sections {a, b} and {c}, with only c selected, the scan ends with i
                            // = 1 and rowIdx = 0, giving {1, 0}.
                            i = -1;
                            break;
                        }
                    }
                    sectionIdx = i;
                }
                if (sectionIdx != -1 && rowIdx != -1) {
                    result = new LuaTable(2, 0);
                    ((LuaTable) result).add(CommonUtil.getCachedNumber(sectionIdx));
                    ((LuaTable) result).add(CommonUtil.getCachedNumber(rowIdx));
                }
            }
        } else if (name == selectedIndicesKey) {
            result = getSelectedIndices();
        } else if (name == selectedItemsKey) {
            // Returned directly, so a null result is not replaced by the stored value.
            return getSelectedItems();
        } else if (name == dataKey) {
            result = getDataTable();
        } else if (name == selectedRowItemsKey) {
            result = getSelectedItems();
        } else if (name == widgetDataMapKey) {
            result = widgetDataMap;
        } else if (name == rowTemplateKey) {
            // A template with a controller name is reported by its id. Any other template is
            // returned as the widget object itself.
            if (rowTemplate != null) {
                Object tableValue = rowTemplate.getTable("_voltmxControllerName");
                if (tableValue != LuaNil.nil) {
                    result = rowTemplate.getID();
                } else {
                    result = rowTemplate;
                }
            }
        } else if (name == sectionHeaderTemplateKey) {
            if (defaultTemplate != null) {
                Object tableValue = defaultTemplate.getTable("_voltmxControllerName");
                if (tableValue != LuaNil.nil) {
                    result = defaultTemplate.getID();
                } else {
                    result = defaultTemplate;
                }
            }
        } else if (name == selectionBehaviorKey) {
            // The mode is returned as a Double, the number type the script side uses.
            result = new Double(segmentModel.selectionMode);
        } else if (name == retainSelectionKey) {
            result = segmentModel.retainSelection;
        } else if (name == IMAGE_IDENTIFIER_KEY) {
            result = imageIdentifier;
        } else if (name == SELECTED_STATE_IMAGE_KEY) {
            result = selectedStateImage;
        } else if (name == UNSELECTED_STATE_IMAGE_KEY) {
            result = unselectedStateImage;
        } else if (name == contentOffsetMeasuredKey) {
            result = getScrollPosition();
        }
        if (result == null || result == LuaNil.nil) {
            result = super.getTable(name);
        }
        return result;
    }


    /**
     * Redraws the item holding selectedItem. indexOfItem gives its flat position and getIndexPath
     * turns that back into section and row; a null path does nothing.
     */
    private void scrollToFocused() {
        try {
            int idx = segmentModel.indexOfItem(segmentModel.selectedItem);
            int[] secRow = segmentModel.getIndexPath(idx);
            if (secRow != null) {
                adapter.notifyChanged(secRow[0], secRow[1], 1);
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }


    /**
     * Returns {section, row} as cached numbers, or null when either index is -1.
     */
    private LuaTable getSelectedIndexTable() {
        if (segmentModel.selectedSection == -1 || segmentModel.selectedRow == -1) {
            return null;
        }
        LuaTable table = new LuaTable(2, 0);
        table.add(CommonUtil.getCachedNumber(segmentModel.selectedSection));
        table.add(CommonUtil.getCachedNumber(segmentModel.selectedRow));
        return table;
    }


    /**
     * Builds {{section, {row, ...}}, ...}. Mode 2 has one entry per section that has selected
     * rows, and modes 1 and 0 have one entry from selectedSection and selectedRow. Returns null
     * when nothing is selected. Example: rows 0 and 2 of section 1 selected in mode 2 give {{1,
     * {0, 2}}}.
     */
    private LuaTable getSelectedIndices() {
        LuaTable table = null;
        if (segmentModel.selectionMode == 2) {
            int sz = sections.size();
            if (sections != null && sz > 0) {
                for (int i = 0; i < sz; i++) {
                    Vector<RowItem> rows = sections.get(i).rows;
                    int rsz = rows.size();
                    LuaTable rowTable = null;
                    for (int j = 0; j < rsz; j++) {
                        RowItem row = rows.get(j);
                        if (row.item.selected) {
                            if (rowTable == null) {
                                rowTable = new LuaTable(1, 0);
                            }
                            rowTable.add(CommonUtil.getCachedNumber(j));
                        }
                    }
                    if (rowTable != null) {
                        if (table == null) {
                            table = new LuaTable(1, 0);
                        }
                        LuaTable e = new LuaTable(2, 0);
                        e.add(CommonUtil.getCachedNumber(i));
                        e.add(rowTable);
                        table.add(e);
                    }
                }
            }
        } else if (segmentModel.selectionMode == 1 || segmentModel.selectionMode == 0) {
            if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
                table = new LuaTable(1, 0);
                LuaTable t = new LuaTable(2, 0);
                t.add(CommonUtil.getCachedNumber(segmentModel.selectedSection));
                LuaTable rt = new LuaTable(1, 0);
                rt.add(CommonUtil.getCachedNumber(segmentModel.selectedRow));
                t.add(rt);
                table.add(t);
            }
        }
        return table;
    }


    /**
     * Turns each pair from getSelectedIndices into that row's data table, returning all of them in
     * one flat list in section order, or null when nothing is selected.
     */
    private LuaTable getFlatSelectedItems() {
        LuaTable t = getSelectedIndices();
        int flatIndex;
        if (t != null) {
            Vector tt = t.list;
            int sz = tt.size();
            LuaTable table = null;
            if (sz > 0) {
                table = new LuaTable(1, 0);
                for (int i = 0; i < sz; i++) {
                    int sectionIndex = ((Double) ((LuaTable) tt.get(i)).list.get(0)).intValue();
                    LuaTable indexTable = (LuaTable) ((LuaTable) tt.get(i)).list.get(1);
                    Vector indexVector = indexTable.list;
                    int rowSize = indexTable.size();
                    for (int j = 0; j < rowSize; j++) {
                        int rowIndex = ((Double) indexVector.get(j)).intValue();
                        flatIndex = segmentModel.getFlatPosition(sectionIndex, rowIndex);
                        ItemData row = segmentModel.getRowData(flatIndex);
                        table.add(row.data);
                    }
                }
            }
            return table;
        }
        return null;
    }


    /**
     * Modes 0 and 1 return a one-element list holding the selected row's data. When a search
     * snapshot exists, the selected indices are read against dataTable, and the row in that
     * section whose data is the same table object is returned.
     */
    private LuaTable getSelectedItems() {
        if (segmentModel.selectionMode != 0 && segmentModel.selectionMode != 1) {
            return getFlatSelectedItems();
        }
        if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
            if (dataTable != null) {
                // Resolve the selected entry in the stored data, then find the row that holds it.
                LuaTable innerData = null;
                // Sectioned data stores each section as {header, {rows}}, so element 1 holds the
                // rows.
                if (hasItemsFrom(dataTable.list, 0)) {
                    innerData = (LuaTable) dataTable.list.elementAt((int) segmentModel.selectedSection);
                    innerData = (LuaTable) innerData.list.elementAt(1);
                    innerData = (LuaTable) innerData.list.elementAt(segmentModel.selectedRow);
                } else {
                    innerData = (LuaTable) dataTable.list.elementAt(segmentModel.selectedRow);
                }
                ItemData ret = null;
                for (int i = 0; i < sections.get(segmentModel.selectedSection).rows.size(); i++) {
                    ret = sections.get(segmentModel.selectedSection).rows.get(i).item;
                    if (ret.data == innerData) {
                        break;
                    }
                }
                LuaTable table = new LuaTable(1, 0);
                table.add((LuaTable) ret.data);
                return table;
            }
            ItemData ret = sections.get(segmentModel.selectedSection).rows.get(segmentModel.selectedRow).item;
            LuaTable table = new LuaTable(1, 0);
            table.add((LuaTable) ret.data);
            return table;
        }
        return null;
    }


    /**
     * Rebuilds the script-facing data from the model. Sectioned data becomes {{header, {rows}},
     * ...}, with a single-space string standing in for a missing header; flat data becomes the
     * first section's row list. Returns null when there are no sections.
     */
    private LuaTable getDataTable() {
        LuaTable table = null;
        Vector<RowItem> rows = null;
        if (sections != null && sections.size() != 0) {
            int size = 0;
            if (segmentModel.hasSections) {
                size = sections.size();
                table = new LuaTable(size, 0);
                for (int i = 0; i < size; i++) {
                    Section section = sections.get(i);
                    ItemData header = section.header;
                    LuaTable t = new LuaTable(2, 0);
                    if (header != null) {
                        t.add(header.data);
                    } else {
                        t.add(" ");
                    }
                    Vector<RowItem> currRows = section.rows;
                    int rowSize = currRows.size();
                    LuaTable rowTable = new LuaTable(rowSize, 0);
                    for (int j = 0; j < rowSize; j++) {
                        rowTable.add(currRows.get(j).item.data);
                    }
                    t.add(rowTable);
                    table.add(t);
                }
            } else {
                if (sections.size() > 0) {
                    rows = sections.get(0).rows;
                    size = rows.size();
                }
                table = new LuaTable(size, 0);
                if (rows != null) {
                    for (int i = 0; i < size; i++) {
                        table.add(rows.get(i).item.data);
                    }
                }
            }
        }
        return table;
    }


    /**
     * Before any sections exist the index is only stored for later. Otherwise nil clears the
     * selection, and in mode 2 every row flag. An in-range {section, row} becomes the selection
     * and an out-of-range pair changes nothing. Afterwards the key is stored as nil, since
     * getTable computes it from the model.
     */
    private void setSelectedIndex(LuaTable index, Object key) {
        if (sections == null || sections.size() <= 0) {
            super.setTable(key, index);
        } else {
            if (index == null) {
                if (segmentModel.selectionMode == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
            } else {
                Vector indexVector = index.list;
                if (!indexVector.isEmpty()) {
                    int tempSectionIndex = ((Double) indexVector.get(0)).intValue();
                    int tempRowIndex = ((Double) indexVector.get(1)).intValue();
                    // Only upper bounds are checked. Example: with 2 sections, {2, 0} is rejected.
                    if (tempSectionIndex >= sections.size() || tempRowIndex >= sections.get(tempSectionIndex)
                            .rows.size()) {
                        return;
                    }

                    segmentModel.selectedSection = tempSectionIndex;
                    segmentModel.selectedRow = tempRowIndex;
                }
            }
            applySelection();
            super.setTable(key, LuaNil.nil);
        }
    }


    /**
     * Mode 0 goes through setSelectedIndex. Modes 1 and 2 set the selected flag on the target row
     * and make it selectedItem. Mode 1 first unflags the previous selectedItem so one row stays
     * marked; in mode 2 earlier flags stay and the selection grows.
     */
    private void setSelectedIndices(LuaTable indices, String key) {
        if (sections == null || sections.size() <= 0) {
            super.setTable(key, indices);
        } else {
            if (indices == null) {
                if (segmentModel.selectionMode == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
                return;
            } else {
                if (segmentModel.selectionMode == 0) {
                    setSelectedIndex(indices, key);
                    return;
                }
                Vector indexVector = indices.list;
                int tempSectionIndex = -1;
                int tempRowIndex = -1;
                if (!indexVector.isEmpty()) {
                    tempSectionIndex = ((Double) indexVector.get(0)).intValue();
                    tempRowIndex = ((Double) indexVector.get(1)).intValue();
                    if (tempSectionIndex >= sections.size()
                            || tempRowIndex >= sections.get(tempSectionIndex).rows.size()) {
                        return;
                    }
                }

                if (segmentModel.selectionMode == 1) {
                    if (adapter != null && segmentModel.selectedItem != null) {
                        segmentModel.selectedItem.selected = false;
                        postScrollToSelected();
                    }
                }
                int idx = segmentModel.getFlatPosition(tempSectionIndex, tempRowIndex);
                if (idx != -1) {
                    ItemData row = segmentModel.getRowData(idx);
                    row.selected = true;
                    segmentModel.selectedItem = row;
                    postScrollToSelected();
                }
            }
            super.setTable(key, LuaNil.nil);
        }
    }


    /**
     * Moves the mark: when the adapter exists the previous selectedItem is unflagged and a scroll
     * to it is posted. Then the item at selectedSection and selectedRow is flagged and becomes
     * selectedItem.
     */
    private void applySelection() {
        if (adapter != null) {
            if (segmentModel.selectedItem != null) {
                segmentModel.selectedItem.selected = false;
                postScrollToSelected();
            }
        }
        int idx = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
        if (idx != -1) {
            ItemData row = segmentModel.getRowData(idx);
            row.selected = true;
            segmentModel.selectedItem = row;
            postScrollToSelected();
        }
    }


    /**
     * Mode 2 unflags every row but keeps the model indices. Other modes unflag the single row in
     * mode 1 and reset selectedItem and both indices.
     */
    private void clearSelection() {
        if (segmentModel.selectionMode == 2) {
            applyToAllRows(1);
        } else if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
            if (segmentModel.selectionMode == 1) {
                int flatIndex = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
                segmentModel.getRowData(flatIndex).selected = false;
            }
            // Posted before selectedItem is cleared, so the scroll targets the row being
            // deselected.
            postScrollToSelected();
            segmentModel.selectedItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        }
    }


    /**
     * Posts only in the restore state, so the runnable runs after the current layout pass with
     * selectedItem's flat position at the time of posting.
     */
    private void postScrollToSelected() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            int idx = segmentModel.indexOfItem(segmentModel.selectedItem);
            recyclerView.post(new ScrollToRowRunnable(this, idx));
        }
    }


    /**
     * Accepts {{section, {row, ...}}, ...} and clears the old selection first. Modes 0 and 1 use
     * only the first row of the first usable entry and return without storing nil. Mode 2 flags
     * every in-range row of every entry. With no sections yet, the table is stored for getWidget
     * to apply.
     */
    private void setSelectedRowItems(LuaTable selectedItems, String key) {
        if (selectedItems == null) {
            clearSelection();
        } else {
            Vector selectedItemsVector = selectedItems.list;
            if (!selectedItemsVector.isEmpty() && sections != null && sections.size() > 0) {
                clearSelection();
                int itemsSize = selectedItemsVector.size();
                int sz = sections.size();
                for (int i = 0; i < itemsSize; i++) {
                    Vector entryVector = ((LuaTable) selectedItemsVector.get(i)).list;
                    // An entry with fewer than two elements ends the call in modes 0 and 1 but is
                    // skipped in mode 2. Example in mode 2: {{0, {1, 3}}, {1, {0}}} flags rows 1
                    // and 3 of section 0 and row 0 of section 1.
                    if (!entryVector.isEmpty() && entryVector.size() >= 2) {
                        int sectionIndex = ((Double) entryVector.get(0)).intValue();
                        Vector rowsVector = ((LuaTable) entryVector.get(1)).list;
                        if (!rowsVector.isEmpty() && sectionIndex < sz) {
                            int rowsSize = rowsVector.size();
                            Vector<RowItem> rows = sections.get(sectionIndex).rows;
                            if (segmentModel.selectionMode == 0 || segmentModel.selectionMode == 1) {
                                int rowIndex = ((Double) rowsVector.get(0)).intValue();
                                if (rowIndex < rows.size()) {
                                    segmentModel.selectedSection = sectionIndex;
                                    segmentModel.selectedRow = rowIndex;
                                    if (segmentModel.selectionMode == 1) {
                                        int idx = segmentModel.getFlatPosition(segmentModel.selectedSection, segmentModel.selectedRow);
                                        ItemData row = segmentModel.getRowData(idx);
                                        row.selected = true;
                                        segmentModel.selectedItem = row;
                                    }
                                }
                                return;
                            }
                            for (int j = 0; j < rowsSize; j++) {
                                int rowIndex = ((Double) rowsVector.get(j)).intValue();
                                if (rowIndex < rows.size()) {
                                    int index = segmentModel
                                            .getFlatPosition(sectionIndex, rowIndex);
                                    if (index != -1) {
                                        ItemData row = segmentModel.getRowData(index);
                                        row.selected = true;
                                    }
                                }
                            }
                        }
                    } else if (segmentModel.selectionMode != 2) {
                        return;
                    }
                }
                super.setTable(key, LuaNil.nil);
            } else {
                super.setTable(key, selectedItems);
            }
        }
    }


    /**
     * Stops running row animations, then rebinds every item. An IllegalStateException, such as one
     * thrown while the recycler is computing a layout, is logged instead of passed on.
     */
    final void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.stopAnimations();
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }


    /**
     * Mode 0 copies the current state images into every row's style, and mode 1 clears every row's
     * selected flag. Other modes do nothing. Section headers and leading or trailing items are not
     * touched.
     */
    private void applyToAllRows(int mode) {
        if (sections != null && sections.size() > 0) {
            int size = sections.size();
            for (int i = 0; i < size; i++) {
                Vector<RowItem> rows = sections.get(i).rows;
                int rsz = rows.size();
                for (int j = 0; j < rsz; j++) {
                    RowItem row = rows.get(j);
                    ItemData rowItem = row.item;
                    if (mode == 0) {
                        applyStateImages(rowItem);
                    } else if (mode == 1) {
                        rowItem.selected = false;
                    }
                }
            }
        }
    }


    /**
     * Rows without a style are skipped. Both images are overwritten, so a null state image clears
     * the row's image.
     */
    private void applyStateImages(ItemData item) {
        if (item.style != null) {
            ItemStyle style = item.style;
            style.selectedImage = (String) selectedStateImage;
            style.unselectedImage = (String) unselectedStateImage;
        }
    }


    /**
     * Resolves a stored skin key, with nil giving null, and puts the result in the model. rowSkin
     * also becomes the widget's own cloned skin. Selectors are rebuilt only when the adapter
     * exists, and for focus and pressed skins the normal selector only when an alternate row skin
     * is set.
     */
    private void updateSkinProperty(String key) {
        DrawableStyle skin;
        Object sto = super.getTable(key);
        if (sto == LuaNil.nil) {
            skin = null;
        } else {
            skin = ThemeManager.resolveThemeStyle(sto);
        }
        if (key.equalsIgnoreCase(rowSkinKey)) {
            segmentModel.rowSkin = skin;
            this.widgetSkin = getClonedSkin(skin);
            if (adapter != null) {
                adapter.initAltSelector();
            }
        } else if (key.equalsIgnoreCase(rowFocusSkinKey)) {
            segmentModel.rowFocusSkin = skin;
            if (adapter != null) {
                adapter.initAltSelector();
                if (segmentModel.alternateRowSkin != null) {
                    adapter.initNormalSelector();
                }
            }
        } else if (key.equalsIgnoreCase(pressedSkinKey)) {
            segmentModel.pressedSkin = skin;
            if (adapter != null) {
                adapter.initAltSelector();
                if (segmentModel.alternateRowSkin != null) {
                    adapter.initNormalSelector();
                }
            }
        } else if (key.equalsIgnoreCase(alternateRowSkinKey)) {
            segmentModel.alternateRowSkin = skin;
            if (adapter != null) {
                adapter.initAltSelector();
                adapter.initNormalSelector();
            }
        } else if (key.equalsIgnoreCase(sectionHeaderSkinKey)) {
            segmentModel.sectionHeaderSkin = skin;
        }
    }


    /**
     * Returns a fixed default colour value for a null name, otherwise the WidgetStyler constant
     * for the trimmed name.
     */
    private static int getSkinConstant(String key) {
        int result = -1618442104;
        if (key != null) {
            result = WidgetStyler.getConstantValue(key.trim());
        }
        return result;
    }


    /**
     * k is a widget id and v a table with sectionIndex and rowIndex. Only a row with a bound view
     * holder is affected: an id equal to the row template's id resets the template's swipe state,
     * otherwise the named child's. Nothing happens in the backup state or when either index is
     * missing.
     */
    @Override
    public final void resetSwipeMove(Object k, Object v) {
        if (widgetState != KONY_WIDGET_BACKUP && k instanceof String && v instanceof LuaTable) {
            LuaTable hv = (LuaTable) v;
            Object sv = hv.getTable(sectionIndexKey);
            sv = CommonUtil.convertToType(sv, 1);
            int sectionIndex = -1;
            if (sv != null) {
                sectionIndex = ((Double) sv).intValue();
            }
            Object rv = hv.getTable(rowIndexKey);
            rv = CommonUtil.convertToType(rv, 1);
            int rowIndex = -1;
            if (rv != null) {
                rowIndex = ((Double) rv).intValue();
            }
            if (sectionIndex != -1 && rowIndex != -1) {
                RecyclerBaseAdapter.ItemViewHolder uiWidgets = findViewHolder(sectionIndex, rowIndex);
                if (uiWidgets != null) {
                    Object kv = k;
                    kv = CommonUtil.convertToType(kv, 2);
                    if (kv != null) {
                        String id = uiWidgets.widget.getTable("id").toString();
                        String key = (String) kv;
                        if (id.equalsIgnoreCase(key)) {
                            uiWidgets.widget.resetSwipeMove();
                        } else {
                            LuaWidget child = uiWidgets.widget.getChildWidget(key);
                            if (child != null) {
                                child.resetSwipeMove();
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final LuaTable searchText(LuaTable oldData, LuaTable newData) {
        // resultTable is reused across calls and returned by getUpdatedSearchResults, so it is
        // emptied first to keep earlier results from piling up.
        incomingData = oldData;
        incomingMeta = newData;
        filteredSections = null;
        resultTable.list.clear();
        // The current data is snapshotted once and kept until clearSearch. With no data, the empty
        // result is returned.
        if (dataTable == null) {
            dataTable = getDataTable();
            if (dataTable == null) {
                return resultTable;
            }
        }
        // Sectioned data is searched section by section; flat data is searched as section 0.
        // Matches are appended to resultTable as {section, row} Double pairs.
        if (hasItemsFrom(dataTable.list, 0)) {
            collectSectionMatches(oldData.list, dataTable.list, resultTable, 0);
        } else {
            collectItemMatches(oldData.list, dataTable.list, 0, 0, resultTable);
        }
        // The filtered data then replaces the shown data, unless the options turn updateSegment
        // off.
        rebuildFilteredSections();
        return resultTable;
    }


    /**
     * Restores the full data from the snapshot only if a filtered view was shown. The snapshot is
     * dropped in either case, so the next searchText takes a fresh one.
     */
    @Override
    public final void clearSearch() {
        if (filteredSections != null) {
            filteredSections = null;
            setSegmentData(dataTable, (Object) null);
        }
        dataTable = null;
    }


    /**
     * Returns the live match list itself. Data changes made during the search edit it in place.
     */
    @Override
    public final LuaTable getUpdatedSearchResults() {
        return resultTable;
    }


    /**
     * Returns the row's bound template widget only while the row is on screen; rows off screen or
     * unknown give null. ContainerWidget is a LuaTable, so the widget itself is the returned
     * table.
     */
    @Override
    public final LuaTable getRowByIndex(int sectionIndex, int rowIndex) {
        if (sectionIndex == -1 && rowIndex == -1) {
            return null;
        }
        int idx = segmentModel.getFlatPosition(sectionIndex, rowIndex);
        ContainerWidget rowWidget = null;
        if (idx == -1) {
            return null;
        }
        // Only rows currently on screen have a bound view holder.
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (idx >= first && idx <= last) {
            RecyclerBaseAdapter.ItemViewHolder holder =
                    (RecyclerBaseAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(idx);
            if (holder != null) {
                rowWidget = holder.widget;
            }
        }
        return rowWidget;
    }


    /**
     * Turns resultTable into the data shown during a search. A match is found by searching
     * resultTable.toString() for "section, row" written with Double formatting, for example "1.0,
     * 2.0". Sectioned data keeps headers unless showSectionHeaderFooter is false, in which case
     * matching rows form one list. updateSegment and showSectionHeaderFooter both default to true
     * when missing.
     */
    private void rebuildFilteredSections() {
        boolean hasItems = this.hasItemsFrom(this.dataTable.list, 0);
        Object updateFlag = CommonUtil.toBoolean(this.incomingMeta.getTable("updateSegment"));
        boolean isUpdateSegment = updateFlag == null || (Boolean) updateFlag;
        if (isUpdateSegment) {
            LuaTable section;
            if (hasItems) {
                Object showFlag = CommonUtil.toBoolean(this.incomingMeta.getTable("showSectionHeaderFooter"));
                boolean showHeaderFooter = showFlag == null || (Boolean) showFlag;
                section = showHeaderFooter
                        ? this.buildFilteredSections(this.resultTable.toString(), true)
                        : this.buildFilteredSections(this.resultTable.toString(), false);
                this.filteredSections = section;
            } else {
                String searchResultStr = this.resultTable.toString();
                int totalRows = this.dataTable.size();
                this.filteredSections = new LuaTable(0, 0);

                for (double i = 0.0D; i < (double) totalRows; ++i) {
                    // Flat data checks "0.0, i" with i a double, so the fourth row is looked up as
                    // "0.0, 3.0". Each match is recorded in indexMap under its filtered position.
                    String key = "0.0, " + i;
                    boolean found = searchResultStr.contains(key);
                    if (found) {
                        int newSection = this.filteredSections.list.size();
                        // Both key and value have the form "section row". Example: the third
                        // match, at unfiltered row 7, is stored as "0 2" mapping to "0 7".
                        this.indexMap.put(0 + " " + newSection, 0 + " " + (int) i);
                        section = (LuaTable) this.dataTable.list.elementAt((int) i);
                        this.filteredSections.add(section);
                    }
                }
            }

            if (this.filteredSections != null) {
                this.setSegmentData(this.filteredSections, (Object) null);
            }
        }
    }


    /**
     * Searches the rows of each given section, numbering sections from baseIndex so that appended
     * sections get their final indices. Example: with baseIndex 3, the second new section is
     * recorded as 4.0.
     */
    private void collectSectionMatches(Vector conditions, Vector sections, LuaTable result, int baseIndex) {
        int sectionCount = sections.size();

        for (double sectionIndex = 0.0D; sectionIndex < (double) sectionCount; ++sectionIndex) {
            Vector rows = ((LuaTable) ((LuaTable) sections.elementAt((int) sectionIndex)).list.elementAt(1)).list;
            this.collectItemMatches(conditions, rows, baseIndex + sectionIndex, 0.0D, result);
        }

    }


    /**
     * Indices are doubles because they go into LuaTables as script numbers. rowIndex + baseIndex
     * lets a single inserted row be recorded at its real position.
     */
    private void collectItemMatches(Vector conditions, Vector rows, double sectionIndex, double baseIndex, LuaTable result) {
        int rowCount = rows.size();

        for (double rowIndex = 0.0D; rowIndex < (double) rowCount; ++rowIndex) {
            LuaTable row = (LuaTable) rows.elementAt((int) rowIndex);
            Hashtable props = row.map;
            if (this.evaluateCondition(conditions, props)) {
                LuaTable path = new LuaTable();
                path.add(sectionIndex);
                path.add(rowIndex + baseIndex);
                result.add(path);
            }
        }

    }


    /**
     * With showHeaderFooter, each section with matches becomes {header, {matches}} at the next
     * filtered section index. Without it, all matches go into one flat list under section 0.
     * indexMap gets one entry per match mapping the filtered position to the unfiltered one.
     */
    private LuaTable buildFilteredSections(String searchText, boolean showHeaderFooter) {
        int sectionCount = this.dataTable.size();
        LuaTable result = new LuaTable(sectionCount, 0);

        for (double sectionIdx = 0.0D; sectionIdx < (double) sectionCount; ++sectionIdx) {
            LuaTable section = (LuaTable) this.dataTable.list.elementAt((int) sectionIdx);
            LuaTable items = (LuaTable) section.list.elementAt(1);
            Vector itemList = items.list;
            int itemCount = itemList.size();
            LuaTable filteredSection = new LuaTable(0, 0);
            LuaTable sectionToAdd = null;

            for (double itemIdx = 0.0D; itemIdx < (double) itemCount; ++itemIdx) {
                // sectionIdx and itemIdx are doubles, so the key reads like "0.0, 4.0" and can
                // match the text of resultTable.
                String key = sectionIdx + ", " + itemIdx;
                boolean inFiltered = searchText.contains(key);
                int index;
                if (inFiltered) {
                    LuaTable addedItem = (LuaTable) itemList.elementAt((int) itemIdx);
                    int addedItemsIndexInFilteredSection;
                    int actualSectionIndex;
                    if (showHeaderFooter) {
                        if (sectionToAdd == null) {
                            sectionToAdd = new LuaTable(2, 0);
                            sectionToAdd.add(section.list.elementAt(0));
                        }

                        actualSectionIndex = result.list.size();
                        addedItemsIndexInFilteredSection = filteredSection.list.size();
                        filteredSection.add(addedItem);
                    } else {
                        actualSectionIndex = 0;
                        addedItemsIndexInFilteredSection = result.list.size();
                        result.add(addedItem);
                    }

                    index = (int) sectionIdx;
                    int rowFromDataTable = (int) itemIdx;
                    // maps "filteredSection filteredRow" to "originalSection originalRow"
                    this.indexMap.put(actualSectionIndex + " " + addedItemsIndexInFilteredSection, index + " " + rowFromDataTable);
                }
            }

            if (showHeaderFooter && sectionToAdd != null) {
                sectionToAdd.add(filteredSection);
                result.add(sectionToAdd);
            }
        }

        return result;
    }


    private static boolean hasListItems(LuaTable table) {
        return table.list.size() > 0;
    }


    private static boolean hasMapEntries(LuaTable table) {
        return table.map.size() > 0;
    }


    /**
     * Evaluates a condition list against one row's data. Even positions are conditions: a list
     * recurses and a keyed table goes to matchesSearch. Odd positions are operators. Results
     * combine left to right with OR until an operator of 0 appears, after which every later step
     * uses AND. Example: {A, 1, B, 0, C} gives (A or B) and C.
     */
    private boolean evaluateCondition(Vector items, Hashtable template) {
        boolean result = false;
        boolean hasPreviousResult = false;
        boolean logicalOr = true;
        int tableCount = items.size();
        if (tableCount > 1) {
            for (int counter = 0; counter < tableCount; ++counter) {
                if (counter % 2 == 0) {
                    Object condition = items.get(counter);
                    boolean subResult = false;
                    if (condition instanceof LuaTable) {
                        LuaTable table = (LuaTable) condition;
                        if (hasListItems(table)) {
                            subResult = this.evaluateCondition(table.list, template);
                        } else if (hasMapEntries(table)) {
                            subResult = this.matchesSearch(table.map, template);
                        }
                    }

                    if (hasPreviousResult) {
                        result = logicalOr ? result || subResult : result && subResult;
                        hasPreviousResult = false;
                    } else {
                        result = subResult;
                    }
                } else {
                    Object operator = items.get(counter);
                    // an operator of 0 switches the following combinations to AND
                    if (operator instanceof Double && ((Double) operator).intValue() == 0) {
                        logicalOr = false;
                    }

                    hasPreviousResult = true;
                }
            }
        } else if (tableCount == 1) {
            Object searchTables = items.get(0);
            if (searchTables instanceof LuaTable) {
                LuaTable table = (LuaTable) searchTables;
                if (hasListItems(table)) {
                    result = this.evaluateCondition(table.list, template);
                } else if (hasMapEntries(table)) {
                    result = this.matchesSearch(table.map, template);
                }
            }
        }

        return result;
    }


    /**
     * Reads one condition's searchableWidgets, caseSensitive (default true), searchType (default
     * 0, which compareText treats as a contains match) and textToSearch.
     */
    private boolean matchesSearch(Hashtable searchCondition, Hashtable rowData) {
        Object widgetsObj = searchCondition.get("searchableWidgets");
        LuaTable searchWidgets = widgetsObj instanceof LuaTable ? (LuaTable) widgetsObj : null;
        Object caseFlag = CommonUtil.toBoolean(searchCondition.get("caseSensitive"));
        Object typeObj = searchCondition.get("searchType");
        boolean caseSensitive = caseFlag == null || (Boolean) caseFlag;
        int searchType = 0;
        if (typeObj instanceof Double) {
            searchType = ((Double) typeObj).intValue();
        }

        Object text = searchCondition.get("textToSearch");
        return this.matchWidgets(searchWidgets, rowData, text, searchType, caseSensitive);
    }


    /**
     * Uses the template named in the row's data when it is a different ContainerWidget, else
     * rowTemplate. Checks the listed widget ids, or every id in that template when none are
     * listed, and only ids that widgetDataMap maps to a String key. Stops at the first match.
     */
    private boolean matchWidgets(LuaTable searchableWidgets, Hashtable rowData, Object text,
                                 int searchType, boolean caseSensitive) {
        Object templateObj = rowData.get("template");
        if (templateObj instanceof String) {
            templateObj = this.getCachedValue(templateObj);
        }

        ContainerWidget template;
        if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget && templateObj != this.rowTemplate) {
            template = (ContainerWidget) templateObj;
        } else {
            template = this.rowTemplate;
        }

        Iterator iterator;
        if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
            iterator = searchableWidgets.list.iterator();
        } else {
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            this.collectWidgetIds(template, ids);
            iterator = ids.iterator();
        }

        Hashtable map = this.widgetDataMap.map;
        boolean match = false;

        while (iterator.hasNext()) {
            String id = (String) iterator.next();
            if (id instanceof String) {
                Object widgetPropertyMap = map.get(id);
                if (widgetPropertyMap instanceof String) {
                    Object targetWidget = WidgetCloner.findWidgetByPath(template, id);
                    if (targetWidget != null) {
                        if (text instanceof String) {
                            match = this.matchWidgetText((LuaWidget) targetWidget, rowData,
                                    widgetPropertyMap, (String) text, searchType, caseSensitive);
                        } else if (text instanceof LuaTable) {
                            match = this.matchCalendarDate((LuaWidget) targetWidget, rowData,
                                    widgetPropertyMap, (LuaTable) text, searchType);
                        }
                        if (match) {
                            break;
                        }
                    }
                }
            }
        }

        return match;
    }


    /**
     * Depth first: a container's children are added before the container, and the root is added
     * last. Each child is also given its SegUI widget type on the way.
     */
    private void collectWidgetIds(ContainerWidget widget, LinkedHashSet<String> ids) {
        ArrayList children1 = widget.children;
        int size1 = widget.children.size();

        for (int i = 0; i < size1; ++i) {
            LuaWidget child = (LuaWidget) children1.get(i);
            if (child instanceof ContainerWidget) {
                this.collectWidgetIds((ContainerWidget) child, ids);
            }

            child.setSegUIWidgetType();
            ids.add(child.getTable(ATTR_WIDGET_ID).toString());
        }

        ContainerWidget container = widget;
        ids.add(container.getTable(ATTR_WIDGET_ID).toString());
    }


    /**
     * Only Label, Button, TextBox2 and TextArea2 widgets are searched. The compared text is the
     * row value when it is a String, or its default property when it is a table. A
     * case-insensitive search lowercases both sides.
     */
    private boolean matchWidgetText(LuaWidget widget, Hashtable rowData, Object widgetIndex,
                                    String searchText, int searchType, boolean caseSensitive) {
        if (!isSearchableWidget(widget)) {
            return false;
        }
        boolean matched = false;
        Object widgetData = rowData.get(widgetIndex);
        String textValue;
        if (widgetData instanceof String) {
            textValue = (String) widgetData;
        } else if (widgetData instanceof LuaTable) {
            Object defaultPropName = ((LuaTable) widgetData).getTable(widget.getWidgetDefaultProperty());
            textValue = defaultPropName instanceof String ? (String) defaultPropName : null;
        } else {
            textValue = null;
        }

        if (textValue != null) {
            matched = caseSensitive
                    ? compareText(searchText, textValue, searchType)
                    : compareText(searchText.toLowerCase(), textValue.toLowerCase(), searchType);
        }

        return matched;
    }


    /**
     * Only Calendar widgets and search types 6 to 11 take part. Components are read as [day,
     * month, year], matching the order Calendar.set(year, month, date) is called with below, and
     * both dates are turned into milliseconds and compared through compareText's numeric path.
     */
    private boolean matchCalendarDate(LuaWidget widget, Hashtable rowData, Object widgetIndex,
                                      LuaTable dateTable, int searchType) {
        int result = dateTable.size();
        if (result == 0) {
            return false;
        } else if (!supportsDateSearch(searchType)) {
            return false;
        } else if (widget != null && widget.getType().intern() == "Calendar") {
            boolean propName = false;
            WidgetState calendarWidget = (WidgetState) widget;
            int[] result1 = calendarWidget.parseDateComponents(dateTable);
            if (result1 != null) {
                Object dateObject = rowData.get(widgetIndex);
                int[] valueArray = null;
                if (dateObject instanceof LuaTable) {
                    LuaTable dateTable2 = (LuaTable) dateObject;
                    valueArray = calendarWidget.parseDateComponents(dateTable2);
                    if (valueArray == null) {
                        Object defaultPropName = dateTable2.getTable(widget.getWidgetDefaultProperty());
                        if (defaultPropName instanceof LuaTable) {
                            valueArray = calendarWidget.parseDateComponents((LuaTable) defaultPropName);
                        }
                    }
                }

                if (valueArray != null) {
                    // Both dates are set on one Calendar instance, so they share the same time of
                    // day and only the date parts differ.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(valueArray[2], valueArray[1], valueArray[0]);
                    long mSval = calendar.getTimeInMillis();
                    calendar.set(result1[2], result1[1], result1[0]);
                    long mSval2 = calendar.getTimeInMillis();
                    // The row's date is the value and the searched date the search text. Example:
                    // type 6 is true when the row date is later than the searched date.
                    propName = compareText("" + mSval2, "" + mSval, searchType);
                }
            }

            return propName;
        } else {
            return false;
        }
    }


    /**
     * Types are interned and compared by identity with the literals.
     */
    private static boolean isSearchableWidget(LuaWidget widget) {
        if (widget != null) {
            String type = widget.getType().intern();
            String name = "Label";
            if (type == name) {
                return true;
            }

            name = "Button";
            if (type == name) {
                return true;
            }

            name = "TextBox2";
            if (type == name) {
                return true;
            }

            name = "TextArea2";
            if (type == name) {
                return true;
            }
        }

        return false;
    }


    /**
     * Dates are compared as millisecond values, so only the numeric search types (6 to 11:
     * greater, at least, less, at most, equal, not equal) apply to them.
     */
    private static boolean supportsDateSearch(int searchType) {
        return searchType >= 6 && searchType <= 11;
    }


    // Numeric comparisons fall back to a "contains" match when either side is not a number.
    private static boolean compareText(String searchText, String value, int searchType) {
        switch (searchType) {
            // Types: 1 starts with, 2 ends with, 3 to 5 the negations of contains, starts with and
            // ends with. Any other type, and any non-numeric case in 6 to 11, ends in the contains
            // match.
            case 1:
                if (value.startsWith(searchText)) {
                    return true;
                }
                return false;
            case 2:
                if (value.endsWith(searchText)) {
                    return true;
                }
                return false;
            case 3:
                return !value.contains(searchText);
            case 4:
                return !value.startsWith(searchText);
            case 5:
                return !value.endsWith(searchText);
            // Cases 6 to 11 fall through when a side is not numeric; every later case repeats the
            // same failing check until case 11 breaks to the contains match. Example: type 6,
            // value "12", search "3" is true numerically, and value "abc3" is true through
            // contains.
            case 6:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) > Double.parseDouble(searchText);
                }
            case 7:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) >= Double.parseDouble(searchText);
                }
            case 8:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) < Double.parseDouble(searchText);
                }
            case 9:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) <= Double.parseDouble(searchText);
                }
            case 10:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) == Double.parseDouble(searchText);
                }
            case 11:
                if (CommonUtil.isNumeric(searchText) && CommonUtil.isNumeric(value)) {
                    return Double.parseDouble(value) != Double.parseDouble(searchText);
                }
                break;
            default:
                break;
        }
        if (value.contains(searchText)) {
            return true;
        }
        return false;
    }


    /**
     * Row templates are marked with state 101, and header templates through
     * setSectionHeaderTemplate with 100.
     */
    private void setRowTemplate(ContainerWidget template, ContainerWidget templateToRemove) {
        this.rowTemplate = template;
        registerTemplate(template, templateToRemove, 101);
    }


    private ContainerWidget resolveRowTemplate(Hashtable rowData) {
        return resolveTemplate(rowData, this.rowTemplate, 101);
    }


    private void setSectionHeaderTemplate(ContainerWidget template, ContainerWidget templateToRemove) {
        this.defaultTemplate = template;
        registerTemplate(template, templateToRemove, 100);
    }


    private ContainerWidget resolveSectionHeaderTemplate(Hashtable rowData) {
        return resolveTemplate(rowData, this.defaultTemplate, 100);
    }


    /**
     * Marks a template with its state (101 rows, 100 section headers) and registers it with the
     * VM. The previous template is unregistered before the new one is registered.
     */
    private void registerTemplate(ContainerWidget template, ContainerWidget templateToRemove, int state) {
        template.setState(state);
        if (templateToRemove != null) {
            KonyMain.getJsVm().unregisterTemplate(this, templateToRemove);
        }

        KonyMain.getJsVm().registerTemplate(this, template);
    }


    /**
     * The template of a row or section header: the one its data names (a name goes through
     * getCachedValue and is stored back into the data, so later lookups skip it), else the
     * default. A named template other than the default gets the same state and has its widget ids
     * merged into widgetIds.
     */
    private ContainerWidget resolveTemplate(Hashtable rowData, ContainerWidget defaultTemplate, int state) {
        Object templateObj = rowData.get("template");
        ContainerWidget template = null;
        if (templateObj instanceof String) {
            templateObj = this.getCachedValue(templateObj);
            rowData.put("template", templateObj);
        }

        if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget) {
            if (templateObj == defaultTemplate) {
                template = defaultTemplate;
            } else {
                if (this.attachedWidgets == null) {
                    this.attachedWidgets = new ArrayList<>();
                }

                template = (ContainerWidget) templateObj;
                this.attachedWidgets.add(template);
                template.setState(state);
                this.applyTemplateIds(template);
            }
        } else {
            template = defaultTemplate;
        }

        if (template != null) {
            if (this.resetPropsByType != null) {
                this.applyTemplateAttributes(template, rowData);
            }

            // Every resolved template, default or not, gets the shared TemplateTouchHandler.
            template.templateTouchListener = this.eventListener;
        }

        return template;
    }


    /**
     * Only tables with keyed entries are read. A missing state image keeps the previous one.
     */
    private void loadImageProperties(LuaTable table) {
        if (table != null && table.hashSize() > 0) {
            this.imageIdentifier = (String) table.getTable(IMAGE_IDENTIFIER_KEY);
            Object image = table.getTable(SELECTED_STATE_IMAGE_KEY);
            if (image != LuaNil.nil) {
                this.selectedStateImage = (String) image;
            }

            image = table.getTable(UNSELECTED_STATE_IMAGE_KEY);
            if (image != LuaNil.nil) {
                this.unselectedStateImage = (String) image;
            }
        }

        // The three keys are cleared in the widget's own table; getTable answers them from the
        // fields instead.
        super.setTable(IMAGE_IDENTIFIER_KEY, (Object) null);
        super.setTable(SELECTED_STATE_IMAGE_KEY, (Object) null);
        super.setTable(UNSELECTED_STATE_IMAGE_KEY, (Object) null);
    }


    /**
     * Adds the ids of both default templates to widgetIds. Data APIs call this before adding rows
     * so applyRowData and applyTemplateAttributes know which widgets to bind.
     */
    private void refreshTemplates() {
        if (this.rowTemplate != null) {
            this.applyTemplateIds(this.rowTemplate);
        }

        if (this.defaultTemplate != null) {
            this.applyTemplateIds(this.defaultTemplate);
        }

    }


    private void applyTemplateIds(ContainerWidget container) {
        WidgetCloner.collectWidgetIds(container, this.widgetIds);
    }


    /**
     * Records, for every template widget with data in this row, the properties that will need
     * resetting: each key of a table value, or visibility and the default property for a plain
     * value. BOX, FLEX and LINE widgets get only visibility. If widgetIds is empty, it is refilled
     * from the default templates and the walk is tried once more.
     */
    private void applyTemplateAttributes(ContainerWidget container, Hashtable rowData) {
        if (this.resetPropsByType != null) {
            Hashtable dataMap = this.widgetDataMap.map;
            synchronized (this.lock) {
                if (!this.widgetIds.isEmpty()) {
                    for (String widgetId : this.widgetIds) {
                        Object targetWidget = WidgetCloner.findWidgetByPath(container, widgetId);
                        if (targetWidget == null || targetWidget == LuaNil.nil) {
                            continue;
                        }

                        Object propertyKey = dataMap.get(widgetId);
                        LuaWidget.SegUIWidgetType type = ((LuaWidget) targetWidget).getSegUIWidgetType();
                        Object value = null;
                        if (propertyKey != null) {
                            value = rowData.get(propertyKey);
                        }

                        if (value instanceof LuaTable) {
                            Enumeration keys = (((LuaTable) value).map).keys();

                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                this.registerAttribute(type, key.intern());
                            }
                        } else {
                            this.registerAttribute(type, ATTR_WIDGET_VISIBLE);
                            if (type != LuaWidget.SegUIWidgetType.BOX && type != LuaWidget.SegUIWidgetType.FLEX
                                    && type != LuaWidget.SegUIWidgetType.LINE) {
                                this.registerAttribute(type, ((LuaWidget) targetWidget).getWidgetDefaultProperty());
                            }
                        }
                    }
                } else {
                    this.refreshTemplates();
                    if (!this.widgetIds.isEmpty()) {
                        this.applyTemplateAttributes(container, rowData);
                    }
                }

            }
        }
    }


    /**
     * Records every property the row data sets on the widget, under the widget's type, so that a
     * reused row view has those properties reset before the next row's data is applied.
     */
    private void updateResetPropsToSegmentWidgets(LuaWidget widget, LuaTable widgetData) {
        Enumeration keys = widgetData.map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (key instanceof String) {
                registerAttribute(widget.getSegUIWidgetType(), ((String) key).intern());
            }
        }
    }


    /**
     * The controller key is never recorded, and the visible key is stored under
     * ATTR_WIDGET_ISVISIBLE. Nothing is recorded before initModel has created the map.
     */
    private void registerAttribute(LuaWidget.SegUIWidgetType type, String propertyName) {
        if (!propertyName.equals("controller")) {
            if (this.resetPropsByType == null) {
                return;
            }

            HashSet register = (HashSet) this.resetPropsByType.get(type);
            if (register == null) {
                register = new HashSet();
            }

            if (propertyName.equals(ATTR_WIDGET_VISIBLE)) {
                register.add(ATTR_WIDGET_ISVISIBLE);
            } else {
                register.add(propertyName);
            }

            this.resetPropsByType.put(type, register);
        }

    }


    /**
     * Decides whether data is sectioned from the first non-empty element: a list part means a
     * {header, {rows}} section, a keyed part means a row. Empty elements are skipped, and all
     * empty gives false. Example: {{}, {"A", {...}}} is sectioned. The Vector must have an element
     * at index.
     */
    private boolean hasItemsFrom(Vector sections, int index) {
        LuaTable section = (LuaTable) sections.elementAt(index);
        if (section.list.size() > 0) {
            return true;
        } else if (section.map.size() > 0) {
            return false;
        } else {
            return index + 1 < sections.size() ? this.hasItemsFrom(sections, index + 1) : false;
        }
    }


    /**
     * Stops sticky header observation and drops the observer, so attachListener creates a new
     * SectionEventHandler next time.
     */
    private void detachListener() {
        this.recyclerView.stopObserving();
        this.recyclerView.setDataObserver((RecyclerHost.DataObserver) null);
        this.dataObserver = null;
    }


    /**
     * Must follow detachListener when the data changes, so the new observer sees the current
     * sections.
     */
    private void attachAndShow() {
        this.attachListener();
        this.recyclerView.startObserving();
    }


    /**
     * Recursively flags every Image2Widget under the widget as being inside a segment.
     */
    final void markSelectable(LuaWidget widget) {
        if (widget instanceof ContainerWidget) {
            ArrayList children = ((ContainerWidget) widget).children;
            int size = children.size();

            for (int i = 0; i < size; ++i) {
                LuaWidget child = (LuaWidget) children.get(i);
                if (child instanceof Image2Widget) {
                    child.setTable(Image2Widget.ATTR_IN_SEGMENT, Boolean.TRUE);
                }

                if (child instanceof ContainerWidget) {
                    this.markSelectable(child);
                }
            }
        }

    }


    /**
     * Keeps one observer instance across repeated attaches until detachListener drops it.
     */
    private void attachListener() {
        if (this.dataObserver == null) {
            this.dataObserver = new SectionEventHandler(this);
        }

        this.recyclerView.setDataObserver(this.dataObserver);
    }


    /**
     * Inserts the recycler's pull-refresh header view as the first leading item. The view object
     * itself is registered as a template object, which gives the header its own view type. Its
     * data is null.
     */
    private void addHeaderSection() {
        View view = this.recyclerView.getHeaderView();
        if (view != null) {
            ItemData item = new ItemData();
            int rowId = this.registerDataObject(view, item);
            item.isHeader = true;
            item.data = null;
            item.templateIndex = rowId;
            if (this.rows == null) {
                this.rows = new Vector<>();
            }

            this.rows.add(0, item);
            if (this.segmentModel != null) {
                this.segmentModel.setHeaderItems(this.rows);
            }

            this.recyclerView.onHeaderViewAdded();
        }

    }


    /**
     * Appends the recycler's push-refresh footer view as the last trailing item, registered as its
     * own view type like the header.
     */
    private void addFooterSection() {
        View view = this.recyclerView.getFooterView();
        if (view != null) {
            ItemData item = new ItemData();
            int rowId = this.registerDataObject(view, item);
            item.isFooter = true;
            item.data = null;
            item.templateIndex = rowId;
            if (this.footerSections == null) {
                this.footerSections = new Vector<>();
            }

            this.footerSections.add(this.footerSections.size(), item);
            if (this.segmentModel != null) {
                this.segmentModel.setFooterItems(this.footerSections);
            }

            this.recyclerView.onFooterViewAdded();
        }

    }


    /**
     * Turns section tables into Sections inserted at sectionIndex, where -1 or a value past the
     * end appends, then notifies the adapter of the inserted range. A section is {header, {rows},
     * accessibility config}: a String header becomes a title item, a keyed table a header template
     * instance, and anything else means no header.
     */
    private void addSections (Vector vector, int sectionIndex, LuaTable metaInfo) {
        int length = vector.size();
        this.sections.ensureCapacity(length);

        // adapter position of the first inserted item and the count of inserted items
        int prevRowIndex = 0, headFoot = 0;

        // Without existing sections the insert starts after the leading items.
        if(this.rows != null)
            prevRowIndex = this.rows.size();

        // index in the sections at which the new sections get inserted
        int insertIndex = this.sections.size();
        if(insertIndex > 0) {
            int prevSectionIndex;
            // Example: with 3 sections and sectionIndex 1, prevSectionIndex is 0 and insertion
            // starts one past section 0's last row. With sectionIndex -1, prevSectionIndex is 2
            // and sectionIndex becomes 3.
            if(sectionIndex != -1 && sectionIndex < insertIndex){
                prevSectionIndex = sectionIndex - 1;
            } else {
                prevSectionIndex = insertIndex - 1;
                sectionIndex = prevSectionIndex + 1;
            }

            if(prevSectionIndex >= 0) {
                Section sec = this.sections.get(prevSectionIndex);
                // A section without rows gives row -1, the same row value removeSection uses for a
                // section's start position.
                int lastIndex = sec.rows != null ? sec.rows.size() - 1 : -1;

                prevRowIndex = this.segmentModel.getFlatPosition(prevSectionIndex, lastIndex) + 1;
            }
            insertIndex = sectionIndex;
        }

        if (prevRowIndex < 0)
            prevRowIndex = 0;

        for(int i = 0; i < length; ++i, ++insertIndex) {
            LuaTable arr = (LuaTable)vector.elementAt(i);
            // If a section array is empty ignore that section
            if(arr.list.size() == 0) {
                continue;
            }

            Section section;
            Object o1 = arr.list.get(0);
            boolean isTitle = o1 instanceof String;
            if(isTitle || (o1 instanceof LuaTable && ((LuaTable)o1).map.size() > 0)) {
            	ItemData head = new ItemData();

            	LuaTable accConfig = null;
                int headerId;
                if(isTitle) {
                    // Title headers share one template object, the String "title", so they share
                    // one view type and no template widget.
                    headerId = this.registerDataObject("title", head);
                    if(arr.list.size() > 2) {
                        Object metaT = arr.list.get(2);
                        if(metaT instanceof LuaTable) {
                            accConfig = (LuaTable)metaT;
                        }
                    }
                    // headFoot counts every inserted item, headers plus rows, for the range
                    // notification.
                    headFoot++;
                } else {
                    Hashtable cloneTemplates = ((LuaTable)o1).map;
                    ContainerWidget hView = this.resolveSectionHeaderTemplate(cloneTemplates);
                    // FlexLayout2 headers take gesture and clone flags from
                    // WidgetCloner.getCloneFlags.
                    if(hView instanceof FlexLayout2) {
                        Boolean[] floatVals = WidgetCloner.getCloneFlags(hView);
                        head.gestureFlag = floatVals[0];
                        head.cloneFlag = floatVals[1];
                    }

                    accConfig = getAccessibilityConfig(cloneTemplates, hView);
                    headerId = this.registerDataObject(hView, head);
                    head.widget = hView;
                    headFoot++;
                }

                head.isText = true;
                // If the header is a string, the header data is the string value
                head.data = o1;
                head.templateIndex = headerId;

                // style of the header, taken from its metainfo or from the template
                ItemStyle itemStyle;
                if(o1 instanceof LuaTable) {
                    LuaTable table = (LuaTable)o1;
                    // Both metainfo and metaInfo spellings are accepted, and a non-table value
                    // throws a LuaError.
                    Object metaT = table.getTable("metainfo");
                    if(metaT == LuaNil.nil) {
                        metaT = table.getTable("metaInfo");
                    }
                    if (metaT != LuaNil.nil && metaT != null) {
                        if (!(metaT instanceof LuaTable)) {
                            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
                        }
                        itemStyle = new ItemStyle();
                        LuaTable metaInfoTable = (LuaTable)metaT;
                        Object skin = metaInfoTable.getTable("skin");
                        if (skin != LuaNil.nil)
                            itemStyle.drawableStyle = com.solvavo.api.util.ThemeManager.resolveThemeStyle(skin);
                        else
                            itemStyle.drawableStyle = this.getDefaultSkin2(metaInfoTable);
                    } else {
                        // Meta info not passed for the header, so use the skin of the template
                        com.solvavo.api.ui.DrawableStyle skin = this.getDefaultSkin2(table);
                        itemStyle = new ItemStyle();
                        itemStyle.drawableStyle = skin;
                    }
                } else {
                    itemStyle = null;
                }
                head.style = itemStyle;
                head.accessibilityConfig = accConfig;

                // Gives the header the call's animation table. It has an effect only for
                // FlexLayout2 templates and a non-null table.
                this.assignRowData(head, metaInfo);

                section = new Section(head);
            } else {
                section = new Section();
            }

            Object o2 = arr.list.get(1);
            // A section table must have at least two elements, and element 1 must be a LuaTable of
            // rows.
            if(o2 != null) {
            	headFoot += this.addRows(((LuaTable)o2).list, section, metaInfo);
            }
            sections.add(insertIndex, section);
        }

        // Adapter updates are sent only in the restore state.
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            if (this.dockSectionHeaders) {
                this.detachListener();
                this.attachAndShow();
            }
            
            LinearLayoutManager minion = (LinearLayoutManager)this.layoutManager;
            if (minion.findFirstCompletelyVisibleItemPosition() == 0) {
                minion.scrollToPositionWithOffset(0, this.itemDecoration.getDividerHeight());
            }
            try {
                this.adapter.notifyItemRangeInserted(prevRowIndex, headFoot);
            } catch (IllegalStateException ex) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
            }
        }
    }


    /**
     * Appends row tables to the section, skipping tables without keyed entries, and returns how
     * many were added. Example: three rows where one is {} add two rows and return 2.
     */
    private int addRows(Vector rowData, Section section, LuaTable metaInfo) {
        int length = rowData.size();
        Vector<RowItem> rows = section.rows;
        if(rows == null) {
            rows = new Vector<>(length);
            section.rows = rows;
        }

        int rowCount = 0;
        for(int i = 0; i < length; ++i) {
            LuaTable arr = (LuaTable)rowData.elementAt(i);
            // If the row table is empty ignore that element
            if(arr.map.size() == 0) {
                continue;
            }

            ItemData rowHead = new ItemData();
            Hashtable rowTemplate = arr.map;
            ContainerWidget hView = this.resolveRowTemplate(rowTemplate);
            // A null template, which happens when no row template is set, leaves the accessibility
            // config null.
            LuaTable accessibilityConfig = hView != null ? getAccessibilityConfig(rowTemplate, hView) : null;
            rowHead.templateIndex = this.registerDataObject(hView, rowHead);

            rowHead.widget = hView;
            if(hView instanceof FlexLayout2) {
                Boolean[] floatVals = WidgetCloner.getCloneFlags(hView);
                rowHead.gestureFlag = floatVals[0];
                rowHead.cloneFlag = floatVals[1];
            }
            rowHead.data = arr;
            rowHead.accessibilityConfig = accessibilityConfig;

            // assign metaInfo to be used for rendering upon the template and for actions like onRowClick
            rowHead.style = this.createRowMetaInfo(arr);

            this.assignRowData(rowHead, metaInfo);

            RowItem item = new RowItem(rowHead);
            rows.add(item);
            rowCount++;
        }
        return rowCount;
    }


    /**
     * Returns the template object's index in dataObjects, adding it on first use and recording
     * that first item in templateItems. indexOf compares with equals, so equal objects share an
     * index.
     */
    private int registerDataObject(Object templateObj, ItemData item) {
        ArrayList<Object> reusableData = this.dataObjects;
        int index = reusableData.indexOf(templateObj);
        if (index == -1) {
            reusableData.add(templateObj);
            index = reusableData.size() - 1;
            if (this.segmentModel != null) {
                this.segmentModel.templateItems.put(index, item);
            }
        }
        return index;
    }


    /**
     * The row data's own config wins over the template's. A null template gives null even when the
     * data has a config.
     */
    static LuaTable getAccessibilityConfig(Hashtable cloneTemplates, ContainerWidget widget) {
        if (widget == null) {
            return null;
        }
        Object tempConfig = cloneTemplates.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (tempConfig != null && tempConfig instanceof LuaTable) {
            return (LuaTable)tempConfig;
        }
        Object widgetAccessibilityConfig = widget.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (widgetAccessibilityConfig != LuaNil.nil && widgetAccessibilityConfig instanceof LuaTable) {
            return (LuaTable)widgetAccessibilityConfig;
        }
        return null;
    }


    /**
     * Sectioned data goes to addSections. Flat data is appended to the last section, which is
     * created if none exists. Templates attached for individual rows are released afterwards.
     */
    private void addData(Vector rowData, LuaTable metaInfo) {

        if(this.segmentModel.hasSections) {
            this.addSections(rowData, -1, metaInfo);
        } else {
            int prevRowLength = 0, sectionCount = this.sections.size();
            if(this.rows != null)
                prevRowLength = this.rows.size();

            Section section;
            if(sectionCount == 0) {
                section = new Section();
                this.sections.add(section);
            } else {
                int lastSectionIndex = sectionCount - 1;
                section = this.sections.get(lastSectionIndex);
                // add the position of the last row to pass it for further processing
                prevRowLength += this.segmentModel.getFlatPosition(lastSectionIndex, section.rows.size() - 1);
            }

            int addedRows = this.addRows(rowData, section, metaInfo);
            if(this.widgetState == KONY_WIDGET_RESTORE) {
                if (this.dockSectionHeaders) {
                    this.detachListener();
                }
                LinearLayoutManager minion = (LinearLayoutManager)this.layoutManager;
                if (minion.findFirstCompletelyVisibleItemPosition() == 0) {
                    minion.scrollToPositionWithOffset(0, this.itemDecoration.getDividerHeight());
                }
                try {
                    this.adapter.notifyItemRangeInserted(prevRowLength + 1, addedRows);
                } catch (IllegalStateException ex) {
                    KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                }
            }
        }
        // The whole list is passed each time, including templates attached by earlier calls.
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.releaseWidgets(this, this.attachedWidgets);
        }
    }


    /**
     * Releases only templates attached at or after index. addSectionAt3 passes the list size from
     * before its add, so only newly attached templates are released.
     */
    private void detachWidgetsFrom(int index) {
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            // fetch the attached widgets from the modifying child index
            // (no need to iterate from first)
            final ArrayList<LuaWidget> newList = new ArrayList<>(this.attachedWidgets.subList(
                    index, this.attachedWidgets.size()));
            CommonUtil.releaseWidgets(this, newList);
        }
    }


    /**
     * Skin for a row whose metainfo gives none: the skin of the template its data names, else of
     * rowTemplate. Null when neither template exists or the template has no skin.
     */
    private com.solvavo.api.ui.DrawableStyle getFallbackSkin(LuaTable templates) {
        Object tObj = templates.map.get("template");
        ContainerWidget template;
        // The template entry is cast directly. That works because resolveTemplate has already
        // replaced a template name in the same row map with the resolved widget, and addRows and
        // insertRow run it before createRowMetaInfo.
        if(tObj != null) {
            template = (ContainerWidget)tObj;
        } else {
            template = this.rowTemplate;
        }
        if(template == null) {
            return null;
        }

        Object skin = template.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        com.solvavo.api.ui.DrawableStyle skinStyle = null;
        if(skin != LuaNil.nil) skinStyle = com.solvavo.api.util.ThemeManager.resolveThemeStyle(skin);
        return skinStyle;
    }


    /**
     * Header counterpart of getFallbackSkin, falling back to defaultTemplate, the header template.
     */
    protected final com.solvavo.api.ui.DrawableStyle getDefaultSkin2(LuaTable templates) {
        Object tObj = templates.map.get("template");
        ContainerWidget template;
        if(tObj != null) {
            template = (ContainerWidget)tObj;
        } else {
            template = this.defaultTemplate;
        }
        if(template == null) {
            return null;
        }

        Object skin = template.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        com.solvavo.api.ui.DrawableStyle skinStyle = null;
        if(skin != LuaNil.nil) skinStyle = com.solvavo.api.util.ThemeManager.resolveThemeStyle(skin);
        return skinStyle;
    }


    // evaluate metaInfo for a row item. the metaInfo value will be
    // available in the ItemData structure
    private ItemStyle createRowMetaInfo(LuaTable rowArr) {
        // constructing meta info for each row to decide whether item is clickable
        // and corresponding skin to render
        Object o = rowArr.getTable("metainfo"); // check for metaInfo key starting with lowercase 'm'
        if(o == LuaNil.nil) {
            o = rowArr.getTable("metaInfo"); // check for metaInfo key starting with capital 'M'
        }
        if(o == LuaNil.nil) {
            com.solvavo.api.ui.DrawableStyle skin = this.getFallbackSkin(rowArr);
            ItemStyle itemStyle = new ItemStyle();
            itemStyle.enabled = true;
            itemStyle.drawableStyle = skin;

            itemStyle.selectedImage = this.selectedStateImage != null ? (String)this.selectedStateImage : null;
            itemStyle.unselectedImage = this.unselectedStateImage != null ? (String)this.unselectedStateImage : null;
            return itemStyle;
        }
        if(!(o instanceof LuaTable)) {
            // return explicit invalid type error
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }

        LuaTable metaInfoTable = (LuaTable)o;
        // A metainfo without keyed entries is read from its first list element, as in {{clickable
        // = false}}.
        if(metaInfoTable.hashSize() == 0) {
            metaInfoTable = (LuaTable)metaInfoTable.getTable((double)1);
        }

        ItemStyle itemStyle = new ItemStyle();
        itemStyle.enabled = true;
        Object isClickable = metaInfoTable.getTable("clickable");
        // clickable may be a boolean or a string; only "true", in any letter case, enables the
        // row.
        if (isClickable != LuaNil.nil) {
            if (isClickable instanceof String)
                itemStyle.enabled = ((String) isClickable).equalsIgnoreCase("true");
            else
                itemStyle.enabled = (boolean)(Boolean)isClickable;
        }

        Object skin = metaInfoTable.getTable("skin");
        if(skin != LuaNil.nil) {
            itemStyle.drawableStyle = com.solvavo.api.util.ThemeManager.resolveThemeStyle(skin);
        } else {
            itemStyle.drawableStyle = this.getFallbackSkin(rowArr);
        }

        itemStyle.selectedImage = this.selectedStateImage != null ? (String)this.selectedStateImage : null;
        itemStyle.unselectedImage = this.unselectedStateImage != null ? (String)this.unselectedStateImage : null;

        return itemStyle;
    }


    /**
     * Removes one row and returns its flat position from before the removal. Custom templates are
     * detached first, and the row gets the animation table. The position is read before
     * vector.remove, because afterwards it would belong to the next row. A focused view in an
     * on-screen row is cleared so focus does not stay in a view being taken away.
     */
    private int removeRow(Vector<RowItem> vector, int rowIndex, int sectionIndex, LuaTable metaInfo) {
        ItemData item = vector.get(rowIndex).item;
        ContainerWidget templateInstance = item.widget;
        if (templateInstance != null && templateInstance != this.rowTemplate) {
            CommonUtil.detachChildWidget(this, templateInstance);
            if (this.attachedWidgets != null) {
                this.attachedWidgets.remove(templateInstance);
            }
        }

        this.assignRowData(vector.get(rowIndex).item, metaInfo);
        // Get the adapter position of the row
        int modRowIndex = this.segmentModel.getFlatPosition(sectionIndex, rowIndex);
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            // clear focus in the subtree that is being removed
            int firstVisibleItem = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItem = ((LinearLayoutManager)this.layoutManager).findLastVisibleItemPosition();
            if (modRowIndex >= firstVisibleItem && modRowIndex <= lastVisibleItem) {
                ViewGroup f1;
                View focusedChild;
                if (item.itemView instanceof FlexLayout) {
                    f1 = (FlexLayout)item.itemView;
                    focusedChild = f1.findFocus();
                } else {
                    f1 = null;
                    focusedChild = null;
                }
                // special handling for an edit text in the row
                if (focusedChild instanceof com.solvavo.api.ui.Labelled &&
                        ((com.solvavo.api.ui.Labelled)focusedChild).getLabel().intern() == "KonyTextView2.KonyEditText") {
                    com.solvavo.api.ui.TextBoxView.EditField editField = (com.solvavo.api.ui.TextBoxView.EditField)focusedChild;

                    // The edit field's focus listener is removed while focus is cleared, so its
                    // handler does not run for this removal, and it is put back afterwards.
                    View.OnFocusChangeListener originalFF = editField.getOnFocusChangeListener();
                    // block focus in the row while clearing
                    f1.setDescendantFocusability(393216);
                    editField.setOnFocusChangeListener(null);
                    editField.clearFocus();
                    editField.setOnFocusChangeListener(originalFF);
                    f1.setDescendantFocusability(262144);
                }
                else if(focusedChild != null) {
                    // block focus in the row while clearing
                    f1.setDescendantFocusability(393216);
                    focusedChild.clearFocus();
                    f1.setDescendantFocusability(262144);
                }
            }
        }

        // remove Row Data
        Object data = vector.remove(rowIndex);
        if (data != null) {
        	if(this.segmentModel.selectedItem == data)
        		this.segmentModel.selectedItem = null;
        } else {
            // object was not found to be deleted
            return -1;
        }

        return modRowIndex;
    }


    /**
     * Called with a section index. Removing the selected section clears the selection, and
     * removing one before it shifts selectedSection down. Example: with section 3 selected,
     * removing section 1 makes it 2.
     */
    private void adjustSelectionOnRemove(int rowIndex) {
        // check if removed row is selected row
        if (this.segmentModel.selectedSection == rowIndex) {
            this.segmentModel.selectedSection = -1;
            this.segmentModel.selectedRow = -1;
        }
        // check if removed row is above
        else if (this.segmentModel.selectedSection > rowIndex)
        {
            this.segmentModel.selectedSection -= 1;
        }
    }


    /**
     * Replaces a row by removing it and inserting the new data at the same index, notifying each
     * step separately. The selection indices are not adjusted, so they keep pointing at the same
     * position.
     */
    private void setRowData(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable metaInfo) {
        try {
            final int count = this.sections.get(sectionIndex).rows.size();
            if (rowIndex >= count) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            // remove row at index, get the adapter position
            int modIndex = this.removeRow(rowIndex, sectionIndex, null, false);
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                // remove in adapter
                this.adapter.notifyItemRangeRemoved(modIndex, 1);
            }
            this.addMode = 2;
            this.insertRow(rowData, rowIndex, sectionIndex, metaInfo, false);

            if (this.widgetState == KONY_WIDGET_RESTORE) {
                // In autogrow mode the measured layout manager is reset before the insertion is
                // notified.
                if (this.segmentModel.autoGrow && this.layoutManager != null) {
                    ((MeasuredLinearLayoutManager)this.layoutManager).reset();
                }
                modIndex = this.segmentModel.getFlatPosition(sectionIndex, rowIndex);
                if (modIndex != -1) {
                    this.adapter.notifyItemInserted(modIndex);
                }
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
        }
    }


    /**
     * Removes rows startIndex to endIndex inclusive, clamped to the section size, and returns the
     * count removed. A selection inside the range is cleared and one after it shifts up. Example:
     * rows 0..9, removing 2..4 moves a selection at row 7 to row 4.
     */
    private int removeRows(Vector<RowItem> sectionRows, int startIndex, int endIndex, int secIndex, LuaTable metaInfo) {
        int toIndex = (endIndex + 1) <= sectionRows.size() ? (endIndex + 1) : sectionRows.size();
        List<RowItem> rowsToRemove = sectionRows.subList(startIndex, toIndex);
        int rowsCount = rowsToRemove.size();
        int rowData;

        for(rowData = 0; rowData < rowsCount; ++rowData) {
            ItemData data = rowsToRemove.get(rowData).item;
            this.assignRowData(data, metaInfo);
        }

        // this deletion points to a row in the selected section
        if (this.segmentModel.selectedSection == secIndex) {
            if(this.segmentModel.selectedRow >= startIndex && this.segmentModel.selectedRow < toIndex)
                this.segmentModel.selectedSection = this.segmentModel.selectedRow = -1;
            else if(this.segmentModel.selectedRow >= toIndex)
                this.segmentModel.selectedRow -= rowsCount;

            if(this.segmentModel.selectionMode == 1 && ListModel.indexOf(sectionRows, this.segmentModel.selectedItem) != -1) {
            	this.segmentModel.selectedItem = null;
            }
        }

        // The flat position is read before clearing the sublist, because clearing a subList
        // removes the rows from sectionRows itself.
        rowData = this.segmentModel.getFlatPosition(secIndex, startIndex);
        rowsToRemove.clear();

        if(this.widgetState == KONY_WIDGET_RESTORE) {
            try {
                // A negative position, meaning nothing was found to point at, falls back to a full
                // rebind.
                if(rowData >= 0) {
                    this.adapter.notifyRemoved(rowData, rowsCount);
                } else {
                    // no rows left to display
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException ex) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
            }
        }
        return rowsCount;
    }


    /**
     * Hands the animation table to the section's header and every row before the section is
     * removed.
     */
    private void detachSection(Section section, LuaTable metaInfo) {
        ItemData itemData;
        // handle section header
        itemData = section.header;
        if (itemData != null)
            this.assignRowData(itemData, metaInfo);

        // handle each row in section
        Vector<RowItem> sectionRows = section.rows;
        int length = sectionRows.size();
        for(int rowNum = 0; rowNum < length; ++rowNum) {
            ItemData rowData = sectionRows.get(rowNum).item;
            this.assignRowData(rowData, metaInfo);
        }
    }


    private void detachAllSections(LuaTable metaInfo) {
        int length = this.sections.size();
        for(int i = 0; i < length; ++i) {
            this.detachSection(this.sections.get(i), metaInfo);
        }
    }


    /**
     * Builds a row item as addRows does, but always adds it, even for an empty table. A custom
     * template is attached as a child widget. With updateModel, a selection in the same section at
     * or after the insert point moves down one. Example: row 4 selected, inserting at 2, moves it
     * to 5.
     */
    private void insertRow(LuaTable rowData, int rowIndex, int secIndex, LuaTable metaInfo, boolean updateModel) {
    	Vector<RowItem> rows = this.sections.get(secIndex).rows;
        Hashtable rowTemplate = rowData.map;
        ContainerWidget hView = this.resolveRowTemplate(rowTemplate);
        if(hView != this.rowTemplate) {
            CommonUtil.attachChildWidget(this, hView);
        }
        LuaTable accTableConfig = getAccessibilityConfig(rowTemplate, hView);
        ItemData rowHead = new ItemData();
        rowHead.templateIndex = this.registerDataObject(hView, rowHead);
        rowHead.widget = hView;

        if(hView instanceof FlexLayout2) {
            Boolean[] floatVals = WidgetCloner.getCloneFlags(hView);
            rowHead.gestureFlag = floatVals[0];
            rowHead.cloneFlag = floatVals[1];
        }
        rowHead.data = rowData;
        rowHead.accessibilityConfig = accTableConfig;

        // assign metaInfo to be used for rendering upon the template and for actions like onRowClick
        rowHead.style = this.createRowMetaInfo(rowData);

        this.assignRowData(rowHead, metaInfo);

        RowItem rowItem = new RowItem(rowHead);
        // If index is in range insert the element else add the element at end
        if(rowIndex < rows.size()) {
            rows.add(rowIndex, rowItem);
        } else {
            rows.add(rowItem);
        }

        if(updateModel) {
            // update the selectedRow if adding in front of current selection
            if(this.segmentModel.selectedSection == secIndex && this.segmentModel.selectedRow >= rowIndex) {
                this.segmentModel.selectedRow ++;
            }
        }
    }


    /**
     *
     * @param headers Vector containing widgets which act as headers
     */
    public final void addHeaders(Vector<ContainerWidget> headers) {
        // Each widget becomes a leading item with its own view type index. The whole rows vector
        // is handed to the model again.
        if (headers == null) {
            return;
        }
        int localSize = headers.size();
        if (localSize <= 0) {
            return;
        }
        if (this.rows == null) {
            this.rows = new Vector<>(localSize);
        }
        for (int i = 0; i < localSize; ++i) {
            ItemData itemData = new ItemData();
            itemData.isHeader = true;
            ContainerWidget widget = headers.get(i);
            itemData.templateIndex = this.registerDataObject(widget, itemData);
            itemData.widget = widget;
            this.rows.add(itemData);
        }
        if (this.segmentModel != null) {
            this.segmentModel.setHeaderItems(this.rows);
        }
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.refreshAdapter();
        }
    }


    /**
     *
     * @param footers Vector containing widgets which act as footers
     */
    public final void addFooters(Vector<ContainerWidget> footers) {
        // Each widget becomes a trailing item with its own view type index. The whole footer
        // vector is handed to the model again.
        if (footers == null) {
            return;
        }
        int localSize = footers.size();
        if (localSize <= 0) {
            return;
        }
        if (this.footerSections == null) {
            this.footerSections = new Vector<ItemData>(localSize);
        }
        for (int i = 0; i < localSize; ++i) {
            ItemData itemData = new ItemData();
            itemData.isFooter = true;
            ContainerWidget widget = footers.get(i);
            itemData.templateIndex = this.registerDataObject(widget, itemData);
            itemData.widget = widget;
            this.footerSections.add(itemData);
        }
        if (this.segmentModel != null) {
            // post the footers
            this.segmentModel.setFooterItems(this.footerSections);
        }
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.refreshAdapter();
        }
    }


    /**
     * Replaces all data and throws without widgetDataMap. Before rendering, with no sections, it
     * only stores the table. Otherwise old rows are cleared, hasItemsFrom decides sectioned or
     * flat, templates are refreshed and the rows added. The stored data key then becomes nil,
     * since getTable builds data from the model.
     */
    private void setSegmentData(LuaTable data, Object metaInfo) {
        this.addMode = 2;
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");

        if(this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if(this.dataMode == 0 && this.sections.size() == 0) {
            super.setTable(AnimationEvent.dataKey, data);
            return;
        }

        LuaTable metaData = null;
        this.setAllData(null);

        if(data != null) {
            // data passed
            Vector rows = data.list;
            // An empty list leaves the widget empty.
            if(rows.size() <= 0) {
                return;
            }
            this.segmentModel.hasSections = this.hasItemsFrom(rows, 0);
            this.refreshTemplates();
            if(metaInfo != null) {
                if(!(metaInfo instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                metaData = (LuaTable)metaInfo;
            }
            this.addData(rows, metaData);
        }

        super.setTable(AnimationEvent.dataKey, LuaNil.nil);
    }


    /**
     * Appends data. During a search the snapshot takes the new data and only the new part is
     * searched; the filtered view is rebuilt only if the match list text changed. Before rendering
     * the data is appended to the stored table. Otherwise addData runs, after checking that the
     * sectioned or flat format matches the existing data.
     */
    @Override
    public final void addAll(LuaTable luaTable, Object o) {
        // While a search is active, the source data and the search results are updated together
        if (filteredSections != null) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");
            Vector vector = luaTable.list;
            if (vector.size() == 0) {
                return;
            }

            refreshTemplates();
            boolean isIncomingSections = hasItemsFrom(dataTable.list, 0);
            boolean isNewArraySections = hasItemsFrom(vector, 0);

            if (isIncomingSections != isNewArraySections) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }

            if (isIncomingSections) {
                Vector incomingSections = dataTable.list;
                int si = dataTable.list.size();
                // si becomes the old section count, so new sections are numbered from it. Example:
                // with 4 existing sections, the first new one is recorded as 4.0.
                if (incomingSections.size() <= si) {
                    si = incomingSections.size();
                    incomingSections.addAll(vector);
                } else {
                    incomingSections.addAll(si, vector);
                }
                String oldState = resultTable.toString();
                collectSectionMatches(incomingData.list, vector, resultTable, si);
                String resultString = resultTable.toString();
                if (!oldState.equals(resultString)) {
                    rebuildFilteredSections();
                }
            } else {
                dataTable.list.add(vector);
                String oldState = resultTable.toString();
                collectItemMatches(incomingData.list, vector, 0, 0, resultTable);
                String resultString = resultTable.toString();
                if (!oldState.equals(resultString)) {
                    rebuildFilteredSections();
                }
            }

        } else{
            addMode = 0;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAll()");
            if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
                throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
            }
            // Before rendering, rows are appended to the stored data table, which is created if
            // missing. The formats must agree unless the table is empty.
            if (dataMode == 0 && sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
                LuaTable segmentStore;
                Object storedData = super.getTable(dataKey);
                if (storedData != LuaNil.nil) {
                    segmentStore = (LuaTable) storedData;
                } else {
                    segmentStore = new LuaTable();
                }
                Vector globalVector = segmentStore.list;
                Vector vector = luaTable.list;
                if (vector.size() == 0) {
                    return;
                }
                if (globalVector.size() != 0) {
                    boolean isGlobalVectorWithSections = hasItemsFrom(globalVector, 0);
                    boolean isNewArrayWithSections = hasItemsFrom(vector, 0);
                    if (isGlobalVectorWithSections != isNewArrayWithSections) {
                        throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                    }

                }
                globalVector.addAll(vector);
                super.setTable(dataKey, segmentStore);
            } else {
                Vector luaTableVec = luaTable.list;
                if (luaTableVec.size() > 0) {
                    refreshTemplates();
                    boolean isIncomingSections = hasItemsFrom(luaTableVec, 0);
                    LuaTable metaTable = null;
                    if(o != null){
                        if(o instanceof LuaTable){
                            metaTable = (LuaTable)o;
                        } else{
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    // An empty rendered widget adopts the format of the incoming data. A mismatch
                    // with existing sections throws.
                    if ((segmentModel.hasSections && isIncomingSections) || (!segmentModel.hasSections && !isIncomingSections)) {
                        //same data mode
                    } else if (sections.size() == 0) {
                        segmentModel.hasSections = isIncomingSections;
                    } else {
                        throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                    }
                    addData(luaTableVec, metaTable);
                }
            }
        }
    }


    /**
     * Inserts one row at start in section si; a start past the end appends. Negative indices are
     * logged and ignored. During a search the snapshot gets the row, matches at or after it in
     * that section shift down one, and the new row is searched alone and placed where the shifted
     * block began.
     */
    @Override
    public final void addDataInSectionAt(LuaTable luaTable, int start, int si, Object o) {
        if (filteredSections != null) {
            if (start < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            if (si < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            refreshTemplates();
            boolean isIncomingSections = hasItemsFrom(dataTable.list, 0);
            if (isIncomingSections) {
                //Nested data
                if(dataTable.list.size() > si) {
                    Vector rows = ((LuaTable) ((LuaTable) dataTable.list.get(si)).list.get(1)).list;
                    if (rows.size() <= start) {
                        start = rows.size();
                        rows.add(luaTable);
                    } else {
                        rows.add(start, luaTable);
                    }
                    int newRowCount = rows.size();
                    int index = 0;
                    //Update result list
                    Vector newRow = new Vector();
                    newRow.add(luaTable);
                    int ii = -1;
                    index = resultTable.list.size();
                    for (int i = 0; i < index; i++) {
                        LuaTable o1FromList = (LuaTable) resultTable.list.elementAt(i);
                        Double o1SecIndex = (Double) o1FromList.list.elementAt(0);
                        int o1SecIndexInt = o1SecIndex.intValue();
                        Double o1RowIndex = (Double) o1FromList.list.elementAt(1);
                        int o1RowIndexInt = o1RowIndex.intValue();
                        if (o1SecIndexInt == si) {
                            //Item in the same section ,check if need to change pos
                            if (o1RowIndexInt >= start && o1RowIndexInt <= newRowCount) {
                                if (ii == -1) {
                                    ii = i;
                                }
                                o1RowIndexInt++;
                                o1FromList.list.set(1, (double) o1RowIndexInt);
                            }
                        }
                    }
                    LuaTable newMatchDataTable = new LuaTable();

                    collectItemMatches(incomingData.list, newRow, si, start, newMatchDataTable);
                    if (newMatchDataTable.size() > 0) {
                        LuaTable resultRow = (LuaTable) newMatchDataTable.list.elementAt(0);
                        if (ii != -1) {
                            resultTable.list.add(ii, resultRow);
                        } else {
                            resultTable.list.add(resultRow);
                        }
                        rebuildFilteredSections();
                    }
                } else{
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
            } else {
                //Single level data
                if ( si == 0) {
                    //flat array
                    if (dataTable.list.size() <= start) {
                        start = dataTable.list.size();
                        dataTable.list.add(luaTable);
                    } else {
                        dataTable.list.add(start, luaTable);
                    }
                    int newRowCount = dataTable.list.size();
                    int index = 0;
                    //Update result list
                    Vector newRow = new Vector();
                    newRow.add(luaTable);
                    int ii = -1;
                    index = resultTable.list.size();
                    for (int i = 0; i < index; i++) {
                        LuaTable o1FromList = (LuaTable) resultTable.list.elementAt(i);
                        Double o1RowIndex = (Double) o1FromList.list.elementAt(1);
                        int o1RowIndexInt = o1RowIndex.intValue();
                       //Item in the same section ,check if need to change pos
                        if (o1RowIndexInt >= start && o1RowIndexInt <= newRowCount) {
                            if (ii == -1) {
                                ii = i;
                            }
                            o1RowIndexInt++;
                            o1FromList.list.set(1, (double) o1RowIndexInt);
                        }
                    }
                    LuaTable newMatchDataTable = new LuaTable();

                    collectItemMatches(incomingData.list, newRow, si, start, newMatchDataTable);
                    if (newMatchDataTable.size() > 0) {
                        LuaTable resultRow = (LuaTable) newMatchDataTable.list.elementAt(0);
                        if (ii != -1) {
                            resultTable.list.add(ii, resultRow);
                        } else {
                            resultTable.list.add(resultRow);
                        }
                        rebuildFilteredSections();
                    }

                } else{
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
            }


        } else{
        addMode = 0;
        if (start < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (si < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object storedData = super.getTable(dataKey);
            if (storedData == LuaNil.nil) {
                LuaTable segmentDataTable = new LuaTable();
                segmentDataTable.add(luaTable);
                super.setTable(dataKey, segmentDataTable);
            } else {
                LuaTable segmentStore = (LuaTable) storedData;
                Vector globalDataVector = segmentStore.list;
                if (hasItemsFrom(globalDataVector, 0)) {
                    if(globalDataVector.size() > si) {
                        Vector globalRowTempForSection = ((LuaTable) ((LuaTable) globalDataVector.get(si)).list.get(1)).list;
                        if (globalRowTempForSection.size() <= start) {
                            globalRowTempForSection.add(luaTable);
                        } else {
                            globalRowTempForSection.add(start, luaTable);
                        }
                        super.setTable(dataKey, segmentStore);
                    } else{
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }

                } else {

                    if (si == 0) {
                        if (globalDataVector.size() <= start) {
                            globalDataVector.add(luaTable);
                        } else {
                            globalDataVector.add(start, luaTable);
                        }
                        super.setTable(dataKey, segmentStore);
                    } else{
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                }
            }
        } else {
            LuaTable metaTable = null;
            if(o != null){
                if(o instanceof LuaTable){
                    metaTable = (LuaTable)o;
                } else{
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            refreshTemplates();
            // An empty but rendered widget gets one flat section to insert into.
            if (sections.size() == 0) {
                Section section = new Section();
                section.rows = new Vector();
                sections.add(section);
                segmentModel.hasSections = false;
            }
            if(si < sections.size()) {
                int size = sections.get(si).rows.size();
                // size becomes the smaller of start and the row count, which is the actual insert
                // index.
                if (start < size) {
                    size = start;
                }
                insertRow(luaTable, size, si, metaTable, true);
                if (widgetState == KONY_WIDGET_RESTORE) {

                    if (!segmentModel.hasSections && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, itemDecoration.getDividerHeight());
                    }
                    adapter.notifyInserted(si, size, 1);
                }
            } else{
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + si + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
            }
        }
    }


    /**
     * Inserts sections at start. During a search both the data and the new sections must be
     * sectioned. Existing matches in later sections have their section index raised by the number
     * of new sections, and the new sections' matches go where the first shifted entry was.
     */
    @Override
    public final void addSectionAt(LuaTable luaTable, int start, Object o) {
        if (filteredSections != null) {
            if (start < 0) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + start + " to add section at");
                return;
            }
            refreshTemplates();
            Vector incomingSections = dataTable.list;
            Vector incomingData = luaTable.list;
            if (incomingData.size() == 0) {
                return;
            }
            boolean isIncomingSections = hasItemsFrom(incomingSections, 0);
            boolean isDataSections = hasItemsFrom(incomingData, 0);
            if (!isIncomingSections || !isDataSections) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
            } else {
                if(incomingSections.size() <= start) {
                    start = incomingSections.size();
                    incomingSections.addAll(incomingData);
                } else {
                    incomingSections.addAll(start, incomingData);
                }
                LuaTable newMatchedSection = new LuaTable();
                collectSectionMatches(this.incomingData.list, incomingData, newMatchedSection, start);
                int ii = -1;

                int incomingSectionSize = incomingData.size();

                Vector resultSections = resultTable.list;
                int resultSize = resultSections.size();
                for (int i = 0; i < resultSize; i++) {
                    int dataSize = dataTable.list.size();
                    LuaTable o1FromList = (LuaTable) resultTable.list.elementAt(i);
                    Double o1SecIndex = (Double) o1FromList.list.elementAt(0);
                    int o1SecIndexInt = o1SecIndex.intValue();
                    if (o1SecIndexInt >= start && start <= dataSize - 1) {
                        if (ii == -1) {
                            ii = i;
                        }
                        int newIndex = o1SecIndexInt + incomingSectionSize;
                        o1FromList.list.set(0, (double) newIndex);
                    }
                }
                if (newMatchedSection.size() > 0) {
                    int size = newMatchedSection.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1FromList = (LuaTable) newMatchedSection.list.elementAt(i);
                        if (ii != -1) {
                            resultTable.list.add(ii, o1FromList);
                            ii++;
                        } else {
                            resultTable.list.add(o1FromList);
                        }
                    }
                    rebuildFilteredSections();
                }
            }
        } else{
            addMode = 0;
            addSectionAt3(luaTable, start, o, true);
        }
    }


    /**
     * Ends any search, then clears all data. o is the animation table given to the removed rows.
     */
    @Override
    public final void removeAll(Object o) {
        if (filteredSections != null) {
            clearSearch();
        }
        addMode = 1;
        setAllData(o);
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }


    /**
     * Removes one row. During a search the snapshot and match list are edited: the row's match is
     * dropped and later matches in the section move up one, and the view is rebuilt only if the
     * row had matched. Before rendering the stored table is edited; otherwise removeRow updates
     * the model and selection.
     */
    @Override
    public final void removeRowAt(int start, int sectionIndex, Object cookie) {
        if (filteredSections != null) {
            if (start < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            if (sectionIndex < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " to remove row at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
           Vector incomingData = dataTable.list;
            boolean isIncomingSections = hasItemsFrom(incomingData, 0);
            if (isIncomingSections) {
                if(incomingData.size() > sectionIndex) {
                    Vector internalRowTempRows = ((LuaTable) ((LuaTable) incomingData.get(sectionIndex)).list.get(1)).list;
                    if (internalRowTempRows.size() <= start) {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in  section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    internalRowTempRows.remove(start);
                    int index = -1;
                    int size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int sec = ((Double)o1.list.elementAt(0)).intValue();
                        int row = ((Double)o1.list.elementAt(1)).intValue();
                        if(sec == sectionIndex && row == start) {
                            index = i;
                            break;
                        }
                    }
                    if(index != -1) {
                        resultTable.list.remove(index);
                    }
                    size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int sec = ((Double)o1.list.elementAt(0)).intValue();
                        if(sec == sectionIndex) {
                            int row = ((Double)o1.list.elementAt(1)).intValue();
                            // Example: removing row 1 turns matches at rows 3 and 4 into 2 and 3.
                            if (row > start) {
                                row = row - 1;
                                o1.list.set(1, (double) row);
                            }
                        }
                    }
                    if(index != -1) {
                        rebuildFilteredSections();
                    }
                } else{
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
            } else {
                if(sectionIndex == 0) {
                    if(incomingData.size() <= start) {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in  section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        return;
                    }
                    incomingData.remove(start);
                    int index = -1;
                    int size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int row = ((Double)o1.list.elementAt(1)).intValue();
                        if(row == start) {
                            index = i;
                            break;
                        }
                    }
                    if(index != -1) {
                        resultTable.list.remove(index);
                    }
                    size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int row = ((Double)o1.list.elementAt(1)).intValue();
                        if (row > start) {
                            row = row - 1;
                            o1.list.set(1, (double) row);
                        }
                    }
                    if(index != -1) {
                        rebuildFilteredSections();
                    }
                } else{
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    return;
                }
            }
        } else{
            addMode = 1;
        if (start < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " to remove row at: " + start + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }

        if (dataMode == 0 && sections.size() == 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object o = super.getTable(dataKey);
            if (o != LuaNil.nil) {
                LuaTable segmentStore = (LuaTable) o;
                Vector globalDataVector = segmentStore.list;

                if (hasItemsFrom(globalDataVector, 0)) {
                    //Segment that has sections
                    if(globalDataVector.size() > sectionIndex) {
                        Vector globalRowTempForSection = ((LuaTable) ((LuaTable) globalDataVector.get(sectionIndex)).list.get(1)).list;
                        if (globalRowTempForSection.size() <= start) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in  section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                        globalRowTempForSection.remove(start);
                        super.setTable(dataKey, segmentStore);
                    } else{
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                } else {
                    if(sectionIndex == 0) {
                        if (globalDataVector.size() <= start) {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + start + " in  section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                            return;
                        }
                        globalDataVector.remove(start);
                        super.setTable(dataKey, segmentStore);
                    } else{
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                }
            }
        } else {
            LuaTable metaTable = null;
            if(cookie != null){
                if(cookie instanceof LuaTable){
                    metaTable = (LuaTable)cookie;
                } else{
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
            }
            if (sectionIndex < sections.size()) {
                int removeRowIndex = removeRow(start, sectionIndex, metaTable, true);
                if (widgetState == KONY_WIDGET_RESTORE) {
                    if (removeRowIndex >= 0) {
                        adapter.notifyRemoved(removeRowIndex, 1);
                    }
                }
            }else{
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            }
        }
        }
    }


    @Override
    public final void setData(LuaTable luaTable, Object cookie) {
        // In search mode the search is cleared, the data set, and then searchText is run on the
        // kept incomingData and incomingMeta.
        if (filteredSections != null) {
            clearSearch();
            setSegmentData(luaTable, cookie);
            searchText(incomingData, incomingMeta);
        } else{
            // addMode is 0 for the add calls, 1 for removeAll, removeRowAt and removeSectionAt, and
            // 2 here.
            addMode = 2;
        setSegmentData(luaTable, cookie);
        }
    }


    /**
     * During a search only a sectioned snapshot is edited. The section's matches are removed and
     * later sections renumbered down one. Otherwise removeSection does the work and adjusts the
     * selection.
     */
    @Override
    public final void removeSectionAt(int start, Object luaTable) {
        if (filteredSections != null) {
            if (dataTable.size() > start) {
                Vector incomingData = dataTable.list;

                if(hasItemsFrom(incomingData, 0)) {
                    incomingData.remove(start);
                    Vector elementsToRemove = new Vector();
                    int size = resultTable.list.size();
                    String oldState = resultTable.toString();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int o1SecIndex = ((Double)o1.list.elementAt(0)).intValue();
                        if(o1SecIndex == start) {
                            elementsToRemove.add(o1);
                        }
                    }
                    if(elementsToRemove.size() > 0) {
                        resultTable.list.removeAll(elementsToRemove);
                    }
                    size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int sec = ((Double)o1.list.elementAt(0)).intValue();
                        if (sec > start) {
                            sec = sec - 1;
                            o1.list.set(0, (double) sec);
                        }
                    }
                    String newRes = resultTable.toString();
                    if (!oldState.equals(newRes)) {
                        rebuildFilteredSections();
                    }
                }
            }
        } else{
            addMode = 1;
            removeSection(start, luaTable, true);
        }
    }



    /**
     * Replaces the row at (sectionIndex, rowIndex). During a search the new row is searched alone:
     * a row that matched and no longer does has its entry removed, and a row that newly matches
     * has its section's matches rebuilt in row order. Otherwise setRowData replaces it.
     */
    @Override
    final public void setDataInSectionAt(LuaTable data, int rowIndex, int sectionIndex, Object minRowSectionIndex)  {
        if (filteredSections != null)  {
            if (rowIndex < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            refreshTemplates();
            if (sectionIndex < 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }

            Vector sections = dataTable.list;
            if (hasItemsFrom(sections, 0) == true)  {
                if (sections.size() > sectionIndex) {
                    Vector rows = (Vector) ((LuaTable) ((LuaTable) sections.get(sectionIndex)).list.get(1)).list;
                    if (rows.size() > rowIndex) {
                        rows.set(rowIndex, data);


                        Vector dataList = new Vector<>();
                        dataList.add(data);
                        String result = resultTable.toString();
                        LuaTable tempResultTable = new LuaTable();
                        Vector list = ((LuaTable)incomingData).list;
                        collectItemMatches(list, dataList, sectionIndex, rowIndex, tempResultTable);



                        if (result.contains((double) sectionIndex + ", " + (double) rowIndex)) {
                            if (tempResultTable.size() == 0)  {
                                int len = resultTable.list.size();
                                int firstIndex = -1;
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int si = ((Double) entryTable.list.elementAt(0)).intValue();
                                    int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                                    if (si == sectionIndex && ri == rowIndex) {
                                        firstIndex = i;
                                        break;
                                    }
                                }
                                if (firstIndex != -1) {
                                    resultTable.list.remove(firstIndex);
                                }
                            }


                            rebuildFilteredSections();
                        } else {
                            if (tempResultTable.size() > 0) {

                                Vector listIndices = new Vector();
                                int firstIndex = -1;
                                // The TreeSet sorts the section's matched rows plus the new one.
                                // Example: matches at rows 1 and 5 plus new row 3 are rebuilt as
                                // 1, 3, 5.
                                TreeSet uniqueSet = new TreeSet();
                                uniqueSet.add(rowIndex);
                                int len = resultTable.list.size();
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int si = ((Double) entryTable.list.elementAt(0)).intValue();
                                    int ri = ((Double) entryTable.list.elementAt(1)).intValue();


                                    if (si == sectionIndex) {
                                        if (firstIndex == -1) {
                                            firstIndex = i;
                                        }
                                        uniqueSet.add(ri);
                                        listIndices.add(entryTable);
                                    }
                                }

                                LuaTable indicesTable= new LuaTable();
                                Iterator itr = uniqueSet.iterator();
                                while (itr.hasNext()) {
                                    int ri = (int) itr.next();
                                    LuaTable entryTable = new LuaTable();
                                    entryTable.add((double) sectionIndex);
                                    entryTable.add((double) ri);
                                    indicesTable.add(entryTable);
                                }
                                if (firstIndex != -1) {
                                    resultTable.list.removeAll(listIndices);
                                    resultTable.list.addAll(firstIndex, indicesTable.list);
                                }

                                rebuildFilteredSections();
                            }

                        }

                    } else {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                } else {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }
            } else { //sections.get(0) is not a list, so it is a RowItem of a single Section type segment
                if (sectionIndex == 0) {
                    if (sections.size() > rowIndex) {
                        sections.set(rowIndex, data);
                        Vector dataList = new Vector<>();
                        dataList.add(data);
                        String result = resultTable.toString();
                        LuaTable tempResultTable = new LuaTable();
                        Vector list = ((LuaTable)incomingData).list;
                        collectItemMatches(list, dataList, sectionIndex, rowIndex, tempResultTable);
                        if (result.contains((double) sectionIndex + ", " + (double) rowIndex)) {
                            if (tempResultTable.size() == 0)  {
                                int len = resultTable.list.size();
                                int firstIndex = -1;
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int si = ((Double) entryTable.list.elementAt(0)).intValue();
                                    int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                                    if (si == sectionIndex && ri == rowIndex) {
                                        firstIndex = i;
                                        break;
                                    }
                                }
                                if (firstIndex != -1) {
                                    resultTable.list.remove(firstIndex);
                                }
                            }


                            rebuildFilteredSections();
                        } else {
                            if (tempResultTable.size() > 0) {


                                TreeSet uniqueSet = new TreeSet();
                                uniqueSet.add(rowIndex);
                                int len = resultTable.list.size();
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                                    uniqueSet.add(ri);
                                }


                                // Flat data rebuilds every match as section 0 in row order.
                                resultTable.list.clear();

                                Iterator itr = uniqueSet.iterator();
                                while (itr.hasNext()) {
                                    int ri = (int) itr.next();
                                    LuaTable entryTable = new LuaTable();
                                    entryTable.add((double) sectionIndex);
                                    entryTable.add((double) ri);

                                    resultTable.list.add(entryTable);
                                }

                                rebuildFilteredSections();
                            }

                        }
                    } else {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                } else {
                    KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                }

            }
            return;
        }


        addMode = 2;
        if (rowIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        refreshTemplates();
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        if (dataMode == 0 && sections.size() == 0) { //empty segment. make data a permanent place holder at master of segment
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object data1 = super.getTable(dataKey);
            if (data1 != LuaNil.nil) {
                LuaTable data2 = (LuaTable)data1;
                Vector sections = data2.list;
                if (hasItemsFrom(sections, 0) == true)  {
                    if (sections.size() > sectionIndex) {
                        Vector rows = (Vector)((LuaTable)((LuaTable)sections.get(sectionIndex)).list.get(1)).list;
                        if (rows.size() > rowIndex) {
                            rows.set(rowIndex, data);
                            super.setTable(dataKey, data2);
                        } else {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        }
                    } else {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }
                } else { //sections.get(0) is not a list, so it is a RowItem of a single Section type segment
                    if (sectionIndex == 0) {
                        if (sections.size() > rowIndex) {
                            sections.set(rowIndex, data);
                            super.setTable(dataKey, data2);
                        } else {
                            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                        }
                    } else {
                        KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                    }

                }
            }

            return;
        }

        //rows can only be bound to their templates when a widget data map is set
        LuaTable map = widgetDataMap;
        if (map == null || map.map.size() == 0)  {
            String defaultMsg = widgetDataMapKey + " is not set for the Segment widget " + this.toString();
            throw new LuaError(defaultMsg, 9999);
        }

        //parse optional animation config
        LuaTable animationConfig = null;
        if (minRowSectionIndex != null)  {
            if (minRowSectionIndex instanceof LuaTable)  {
                animationConfig = (LuaTable) minRowSectionIndex;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        // sectionIndex must be below the current section count.
        if (sectionIndex < sections.size()) {
            setRowData(data, rowIndex, sectionIndex, animationConfig);
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }



    /**
     * Replaces a section with {header, {rows}}, where rows must not be empty. During a search the
     * snapshot is updated and the section's matches are replaced by a fresh search of it.
     * Otherwise the section is removed and added again at the same index.
     */
    @Override
    final public void setSectionAt(LuaTable data, int sectionIndex, Object minRowSectionIndex) {
        if (filteredSections != null)  {
            Vector sections = dataTable.list;
            Vector dataList = data.list;
            if (data.size() == 2 && (dataList.get(1) instanceof LuaTable) && (((LuaTable)dataList.get(1)).list.size() > 0)) {
                if (hasItemsFrom(sections, 0) == true)  {
                    if (sections.size() > sectionIndex) {
                        sections.set(sectionIndex, dataList);
                        LuaTable tempResultTable = new LuaTable();
                        Vector list = ((LuaTable)incomingData).list;
                        collectSectionMatches(list, dataList, tempResultTable, sectionIndex);

                        String result = resultTable.toString();


                        if (result.contains(sectionIndex + ", ")) {

                            if (tempResultTable.size() == 0)  {
                                int len = resultTable.list.size();

                                Vector listIndices = new Vector();
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int si = ((Double) entryTable.list.elementAt(0)).intValue();

                                    if (si == sectionIndex) {
                                        listIndices.add(entryTable);

                                    }
                                }
                                resultTable.list.removeAll(listIndices);

                            }

                            rebuildFilteredSections();
                        } else {

                            if (tempResultTable.size() > 0) {
                                int len = resultTable.list.size();

                                Vector listIndices = new Vector();
                                int firstIndex = -1;
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int si = ((Double) entryTable.list.elementAt(0)).intValue();

                                    if (si == sectionIndex) {
                                        if (firstIndex == -1) {
                                            firstIndex = i;
                                        }

                                        listIndices.add(entryTable);

                                    }
                                }

                                if (firstIndex != -1) {
                                    resultTable.list.removeAll(listIndices);

                                    resultTable.list.addAll(firstIndex, tempResultTable.list);
                                }

                                rebuildFilteredSections();
                            }

                        }
                    }
                }
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            return;
        }
        addMode = 2;
        // The empty-segment case writes into the stored data table, as in setDataInSectionAt.
        if (dataMode == 0 && sections.size() == 0) { //empty segment. make data a permanent place holder at master of segment
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty");
            Object data1 = super.getTable(dataKey);
            if (data1 != LuaNil.nil) {
                LuaTable data2 = (LuaTable)data1;
                Vector sections = data2.list;
                Vector dataList = data.list;
                if (data.size() == 2 && (dataList.get(1) instanceof LuaTable) && (((LuaTable)dataList.get(1)).list.size() > 0)) {
                    if (hasItemsFrom(sections, 0) == true)  {
                        if (sections.size() > sectionIndex) {
                            sections.set(sectionIndex, dataList);
                            super.setTable(dataKey, data2);
                        }
                    }
                } else {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
            }
            return;
        }

        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            return;
        }
        if (segmentModel.hasSections == false && sections.size() > 0) {
            String defaultMsg = "calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections";
            throw new LuaError(defaultMsg, 9999);
        }
        //parse third argument
        LuaTable animationConfig = null;
        if (minRowSectionIndex != null)  {
            if (minRowSectionIndex instanceof LuaTable)  {
                animationConfig = (LuaTable) minRowSectionIndex;
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        }
        refreshTemplates();
        if (!(data.size() == 2 && (data.list.get(1) instanceof LuaTable) && (((LuaTable)data.list.get(1)).list.size() > 0))) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }

        LuaTable luaList = new LuaTable(1, 0);
        luaList.list.add(data);
        // Both steps run with updateSelection false, so the selection indices are left as they
        // were.
        removeSection(sectionIndex, null, false);
        addMode = 2;
        addSectionAt3(luaList, sectionIndex, animationConfig, false);
    }



    /**
     * data[1] is the first row, data[2] the last row (nil or unconvertible means to the end),
     * data[3] the section (invalid falls back to 0), and data[4] an animation table that must be a
     * LuaTable when five arguments are given. Returns the count removed.
     */
    @Override
    final public int removeRowsInRange(Object[] data) {
        int argSize = data.length;
        int count = 0;
        int minRowIndex = 0;



        Object tempObj = data[1];
        if (tempObj != null && tempObj != LuaNil.nil) {
            tempObj = CommonUtil.convertToType(data[1], 1);
            if (tempObj == null) {
                return 0;
            } else {
                minRowIndex = ((Double)tempObj).intValue();
            }
        }



        int maxRowIndex = 0;
        int sectionIndex = 0;
        LuaTable animTable = null;
        if (argSize >= 3) {
            tempObj = data[2];
            if (tempObj != null && tempObj != LuaNil.nil) {
                tempObj = CommonUtil.convertToType(data[2], 1);
                if (tempObj == null) {
                    maxRowIndex = -1;
                } else {
                    maxRowIndex = ((Double)tempObj).intValue();
                }
            } else {
                maxRowIndex = -1;
            }
            if (argSize >= 4) {
                Object tempObj2 = data[3];
                if (tempObj2 != null && tempObj2 != LuaNil.nil) {
                    tempObj2 = CommonUtil.convertToType(data[3], 1);
                    if (tempObj2 == null) {
                        sectionIndex = 0;
                    } else {
                        sectionIndex = ((Double) tempObj2).intValue();
                    }
                } else {
                    sectionIndex = 0;
                }
            }

            if (argSize == 5) {
                if (data[4] != null && data[4] instanceof LuaTable ) {
                    animTable = (LuaTable)data[4];
                } else {
                    throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                }
            }
        }


        if (filteredSections != null)  {
            if (sectionIndex > dataTable.list.size() - 1 || sectionIndex < 0) {
                sectionIndex = 0;
            }


            Vector rows = (Vector) ((LuaTable) dataTable.list.elementAt(sectionIndex)).list;



            int rowsSize = rows.size();
            if (argSize < 3 || maxRowIndex < 0) {
                maxRowIndex = rowsSize;
            }
            if (minRowIndex >= 0 && minRowIndex < rowsSize) {
                if (minRowIndex <= maxRowIndex) {
                    // An end at or past the last row is raised to the row count; removeRows clamps
                    // it again through endIndex + 1.
                    if (maxRowIndex > rowsSize || maxRowIndex == (rowsSize - 1)) {
                        maxRowIndex = rowsSize;
                    }
                    int toEndIndex = maxRowIndex + 1;
                    if (toEndIndex > rows.size()) {
                        toEndIndex = rows.size();
                    }
                    List indexList = rows.subList(minRowIndex, toEndIndex);
                    if (indexList != null) {
                        rows.removeAll(indexList);
                        count = indexList.size();
                    }
                    int len = resultTable.list.size();

                    Vector listIndices = new Vector();
                    int firstIndex = -1;
                    for (int i = 0; i < len; i++) {
                        LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                        int si = ((Double) entryTable.list.elementAt(0)).intValue();
                        int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                        if (si == sectionIndex && ri >= minRowIndex && ri < toEndIndex) {
                            if (firstIndex == -1) {
                                firstIndex = ri;
                            }
                            listIndices.add(entryTable);

                        }
                    }


                    if (listIndices.size() > 0) {
                        resultTable.list.removeAll(listIndices) ;

                    }

                    len = resultTable.list.size();
                    for (int i = 0; i < len; i++) {
                        LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                        int si = ((Double) entryTable.list.elementAt(0)).intValue();
                        int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                        if (si == sectionIndex && firstIndex >= ri) {

                            ri += (toEndIndex - minRowIndex);
                            entryTable.list.set(1, (double)ri);
                        }
                    }
                    if (listIndices.size() > 0) {
                        rebuildFilteredSections();
                    }

                }
            }

            return count;
        }
        if (this.sections == null) {
            return 0;
        }
        if (sectionIndex > this.sections.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;

        }
        Vector<RowItem> rows = this.sections.elementAt(sectionIndex).rows;
        int rowsSize = rows.size();
        if (argSize < 3 || maxRowIndex < 0) {
            maxRowIndex = rowsSize;
        }
        if (minRowIndex >= 0 && minRowIndex < rowsSize) {
            if (minRowIndex <= maxRowIndex) {
                // Example: with 10 rows, the range 3..9 becomes 3..10, rows 3 to 9 are removed and
                // 7 is returned.
                if (maxRowIndex > rowsSize || maxRowIndex == (rowsSize - 1)) {
                    maxRowIndex = rowsSize;
                }
                addMode = 1;
                count = removeRows(rows, minRowIndex, maxRowIndex, sectionIndex, animTable);
            }
        }

        return count;
    }


    // Looks up the view holder bound to the given row, falling back to the layout manager
    // when the cached holder is bound to another adapter position.
    private RecyclerBaseAdapter.ItemViewHolder findViewHolder(int sectionIndex, int rowIndex) {
        int position = segmentModel.getFlatPosition(sectionIndex, rowIndex);
        RecyclerBaseAdapter.ItemViewHolder holder = null;
        if (position < 0) {
            return null;
        }
        ItemData item = segmentModel.getRowData(position);
        if (item != null && item.itemView != null) {
            holder = (RecyclerBaseAdapter.ItemViewHolder) item.itemView.getTag();
            // A recycled holder can show a different row by now, which the adapter position check
            // detects.
            if (holder.getAdapterPosition() != position) {
                KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Mismatch with adapter position getting viewholder using findViewByPosition for position " + position);
                View view = layoutManager.findViewByPosition(position);
                if (view != null && view.getTag() != null) {
                    return (RecyclerBaseAdapter.ItemViewHolder) view.getTag();
                }
                return null;
            }
        }
        return holder;
    }


    // Collects the distinct view holders of the given rows whose template is a flex layout.
    private void collectViewHolders(LuaTable indices, Vector<Object> holders) {
        int size = indices.list.size();
        for (int i = 0; i < size; i++) {
            Object entry = indices.list.get(i);
            if (entry instanceof LuaTable) {
                LuaTable entryTable = (LuaTable) entry;
                Object sectionValue = CommonUtil.convertToType(entryTable.getTable(sectionIndexKey), 1);
                int sectionIndex;
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                } else {
                    sectionIndex = -1;
                }
                Object rowValue = CommonUtil.convertToType(entryTable.getTable(rowIndexKey), 1);
                int rowIndex = rowValue != null ? ((Double) rowValue).intValue() : -1;
                if (sectionIndex != -1) {
                    RecyclerBaseAdapter.ItemViewHolder holder = findViewHolder(sectionIndex, rowIndex);
                    if (holder != null && !holders.contains(holder) && holder.widget instanceof FlexLayout2 && holder.itemView != null) {
                        holders.add(holder);
                    }
                }
            }
        }
    }


    // Collects, for each given row, the template itself or its child widgets matching the given ids.
    private void collectWidgets(LuaTable indices, LuaTable widgetIds, Vector<Object> widgets) {
        int size = indices.list.size();
        for (int i = 0; i < size; i++) {
            Object entry = indices.list.get(i);
            if (entry instanceof LuaTable) {
                LuaTable entryTable = (LuaTable) entry;
                Object sectionValue = CommonUtil.convertToType(entryTable.getTable(sectionIndexKey), 1);
                int sectionIndex;
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                } else {
                    sectionIndex = -1;
                }
                Object rowValue = CommonUtil.convertToType(entryTable.getTable(rowIndexKey), 1);
                int rowIndex;
                if (rowValue != null) {
                    rowIndex = ((Double) rowValue).intValue();
                } else {
                    rowIndex = -1;
                }
                if (sectionIndex != -1 && rowIndex != -1) {
                    RecyclerBaseAdapter.ItemViewHolder holder = findViewHolder(sectionIndex, rowIndex);
                    if (holder != null) {
                        int idCount = widgetIds.list.size();
                        for (int j = 0; j < idCount; j++) {
                            Object idValue = CommonUtil.convertToType(widgetIds.list.get(j), 2);
                            if (idValue != null) {
                                String templateId = holder.widget.getTable("id").toString();
                                String widgetId = (String) idValue;
                                if (templateId.equalsIgnoreCase(widgetId)) {
                                    widgets.add(holder.widget);
                                } else {
                                    LuaWidget childWidget = holder.widget.getChildWidget(widgetId);
                                    if (childWidget != null && holder.itemView != null
                                            && (childWidget.isParentTypeFlex() || childWidget instanceof FlexLayout2)) {
                                        widgets.add(childWidget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * objArr[1] names the rows under context or rows, plus either widgets, a list of ids, or
     * widgetID, a single id; with neither, whole rows are animated. Targets are animated only if
     * the animator exists, and maybeUpdateAnimator creates it unless the widget is in the backup
     * state or the SDK is below 14.
     */
    @Override
    public final void animateRows(Object[] objArr) {
        Object obj = objArr[1];
        if (obj != null && (obj instanceof LuaTable)) {
            LuaTable luaTable = (LuaTable) obj;
            Object table = luaTable.getTable(contextKey);
            if (table == LuaNil.nil) {
                table = luaTable.getTable(rowsKey);
                if (table == LuaNil.nil) {
                    throw new LuaError(
                            "Invalid type of arguments to Segment animateRows() API",
                            11001);
                }
            }
            if (!(table instanceof LuaTable)) {
                throw new LuaError(
                        "Invalid type of arguments to Segment animateRows() API",
                        11001);
            }
            LuaTable luaTable2 = (LuaTable) table;
            if (luaTable2.list.size() <= 0) {
                return;
            }
            Vector<Object> vector = new Vector<Object>();
            Object table2 = luaTable.getTable(widgetsKey);
            if (table2 != LuaNil.nil) {
                if (!(table2 instanceof LuaTable)) {
                    throw new LuaError(
                            "Invalid type of arguments to Segment animateRows() API",
                            11001);
                }
                LuaTable luaTable3 = (LuaTable) table2;
                if (luaTable3.list.size() > 0) {
                    collectWidgets(luaTable2, luaTable3, vector);
                } else {
                    collectViewHolders(luaTable2, vector);
                }

            } else {
                Object table3 = luaTable.getTable(widgetIdKey);
                if (table3 != LuaNil.nil) {
                    Object convertToType = com.solvavo.api.util.CommonUtil
                            .convertToType(table3, 2);
                    if (convertToType == null) {
                        throw new LuaError(
                                "Invalid type of arguments to Segment animateRows() API",
                                11001);
                    }
                    LuaTable luaTable4 = new LuaTable();
                    luaTable4.add((String) convertToType);
                    collectWidgets(luaTable2, luaTable4, vector);
                } else {
                    collectViewHolders(luaTable2, vector);
                }
            }
            if (vector.size() > 0) {
                maybeUpdateAnimator(null, null);
                if (animator != null) {
                    AnimationController.animateRows2(vector, luaTable);
                }
            }
        } else {
            throw new LuaError(
                    "Invalid type of arguments to Segment animateRows() API",
                    11001);
        }
    }


    /**
     * Inserts a row at an absolute position across sections. The data must be keyed only, since a
     * list part throws. getIndexesForAbsoluteIndex gives [section, row], and a null result appends
     * at the end of the last section.
     */
    @Override
    public final void addDataAt(LuaTable luaTable, int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter addAt()");

        if (luaTable.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID)
                    + "', the data parameter should contain only rows & no section information", 9999);
        }

        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (absoluteIndex < 0) {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        refreshTemplates();

        if (dataMode == 0) {
            if (sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
                return;
            }
        }

        if (sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector<RowItem>();
            sections.add(section);
            segmentModel.hasSections = false;
        }

        int rowIndex = -1;
        int sectionIndex = -1;

        int[] rowDetails = segmentModel.getIndexesForAbsoluteIndex(absoluteIndex);

        if (rowDetails != null) {
            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
        } else {
            sectionIndex = sections.size() - 1;
            rowIndex = sections.get(sectionIndex).rows.size();
        }
        addDataInSectionAt(luaTable, rowIndex, sectionIndex, null);

    }


    /**
     * Maps the absolute index to [section, row] and replaces that row. An index beyond the data is
     * logged.
     */
    @Override
    public final void setDataAt(LuaTable data, int absoluteIndex) {
        KonyApplication.getLogger()
                .log(0, "LuaRecyclerSegUI", "Enter setDataAt()");

        if (dataMode == 0 && !(sections.size() > 0)) {
            KonyApplication.getLogger()
                    .log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
            return;
        }

        if (absoluteIndex < 0) {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));

            return;
        }
        refreshTemplates();

        int rowIndex = -1;
        int sectionIndex = -1;

        int[] rowDetails = segmentModel.getIndexesForAbsoluteIndex(absoluteIndex);
        if (rowDetails != null) {

            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
            setDataInSectionAt(data, rowIndex, sectionIndex, null);

        } else {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
                    "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }

    }


    /**
     * Maps the absolute index to [section, row] and removes that row. An index beyond the data is
     * logged.
     */
    @Override
    public final void removeAt(int absoluteIndex) {
        KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter removeAt()");

        if (dataMode == 0 && !(sections.size() > 0)) {

            KonyApplication.getLogger()
                    .log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");

            return;
        }

        if (absoluteIndex < 0) {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));

            return;
        }

        int rowIndex = -1;
        int sectionIndex = -1;

        int[] rowDetails = segmentModel.getIndexesForAbsoluteIndex(absoluteIndex);

        if (rowDetails != null) {
            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
            removeRowAt(rowIndex, sectionIndex, null);

        } else {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }



    /**
     * Stores the animation table on a FlexLayout2 row according to addMode and copies it to the
     * row's bound holder, if any. Mode 0 sets stateTable, 1 dataTable, also giving the holder its
     * section and row once, and 2 templateTable. The animator is then ensured. Other templates and
     * a null table are left alone.
     */
    private void assignRowData(ItemData item, LuaTable data) {

        RecyclerBaseAdapter.ItemViewHolder viewHolder = null;

        if (item.widget instanceof FlexLayout2) {

            if (data == null) {
                return;
            }

            if (item.itemView != null) {
                viewHolder = (RecyclerBaseAdapter.ItemViewHolder) item.itemView.getTag();
            }

            if (addMode == 0) {

                item.addMode = 0;

                item.stateTable = data;

                if (viewHolder != null) {
                    viewHolder.stateTable = item.stateTable;
                }

            } else if (addMode == 1) {

                item.addMode = 1;

                item.dataTable = data;

                if (viewHolder != null) {

                    viewHolder.dataTable = item.dataTable;

                    if (viewHolder.extraTable == null) {
                        LuaTable indexes = new LuaTable();

                        // Indices come from the holder's current adapter position, read before the
                        // row leaves the model.
                        int rowDetails[] = segmentModel.getIndexPath(viewHolder.getAdapterPosition());
                        if (rowDetails != null && rowDetails.length > 0) {
                            indexes.setTable(sectionIndexKey,
                                    new Double(rowDetails[0]));
                            indexes.setTable(rowIndexKey, new Double(rowDetails[1]));
                            viewHolder.extraTable = indexes;
                        }
                    }
                }
            } else if (addMode == 2) {

                item.addMode = 2;

                item.templateTable = data;

                if (viewHolder != null) {
                    viewHolder.templateTable = item.templateTable;
                }
            }
            if (data != null && item != null) {
                if (viewHolder == null) { // extra precaution
                    maybeUpdateAnimator(null, null);
                    return;
                }
                maybeUpdateAnimator(viewHolder, item);
            }
        }

    }


    /**
     * Descendant focus is blocked while the focused view clears, so focus does not move to another
     * row. The activity is told that focus was cleared, and descendant focus is then allowed
     * again.
     */
    private void clearFocusIfRestoring() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            final View focussedView = recyclerView.findFocus();
            if (focussedView != null) {
                recyclerView
                        .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                focussedView.clearFocus();
                if (KonyMain.getActivityContext() != null)
                    KonyMain.getActivityContext().onFocusCleared();
                recyclerView
                        .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }



    /**
     * Clears all sections, the selection, widgetIds, the focused index and the saved scroll
     * position. input must be a LuaTable or null and is given to every removed row. When rendered,
     * removal of the section items is notified. Example: a row count of 12 with 1 leading and 1
     * trailing item removes 10 items starting at position 1.
     */
    private void setAllData(Object input) {

        LuaTable data = null;

        if (input != null) {
            if (input instanceof LuaTable) {
                data = (LuaTable) input;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }

        clearFocusIfRestoring();

        synchronized (lock) {
            widgetIds.clear();
        }

        // Populate the new data or clear the existing
        int count = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(dataKey, LuaNil.nil);

        } else {
            count = segmentModel.getRowCount();
            detachAllSections(data);

            sections.clear();
            segmentModel.selectedItem = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;

            // remove focussed index & scroll position
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(prevScrollPositionKey, null);
        }

        // The next data decides again whether the widget is sectioned.
        segmentModel.hasSections = false;

        int rowsCount = (rows != null) ? rows.size() : 0;
        int footerSectioncount = (footerSections != null) ? footerSections
                .size() : 0;

        int sectionsCount = count
                - rowsCount - footerSectioncount;

        if (widgetState == KONY_WIDGET_RESTORE) {
            if (sectionsCount > 0) {
                adapter.notifyItemRangeRemoved(rowsCount, sectionsCount);
            }
        }
    }


    /**
     * Removes one row of a section. An index past the end is logged and -1 returned. With
     * updateSelection, removing the selected row clears the selection and removing an earlier row
     * shifts it up; for example row 5 becomes 4 when row 2 is removed.
     */
    private int removeRow(int rowIndex, int sectionIndex, LuaTable data,
                          boolean updateSelection) {
        Section section = sections.get(sectionIndex);
        Vector<RowItem> rowList = section.rows;

        int res = -1;

        if (rowIndex < rowList.size()) {
            res = removeRow(rowList, rowIndex, sectionIndex, data);
            // Keep the selected row in step with the removal
            if (updateSelection && res != -1
                    && segmentModel.selectedSection == sectionIndex) {
                if (segmentModel.selectedRow == rowIndex) {
                    segmentModel.selectedRow = -1;
                    segmentModel.selectedSection = -1;
                } else if (segmentModel.selectedRow > rowIndex) {
                    segmentModel.selectedRow--;
                }
            }
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
                    "Invalid index to remove row at: " + rowIndex + " in " +
                            " section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
        return res;
    }


    /**
     * Adds the sections held in data.list at sectionIndex.
     */

    private void addSectionAt3(LuaTable data, int sectionIndex, Object sectionData, boolean updateSelection) {

        // Negative indices are logged and ignored. Before rendering, the sections go into the
        // stored data table through addSectionAt2.
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI",
                    "Invalid sectionIndex: " + sectionIndex + " to add section at");

            return;
        }
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // If segment is empty and its dataType is multiple it should
        // be treated as segment with sections if not add rows api
        // will be used underneath, and that won't work
        if (dataMode == 0 && !(sections.size() > 0)) {
            KonyApplication.getLogger()
                    .log(2, "LuaRecyclerSegUI", "Segment is empty");
            addSectionAt2(data, sectionIndex);
            return;
        }

        if (!segmentModel.hasSections && sections.size() > 0) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"
                    + super.getTable(ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
        }


        LuaTable sectionAttr = null;

        if (sectionData != null) {
            if (sectionData instanceof LuaTable) {
                sectionAttr = (LuaTable) sectionData;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addSectionAt() method",
                        11001);
            }
        }

        refreshTemplates();

        // Adding sections makes the data sectioned, and the check above rejects a widget holding
        // flat rows.
        segmentModel.hasSections = true;

        int oldWidgetCount = attachedWidgets != null ? attachedWidgets.size() : 0;

        addSections(data.list, sectionIndex, sectionAttr);

        int newWidgetCount = attachedWidgets != null ? attachedWidgets.size() : 0;

        // clear the viewholders if one has the old widgets
        // in the attached widgets
        if (oldWidgetCount != newWidgetCount) {
            detachWidgetsFrom(oldWidgetCount);
        }

        if (updateSelection) {
            // Shift the selected section past the inserted ones
            if (segmentModel.selectedSection >= sectionIndex) {
                // Example: with section 2 selected, inserting 3 sections at 1 moves the selection
                // to 5.
                segmentModel.selectedSection += data.list.size();
            }
        }
    }


    /**
     * Removes a section, adjusting the selection first when asked. Before rendering the stored
     * table is edited instead. The header's custom template is released, selectedItem is cleared
     * if it was in the section, and the adapter is told the header and rows are gone.
     */
    private void removeSection(int sectionIndex, Object sectionData, boolean updateSelection) {

        //set selected Index first
        if (updateSelection)
            adjustSelectionOnRemove(sectionIndex);

        if (dataMode == 0 && !(sections.size() > 0)) {
            KonyApplication.getLogger()
                    .log(2, "LuaRecyclerSegUI", "Segment is empty");
            removeSectionAt(sectionIndex);
            return;
        }

        // do not do anything for invalid index
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }

        LuaTable sectionAttr = null;
        if (sectionData != null) {
            if (sectionData instanceof LuaTable) {
                sectionAttr = (LuaTable) sectionData;
            } else {
                throw new LuaError(
                        "Invalid type of arguments to Segment addAll() method",
                        11001);
            }
        }

        clearFocusIfRestoring();

        // compute the absolute index at which we have to remove
        int toRemove = segmentModel.getFlatPosition(sectionIndex, -1);

        Section section = sections.get(sectionIndex);

        detachSection(section, sectionAttr);

        ContainerWidget toBeRemovedTemplate = section.header != null ? section.header.widget : null;

        ArrayList<LuaWidget> list = null;
        if (toBeRemovedTemplate != null
                && toBeRemovedTemplate != defaultTemplate) {
            // release the widget
            list = new ArrayList<LuaWidget>();
            list.add(toBeRemovedTemplate);

            if (attachedWidgets != null) {
                attachedWidgets.remove(toBeRemovedTemplate);
            }
        }

        if (list != null) {
            CommonUtil.releaseWidgets(this, list);
        }

        if (segmentModel.selectionMode == 1) {
            int firstIndex = ListModel.indexOf(section.rows,
                    segmentModel.selectedItem);
            if (firstIndex != -1) {
                segmentModel.selectedItem = null;
            }
        }

        sections.remove(sectionIndex);

        if (widgetState == KONY_WIDGET_RESTORE) {
            // free if there is any view associated with this adapter position
            adapter.notifyItemRangeRemoved(toRemove, section.rows.size()
                    + (section.header != null ? 1 : 0));
        }
    }


    /**
     * Returns {sectionIndex, rowIndex} for the first visible item, leaving out rowIndex for a
     * section header. Returns null in the backup state or when nothing is visible.
     */
    @Override
    public final LuaTable getFirstVisibleRow() {

        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }

        LuaTable indexes = null;

        // The layout manager may not be set yet
        if (layoutManager != null) {

            int index = ((LinearLayoutManager) layoutManager)
                    .findFirstVisibleItemPosition();
            if (hasPullHandler) {
                if (index == 0) {
                    // Not to pick up pull hander, go to the
                    // next one
                    index++;
                }
            }

            int[] rowDetails = null;
            if (index != RecyclerView.NO_POSITION) {
                rowDetails = segmentModel.getIndexPath(index);
            }

            if (rowDetails != null) {
                indexes = new LuaTable(2, 0);
                indexes.setTable(sectionIndexKey,
                        com.solvavo.api.util.CommonUtil
                                .getCachedNumber(rowDetails[0]));
                if (rowDetails[1] != -1) {
                    indexes.setTable(rowIndexKey,
                            com.solvavo.api.util.CommonUtil
                                    .getCachedNumber(rowDetails[1]));
                }
            }
        }
        return indexes;
    }


    /**
     * Returns {sectionIndex, rowIndex} for the last visible item. When the push footer is docked
     * at the end, the item before it is used.
     */
    @Override
    public final LuaTable getLastVisibleRow() {

        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }

        LuaTable indexes = null;

        // The layout manager may not be set yet
        if (layoutManager != null) {

            int index = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
            if (bottomSectionDocked) {
                if (index == ((LinearLayoutManager) layoutManager)
                        .getItemCount() - 1) {
                    // Skip the docked bottom item, go to the
                    // previous one
                    index--;
                }
            }

            int[] rowDetails = null;
            if (index != RecyclerView.NO_POSITION) {
                rowDetails = segmentModel.getIndexPath(index);
            }

            if (rowDetails != null) {
                indexes = new LuaTable(2, 0);
                indexes.setTable(sectionIndexKey,
                        com.solvavo.api.util.CommonUtil
                                .getCachedNumber(rowDetails[0]));
                if (rowDetails[1] != -1) {
                    indexes.setTable(rowIndexKey,
                            com.solvavo.api.util.CommonUtil
                                    .getCachedNumber(rowDetails[1]));
                }
            }
        }
        return indexes;
    }


    /**
     * Expects the receiver plus one table with at least one key. The visible and invisible entries
     * become the row show and hide animations, and a missing key keeps the current value.
     */
    @Override
    public final void setAnimations(Object[] objArr) {

        // sanity check
        if (objArr.length != 2) {
            throw new LuaError(
                    "Invalid number of arguments to Segment setAnimations method",
                    101);
        }

        LuaTable animationData = null;
        Object animations = objArr[1];
        if (animations instanceof LuaTable) {

            animationData = (LuaTable) animations;
            if (animationData.hashSize() <= 0) {
                throw new LuaError(
                        "Invalid input of argument to Segment setAnimations method",
                        102);
            }
        } else {
            throw new LuaError(
                    "Invalid type of argument to Segment setAnimations method",
                    100);
        }

        Object config = null;
        // set rowAnimationShow if present
        config = animationData.getTable(visibleKey);
        if (config != LuaNil.nil) {
            segmentModel.rowAnimationShow = (LuaTable) config;
        }

        // set rowAnimationHide if present
        config = animationData.getTable(invisibleKey);
        if (config != LuaNil.nil) {
            segmentModel.rowAnimationHide = (LuaTable) config;
        }
    }


    /**
     * The value is stored either way, so a later getWidget applies it when the view is built.
     */
    @Override
    public final void setVisibility(boolean visible) {

        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.setVisibility(toVisibility(visible));
        }

        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }


    /**
     * Builds the RecyclerHost, adapter, divider decoration and layout manager, then applies every
     * stored property. The state switches to restore before data is set, so setData and the
     * selection setters notify the adapter and post scrolls. Later calls return the existing view
     * at once.
     */
    @Override
    public final View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // The view is built only while widgetState is KONY_WIDGET_BACKUP. In any other state a
        // call with a null widgetView skips construction and reuses the existing recyclerView.
        if (widgetState == KONY_WIDGET_BACKUP) {
            this.recyclerView = new RecyclerHost(KonyMain.getActContext());
            adapter = new SegmentAdapter(this.segmentModel, this);
            KonyMain actContext = KonyMain.getActContext();
            this.recyclerView.setAdapter(adapter);
            ColorDividerDecoration decoration = this.itemDecoration = new ColorDividerDecoration(1);
            this.recyclerView.addItemDecoration(decoration);
            (this.layoutManager = new LinearLayoutManager(actContext)).setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(this.layoutManager);
            RecyclerHost recyclerView = this.recyclerView;
            LuaTable nullTable = null;
            // The default item animator is removed; row animations come from AnimationController
            // once ensureAnimator installs it.
            recyclerView.setItemAnimator(null);
            // Template ids are collected here if nothing has filled widgetIds yet.
            if (this.widgetIds.isEmpty()) {
                this.refreshTemplates();
            }
            Object widgetSkin = super.getTable(widgetSkinKey);
            if (widgetSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.resolveThemeStyle(widgetSkin);
                if (skin != null) {
                    this.recyclerView.setWidgetSkin(skin);
                }
            }
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible != LuaNil.nil) {
                boolean isVisible = (Boolean) visible;
                this.recyclerView.setVisibility(toViewVisibility(isVisible));
            }
            Object cloneController = super.getTable("enableCloneControllerForRowTemplates");
            if (cloneController != LuaNil.nil) {
                this.segmentModel.cloneControllerForRowTemplates = (Boolean) CommonUtil.convertToType(cloneController, 0, Boolean.FALSE);
            } else {
                this.segmentModel.cloneControllerForRowTemplates = false;
            }
            Object margin = super.getTable(ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                this.recyclerView.applyMargins(convertMarginsToPixels(margin, parentWidget));
            }
            Object padding = super.getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                this.recyclerView.applyPadding(convertPaddingToPixels(padding, parentWidget));
            }
            Object heightReference = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (heightReference != LuaNil.nil) {
                Object value = CommonUtil.convertToType(heightReference, 1);
                if (value != null) {
                    this.heightReference = ((Double) value).intValue();
                }
            }
            Object containerHeightValue = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
            if (containerHeightValue != LuaNil.nil) {
                Object value = CommonUtil.convertToType(containerHeightValue, 1);
                if (value != null) {
                    containerHeight = ((Double) value).floatValue();
                    applyContainerHeight();
                }
            }
            // Row skins are resolved after the adapter exists, so its selectors are built as well.
            updateSkinProperty(rowSkinKey);
            updateSkinProperty(rowFocusSkinKey);
            updateSkinProperty(pressedSkinKey);
            updateSkinProperty(alternateRowSkinKey);
            updateSkinProperty(sectionHeaderSkinKey);
            Object separatorRequired = super.getTable(separatorRequiredKey);
            // A separator needs separatorRequired true and a non-negative thickness. Otherwise the
            // divider height is 0, which also makes the scroll offsets used elsewhere 0.
            if (separatorRequired != LuaNil.nil && (Boolean) separatorRequired) {
                Object separatorThickness = super.getTable(separatorThicknessKey);
                if (separatorThickness != LuaNil.nil) {
                    int thickness = ((Double) separatorThickness).intValue();
                    if (thickness >= 0) {
                        Object separatorColor = super.getTable(separatorColorKey);
                        int color = separatorColor != LuaNil.nil ? com.solvavo.api.util.SkinUtil.parseColor((String) separatorColor) : com.solvavo.api.util.SkinUtil.parseColor(null);
                        ColorDividerDecoration itemDecoration = this.itemDecoration;
                        if (itemDecoration != null) {
                            itemDecoration.setDividerColor(color);
                            this.itemDecoration.setDividerHeight(DrawableStyle.toPixels(thickness));
                        }
                    }
                }
            } else {
                ColorDividerDecoration itemDecoration = this.itemDecoration;
                if (itemDecoration != null) {
                    itemDecoration.setDividerHeight(0);
                }
            }
            Object dockHeaders = super.getTable(dockSectionHeadersKey);
            if (dockHeaders != LuaNil.nil) {
                dockSectionHeaders = (Boolean) dockHeaders;
            }
            Object scrollingEvents = super.getTable(scrollingEventsKey);
            if (scrollingEvents != LuaNil.nil) {
                removeRefreshRows();
                readEventHandlers((LuaTable) scrollingEvents);
                if (hasBeginingHandler || hasEndHandler || hasPullHandler || bottomSectionDocked) {
                    this.recyclerView.setRefreshListener(this.layoutHelper);
                }
            }
            Object pullText = super.getTable(pullToRefreshI18NKey);
            if (pullText != LuaNil.nil) {
                String text = pullText instanceof String ? (String) pullText : null;
                this.recyclerView.setPullToRefreshText(text);
            }
            Object releasePullText = super.getTable(releaseToPullRefreshI18NKey);
            if (releasePullText != LuaNil.nil) {
                String text = releasePullText instanceof String ? (String) releasePullText : null;
                this.recyclerView.setReleaseToPullRefreshText(text);
            }
            Object pushText = super.getTable(pushToRefreshI18NKey);
            if (pushText != LuaNil.nil) {
                String text = pushText instanceof String ? (String) pushText : null;
                this.recyclerView.setPushToRefreshText(text);
            }
            Object releasePushText = super.getTable(releaseToPushRefreshI18NKey);
            if (releasePushText != LuaNil.nil) {
                String text = releasePushText instanceof String ? (String) releasePushText : null;
                this.recyclerView.setReleaseToPushRefreshText(text);
            }
            Object pullSkin = super.getTable(pullToRefreshSkinKey);
            if (pullSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.resolveThemeStyle(pullSkin);
                if (skin != null) {
                    this.recyclerView.setPullToRefreshSkin(skin);
                }
            }
            Object pushSkin = super.getTable(pushToRefreshSkinKey);
            if (pushSkin != LuaNil.nil) {
                DrawableStyle skin = ThemeManager.resolveThemeStyle(pushSkin);
                if (skin != null) {
                    this.recyclerView.setPushToRefreshSkin(skin);
                }
            }
            if (super.getTable(onScrollStartKey) != LuaNil.nil || super.getTable(onScrollingKey) != LuaNil.nil
                    || super.getTable(onScrollTouchReleasedKey) != LuaNil.nil || super.getTable(onScrollEndKey) != LuaNil.nil) {
                // Registers for scroll callbacks through the RecyclerHost.ItemActionListener
                // interface.
                this.recyclerView.setItemActionListener(this);
            }
            Object reordering = super.getTable(enableReorderingKey);
            if (reordering != LuaNil.nil) {
                Object enabled = CommonUtil.convertToType(reordering, 0);
                if (enabled != null) {
                    setDragEnabled((Boolean) enabled);
                } else {
                    setDragEnabled(false);
                }
            }
            Object onDragCompleted = super.getTable(onDragCompletedKey);
            if (onDragCompleted != LuaNil.nil) {
                if (onDragCompleted instanceof Function) {
                    clickFunction = onDragCompleted;
                } else {
                    clickFunction = null;
                }
            }
            Object dynamicImageLoading = super.getTable(dynamicImageLoadingKey);
            if (dynamicImageLoading != LuaNil.nil) {
                Object enabled = CommonUtil.convertToType(dynamicImageLoading, 0);
                if (enabled != null) {
                    this.recyclerView.dynamicImageLoading = (Boolean) enabled;
                } else {
                    this.recyclerView.dynamicImageLoading = false;
                }
            }
            // From here on the widget counts as rendered: dataMode 1 sends data APIs to the model,
            // and the restore state enables adapter notifications.
            widgetState = KONY_WIDGET_RESTORE;
            dataMode = renderedState;
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "Enter populateData()");
            PermissionQueryListener layoutHelper = this.layoutHelper;
            if (layoutHelper != null && layoutHelper.isClosed()) {
                // Refresh placeholders are added before the data, so the flat positions already
                // include them.
                addHeaderSection();
            }
            PermissionQueryListener pushHelper = this.layoutHelper;
            if (pushHelper != null && pushHelper.hasPending()) {
                addFooterSection();
            }
            if (dockSectionHeaders) {
                Vector<ItemData> rows = this.rows;
                if (rows != null && rows.size() > 0) {
                    this.recyclerView.setDockedSectionCount(this.rows.size());
                }
            }
            Vector<Section> sections = this.sections;
            Object data;
            // Data stored before rendering is applied now. Otherwise the existing model is rebound
            // and scrolled to the selection.
            if ((sections != null ? sections.size() : 0) == 0 && (data = super.getTable(dataKey)) != LuaNil.nil) {
                setData((LuaTable) data, (Object) null);
            } else {
                refreshAdapter();
                if (this.segmentModel.selectedSection != -1 && this.segmentModel.selectedSection != -1) {
                    ListModel segmentModel = this.segmentModel;
                    // getFlatPosition flattens a section and row into one adapter position, with
                    // -1 meaning none. The scroll offset used is the current divider height.
                    int position = segmentModel.getFlatPosition(segmentModel.selectedSection, this.segmentModel.selectedRow);
                    if (position != -1) {
                        RecyclerView.LayoutManager layoutManager = this.layoutManager;
                        if (layoutManager != null) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, this.itemDecoration.getDividerHeight());
                        }
                    }
                }
            }
            if (this.segmentModel.hasSections && dockSectionHeaders) {
                attachAndShow();
            }
            // Selection and scroll keys are applied after the data, since they index into it.
            Object selectedRowIndex = super.getTable(selectedRowIndexKey);
            if (selectedRowIndex != LuaNil.nil) {
                setSelectedIndex((LuaTable) selectedRowIndex, selectedRowIndexKey);
            }
            Object contentOffset = super.getTable(contentOffsetKey);
            if (contentOffset != LuaNil.nil) {
                restoreScrollPosition((LuaTable) contentOffset);
            }
            Object selectedRowIndices = super.getTable(selectedRowIndicesKey);
            if (selectedRowIndices != LuaNil.nil) {
                setSelectedRowItems(selectedRowIndices != LuaNil.nil ? (LuaTable) selectedRowIndices : null, selectedRowIndicesKey);
            }
            Object retainMode = super.getTable(retainScrollPositionModeKey);
            if (retainMode != LuaNil.nil) {
                Object mode = CommonUtil.convertToType(retainMode, 1);
                if (mode != null) {
                    setRetainScrollPositionMode(((Double) mode).intValue());
                } else {
                    setRetainScrollPositionMode(0);
                }
            }
            Object hapticFeedback = super.getTable("enableHapticFeedback");
            if (hapticFeedback != LuaNil.nil) {
                setEnableHapticFeedback(hapticFeedback);
            }
            Object enabledValue = super.getTable(ATTR_WIDGET_ENABLE);
            if (enabledValue != LuaNil.nil) {
                setEnabled((Boolean) enabledValue);
            }
            Object focusedIndex = super.getTable(focusedIndexKey);
            if (focusedIndex != LuaNil.nil) {
                setSelectedIndex((LuaTable) focusedIndex, focusedIndexKey);
            }
            Object selectedIndex = super.getTable(selectedIndexKey);
            if (selectedIndex != LuaNil.nil) {
                setSelectedIndices(selectedIndex != LuaNil.nil ? (LuaTable) selectedIndex : null, selectedIndexKey);
            }
            Object selectedIndices = super.getTable(selectedIndicesKey);
            if (selectedIndices != LuaNil.nil) {
                if (this.segmentModel.selectionMode != 0 && this.segmentModel.selectionMode != 1) {
                    setSelectedRowItems(selectedIndices != LuaNil.nil ? (LuaTable) selectedIndices : nullTable, selectedIndicesKey);
                } else {
                    setSelectedIndices(selectedIndices != LuaNil.nil ? (LuaTable) selectedIndices : nullTable, selectedIndicesKey);
                }
            }
            refreshAdapter();
            setWidgetEvents();
            // An unset height lets the autogrowMode property decide, and any set height turns
            // autogrow off.
            Object height = super.getTable(ATTR_WIDGET_HEIGHT);
            if (height != LuaNil.nil) {
                // the bit pattern of NaN marks a height that is not set
                if (FlexLayout.FlexMath.parseDimension(height) == 9221120237041090560L) {
                    applyAutogrowMode();
                } else {
                    setAutogrow(false);
                }
            } else {
                applyAutogrowMode();
            }
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(this.recyclerView);
            }
        }
        this.recyclerView.refreshState();
        widgetView = this.recyclerView;
        return widgetView;
    }


    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }


    @Override
    public final Object getProperty(String name) {
        return super.getTable(name);
    }


    /**
     * Declares the script-visible type names of a few properties.
     */
    @Override
    public final Hashtable getProperties() {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put(selectedItemsKey, "table");
        hashtable.put(selectedIndexKey, "number");
        hashtable.put(selectedIndicesKey, "table");
        hashtable.put(ATTR_WIDGET_SKIN, "table");
        hashtable.put(alternateRowSkinKey, "table");
        hashtable.put(rowFocusSkinKey, "table");
        hashtable.put(sectionHeaderSkinKey, "table");
        hashtable.put(contextMenuKey, "table");
        return hashtable;
    }


    @Override
    public final String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }


    /**
     * Reapplies padding and margins, which are converted against the parent widget, and the
     * height, then posts a relayout.
     */
    @Override
    public final void handleOrientationChange(int orientation) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        Object padding = super.getTable(ATTR_WIDGET_PADDING);
        if (padding != null && padding != LuaNil.nil) {
            recyclerView.applyPadding(convertPaddingToPixels(padding, parentWidget));
        }
        Object margin = super.getTable(ATTR_WIDGET_MARGIN);
        if (margin != null && margin != LuaNil.nil) {
            recyclerView.applyMargins(convertMarginsToPixels(margin, parentWidget));
        }
        applyContainerHeight();
        setHeight();
        recyclerView.post(new RelayoutRunnable(recyclerView));
    }


    private WidgetDataSource createLayoutObserver() {
        return new RowDataBuilder();
    }


    private SegUIDataChangeListener createRowEventHandler() {
        return new ItemListener();
    }


    private TemplateTouchListener createTemplateTouchHandler() {
        return new TemplateTouchHandler();
    }


    /**
     * Copies a row's property table onto a template widget. For master type 1 or extended widgets
     * each key is posted to the main handler through PrototypePropertyUpdater instead. Visibility
     * is applied last, so it holds whatever the table order; the i18n label key becomes localized
     * text and JSNull becomes null.
     */
    private void mergeTemplateProperties(LuaTable target, LuaTable source) {
        Enumeration enumeration = source.map.keys();
        String visibilityKey = null;
        while (enumeration.hasMoreElements()) {
            // keys are interned, so they are compared by identity below
            String key = ((String) enumeration.nextElement()).intern();
            if (target.getTable("masterType") != LuaNil.nil && target.getTable("masterType").equals(1.0)
                    || target.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
                    && ((Boolean) target.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue()) {
                KonyMain.getHandler().post(new PrototypePropertyUpdater(this, target, key, source));
                continue;
            }
            // Both visibility keys are held back, and the last one seen is applied after the loop.
            if (key != ATTR_WIDGET_VISIBLE && key != ATTR_WIDGET_ISVISIBLE) {
                if (key == ATTR_WIDGET_ENABLE) {
                    target.setTable(ATTR_WIDGET_ENABLE, source.getTable(key));
                    continue;
                }
                if (key == ATTR_WIDGET_Label_I18NKEY) {
                    target.setTable(ATTR_WIDGET_LABEL, AppSettings.getInstance(KonyMain.getAppContext()).getLocalizedValue(new Object[]{source.getTable(key)}));
                    continue;
                }
                Object value = source.getTable(key);
                if (value == JSNull.jsNull) {
                    target.setTable(key, null);
                    continue;
                }
                target.setTable(key, value);
                continue;
            }
            visibilityKey = key;
        }
        if (visibilityKey != null) {
            target.setTable(ATTR_WIDGET_ISVISIBLE, source.getTable(visibilityKey));
        }
    }


    /**
     * Builds the TextView for a title-string section header, using the header skin if set, else a
     * default size, bold sans-serif, a fixed text colour and a gradient background. The header
     * text also feeds the content description.
     */
    protected final View buildRowView(ItemData itemData) {
        Object object;
        TextView textView = new TextView(this.recyclerView.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
        textView.setLayoutParams(layoutParams);
        textView.setText(" ");
        if (this.segmentModel.sectionHeaderSkin != null) {
            this.segmentModel.sectionHeaderSkin.applyTo(textView);
        } else {
            textView.setTextSize((float)DrawableStyle.toPixels(10));
            textView.setTypeface(Typeface.SANS_SERIF, 1);
            textView.setTextColor(-1);
        }
        if (itemData != null) {
            // For title headers the item data is the header String.
            String string = (String)itemData.data;
            textView.setText(string);
            object = buildAccessibilityLabel(itemData.accessibilityConfig, string);
            textView.setContentDescription((CharSequence)object);
        }
        if (this.segmentModel.sectionHeaderSkin != null) {
            object = this.segmentModel.sectionHeaderSkin.getDrawable(true);
            object = object instanceof PaddedDrawable ? (PaddedDrawable)object : null;
        } else {
            object = new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f});
        }
        textView.setBackgroundDrawable((Drawable)object);
        return textView;
    }


    /**
     * Binds one row. Each id in widgetIds is looked up in the holder's template, or in
     * templateRoot when measuring without a holder. Recorded properties are reset from
     * templateRoot, then the row's value under widgetDataMap[id] is applied: a table as
     * properties, a plain value as the default property. A missing value hides visible non-input
     * leaf widgets. The container's own data comes last.
     */
    protected final void applyRowData(RecyclerBaseAdapter.ItemViewHolder holder, Hashtable data, ContainerWidget templateRoot) {

        ContainerWidget container = templateRoot;
        if (holder != null) {
            container = holder.widget;
        }
        container.setWidgetInSegUIEventListener(layoutObserver, container);

        Hashtable widgetDataMap = this.widgetDataMap.map;
        synchronized (lock) {
            for (String widgetId : widgetIds) {
                Object basicWidget = WidgetCloner.findWidgetByPath(container, widgetId);
                if (basicWidget == null || basicWidget == LuaNil.nil)
                    continue;

                LuaTable templateWidget = (LuaTable) basicWidget;
                LuaWidget widget = (LuaWidget) basicWidget;

				// Master type 1 and extended widgets skip the reset step and take their data only
				// as a table.
				if (widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(1.0) || (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
                        && ((boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)))) {
                    Object widgetDataKey = widgetDataMap.get(widgetId);
                    if (widgetDataKey != null) {
                        Object extWidgetData = data.get(widgetDataKey);
                        if (extWidgetData instanceof LuaTable) {
                            LuaTable widgetItemData = (LuaTable) extWidgetData;

                            mergeTemplateProperties(templateWidget, widgetItemData);
                            if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                widget.setSegUISwipeConfigGestures();
                            }
                        }

                        if (holder != null && templateWidget instanceof Image2Widget &&
                                (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil) && (boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)
                                && (widgetId.equals(imageIdentifier) || templateWidget.getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) &&
                                (segmentModel.selectionMode == 2 || segmentModel.selectionMode == 1)) {
                            applyRowHeaderText(holder, templateWidget);
                        }

                        if (widget instanceof UserWidget) {
                            applyEventListenerTree(((UserWidget) widget).widget, container);

                        } else {
                            widget.setWidgetInSegUIEventListener(layoutObserver, container);
                        }
                    }
                    continue;
                }

                if (resetPropsByType != null) {
                    // The unbound widget in templateRoot supplies the values to reset to.
                    Object object = WidgetCloner.findWidgetByPath(templateRoot, widgetId);
                    if (object != null && object != LuaNil.nil) {
                        LuaWidget.SegUIWidgetType type = widget.getSegUIWidgetType();
                        if (widget.flexParams == null) {
                            widget.setFlexLayoutParams();
                        }
                        // Rotation, and translation for swipe-enabled widgets, are undone because
                        // a recycled view may still carry them from the previous row.
                        ViewTransforms.resetRotation(widget.getWidget());

                        if (widget.bIsSwipgeGestureRegistered) {
                            ViewTransforms.resetTranslationX(widget.getWidget());
                        }

                        widget.resetWidget((LuaWidget) object, resetPropsByType.get(type));
                    }
                }


                widget.setWidgetInSegUIEventListener(layoutObserver, container);

                Object id = widgetDataMap.get(widgetId);
                if (id == null) continue;

                // The change listener is attached once per widget, so edits made inside the row
                // reach ItemListener and are written back to the row data.
                if (widget.mSegUIWidgetDataChangeHolder == null && holder != null) {
                    SegUIDataChangeHolder changeHolder = new SegUIDataChangeHolder(holder.itemView, id);
                    changeHolder.widget = container;
                    widget.setWidgetInSegUIDataChageListener(rowEventHandler, changeHolder);
                }

                if (templateWidget instanceof Image2Widget && holder == null) {
                    widget.setWidgetInSegUIDataChageListener(rowEventHandler, null);
                }
                Object widgetData = data.get(id);
                if (widgetData != null && widgetData != LuaNil.nil) {
                    if (widgetData instanceof LuaTable) {
                        LuaTable widgetDataTable = (LuaTable) widgetData;
                        mergeTemplateProperties(templateWidget, widgetDataTable);
                        if (widgetDataTable.map.size() == 0 && templateWidget instanceof Image2Widget) {
                            templateWidget.setTable(widget.getWidgetDefaultProperty(), widgetData);
                        }
                        if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                            widget.setSegUISwipeConfigGestures();
                        }
                    } else {
                        templateWidget.setTable(widget.getWidgetDefaultProperty(), widgetData);
                    }

                    if (holder != null && templateWidget instanceof Image2Widget &&
                            (widgetId.equals(imageIdentifier) || templateWidget.getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) &&
                            (segmentModel.selectionMode == 2 || segmentModel.selectionMode == 1)) {
                        applyRowHeaderText(holder, templateWidget);
                    }

                    if ((boolean) templateWidget.getTable(ATTR_WIDGET_ISVISIBLE)) {
                        // an empty value hides the widget, except for input widgets
                        if (widgetData.equals("") && !widget.isInputWidget()) widget.setVisibility(false);
                        else widget.setVisibility(true);
                    }
                } else {
                    widgetData = new LuaTable();
                    // A missing value hides a visible leaf widget that is not an input and skips
                    // recording. Containers and user widgets stay visible.
                    boolean isVisible = (boolean) CommonUtil.convertToType(templateWidget.getTable(ATTR_WIDGET_ISVISIBLE), 0, true);
                    if (!(templateWidget instanceof ContainerWidget) && !(templateWidget instanceof UserWidget)
                            && isVisible && !widget.isInputWidget()) {
                        widget.setVisibility(false);
                        continue;
                    }
                }

                if (widgetData instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(widget, (LuaTable) widgetData);
                }
            }
        }

        // Apply the data of the row container itself
        String containerId = (String) container.getTable(ATTR_WIDGET_ID);
        if (resetPropsByType != null) {
            HashSet<String> keysNeedsStyling = resetPropsByType.get(container.getSegUIWidgetType());
            if (keysNeedsStyling != null) {
                ViewTransforms.resetRotation(container.getWidget());
                container.resetWidget(templateRoot, keysNeedsStyling);
            }
        }

        Object containerData = data.get(containerId);
        if (containerData instanceof LuaTable) {
            LuaTable widgetDataTable = (LuaTable) containerData;
            mergeTemplateProperties(container, widgetDataTable);
        } else
            containerData = new LuaTable();
        updateResetPropsToSegmentWidgets(container, (LuaTable) containerData);

        if (container.mSegUIWidgetDataChangeHolder == null && holder != null) {
            SegUIDataChangeHolder changeHolder = new SegUIDataChangeHolder(holder.itemView, containerId);
            changeHolder.widget = container;
            container.setWidgetInSegUIDataChageListener(rowEventHandler, changeHolder);
        }
        // Locked containers get their controller events bound again.
        if (container.touchLocked) {
            WidgetCloner.bindControllerEvents(container, container.controller);
        }
    }


    /**
     * Event Listener binder for user widget sub-widgets
     *
     * @param container
     * @param templateRootContainer
     */
    private void applyEventListenerTree(ContainerWidget container, ContainerWidget templateRootContainer) {
        if (container == null) {
            return;
        }
        ArrayList<LuaWidget> children = container.children;
        int size = container.children.size();
        for (int i = 0; i < size; i++) {
            LuaWidget widget = children.get(i);
            if (widget instanceof ContainerWidget) {
                applyEventListenerTree((ContainerWidget) widget, templateRootContainer);
            } else if (widget instanceof UserWidget) {
                applyEventListenerTree(((UserWidget) widget).widget, templateRootContainer);
            }
            widget.setWidgetInSegUIEventListener(layoutObserver, templateRootContainer);
        }
    }


    /**
     * Shows the selected or unselected state image on the identified Image2Widget. The first time,
     * missing style images are filled from the widget's current source and the widget-wide state
     * images.
     */
    private void applyRowHeaderText(RecyclerBaseAdapter.ItemViewHolder holder, LuaTable templateWidget) {
        int position = holder.getAdapterPosition();
        if (position == -1)
            return;
        ItemData currentRowData = segmentModel.getRowData(position);
        ItemStyle rowStyle = currentRowData.style;
        if (rowStyle == null) return;
        if (rowStyle.defaultImage == null)
            rowStyle.defaultImage = ((Image2Widget) templateWidget).getSource();
        if (rowStyle.unselectedImage == null)
            rowStyle.unselectedImage = (unselectedStateImage != null) ? (String) unselectedStateImage : null;
        if (rowStyle.selectedImage == null)
            rowStyle.selectedImage = (selectedStateImage != null) ? (String) selectedStateImage : null;

        templateWidget.setTable(Image2Widget.ATTR_SRC, rowStyle.unselectedImage);
        if (currentRowData.selected) {
            templateWidget.setTable(Image2Widget.ATTR_SRC, rowStyle.selectedImage);
        }
    }



    /**
     * Measures the scroll as {x = 0, y in dp, rowPosition}. y is the estimated height of all items
     * above the first visible one plus how far that item is scrolled off the top. Example: 300 px
     * above and a first child at top -40 give 340 px.
     */
    private LuaTable getScrollPosition() {

        LuaTable scrollPosition = null;

        if (widgetState != KONY_WIDGET_BACKUP && recyclerView != null && layoutManager != null) {
            int currPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (currPos != RecyclerView.NO_POSITION) {
                View firstVisibleChild = ((LinearLayoutManager) layoutManager).getChildAt(0);
                int prevPositionInPx;
                if (currPos > 0) {
                    prevPositionInPx = getHeightAbove(currPos)
                            + Math.abs(firstVisibleChild.getTop());
                } else {
                    prevPositionInPx = Math.abs(firstVisibleChild.getTop());
                }
                scrollPosition = new LuaTable(2, 0);
                scrollPosition.setTable("x", CommonUtil.pxToDp(0));
                scrollPosition.setTable("y", CommonUtil.pxToDp(prevPositionInPx));
                scrollPosition.setTable("rowPosition", getFirstVisibleRow());
            }
        }

        return scrollPosition;
    }


    /**
     * Finds the row containing the y offset and posts a ScrollRestoreTask with that row and the
     * difference between its top and the offset. Example: offset 340 inside a row starting at 300
     * gives relativeOffset -40.
     */
    private void restoreScrollPosition(LuaTable scrollPosition) {

        if (widgetState != KONY_WIDGET_BACKUP && recyclerView != null) {
            int scrollToPxPosition = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(scrollPosition.getTable("y")), 268435456L, recyclerView.getMeasuredHeight());
            int[] dataPos = findRowAtOffset(scrollToPxPosition);
            if (dataPos != null && dataPos.length >= 2) {
                int relativeOffset = dataPos[1] - scrollToPxPosition;
                recyclerView.post(new ScrollRestoreTask(this, dataPos, relativeOffset));
            }
        }
    }


    /**
     * retainScrollPositionMode 1 (SCROLL_RESTORE_EVENT) scrolls the list back to the position
     * saved under prevScrollPosition at the last cleanup; other modes keep the list at its top.
     */
    private void setRetainScrollPositionMode(int mode) {
        onScrollPositionSet(mode);
    }


    /**
     * Only the restore event reads the saved position; a missing one does nothing.
     */
    private void onScrollPositionSet(int eventType) {
        if (eventType == SCROLL_RESTORE_EVENT) {
            Object obj = super.getTable(prevScrollPositionKey);
            if (obj != LuaNil.nil)
                restoreScrollPosition((LuaTable) obj);

        }
    }


    private void ensureAnimator() {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // the item animator is only set from API level 14 on
        if (KonyMain.sdkVersion >= 14 && animator == null) {
            animator = new AnimationController(this, recyclerView, segmentModel);

            recyclerView.setItemAnimator(animator);
        }
        animator.setAnimationFunction(animationHandle);
    }


    /**
     * Ensures the animator when an onRowDisplay handler exists, when called with no holder and no
     * item, when a FlexLayout2 row has a state or template table, or when a bound row has a show
     * animation.
     */
    private void maybeUpdateAnimator(RecyclerBaseAdapter.ItemViewHolder holder, ItemData item) {
        if (animationHandle != null || (holder == null && item == null)
                || (item != null && holder != null
                && (holder.widget instanceof FlexLayout2) && (item.stateTable != null || item.templateTable != null))
                || (holder != null && segmentModel.rowAnimationShow != null)) {
            ensureAnimator();
        }
    }



    /**
     * Rebinds all rows after a widget animation and scrolls back to the first visible position, so
     * the rebind does not move the list.
     */
    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (widgetState == KONY_WIDGET_RESTORE && layoutManager != null) {
            int currentRowPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            refreshAdapter();
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentRowPosition, itemDecoration.getDividerHeight());
        }
    }



    /**
     * Packs a row tap into a handler message for RowClickFunction. During a search, filtered
     * indices are mapped back through indexMap so the script sees the unfiltered position.
     * Example: if "0 1" maps to "2 4", tapping the second filtered row reports section 2, row 4.
     */
    public final void sendScrollMessage(int sectionIndex, int rowIndex, boolean shouldAnimate) {
        boolean loggingEnabled = KonyMain.logsEnabled;


        if (filteredSections != null) {
            String techfm = (String) indexMap.get(sectionIndex + " " + rowIndex);
            String[] support = techfm.split(" ");
            sectionIndex = Integer.parseInt(support[0]);
            rowIndex = Integer.parseInt(support[1]);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = clickFunction2;
        Bundle extra = new Bundle(4);
        extra.putSerializable("key0", this);
        extra.putSerializable("key1", sectionIndex);
        extra.putSerializable("key2", rowIndex);
        extra.putSerializable("key3", shouldAnimate);
        extra.putSerializable("DropMultipleTaps", true);
        msg.setData(extra);
        KonyMain.getHandler().sendMessage(msg);
    }


    /**
     * Saves the scroll position for retainScrollPositionMode, releases the recycler and drag
     * helpers, and cleans the leading and trailing item widgets. The sections stay, so getWidget
     * can rebuild the view with the same data.
     */
    @Override
    public final void cleanup() {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        detachListener();

        LuaTable scrollPos = getScrollPosition();
        if (scrollPos != null) {
            super.setTable(prevScrollPositionKey, scrollPos);
        }
        super.cleanup();
        if (recyclerView != null) {
            recyclerView.releaseResources();
            idTracker = null;
            recyclerView = null;
            animator = null;
            swipeCallback = null;
            itemTouchHelper = null;
        }
        //Cleaning rows
        if (rows != null) {
            for (ItemData row : rows) {
                if (row.widget != null)
                    row.widget.cleanup();
            }
            rows.clear();
            rows = null;
        }

        if (footerSections != null) {
            for (ItemData row : footerSections) {
                if (row.widget != null)
                    row.widget.cleanup();
            }
            footerSections.clear();
            footerSections = null;
        }

        if (widgetState == KONY_WIDGET_RESTORE) {
            if (adapter != null)
                adapter.clearItems();
        }
        widgetState = KONY_WIDGET_BACKUP;
    }



    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }



    private boolean isHeightSet() {
        return containerHeight != -1f;
    }


    /**
     * Has no effect under a flex parent. Reference 1 treats containerHeight as a percentage of the
     * parent height, or of the content height when the parent's is -1; reference 2 uses the screen
     * height. Negative heights fill the parent for a screen-level widget, otherwise wrap content.
     * Example: 50 with a 1200 px parent gives 600 px.
     */
    @Override
    protected final void applyContainerHeight() {
        if (isParentTypeFlex()) {
            return;
        }

        switch (this.heightReference) {

            case 1:
                if (containerHeight >= 0) {
                    int myheight = (parentHeight != -1) ? (int) ((parentHeight * containerHeight) / 100f) : (int) ((KonyMain.getActContext().getContentHeight() * containerHeight) / 100f);
                    recyclerView.setListHeight(myheight);
                } else if (containerHeight < 0 && screenLevelWidget && !isHeightSet()) {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case 2:
                if (containerHeight >= 0) {
                    int myHeight = (int) ((KonyMain.getActContext().getScreenHeight() * containerHeight) / 100f);
                    recyclerView.setListHeight(myHeight);
                } else if (containerHeight < 0 && screenLevelWidget) {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }



    /**
     * Posts the handler stored under key to the main handler with this widget in the bundle. A
     * missing handler does nothing, and failures while building the message are logged.
     */
    @Override
    public final void executeCallback(String key) {
        Object function = super.getTable(key);
        if (function != LuaNil.nil) {
            try {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) function;
                Bundle extra = new Bundle(1);
                extra.putSerializable("key0", this);
                extra.putSerializable("hideProgress", true);
                msg.setData(extra);
                KonyMain.getHandler().sendMessage(msg);
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Function to find the height above a given list item in pixels
     *
     * @param position adapter position of the item.
     * @return The height in pixels
     */
    private int getHeightAbove(int position) {
        if (sections == null || sections.isEmpty())
            return 0;
        int heightAbove = 0;
        int lastRecycledindex = adapter.getItemCount();
        if (position < 0 && position >= lastRecycledindex) {
            return 0;
        }
        // Each counted item adds its height plus one divider. Items without a template widget,
        // such as title headers, add nothing.
        for (int i = 0; i < position; i++) {
            ItemData rowItemData = segmentModel.getRowData(i);
            if (rowItemData == null || rowItemData.widget == null) continue;

            heightAbove += getRowHeight(rowItemData) + itemDecoration.getDividerHeight();
        }
        return heightAbove;
    }


    /**
     * Height of one item in pixels. Non-autogrow templates use the measured height when the item
     * asks for it, else the height given in the row data under the template id, or the template's
     * own height, resolved against the list height. Autogrow templates are bound to a wrapped copy
     * and measured.
     */
    private int getRowHeight(ItemData rowItemData){
        int rowHeight;
        boolean isAutogrow = isAutogrow(rowItemData.widget);
        if (!isAutogrow) {
            if (rowItemData.useMeasuredHeight || rowItemData.keepMeasuredHeight) {
                rowHeight = rowItemData.widget.getWidget().getMeasuredHeight();
            } else {
                Object selectedRowHeight = null;
                LuaTable temp = (LuaTable) ((LuaTable) rowItemData.data).map.get(rowItemData.widget.getTable("id"));
                if(temp != null) {
                    selectedRowHeight = temp.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                if (selectedRowHeight == LuaNil.nil || selectedRowHeight == null) {
                    selectedRowHeight = rowItemData.widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                rowHeight = (int) FlexLayout.FlexMath.resolve(FlexLayout.FlexMath.parseDimension(selectedRowHeight), 805306368L, this.recyclerView.getMeasuredHeight());
            }
        } else {
            ContainerWidget wrappedWidget = (ContainerWidget) rowItemData.widget.getWrappedWidget(AnimationEvent.this);
            applyRowData(null, ((LuaTable) rowItemData.data).map, wrappedWidget);
            View rowView = wrappedWidget.getWidget();
            if(rowView instanceof FlexLayout) {
                FlexLayout fl = (FlexLayout) rowView;
                fl.setInCollection(true);
                fl.setAvailableHeight(this.recyclerView.getMeasuredHeight());
            }
            rowHeight = recyclerView.measureViewHeight(rowView);
        }
        return rowHeight;
    }


    /**
     * Same rule as applyAutogrowMode: only a mode that truncates to 1 counts.
     */
    private static boolean isAutogrow(ContainerWidget widget) {
        Object result = widget.getTable(AUTOGROW_KEY);
        if (result != LuaNil.nil) {
            result = CommonUtil.convertToType(result, 1);
            if (result != null && 1 == (int) ((Double) result).doubleValue()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Function to find the list row index and vertical scroll position from given offset in pixels
     *
     * @param offset vertical offset in pixels.
     * @return The row index and the height above that row in pixels, or null
     */
    private int[] findRowAtOffset(int offset) {
        if (sections == null || sections.isEmpty() || offset < 0)
            return null;
        int heightAbove = 0;
        int totalRows = adapter.getItemCount();
        for (int i = 0; i < totalRows; i++) {
            ItemData rowItemData = segmentModel.getRowData(i);
            if (rowItemData == null || rowItemData.widget == null) continue;

            int height = getRowHeight(rowItemData);

            // Example: heights 100 and 200 with no divider; offset 150 returns {1, 100}.
            int accumulatedHeight = height + itemDecoration.getDividerHeight() + heightAbove;
            if (offset <= accumulatedHeight)
                return new int[]{i, heightAbove};
            else
                heightAbove = accumulatedHeight;
        }

        return null;
    }



    /**
     * These skin setters act only on a rendered widget. They store a new backgroundSkin in the
     * model and rebuild the alternate selector before a full rebind; calls before rendering do
     * nothing.
     */
    @Override
    public final void setGradientBackground(Object colorStops, int angle, Object currentOrientation) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getSkin((int[]) colorStops, angle, (float[]) currentOrientation);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }

    }



    @Override
    public final void setBackgroundColor(Object colorVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getSkin(colorVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }


    @Override
    public final void setBorderColor(Object colorVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getGradientBorderSkin(colorVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }


    @Override
    public final void setGradientBorder(Object colorStops, int angle, Object currentOrientation) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getGradientBorderSkin((int[]) colorStops, angle, (float[]) currentOrientation);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }


    @Override
    public final void setBorderWidth(Object borderSize) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getUpdatedSkinWithBorderWidth(borderSize);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }



    @Override
    public final void setCornerRadius(Object cornerVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getUpdatedSkinWithCornerRadius(cornerVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }


    /**
     * The default skin is the resolved row skin.
     */
    @Override
    public final DrawableStyle getDefaultSkin() {
        Object rowSkinId = super.getTable(rowSkinKey);
        return ThemeManager.resolveThemeStyle(rowSkinId);
    }





    /**
     * Pre-render version of addSectionAt. The sections go into the stored data table, which must
     * be empty or sectioned; flat existing data throws.
     */
    private void addSectionAt2(LuaTable section, int sectionIndex) {
        LuaTable data;
        Vector<Hashtable> recvdObj;
        Vector<Hashtable> existingSegmentData;
        Object segmentData = super.getTable(dataKey);
        if (segmentData != LuaNil.nil) {
            data = (LuaTable) segmentData;
        } else {
            data = new LuaTable();
        }
        existingSegmentData = data.list;
        recvdObj = section.list;
        if (recvdObj.size() == 0)
            return;
        if (existingSegmentData.size() == 0
                || hasItemsFrom(existingSegmentData, 0) && hasItemsFrom(recvdObj, 0)) {
            if (existingSegmentData.size() <= sectionIndex) {
                existingSegmentData.addAll(recvdObj);
                super.setTable(dataKey, data);
            } else {
                existingSegmentData.addAll(sectionIndex, recvdObj);
                super.setTable(dataKey, data);
            }
        } else {
            Object wgtId = super.getTable(ATTR_WIDGET_ID);
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id " +
                    "'" + wgtId + "' is invalid if it is already set with data having no sections", 9999);
        }
    }


    /**
     * Pre-render removal from the stored data table. Flat data and an index past the end are
     * ignored.
     */
    private void removeSectionAt(int secIndex) {
        Object segmentData = super.getTable(dataKey);
        if (segmentData != LuaNil.nil) {
            LuaTable data = (LuaTable) segmentData;
            Vector<Hashtable> existingSegmentData = data.list;
            if (hasItemsFrom(existingSegmentData, 0) && data.size() > secIndex) {
                existingSegmentData.remove(secIndex);
                super.setTable(dataKey, data);
            }
        }
    }


    @Override
    public final View getViewForAutomation() {
        return this.recyclerView;
    }


    /**
     * Resolves a template name once and caches it by name, so every row naming it gets the same
     * template object and one view type.
     */
    private Object getCachedValue(Object name) {
        Object template = (Object) this.rowsByName.get(name);
        if (template == null) {
            template = ControllerUtils.initializeSubViewController(name);
            this.rowsByName.put((String) name, template);
        }

        return template;
    }


    /**
     * Destroys the controllers of cached templates, then drops the cache and the handler objects.
     * Only the constructors create those handlers again.
     */
    public final void clearCache() {
        Iterator<String> keys = this.rowsByName.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            ContainerWidget template = (ContainerWidget) this.rowsByName.get(key);
            Object controllerName;
            if ((controllerName = template.getTable("_voltmxControllerName")) != LuaNil.nil) {
                ControllerUtils.destroyController(controllerName);
            }
        }

        this.rowsByName.clear();
        this.layoutObserver = null;
        this.rowEventHandler = null;
        this.eventListener = null;
    }



    /**
     * getWidget() is called to reach the view, which builds it if it does not exist yet.
     */
    @Override
    public final void setTouchListener() {
        if (this.touchListener == null) {
            this.touchListener = new SegmentTouchListener(this);
            this.getWidget().setOnTouchListener(this.touchListener);
        }

        if (this.idTracker == null) {
            this.idTracker = new SegmentTouchHandler(this);
            this.recyclerView.touchHandler = (TouchHelper) this.idTracker;
        }

    }


    private static boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }


    @Override
    public final boolean canPropagateChildrenToParent() {
        return false;
    }


    @Override
    public final String getType() {
        return "SegmentUI2";
    }


    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }


    @Override
    public final LuaWidget getChildWidget(String key) {
        return null;
    }


    @Override
    public final void setFontColor(Object[] value) {
    }


    @Override
    public final int getWidth() {
        return 0;
    }


    @Override
    public final void setWidth(int value) {
    }


    @Override
    public final void setHeight(int value) {
    }


    @Override
    public final void setWeight() {
    }


    @Override
    public final void setFocus() {
    }


    @Override
    public final void setEnabled(boolean isEnabled) {
    }


    /**
     * ===============================================================================================
     * Inner Class|Interface Definitions
     * ===============================================================================================
     */
    final class SegmentAdapter extends RecyclerBaseAdapter {

        private AnimationEvent eventListener = AnimationEvent.this;

        /**
         * After the base binding, flex rows are marked as in a collection and, unless autogrow is
         * on, capped at the list's height. While the list is scrolling, rows play the built-in
         * show animation when no onRowDisplay handler is set.
         */
        @Override
        public final void bindItem(ItemViewHolder holder, int position) {
            super.bindItem(holder, position);
            if (holder.itemView instanceof FlexLayout) {
                FlexLayout view = (FlexLayout) holder.itemView;
                view.setInCollection(true);
                if (!AnimationEvent.this.segmentModel.autoGrow) {
                    view.setAvailableHeight(AnimationEvent.this.recyclerView.getMeasuredHeight());
                }

            }

            ItemData data =
                AnimationEvent.this.segmentModel.getRowData(position);
            // A holder bound for the first time takes the row's animation table: stateTable for
            // rows added with addMode 0, templateTable otherwise.
            if (holder.getOldPosition() == -1) {
                if (data.addMode == 0) {
                    holder.stateTable = data.stateTable;
                    holder.position = 0;
                } else {
                    holder.templateTable = data.templateTable;
                    holder.position = 2;
                }
            }

            if (AnimationEvent.this.recyclerView.getScrollState() != 0) {
                AnimationEvent.this.maybeUpdateAnimator(holder, data);
                if (AnimationEvent.this.animator != null && holder.widget != null) {
                    if (AnimationEvent.this.animationHandle == null) {
                        AnimationController currentAnimator = AnimationEvent.this.animator;
                        LuaTable oldData = AnimationEvent.this.segmentModel.rowAnimationShow;
                        LuaTable newData = AnimationEvent.this.segmentModel.rowAnimationHide;
                        AnimationController.startAnimationFor(oldData, holder);
                    }

                }
            }
        }

        @Override
        protected final void bindItemData(ItemViewHolder holder, Hashtable stateTable, ContainerWidget container) {
            AnimationEvent.this.applyRowData(holder, stateTable, container);
        }

        @Override
        protected final void onRowClicked(int sectionIndex, int rowIndex, boolean alwaysFire) {
            AnimationEvent.this.sendScrollMessage(sectionIndex, rowIndex, alwaysFire);
        }

        @Override
        protected final View createCustomView(ItemData itemData) {
            return AnimationEvent.this.buildRowView(itemData);
        }

        @Override
        protected final View createHeaderView() {
            View view = AnimationEvent.this.recyclerView.getHeaderView();
            return view != null ? view : null;
        }

        @Override
        protected final View createFooterView() {
            View view = AnimationEvent.this.recyclerView.getFooterView();
            return view != null ? view : null;
        }

        @Override
        protected final String buildContentDescription(LuaTable template, String visibilityExpr) {
            if (template != null || (Object) template != LuaNil.nil) {
                LuaTable temp = (LuaTable) template;
            } else {
                template = null;
            }

            String description = AnimationEvent.this.buildAccessibilityLabel(template, visibilityExpr);
            return description;
        }

        /**
         * Stops animations and drops the per-row tables, so a reused holder starts clean.
         */
        private static void recycleHolder(ItemViewHolder holder) {
            if (holder != null && holder.widget != null && holder.widget.hasAnimation()) {
                holder.widget.cleanAnimations(true);
            }

            holder.templateTable = null;
            holder.dataTable = null;
            holder.stateTable = null;
            holder.extraTable = null;
            holder.position = -1;
        }

        public SegmentAdapter(ListModel model, AnimationEvent segment) {
            super(model, segment);
        }

        @Override
        public final ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return super.createHolder(parent, viewType);
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            this.bindItem((ItemViewHolder) viewHolder, position);
        }

        /**
         * While scrolling, a newly attached row without a running animation plays the change
         * animation.
         */
        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            super.onViewAttachedToWindow(holder);
            AnimationEvent.this.maybeUpdateAnimator(holder, (ItemData) null);
            if (AnimationEvent.this.recyclerView.getScrollState() != 0) {
                if (AnimationEvent.this.animator != null && holder.widget != null && !holder.widget.hasAnimation()) {
                    KonyApplication
                            .getLogger()
                            .log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                    AnimationEvent.this.animator.animateChange2(AnimationEvent.this.segmentModel.rowAnimationShow, AnimationEvent.this.segmentModel.rowAnimationHide, holder, null);
                }
            }
        }

        /**
         * On detach the holder is reset and, if the row held focus, the soft keyboard is hidden.
         */
        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            super.onViewDetachedFromWindow(holder);
            recycleHolder(holder);
            if (KonyMain.getActContext() != null) {
                // The InputMethodManager is fetched once and cached.
                if (AnimationEvent.this.inputMethodManager == null) {
                    AnimationEvent.this.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
                }

                if (AnimationEvent.this.inputMethodManager.isActive() && holder.itemView.findFocus() != null) {
                    AnimationEvent.this.inputMethodManager.hideSoftInputFromWindow(ContainerWidget2.getInstance().getWidget().getWindowToken(), 0);
                }

            }
        }

        @Override
        public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            super.onViewRecycled(holder);
            recycleHolder(holder);
        }
    }


    /**
     * Supplies the row context that template widget events receive: section index, row index (left
     * out for headers) and this widget.
     */
    final class RowDataBuilder implements WidgetDataSource {
        private AnimationEvent eventListener = AnimationEvent.this;

        /**
         * A view tag is either the flat position (Integer) or the view holder. Only the holder
         * path can record the row as the selection, and only when mark is true.
         */
        private LuaTable buildRowTable(View view, boolean mark) {
            Object tag = view.getTag();
            if (tag == null) {
                return null;
            } else {
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    int[] coord = AnimationEvent.this.segmentModel.getIndexPath(position);
                    if (coord == null) {
                        return null;
                    } else {
                        LuaTable rowTable = new LuaTable();
                        rowTable.setTable("sectionIndex", new Double((double) coord[0]));
                        if (coord[1] != -1) {
                            rowTable.setTable("rowIndex", new Double((double) coord[1]));
                        }

                        rowTable.setTable("widgetInfo", AnimationEvent.this);
                        return rowTable;
                    }
                } else {
                    RecyclerBaseAdapter.ItemViewHolder holder = (RecyclerBaseAdapter.ItemViewHolder) tag;
                    int position = holder.getAdapterPosition();
                    int[] coord = AnimationEvent.this.segmentModel.getIndexPath(position);
                    if (coord == null) {
                        return null;
                    } else {
                        if (mark) {
                            AnimationEvent.this.segmentModel.selectedSection = coord[0];
                            AnimationEvent.this.segmentModel.selectedRow = coord[1];
                        }

                        LuaTable table = new LuaTable();
                        table.setTable("sectionIndex", new Double((double) coord[0]));
                        if (coord[1] != -1) {
                            table.setTable("rowIndex", new Double((double) coord[1]));
                        }

                        table.setTable("widgetInfo", AnimationEvent.this);
                        return table;
                    }
                }
            }
        }

        /**
         * Locked containers may mark the selection, while active ones only report. An empty table
         * is returned when the row cannot be found. On first use, controllers are attached to the
         * cloned container and its clone tree is finished.
         */
        @Override
        public final LuaTable getRowContext(ContainerWidget container, boolean mark) {
            LuaTable rowTable;
            if (container.isLocked()) {
                rowTable = this.buildRowTable(container.getWidget(), mark);
            } else if (container.isActive()) {
                rowTable = this.buildRowTable(container.getWidget(), false);
            } else {
                rowTable = null;
            }

            if (rowTable == null) {
                return new LuaTable();
            } else {
                if (!container.isJsObjectCloneCreated()) {
                    mark = WidgetCloner.attachControllers(container, Boolean.FALSE);
                    container.touchLocked = mark;
                    if (mark) {
                        WidgetCloner.bindControllerEvents(container, container.controller);
                    }

                    WidgetCloner.postCloneTree(container, this.eventListener, mark);
                }

                return rowTable;
            }
        }
    }


    /**
     * Writes changes made inside a bound row back into that row's data table, so they survive
     * rebinding, and records changed property names for reset.
     */
    final class ItemListener implements SegUIDataChangeListener {
        private AnimationEvent eventListener = AnimationEvent.this;

        @Override
        public final void onDataChanged(LuaWidget widget, SegUIDataChangeHolder change, LuaTable changedProperties) {
            // Image changes outside a holder only request a relayout, and only when one is
            // pending.
            if (change == null && widget instanceof Image2Widget) {
                RecyclerHost host = AnimationEvent.this.recyclerView;
                if (host.layoutPending) {
                    host.post(new RelayoutRunnable(host));
                }
                return;
            }

            RecyclerBaseAdapter.ItemViewHolder holder = (RecyclerBaseAdapter.ItemViewHolder) change.view.getTag();
            if (holder == null) {
                return;
            }

            int position = holder.getAdapterPosition();
            int[] indexPath = AnimationEvent.this.segmentModel.getIndexPath(position);
            if (indexPath != null) {
                Section section = AnimationEvent.this.sections.get(indexPath[0]);
                Vector rows = section.rows;
                // A row index of -1 is the section header, whose data is used instead of a row's.
                if (indexPath[1] >= -1 && indexPath[1] < rows.size()) {
                    LuaTable rowData = (LuaTable) (indexPath[1] == -1 ? section.header : ((RowItem) rows.get(indexPath[1])).item).data;
                    Object value = rowData.getTable(change.key);
                    // Widgets that update model data and clone controllers always store a table,
                    // wrapping a plain value under the default property.
                    if (widget.hasToUpdateModelDataAndEnableControllerClone && !(value instanceof LuaTable)) {
                        LuaTable wrapper = new LuaTable();
                        wrapper.setTable(widget.getWidgetDefaultProperty(), value);
                        value = wrapper;
                    }

                    if (value instanceof LuaTable) {
                        if (((LuaTable) value).map.size() == 0 && widget instanceof Image2Widget) {
                            LuaTable wrapper = new LuaTable();
                            wrapper.setTable(widget.getWidgetDefaultProperty(), value);
                            value = wrapper;
                        }

                        AnimationEvent.this.mergeTemplateProperties((LuaTable) value, changedProperties);
                        change.setDefaultValue(widget, value);
                        rowData.setTable(change.key, change.properties);
                        AnimationEvent.this.applyTemplateAttributes((ContainerWidget) change.widget, rowData.map);
                        return;
                    }

                    // Input widgets store their current default property value directly as the row
                    // data.
                    if (widget.isInputWidget()) {
                        String defaultProperty = widget.getWidgetDefaultProperty();
                        if (changedProperties.getTable(defaultProperty) != LuaNil.nil) {
                            rowData.setTable(change.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
                        }
                    }

                    if (changedProperties instanceof LuaTable) {
                        Enumeration keys = changedProperties.map.keys();

                        while (keys.hasMoreElements()) {
                            String key = ((String) keys.nextElement()).intern();
                            AnimationEvent.this.registerAttribute(widget.getSegUIWidgetType(), key);
                        }

                    }
                }
            }
        }

        @Override
        public final void onPropertyChanged(LuaWidget.SegUIWidgetType widgetType, String key) {
            AnimationEvent.this.registerAttribute(widgetType, key);
        }
    }


    /**
     * Tracks a drag. onLayoutChanged stores the state and positions, type 0 records the start
     * path, type 1 forwards moves to the adapter, and type 2 ends the drag. At the end the drop
     * target becomes the selection, and onDragCompleted is posted with from and to {sectionIndex,
     * rowIndex} tables.
     */
    final class RowSelectionState implements InputCallback {
        private AnimationEvent eventListener = AnimationEvent.this;
        private int state = -1;
        private int s1value = -1;
        private int s2value = -1;
        private int[] fromIndexPath = null;
        private int[] toIndexPath = null;

        // 实现 InputCallback 的方法
        @Override
        public final boolean canHandle(int pos) {
            // Only rows can be dragged. Section headers (row -1) and unknown positions are
            // refused.
            int[] value = AnimationEvent.this.segmentModel.getIndexPath(pos);
            return value != null && value[1] != -1;
        }

        @Override
        public final int getState() {
            return this.state;
        }

        @Override
        public final void onLayoutChanged(int state, int pos1, int pos2) {
            this.state = state;
            this.s1value = pos1;
            this.s2value = pos2;
        }

        @Override
        public final void onLayoutUpdated(int type, int start, int end) {
            switch (type) {
                case 0:
                    fromIndexPath = AnimationEvent.this.segmentModel.getIndexPath(start);
                    break;

                case 1:
                    AnimationEvent.this.adapter.moveItem(start, end);
                    break;

                case 2:
                    state = -1;
                    // The target path comes from s2value, the second position from the last
                    // onLayoutChanged.
                    toIndexPath = AnimationEvent.this.segmentModel.getIndexPath(s2value);
                    if (fromIndexPath != null && toIndexPath != null) {
                        AnimationEvent.this.segmentModel.selectedSection = toIndexPath[0];
                        AnimationEvent.this.segmentModel.selectedRow = toIndexPath[1];
                        if (AnimationEvent.this.clickFunction == null) {
                            return;
                        }

                        LuaTable selectFrom = new LuaTable(2, 0);
                        selectFrom.setTable(sectionIndexKey, CommonUtil.getCachedNumber(fromIndexPath[0]));
                        if (fromIndexPath[1] != -1) {
                            selectFrom.setTable(rowIndexKey, CommonUtil.getCachedNumber(fromIndexPath[1]));
                        }

                        LuaTable selectTo = new LuaTable(2, 0);
                        selectTo.setTable(sectionIndexKey, CommonUtil.getCachedNumber(toIndexPath[0]));
                        if (toIndexPath[1] != -1) {
                            selectTo.setTable(rowIndexKey, CommonUtil.getCachedNumber(toIndexPath[1]));
                        }

                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = (Function) AnimationEvent.this.clickFunction;
                        Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", eventListener);
                        bundle.putSerializable("key1", selectFrom);
                        bundle.putSerializable("key2", selectTo);
                        message.setData(bundle);
                        KonyMain.getActContext();
                        KonyMain.getMainHandler().sendMessage(message);
                    }
                    break;
            }

        }
    }

}
