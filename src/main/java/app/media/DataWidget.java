/*
 * Keeps a segment's rows as a Vector of DataSection objects and keeps that Vector in step with
 * script calls. The data methods validate indexes, change the sections through subclass hooks,
 * then call refresh, which rebuilds the native view only once it exists (widgetState RESTORE).
 * getWidget builds the view lazily through pK, which switches to RESTORE and then loads and
 * rebuilds the rows. setTable stores a property, updates the cached template, data map, handler or
 * selection mode, and once the view is shown posts the change to the main thread. getTable of
 * "data" rebuilds the script's data from the sections, so a read reflects every operation made
 * since.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of the segment widgets that show their rows in a view of their own (the page view and
 * the cover flow): the property keys, the sections and rows made from the script's data, the row
 * templates and their binding through widgetDataMap, and the data operations that scripts call.
 * SegmentedWidget keeps the flat row index over these sections; the subclass builds the view (pK)
 * and rebuilds it from the sections (rebuildSections).
 */
public abstract class DataWidget extends LuaWidget implements SegmentWidget {
    private static final String TAG = "LuaSegUI2";

    /**
     * setTable compares keys to these constants by reference (==). A key matches only when it is
     * the same interned string, which is why bindData interns its keys.
     */
    public static final String downloadModeKey = "downloadMode";
    public static final String groupCellsKey = "groupCells";
    public static final String needPageIndicatorKey = "needPageIndicator";
    public static final String pageOffDotImageKey = "pageOffDotImage";
    public static final String pageOnDotImageKey = "pageOnDotImage";
    public static final String rowFocusSkinKey = "rowFocusSkin";
    public static final String rowSkinKey = "rowSkin";
    public static final String screenLevelWidgetKey = "screenLevelWidget";
    public static final String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static final String separatorColorKey = "separatorColor";
    public static final String separatorRequiredKey = "separatorRequired";
    public static final String separatorThicknessKey = "separatorThickness";
    public static final String showScrollbarsKey = "showScrollbars";
    public static final String viewTypeKey = "viewType";
    public static final String dataKey = "data";
    public static final String alternateRowSkinKey = "alternateRowSkin";
    public static final String containerHeightKey = "containerHeight";
    public static final String selectionIndicatorKey = "selectionIndicator";
    public static final String widgetSkinKey = "widgetSkin";
    public static final String onSwipeKey = "onSwipe";
    public static final String onRowClickKey = "onRowClick";
    public static final String rowTemplateKey = "rowTemplate";
    public static final String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    public static final String widgetDataMapKey = "widgetDataMap";
    public static final String selectionBehaviorKey = "selectionBehavior";
    public static final String selectedStateImageKey = "selectedStateImage";
    public static final String unselectedStateImageKey = "unselectedStateImage";
    public static final String selectedRowIndexKey = "selectedRowIndex";
    public static final String selectedRowItemsKey = "selectedRowItems";

    /** The sections as shown: each holds its header and its rows. */
    protected Vector<DataSection> sections;
    /** The view that getWidget returns; built by the subclass in pK. */
    protected View nativeView;
    /** 0 none, 1 single, 2 multiple (selectionBehavior). */
    protected int selectionMode;
    /** True when the data came as sections ([header, rows] pairs): every section has a header entry. */
    protected boolean sectionedLayout;
    /**
     * This flag is set and cleared together with sectionedLayout everywhere in this class.
     */
    protected boolean hasSectionHeaders;
    /** The page view and the cover flow fill their parent's height when set (screenLevelWidget). */
    protected boolean screenLevelWidget;
    /** The form's height is the reference of containerHeight (1) or not (0). */
    protected int heightReference;
    /** containerHeight, a percentage of the form's height; -1 when not given. */
    protected float containerHeight = -1;
    protected Object dataController;
    protected ContainerWidget rowTemplate;
    protected ContainerWidget sectionHeaderTemplate;
    /** Row and header widgets of their own (not the shared templates) that this widget holds. */
    protected ArrayList<LuaWidget> boundWidgets;
    /**
     * -1 means no row. initWidgetState resets these four.
     */
    protected int pendingSectionIndex = -1;
    protected int pendingRowIndex = -1;
    protected int focusedSectionIndex = -1;
    protected int focusedRowIndex = -1;
    protected LuaTable selectedItems;
    /** Section index to the selected row index (single) or to a list of row indexes (multiple). */
    protected HashMap selectedIndexMap;
    /** The handler that row taps and page changes are posted to (onRowClick). */
    protected Object eventTarget;
    protected Object selectedImage;
    protected Object unselectedImage;
    protected View defaultItemView;
    protected boolean highlightEnabled;
    protected int focusSection = -1;
    protected int focusRow = -1;
    protected int altSection = -1;
    protected int altRow = -1;
    /** An update posted to the view and not yet run. */
    protected Runnable pendingUpdate;
    /**
     * This maps a widget id path in the template to a key in a row's data. setData, the row
     * inserts and replacements, and insertSection refuse to run while it is missing or empty.
     */
    private LuaTable widgetDataMap;

