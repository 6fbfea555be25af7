/*
 * Backs a scriptable, sectioned collection widget with a RecyclerView. Property values live in the
 * base widget table. Section, header, row and footer data live as SectionEntry and ItemState
 * objects in sections, which PositionMapper maps to adapter positions. getWidget builds the view
 * once and moves from backup to restore state; only after that do data methods measure changes
 * through the layout manager and notify ItemAdapter. Binding copies row values into template
 * clones through widgetDataMap and widgetIdSet, and records touched properties in widgetTypeProps
 * so reused views are reset first. Selection, reordering, refresh views and scroll callbacks are
 * driven by the same properties.
 */
package app.media;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.api.ui.WidgetFactory;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class CollectionView2 extends LuaWidget implements CollectionView.RecyclerListener, SegmentWidget {

	/**
	 * Property keys of the widget table. setTable and getTable intern the incoming key and then
	 * compare it by identity with these literals. updateWidgetProperty compares its key by
	 * identity without interning it, so callers must pass the same string instances.
	 */
	private static String SECTION_INDEX_KEY = "sectionIndex";
	private static String ITEM_INDEX_KEY = "itemIndex";
	private static String SKIN_KEY = "skin";
	private static String ITEM_SKIN_KEY = "itemSkin";
	private static String ITEM_SELECTED_SKIN_KEY = "itemSelectedSkin";
	private static String SECTION_HEADER_SKIN_KEY = "sectionHeaderSkin";
	private static String SECTION_FOOTER_SKIN_KEY = "sectionFooterSkin";
	private static String ITEM_TEMPLATE_KEY = "itemTemplate";
	private static String SECTION_HEADER_TEMPLATE_KEY = "sectionHeaderTemplate";
	private static String SECTION_FOOTER_TEMPLATE_KEY = "sectionFooterTemplate";
	public static String ON_ITEM_SELECT_KEY = "onItemSelect";
	private static String RETAIN_SELECTION_KEY = "retainSelection";
	private static String DATA_KEY = "data";
	private static String MIN_LINE_SPACE_KEY = "minLineSpace";
	private static String MIN_ITEM_SPACE_KEY = "minItemSpace";
	private static String ON_SWIPE_KEY = "onSwipe";
	private static String SELECTION_BEHAVIOR_KEY = "selectionBehavior";
	private static String CONTENT_OFFSET_KEY = "contentOffset";
	private static String CONTENT_OFFSET_MEASURED_KEY = "contentOffsetMeasured";
	private static String WIDGET_DATA_MAP_KEY = "widgetDataMap";
	private static String SELECTED_ITEM_INDEX_KEY = "selectedItemIndex";
	private static String SELECTED_ITEM_INDICES_KEY = "selectedItemIndices";
	public static String SCROLLING_EVENTS_KEY = "scrollingEvents";
	public static String ON_REACHING_BEGINNING_KEY = "onReachingBeginning";
	public static String ON_REACHING_END_KEY = "onReachingEnd";
	public static String ON_PULL_KEY = "onPull";
	public static String ON_PUSH_KEY = "onPush";
	private static String PULL_TO_REFRESH_VIEW_KEY = "pullToRefreshView";
	private static String RELEASE_TO_PULL_REFRESH_VIEW_KEY = "releaseToPullRefreshView";
	private static String PUSH_TO_REFRESH_VIEW_KEY = "pushToRefreshView";
	private static String RELEASE_TO_PUSH_REFRESH_VIEW_KEY = "releaseToPushRefreshView";
	private static String REACHING_BEGINNING_OFFSET_KEY = "reachingBeginningOffset";
	private static String REACHING_END_OFFSET_KEY = "reachingEndOffset";
	private static String ON_ITEM_DISPLAY_KEY = "onItemDisplay";
	private static String ON_SCROLL_START_KEY = "onScrollStart";
	private static String ON_SCROLLING_KEY = "onScrolling";
	private static String ON_SCROLL_TOUCH_RELEASED_KEY = "onScrollTouchReleased";
	private static String ON_SCROLL_END_KEY = "onScrollEnd";
	private static String ENABLE_REORDERING_KEY = "enableReordering";
	private static String LAYOUT_KEY = "layout";
	private static String CONTENT_SIZE_KEY = "contentSize";
	private static String SCROLL_DIRECTION_KEY = "scrollDirection";

	/**
	 * Values for the state field, which starts idle.
	 */
	protected static int STATE_PENDING = 1000;
	protected static int STATE_ACTIVE = 1001;
	protected static int STATE_IDLE = 1002;

	private boolean matchParentHeight;
	/**
	 * Maps the sections vector to flat adapter positions and holds selection, skins, layout,
	 * autogrow and selection behavior. initModel builds it over the same sections instance, so
	 * every edit to sections is seen by it directly, without copying.
	 */
	PositionMapper model;
	/**
	 * Items placed before and after the sections. Their counts offset adapter positions in
	 * addSections, appendData and clearData, and cleanup releases their templates.
	 */
	private Vector<ItemState> leadingItems;
	private Vector<ItemState> trailingItems;
	/**
	 * Kind of the running data call, read by setItemAnimation: 0 for adds, 1 for removals, 2 for
	 * set or replace calls. Each public data method sets it first, so a pending animation lands in
	 * the matching slot of the item and its holder.
	 */
	private int dataOperation;
	/**
	 * Templates named by single rows, headers or footers that differ from the default ones.
	 * Entries are appended as items are added, and the list is handed to the VM as child widgets
	 * after appends and section inserts.
	 */
	private ArrayList<LuaWidget> templateWidgets;
	private FlexLayout2 pullWidget;
	private FlexLayout2 pullReleaseWidget;
	private FlexLayout2 pushWidget;
	private FlexLayout2 pushReleaseWidget;
	private CollectionView collectionView;
	private ReorderHandler reorderHandler;
	/**
	 * One template clone per view type, used by getItemFlexParams to measure items that have no
	 * bound view. refreshAdapter empties it so that clones are rebuilt against current skins and
	 * data.
	 */
	private Hashtable<Integer, Object> templateCache;
	ItemAdapter adapter = null;
	private ExtendedLayoutManager layoutManager = null;
	private CollectionDividerDecoration dividerDecoration = null;
	private ItemTouchHelper itemTouchHelper = null;
	/**
	 * Script function called after a drag ends; ReorderCallback posts the reorder event only when
	 * this is set.
	 */
	private Object reorderFunction = null;
	private boolean reorderActive = false;
	/**
	 * Set by checkRefreshEvents; a true value makes getWidget and updateWidgetProperty register
	 * the refresh scroll listener.
	 */
	boolean hasOnPull = false;
	boolean hasOnPush = false;
	/**
	 * Set by checkScrollingEvents; either flag makes the layout manager get scrollCallback.
	 */
	boolean hasOnReachBeginning = false;
	boolean hasOnReachEnd = false;
	/**
	 * Copied into every row's ItemMeta as header and footer keys when not null.
	 */
	private Object defaultHeaderKey = null;
	private Object defaultFooterKey = null;
	private final int indexBase = 0;
	private final int countBase = 1;
	/**
	 * Ids of every widget inside the registered templates, each container's own id after its
	 * children. Binding, partial updates and property collection iterate over it. It is cleared
	 * when templates or data are replaced and refilled lazily through registerAllTemplates.
	 */
	private LinkedHashSet<String> widgetIdSet = new LinkedHashSet<>();
	/**
	 * The data model itself: one SectionEntry per section, or a single section when the data has
	 * no sections. PositionMapper reads this same vector.
	 */
	private Vector<SectionEntry> sections = new Vector<>(1);
	/**
	 * The index of a template in this list is its RecyclerView view type; registerDataKey fills
	 * it.
	 */
	private ArrayList<Object> viewTypeTemplates = new ArrayList<>();
	private ContainerWidget headerTemplate = null;
	private ContainerWidget footerTemplate = null;
	private ContainerWidget rowTemplate = null;
	/**
	 * For each widget type, the properties that row data has set on such widgets. bindRow resets
	 * them to the template's values before binding new data, so a recycled view does not keep
	 * values of an earlier row. initModel creates the map; while null, no properties are tracked.
	 */
	private Map<LuaWidget.SegUIWidgetType, HashSet<String>> widgetTypeProps = null;
	private CollectionItemAnimator itemAnimator = null;
	private Object animationState = null;
	private FlexLayout pullView = null;
	private FlexLayout pullReleaseView = null;
	private FlexLayout pushView = null;
	private FlexLayout pushReleaseView = null;
	/**
	 * Carried in each selection message from ItemAdapter; it stores the selected indices before
	 * calling the script callback.
	 */
	Function itemSelectFunction = new ItemSelectFunction();
	private ScrollCallback scrollCallback = new ScrollEdgeHandler(this);
	/**
	 * Starts at STATE_IDLE.
	 */
	protected int state = STATE_IDLE;
	private RefreshScrollListener scrollListener = new RefreshScrollListener(this);
	private CollectionTouchHandler touchHandler = null;
	private WidgetDataSource dataSource;
	private SegUIDataChangeListener dataChangeListener;
	private TemplateTouchListener recycleListener;
	private LuaTable widgetDataMap;

	/**
	 * Creates the collection view from a property table.
	 *
	 * @param aTable
	 * @param appContext
	 */
	public CollectionView2(LuaTable aTable, long appContext) {
		super(aTable, WidgetFactory.getSegmentAttributes());
		handle = appContext;
		// The data source and the two listeners are created first, because populateData, reached
		// through initModel below, hands them to templates and rows.
		dataSource = createWidgetDataSource();
		dataChangeListener = createDataChangeHandler();
		recycleListener = createTemplateRecycleListener();

		// The data map is read before templates and initModel, since initModel loads rows only
		// when a widgetDataMap exists and setData throws without one.
		Object o = super.getTable(WIDGET_DATA_MAP_KEY);
		if (o != LuaNil.nil) {
			widgetDataMap = (LuaTable) o;
		}

		o = super.getTable(ITEM_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			// A template given as a string names a controller; initializeSubViewController turns
			// it into a widget, which is then cast to ContainerWidget.
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setItemTemplate((ContainerWidget) o, null);
		}

		o = super.getTable(SECTION_HEADER_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setSectionHeaderTemplate((ContainerWidget) o, null);
		}

		o = super.getTable(SECTION_FOOTER_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setSectionFooterTemplate((ContainerWidget) o, null);
		}

		// initModel must follow the templates, because rows resolve rowTemplate, headerTemplate
		// and footerTemplate while they are built; the model fields set below need the model it
		// creates.
		initModel();

		o = super.getTable(RETAIN_SELECTION_KEY);
		if (o != LuaNil.nil) {
			model.retainSelection = (Boolean) o;
		}

		o = super.getTable(SELECTION_BEHAVIOR_KEY);
		if (o != LuaNil.nil) {
			model.selectionBehavior = ((Double) o).intValue();
		}

		// A container height in the table makes the base widget register for height changes.
		if (super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT) != LuaNil.nil) {
			bRegisterForHeightChange = true;
		}
	}

	/**
	 * Creates the collection view from the separate data, skin and method tables.
	 *
	 * @param dataTable
	 * @param skinTable
	 * @param methodTable
	 * @param appContext
	 */
	public CollectionView2(LuaTable dataTable, LuaTable skinTable, LuaTable methodTable, long appContext) {
		// Sizes the base table for the combined entries of the three tables. dataTable must not be
		// null, since it is read directly below.
		super(0, (dataTable != null ? dataTable.map.size() : 0) + (skinTable != null ? skinTable.map.size() : 0)
				+ (methodTable != null ? methodTable.map.size() : 0), 1.0F, true);
		handle = appContext;
		dataSource = createWidgetDataSource();
		dataChangeListener = createDataChangeHandler();
		recycleListener = createTemplateRecycleListener();
		// the widget id is put before init since the rest of the setup refers to it
		super.setTable(ATTR_WIDGET_ID, dataTable.getTable(ATTR_WIDGET_ID));
		// init merges the three tables; the explicit copies below then store each known key one by
		// one, skipping absent values.
		super.init(dataTable, skinTable, methodTable);
		Object o;
		o = dataTable.getTable(SKIN_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SKIN_KEY, o);
		}
		o = dataTable.getTable(ITEM_SKIN_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ITEM_SKIN_KEY, o);
		}
		o = dataTable.getTable(ITEM_SELECTED_SKIN_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ITEM_SELECTED_SKIN_KEY, o);
		}
		o = dataTable.getTable(SECTION_HEADER_SKIN_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SECTION_HEADER_SKIN_KEY, o);
		}
		o = dataTable.getTable(SECTION_FOOTER_SKIN_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SECTION_FOOTER_SKIN_KEY, o);
		}
		o = dataTable.getTable(WIDGET_DATA_MAP_KEY);
		if (o != LuaNil.nil) {
			widgetDataMap = (LuaTable) o;
		}
		// Templates are set before the data key is copied and before initModel, so populateData
		// finds both templates and data when it runs.
		o = dataTable.getTable(ITEM_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setItemTemplate((ContainerWidget) o, null);
		}
		o = dataTable.getTable(SECTION_HEADER_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setSectionHeaderTemplate((ContainerWidget) o, null);
		}
		o = dataTable.getTable(SECTION_FOOTER_TEMPLATE_KEY);
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				o = ControllerUtils.initializeSubViewController(o);
			}
			setSectionFooterTemplate((ContainerWidget) o, null);
		}
		o = dataTable.getTable(DATA_KEY);
		if (o != LuaNil.nil) {
			super.setTable(DATA_KEY, o);
		}
		// Values held by the model, such as retainSelection and selectionBehavior, can only be
		// applied after this call.
		initModel();
		o = dataTable.getTable(MIN_LINE_SPACE_KEY);
		if (o != LuaNil.nil) {
			super.setTable(MIN_LINE_SPACE_KEY, o);
		}
		o = dataTable.getTable(MIN_ITEM_SPACE_KEY);
		if (o != LuaNil.nil) {
			super.setTable(MIN_ITEM_SPACE_KEY, o);
		}
		o = dataTable.getTable(ON_ITEM_SELECT_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_ITEM_SELECT_KEY, o);
		}
		o = dataTable.getTable(ATTR_WIDGET_ISVISIBLE);
		if (o != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, o);
		}
		o = dataTable.getTable(RETAIN_SELECTION_KEY);
		if (o != LuaNil.nil) {
			model.retainSelection = (Boolean) o;
		}
		o = dataTable.getTable(ON_SWIPE_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_SWIPE_KEY, o);
		}
		o = dataTable.getTable(SELECTION_BEHAVIOR_KEY);
		if (o != LuaNil.nil) {
			model.selectionBehavior = ((Double) o).intValue();
		}
		o = dataTable.getTable("autogrowMode");
		if (o != LuaNil.nil) {
			super.setTable("autogrowMode", o);
		}
		o = dataTable.getTable(SCROLLING_EVENTS_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SCROLLING_EVENTS_KEY, o);
		}
		o = dataTable.getTable(PULL_TO_REFRESH_VIEW_KEY);
		if (o != LuaNil.nil) {
			super.setTable(PULL_TO_REFRESH_VIEW_KEY, o);
		}
		o = dataTable.getTable(RELEASE_TO_PULL_REFRESH_VIEW_KEY);
		if (o != LuaNil.nil) {
			super.setTable(RELEASE_TO_PULL_REFRESH_VIEW_KEY, o);
		}
		o = dataTable.getTable(PUSH_TO_REFRESH_VIEW_KEY);
		if (o != LuaNil.nil) {
			super.setTable(PUSH_TO_REFRESH_VIEW_KEY, o);
		}
		o = dataTable.getTable(RELEASE_TO_PUSH_REFRESH_VIEW_KEY);
		if (o != LuaNil.nil) {
			super.setTable(RELEASE_TO_PUSH_REFRESH_VIEW_KEY, o);
		}
		o = dataTable.getTable(REACHING_BEGINNING_OFFSET_KEY);
		if (o != LuaNil.nil) {
			super.setTable(REACHING_BEGINNING_OFFSET_KEY, o);
		}
		o = dataTable.getTable(REACHING_END_OFFSET_KEY);
		if (o != LuaNil.nil) {
			super.setTable(REACHING_END_OFFSET_KEY, o);
		}
		o = dataTable.getTable(ON_SCROLL_START_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_SCROLL_START_KEY, o);
		}
		o = dataTable.getTable(ON_SCROLLING_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_SCROLLING_KEY, o);
		}
		o = dataTable.getTable(ON_SCROLL_TOUCH_RELEASED_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_SCROLL_TOUCH_RELEASED_KEY, o);
		}
		o = dataTable.getTable(ON_SCROLL_END_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_SCROLL_END_KEY, o);
		}
		o = dataTable.getTable(ENABLE_REORDERING_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ENABLE_REORDERING_KEY, o);
		}
		o = dataTable.getTable(ON_ITEM_DISPLAY_KEY);
		if (o != LuaNil.nil) {
			super.setTable(ON_ITEM_DISPLAY_KEY, o);
		}
		o = dataTable.getTable(CONTENT_OFFSET_KEY);
		if (o != LuaNil.nil) {
			super.setTable(CONTENT_OFFSET_KEY, o);
		}
		o = dataTable.getTable(LAYOUT_KEY);
		if (o != LuaNil.nil) {
			super.setTable(LAYOUT_KEY, o);
		}
		o = dataTable.getTable(CONTENT_SIZE_KEY);
		if (o != LuaNil.nil) {
			super.setTable(CONTENT_SIZE_KEY, o);
		}
		o = dataTable.getTable(SELECTED_ITEM_INDEX_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SELECTED_ITEM_INDEX_KEY, o);
		}
		o = dataTable.getTable(SELECTED_ITEM_INDICES_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SELECTED_ITEM_INDICES_KEY, o);
		}
		o = dataTable.getTable(SCROLL_DIRECTION_KEY);
		if (o != LuaNil.nil) {
			super.setTable(SCROLL_DIRECTION_KEY, o);
		}
		// Skin table entries for spacing and container height. The container height is also parsed
		// now, so applyContainerHeight has a value when the view is built.
		if (skinTable != null) {
			Object margin = skinTable.getTable(ATTR_WIDGET_PADDING);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING, margin);
			}
			margin = skinTable.getTable(ATTR_WIDGET_MARGIN);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN, margin);
			}
			margin = skinTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, margin);
			}
			margin = skinTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, margin);
			}
			margin = skinTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT, margin);
				// convertToType with type 1 yields a Double or null; a null result keeps the
				// previous containerHeight but still registers for height changes.
				Object height = CommonUtil.convertToType(margin, 1);
				if (height != null) {
					this.containerHeight = ((Double) height).floatValue();
				}
				bRegisterForHeightChange = true;
			}
			margin = skinTable.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
			if (margin != LuaNil.nil) {
				super.setTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, margin);
			}
		}
	}

	/**
	 * Creates the position mapper over the shared sections vector and an empty property map; with
	 * a widgetDataMap present it loads any data already stored in the table.
	 */
	private void initModel() {
		model = new PositionMapper(sections);
		widgetTypeProps = new HashMap<>();
		if (widgetDataMap != null) {
			populateData();
		}
	}

	/**
	 * Accepts a FlexLayout2 or a controller name; other values are ignored. The pull pair reaches
	 * collectionView only when both pull and release views exist, so the two setters can run in
	 * either order. collectionView must exist, which holds for both callers: getWidget creates it
	 * first, and updateWidgetProperty returns early in backup state.
	 */
	private void setPullView(Object pullView) {
		if (pullView instanceof String) {
			pullView = ControllerUtils.initializeSubViewController(pullView);
		}
		if (pullView instanceof FlexLayout2) {
			this.pullWidget = (FlexLayout2) pullView;
			this.pullView = (FlexLayout) pullWidget.getWidget();
		}
		if (this.pullView != null && this.pullReleaseView != null) {
			collectionView.setPullViews(this.pullView, this.pullReleaseView);
		}
	}

	/**
	 * Release-view counterpart of setPullView; the pair is passed to the list once both views are
	 * known.
	 */
	private void setPullReleaseView(Object pullReleaseView) {
		if (pullReleaseView instanceof String) {
			pullReleaseView = ControllerUtils.initializeSubViewController(pullReleaseView);
		}
		if (pullReleaseView instanceof FlexLayout2) {
			this.pullReleaseWidget = (FlexLayout2) pullReleaseView;
			this.pullReleaseView = (FlexLayout) pullReleaseWidget.getWidget();
		}
		if (pullView != null && this.pullReleaseView != null) {
			collectionView.setPullViews(pullView, this.pullReleaseView);
		}
	}

	/**
	 * Push counterpart of setPullView, with the same pairing rule.
	 */
	private void setPushView(Object pushView) {
		if (pushView instanceof String) {
			pushView = ControllerUtils.initializeSubViewController(pushView);
		}
		if (pushView instanceof FlexLayout2) {
			this.pushWidget = (FlexLayout2) pushView;
			this.pushView = (FlexLayout) pushWidget.getWidget();
		}
		if (this.pushView != null && pushReleaseView != null) {
			collectionView.setPushViews(this.pushView, this.pushReleaseView);
		}
	}

	/**
	 * Release-view counterpart of setPushView.
	 */
	private void setPushReleaseView(Object pushReleaseView) {
		if (pushReleaseView instanceof String) {
			pushReleaseView = ControllerUtils.initializeSubViewController(pushReleaseView);
		}
		if (pushReleaseView instanceof FlexLayout2) {
			this.pushReleaseWidget = (FlexLayout2) pushReleaseView;
			this.pushReleaseView = (FlexLayout) pushReleaseWidget.getWidget();
		}
		if (pushView != null && this.pushReleaseView != null) {
			collectionView.setPushViews(pushView, this.pushReleaseView);
		}
	}

	/**
	 * Turns autogrow on only when autogrowMode converts to the number 1; any other value, or no
	 * value, leaves the current setting unchanged.
	 */
	private void applyAutogrowMode() {
		Object v = super.getTable("autogrowMode");
		if (v != LuaNil.nil) {
			Object result = CommonUtil.convertToType(v, 1);
			if (result != null && 1 == ((Double) result).intValue()) {
				setAutogrow(true);
			}
		}
	}

	/**
	 * Keeps the view and model.autogrow in step; bindHolder reads model.autogrow to decide whether
	 * an item gets the list's measured height as its available height.
	 */
	private void setAutogrow(boolean state) {
		collectionView.setAutogrow(state);
		model.autogrow = state;
	}

	/**
	 * Sets both reach flags from the callbacks present in scrollingEvents; an absent callback
	 * clears its flag.
	 */
	private void checkScrollingEvents(LuaTable scrollingEvents) {
		if (scrollingEvents.getTable(ON_REACHING_BEGINNING_KEY) != LuaNil.nil) {
			hasOnReachBeginning = true;
		} else {
			hasOnReachBeginning = false;
		}
		if (scrollingEvents.getTable(ON_REACHING_END_KEY) != LuaNil.nil) {
			hasOnReachEnd = true;
			return;
		}
		hasOnReachEnd = false;
	}

	/**
	 * Pull refresh needs the onPull callback and both pull views, push refresh needs onPush and
	 * both push views; neither is enabled for layout 3. Both pairs must be set before
	 * scrollingEvents is checked.
	 */
	private void checkRefreshEvents(final LuaTable scrollingEvents) {
		// refresh views are not supported for layout 3
		if (scrollingEvents.getTable(ON_PULL_KEY) != LuaNil.nil && pullView != null && pullReleaseView != null
				&& model.layout != 3) {
			hasOnPull = true;
		} else {
			hasOnPull = false;
		}
		final boolean hasOnPush_ = scrollingEvents.getTable(ON_PUSH_KEY) != LuaNil.nil;
		final boolean hasPushViews = pushView != null;
		if (hasOnPush_ & hasPushViews && pushReleaseView != null && model.layout != 3) {
			hasOnPush = true;
			return;
		}
		hasOnPush = false;
	}

	/**
	 * A nil value becomes null, which applySelection treats as clearing the selection.
	 */
	private void selectFromTable(final Object o, final String attr) {
		applySelection((o != LuaNil.nil) ? (LuaTable) o : null, attr);
	}

	/**
	 * Enabling creates one ReorderCallback and an ItemTouchHelper driven by it and attaches the
	 * helper to the list; repeat calls keep the existing pair. Disabling detaches the helper and
	 * drops both, so a later enable builds new ones.
	 */
	private void setReorderingEnabled(boolean enable) {
		if (!enable) {
			if (reorderHandler != null) {
				collectionView.setReorderHandler((ReorderHandler) null);
				reorderHandler = null;
			}
			if (itemTouchHelper != null) {
				itemTouchHelper.attachToRecyclerView(null);
				itemTouchHelper = null;
			}
			return;
		}
		if (reorderHandler == null) {
			ReorderCallback callback = new ReorderCallback();
			reorderHandler = callback;
			collectionView.setReorderHandler(callback);
		}
		if (itemTouchHelper == null) {
			itemTouchHelper = new ItemTouchHelper(new ReorderTouchCallback(reorderHandler));
			itemTouchHelper.attachToRecyclerView(collectionView);
		}
	}

	/**
	 * Handles keys that need model work at once and stores the rest in the base table. The key is
	 * interned so it can be compared by identity with the constants.
	 */
	@Override
	public final void setTable(Object key, Object value) {
		final String aKey = ((String) key).intern();
		if (aKey == DATA_KEY) {
			// data updates are run on the main thread and awaited
			BlockingRunnable blockingRunnable = new BlockingRunnable(new DataUpdateRunnable(this, value));
			KonyMain.postToUiThread(blockingRunnable);
			blockingRunnable.awaitFinished();
		} else if (aKey == SELECTED_ITEM_INDEX_KEY) {
			// Selection values are applied to the model instead of being stored; see
			// applySelection and applySelectedIndices.
			selectFromTable(value != LuaNil.nil ? (LuaTable) value : null, SELECTED_ITEM_INDEX_KEY);
		} else if (aKey == SELECTED_ITEM_INDICES_KEY) {
			applySelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, SELECTED_ITEM_INDICES_KEY);
		} else if (aKey == WIDGET_DATA_MAP_KEY) {
			if (value != null && value != LuaNil.nil) {
				widgetDataMap = (LuaTable) value;
			} else {
				widgetDataMap = null;
			}
		} else if (aKey == ITEM_TEMPLATE_KEY) {
			if (value == null || value == LuaNil.nil) {
				return;
			}
			final ContainerWidget newRowTemplate = (ContainerWidget) (value instanceof String
					? ControllerUtils.initializeSubViewController(value) : value);
			// clean and repopulate all the widget references
			widgetIdSet.clear();
			// Rows still using the old default template move to the new one; rows with their own
			// template keep it and only get their ids registered again. Each row's view type is
			// looked up again, so the new template gets its own type.
			final int size = sections != null ? sections.size() : 0;
			for (int i = 0; i < size; i++) {
				final SectionEntry section = sections.get(i);
				final ItemState sectionHeaderItem = section.header;
				if (sectionHeaderItem != null && sectionHeaderItem.template != null
						&& sectionHeaderItem.template != headerTemplate) {
					registerChildTemplates(sectionHeaderItem.template);
				}
				final Vector<ItemEntry> rows = section.rows;
				final int rsize = rows.size();
				for (int j = 0; j < rsize; j++) {
					final ItemState item = rows.get(j).item;
					if (item.template == rowTemplate) {
						item.template = newRowTemplate;
					} else if (item.template != null) {
						registerChildTemplates(item.template);
					}
					item.viewType = registerDataKey(item.template, item);
				}
				for (int j = 0; j < rsize; j++) {
					final ItemState item = rows.get(j).item;
				}
			}
			// The new template replaces the old one as child of this widget, and its ids plus the
			// header template's are registered again; every row's selected flag is then cleared.
			setItemTemplate(newRowTemplate, rowTemplate);
			registerChildTemplates(rowTemplate);
			if (headerTemplate != null) {
				registerChildTemplates(headerTemplate);
			}
			refreshModalels(1);
		} else if (aKey == SECTION_HEADER_TEMPLATE_KEY) {
			if (value == null || value == LuaNil.nil) {
				return;
			}
			final ContainerWidget newHeaderTemplate = (ContainerWidget) (value instanceof String
					? ControllerUtils.initializeSubViewController(value) : value);
			// Same scheme for headers: sections whose header used the old default template move to
			// the new one, and other templates only have their ids registered again. The header of
			// each section is read directly here.
			widgetIdSet.clear();
			final int size = sections != null ? sections.size() : 0;
			for (int i = 0; i < size; i++) {
				final SectionEntry section = sections.get(i);
				final ItemState sectionHeaderItem = section.header;
				if (sectionHeaderItem.template == headerTemplate) {
					sectionHeaderItem.template = newHeaderTemplate;
				} else if (sectionHeaderItem.template != null) {
					registerChildTemplates(sectionHeaderItem.template);
				}
				final Vector<ItemEntry> rows = section.rows;
				final int rsize = rows.size();
				for (int j = 0; j < rsize; j++) {
					final ItemState item = rows.get(j).item;
					if (item.template != null && item.template != rowTemplate) {
						registerChildTemplates(item.template);
					}
				}
			}
			setSectionHeaderTemplate(newHeaderTemplate, headerTemplate);
			registerChildTemplates(headerTemplate);
			registerChildTemplates(rowTemplate);
		} else if (aKey == SECTION_FOOTER_TEMPLATE_KEY) {
			if (value == null || value == LuaNil.nil) {
				return;
			}
			final ContainerWidget newFooterTemplate = (ContainerWidget) (value instanceof String
					? ControllerUtils.initializeSubViewController(value) : value);
			// Footer counterpart: headers and row templates are registered again, and footers on
			// the old default template move to the new one.
			widgetIdSet.clear();
			final int size = sections != null ? sections.size() : 0;
			for (int i = 0; i < size; i++) {
				final SectionEntry section = sections.get(i);
				final ItemState sectionHeaderItem = section.header;
				if (sectionHeaderItem.template != null) {
					registerChildTemplates(sectionHeaderItem.template);
				}
				final Vector<ItemEntry> rows = section.rows;
				final int rsize = rows.size();
				for (int j = 0; j < rsize; j++) {
					final ItemState item = rows.get(j).item;
					if (item.template != null && item.template != rowTemplate) {
						registerChildTemplates(item.template);
					}
				}
				final ItemState sectionFooterItem = section.footer;
				if (sectionFooterItem.template == footerTemplate) {
					sectionFooterItem.template = newFooterTemplate;
				} else if (sectionFooterItem.template != null) {
					registerChildTemplates(sectionFooterItem.template);
				}
			}
			setSectionFooterTemplate(newFooterTemplate, footerTemplate);
			registerChildTemplates(headerTemplate);
			registerChildTemplates(rowTemplate);
			registerChildTemplates(footerTemplate);
		} else if (aKey == SCROLL_DIRECTION_KEY) {
			super.setTable(aKey, value);
			applyScrollDirection();
		} else if (aKey == RETAIN_SELECTION_KEY) {
			// A missing or nil value turns retainSelection off.
			model.retainSelection = (value != null && value != LuaNil.nil) ? ((Boolean) value).booleanValue() : false;
		} else if (aKey == SELECTION_BEHAVIOR_KEY) {
			if (value != null && value != LuaNil.nil) {
				// A changed behavior first clears every row's selected flag, so marks made under
				// the old behavior do not carry over.
				final int selectionBehavior = ((Double) value).intValue();
				if (model.selectionBehavior != selectionBehavior) {
					refreshModalels(1);
					model.selectionBehavior = selectionBehavior;
				}
			}
		} else {
			super.setTable(aKey, value);
		}
		// Once the view is built, the value is also written to the base table, including for keys
		// handled above.
		if (widgetState == KONY_WIDGET_RESTORE) {
			super.setTable(aKey, value);
		}
	}

	/**
	 * Applies a stored property to the built view. Does nothing in backup state, because getWidget
	 * reads every property itself when it builds the view.
	 */
	@Override
	protected final void updateWidgetProperty(Object key, Object value) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		if (key == DATA_KEY) {
			// New data rebuilds the layout manager here and rebinds its callbacks; the rows
			// themselves have already been inserted and notified by the data methods.
			replaceLayoutManager();
			return;
		}
		if (key == LAYOUT_KEY) {
			// A new layout value replaces the layout manager only if it differs from the model's;
			// the scroll direction is reapplied either way, since it only matters for layout 3.
			final Object o = CommonUtil.convertToType(value, 1);
			if (o != null) {
				final int layout = ((Double) o).intValue();
				if (model.layout != layout) {
					model.layout = layout;
					replaceLayoutManager();
				}
				applyScrollDirection();
			}
			return;
		}
		// New templates can change item sizes and view types, so the layout manager is rebuilt
		// along with its spacing and callbacks.
		if (key == ITEM_TEMPLATE_KEY || key == SECTION_HEADER_TEMPLATE_KEY || key == SECTION_FOOTER_TEMPLATE_KEY) {
			replaceLayoutManager();
			return;
		}
		if (key == SELECTED_ITEM_INDEX_KEY || key == SELECTED_ITEM_INDICES_KEY) {
			KonyApplication.getLogger().log(0, "LuaCollectionView", "Setting SEGUI SELECTED INDEX as : " + value);
			// Single selection (behaviors 0 and 1) redraws only the affected rows; other behaviors
			// redraw everything through refreshAdapter.
			if (model.selectionBehavior == 0 || model.selectionBehavior == 1) {
				// Position of the selection the model now holds, which setTable has already
				// written through applySelection or applySelectedIndices.
				final int deSelIndex = model.getPosition(model.selectedSection, model.selectedItem);
				// No valid selection: in behavior 1 the row that still shows the old selected
				// state is redrawn and forgotten.
				if (deSelIndex == -1) {
					if (model.selectionBehavior == 1 && model.selectedItemState != null) {
						refreshSelection();
						model.selectedItemState = null;
					}
					return;
				}
				if (value != LuaNil.nil) {
					final LuaTable selTab = (LuaTable) value;
					final Vector rowsel = selTab.list;
					if (selTab.list.size() == 0) {
						return;
					}
					if (!rowsel.isEmpty()) {
						// for multiple selection the first element is {section, {rows}}
						int section;
						int item;
						final Object sec = rowsel.get(0);
						if (sec instanceof LuaTable) {
							final Vector multisel = ((LuaTable) sec).list;
							section = ((Double) multisel.get(0)).intValue();
							final Object rows = multisel.get(1);
							if (!(rows instanceof LuaTable)) {
								KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid input params");
								return;
							}
							item = ((Double) ((LuaTable) rows).list.get(0)).intValue();
						} else {
							section = ((Double) rowsel.get(0)).intValue();
							item = ((Double) rowsel.get(1)).intValue();
						}
						// The value must name the selection the model already holds, otherwise
						// nothing is redrawn. For example {1, 3} and {{1, {3, 4}}} both resolve to
						// section 1, row 3.
						if (section != model.selectedSection || item != model.selectedItem) {
							return;
						}
					}
				}
				// In behavior 1 the previously shown row is redrawn before selectedItemState moves
				// to the item at the new position, so both old and new rows update.
				if (model.selectionBehavior == 1) {
					if (model.indexOf(model.selectedItemState) != deSelIndex) {
						refreshSelection();
						model.selectedItemState = model.getItem(model.getPosition(model.selectedSection, model.selectedItem));
					}
				}
				if (deSelIndex != -1) {
					// Redraws the newly selected row.
					adapter.notifyRangeChanged(model.selectedSection, model.selectedItem, 1);
				}
				return;
			}
			refreshAdapter();
			return;
		}
		// A nil or unresolvable skin removes the list's background skin.
		if (key == SKIN_KEY) {
			if (value == null || value == LuaNil.nil) {
				collectionView.setSkin((DrawableStyle) null);
				return;
			}
			final DrawableStyle resolved = ThemeManager.resolveThemeStyle(value);
			if (resolved == null) {
				collectionView.setSkin((DrawableStyle) null);
				return;
			}
			collectionView.setSkin(resolved);
		} else if (key == ITEM_SKIN_KEY) {
			// Item skins are resolved into the model and the adapter's state drawables are
			// rebuilt; the adapter is refreshed even for a nil value, which keeps the previous
			// skin.
			if (value != null && value != LuaNil.nil) {
				model.itemSkin = ThemeManager.resolveThemeStyle(value);
				if (adapter != null) {
					adapter.refreshStateDrawable();
				}
			}
			refreshAdapter();
		} else if (key == ITEM_SELECTED_SKIN_KEY) {
			if (value != null && value != LuaNil.nil) {
				model.itemSelectedSkin = ThemeManager.resolveThemeStyle(value);
				if (adapter != null) {
					adapter.refreshStateDrawable();
				}
			}
			refreshAdapter();
		} else if (key == SECTION_HEADER_SKIN_KEY) {
			// A nil or unresolvable header skin clears it; the footer branch below follows the
			// same rule.
			if (value != null && value != LuaNil.nil) {
				final DrawableStyle resolved = ThemeManager.resolveThemeStyle(value);
				if (resolved != null) {
					model.headerSkin = resolved;
				} else {
					model.headerSkin = null;
				}
			} else {
				model.headerSkin = null;
			}
			refreshAdapter();
		} else if (key == SECTION_FOOTER_SKIN_KEY) {
			if (value != null && value != LuaNil.nil) {
				final DrawableStyle resolved = ThemeManager.resolveThemeStyle(value);
				if (resolved != null) {
					model.footerSkin = resolved;
				} else {
					model.footerSkin = null;
				}
			} else {
				model.footerSkin = null;
			}
			refreshAdapter();
		} else if (key == PULL_TO_REFRESH_VIEW_KEY) {
			// Refresh views set after build go through the same setters as in getWidget and reach
			// the list once their pair is complete.
			if (value != null && value != LuaNil.nil) {
				setPullView(value);
			}
		} else if (key == RELEASE_TO_PULL_REFRESH_VIEW_KEY) {
			if (value != null && value != LuaNil.nil) {
				setPullReleaseView(value);
			}
		} else if (key == PUSH_TO_REFRESH_VIEW_KEY) {
			if (value != null && value != LuaNil.nil) {
				setPushView(value);
			}
		} else if (key == RELEASE_TO_PUSH_REFRESH_VIEW_KEY) {
			if (value != null && value != LuaNil.nil) {
				setPushReleaseView(value);
			}
		} else if (key == REACHING_BEGINNING_OFFSET_KEY) {
			setReachingBeginningOffset(value);
		} else if (key == REACHING_END_OFFSET_KEY) {
			setReachingEndOffset(value);
		} else if (key == ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
			final boolean visibility = (Boolean) value;
			collectionView.applyVisibility(toVisibility(visibility));
		} else if (key == RETAIN_SELECTION_KEY && value != LuaNil.nil) {
			refreshAdapter();
		} else if (key == SELECTION_BEHAVIOR_KEY) {
			// Only a behavior that differs from the model's default needs a redraw.
			if (value != null && value != LuaNil.nil && model.selectionBehavior != model.defaultSelectionBehavior) {
				refreshAdapter();
			}
		} else if (key == MIN_LINE_SPACE_KEY) {
			if (value != null && value != LuaNil.nil) {
				// Spacing is converted to a string spec for the divider; without a divider, as in
				// layout 3, nothing changes.
				final Object result = CommonUtil.convertToType(value, 2);
				if (dividerDecoration != null && result != null) {
					dividerDecoration.setHeightSpec((String) result);
					refreshAdapter();
				}
			}
		} else if (key == MIN_ITEM_SPACE_KEY) {
			if (value != null && value != LuaNil.nil) {
				final Object result = CommonUtil.convertToType(value, 2);
				if (dividerDecoration != null && result != null) {
					dividerDecoration.setWidthSpec((String) result);
					refreshAdapter();
				}
			}
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE) {
			// The reference decides which height the percentage in containerHeight applies to; see
			// applyContainerHeight.
			final Object o = CommonUtil.convertToType(value, 1);
			if (o != null && o != LuaNil.nil) {
				heightReference = ((Double) o).intValue();
				applyContainerHeight();
			}
		} else if (key == WIDGET_DATA_MAP_KEY) {
			refreshAdapter();
		} else if (key == ATTR_WIDGET_CONTAINER_HEIGHT) {
			final Object result = CommonUtil.convertToType(value, 1);
			if (result != null && result != LuaNil.nil) {
				this.containerHeight = ((Double) result).floatValue();
				applyContainerHeight();
			}
		} else if (key == SCROLLING_EVENTS_KEY) {
			// Callbacks are bound only when at least one of them is present in the new table.
			if (value != null && value != LuaNil.nil) {
				final LuaTable scrollingEvents = (LuaTable) value;
				checkScrollingEvents(scrollingEvents);
				checkRefreshEvents(scrollingEvents);
				if (hasOnReachBeginning || hasOnReachEnd) {
					layoutManager.bindScrollCallback(scrollCallback);
				}
				if (hasOnPull || hasOnPush) {
					collectionView.setRefreshListener(scrollListener);
				}
			}
		} else if (key == ON_ITEM_DISPLAY_KEY) {
			if (value != null && value != LuaNil.nil) {
				setLayoutCallback(value);
			}
		} else if (key == ON_SCROLL_START_KEY || key == ON_SCROLLING_KEY || key == ON_SCROLL_TOUCH_RELEASED_KEY
				|| key == ON_SCROLL_END_KEY) {
			// Any of the four scroll callbacks makes this widget the list's scroll event listener.
			collectionView.setScrollEventListener(this);
		} else if (key == ENABLE_REORDERING_KEY) {
			// toBoolean gives null for values it cannot read as booleans; those disable
			// reordering.
			final Object result = CommonUtil.toBoolean(value);
			if (result == null) {
				setReorderingEnabled(false);
				return;
			}
			setReorderingEnabled((Boolean) result);
		} else if (key == CONTENT_OFFSET_KEY) {
			if (value instanceof LuaTable) {
				setContentOffset((LuaTable) value);
			}
		} else if (key == CONTENT_SIZE_KEY) {
			if (value instanceof LuaTable) {
				// Content size applies only to layout 3; the runnable is posted to the list, so it
				// runs after the current message.
				applyContentSize((LuaTable) value);
				collectionView.post(new ContentSizeRunnable(this));
			}
		} else {
			// A width or height change drops recycled views and the layout manager's state, since
			// items were measured against the old size.
			if (key == ATTR_WIDGET_WIDTH || key == ATTR_WIDGET_HEIGHT) {
				collectionView.getRecycledViewPool().clear();
				layoutManager.resetLayoutState();
			}
			super.updateWidgetProperty(key, value);
		}
	}

	/**
	 * Answers keys whose values live in the model rather than the base table; any other key, or a
	 * null result, falls back to the base table.
	 */
	@Override
	public final Object getTable(Object key) {
		final String aKey = ((String) key).intern();
		Object o = null;
		if (aKey == SELECTED_ITEM_INDEX_KEY) {
			// Returned as {section, item}, or the base table value when there is no selection.
			if (model.selectedSection != -1 && model.selectedItem != -1) {
				final LuaTable selIndexTable = new LuaTable(2, 0);
				selIndexTable.add(CommonUtil.getCachedNumber(model.selectedSection));
				selIndexTable.add(CommonUtil.getCachedNumber(model.selectedItem));
				o = selIndexTable;
			}
		} else if (aKey == SELECTED_ITEM_INDICES_KEY) {
			// Multiple selection (behavior 2) lists {section, {rows}} for each section with a
			// selected row; rows 1 and 2 of section 0 and row 0 of section 2 give {{0, {1, 2}},
			// {2, {0}}}. With nothing selected, the base table value is returned.
			if (model.selectionBehavior == 2) {
				final int count = sections.size();
				if (sections != null && count > 0) {
					LuaTable output = null;
					for (int i = 0; i < count; i++) {
						final Vector<ItemEntry> rows = sections.get(i).rows;
						final int rsize = rows.size();
						LuaTable result = null;
						for (int j = 0; j < rsize; j++) {
							if (rows.get(j).item.selected) {
								if (result == null) {
									result = new LuaTable(1, 0);
								}
								result.add(CommonUtil.getCachedNumber(j));
							}
						}
						if (result != null) {
							if (output == null) {
								output = new LuaTable(1, 0);
							}
							final LuaTable selRows = new LuaTable(2, 0);
							selRows.add(CommonUtil.getCachedNumber(i)); // section index
							selRows.add(result); // selected row indices in the section
							output.add(selRows);
						}
					}
					o = output;
				}
			} else if ((model.selectionBehavior == 1 || model.selectionBehavior == 0) && model.selectedSection != -1
					&& model.selectedItem != -1) {
				final LuaTable output = new LuaTable(1, 0);
				o = output;
				final LuaTable selRowIndices = new LuaTable(2, 0);
				selRowIndices.add(CommonUtil.getCachedNumber(model.selectedSection));
				final LuaTable rows = new LuaTable(1, 0);
				rows.add(CommonUtil.getCachedNumber(model.selectedItem));
				selRowIndices.add(rows);
				output.add(selRowIndices);
			}
		} else if (aKey == DATA_KEY) {
			// Rebuilds the data table from the model, so rows added through the data methods are
			// included. Sectioned data comes back as {header data, {rows}} per section, with a
			// single space where a section has no header; flat data is the rows of the first
			// section.
			if (sections != null && sections.size() != 0) {
				LuaTable newData;
				if (model.hasSections) {
					final int sectionCount = sections.size();
					newData = new LuaTable(sectionCount, 0);
					for (int i = 0; i < sectionCount; i++) {
						final SectionEntry section = sections.get(i);
						final ItemState item = section.header;
						final LuaTable sectionData = new LuaTable(2, 0);
						if (item != null) {
							sectionData.add(item.data);
						} else {
							sectionData.add(" ");
						}
						final Vector<ItemEntry> rows = section.rows;
						final int rsize = rows.size();
						final LuaTable rowData = new LuaTable(rsize, 0);
						for (int j = 0; j < rsize; j++) {
							rowData.add(rows.get(j).item.data);
						}
						sectionData.add(rowData);
						newData.add(sectionData);
					}
				} else {
					Vector<ItemEntry> rows = null;
					int rsize;
					if (sections.size() > 0) {
						rows = sections.get(0).rows;
						rsize = rows.size();
					} else {
						rsize = 0;
					}
					newData = new LuaTable(rsize, 0);
					if (rows != null) {
						for (int i = 0; i < rsize; i++) {
							newData.add(rows.get(i).item.data);
						}
					}
				}
				o = newData;
			}
		} else if (aKey == WIDGET_DATA_MAP_KEY) {
			o = widgetDataMap;
		} else if (aKey == ITEM_TEMPLATE_KEY) {
			// A template created from a controller is reported by its id rather than as the
			// widget.
			if (rowTemplate != null && rowTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				o = rowTemplate.getID();
			} else {
				o = rowTemplate;
			}
		} else if (aKey == SECTION_HEADER_TEMPLATE_KEY) {
			if (headerTemplate != null && headerTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				o = headerTemplate.getID();
			} else {
				o = headerTemplate;
			}
		} else if (aKey == SECTION_FOOTER_TEMPLATE_KEY) {
			if (footerTemplate != null && footerTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				o = footerTemplate.getID();
			} else {
				o = footerTemplate;
			}
		} else if (aKey == SELECTION_BEHAVIOR_KEY) {
			// Returned as a Double, the number type scripts use.
			o = new Double(model.selectionBehavior);
		} else if (aKey == RETAIN_SELECTION_KEY) {
			o = model.retainSelection;
		} else if (aKey == CONTENT_OFFSET_MEASURED_KEY) {
			// Read from the layout manager in dp, and only while the view exists.
			o = getContentOffset();
		}
		if (o != null && o != LuaNil.nil) {
			return o;
		}
		return super.getTable(aKey);
	}

	/**
	 * Redraws the row that selectedItemState occupies now, found by searching the model; when
	 * getIndices finds no indices, nothing is redrawn.
	 */
	private void refreshSelection() {
		final int selIndex = model.indexOf(model.selectedItemState);
		final int[] position = model.getIndices(selIndex);
		if (position != null) {
			adapter.notifyRangeChanged(position[0], position[1], 1);
		}
	}

	/**
	 * Applies {section, item} to the model when data exists; a pair outside the data is ignored. A
	 * null selection clears it, and in behavior 2 also every selected flag. Afterwards the base
	 * table value is set to nil, because the model answers getTable. Without data the value is
	 * stored, so getWidget can apply it after populateData.
	 */
	private void applySelection(final LuaTable selection, final Object key) {
		if (sections != null && sections.size() > 0) {
			if (selection != null) {
				final Vector rowsel = selection.list;
				if (!rowsel.isEmpty()) {
					final int section = ((Double) rowsel.get(0)).intValue();
					final int item = ((Double) rowsel.get(1)).intValue();
					if (section >= sections.size() || item >= sections.get(section).rows.size()) {
						// input does not match the data
						return;
					}
					model.selectedSection = section;
					model.selectedItem = item;
				}
			} else {
				// clear old selection
				if (model.selectionBehavior == 2) {
					refreshModalels(1);
				}
				model.selectedSection = -1;
				model.selectedItem = -1;
			}
			updateSelectionState();
			super.setTable(key, LuaNil.nil);
			return;
		}
		super.setTable(key, selection);
	}

	private void updateSelectionState() {
		// the previous selection goes back to the default skin
		if (adapter != null && model.selectedItemState != null) {
			model.selectedItemState.selected = false;
			postSelectionUpdate();
		}
		// The item at the model's section and row becomes selectedItemState and is marked; a
		// position of -1 leaves no new item marked.
		final int position = model.getPosition(model.selectedSection, model.selectedItem);
		if (position != -1) {
			final ItemState item = model.getItem(position);
			item.selected = true;
			model.selectedItemState = item;
			postSelectionUpdate();
		}
	}

	/**
	 * Multiple selection clears every selected flag. Single selection unmarks the item in behavior
	 * 1, posts a redraw and resets the selection fields; in behavior 0 the item's flag is not
	 * touched.
	 */
	private void clearSelection() {
		if (model.selectionBehavior == 2) {
			refreshModalels(1);
			return;
		}
		if (model.selectedSection != -1 && model.selectedItem != -1) {
			if (model.selectionBehavior == 1) {
				final int position = model.getPosition(model.selectedSection, model.selectedItem);
				model.getItem(position).selected = false;
			}
			// The redraw is posted before selectedItemState is cleared, since postSelectionUpdate
			// reads that item's index.
			postSelectionUpdate();
			model.selectedItemState = null;
			model.selectedSection = -1;
			model.selectedItem = -1;
		}
	}

	/**
	 * Only once the view is built: posts a SelectionRefreshRunnable for the index of
	 * selectedItemState, so the redraw runs on a later turn of the list's message queue.
	 */
	private void postSelectionUpdate() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			final int selIndex = model.indexOf(model.selectedItemState);
			collectionView.post(new SelectionRefreshRunnable(this, selIndex));
		}
	}

	/**
	 * Takes {{section, {rows}}, ...} and clears the previous selection first. In behaviors 0 and 1
	 * the first valid descriptor wins: its first row becomes the selection and the method returns
	 * at once. In behavior 2 every listed row in range is marked; {{0, {1, 3}}} on a three-row
	 * section marks row 1 only. Nil clears; without data the table is stored for getWidget.
	 */
	private void applySelectedIndices(final LuaTable indices, final String attr) {
		if (indices == null) {
			clearSelection();
			return;
		}
		final Vector input = indices.list;
		if (!input.isEmpty()) {
			if (sections != null && sections.size() > 0) {
				clearSelection();
				final int count = input.size();
				final int sectionCount = sections.size();
				for (int i = 0; i < count; i++) {
					// each descriptor holds a section index and the indices of the selected rows
					final Vector descriptor = ((LuaTable) input.get(i)).list;
					if (!descriptor.isEmpty() && descriptor.size() >= 2) {
						final int secIndex = ((Double) descriptor.get(0)).intValue();
						final Vector indicesSet = ((LuaTable) descriptor.get(1)).list;
						if (!indicesSet.isEmpty() && secIndex < sectionCount) {
							final int rcount = indicesSet.size();
							final Vector<ItemEntry> rows = sections.get(secIndex).rows;
							if (model.selectionBehavior == 0 || model.selectionBehavior == 1) {
								// single selection only takes the first index
								final int itemIndex = ((Double) indicesSet.get(0)).intValue();
								if (itemIndex < rows.size()) {
									model.selectedSection = secIndex;
									model.selectedItem = itemIndex;
									if (model.selectionBehavior == 1) {
										final int position = model.getPosition(model.selectedSection, model.selectedItem);
										final ItemState item = model.getItem(position);
										item.selected = true;
										model.selectedItemState = item;
									}
								}
								return;
							}
							for (int j = 0; j < rcount; j++) {
								final int itemIndex = ((Double) indicesSet.get(j)).intValue();
								if (itemIndex < rows.size()) {
									final int position = model.getPosition(secIndex, itemIndex);
									if (position != -1) {
										model.getItem(position).selected = true;
									}
								}
							}
						}
					} else if (model.selectionBehavior != 2) {
						return;
					}
				}
				// The model now holds the selection, so the stored value is cleared.
				super.setTable(attr, LuaNil.nil);
				return;
			}
		}
		super.setTable(attr, indices);
	}

	/**
	 * Redraws every item once an adapter exists; the measuring cache is cleared first so
	 * measurements match the new state.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			if (templateCache != null) {
				templateCache.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the selected flag of every row in every section. Used when the selection behavior or
	 * item template changes and when a multiple selection is cleared.
	 */
	private void refreshModalels(int what) {
		// clears the selection state of all rows
		if (sections != null && sections.size() > 0) {
			final int count = sections.size();
			for (int i = 0; i < count; i++) {
				final Vector<ItemEntry> rows = sections.get(i).rows;
				final int rsize = rows.size();
				for (int j = 0; j < rsize; j++) {
					rows.get(j).item.selected = false;
				}
			}
		}
	}

	/**
	 * Resolves one of the four item skins from the base table into the model, null when absent or
	 * unresolvable. Item and selected skins also rebuild the adapter's state drawables when an
	 * adapter exists. Names match ignoring case.
	 */
	private void loadSkinProperty(String propertyName) {
		Object prop = super.getTable(propertyName);
		DrawableStyle style;
		if (prop == LuaNil.nil || (style = ThemeManager.resolveThemeStyle(prop)) == null) {
			style = null;
		}
		if (propertyName.equalsIgnoreCase(ITEM_SKIN_KEY)) {
			model.itemSkin = style;
			if (adapter != null) {
				adapter.refreshStateDrawable();
			}
		} else if (propertyName.equalsIgnoreCase(ITEM_SELECTED_SKIN_KEY)) {
			model.itemSelectedSkin = style;
			if (adapter != null) {
				adapter.refreshStateDrawable();
			}
		} else if (propertyName.equalsIgnoreCase(SECTION_HEADER_SKIN_KEY)) {
			model.headerSkin = style;
		} else if (propertyName.equalsIgnoreCase(SECTION_FOOTER_SKIN_KEY)) {
			model.footerSkin = style;
		}
	}

	/**
	 * Returns the bound widgets of rows whose views overlap the list. The hit rect's size forms
	 * the bounds in the list's own coordinates, matching the child positions they are compared
	 * with. Each widget gets its script-side clone first if it has none.
	 */
	public final LuaTable getVisibleWidgets() {
		int count = collectionView.getChildCount();
		LuaTable widgets = new LuaTable();
		Rect listRect = new Rect();
		collectionView.getHitRect(listRect);
		Rect bounds = new Rect(0, 0, listRect.right - listRect.left, listRect.bottom - listRect.top);
		for (int i = 0; i < count; i++) {
			View child = collectionView.getChildAt(i);
			CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) child.getTag();
			if (bounds.intersects(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())) {
				final int adapterPosition = collectionView.getChildAdapterPosition(child);
				final ItemState itemState = model.getItem(adapterPosition);
				// headers and footers are not reported
				if (!itemState.isHeader && !itemState.isFooter) {
					if (!holder.widget.isJsObjectCloneCreated()) {
						WidgetCloner.cloneTemplate(holder.widget, this);
					}
					widgets.list.add(holder.widget);
				}
			}
		}
		return widgets;
	}

	/**
	 * Same visibility test, returning a {sectionIndex, itemIndex} table for each visible row.
	 */
	public final LuaTable getVisibleItemData() {
		int count = collectionView.getChildCount();
		final LuaTable result = new LuaTable();
		final Rect listRect = new Rect();
		collectionView.getHitRect(listRect);
		Rect bounds = new Rect(0, 0, listRect.right - listRect.left, listRect.bottom - listRect.top);
		for (int i = 0; i < count; i++) {
			View child = collectionView.getChildAt(i);
			if (bounds.intersects(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())) {
				final int adapterPosition = collectionView.getChildAdapterPosition(child);
				final ItemState itemState = model.getItem(adapterPosition);
				// headers and footers are not reported
				if (!itemState.isHeader && !itemState.isFooter) {
					final int[] indices = model.getIndices(adapterPosition);
					if (indices != null) {
						final LuaTable itemIndexTable = new LuaTable();
						itemIndexTable.setTable(SECTION_INDEX_KEY, indices[0]);
						itemIndexTable.setTable(ITEM_INDEX_KEY, indices[1]);
						result.add(itemIndexTable);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Wraps the onItemDisplay callback for the layout manager; before a layout manager exists
	 * nothing happens, and getWidget or replaceLayoutManager binds it later.
	 */
	private void setLayoutCallback(Object value) {
		final Function f = (Function) value;
		if (layoutManager != null) {
			layoutManager.bindItemData(new ItemDisplayHandler(this, f));
		}
	}

	/**
	 * Merges partial row data into existing rows of one section without rebinding them. Updates
	 * past the section end are dropped: a section of 5 rows with itemIndex 3 and 4 updates keeps
	 * the first 2. Each non-empty update is merged into the stored row data and copied to the live
	 * widget, which is the bound holder's widget while the holder still sits at that row, and the
	 * template otherwise.
	 */
	public final void appendLayoutDataAt(LuaTable data, int itemIndex, int sectionIndex) {
		if (itemIndex < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid item index to appendLayoutDataAt: " + itemIndex
					+ " in collectionview " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (sectionIndex < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index to appendLayoutDataAt: "
					+ sectionIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (sectionIndex < sections.size()) {
			final int size = sections.get(sectionIndex).rows.size();
			if (itemIndex >= size) {
				KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid item index to set data at " + itemIndex
						+ " in section " + sectionIndex + " in collectionview " + super.getTable(ATTR_WIDGET_ID));
				return;
			}
			Vector list = data.list;
			if (list.size() + itemIndex > size) {
				// only the rows that exist in the section are updated
				list = new Vector<>(data.list.subList(0, size - itemIndex));
			}
			final int count = list.size();
			for (int k = 0; k < count; k++) {
				final LuaTable rowUpdate = (LuaTable) list.elementAt(k);
				// An empty update leaves its row untouched, yet the row index still advances
				// below, so it acts as a placeholder.
				if (rowUpdate.map.size() != 0) {
					final int position = model.getPosition(sectionIndex, itemIndex);
					final ItemState item = model.getItem(position);
					ContainerWidget template = item.template;
					if (item != null && item.view != null) {
						final CollectionAdapter.CollectionViewHolder holder = (CollectionAdapter.CollectionViewHolder) item.view
								.getTag();
						if (holder.getAdapterPosition() == position) {
							template = holder.widget;
						}
					}
					final LuaTable rowData = (LuaTable) item.data;
					if (template != null) {
						// For each registered child id with a data key and a table in the row, the
						// new values are merged into the row table and the merged table is copied
						// onto the widget inside a bind state. The touched properties are recorded
						// for later resets.
						final Hashtable map = widgetDataMap.map;
						for (String id : widgetIdSet) {
							final Object child = template.getTable(id);
							if (child != null && child != LuaNil.nil) {
								final LuaWidget widget = (LuaWidget) child;
								final Object dataKey = map.get(id);
								if (dataKey != null) {
									final Object oldValue = rowData.map.get(dataKey);
									final Object newValue = rowUpdate.map.get(dataKey);
									final boolean isTable = oldValue instanceof LuaTable;
									if (isTable && newValue instanceof LuaTable) {
										widget.inBindState = true;
										final LuaTable widgetData = (LuaTable) oldValue;
										copyBindValues(widgetData, (LuaTable) newValue);
										copyBindValues(widget, widgetData);
										widget.inBindState = false;
									}
									if (isTable) {
										updateResetPropsToSegmentWidgets(widget, (LuaTable) oldValue);
									}
								}
							}
						}
						// Values keyed by the template's own id apply to the template container
						// itself.
						final String templateId = (String) template.getTable(ATTR_WIDGET_ID);
						final Object oldValue = rowData.map.get(templateId);
						final Object newValue = rowUpdate.map.get(templateId);
						if (oldValue instanceof LuaTable && newValue instanceof LuaTable) {
							final LuaTable templateData = (LuaTable) oldValue;
							copyBindValues(templateData, (LuaTable) newValue);
							template.inBindState = true;
							copyBindValues(template, templateData);
							template.inBindState = false;
						}
					}
					// In the built flex layout the layout manager refills from the changed
					// position, as item sizes may have changed.
					if (widgetState == KONY_WIDGET_RESTORE && model.layout == 3) {
						((FlexLayoutManager) layoutManager).fillFrom(position);
					}
				}
				itemIndex++;
			}
		} else {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + sectionIndex
					+ " in appendLayoutDataAt " + super.getTable(ATTR_WIDGET_ID));
		}
	}

	/**
	 * Scrolls only in restore state, and only when both indices convert to numbers and name an
	 * existing position; otherwise nothing happens.
	 */
	public final void scrollToItem(final LuaTable listItemIndex) {
		final Object tmp = CommonUtil.convertToType(listItemIndex.getTable(SECTION_INDEX_KEY), 1);
		int sectionIndex;
		if (tmp != null) {
			sectionIndex = ((Double) tmp).intValue();
		} else {
			sectionIndex = -1;
		}
		final Object tmp1 = CommonUtil.convertToType(listItemIndex.getTable(ITEM_INDEX_KEY), 1);
		int itemIndex;
		if (tmp1 != null) {
			itemIndex = ((Double) tmp1).intValue();
		} else {
			itemIndex = -1;
		}
		if (sectionIndex != -1 && itemIndex != -1) {
			final int pos = model.getPosition(sectionIndex, itemIndex);
			if (pos != -1 && widgetState == KONY_WIDGET_RESTORE) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}

	/**
	 * Installs the default row template, marks it with state 101 and makes it a child of this
	 * widget in place of the old one. itemTemplate must not be null.
	 */
	private void setItemTemplate(ContainerWidget itemTemplate, ContainerWidget oldItemTemplate) {
		this.rowTemplate = itemTemplate;
		itemTemplate.setState(101);
		if (oldItemTemplate != null) {
			CommonUtil.detachChildWidget(this, oldItemTemplate);
		}
		CommonUtil.attachChildWidget(this, itemTemplate);
	}

	/**
	 * Only layout 3 has a scroll direction. A value that does not convert to a number falls back
	 * to 1, and the flex layout manager's orientation is only set once the view is built.
	 */
	private void applyScrollDirection() {
		if (model.layout == 3) {
			final Object scrollDirection = super.getTable(SCROLL_DIRECTION_KEY);
			if (scrollDirection != LuaNil.nil) {
				final Object value = CommonUtil.convertToType(scrollDirection, 1);
				if (value != null) {
					model.scrollDirection = ((Double) value).intValue();
				} else {
					model.scrollDirection = 1;
				}
				if (widgetState == KONY_WIDGET_RESTORE) {
					((FlexLayoutManager) layoutManager).orientation = model.scrollDirection;
				}
			}
		}
	}

	/**
	 * Picks the template for one row: its own when the row names one that differs from
	 * rowTemplate, otherwise rowTemplate. A controller name is resolved and written back into the
	 * row table, so later lookups such as resolveRowSkin see the widget. A row-specific template
	 * joins templateWidgets, is marked 101 and has its ids registered. The chosen template gets
	 * this widget as parent if it has none, its row properties recorded and the recycle listener.
	 */
	private ContainerWidget resolveRowTemplate(Hashtable rowTable) {
		Object o = rowTable.get("template");
		if (o instanceof String) {
			o = ControllerUtils.initializeSubViewController(o);
			// keep the resolved template, the row table may be reused
			rowTable.put("template", o);
		}
		ContainerWidget rtemplate;
		if (o != LuaNil.nil && o != null && o instanceof ContainerWidget && o != rowTemplate) {
			if (templateWidgets == null) {
				templateWidgets = new ArrayList<>();
			}
			rtemplate = (ContainerWidget) o;
			templateWidgets.add(rtemplate);
			rtemplate.setState(101);
			registerChildTemplates(rtemplate);
		} else {
			rtemplate = rowTemplate;
		}
		if (rtemplate != null && rtemplate.getParent() == null) {
			rtemplate.setParent(this);
		}
		if (rtemplate != null) {
			if (widgetTypeProps != null) {
				collectWidgetProperties(rtemplate, rowTable);
			}
			rtemplate.templateTouchListener = recycleListener;
		}
		return rtemplate;
	}

	/**
	 * Header counterpart of setItemTemplate, marking the template with state 100.
	 */
	private void setSectionHeaderTemplate(ContainerWidget headerTemplate, ContainerWidget oldHeaderTemplate) {
		this.headerTemplate = headerTemplate;
		headerTemplate.setState(100);
		if (oldHeaderTemplate != null) {
			CommonUtil.detachChildWidget(this, oldHeaderTemplate);
		}
		CommonUtil.attachChildWidget(this, headerTemplate);
	}

	/**
	 * Footer counterpart of setItemTemplate, marking the template with state 102.
	 */
	private void setSectionFooterTemplate(ContainerWidget footerTemplate, ContainerWidget oldFooterTemplate) {
		this.footerTemplate = footerTemplate;
		footerTemplate.setState(102);
		if (oldFooterTemplate != null) {
			CommonUtil.detachChildWidget(this, oldFooterTemplate);
		}
		CommonUtil.attachChildWidget(this, footerTemplate);
	}

	/**
	 * Layout 3 gets a FlexLayoutManager and no divider. Other layouts get a fresh
	 * CollectionDividerDecoration, removing the previous one first so decorations do not stack,
	 * and an OrientationHost that uses it. Callers must then reapply spacing and callbacks, as
	 * replaceLayoutManager does.
	 */
	private void updateLayoutManager() {
		if (model.layout == 3) {
			layoutManager = new FlexLayoutManager(collectionView);
		} else {
			KonyMain.getActContext();
			if (dividerDecoration != null) {
				collectionView.removeItemDecoration(dividerDecoration);
			}
			dividerDecoration = new CollectionDividerDecoration(1);
			collectionView.addItemDecoration(dividerDecoration);
			layoutManager = new OrientationHost(model.layout, dividerDecoration, collectionView);
		}
		collectionView.setLayoutManager(layoutManager);
	}

	/**
	 * Replaces the layout manager of a built view, and gives the new one and its divider the
	 * spacing and callbacks that the old ones had.
	 */
	private void replaceLayoutManager() {
		updateLayoutManager();
		applySpacing();
		if (hasOnReachBeginning || hasOnReachEnd) {
			layoutManager.bindScrollCallback(scrollCallback);
		}
		final Object onItemDisplay = super.getTable(ON_ITEM_DISPLAY_KEY);
		if (onItemDisplay != LuaNil.nil) {
			setLayoutCallback(onItemDisplay);
		}
	}

	/** Gives the divider the minLineSpace and minItemSpace that the widget holds. */
	private void applySpacing() {
		// convertToType with type 2 yields a string spec or null; a null spec leaves the divider
		// as it is.
		final Object lineSpace = CommonUtil.convertToType(super.getTable(MIN_LINE_SPACE_KEY), 2);
		if (lineSpace != null && dividerDecoration != null) {
			dividerDecoration.setHeightSpec((String) lineSpace);
		}
		final Object itemSpace = CommonUtil.convertToType(super.getTable(MIN_ITEM_SPACE_KEY), 2);
		if (itemSpace != null && dividerDecoration != null) {
			dividerDecoration.setWidthSpec((String) itemSpace);
		}
	}

	/**
	 * Registers the ids of the three default templates; row-, header- and footer-specific
	 * templates register themselves as items are added.
	 */
	private void registerAllTemplates() {
		if (rowTemplate != null) {
			registerChildTemplates(rowTemplate);
		}
		if (headerTemplate != null) {
			registerChildTemplates(headerTemplate);
		}
		if (footerTemplate != null) {
			registerChildTemplates(footerTemplate);
		}
	}

	/**
	 * Walks a template depth first, adding each child's id after its nested children and the
	 * container's own id last, and sets each child's widget type for property tracking. The
	 * LinkedHashSet keeps first insertion order and ignores repeated ids.
	 */
	private void registerChildTemplates(ContainerWidget template) {
		if (template == null) {
			return;
		}
		final ArrayList<LuaWidget> children = template.children;
		final int size = template.children.size();
		for (int i = 0; i < size; i++) {
			final LuaWidget widget = children.get(i);
			if (widget instanceof ContainerWidget) {
				registerChildTemplates((ContainerWidget) widget);
			}
			widget.setSegUIWidgetType();
			widgetIdSet.add(widget.getTable(ATTR_WIDGET_ID).toString());
		}
		widgetIdSet.add(template.getTable(ATTR_WIDGET_ID).toString());
	}

	/**
	 * Records the properties a row's data will set on each widget of a template, so bindRow can
	 * reset them when the view is reused. A table value contributes all its keys; a plain value
	 * contributes visibility and, except for box, flex and line widgets, the widget's default
	 * property. With no ids yet, the templates are registered and the loop tries again, stopping
	 * when none are found.
	 */
	private void collectWidgetProperties(final ContainerWidget template, final Hashtable rowData) {
		do {
			if (widgetTypeProps == null) {
				return;
			}
			final Hashtable map = widgetDataMap.map;
			if (!widgetIdSet.isEmpty()) {
				for (String id : widgetIdSet) {
					final Object templateTable = template.getTable(id);
					if (templateTable != null && templateTable != LuaNil.nil) {
						final Object dataKey = map.get(id);
						final LuaWidget widget = (LuaWidget) templateTable;
						final LuaWidget.SegUIWidgetType widgetType = widget.getSegUIWidgetType();
						final Object data;
						if (dataKey != null) {
							data = rowData.get(dataKey);
						} else {
							data = null;
						}
						if (data instanceof LuaTable) {
							final Enumeration e = ((LuaTable) data).map.keys();
							while (e.hasMoreElements()) {
								addWidgetProperty(widgetType, ((String) e.nextElement()).intern());
							}
							// Moves to the next widget id, since the table's keys already name
							// every property it sets.
							continue;
						}
						addWidgetProperty(widgetType, ATTR_WIDGET_VISIBLE);
						if (widgetType != LuaWidget.SegUIWidgetType.BOX && widgetType != LuaWidget.SegUIWidgetType.FLEX
								&& widgetType != LuaWidget.SegUIWidgetType.LINE) {
							addWidgetProperty(widgetType, widget.getWidgetDefaultProperty());
						}
					}
				}
				return;
			}
			// no widget ids yet, register the templates and try again
			registerAllTemplates();
		} while (!widgetIdSet.isEmpty());
	}

	/**
	 * Records the properties the row data set on the widget, so that the next bind of a reused view
	 * first resets them to the template's values.
	 */
	private void updateResetPropsToSegmentWidgets(final LuaWidget widget, final LuaTable data) {
		final Enumeration e = data.map.keys();
		while (e.hasMoreElements()) {
			addWidgetProperty(widget.getSegUIWidgetType(), ((String) e.nextElement()).intern());
		}
	}

	/**
	 * Adds property to the set for widgetType, creating the set on first use. The visible key is
	 * stored as isVisible, so both spellings reset the same property. Nothing is recorded while
	 * widgetTypeProps is null.
	 */
	private void addWidgetProperty(final LuaWidget.SegUIWidgetType widgetType, final String property) {
		final Map<LuaWidget.SegUIWidgetType, HashSet<String>> widgetTypeProps = this.widgetTypeProps;
		if (widgetTypeProps == null) {
			return;
		}
		HashSet<String> propSet = widgetTypeProps.get(widgetType);
		if (propSet == null) {
			propSet = new HashSet<>();
		}
		if (property.equals(ATTR_WIDGET_VISIBLE)) {
			propSet.add(ATTR_WIDGET_ISVISIBLE);
		} else {
			propSet.add(property);
		}
		this.widgetTypeProps.put(widgetType, propSet);
	}

	/**
	 * Data has sections when the first non empty entry carries a list.
	 */
	private boolean isSectionedData(Vector data, int index) {
		final LuaTable entry = (LuaTable) data.elementAt(index);
		// An entry with list items is a section and one with only keyed values is a row. Empty
		// entries are skipped: {{}, {"A", {...}}} checks index 1 and answers true, while data made
		// only of empty entries answers false.
		if (entry.list.size() > 0) {
			return true;
		}
		if (entry.map.size() > 0) {
			return false;
		}
		final int next = index + 1;
		return next < data.size() && isSectionedData(data, next);
	}

	/**
	 * Loads the table's stored data only when the model has no sections yet, so data already added
	 * through the data methods is not replaced; otherwise it just redraws.
	 */
	private void populateData() {
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter populateData()");
		Object data;
		if ((sections != null ? sections.size() : 0) == 0 && (data = super.getTable(DATA_KEY)) != LuaNil.nil) {
			setData((LuaTable) data, (Object) null);
		} else {
			refreshAdapter();
		}
	}

	/**
	 * Builds sections from {header, {rows}, footer} entries and inserts them at sectionIndex, or
	 * appends when sectionIndex is -1 or past the end. Entries without list items are skipped. A
	 * header is a title string, a table with entries, or absent. Every header, row and footer
	 * counts toward added, and once built the whole batch is measured and notified as one range
	 * from startPosition.
	 */
	private void addSections(Vector data, int sectionIndex, LuaTable animation) {
		final int count = data.size();
		sections.ensureCapacity(count);
		int startPosition = leadingItems != null ? leadingItems.size() : 0;
		int insertIndex = sections.size();
		if (insertIndex > 0) {
			int previous;
			// Inserting before an existing section places the range after the section before it;
			// appending places it after the last section.
			if (sectionIndex != -1 && sectionIndex < insertIndex) {
				previous = sectionIndex - 1;
			} else {
				previous = insertIndex - 1;
				sectionIndex = previous + 1;
			}
			if (previous >= 0) {
				// adapter position after the previous section
				final SectionEntry previousSection = sections.get(previous);
				final int lastRow = previousSection.rows != null ? previousSection.rows.size() - 1 : -1;
				final int lastPosition = model.getPosition(previous, lastRow);
				// The start position is one past the previous section's footer, or past its last
				// row when it has no footer; for example, a last row at position 7 with a footer
				// gives 9.
				startPosition = lastPosition + (previousSection.footer != null ? 1 : 0) + 1;
			}
			insertIndex = sectionIndex;
		}
		// A previous section with no resolvable position gives a negative start, clamped to the
		// first position.
		if (startPosition < 0) {
			startPosition = 0;
		}
		int added = 0;
		for (int i = 0; i < count; i++) {
			final LuaTable sectionData = (LuaTable) data.elementAt(i);
			if (sectionData.list.size() == 0) {
				continue;
			}
			final Object header = sectionData.list.get(0);
			// A string header is a plain title with its own view type keyed "title"; a table in
			// the third slot then serves as its accessibility configuration.
			final boolean isTitle = header instanceof String;
			SectionEntry section;
			if (!isTitle && (!(header instanceof LuaTable) || ((LuaTable) header).map.size() <= 0)) {
				section = new SectionEntry();
			} else {
				final ItemState headerItem = new ItemState();
				LuaTable accessibility = null;
				int viewType;
				if (isTitle) {
					viewType = registerDataKey("title", headerItem);
					if (sectionData.list.size() > 2) {
						final Object config = sectionData.list.get(2);
						if (config instanceof LuaTable) {
							accessibility = (LuaTable) config;
						}
					}
					added++;
				} else {
					LuaTable headerTable;
					if (header instanceof LuaTable && (headerTable = (LuaTable) header).map.size() > 0) {
						// A header table may name its own template, resolved like row templates;
						// otherwise headerTemplate is used. Flex templates also pass their clone
						// flags to the item.
						final Hashtable map = headerTable.map;
						Object templateObj = map.get("template");
						if (templateObj instanceof String) {
							templateObj = ControllerUtils.initializeSubViewController(templateObj);
							map.put("template", templateObj);
						}
						ContainerWidget template;
						if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget
								&& templateObj != headerTemplate) {
							if (templateWidgets == null) {
								templateWidgets = new ArrayList<>();
							}
							template = (ContainerWidget) templateObj;
							templateWidgets.add(template);
							template.setState(100);
							registerChildTemplates(template);
						} else {
							template = headerTemplate;
						}
						if (template != null) {
							if (widgetTypeProps != null) {
								collectWidgetProperties(template, map);
							}
							template.templateTouchListener = recycleListener;
						}
						accessibility = AnimationEvent.getAccessibilityConfig(map, template);
						viewType = registerDataKey(template, headerItem);
						headerItem.template = template;
						if (template instanceof FlexLayout2) {
							final Boolean[] flags = WidgetCloner.getCloneFlags(template);
							headerItem.cloneAttached = flags[0];
							headerItem.cloneTemplate = flags[1];
						}
						added++;
					} else {
						viewType = 0;
					}
				}
				headerItem.isHeader = true;
				headerItem.data = header;
				headerItem.viewType = viewType;
				headerItem.meta = buildSectionMeta(header);
				headerItem.accessibilityConfig = accessibility;
				setItemAnimation(headerItem, animation);
				section = new SectionEntry(headerItem);
			}
			// The second slot holds the rows; addRows skips rows with empty tables.
			final Object rows = sectionData.list.get(1);
			if (rows != null) {
				added += addRows(((LuaTable) rows).list, section, animation);
			}
			// A third slot with keyed entries becomes a footer, built like a header table with
			// footerTemplate as default.
			if (sectionData.list.size() > 2) {
				final Object footer = sectionData.list.get(2);
				if (footer instanceof LuaTable) {
					final LuaTable footerTable = (LuaTable) footer;
					if (footerTable.map.size() > 0) {
						final ItemState footerItem = new ItemState();
						final Hashtable map = footerTable.map;
						Object templateObj = map.get("template");
						if (templateObj instanceof String) {
							templateObj = ControllerUtils.initializeSubViewController(templateObj);
							map.put("template", templateObj);
						}
						ContainerWidget template;
						if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget
								&& templateObj != footerTemplate) {
							if (templateWidgets == null) {
								templateWidgets = new ArrayList<>();
							}
							template = (ContainerWidget) templateObj;
							templateWidgets.add(template);
							template.setState(102);
							registerChildTemplates(template);
						} else {
							template = footerTemplate;
						}
						if (template != null) {
							if (widgetTypeProps != null) {
								collectWidgetProperties(template, map);
							}
							template.templateTouchListener = recycleListener;
						}
						final LuaTable accessibility = AnimationEvent.getAccessibilityConfig(map, template);
						final int viewType = registerDataKey(template, footerItem);
						footerItem.template = template;
						added++;
						section.footer = footerItem;
						footerItem.isFooter = true;
						footerItem.data = footer;
						footerItem.viewType = viewType;
						footerItem.meta = buildSectionMeta(footer);
						footerItem.accessibilityConfig = accessibility;
						setItemAnimation(footerItem, animation);
					}
				}
			}
			// insertIndex advances, so the new sections keep their input order.
			sections.add(insertIndex++, section);
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			layoutManager.measureChild(startPosition, added);
			adapter.notifyItemRangeInserted(startPosition, added);
		}
	}

	/**
	 * Appends each row with entries to the section, creating its row vector when missing, and
	 * returns how many were added. Each row gets its template, view type, clone flags,
	 * accessibility config, meta and pending animation.
	 */
	private int addRows(Vector data, SectionEntry section, LuaTable animation) {
		final int count = data.size();
		Vector<ItemEntry> rows = section.rows;
		if (rows == null) {
			rows = new Vector<>(count);
			section.rows = rows;
		}
		int added = 0;
		for (int i = 0; i < count; i++) {
			final LuaTable rowData = (LuaTable) data.elementAt(i);
			if (rowData.map.size() != 0) {
				final ItemState item = new ItemState();
				final Hashtable map = rowData.map;
				final ContainerWidget template = resolveRowTemplate(map);
				final LuaTable accessibility = template != null ? AnimationEvent.getAccessibilityConfig(map, template) : null;
				item.viewType = registerDataKey(template, item);
				item.template = template;
				if (template instanceof FlexLayout2) {
					final Boolean[] flags = WidgetCloner.getCloneFlags(template);
					item.cloneAttached = flags[0];
					item.cloneTemplate = flags[1];
				}
				item.data = rowData;
				item.accessibilityConfig = accessibility;
				item.meta = buildRowMeta(rowData);
				setItemAnimation(item, animation);
				rows.add(new ItemEntry(item));
				added++;
			}
		}
		return added;
	}

	/**
	 * Returns the view type of the given template, registering it on first use.
	 */
	private int registerDataKey(Serializable key, ItemState item) {
		// View types are positions in viewTypeTemplates, matched with equals: with row template R
		// and header template H, R first gives 0, H gives 1 and R again gives 0. The first item
		// seen for a new type is kept in model.viewTypeItems.
		int index = viewTypeTemplates.indexOf(key);
		if (index == -1) {
			viewTypeTemplates.add(key);
			index = viewTypeTemplates.size() - 1;
			if (model != null) {
				model.viewTypeItems.put(index, item);
			}
		}
		return index;
	}

	/**
	 * Appends data at the end. Sectioned data goes through addSections. Flat data joins the last
	 * section, which is created when there is none; its range then starts at the leading offset,
	 * otherwise one past the last existing row.
	 */
	private void appendData(Vector data, LuaTable animation) {
		if (model.hasSections) {
			addSections(data, -1, animation);
		} else {
			int sectionCount = sections.size();
			int startPosition = leadingItems != null ? leadingItems.size() : 0;
			SectionEntry section;
			final boolean hadSection = sectionCount != 0;
			if (sectionCount == 0) {
				section = new SectionEntry();
				sections.add(section);
			} else {
				sectionCount--;
				section = sections.get(sectionCount);
				// startPosition holds the last existing row's position here: with no leading items
				// and a last row at 4, measureChild gets 4 and the insert is notified from 5.
				startPosition += model.getPosition(sectionCount, section.rows.size() - 1);
			}
			final int added = addRows(data, section, animation) + 0;
			if (widgetState == KONY_WIDGET_RESTORE) {
				layoutManager.measureChild(startPosition, added);
				// The adapter range starts one past the last existing row, when a section existed.
				if (hadSection) {
					startPosition++;
				}
				adapter.notifyItemRangeInserted(startPosition, added);
			}
		}
		// The whole templateWidgets list is handed to the VM as child widgets of this widget.
		if (templateWidgets != null && !templateWidgets.isEmpty()) {
			KonyMain.getJsVm().addChildWidgets(this, templateWidgets);
		}
	}

	/**
	 * Hands only templates added from index start onward to the VM, copying the sublist so later
	 * changes to templateWidgets leave it unchanged.
	 */
	private void registerTemplateWidgetsFrom(int start) {
		if (templateWidgets != null && !templateWidgets.isEmpty()) {
			KonyMain.getJsVm().addChildWidgets(this, new ArrayList<LuaWidget>(templateWidgets.subList(start, templateWidgets.size())));
		}
	}

	/**
	 * Skin of the row's own template, or of rowTemplate when the row names none; null without a
	 * template or skin. The row's template entry must already be a widget, which
	 * resolveRowTemplate ensures by writing resolved templates back.
	 */
	private DrawableStyle resolveRowSkin(final LuaTable rowData) {
		final Object result = rowData.map.get("template");
		LuaTable rtemplate;
		if (result != null) {
			rtemplate = (ContainerWidget) result;
		} else {
			rtemplate = rowTemplate;
		}
		if (rtemplate == null) {
			return null;
		}
		final Object skinObj = rtemplate.getTable(ATTR_WIDGET_SKIN);
		if (skinObj != LuaNil.nil) {
			return ThemeManager.resolveThemeStyle(skinObj);
		}
		return null;
	}

	/**
	 * Header counterpart of resolveRowSkin, falling back to headerTemplate.
	 */
	protected final DrawableStyle resolveHeaderSkin(final LuaTable headerData) {
		final Object result = headerData.map.get("template");
		LuaTable template;
		if (result != null) {
			template = (ContainerWidget) result;
		} else {
			template = headerTemplate;
		}
		if (template == null) {
			return null;
		}
		final Object skinObj = template.getTable(ATTR_WIDGET_SKIN);
		if (skinObj != LuaNil.nil) {
			return ThemeManager.resolveThemeStyle(skinObj);
		}
		return null;
	}

	/**
	 * Title strings get no meta. A table header's metainfo, in either spelling, must be a table or
	 * a LuaError is thrown; its skin wins, else resolveHeaderSkin is applied to the metainfo
	 * table. Without metainfo the header template's skin is used.
	 */
	private ItemMeta buildSectionMeta(Object data) {
		if (!(data instanceof LuaTable)) {
			return null;
		}
		final LuaTable headerData = (LuaTable) data;
		Object o = headerData.getTable("metainfo");
		if (o == LuaNil.nil) {
			o = headerData.getTable("metaInfo");
		}
		if (o != LuaNil.nil && o != null) {
			if (!(o instanceof LuaTable)) {
				throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
			}
			final ItemMeta meta = new ItemMeta();
			final LuaTable metainfo = (LuaTable) o;
			final Object skin = metainfo.getTable(SKIN_KEY);
			if (skin != LuaNil.nil) {
				meta.skin = ThemeManager.resolveThemeStyle(skin);
			} else {
				meta.skin = resolveHeaderSkin(metainfo);
			}
			return meta;
		}
		final DrawableStyle style = resolveHeaderSkin(headerData);
		final ItemMeta meta = new ItemMeta();
		meta.skin = style;
		return meta;
	}

	/**
	 * Rows are selectable by default. A metainfo table with no keyed entries is replaced by its
	 * first list element. selectable takes a boolean or the string "true" in any case; any other
	 * string makes the row unselectable. A metainfo skin wins over the row template's skin.
	 */
	private ItemMeta buildRowMeta(LuaTable rowData) {
		Object o = rowData.getTable("metainfo");
		if (o == LuaNil.nil) {
			o = rowData.getTable("metaInfo"); // both spellings are supported
		}
		if (o == LuaNil.nil) {
			final DrawableStyle style = resolveRowSkin(rowData);
			final ItemMeta meta = new ItemMeta();
			meta.selectable = true;
			meta.skin = style;
			meta.headerKey = defaultHeaderKey != null ? (String) defaultHeaderKey : null;
			meta.footerKey = defaultFooterKey != null ? (String) defaultFooterKey : null;
			return meta;
		}
		if (!(o instanceof LuaTable)) {
			throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
		}
		LuaTable metainfo = (LuaTable) o;
		if (metainfo.hashSize() == 0) {
			metainfo = (LuaTable) metainfo.getTable(1d);
		}
		final ItemMeta meta = new ItemMeta();
		meta.selectable = true;
		o = metainfo.getTable("selectable");
		if (o != LuaNil.nil) {
			if (o instanceof String) {
				meta.selectable = ((String) o).equalsIgnoreCase("true");
			} else {
				meta.selectable = (Boolean) o;
			}
		}
		o = metainfo.getTable(SKIN_KEY);
		if (o != LuaNil.nil) {
			meta.skin = ThemeManager.resolveThemeStyle(o);
		} else {
			meta.skin = resolveRowSkin(rowData);
		}
		meta.headerKey = defaultHeaderKey != null ? (String) defaultHeaderKey : null;
		meta.footerKey = defaultFooterKey != null ? (String) defaultFooterKey : null;
		return meta;
	}

	/**
	 * Removes rows from a section and returns the first adapter position and the removed count.
	 */
	private int[] removeRows(Vector<ItemEntry> rows, int row, int section, int count, LuaTable animation) {
		int firstPosition = -1;
		int removed = 0;
		// Removing at the same index each time lets the next row slide into place. The loop stops
		// once the index runs past the end: with five rows, row 3 and count 3 remove rows 3 and 4
		// and return {position of row 3, 2}.
		for (int n = 0; n < count; n++) {
			if (row < 0 || row >= rows.size()) {
				return new int[]{firstPosition, removed};
			}
			final ContainerWidget template = rows.get(row).item.template;
			// Row-specific templates are detached from this widget and forgotten; the shared
			// rowTemplate stays.
			if (template != null && template != rowTemplate) {
				CommonUtil.detachChildWidget(this, template);
				if (templateWidgets != null) {
					templateWidgets.remove(template);
				}
			}
			setItemAnimation(rows.get(row).item, animation);
			if (n == 0) {
				// The first position is read before removal, while the row still exists.
				firstPosition = model.getPosition(section, row);
			}
			final ItemEntry removedEntry = rows.remove(row);
			if (removedEntry != null) {
				// A removed item can no longer stand as the selected state.
				if (model.selectedItemState == removedEntry.item) {
					model.selectedItemState = null;
				}
				removed++;
			}
		}
		return new int[]{firstPosition, removed};
	}

	/**
	 * After a section is removed, a selection inside it is cleared and a selection in a later
	 * section moves up by one.
	 */
	private void adjustSelectionForRemovedSection(int section) {
		if (model.selectedSection == section) {
			model.selectedSection = -1;
			model.selectedItem = -1;
			return;
		}
		if (model.selectedSection > section) {
			model.selectedSection--;
		}
	}

	/**
	 * Gives the header and every row of a section the pending animation.
	 */
	private void updateSectionAnimations(SectionEntry section, LuaTable animation) {
		final ItemState header = section.header;
		if (header != null) {
			setItemAnimation(header, animation);
		}
		final Vector<ItemEntry> rows = section.rows;
		final int size = rows.size();
		for (int i = 0; i < size; i++) {
			setItemAnimation(rows.get(i).item, animation);
		}
	}

	private void updateAllAnimations(LuaTable animation) {
		final int size = sections.size();
		for (int i = 0; i < size; i++) {
			updateSectionAnimations(sections.get(i), animation);
		}
	}

	/**
	 * Inserts rows with entries at row, appending when row is past the end, and returns how many
	 * were inserted. A selection later in the same section moves down with each insert: a
	 * selection at row 2 with one row inserted at row 1 becomes row 3.
	 */
	private int insertRows(LuaTable data, int row, int section, LuaTable animation) {
		final Vector<ItemEntry> rows = sections.get(section).rows;
		final int size = data.list.size();
		int added = 0;
		for (int i = 0; i < size; i++) {
			final LuaTable rowData = (LuaTable) data.list.elementAt(i);
			if (rowData.map.size() != 0) {
				final ItemState item = new ItemState();
				final Hashtable map = rowData.map;
				final ContainerWidget template = resolveRowTemplate(map);
				final LuaTable accessibility = template != null ? AnimationEvent.getAccessibilityConfig(map, template) : null;
				item.viewType = registerDataKey(template, item);
				item.template = template;
				if (template instanceof FlexLayout2) {
					final Boolean[] flags = WidgetCloner.getCloneFlags(template);
					item.cloneAttached = flags[0];
					item.cloneTemplate = flags[1];
				}
				item.data = rowData;
				item.accessibilityConfig = accessibility;
				item.meta = buildRowMeta(rowData);
				setItemAnimation(item, animation);
				final ItemEntry entry = new ItemEntry(item);
				if (row < rows.size()) {
					rows.add(row, entry);
				} else {
					rows.add(entry);
				}
				row++;
				added++;
				if (model.selectedSection == section && model.selectedItem >= row) {
					model.selectedItem++;
				}
			}
		}
		return added;
	}

	/**
	 * Replaces all data and throws without a widgetDataMap. Old data is cleared first, and an
	 * empty list leaves the widget empty. Otherwise the shape is detected from the first non-empty
	 * entry, ids are registered if needed and the rows appended; the base table's data is then set
	 * to nil, since the model holds the rows from now on.
	 */
	private void setDataInternal(LuaTable data, Object animationArg) {
		dataOperation = 2;
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Setting data at SetData()");
		if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
			throw new LuaError(WIDGET_DATA_MAP_KEY + " is not set for the Segment widget " + toString(), 9999);
		}
		LuaTable animation = null;
		clearData(null);
		if (data != null) {
			final Vector list = data.list;
			if (list.size() <= 0) {
				return;
			}
			model.hasSections = isSectionedData(list, 0);
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
				}
				animation = (LuaTable) animationArg;
			}
			appendData(list, animation);
		}
		super.setTable(DATA_KEY, LuaNil.nil);
	}

	/**
	 * Appends data in the existing shape. Once rows exist, sectioned and flat data cannot be mixed
	 * and a mismatch throws; on an empty widget the new data decides the shape.
	 */
	@Override
	public final void addAll(LuaTable data, Object animationArg) {
		dataOperation = 0;
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter addAll()");
		if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
			throw new LuaError(WIDGET_DATA_MAP_KEY + " is not set for the Segment widget " + toString(), 9999);
		}
		final Vector list = data.list;
		if (list.size() > 0) {
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			final boolean sectioned = isSectionedData(list, 0);
			LuaTable animation;
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
				}
				animation = (LuaTable) animationArg;
			} else {
				animation = null;
			}
			if (model.hasSections && sectioned || !model.hasSections && !sectioned) {
				appendData(list, animation);
				return;
			}
			if (sections.size() != 0) {
				throw new LuaError("The format of data set for SegmentedUI2 having id '"
						+ super.getTable(ATTR_WIDGET_ID)
						+ "' through addAll() is not in sync with the format of existing data", 9999);
			}
			model.hasSections = sectioned;
			appendData(list, animation);
		}
	}

	/**
	 * Inserts rows at row of section; a row past the end appends. An empty widget first gets one
	 * flat section. Negative indices, and a section past the end, are logged and ignored.
	 */
	@Override
	public final void addDataInSectionAt(LuaTable data, int row, int section, Object animationArg) {
		dataOperation = 0;
		if (row < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid row index to add data at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (section < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid section index to add data at: " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		LuaTable animation;
		if (animationArg != null) {
			if (!(animationArg instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
			}
			animation = (LuaTable) animationArg;
		} else {
			animation = null;
		}
		if (widgetIdSet.isEmpty()) {
			registerAllTemplates();
		}
		if (sections.size() == 0) {
			final SectionEntry entry = new SectionEntry();
			entry.rows = new Vector<>();
			sections.add(entry);
			model.hasSections = false;
		}
		if (section < sections.size()) {
			final int size = sections.get(section).rows.size();
			if (row >= size) {
				row = size;
			}
			final int added = insertRows(data, row, section, animation);
			if (widgetState == KONY_WIDGET_RESTORE) {
				final int position = model.getPosition(section, row);
				layoutManager.measureChild(position, added);
				adapter.notifyRangeInserted(section, row, added);
			}
			return;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView",
				"Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
	}

	/**
	 * Adds sections as an add operation, so their items take add animations.
	 */
	@Override
	public final void addSectionAt(LuaTable data, int index, Object animationArg) {
		dataOperation = 0;
		insertSectionsAt(data, index, animationArg);
	}

	/**
	 * Clears all data and, once the view is built, redraws the list.
	 */
	@Override
	public final void removeAll(Object animationArg) {
		dataOperation = 1;
		clearData(animationArg);
		if (widgetState == KONY_WIDGET_RESTORE) {
			refreshAdapter();
		}
	}

	/**
	 * Removes up to count rows starting at row of section. A negative count returns silently;
	 * negative indices or an unknown section are logged. Once built, the layout manager sees the
	 * removed range before the adapter is notified.
	 */
	public final void removeRowsAt(int row, int section, int count, Object animationArg) {
		dataOperation = 1;
		if (count < 0) {
			return;
		}
		if (sections == null) {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
			return;
		}
		if (row < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid index to remove row at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (section < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index " + section + " to remove row at: "
					+ row + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		LuaTable animation;
		if (animationArg != null) {
			if (!(animationArg instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
			}
			animation = (LuaTable) animationArg;
		} else {
			animation = null;
		}
		if (section < sections.size()) {
			final int[] result = removeRowsInSection(row, section, count, animation);
			if (widgetState == KONY_WIDGET_RESTORE) {
				final int first = result[0];
				// A first position of -1 means no row was removed.
				if (first >= 0) {
					layoutManager.layoutChild(first, result[1]);
					adapter.notifyRangeRemoved(result[0], result[1]);
				}
			}
			return;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView",
				"Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
	}

	@Override
	public final void setData(LuaTable data, Object animationArg) {
		dataOperation = 2;
		setDataInternal(data, animationArg);
	}

	public final void removeSectionsAt(int index, int count, Object animationArg) {
		dataOperation = 1;
		removeSections(index, count, animationArg);
	}

	/**
	 * Replaces rows from row on with the given rows, as a removal followed by an insertion.
	 * Updates past the end are trimmed: a section of 4 rows with row 2 and 5 new rows replaces
	 * rows 2 and 3 with the first 2. A row at or past the end is logged and ignored.
	 */
	@Override
	public final void setDataInSectionAt(LuaTable data, int row, int section, Object animationArg) {
		dataOperation = 2;
		if (sections != null && sections.size() != 0) {
			if (row < 0) {
				KonyApplication.getLogger().log(2, "LuaCollectionView",
						"Invalid row index to set data at: " + row + " in segment " + super.getTable(ATTR_WIDGET_ID));
				return;
			}
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			if (section < 0) {
				KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid section index to set data at: " + section
						+ " in segment " + super.getTable(ATTR_WIDGET_ID));
				return;
			}
			if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
				throw new LuaError(WIDGET_DATA_MAP_KEY + " is not set for the Segment widget " + toString(), 9999);
			}
			LuaTable animation;
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
				}
				animation = (LuaTable) animationArg;
			} else {
				animation = null;
			}
			if (section < sections.size()) {
				final int size = sections.get(section).rows.size();
				if (row >= size) {
					KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid row index to set data at " + row
							+ " in section " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
					return;
				}
				int count = data.size();
				if (row + count > size) {
					// only the rows that exist in the section are replaced
					count = size - row;
					final LuaTable trimmed = new LuaTable();
					trimmed.list = new Vector<>(data.list.subList(0, count));
					data = trimmed;
				}
				// The removal runs without animation; the inserted rows carry the given animation
				// as updates, because dataOperation is 2 when they are inserted.
				final int[] removed = removeRowsInSection(row, section, count, null);
				if (widgetState == KONY_WIDGET_RESTORE) {
					layoutManager.layoutChild(removed[0], count);
					adapter.notifyItemRangeRemoved(removed[0], count);
				}
				dataOperation = 2;
				final int added = insertRows(data, row, section, animation);
				if (widgetState == KONY_WIDGET_RESTORE) {
					final int position = model.getPosition(section, row);
					if (position != -1) {
						layoutManager.measureChild(position, added);
						adapter.notifyRangeInserted(section, row, added);
					}
				}
			} else {
				KonyApplication.getLogger().log(2, "LuaCollectionView",
						"Invalid section index " + section + " in segment " + super.getTable(ATTR_WIDGET_ID));
			}
			return;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
	}

	/**
	 * Replaces sections from index on by removal and insertion, trimming input that runs past the
	 * last section. Flat data cannot be replaced by sections, and an index outside the sections is
	 * logged and ignored.
	 */
	@Override
	public final void setSectionAt(LuaTable data, int index, Object animationArg) {
		dataOperation = 2;
		if (index >= 0 && index < sections.size()) {
			if (!model.hasSections && sections.size() > 0) {
				throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
						+ "' is invalid if it is already set with data having no sections", 9999);
			}
			LuaTable animation;
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
				}
				animation = (LuaTable) animationArg;
			} else {
				animation = null;
			}
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			final int size = sections.size();
			int count = data.size();
			if (index + count > size) {
				count = size - index;
				final LuaTable trimmed = new LuaTable();
				trimmed.list = new Vector<>(data.list.subList(0, count));
				data = trimmed;
			}
			removeSections(index, count, null);
			dataOperation = 2;
			insertSectionsAt(data, index, animation);
			return;
		}
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid sectionIndex: " + index + " to set section at");
	}

	/**
	 * Removes a range of rows from one section. args[1] is the start, args[2] the end, args[3] the
	 * section and args[4], with exactly five arguments, an animation table; args[0] is not read. A
	 * missing start is 0; a missing or negative end, or fewer than three arguments, reaches the
	 * last row; an invalid section becomes 0. Returns the number removed.
	 */
	@Override
	public final int removeRowsInRange(Object[] args) {
		final int length = args.length;
		final Object startArg = args[1];
		int removed = 0;
		int startIndex;
		if (startArg != null && startArg != LuaNil.nil) {
			final Object o = CommonUtil.convertToType(args[1], 1);
			if (o == null) {
				return 0;
			}
			startIndex = ((Double) o).intValue();
		} else {
			startIndex = 0;
		}
		int endIndex;
		int sectionIndex;
		LuaTable animation;
		if (length >= 3) {
			final Object endArg = args[2];
			Object o;
			if (endArg != null && endArg != LuaNil.nil && (o = CommonUtil.convertToType(args[2], 1)) != null) {
				endIndex = ((Double) o).intValue();
			} else {
				endIndex = -1;
			}
			if (length >= 4) {
				final Object sectionArg = args[3];
				Object o2;
				if (sectionArg != null && sectionArg != LuaNil.nil && (o2 = CommonUtil.convertToType(args[3], 1)) != null) {
					sectionIndex = ((Double) o2).intValue();
				} else {
					sectionIndex = 0;
				}
				if (length == 5) {
					final Object animationArg = args[4];
					if (animationArg == null || !(animationArg instanceof LuaTable)) {
						throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
					}
					animation = (LuaTable) animationArg;
				} else {
					animation = null;
				}
			} else {
				sectionIndex = 0;
				animation = null;
			}
		} else {
			endIndex = 0;
			sectionIndex = 0;
			animation = null;
		}
		if (sections == null) {
			return 0;
		}
		if (sectionIndex > sections.size() - 1 || sectionIndex < 0) {
			sectionIndex = 0;
		}
		final Vector<ItemEntry> rows = sections.elementAt(sectionIndex).rows;
		final int size = rows.size();
		if (length < 3 || endIndex < 0) {
			endIndex = size;
		}
		if (startIndex >= 0 && startIndex < size && startIndex <= endIndex) {
			// The end is inclusive and clamped to the row count: with 10 rows, start 2 and end 5
			// remove rows 2 to 5 (4 rows), while end 9 or 10 removes rows 2 to 9.
			final int lastIndex = endIndex <= size && endIndex != size - 1 ? endIndex : size;
			dataOperation = 1;
			int end = rows.size();
			if (lastIndex + 1 <= end) {
				end = lastIndex + 1;
			}
			final List<ItemEntry> range = rows.subList(startIndex, end);
			final int count = range.size();
			for (int i = 0; i < count; i++) {
				setItemAnimation(range.get(i).item, animation);
			}
			// A selection inside the range is cleared, and one after it moves up by the removed
			// count.
			if (model.selectedSection == sectionIndex) {
				if (model.selectedItem >= startIndex && model.selectedItem < end) {
					model.selectedSection = -1;
					model.selectedItem = -1;
				} else if (model.selectedItem > end) {
					model.selectedItem -= count;
				}
				// In behavior 1 the stored selected item is dropped when it is anywhere in this
				// section's rows.
				if (model.selectionBehavior == 1 && PositionMapper.indexOfItem(rows, model.selectedItemState) != -1) {
					model.selectedItemState = null;
				}
			}
			// The position is read before the sublist is cleared; clearing the sublist removes the
			// rows from the section itself.
			final int position = model.getPosition(sectionIndex, startIndex);
			range.clear();
			if (widgetState == KONY_WIDGET_RESTORE) {
				if (position >= 0) {
					adapter.notifyRangeRemoved(position, count);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			removed = count;
		}
		return removed;
	}

	/**
	 * Inserts rows at a flat index across all sections, mapped through getIndicesForIndex; an
	 * index the mapper cannot resolve appends to the last section. Runs without animation and
	 * needs a widgetDataMap.
	 */
	@Override
	public final void addDataAt(LuaTable data, int index) {
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter addAt()");
		if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
			throw new LuaError(WIDGET_DATA_MAP_KEY + " is not set for the Segment widget " + toString(), 9999);
		}
		if (index < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid index to add data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		if (widgetIdSet.isEmpty()) {
			registerAllTemplates();
		}
		if (sections.size() == 0) {
			final SectionEntry entry = new SectionEntry();
			entry.rows = new Vector<>();
			sections.add(entry);
			model.hasSections = false;
		}
		final int[] indices = model.getIndicesForIndex(index);
		int section;
		int row;
		if (indices != null) {
			section = indices[0];
			row = indices[1];
		} else {
			// append after the last row
			section = sections.size() - 1;
			row = sections.get(section).rows.size();
		}
		addDataInSectionAt(data, row, section, (Object) null);
	}

	/**
	 * Replaces rows from a flat index through setDataInSectionAt; an unresolvable index is logged.
	 */
	@Override
	public final void setDataAt(LuaTable data, int index) {
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter setDataAt()");
		if (sections != null && sections.size() != 0) {
			if (index < 0) {
				KonyApplication.getLogger().log(2, "LuaCollectionView",
						"Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
				return;
			}
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			final int[] indices = model.getIndicesForIndex(index);
			if (indices != null) {
				final int section = indices[0];
				setDataInSectionAt(data, indices[1], section, null);
				return;
			}
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid index to set data at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
	}

	/**
	 * Removes the single row at a flat index through removeRowsAt.
	 */
	@Override
	public final void removeAt(int index) {
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Enter removeAt()");
		if (sections == null) {
			KonyApplication.getLogger().log(2, "LuaCollectionView", "Segment is empty");
			return;
		}
		if (index < 0) {
			KonyApplication.getLogger().log(2, "LuaCollectionView",
					"Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
			return;
		}
		final int[] indices = model.getIndicesForIndex(index);
		if (indices != null) {
			final int section = indices[0];
			final int row = indices[1];
			removeRowsAt(row, section, 1, null);
			return;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView",
				"Invalid index to remove at: " + index + " in segment " + super.getTable(ATTR_WIDGET_ID));
	}

	/**
	 * Stores the animation of the current data operation on the item and its bound holder.
	 */
	private void setItemAnimation(final ItemState item, final LuaTable animation) {
		// Only flex templates animate, and only when an animation is given. Adds and updates store
		// the animation on the item and its bound holder; removals also record the holder's
		// {sectionIndex, itemIndex} once, while its adapter position still maps to indices.
		if (item.template instanceof FlexLayout2 && animation != null) {
			CollectionAdapter.CollectionViewHolder holder;
			if (item.view != null) {
				holder = (CollectionAdapter.CollectionViewHolder) item.view.getTag();
			} else {
				holder = null;
			}
			final int operation = this.dataOperation;
			if (operation == 0) {
				item.animationType = 0;
				item.addAnimation = animation;
				if (holder != null) {
					holder.addAnimation = item.addAnimation;
				}
			} else if (operation == 1) {
				item.animationType = 1;
				item.removeAnimation = animation;
				if (holder != null) {
					holder.removeAnimation = item.removeAnimation;
					if (holder.ownerIndex == null) {
						final LuaTable ownerIndex = new LuaTable();
						final int adapterPosition = holder.getAdapterPosition();
						final int[] indices = model.getIndices(adapterPosition);
						if (indices != null && indices.length > 0) {
							ownerIndex.setTable(SECTION_INDEX_KEY, new Double(indices[0]));
							ownerIndex.setTable(ITEM_INDEX_KEY, new Double(indices[1]));
							holder.ownerIndex = ownerIndex;
						}
					}
				}
			} else if (operation == 2) {
				item.animationType = 2;
				item.updateAnimation = animation;
				if (holder != null) {
					holder.updateAnimation = item.updateAnimation;
				}
			}
			// A bound holder checks its own animations; an item without a holder asks for the
			// animator unconditionally.
			if (animation != null && item != null) {
				if (holder == null) {
					updateAnimations((CollectionAdapter.CollectionViewHolder) null, (ItemState) null);
					return;
				}
				updateAnimations(holder, item);
			}
		}
	}

	/**
	 * Empties the model and resets selection, template ids and shape, giving existing items the
	 * removal animation first. Once built, the removed range excludes leading and trailing items:
	 * 12 items with 1 leading and 1 trailing notify 10 removals from position 1. Without existing
	 * sections the stored data value is cleared instead.
	 */
	private void clearData(Object animationArg) {
		LuaTable animation;
		if (animationArg != null) {
			if (!(animationArg instanceof LuaTable)) {
				throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
			}
			animation = (LuaTable) animationArg;
		} else {
			animation = null;
		}
		widgetIdSet.clear();
		int itemCount;
		if (sections != null && !sections.isEmpty()) {
			itemCount = model.getItemCount();
			updateAllAnimations(animation);
			sections.clear();
			model.selectedItemState = null;
			model.selectedSection = -1;
			model.selectedItem = -1;
		} else {
			super.setTable(DATA_KEY, LuaNil.nil);
			itemCount = 0;
		}
		model.hasSections = false;
		final int leadingCount = leadingItems != null ? leadingItems.size() : 0;
		final int removed = itemCount - leadingCount - (trailingItems != null ? trailingItems.size() : 0);
		if (widgetState == KONY_WIDGET_RESTORE && removed > 0) {
			layoutManager.resetLayoutState();
			adapter.notifyRangeRemoved(leadingCount, removed);
		}
	}

	/**
	 * Removes rows and keeps the selection consistent. Returns {-1, 1} when row is outside the
	 * section or count exceeds its size.
	 */
	private int[] removeRowsInSection(int row, int section, int count, LuaTable animation) {
		final int[] result = {-1, 1};
		final Vector<ItemEntry> rows = sections.get(section).rows;
		if (row < rows.size() && count <= rows.size()) {
			final int[] removed = removeRows(rows, row, section, count, animation);
			// The selection is cleared if it was among the removed rows and shifted up by the
			// removed count if it came after them.
			if (removed[0] != -1 && model.selectedSection == section) {
				// For example, removing 2 rows at row 1 clears a selection at row 2 and moves one
				// at row 5 to row 3.
				if (model.selectedItem >= row && model.selectedItem < row + removed[1]) {
					model.selectedItem = -1;
					model.selectedSection = -1;
				} else if (model.selectedItem >= row + removed[1]) {
					model.selectedItem -= removed[1];
				}
			}
			return removed;
		}
		KonyApplication.getLogger().log(2, "LuaCollectionView", "Invalid index to remove row at: " + row + " in  section "
				+ section + " in segment " + super.getTable(ATTR_WIDGET_ID));
		return result;
	}

	/**
	 * Inserts sections at index, where index equal to the section count appends. A widgetDataMap
	 * is required, and data without sections cannot take them. Templates collected during the
	 * insert are handed to the VM, and a selection at or after index moves down by the number of
	 * entries given.
	 */
	private void insertSectionsAt(LuaTable data, int index, Object animationArg) {
		if (index >= 0 && index <= sections.size()) {
			if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
				throw new LuaError(WIDGET_DATA_MAP_KEY + " is not set for the Segment widget " + toString(), 9999);
			}
			if (!model.hasSections && sections.size() > 0) {
				throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID)
						+ "' is invalid if it is already set with data having no sections", 9999);
			}
			LuaTable animation;
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
				}
				animation = (LuaTable) animationArg;
			} else {
				animation = null;
			}
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			model.hasSections = true;
			final int templateCount = templateWidgets != null ? templateWidgets.size() : 0;
			addSections(data.list, index, animation);
			if (templateCount != (templateWidgets != null ? templateWidgets.size() : 0)) {
				registerTemplateWidgetsFrom(templateCount);
			}
			if (model.selectedSection >= index) {
				model.selectedSection += data.list.size();
			}
			return;
		}
		KonyApplication.getLogger().log(0, "LuaCollectionView", "Invalid sectionIndex: " + index + " to add section at");
	}

	/**
	 * Removes up to count sections from index, always taking the section now at index, and
	 * releases their own header and footer templates. The range starts at the first section's
	 * position from getPosition with row -1 and covers each section's header, rows and footer;
	 * once built, it is laid out and notified as one range.
	 */
	private void removeSections(int index, int count, Object animationArg) {
		if (index >= 0 && index < sections.size() && count > 0 && count <= sections.size()) {
			LuaTable animation;
			if (animationArg != null) {
				if (!(animationArg instanceof LuaTable)) {
					throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
				}
				animation = (LuaTable) animationArg;
			} else {
				animation = null;
			}
			ArrayList<LuaWidget> removedTemplates = null;
			int firstPosition = 0;
			int removedCount = 0;
			for (int n = 0; n < count && index >= 0 && index < sections.size(); n++) {
				if (n == 0) {
					firstPosition = model.getPosition(index, -1);
				}
				final SectionEntry section = sections.get(index);
				updateSectionAnimations(section, animation);
				if (section.header != null) {
					final ContainerWidget template = section.header.template;
					if (template != null && template != headerTemplate) {
						removedTemplates = new ArrayList<>();
						removedTemplates.add(template);
						if (templateWidgets != null) {
							templateWidgets.remove(template);
						}
					}
				}
				if (section.footer != null) {
					final ContainerWidget template = section.footer.template;
					if (template != null && template != footerTemplate) {
						if (removedTemplates == null) {
							removedTemplates = new ArrayList<>();
						}
						removedTemplates.add(template);
						if (templateWidgets != null) {
							templateWidgets.remove(template);
						}
					}
				}
				if (removedTemplates != null) {
					CommonUtil.releaseWidgets(this, removedTemplates);
				}
				// In behavior 1 the stored selected item is dropped when it belongs to the removed
				// section.
				if (model.selectionBehavior == 1 && PositionMapper.indexOfItem(section.rows, model.selectedItemState) != -1) {
					model.selectedItemState = null;
				}
				sections.remove(index);
				adjustSelectionForRemovedSection(index);
				removedCount += (section.header != null ? 1 : 0) + section.rows.size() + (section.footer != null ? 1 : 0);
			}
			if (widgetState == KONY_WIDGET_RESTORE) {
				layoutManager.layoutChild(firstPosition, removedCount);
				adapter.notifyRangeRemoved(firstPosition, removedCount);
			}
		}
	}

	/**
	 * Applies visibility to the view once built, and always stores it so getWidget can apply it
	 * later.
	 */
	@Override
	public final void setVisibility(boolean visibility) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			collectionView.applyVisibility(toVisibility(visibility));
		}
		super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
	}

	/**
	 * Builds the list view once and returns the cached view afterwards. Building happens from
	 * backup state and follows a fixed order, noted below.
	 */
	@Override
	public final View getWidget() {
		if (widgetView != null) {
			return widgetView;
		}
		if (widgetState == KONY_WIDGET_BACKUP) {
			// The layout is read before the adapter and layout manager exist, since
			// updateLayoutManager picks the manager from model.layout.
			collectionView = new CollectionView(KonyMain.getActContext());
			Object prop = super.getTable(LAYOUT_KEY);
			if (prop != LuaNil.nil) {
				final Object layout = CommonUtil.convertToType(prop, 1);
				if (layout != null) {
					model.layout = ((Double) layout).intValue();
				}
				applyScrollDirection();
			}
			adapter = new ItemAdapter(model, this);
			collectionView.setAdapter(adapter);
			updateLayoutManager();
			// The default item animator is removed; ensureItemAnimator installs the collection's
			// own one when something needs animating.
			collectionView.setItemAnimator(null);
			if (widgetIdSet.isEmpty()) {
				registerAllTemplates();
			}
			prop = super.getTable(SKIN_KEY);
			if (prop != LuaNil.nil) {
				final DrawableStyle style = ThemeManager.resolveThemeStyle(prop);
				if (style != null) {
					collectionView.setSkin(style);
				}
			}
			prop = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if (prop != LuaNil.nil) {
				final boolean visibility = (Boolean) prop;
				collectionView.applyVisibility(toVisibility(visibility));
			}
			prop = super.getTable(ATTR_WIDGET_MARGIN);
			if (prop != LuaNil.nil) {
				collectionView.setMargins(convertMarginsToPixels(prop, parentWidget));
			}
			prop = super.getTable(ATTR_WIDGET_PADDING);
			if (prop != LuaNil.nil) {
				collectionView.setPaddings(convertPaddingToPixels(prop, parentWidget));
			}
			prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
			if (prop != LuaNil.nil) {
				final Object heightRef = CommonUtil.convertToType(prop, 1);
				if (heightRef != null) {
					heightReference = ((Double) heightRef).intValue();
				}
			}
			prop = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT);
			if (prop != LuaNil.nil) {
				final Object heightVal = CommonUtil.convertToType(prop, 1);
				if (heightVal != null) {
					containerHeight = ((Double) heightVal).floatValue();
					applyContainerHeight();
				}
			}
			// Item skins are loaded before data, so rows bind with them.
			loadSkinProperty(ITEM_SKIN_KEY);
			loadSkinProperty(ITEM_SELECTED_SKIN_KEY);
			loadSkinProperty(SECTION_HEADER_SKIN_KEY);
			loadSkinProperty(SECTION_FOOTER_SKIN_KEY);
			// Spacing goes to the divider that updateLayoutManager created above.
			applySpacing();
			// pull/push views
			prop = super.getTable(PULL_TO_REFRESH_VIEW_KEY);
			if (prop != LuaNil.nil) {
				setPullView(prop);
			}
			prop = super.getTable(RELEASE_TO_PULL_REFRESH_VIEW_KEY);
			if (prop != LuaNil.nil) {
				setPullReleaseView(prop);
			}
			prop = super.getTable(PUSH_TO_REFRESH_VIEW_KEY);
			if (prop != LuaNil.nil) {
				setPushView(prop);
			}
			prop = super.getTable(RELEASE_TO_PUSH_REFRESH_VIEW_KEY);
			if (prop != LuaNil.nil) {
				setPushReleaseView(prop);
			}
			prop = super.getTable(SCROLLING_EVENTS_KEY);
			if (prop != LuaNil.nil) {
				final LuaTable scrollingEvents = (LuaTable) prop;
				checkScrollingEvents(scrollingEvents);
				checkRefreshEvents(scrollingEvents);
				if (hasOnReachBeginning || hasOnReachEnd) {
					layoutManager.bindScrollCallback(scrollCallback);
				}
				if (hasOnPull || hasOnPush) {
					collectionView.setRefreshListener(scrollListener);
				}
			}
			prop = super.getTable(ON_ITEM_DISPLAY_KEY);
			if (prop != LuaNil.nil) {
				setLayoutCallback(prop);
			}
			if (super.getTable(ON_SCROLL_START_KEY) != LuaNil.nil || super.getTable(ON_SCROLLING_KEY) != LuaNil.nil
					|| super.getTable(ON_SCROLL_TOUCH_RELEASED_KEY) != LuaNil.nil
					|| super.getTable(ON_SCROLL_END_KEY) != LuaNil.nil) {
				collectionView.setScrollEventListener(this);
			}
			prop = super.getTable(ENABLE_REORDERING_KEY);
			if (prop != LuaNil.nil) {
				final Object result = CommonUtil.toBoolean(prop);
				if (result != null) {
					setReorderingEnabled((Boolean) result);
				} else {
					setReorderingEnabled(false);
				}
			}
			// the widget is in restore state from here on
			widgetState = KONY_WIDGET_RESTORE;
			// Offsets, data and selection come after the switch, since they act on the list only
			// in restore state, and populateData then notifies the adapter of the inserted rows.
			prop = super.getTable(REACHING_BEGINNING_OFFSET_KEY);
			if (prop != LuaNil.nil) {
				setReachingBeginningOffset(prop);
			}
			prop = super.getTable(REACHING_END_OFFSET_KEY);
			if (prop != LuaNil.nil) {
				setReachingEndOffset(prop);
			}
			populateData();
			applyScrollDirection();
			// Selection is applied after the data, because applySelection and applySelectedIndices
			// check indices against the rows.
			prop = super.getTable(SELECTED_ITEM_INDEX_KEY);
			if (prop != LuaNil.nil) {
				selectFromTable(prop, SELECTED_ITEM_INDEX_KEY);
			}
			prop = super.getTable(CONTENT_OFFSET_KEY);
			if (prop != LuaNil.nil) {
				setContentOffset((LuaTable) prop);
			}
			prop = super.getTable(CONTENT_SIZE_KEY);
			if (prop != LuaNil.nil) {
				applyContentSize((LuaTable) prop);
			}
			prop = super.getTable(SELECTED_ITEM_INDICES_KEY);
			if (prop != LuaNil.nil) {
				applySelectedIndices((prop != LuaNil.nil) ? (LuaTable) prop : null, SELECTED_ITEM_INDICES_KEY);
			}
			refreshAdapter();
			setWidgetEvents();
			prop = super.getTable(ATTR_WIDGET_HEIGHT);
			if (prop != LuaNil.nil) {
				// A height that parses to this dimension value leaves autogrowMode in charge, as
				// does no height at all; any other height turns autogrow off.
				if (FlexLayout.FlexMath.parseDimension(prop) == 9221120237041090560L) {
					applyAutogrowMode();
				} else {
					setAutogrow(false);
				}
			} else {
				applyAutogrowMode();
			}
			if (KonyMain.idForAutomationEnabled) {
				setWidgetID(collectionView);
			}
		}
		collectionView.prepare();
		widgetView = collectionView;
		return widgetView;
	}

	@Override
	public final LuaWidget getParent() {
		return parentWidget;
	}

	@Override
	public final Object getProperty(String key) {
		return super.getTable(key);
	}

	/**
	 * Declares skin, header skin and footer skin as table-typed properties.
	 */
	@Override
	public final Hashtable getProperties() {
		Hashtable prop = new Hashtable<>();
		prop.put(ATTR_WIDGET_SKIN, "table");
		prop.put(SECTION_HEADER_SKIN_KEY, "table");
		prop.put(SECTION_FOOTER_SKIN_KEY, "table");
		return prop;
	}

	@Override
	public final String getID() {
		return super.getTable(ATTR_WIDGET_ID).toString();
	}

	/**
	 * Reconverts padding and margin, whose pixel values depend on the parent, and reapplies
	 * container height and height after a rotation; nothing happens before the view is built.
	 */
	@Override
	public final void handleOrientationChange(final int deviceOrientation) {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		Object ometh = super.getTable(ATTR_WIDGET_PADDING);
		if (ometh != null && ometh != LuaNil.nil) {
			collectionView.setPaddings(convertPaddingToPixels(ometh, parentWidget));
		}
		ometh = super.getTable(ATTR_WIDGET_MARGIN);
		if (ometh != null && ometh != LuaNil.nil) {
			collectionView.setMargins(convertMarginsToPixels(ometh, parentWidget));
		}
		applyContainerHeight();
		setHeight();
	}

	private WidgetDataSource createWidgetDataSource() {
		return new ItemDataProvider();
	}

	private SegUIDataChangeListener createDataChangeHandler() {
		return new DataChangeListener();
	}

	private TemplateTouchListener createTemplateRecycleListener() {
		return new TemplateCleanup();
	}

	/**
	 * Copies each keyed value of data onto child through setTable. visible and isVisible both set
	 * isVisible, an i18n label key is translated into label text, and JSNull becomes null so the
	 * property is cleared.
	 */
	private static void copyBindValues(LuaTable child, LuaTable data) {
		final Enumeration e = data.map.keys();
		while (e.hasMoreElements()) {
			final String key = ((String) e.nextElement()).intern();
			if (key == ATTR_WIDGET_VISIBLE || key == ATTR_WIDGET_ISVISIBLE) {
				child.setTable(ATTR_WIDGET_ISVISIBLE, data.getTable(key));
			} else if (key == ATTR_WIDGET_ENABLE) {
				child.setTable(ATTR_WIDGET_ENABLE, data.getTable(key));
			} else if (key == ATTR_WIDGET_Label_I18NKEY) {
				child.setTable(ATTR_WIDGET_LABEL, AppSettings.getInstance(KonyMain.getAppContext())
						.getLocalizedValue(new Object[]{data.getTable(key)}));
			} else {
				final Object value = data.getTable(key);
				if (value == JSNull.jsNull) {
					child.setTable(key, null);
				} else {
					child.setTable(key, value);
				}
			}
		}
	}

	/**
	 * Computes the flex layout parameters of the item at the given position using a cached template clone.
	 */
	protected final FlexLayoutParams getItemFlexParams(int position) {
		final ItemState item = model.getItem(position);
		if (templateCache == null) {
			templateCache = new Hashtable<>();
		}
		// Clones are cached per view type, so items of one type share a clone; each call resets it
		// to the item's template and applies only that item's template-level values, so values of
		// an earlier item do not leak.
		final int viewType = adapter.getItemViewType(position);
		final Object cached = templateCache.get(viewType);
		ContainerWidget clone;
		if (cached != null) {
			clone = (ContainerWidget) cached;
		} else {
			clone = (ContainerWidget) item.template.getWrappedWidget(null);
			templateCache.put(viewType, clone);
		}
		final Hashtable map = ((LuaTable) item.data).map;
		final String id = (String) clone.getTable(ATTR_WIDGET_ID);
		clone.resetFlexParams(item.template);
		final Object templateData = map.get(id);
		if (templateData instanceof LuaTable) {
			copyBindValues(clone, (LuaTable) templateData);
		}
		// flexParams are cleared so setFlexLayoutParams computes them afresh from the bound
		// values.
		clone.flexParams = null;
		clone.setFlexLayoutParams();
		return clone.flexParams;
	}

	/**
	 * Binds one row's data to a view: the holder's widget clone when a holder is given, otherwise
	 * the template. For each registered id in the widget, the properties recorded for its type are
	 * reset to the template's values, listeners are attached and the row value found through
	 * widgetDataMap is applied, as a property table or as the default property. The container is
	 * then reset and given the values keyed by its own id.
	 */
	protected final void bindRow(CollectionAdapter.CollectionViewHolder holder, Hashtable row,
			ContainerWidget rtemplate) {
		ContainerWidget template;
		if (holder != null) {
			template = holder.widget;
		} else {
			template = rtemplate;
		}
		template.inBindState = true;
		template.setWidgetInSegUIEventListener(dataSource, template);
		final Hashtable widgetDataMap = this.widgetDataMap.map;
		for (String id : widgetIdSet) {
			final Object currentChild = template.getTable(id);
			if (currentChild != null && currentChild != LuaNil.nil) {
				final LuaTable child = (LuaTable) currentChild;
				final LuaWidget childWidget = (LuaWidget) child;
				// keeps skin details intact for input widgets
				childWidget.inBindState = true;
				if (this.widgetTypeProps != null) {
					final Object templateTable = rtemplate.getTable(id);
					if (templateTable != null && templateTable != LuaNil.nil) {
						final LuaWidget.SegUIWidgetType type = childWidget.getSegUIWidgetType();
						if (childWidget.flexParams == null) {
							childWidget.setFlexLayoutParams();
						}
						ViewTransforms.resetRotation(childWidget.getWidget());
						final LuaWidget templateWidget = (LuaWidget) templateTable;
						childWidget.resetWidget(templateWidget, this.widgetTypeProps.get(type));
						childWidget.resetFlexParams(templateWidget);
					}
				}
				childWidget.setWidgetInSegUIEventListener(dataSource, template);
				final Object key = widgetDataMap.get(id);
				if (key != null) {
					// A data change holder is attached once per widget, tying it to the holder's
					// item view and the row key so DataChangeListener can write changes back.
					if (childWidget.mSegUIWidgetDataChangeHolder == null && holder != null) {
						final SegUIDataChangeHolder dataChangeHolder = new SegUIDataChangeHolder(holder.itemView, key);
						dataChangeHolder.widget = template;
						childWidget.setWidgetInSegUIDataChageListener(dataChangeListener, dataChangeHolder);
					}
					if (child instanceof com.solvavo.api.ui.Image2Widget && holder == null) {
						childWidget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
					}
					final Object dataFortheKey = row.get(key);
					// Rows without a value for this key keep the template's values set by the
					// reset above.
					if (dataFortheKey == null || dataFortheKey == LuaNil.nil) {
						continue;
					}
					final boolean isTable = dataFortheKey instanceof LuaTable;
					if (isTable) {
						copyBindValues(child, (LuaTable) dataFortheKey);
					} else {
						child.setTable(childWidget.getWidgetDefaultProperty(), dataFortheKey);
					}
					// An empty string hides a visible widget unless it is an input widget; any
					// other value shows it.
					if ((Boolean) child.getTable(ATTR_WIDGET_ISVISIBLE)) {
						if (dataFortheKey.equals("") && !childWidget.isInputWidget()) {
							childWidget.setVisibility(false);
						} else {
							childWidget.setVisibility(true);
						}
					}
					if (isTable) {
						updateResetPropsToSegmentWidgets(childWidget, (LuaTable) dataFortheKey);
					}
				}
				childWidget.inBindState = false;
			}
		}
		final String adapterId = (String) template.getTable(ATTR_WIDGET_ID);
		final Map<LuaWidget.SegUIWidgetType, HashSet<String>> widgetTypeProps = this.widgetTypeProps;
		if (widgetTypeProps != null) {
			final HashSet<String> props = widgetTypeProps.get(template.getSegUIWidgetType());
			if (props != null) {
				ViewTransforms.resetRotation(template.getWidget());
				template.resetWidget(rtemplate, props);
			}
			template.resetFlexParams(rtemplate);
		}
		// Without a table for the container, an empty table is used, so no property is recorded.
		Object properties = row.get(adapterId);
		if (properties instanceof LuaTable) {
			copyBindValues(template, (LuaTable) properties);
		} else {
			properties = new LuaTable();
		}
		updateResetPropsToSegmentWidgets(template, (LuaTable) properties);
		if (template.mSegUIWidgetDataChangeHolder == null && holder != null) {
			final SegUIDataChangeHolder dataChangeHolder = new SegUIDataChangeHolder(holder.itemView, adapterId);
			dataChangeHolder.widget = template;
			template.setWidgetInSegUIDataChageListener(dataChangeListener, dataChangeHolder);
		}
		template.inBindState = false;
	}

	/**
	 * Current scroll offset converted from px to dp, or null before the view and layout manager
	 * exist.
	 */
	final LuaTable getContentOffset() {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			if (layoutManager != null) {
				final int x = layoutManager.getScrollOffsetX();
				final int y = layoutManager.getScrollOffsetY();
				final LuaTable contentOffset = new LuaTable(2, 0);
				contentOffset.setTable("x", CommonUtil.pxToDp(x));
				contentOffset.setTable("y", CommonUtil.pxToDp(y));
				return contentOffset;
			}
		}
		return null;
	}

	/**
	 * Scrolls by the parsed x and y dimensions; ignored before the view exists.
	 */
	private void setContentOffset(LuaTable offset) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			final long x = FlexLayout.FlexMath.parseDimension(offset.getTable("x"));
			final long y = FlexLayout.FlexMath.parseDimension(offset.getTable("y"));
			layoutManager.scrollRangeBy(x, y);
		}
	}

	void applyContentSize(final LuaTable sizeTable) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null && model.layout == 3) {
			collectionView.setContentSize(sizeTable);
		}
	}

	/**
	 * Passes the beginning offset to the layout manager; a missing coordinate counts as 0.
	 */
	private void setReachingBeginningOffset(final Object offset) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			long x = 0L;
			long y = 0L;
			if (offset instanceof LuaTable) {
				final LuaTable offsetTable = (LuaTable) offset;
				final Object tmpX = offsetTable.getTable("x");
				if (tmpX != LuaNil.nil) {
					x = FlexLayout.FlexMath.parseDimension(tmpX);
				}
				final Object tmpY = offsetTable.getTable("y");
				if (tmpY != LuaNil.nil) {
					y = FlexLayout.FlexMath.parseDimension(tmpY);
				}
			}
			layoutManager.fillRange(x, y);
		}
	}

	/**
	 * Passes the end offset to the layout manager; a missing coordinate counts as -1.
	 */
	private void setReachingEndOffset(final Object offset) {
		if (widgetState != KONY_WIDGET_BACKUP && collectionView != null) {
			long x = -1L;
			long y = -1L;
			if (offset instanceof LuaTable) {
				final LuaTable offsetTable = (LuaTable) offset;
				final Object tmpX = offsetTable.getTable("x");
				if (tmpX != LuaNil.nil) {
					x = FlexLayout.FlexMath.parseDimension(tmpX);
				}
				final Object tmpY = offsetTable.getTable("y");
				if (tmpY != LuaNil.nil) {
					y = FlexLayout.FlexMath.parseDimension(tmpY);
				}
			}
			layoutManager.trimRange(x, y);
		}
	}

	/**
	 * Installs a CollectionItemAnimator once, from SDK level 14 on, and hands it the current
	 * animationState; nothing happens before the view is built.
	 */
	private void ensureItemAnimator() {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		if (KonyMain.sdkVersion >= 14 && itemAnimator == null) {
			itemAnimator = new CollectionItemAnimator(this, collectionView, model);
			collectionView.setItemAnimator(itemAnimator);
		}
		itemAnimator.setCallback(animationState);
	}

	/*
	 * Creates the item animator when there is something to animate: a pending animation state,
	 * new data without a bound holder, a flex row with add/remove animations, or model animations.
	 */
	private void updateAnimations(CollectionAdapter.CollectionViewHolder holder, ItemState item) {
		if (animationState != null || holder == null && item == null
				|| item != null && holder != null && holder.widget instanceof FlexLayout2
						&& (item.addAnimation != null || item.removeAnimation != null)
				|| holder != null && model.animation != null) {
			ensureItemAnimator();
		}
	}

	/**
	 * After a widget animation, a built list is redrawn so items show their final state.
	 */
	@Override
	public final void onWidgetAnimationEnd() {
		super.onWidgetAnimationEnd();
		if (widgetState == KONY_WIDGET_RESTORE && layoutManager != null) {
			refreshAdapter();
		}
	}

	/**
	 * Releases the view and what depends on it and returns to backup state, so the next getWidget
	 * builds a new view from the stored properties. Does nothing when already in backup.
	 */
	@Override
	public final void cleanup() {
		if (widgetState == KONY_WIDGET_BACKUP) {
			return;
		}
		super.cleanup();
		if (this.collectionView != null) {
			this.collectionView.release();
			this.touchHandler = null;
			this.collectionView = null;
			this.itemAnimator = null;
			this.reorderHandler = null;
			this.itemTouchHelper = null;
		}
		if (leadingItems != null) {
			for (ItemState item : leadingItems) {
				if (item.template != null) {
					item.template.cleanup();
				}
			}
			leadingItems.clear();
			leadingItems = null;
		}
		if (trailingItems != null) {
			for (ItemState item : trailingItems) {
				if (item.template != null) {
					item.template.cleanup();
				}
			}
			trailingItems.clear();
			trailingItems = null;
		}
		// Adapter widgets are cleared only when the widget was in restore state.
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (adapter != null) {
				adapter.clearWidgets();
			}
		}
		if (pullWidget != null) {
			pullWidget.cleanup();
			pullWidget.flexParams = null;
			pullView = null;
		}
		if (pullReleaseWidget != null) {
			pullReleaseWidget.cleanup();
			pullReleaseWidget.flexParams = null;
			pullReleaseView = null;
		}
		if (pushWidget != null) {
			pushWidget.cleanup();
			pushWidget.flexParams = null;
			pushView = null;
		}
		if (pushReleaseWidget != null) {
			pushReleaseWidget.cleanup();
			pushReleaseWidget.flexParams = null;
			pushReleaseView = null;
		}
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public final String toString() {
		return "CollectionView: " + super.getTable(ATTR_WIDGET_ID);
	}

	/**
	 * A containerHeight of -1 means no explicit height was given.
	 */
	private boolean hasCustomHeight() {
		return containerHeight != -1.0F;
	}

	/**
	 * With height reference 1, the height is a percentage of parentHeight, or of ap() when parentHeight is -1; with
	 * reference 2 it is a percentage of ao(). A negative percentage matches the parent when
	 * allowed, and otherwise wraps its content as -2. Inside a flex parent nothing is done.
	 */
	@Override
	protected final void applyContainerHeight() {
		if (isParentTypeFlex()) {
			return;
		}
		final int heightReference = this.heightReference;
		if (heightReference != 1) {
			if (heightReference == 2) {
				if (this.containerHeight >= 0.0F) {
					// For example, ao() of 1000 and containerHeight of 40 give a height of 400.
					final int preferred = (int) (KonyMain.getActContext().getScreenHeight() * this.containerHeight / 100.0F);
					collectionView.applyHeight(preferred);
					return;
				}
				if (this.containerHeight < 0.0F && matchParentHeight) {
					collectionView.applyHeight(-1);
					return;
				}
				collectionView.applyHeight(-2);
			}
			return;
		}
		// For example, a parentHeight of 800 with containerHeight 25 gives a height of 200.
		if (this.containerHeight >= 0.0F) {
			float totalHeight;
			if (parentHeight != -1) {
				totalHeight = parentHeight;
			} else {
				totalHeight = KonyMain.getActContext().getContentHeight();
			}
			final int preferred = (int) (totalHeight * this.containerHeight / 100.0F);
			collectionView.applyHeight(preferred);
			return;
		}
		if (this.containerHeight < 0.0F && matchParentHeight && !hasCustomHeight()) {
			collectionView.applyHeight(-1);
			return;
		}
		collectionView.applyHeight(-2);
	}

	/**
	 * Calls the script function stored under the event name with this widget; errors are logged
	 * and not rethrown.
	 */
	@Override
	public final void fireEvent(String aEvent) {
		final Object onEvent = super.getTable(aEvent);
		if (onEvent != LuaNil.nil) {
			try {
				((Function) onEvent).execute(new Object[]{this});
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaCollectionView", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * True only when the template's autogrowMode converts to 1.
	 */
	public static boolean hasAutogrow(ContainerWidget rowTemplate) {
		final Object v = rowTemplate.getTable("autogrowMode");
		if (v != LuaNil.nil) {
			final Object result = CommonUtil.convertToType(v, 1);
			if (result != null && 1 == ((Double) result).intValue()) {
				return true;
			}
		}
		return false;
	}

	/** A row widget that an animation changed: its row is laid out again. */
	public final void onWidgetUpdated(LuaWidget widget) {
		final View view = widget.getWidget();
		if (view != null) {
			view.requestLayout();
		}
	}

	/**
	 * Lets the layout manager detach the widget's view from the list.
	 */
	public final void removeChildView(LuaWidget view) {
		layoutManager.detachChildView(view.getWidget());
	}

	/**
	 * Maps the defaultUnitSize unit %, dp or px, in any case, to its unit constant; a missing or
	 * other unit keeps FlexMath.DEFAULT_UNIT.
	 */
	public final long getDefaultUnitSize() {
		final Object dsize = super.getTable("defaultUnitSize");
		long unitSize = FlexLayout.FlexMath.DEFAULT_UNIT;
		final Object resultType = CommonUtil.convertToType(dsize, 2);
		if (resultType != LuaNil.nil && resultType != null) {
			final String unit = (String) resultType;
			if (unit.equalsIgnoreCase("%")) {
				unitSize = 1L << 29;
			} else if (unit.equalsIgnoreCase("dp")) {
				unitSize = 1L << 28;
			} else if (unit.equalsIgnoreCase("px")) {
				unitSize = 3L << 28;
			}
		}
		return unitSize;
	}

	/**
	 * Creates the touch listener and the list's touch handler once each; calling getWidget builds
	 * the view when it does not yet exist.
	 */
	@Override
	public final void setTouchListener() {
		if (touchListener == null) {
			touchListener = new CollectionTouchListener(this);
			getWidget().setOnTouchListener(touchListener);
		}
		if (touchHandler == null) {
			final CollectionTouchHandler handler = new CollectionTouchHandler(this);
			touchHandler = handler;
			collectionView.touchHandler = handler;
		}
	}

	@Override
	public final LuaTable getRowByIndex(int sectionIndex, int rowIndex) {
		return null;
	}

	@Override
	public final void removeRowAt(int rowIndex, int sectionIndex, Object animation) {
	}

	@Override
	public final void setAnimations(Object[] args) {
	}

	@Override
	public final void animateRows(Object[] args) {
	}

	@Override
	public final LuaTable searchText(LuaTable first, LuaTable second) {
		return null;
	}

	@Override
	public final void removeSectionAt(int sectionIndex, Object animation) {
	}

	@Override
	public final boolean canPropagateChildrenToParent() {
		return false;
	}

	@Override
	public final LuaWidget getChildWidget(String id) {
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public final String getType() {
		return "CollectionView";
	}

	@Override
	public final int getWidth() {
		return 0;
	}

	@Override
	public final void resetSwipeMove(Object args, Object argsTwo) {
	}

	@Override
	public final void setEnabled(boolean enable) {
	}

	@Override
	public final void setFocus() {
	}

	@Override
	public final void setFontColor(Object[] colorTable) {
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public final void setWeight() {
	}

	@Override
	public final void setWidth(int width) {
	}

	@Override
	public final LuaTable getFirstVisibleRow() {
		return null;
	}

	@Override
	public final LuaTable getLastVisibleRow() {
		return null;
	}

	@Override
	public final void clearSearch() {
	}

	@Override
	public final LuaTable getUpdatedSearchResults() {
		return null;
	}

	/**
	 * Tracks one drag at a time for ItemTouchHelper: it records the start indices, moves rows in
	 * the adapter's model as the drag passes others, and on drop makes the end row the selection
	 * and posts the reorder callback with start and end indices.
	 */
	final class ReorderCallback implements ReorderHandler {

		private CollectionView2 outer = CollectionView2.this;

		/**
		 * -1 while no drag is in progress.
		 */
		private int dragState = -1;

		private int dragStartPos = -1;

		private int dragCurrentPos = -1;

		private int[] dragStartIndices = null;

		private int[] dragEndIndices = null;

		@Override
		public final boolean canMove(int adapterPosition) {
			// only rows can be moved, not headers or footers
			final int[] indices = outer.model.getIndices(adapterPosition);
			return indices != null && indices[1] != -1;
		}

		@Override
		public final int getDragState() {
			return dragState;
		}

		@Override
		public final void setDragState(int state, int start, int currentPos) {
			dragState = state;
			dragStartPos = start;
			dragCurrentPos = currentPos;
		}

		@Override
		public final void onDragEvent(int what, int param1, int param2) {
			// what 0 starts a drag at param1, 1 moves from param1 to param2, 2 ends it; other
			// values are ignored.
			switch (what) {
				case 0:
					dragStartIndices = outer.model.getIndices(param1);
					break;
				case 1: {
					final CollectionAdapter adapter = outer.adapter;
					final int[] from = adapter.adapterConfig.getIndices(param1);
					final int[] to = adapter.adapterConfig.getIndices(param2);
					if (from != null && to != null) {
						adapter.adapterConfig.moveItem(from, to);
						adapter.notifyItemMoved(param1, param2);
					}
					break;
				}
				case 2: {
					dragState = -1;
					// The drop position is the last one given to setDragState.
					final int[] endIndices = dragEndIndices = outer.model.getIndices(dragCurrentPos);
					if (dragStartIndices == null || endIndices == null) {
						return;
					}
					outer.model.selectedSection = dragEndIndices[0];
					outer.model.selectedItem = dragEndIndices[1];
					if (outer.reorderFunction == null) {
						return;
					}
					final LuaTable start = new LuaTable(2, 0);
					start.setTable(SECTION_INDEX_KEY, CommonUtil.getCachedNumber(dragStartIndices[0]));
					// Each index table holds sectionIndex and, for rows, itemIndex.
					if (dragStartIndices[1] != -1) {
						start.setTable(ITEM_INDEX_KEY, CommonUtil.getCachedNumber(dragStartIndices[1]));
					}
					final LuaTable end = new LuaTable(2, 0);
					end.setTable(SECTION_INDEX_KEY, CommonUtil.getCachedNumber(dragEndIndices[0]));
					if (dragEndIndices[1] != -1) {
						end.setTable(ITEM_INDEX_KEY, CommonUtil.getCachedNumber(dragEndIndices[1]));
					}
					// The callback runs through the VM handler as message what 1, with the
					// function in obj and this widget, start and end under key0 to key2.
					final Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = (Function) outer.reorderFunction;
					final Bundle b = new Bundle(3);
					b.putSerializable("key0", outer);
					b.putSerializable("key1", start);
					b.putSerializable("key2", end);
					msg.setData(b);
					KonyMain.getActContext();
					KonyMain.getVmHandler().sendMessage(msg);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Adapter over the model that binds rows through bindRow, hands pending item animations to
	 * holders, clears them when views leave, and reports selections to script through
	 * itemSelectFunction.
	 */
	final class ItemAdapter extends CollectionAdapter {

		private CollectionView2 outer = CollectionView2.this;

		public ItemAdapter(PositionMapper model, CollectionView2 owner) {
			super(model, owner);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((CollectionViewHolder) holder, position);
		}

		@Override
		public final void onViewAttachedToWindow(RecyclerView.ViewHolder rholder) {
			final CollectionViewHolder holder = (CollectionViewHolder) rholder;
			super.onViewAttachedToWindow(holder);
			outer.updateAnimations(holder, null);
			// animate views that appear while scrolling
			if (outer.collectionView.getScrollState() != 0 && outer.itemAnimator != null && holder.widget != null
					&& !holder.widget.hasAnimation()) {
				KonyApplication.getLogger().log(0, "LuaCollectionView",
						"Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
				outer.itemAnimator.applyAnimation(model.animation, holder);
			}
		}

		@Override
		public final void onViewDetachedFromWindow(RecyclerView.ViewHolder rholder) {
			final CollectionViewHolder holder = (CollectionViewHolder) rholder;
			super.onViewDetachedFromWindow(holder);
			releaseViewHolder(holder);
		}

		@Override
		public final void onViewRecycled(RecyclerView.ViewHolder rholder) {
			final CollectionViewHolder holder = (CollectionViewHolder) rholder;
			super.onViewRecycled(holder);
			releaseViewHolder(holder);
		}

		@Override
		public final CollectionViewHolder createHolder(ViewGroup parent, int viewType) {
			return super.createHolder(parent, viewType);
		}

		/**
		 * Stops running animations and clears every animation field, so a recycled holder starts
		 * clean.
		 */
		private void releaseViewHolder(CollectionViewHolder holder) {
			if (holder != null && holder.widget != null && holder.widget.hasAnimation()) {
				holder.widget.cleanAnimations(true);
			}
			holder.updateAnimation = null;
			holder.removeAnimation = null;
			holder.addAnimation = null;
			holder.ownerIndex = null;
			holder.animationType = -1;
		}

		@Override
		public final void bindHolder(CollectionViewHolder holder, int position) {
			super.bindHolder(holder, position);
			if (holder.itemView instanceof FlexLayout) {
				final FlexLayout itemView = (FlexLayout) holder.itemView;
				itemView.setInCollection(true);
				// Without autogrow, an item may use the list's measured height as its available
				// height.
				if (!model.autogrow) {
					itemView.setAvailableHeight(outer.collectionView.getMeasuredHeight());
				}
			}
			final ItemState item = model.getItem(position);
			// A holder with no old position gets the item's pending animation: add for additions,
			// update otherwise.
			if (holder.getOldPosition() == -1) {
				if (item.animationType == 0) {
					holder.addAnimation = item.addAnimation;
					holder.animationType = 0;
				} else {
					holder.updateAnimation = item.updateAnimation;
					holder.animationType = 2;
				}
			}
			// Rows bound while the list scrolls get the model's animation.
			if (outer.collectionView.getScrollState() != 0) {
				outer.updateAnimations(holder, item);
				if (outer.itemAnimator != null && holder.widget != null) {
					outer.itemAnimator.applyAnimation(model.animation, holder);
				}
			}
		}

		@Override
		protected final void bindRowData(CollectionViewHolder holder, Hashtable rowData,
				ContainerWidget rowTemplate) {
			outer.bindRow(holder, rowData, rowTemplate);
		}

		/**
		 * Posts the selection to the VM thread as message what 1 carrying itemSelectFunction; key0
		 * to key3 become execute's arguments, and DropMultipleTaps is set to true.
		 */
		@Override
		protected final void onItemSelected(int sectionIndex, int itemIndex, boolean selectIndication) {
			final CollectionView2 ownerWidget = this.outer;
			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = ownerWidget.itemSelectFunction;
			final Bundle b = new Bundle(4);
			b.putSerializable("key0", ownerWidget);
			b.putSerializable("key1", sectionIndex);
			b.putSerializable("key2", itemIndex);
			b.putSerializable("key3", selectIndication);
			b.putSerializable("DropMultipleTaps", Boolean.TRUE);
			msg.setData(b);
			KonyMain.getVmHandler().sendMessage(msg);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			return super.createHolder(parent, viewType);
		}
	}

	/**
	 * Bound to the layout manager when reach callbacks are present.
	 */
	public interface ScrollCallback {
		void onBottomReached(int bottomPosition);

		void onTopReached(int topPosition);
	}

	/**
	 * Recycle listener assigned to every template that rows, headers or footers use.
	 */
	final class TemplateCleanup implements TemplateTouchListener {

		private CollectionView2 outer = CollectionView2.this;

		@Override
		public final void onTemplateTouch(FlexLayout2 template) {
			// the flag is cleared on the outermost template container
			ContainerWidget staleTemplate;
			// The empty loop body only climbs parents while the parent is a ContainerWidget.
			for (staleTemplate = template; staleTemplate.getParent() instanceof ContainerWidget;
					staleTemplate = (ContainerWidget) staleTemplate.getParent()) {
			}
			staleTemplate.hasTemplateTouch_Dolayout_Registered = null;
		}
	}

	/**
	 * Writes changes made on a bound widget back into its row data, so rebinding the row keeps
	 * them, and records the changed properties for later resets.
	 */
	final class DataChangeListener implements SegUIDataChangeListener {

		private CollectionView2 outer = CollectionView2.this;

		@Override
		public final void onDataChanged(LuaWidget widget, SegUIDataChangeHolder holder, LuaTable bindData) {
			if (holder == null && widget instanceof com.solvavo.api.ui.Image2Widget) {
				return;
			}
			final CollectionAdapter.CollectionViewHolder vholder = (CollectionAdapter.CollectionViewHolder) holder.view
					.getTag();
			if (vholder == null) {
				return;
			}
			final int adapterPosition = vholder.getAdapterPosition();
			final int[] indices = outer.model.getIndices(adapterPosition);
			if (indices != null) {
				final SectionEntry sentry = outer.sections.get(indices[0]);
				final Vector rentries = sentry.rows;
				final int itemIndex = indices[1];
				if (itemIndex >= -1 && itemIndex < rentries.size()) {
					// -1 refers to the section header
					final LuaTable rowData = (LuaTable) (indices[1] == -1 ? sentry.header
							: ((ItemEntry) rentries.get(indices[1])).item).data;
					// A table value is merged with the change and stored back, and the template's
					// properties are collected again.
					final Object o = rowData.getTable(holder.key);
					if (o instanceof LuaTable) {
						copyBindValues((LuaTable) o, bindData);
						holder.setDefaultValue(widget, o);
						rowData.setTable(holder.key, holder.properties);
						outer.collectWidgetProperties((ContainerWidget) holder.widget, rowData.map);
						return;
					}
					// For a plain value, an input widget whose default property changed stores its
					// current value as the row's value.
					if (widget.isInputWidget()) {
						final String property = widget.getWidgetDefaultProperty();
						if (bindData.getTable(property) != LuaNil.nil) {
							rowData.setTable(holder.key, widget.getWidgetDefaultPropertyValue(property));
						}
					}
					if (bindData instanceof LuaTable) {
						final Enumeration e = bindData.map.keys();
						while (e.hasMoreElements()) {
							final String prop = ((String) e.nextElement()).intern();
							outer.addWidgetProperty(widget.getSegUIWidgetType(), prop);
						}
					}
				}
			}
		}

		@Override
		public final void onPropertyChanged(LuaWidget.SegUIWidgetType type, String property) {
			outer.addWidgetProperty(type, property);
		}
	}

	/**
	 * Answers the row context of a widget in a bound row: its section, its item index for rows,
	 * and this widget as widgetInfo. Widgets that resolve to no row get an empty table.
	 */
	final class ItemDataProvider implements WidgetDataSource {

		private CollectionView2 outer = CollectionView2.this;

		@Override
		public final LuaTable getRowContext(ContainerWidget widget, boolean modifyIndex) {
			LuaTable widgetData;
			if (widget.isLocked()) {
				widgetData = resolveItemTable(widget.getWidget(), modifyIndex);
			} else if (widget.isActive()) {
				// common widgets can also resolve the owning item
				widgetData = resolveItemTable(widget.getWidget(), false);
			} else {
				widgetData = null;
			}
			if (widgetData == null) {
				return new LuaTable();
			}
			if (!widget.isJsObjectCloneCreated()) {
				WidgetCloner.cloneTemplate(widget, outer);
			}
			return widgetData;
		}

		private LuaTable resolveItemTable(final View v, final boolean modifyIndex) {
			final Object o = v.getTag();
			LuaTable itemTable = null;
			if (o == null) {
				return null;
			}
			if (o instanceof Integer) {
				// the tag holds the adapter position directly
				final int position = (Integer) o;
				final int[] indices = outer.model.getIndices(position);
				if (indices == null) {
					return null;
				}
				final LuaTable positionTable = new LuaTable();
				positionTable.setTable(SECTION_INDEX_KEY, new Double(indices[0]));
				if (indices[1] != -1) {
					positionTable.setTable(ITEM_INDEX_KEY, new Double(indices[1]));
				}
				positionTable.setTable("widgetInfo", outer);
				return positionTable;
			}
			// Otherwise the tag is the view holder; with modifyIndex the resolved row also becomes
			// the selection.
			final int adapterPosition = ((CollectionAdapter.CollectionViewHolder) o).getAdapterPosition();
			final int[] indices = outer.model.getIndices(adapterPosition);
			if (indices != null) {
				if (modifyIndex) {
					outer.model.selectedSection = indices[0];
					outer.model.selectedItem = indices[1];
				}
				itemTable = new LuaTable();
				itemTable.setTable(SECTION_INDEX_KEY, new Double(indices[0]));
				if (indices[1] != -1) {
					itemTable.setTable(ITEM_INDEX_KEY, new Double(indices[1]));
				}
				itemTable.setTable("widgetInfo", outer);
			}
			return itemTable;
		}
	}

	/**
	 * Runs on the VM thread with [widget, section, item, selectIndication]: stores the selection,
	 * then calls onItemSelect with the indices replaced in place by cached numbers.
	 */
	final class ItemSelectFunction extends Function {

		private CollectionView2 outer = CollectionView2.this;

		@Override
		public final Object[] execute(Object[] obj) throws Exception {
			final int sectionIndex = (Integer) obj[1];
			final int itemIndex = (Integer) obj[2];
			final boolean selectIndication = (Boolean) obj[3];
			outer.model.selectedSection = sectionIndex;
			outer.model.selectedItem = itemIndex;
			final Object itemSelectFunc = CollectionView2.super.getTable(ON_ITEM_SELECT_KEY);
			if (itemSelectFunc != LuaNil.nil) {
				obj[1] = CommonUtil.getCachedNumber(sectionIndex);
				obj[2] = CommonUtil.getCachedNumber(itemIndex);
				((Function) itemSelectFunc).execute(obj);
			}
			return null;
		}
	}

	/**
	 * Callback with the position of an item being displayed.
	 */
	public interface ItemCallback {
		void onItemDisplay(int position);
	}
}