    public DataWidget(LuaTable table, long widgetID) {
        // readProperties runs after init and reads through getTable. That override sees sections
        // still null here, so the reads go to the stored properties.
        super(table, com.solvavo.api.ui.WidgetFactory.getSegmentAttributes());
        init(table, null, null);
        readProperties();
    }

    public DataWidget(LuaTable table, LuaTable list, LuaTable properties, long widgetID) {
        super(table, com.solvavo.api.ui.WidgetFactory.getSegmentAttributes());
        init(table, list, properties);
        readProperties();
    }

    private void readProperties() {
        Object value = getTable(rowTemplateKey);
        rowTemplate = value instanceof ContainerWidget ? (ContainerWidget) value : null;
        value = getTable(sectionHeaderTemplateKey);
        sectionHeaderTemplate = value instanceof ContainerWidget ? (ContainerWidget) value : null;
        value = getTable(widgetDataMapKey);
        widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        value = getTable(selectionBehaviorKey);
        // Numbers are truncated. A missing or non-number value means no selection (0).
        selectionMode = value instanceof Double ? ((Double) value).intValue() : 0;
        value = getTable(onRowClickKey);
        // A nil handler is kept as null, so postEvent skips it.
        eventTarget = value != LuaNil.nil ? value : null;
        value = getTable(selectedStateImageKey);
        selectedImage = value != LuaNil.nil ? value : null;
        value = getTable(unselectedStateImageKey);
        unselectedImage = value != LuaNil.nil ? value : null;
        // Only a boolean true turns this on.
        screenLevelWidget = Boolean.TRUE.equals(getTable(screenLevelWidgetKey));
        value = getTable(containerHeightKey);
        // Only a number sets containerHeight, and then heightReference becomes 1. Otherwise
        // containerHeight stays -1 with reference 0.
        if (value instanceof Double) {
            containerHeight = ((Double) value).floatValue();
            heightReference = 1;
        }
    }

    /** Starts with no row focused or pending and the widget as not yet shown. */
    protected void initWidgetState() {
        // Outside RESTORE, refresh and setTable leave the view alone, so changes made now only
        // update the sections.
        widgetState = KONY_WIDGET_BACKUP;
        pendingSectionIndex = -1;
        pendingRowIndex = -1;
        focusedSectionIndex = -1;
        focusedRowIndex = -1;
    }

    // ---- hooks of the subclasses ----

    protected abstract void loadData();

    protected abstract void rebuildSections();

    protected abstract void scrollTo(int rowIndex);

    public abstract void addSectionData(Vector records);

    protected abstract void insertSections(Vector tables, int sectionIndex);

    public abstract void addRow(LuaTable rootTable, Vector<DataRow> rows, int rowIndex, int sectionIndex);

    public abstract void removeRow(Vector<DataRow> rows, int rowIndex, int sectionIndex);

    protected abstract int removeRange(Vector<DataRow> rows, int from, int to);

    protected abstract RowViewBuilder createRowHolder();

    protected abstract DataSection createSection();

    /** Builds the native view and hands it to setNativeView; the base then loads the data into it. */
    protected void pK() {
        // The state becomes RESTORE before loading, so from here on refresh and setTable act on
        // the view.
        widgetState = KONY_WIDGET_RESTORE;
        loadData();
        rebuildSections();
    }

    protected final void setNativeView(View view) {
        nativeView = view;
        widgetView = view;
    }

    @Override
    public View getWidget() {
        // The view is built once, and later calls return it until cleanup drops it.
        if (nativeView == null) {
            pK();
            // Layout, visibility and events are set up only when the subclass actually supplied a
            // view through setNativeView.
            if (nativeView != null) {
                applyFlexLayout();
                checkVisibility();
                if (KonyMain.idForAutomationEnabled) {
                    setWidgetID(nativeView);
                }
                setWidgetEvents();
            }
        }
        return nativeView;
    }

    /** The segment's view hands every touch to the widget's drag handling (DragEventForwarder). */
    @Override
    public void setTouchListener() {
        if (nativeView instanceof SegViewApi) {
            ((SegViewApi) nativeView).setTouchListener(new DragEventForwarder(this));
        }
    }

    /** The view's state as the sections now are. */
    public void restoreState(Vector set) {
        // The argument is not used; the adapter is refreshed from the current sections.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    protected void refreshAdapter() {
    }

    protected void clearViews() {
    }

    protected void clearViewCache() {
        clearViews();
    }

    protected void onRowBound(DataRow row, LuaTable data) {
    }

    protected void onRowRemoved(int sectionIndex, int rowIndex) {
    }

    protected void onSetData(LuaTable data) {
    }

    protected void onSetDataAndSelect(LuaTable data) {
    }

    protected void onAppendData(LuaTable data) {
    }

    protected void onAppendDataAndSelect(LuaTable data) {
    }

    protected void onClearData(LuaTable data) {
    }

    /**
     * The base only stores the new mode; a subclass can override this to also update its view.
     */
    protected void onModeChanged(int value) {
        selectionMode = value;
    }

    public void onFormHeightChanged(int height) {
    }

    // ---- the data ----

    /**
     * Parses the script's data into sections: an array of [header, rows] pairs gives sections with
     * headers, any other array gives the rows of one section without a header.
     */
    protected final void applyData(LuaTable data) {
        // Only the first item decides the shape: if it is a section pair, every item goes to
        // insertSections at -1, and otherwise all items form one section without a header.
        Vector items = data.list;
        // Empty data leaves the sections and the layout flags untouched.
        if (items.isEmpty()) {
            return;
        }
        if (isSectionTable(items.get(0))) {
            sectionedLayout = true;
            hasSectionHeaders = true;
            insertSections(items, -1);
        } else {
            addSectionData(items);
        }
    }

    private static boolean isSectionTable(Object item) {
        // For example, ["Fruits", [row1, row2]] counts as a section, while a row table like
        // {lblName: "x"} has no second list element and does not.
        return item instanceof LuaTable && ((LuaTable) item).list.size() >= 2
                && ((LuaTable) item).list.get(1) instanceof LuaTable;
    }

    /** Replaces the data: the sections are cleared and built again from the table. */
    public void loadSectionTable(LuaTable data) {
        // The map is checked first, so a failing call leaves the old rows in place.
        checkDataMap();
        reset(false);
        setTableInternally(dataKey, data);
        // With null data the sections stay cleared and nothing is parsed.
        if (data != null) {
            applyData(data);
        }
    }

    /** Clears the sections; with includeWrites the data property goes too. */
    public void reset(boolean includeWrites) {
        // sections can still be null here, because only the subclass creates it.
        if (sections != null) {
            sections.clear();
        }
        sectionedLayout = false;
        hasSectionHeaders = false;
        if (includeWrites) {
            setTableInternally(dataKey, LuaNil.nil);
        }
    }

    /** Adds the sections of the table (an array of [header, rows] pairs) at the index. */
    public void addSection(LuaTable sectionData, int sectionIndex, boolean animate) {
        // Once rows exist without sections, section inserts fail with 9999. An empty segment may
        // switch to sections.
        if (!sections.isEmpty() && !sectionedLayout) {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + getID()
                    + "' is invalid if it is already set with data having no sections", 9999);
        }
        sectionedLayout = true;
        hasSectionHeaders = true;
        insertSections(sectionData.list, sectionIndex);
    }

    /** The subclass takes the section out of its caches; the base has nothing of its own. */
    public void removeSection(int sectionIndex, boolean animate) {
    }

    protected void setDataOnController(LuaTable data) {
        KonyApplication.getLogger().log(0, TAG, "data controller takes the data");
    }

    protected void removeSectionOnController(int sectionIndex) {
        KonyApplication.getLogger().log(0, TAG, "data controller removes section " + sectionIndex);
    }

    private void checkDataMap() {
        // A missing map and an empty one both fail with 9999.
        if (widgetDataMap == null || widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this, 9999);
        }
    }

    /** The template of a row: its own (template in its data) or the widget's rowTemplate. */
    protected final ContainerWidget createRowWidget(Hashtable rowData) {
        Object template = rowData.get("template");
        return template instanceof ContainerWidget ? (ContainerWidget) template : rowTemplate;
    }

    /** The template of a section header: its own (template in its data) or sectionHeaderTemplate. */
    protected final ContainerWidget createHeaderWidget(Hashtable headerData) {
        Object template = headerData.get("template");
        return template instanceof ContainerWidget ? (ContainerWidget) template : sectionHeaderTemplate;
    }

    /** The row's own accessibilityConfig, which its view takes when bound. */
    protected final LuaTable extractCellProperties(Hashtable rowData, ContainerWidget widget) {
        Object config = rowData.get(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        return config instanceof LuaTable ? (LuaTable) config : null;
    }

    /**
     * The row's metaInfo: whether it can be tapped (clickable) and its skin. A row without one
     * has none.
     */
    protected final ItemHolder createItemHolder(LuaTable rowData) {
        // Both spellings are accepted, with "metainfo" checked first.
        Object meta = rowData.getTable("metainfo");
        if (meta == LuaNil.nil) {
            meta = rowData.getTable("metaInfo");
        }
        if (meta == LuaNil.nil) {
            return null;
        }
        if (!(meta instanceof LuaTable)) {
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }
        ItemHolder holder = new ItemHolder();
        Object clickable = ((LuaTable) meta).getTable("clickable");
        // clickable defaults to true when absent. A string counts as true only if it equals "true"
        // ignoring case; any other value is cast to Boolean.
        holder.selected = clickable == LuaNil.nil || (clickable instanceof String
                ? ((String) clickable).equalsIgnoreCase("true") : (Boolean) clickable);
        Object skin = ((LuaTable) meta).getTable("skin");
        holder.widget = skin != LuaNil.nil ? getSkin(skin) : null;
        return holder;
    }

    /** A binding for the row's check image; taken when the row has none. */
    protected final ItemHolder createBinding(LuaTable rowData) {
        ItemHolder holder = createItemHolder(rowData);
        // A row without metaInfo gets a holder marked selected by default.
        if (holder == null) {
            holder = new ItemHolder();
            holder.selected = true;
        }
        return holder;
    }

    /** The template that a row without one of its own is drawn from. */
    protected final ContainerWidget createCachedWidget() {
        return rowTemplate;
    }

    /**
     * Binds a row's (or header's) data onto the widgets of its copy of the template: each id of
     * widgetDataMap names a widget, its value the key of the data. A table sets the widget's
     * properties, any other value its default property (a label's text).
     */
    public final void bindData(ContainerWidget widget, Hashtable data, Object templateRoot) {
        if (widget == null || widgetDataMap == null) {
            return;
        }
        // For example, a map {lblName: "name"} and a row {name: "Ann"} set lblName's default
        // property, such as a label's text, to "Ann".
        for (Object id : widgetDataMap.map.keySet()) {
            Object target = com.solvavo.api.util.WidgetCloner.findWidgetByPath(widget, id.toString());
            // Ids that name no widget in this template are skipped.
            if (!(target instanceof LuaWidget)) {
                continue;
            }
            Object value = data.get(widgetDataMap.map.get(id));
            // Keys absent from the row, or set to nil, leave that widget as it already is.
            if (value == null || value == LuaNil.nil) {
                continue;
            }
            LuaWidget child = (LuaWidget) target;
            if (value instanceof LuaTable) {
                for (Object key : ((LuaTable) value).map.keySet()) {
                    // String keys are interned so that setTable's reference comparisons against
                    // the property constants match.
                    child.setTable(key instanceof String ? ((String) key).intern() : key, ((LuaTable) value).map.get(key));
                }
            } else {
                child.setTable(child.getWidgetDefaultProperty(), value);
            }
        }
    }

    private DataSection section(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            throw new LuaError("Invalid section index: " + sectionIndex, 9999);
        }
        return sections.get(sectionIndex);
    }

    /** The section and row of an absolute index counted over all sections' rows. */
    private int[] locate(int absoluteIndex, boolean allowEnd) {
        int base = 0;
        for (int s = 0; s < sections.size(); s++) {
            int count = sections.get(s).rows.size();
            // allowEnd also accepts the position one past the final section's last row. With
            // sections of 3 and 2 rows, 3 gives (1,0) and 4 gives (1,1). 5 gives (1,2) only with
            // allowEnd, and an error without it.
            if (absoluteIndex < base + count || (allowEnd && s == sections.size() - 1 && absoluteIndex == base + count)) {
                return new int[]{s, absoluteIndex - base};
            }
            base += count;
        }
        // In an empty segment, index 0 with allowEnd maps to (0,0), which insertRow turns into the
        // first section.
        if (allowEnd && sections.isEmpty() && absoluteIndex == 0) {
            return new int[]{0, 0};
        }
        throw new LuaError("Invalid row index: " + absoluteIndex, 9999);
    }

    public final void appendRows(LuaTable data) {
        checkDataMap();
        // Section pairs are appended as new sections after the last one, while plain rows go to
        // addSectionData.
        if (!data.list.isEmpty() && isSectionTable(data.list.get(0))) {
            addSection(data, sections.size(), false);
        } else {
            addSectionData(data.list);
        }
        refresh();
        onAppendData(data);
    }

    public final void insertRow(LuaTable data, int rowIndex, int sectionIndex, boolean animate) {
        checkDataMap();
        // With no sections yet, section 0 is created from this one row, whatever rowIndex says.
        if (sections.isEmpty() && sectionIndex == 0) {
            LuaTable rows = new LuaTable();
            rows.list.add(data);
            addSectionData(rows.list);
        } else {
            DataSection section = section(sectionIndex);
            // A rowIndex equal to the row count is allowed and appends the row at the end.
            if (rowIndex < 0 || rowIndex > section.rows.size()) {
                throw new LuaError("Invalid row index: " + rowIndex, 9999);
            }
            addRow(data, section.rows, rowIndex, sectionIndex);
        }
        refresh();
    }

    public final void replaceRow(LuaTable data, int rowIndex, int sectionIndex) {
        checkDataMap();
        DataSection section = section(sectionIndex);
        if (rowIndex < 0 || rowIndex >= section.rows.size()) {
            throw new LuaError("Invalid row index: " + rowIndex, 9999);
        }
        // A replace is a removal and then an insertion at the same index, so both subclass hooks
        // run.
        removeRow(section.rows, rowIndex, sectionIndex);
        addRow(data, section.rows, rowIndex, sectionIndex);
        refresh();
    }

    public final void removeRow(int rowIndex, int sectionIndex, boolean animate) {
        DataSection section = section(sectionIndex);
        if (rowIndex < 0 || rowIndex >= section.rows.size()) {
            throw new LuaError("Invalid row index: " + rowIndex, 9999);
        }
        removeRow(section.rows, rowIndex, sectionIndex);
        refresh();
    }

    public final void insertSection(LuaTable data, int sectionIndex, boolean animate) {
        checkDataMap();
        addSection(data, sectionIndex, animate);
        refresh();
    }

    public final void replaceSection(LuaTable data, int sectionIndex) {
        // This is called only for its bounds check, so an invalid index fails before anything is
        // removed.
        section(sectionIndex);
        removeSection(sectionIndex, false);
        // addSection takes a list of [header, rows] pairs, so the single section is wrapped in a
        // one-item list.
        LuaTable one = new LuaTable();
        one.list.add(data);
        addSection(one, sectionIndex, false);
        refresh();
    }

    protected final void cancelPendingUpdate() {
        // Callbacks can be removed only once a view exists, but the pending task is forgotten
        // either way.
        if (nativeView != null && pendingUpdate != null) {
            nativeView.removeCallbacks(pendingUpdate);
        }
        pendingUpdate = null;
    }

    /** Redraws the view from the sections once it is shown. */
    private void refresh() {
        // Before the view exists, changes only update the sections, and pK later rebuilds the view
        // from all of them.
        if (widgetState == KONY_WIDGET_RESTORE) {
            rebuildSections();
        }
    }

    // ---- SegmentWidget: what scripts call ----

    @Override
    public void setData(LuaTable data, Object animationConfig) {
        loadSectionTable(data);
        refresh();
        onSetData(data);
    }

    /** The data as the sections now hold it, after the data operations. */
    @Override
    public Object getTable(Object key) {
        // Without sections the stored property is returned. In sectioned mode each section becomes
        // [header, rows], where the header is its data table, else its title, else nil.
        if (dataKey.equals(key) && sections != null && !sections.isEmpty()) {
            LuaTable data = new LuaTable();
            for (DataSection section : sections) {
                LuaTable rows = new LuaTable();
                for (DataRow row : section.rows) {
                    rows.list.add(row.rowData);
                }
                if (sectionedLayout) {
                    LuaTable pair = new LuaTable();
                    pair.list.add(section.rowData != null ? section.rowData : section.text != null ? section.text : LuaNil.nil);
                    pair.list.add(rows);
                    data.list.add(pair);
                } else {
                    // In flat mode the rows of every section are joined into one list.
                    data.list.addAll(rows.list);
                }
            }
            return data;
        }
        return super.getTable(key);
    }

    /** Called from a posted task (SetTableTask): nil clears the rows. */
    public final void setData(LuaTable data) {
        // null clears both the sections and the stored data, then calls onClearData.
        if (data == null) {
            reset(true);
            refresh();
            onClearData(null);
        } else {
            setData(data, null);
        }
    }

    @Override
    public void addAll(LuaTable data, Object animationConfig) {
        appendRows(data);
    }

    @Override
    public void addDataAt(LuaTable data, int absoluteIndex) {
        // Absolute indexes count rows across all sections. The end position is allowed so a row
        // can be appended.
        int[] at = locate(absoluteIndex, true);
        insertRow(data, at[1], at[0], true);
    }

    @Override
    public void addDataInSectionAt(LuaTable data, int rowIndex, int sectionIndex, Object animationConfig) {
        insertRow(data, rowIndex, sectionIndex, true);
    }

    @Override
    public void setDataAt(LuaTable data, int absoluteIndex) {
        // Replacing and removing need an existing row, so the end position is not allowed.
        int[] at = locate(absoluteIndex, false);
        replaceRow(data, at[1], at[0]);
    }

    @Override
    public void setDataInSectionAt(LuaTable data, int rowIndex, int sectionIndex, Object animationConfig) {
        replaceRow(data, rowIndex, sectionIndex);
    }

    @Override
    public void removeAt(int absoluteIndex) {
        int[] at = locate(absoluteIndex, false);
        removeRow(at[1], at[0], true);
    }

    @Override
    public void removeRowAt(int rowIndex, int sectionIndex, Object animationConfig) {
        removeRow(rowIndex, sectionIndex, true);
    }

    @Override
    public void addSectionAt(LuaTable data, int sectionIndex, Object animationConfig) {
        insertSection(data, sectionIndex, true);
    }

    @Override
    public void setSectionAt(LuaTable data, int sectionIndex, Object animationConfig) {
        replaceSection(data, sectionIndex);
    }

    @Override
    public void removeSectionAt(int sectionIndex, Object animationConfig) {
        section(sectionIndex);
        removeSection(sectionIndex, true);
        refresh();
    }

    @Override
    public void removeAll(Object animationConfig) {
        reset(true);
        refresh();
    }

    @Override
    public int removeRowsInRange(Object[] args) {
        return 0;
    }

    @Override
    public void animateRows(Object[] args) {
    }

    @Override
    public void setAnimations(Object[] args) {
    }

    @Override
    public LuaTable getRowByIndex(int sectionIndex, int rowIndex) {
        return null;
    }

    @Override
    public LuaTable getFirstVisibleRow() {
        return null;
    }

    @Override
    public LuaTable getLastVisibleRow() {
        return null;
    }

    @Override
    public LuaTable searchText(LuaTable searchConditions, LuaTable searchConfig) {
        return null;
    }

    @Override
    public void clearSearch() {
    }

    @Override
    public LuaTable getUpdatedSearchResults() {
        return null;
    }

    @Override
    public void resetSwipeMove(Object widgetId, Object indexTable) {
    }

    // ---- events ----

    /** Posts the handler to the VM thread with the widget, the section and the row (key0..key3). */
    protected final void postEvent(Object handler, int sectionIndex, int rowIndex, Boolean flag) {
        // A null handler posts nothing.
        if (handler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = handler;
        // key3 is added only when a flag is given, so the handler receives either three or four
        // entries.
        Bundle data = new Bundle(4);
        data.putSerializable("key0", this);
        data.putSerializable("key1", sectionIndex);
        data.putSerializable("key2", rowIndex);
        if (flag != null) {
            data.putSerializable("key3", flag);
        }
        message.setData(data);
        // The message goes through the main handler, so the script handler runs later, not inside
        // this call.
        KonyMain.getMainHandler().sendMessage(message);
    }

    @Override
    public void setTable(Object key, final Object value) {
        // The property is stored first, so getTable returns the new value even when the rest of
        // the work is posted.
        super.setTable(key, value);
        // The cached fields follow the property, so later binding and events use the new template,
        // map or handler.
        if (key == rowTemplateKey) {
            rowTemplate = value instanceof ContainerWidget ? (ContainerWidget) value : null;
        } else if (key == sectionHeaderTemplateKey) {
            sectionHeaderTemplate = value instanceof ContainerWidget ? (ContainerWidget) value : null;
        } else if (key == widgetDataMapKey) {
            widgetDataMap = value instanceof LuaTable ? (LuaTable) value : null;
        } else if (key == onRowClickKey) {
            eventTarget = value != LuaNil.nil ? value : null;
        } else if (key == selectionBehaviorKey && value instanceof Double) {
            onModeChanged(((Double) value).intValue());
        } else if (key == dataKey && widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.runOnMainThread(new SetTableTask(this, value));
            return;
        }
        if (widgetState == KONY_WIDGET_RESTORE) {
            // The key is copied into a final local so the posted Runnable can use it.
            final Object changedKey = key;
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onPropertyChanged(changedKey, value);
                }
            });
        }
    }

    /** The segment's type whichever view shows it, as scripts construct it (voltmx.ui.SegmentedUI2). */
    @Override
    public String getType() {
        return "SegmentUI2";
    }

    @Override
    public void cleanup() {
        // The views are cleared before the base cleanup. nativeView is dropped last, so a later
        // getWidget builds a fresh view.
        clearViews();
        super.cleanup();
        nativeView = null;
    }

    /** A section: its header (a title or a header widget with its data) and its rows. */
    public class DataSection {
        public Vector<DataRow> rows = new Vector<DataRow>();
        public ContainerWidget headerWidget;
        public String text;
        public LuaTable rowData;
        public LuaTable accessibilityConfig;
        public Object extraData;

        public DataSection() {
        }

        public DataSection(String title, LuaTable properties) {
            this.text = title;
            this.accessibilityConfig = properties;
        }

        public DataSection(ContainerWidget widget, LuaTable data, LuaTable properties) {
            this.headerWidget = widget;
            this.rowData = data;
            this.accessibilityConfig = properties;
            // extraData holds the same header widget as headerWidget.
            this.extraData = widget;
        }
    }

    /** A row: its template, its data and its own properties (accessibilityConfig). */
    public class DataRow {
        public ContainerWidget rowWidget;
        public ContainerWidget cachedWidget;
        public LuaTable rowData;
        public LuaTable rowConfig;

        public DataRow(ContainerWidget widget, LuaTable data, LuaTable templateProps) {
            this.rowWidget = widget;
            // cachedWidget starts out as the same template as rowWidget.
            this.cachedWidget = widget;
            this.rowData = data;
            this.rowConfig = templateProps;
        }
    }
}
