/*
 * Abstract base for a sectioned list widget that keeps two views of the same data: sections, each
 * holding its rows, and rowInfos, a flat list of RowInfo entries for section headers and rows in
 * display order. Every mutation (loading, adding or removing rows, sections or ranges) updates
 * both structures and renumbers flatPosition, sectionIndex and rowIndex, while rowMapper, built
 * over the same containers, converts section and row indices to flat ones. In the restore widget
 * state each mutation picks a scroll index according to restoreMode and calls refreshAt, which has
 * the subclass rebuild its sections and then scroll. Selection lives as flags on RowInfo, either
 * single or toggled multiple, and is cleared and reapplied after each data change.
 */
package app.media;

import android.view.View;
import android.widget.BaseAdapter;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class SegmentedWidget extends DataWidget
{
    private static int reservedCellType;
    /**
     * Cell type given to sections whose header is a widget built from a table; string titles use 0
     * and sections made by the no-arg constructor use -1.
     */
    private static int defaultCellType = 1;
    /**
     * Notified through refreshAdapter; it stays null until setAdapter is called and is nulled
     * again by cleanup, after which refreshAdapter does nothing.
     */
    private BaseAdapter adapter = null;
    private boolean pendingRefresh = false;

    /* Row info mapping */
    /** All row items in order (across sections). New item is added at specified position */
    protected Vector<RowInfo> rowInfos;
    /**
     * Built over the same sections and rowInfos instances, so it sees every change made to them
     * here; flat indices for a section and row come from its getItemIndexAfterHeader.
     */
    protected RowIndexMapper rowMapper;
    /**
     * Distinct header or row template keys; a RowInfo's keyIndex is a position in this list,
     * assigned by indexOfKey.
     */
    protected ArrayList<Object> uniqueKeys = new ArrayList<Object>();

    // for restoring selections
    private RowInfo lastSelectedRow;

    /**
     * Restore modes used when the list is rebuilt in the restore state: TOP scrolls back to index
     * 0, NEXT moves one item further, SAME keeps the current item with the index adjusted for
     * inserted or removed entries.
     */
    private static int RESTORE_TOP = 1000;
    private static int RESTORE_NEXT = 1001;
    private static int RESTORE_SAME = 1002;
    private int restoreMode = RESTORE_SAME;

    /**
     * Operation codes for updateRowIndices; any other value makes it return without changing
     * anything.
     */
    private int OP_INSERT = 0;
    private int OP_REMOVE = 1;

    public SegmentedWidget(LuaTable table, long widgetID) {
        super(table, widgetID);
        initialize();
    }

    public SegmentedWidget(LuaTable table, LuaTable list, LuaTable properties, long widgetID) {
        super(table, list, properties, widgetID);
        initialize();
    }

    /** Initialize section and row caches */ 
    private void initialize() {
        // Both containers must exist before the mapper is built, since it keeps these references;
        // loadData only runs once a native view exists.
        sections = new Vector<DataSection>(1);
        rowInfos = new Vector<RowInfo>();
        rowMapper = new RowIndexMapper(rowInfos, sections, this);

        initWidgetState();

        if(nativeView != null){
        	loadData();
        }
    }

    /**
     * Set adapter for this segmented widget. The adapter is notified when data changes
     * @param adapter The adapter to set
     */
    public final void setAdapter(SegUIAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final void loadData() {
        // With no sections yet, the raw data is read from the table under dataKey and parsed;
        // otherwise the existing cache is only laid out again by the subclass.
        if (((sections != null)?sections.size():0) == 0) {
            // If data is not set yet, set now if available
            Object data = super.getTable(dataKey);
            if (data != LuaNil.nil && data != null) {
                applyData((LuaTable) data);
            }
        } else {
            rebuildSections();
        }
        // Modes 1 and 2 are the single and multiple selection handled by selectRow; their flags
        // are reapplied after loading.
        if (selectionMode == 1 || selectionMode == 2) {
            restoreSelection();
        }
    }

    @Override
    public final void restoreState(Vector set) {
        super.restoreState(set);
        // A restored widget is rebuilt and scrolled to the first item.
        if (widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            refreshAt(0);
        }
    }

    /**
     * Add the given record set to the last section
     * 
     * @param records
     *            The section records to add
     */
    @Override
    public final void addSectionData(Vector records) {
        // sections.size() doubles as the new index when the cache is empty; otherwise it is
        // decremented to address the last section. A section created here has no header RowInfo.
        int sectionIndex = sections.size();

        SegmentSection section;

        if (sectionIndex == 0) {
            // No section yet: create one
            section = new SegmentSection();
            sections.add(section);
        } else {
            sectionIndex--;
            section = (SegmentSection) sections.elementAt(sectionIndex);
        }

        // Passing -1 as the header position appends the new RowInfos to the end of rowInfos.
        addRowsToSection(records, sectionIndex, -1, section);
    }

    /**
     * Add the given sections to the cache at the given index
     */
    @Override
    protected final void insertSections(Vector tables, int sectionIndex) {

        int tablesSize = tables.size();
        sections.ensureCapacity(tablesSize);
        int sectionCount = sections.size();

        // -1 or any index past the end means append.
        if (sectionIndex == -1 || sectionIndex >= sectionCount) {
            sectionIndex = sectionCount; // add to end
        }

        // Example: appending after a last section whose header is at flat 4 with 3 rows starts at
        // 4 + 3 + 1 = 8; inserting before an existing section reuses that section's header
        // position, so it and everything after it move down.
        int flatPos = 0;
        if (sections != null && !sections.isEmpty()) {
            // Find the flat position at which the new sections start
            int totalSections = sections.size();
            if (sectionIndex >= totalSections) {
                SegmentSection section = (SegmentSection) sections.get(totalSections - 1);
                flatPos = ((section.info != null)?section.info.flatPosition + section.rows.size() + 1 : 0);
            } else {
                SegmentSection section = (SegmentSection) sections.get(sectionIndex);
                if (section.info != null) {
                    flatPos = section.info.flatPosition;
                }
            }
        }

        // sectionIndex advances with i; a section table with an empty list is skipped, and the
        // decrement cancels the advance so section indices stay contiguous.
        for (int i = 0; i < tablesSize; ++i, ++sectionIndex) {
            LuaTable data = (LuaTable) tables.elementAt(i);
            if (data.list.size() == 0) { --sectionIndex; continue; }

            SegmentSection section;

            // Element 0 is the header (a String title, a table describing a header widget, or nil
            // for no header), element 1 holds the row records, and element 2 optional properties
            // for a String header.
            Object title = data.list.get(0);

            if (title != LuaNil.nil) {
                RowInfo sectionInfo = new RowInfo();

                Serializable key;

                // All String titles share the key "title" and so one keyIndex, while each header
                // widget is its own key.
                if (title instanceof String) {
                    key = "title";

                    LuaTable prop = null;
                    if (data.list.size() > 2) {
                        Object tempProp = data.list.get(2);
                        if (tempProp instanceof LuaTable) {
                            prop = (LuaTable) tempProp;
                        }
                    }

                    section = new SegmentSection((String) title, sectionInfo, 0, prop);
                } 
                else if (title instanceof LuaTable) {
                    LuaTable headerTable = (LuaTable) title;
                    Hashtable propTable = headerTable.map;

                    ContainerWidget headerWidget = createHeaderWidget(propTable);
                    key = headerWidget;
                    LuaTable props = extractCellProperties(propTable, headerWidget);
                    section = new SegmentSection(headerWidget, headerTable, sectionInfo, defaultCellType, props);
                } 
                else {
                    // Any other non-nil title falls back to a blank string header.
                    key = "title";
                    section = new SegmentSection(" ", sectionInfo, 0, null);
                }

                // The header RowInfo records its own flat index and points back at its section.
                sectionInfo.flatPosition = flatPos;
                sectionInfo.sectionIndex = sectionIndex;
                sectionInfo.item = section;
                if (section.headerWidget instanceof FlexLayout2){
                    Boolean[] flags = com.solvavo.api.util.WidgetCloner.getCloneFlags(section.headerWidget);
                    sectionInfo.flagStart = flags[0];
                    sectionInfo.flagEnd = flags[1];
                }
                sectionInfo.keyIndex = indexOfKey(key);

                // The header entry goes in at flatPos so that its rows, inserted right after it,
                // follow immediately.
                rowInfos.add(flatPos, sectionInfo);
            } else {
                section = new SegmentSection();
            }

            Object rows = data.list.get(1);
            if (rows != null) {
                // Rows are inserted from flatPos + 1; flatPos then moves past this header and its
                // rows for the next section.
                addRowsToSection(((LuaTable) rows).list, sectionIndex, flatPos, section);
                flatPos += section.rows.size() + 1;
            }

            // Sections are placed at sectionIndex in the order they were read, shifting later
            // sections right.
            sections.add(sectionIndex, section);
        }
    }

    /**
     * Get index of a unique key element, if it exists or create a new one and
     * return the index
     */
    private int indexOfKey(Serializable key) {
        // Lookup uses ArrayList.indexOf, so keys compare by equals. Example: with an empty list
        // "title" gets 0, a widget gets 1, and "title" again returns 0.
        int index = uniqueKeys.indexOf(key);
        if (index == -1) {
            uniqueKeys.add(key);
            index = uniqueKeys.size() - 1;
        }
        return index;
    }

    /**
     * Helper method to insert or remove a row info and update the indices of
     * the following rows.
     * 
     * @param relIndex
     *            The row index within the section.
     */
    private void updateRowIndices(RowInfo info, int sectionIndex, int relIndex, int operation) {
        int index;
        // On insert the row's flatPosition is copied from its section header (sectioned layout
        // only), and the entry goes at the flat index the mapper reports; an index outside 0..size
        // leaves rowInfos unchanged.
        if (operation == OP_INSERT) {
            if (sectionedLayout) {
                info.flatPosition = ((SegmentSection) sections.get(sectionIndex)).info.flatPosition;
            }
            index = rowMapper.getItemIndexAfterHeader(sectionIndex, relIndex);
            if (index < 0 || index > rowInfos.size()) {
                return;
            }
            rowInfos.add(index, info);
            // Skip the new entry itself so the shift loop only touches entries after it.
            ++index;
        } else if (operation == OP_REMOVE) {
            // On remove the loop starts at the vacated slot, which now holds the entry that
            // followed the removed one.
            index = rowMapper.getItemIndexAfterHeader(sectionIndex, relIndex);
            if (index < 0 || index >= rowInfos.size()) {
                return;
            }
            RowInfo oldInfo = rowInfos.remove(index);
            if(oldInfo == null) {
                return;
            }
        } else {
            return;
        }

        // Shift section/row index
        for (int c = rowInfos.size(); index < c; ++index) {
            RowInfo nextInfo = rowInfos.get(index);

            if (nextInfo.sectionIndex == sectionIndex && nextInfo.rowIndex >= relIndex) {
                if (operation == OP_INSERT) {
                    ++nextInfo.rowIndex;
                } 
                else if (operation == OP_REMOVE) {
                    --nextInfo.rowIndex;
                }
            } else if (nextInfo.sectionIndex > sectionIndex) {
                if (operation == OP_INSERT) {
                    ++nextInfo.flatPosition;
                } 
                else if (operation == OP_REMOVE) {
                    --nextInfo.flatPosition;
                }
            }
        }
    }

    /**
     * Add (Row) items to given section
     * 
     * @param records
     *            The items to add
     * @param sectionIndex
     *            The section index to add the items to
     * @param pos
     *            The flat position of the section header, -1 to append the items
     */
    private void addRowsToSection(Vector records, int sectionIndex, int pos, SegmentSection section) {
        int noOfRecords = records.size();

        Vector<DataRow> rows = section.rows;
        // A section made by the no-arg constructor may have no rows vector yet, so one is created
        // sized for the records.
        if (rows == null) {
            rows = new Vector<DataRow>(noOfRecords);
            section.rows = rows;
        }

        int insertPos = pos + 1;

        for (int i = 0; i < noOfRecords; ++i) {
            LuaTable data = (LuaTable) records.elementAt(i);

            // Records with an empty map are skipped; rowIndex is taken from rows.size(), so
            // skipped records leave no gap in the row numbering.
            if (data.map.size() == 0) continue;

            Hashtable propTable = data.map;
            ContainerWidget templateWidget = createRowWidget(propTable);

            // Initialize cell props
            LuaTable cellProps = null;
            if (templateWidget != null) {
                cellProps = extractCellProperties(propTable, templateWidget);
            }
            // Attach cell id for the row
            RowInfo rowInfo = new RowInfo();
            // Rows store their section header's flat position (pos), not their own; when appending
            // with pos -1 this stays -1.
            rowInfo.flatPosition = pos;
            rowInfo.sectionIndex = sectionIndex;
            rowInfo.rowIndex = rows.size();
            // Rows sharing a template widget share a keyIndex.
            rowInfo.keyIndex = indexOfKey(templateWidget);

            DataRow row = new SegmentRow(templateWidget, data, rowInfo, createItemHolder(data), cellProps);
            rowInfo.item = row;
            // Clone flags are read only for FlexLayout2 row widgets; other rows keep flagStart and
            // flagEnd false.
            if (row.rowWidget instanceof FlexLayout2){
                Boolean[] flags = com.solvavo.api.util.WidgetCloner.getCloneFlags(row.rowWidget);
                rowInfo.flagStart = flags[0];
                rowInfo.flagEnd = flags[1];
            }
            // With -1 each RowInfo is appended; otherwise they are inserted one after another
            // right after the header.
            if (pos == -1) {
                rowInfos.add(rowInfo);
            } else {
                rowInfos.add(insertPos++, rowInfo);
            }

            rows.add(row);
        }

    }

    protected void refreshAdapter() {
        // Only invalidates the adapter's views; the section cache is not rebuilt.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshAt(int scrollIndex) {
        // Refresh widget, scroll to the given index
        rebuildSections();
        scrollTo(scrollIndex);
    }

    @Override
    public final void loadSectionTable(LuaTable data) {
        // When a data controller is set, the data goes to it and no local cache or scroll work
        // happens.
        if(dataController != null){
            setDataOnController(data);
            return;
        }
    	super.loadSectionTable(data);
    	// In the restore state the current scroll index is kept, reset to 0 or moved one ahead
    	// according to restoreMode before rebuilding.
    	if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
    	    int top = getScrollIndex();
            if (restoreMode == RESTORE_TOP) {
                top = 0;
            } else if (restoreMode == RESTORE_NEXT) {
                ++top;
            }
            refreshAt(top);
    	}
    } 

    @Override
    public final void addRow(LuaTable rootTable, Vector<DataRow> rows, int rowIndex, int sectionIndex) {
        // Attach cell id for the row
        RowInfo rowInfo = new RowInfo(sectionIndex, rowIndex);

        Hashtable propTable = rootTable.map;
        ContainerWidget cellWidget = createRowWidget(propTable);
        // A widget other than the shared row template is attached as a child of this widget;
        // removeRow detaches it again.
        if(cellWidget != this.rowTemplate)
            CommonUtil.attachChildWidget(this, cellWidget);

        LuaTable cellProps = extractCellProperties(propTable, cellWidget);

        DataRow row = new SegmentRow(cellWidget, rootTable, rowInfo, createItemHolder(rootTable), cellProps);
        rowInfo.item = row;
        if (row.rowWidget instanceof FlexLayout2){
            Boolean[] flags = com.solvavo.api.util.WidgetCloner.getCloneFlags(row.rowWidget);
            rowInfo.flagStart = flags[0];
            rowInfo.flagEnd = flags[1];
        }
        rowInfo.keyIndex = indexOfKey(cellWidget);

        // An index at or past the end appends, so the rows vector stays gap-free.
        if (rowIndex < rows.size()) {
            rows.add(rowIndex, row);
        } else {
            rows.add(row);
        }

        // rowInfos is updated after the row is in its section vector, keeping both structures in
        // the same order.
        updateRowIndices(rowInfo, sectionIndex, rowIndex, OP_INSERT);
        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            // Example in SAME or NEXT mode: top 7 with the new row at flat 5 becomes 8, so the
            // same item stays first; a row added below top leaves it at 7. TOP mode always goes to
            // 0.
            int top = getScrollIndex();
            // If the index to add is above the current top position, reset the list appropriately
            top = (restoreMode == RESTORE_TOP) ? 0 : (top >= rowMapper.getItemIndexAfterHeader(sectionIndex, rowIndex)) ? top + 1 : top;
            refreshAt(top);
        }
    }

    @Override
    public final void removeRow(Vector<DataRow> rows, int rowIndex, int sectionIndex) {
        // The row widget, unless it is the shared template, is detached and dropped from
        // boundWidgets before the row is removed.
        SegmentRow oldRow = (SegmentRow) rows.elementAt(rowIndex);
        ContainerWidget widget = oldRow.rowWidget;
        if(widget != null && widget != this.rowTemplate){
            CommonUtil.detachChildWidget(this, widget);
            if(boundWidgets != null){
                boundWidgets.remove(widget);
            }
        }
        // Get index of this row
        int indexToBeRemoved = rowMapper.getItemIndexAfterHeader(sectionIndex, rowIndex);
        updateRowIndices(null, sectionIndex, rowIndex, OP_REMOVE);
        rows.removeElementAt(rowIndex);

        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            // If the removed entry was at or above top, top drops by one in SAME and NEXT modes so
            // the same item stays in view; TOP resets to 0.
            int top = getScrollIndex();
            // If the removed index is above the current top position, reset the list appropriately
            if (restoreMode == RESTORE_TOP) {
                top = 0;
            } else if ((restoreMode == RESTORE_SAME || restoreMode == RESTORE_NEXT) && top >= indexToBeRemoved) {
                --top;
            }
            refreshAt(top);
        }
    }

    @Override
    public final void addSection(LuaTable sectionData, int sectionIndex, boolean animate) {
        // Negative indices are logged and ignored; an index past the end is treated as an append
        // through insertIndex.
        if (sectionIndex < 0) {
            KonyApplication.getLogger().log(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex
                    + " to add section at");
            return;
        }
        int insertIndex = sections.size();
        if (sectionIndex < insertIndex) {
            insertIndex = sectionIndex;
        }
        // The rowInfos size before and after super.addSection gives the number of flat entries it
        // inserted, headers included.
        int diffBeforeRows = rowInfos.size();
        super.addSection(sectionData, sectionIndex, animate);
        int diffAfterRows = rowInfos.size();
        int totalRowsInsertedAbove = Math.abs(diffBeforeRows - diffAfterRows);
        // newSectionIndex is the first section after the inserted block, counting one section per
        // entry in sectionData.list.
        int newSectionIndex = sectionIndex + sectionData.list.size();

        int top = 0;
        // Only when sections follow the inserted block do they need renumbering, starting just
        // past the last inserted section. Example: a last inserted header at flat 10 with 4 rows
        // gives maxPos 15 for the next section.
        boolean adding = (newSectionIndex < sections.size());
        SegmentSection section = null;
        int maxPos = 0;
        if (adding) {
            section = (SegmentSection) sections.get(newSectionIndex - 1);
            maxPos = section.info.flatPosition;
            int rowCount = section.rows.size();
            maxPos += rowCount + 1;
            reindexSections(newSectionIndex, maxPos);
        }

        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            top = getScrollIndex();
            // The section of the current top entry decides whether the inserted entries lie above
            // it.
            int topSection = rowInfos.get(top).sectionIndex;

            // When inserting in the middle: TOP adds inserted - 1 if the insertion is at or above
            // the top's section, NEXT moves one ahead or past all inserted entries, and SAME
            // shifts past them only when they are above.
            if (adding) {
                if (restoreMode == RESTORE_TOP) {
                    if (topSection >= insertIndex) {
                        top = top + totalRowsInsertedAbove - 1;
                    }
                } else if (restoreMode == RESTORE_NEXT) {
                    if (topSection < insertIndex) {
                        ++top;
                    } else {
                        top += totalRowsInsertedAbove;
                    }
                } else {
                    // Restore SAME
                    if (topSection >= insertIndex) {
                        top += totalRowsInsertedAbove;
                    }
                }
            } else {
                // When appending, only NEXT changes top: one ahead when top's section is before
                // insertIndex, past the inserted entries when after it, unchanged when equal.
                if (restoreMode == RESTORE_NEXT) {
                    if (topSection <= insertIndex) {
                        if (topSection < insertIndex) {
                            ++top;
                        }
                    } else {
                        top += totalRowsInsertedAbove;
                    }
                }
            }
            refreshAt(top);
        }
    }

    @Override
    public final void removeSection(int sectionIndex, boolean animate) {
    	// With a data controller the removal is delegated and the local cache is left alone.
    	if(dataController != null){
    	    removeSectionOnController(sectionIndex);
    	    return;
    	}
        if (sections == null || sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }
        int top = 0;
        int positionToBeRemoved = -1;
        // For a section with rows, the flat index of its last row is taken now, before any removal
        // changes the mapping.
        if (sections.get(sectionIndex).rows.size() > 0) {
            Vector<DataRow> rows = ((SegmentSection)sections.get(sectionIndex)).rows;
            RowInfo info = ((SegmentRow) rows.get(rows.size() - 1)).info;
            positionToBeRemoved = rowMapper.getItemIndexAfterHeader(info.sectionIndex, info.rowIndex);
        }
        super.removeSection(sectionIndex, animate);
        SegmentSection rSection = (SegmentSection)sections.remove(sectionIndex);
        ContainerWidget oldWidget = rSection.headerWidget;
        ArrayList<LuaWidget> removedWidgets = null;
        // The header widget and each non-template row widget are gathered into one list and
        // released together; the shared templates are kept.
        if(oldWidget  != null && oldWidget != this.sectionHeaderTemplate){
            removedWidgets = new ArrayList<LuaWidget>();
            removedWidgets.add(oldWidget);
            if(boundWidgets != null){
                boundWidgets.remove(oldWidget);
            }
        }
        SegmentSection prevSection = (sectionIndex > 0) ? (SegmentSection) sections.get(sectionIndex - 1) : null;
        // The removed section's header position becomes the start for renumbering later sections;
        // without a header the previous section's end (header + rows + 1) or 0 is used, and for an
        // empty section this value is also used as positionToBeRemoved.
        int setBoundPos = (rSection.info != null) ? rSection.info.flatPosition
                : (prevSection != null && prevSection.info != null) ? prevSection.info.flatPosition + prevSection.rows.size() + 1 : 0;
        if(positionToBeRemoved == -1){
            positionToBeRemoved = setBoundPos;
        }

        // Entries are removed by object; RowInfo does not override equals, so identity picks them.
        rowInfos.remove(rSection.info);

        int count = rSection.rows.size();
        Vector<DataRow> rows = rSection.rows;
        for (int i = 0; i < count; ++i) {
            SegmentRow row = (SegmentRow) rows.get(i);
            rowInfos.remove(row.info);
            ContainerWidget widget = row.rowWidget;
            if(widget != null && widget != this.rowTemplate){
                if(removedWidgets == null){
                    removedWidgets = new ArrayList<LuaWidget>();
                }
                removedWidgets.add(widget);
                if(boundWidgets != null){
                    boundWidgets.remove(widget);
                }
            }
        }
        if(removedWidgets != null){
            CommonUtil.releaseWidgets(this, removedWidgets);
        }

        /* Reindex sections */
        reindexSections(sectionIndex, setBoundPos);
        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            // In SAME and NEXT modes a top at or below positionToBeRemoved moves up by count, the
            // number of removed rows (the header is not counted); TOP resets to 0.
            top = getScrollIndex();
            top = (restoreMode == RESTORE_TOP) ? 0 : (restoreMode == RESTORE_SAME || restoreMode == RESTORE_NEXT)
                    ? ((top >= positionToBeRemoved) ? top - count : top)
                    : top; 
            refreshAt(top);
        }
    }

    @Override
    protected final int removeRange(Vector<DataRow> rows, int from, int to) {
        // from, to interpreted as rowIndex or flat values
        final int actualSize = rows.size();
        int fromFlat;
        int toFlat;
        int flatSize = 0;
        if(sectionedLayout){
            int last = (actualSize == to) ? to - 1 : to;
            RowInfo it1 = ((SegmentRow) rows.get(from)).info;
            RowInfo it2 = ((SegmentRow) rows.get(last)).info;
            fromFlat = rowMapper.getItemIndexAfterHeader(it1.sectionIndex, it1.rowIndex);
            toFlat = rowMapper.getItemIndexAfterHeader(it2.sectionIndex, it2.rowIndex);
        }else{
            fromFlat = from;
            toFlat = to;
        }
        // Both ends become exclusive. Example, unsectioned with 10 rows: from 3 and to 5 give
        // toRow 6 and toFlat 6, removing three entries; to 10 is capped at 10.
        int toRow = to + 1;
        ++toFlat;
        if(toRow > actualSize){
            toRow = actualSize;
        }
        if(!sectionedLayout && toFlat > actualSize){
            toFlat = actualSize;
        }
        List<RowInfo> subList = rowInfos.subList(fromFlat, toFlat);
        flatSize = subList.size();
        if(flatSize > 0){
            RowInfo fromInfo = subList.get(0);
            RowInfo toInfo = subList.get(flatSize - 1);
            // Focus and pending selection are adjusted only when the pending section is at or
            // after the first removed entry's section: a row inside the range is cleared to -1,
            // and a later row moves up by the number removed.
            if(pendingSectionIndex >= fromInfo.sectionIndex){
                // Check if selected item is removed, then reset if this is the case
                // Else, update selection row/section indices
                if(focusedRowIndex >= fromInfo.rowIndex && focusedRowIndex <= toInfo.rowIndex){
                    focusedSectionIndex = -1;
                    focusedRowIndex = -1;
                }else if(focusedRowIndex > toInfo.rowIndex){
                    focusedRowIndex-= flatSize;
                }
                // Now apply the same logic for Pending selected item
                if(pendingRowIndex >= fromInfo.rowIndex && pendingRowIndex <= toInfo.rowIndex){
                    pendingSectionIndex = -1;
                    pendingRowIndex = -1;
                }else if(pendingRowIndex > toInfo.rowIndex){
                    pendingRowIndex-= flatSize;
                }
            }
            // Each removal is reported to onRowRemoved before the entries are cleared from
            // rowInfos.
            for(int index = 0; index < flatSize; index++){
                RowInfo info = subList.get(index);
                onRowRemoved(info.sectionIndex, info.rowIndex);
            }
        }
        subList.clear();

        // The rows themselves are removed after rowInfos, using the exclusive toRow.
        rows.subList(from, toRow).clear();
        // Sectioned layout renumbers every section from scratch: each header gets the running
        // position, its rows get that position as flatPosition and their index as rowIndex, and
        // the position advances by rows + 1. Example: sections with 2 and 3 rows get headers at 0
        // and 3.
        if(sectionedLayout){
            int newFlatPos = 0;
            SegmentSection section;
            Vector<DataRow> sectionRows;
            RowInfo info;
            SegmentRow row;
            for(int s = 0, sectionCount = sections.size(); s < sectionCount; s++){
                section = (SegmentSection)sections.elementAt(s);
                info = section.info;
                info.flatPosition = newFlatPos;
                info.sectionIndex = s;
                sectionRows = section.rows;
                for(int r = 0, rowCount = sectionRows.size(); r < rowCount; r++){
                    row = (SegmentRow) sectionRows.get(r);
                    info = row.info;
                    info.flatPosition = newFlatPos;
                    info.sectionIndex = s;
                    info.rowIndex = r;
                }
                newFlatPos = newFlatPos + section.rows.size() + 1;
            }
        }else{
            // Without sections each entry's rowIndex is simply its list position.
            for(int index = 0, total = rowInfos.size(); index < total; index++){
                rowInfos.get(index).rowIndex = index;
            }
        }

        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            refreshAt(getScrollIndex());
        }
        // Returns the number of flat entries removed.
        return flatSize;
    }

    /**
     *  Reindex sections starting from the given index.
     *  @param sectionIndex The starting index of the section
     *  @param setBoundPos The start flat position of the section
     */
    private void reindexSections(int sectionIndex, int setBoundPos) {
        // Example: starting at flat 6 with sections of 2 and 0 rows, the first header and its rows
        // get 6 and the next header gets 9. Sections without a header still advance the position
        // by count + 1.
        int sectionCount = sections.size();
        SegmentSection rSection;
        Vector<DataRow> rows;
        for (int index = sectionIndex, flatPos = setBoundPos; index < sectionCount; ++index) {
            rSection = (SegmentSection) sections.get(index);
            if (rSection.info != null) {
                rSection.info.flatPosition = flatPos;
                rSection.info.sectionIndex = index;
            }
            rows = rSection.rows;
            int count = rows.size();
            for (int x = 0; x < count; ++x) {
                RowInfo rowInfo = ((SegmentRow) rows.get(x)).info;
                rowInfo.flatPosition = flatPos;
                rowInfo.sectionIndex = index;
            }
            // Next section starts after this header and its rows
            flatPos += count + 1;
        }
    }

    @Override
    protected void onRowBound(DataRow row, LuaTable data) {
        // In the restore state each bound row triggers an adapter refresh so the new data shows.
        if (widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public void reset(boolean includeWrites){
        // Clearing uniqueKeys restarts keyIndex numbering at 0 for the next load; both caches are
        // cleared before super.reset.
        if(rowInfos != null){
            rowInfos.clear();
        }
        if(uniqueKeys != null){
            uniqueKeys.clear();
        }
        super.reset(includeWrites);
        if(widgetState == DataWidget.KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Selection flags and selectedItems are dropped only for single or multiple selection; the
        // adapter reference is released in every case.
        if(selectionMode == 1 || selectionMode == 2) {
            clearSelection();
            selectedItems = null;
        }
        adapter = null;
    }

    @Override
    public void handleOrientationChange(int newOrientation) {
        super.handleOrientationChange(newOrientation);
        // Rebuilds for the new orientation while keeping the current scroll index.
        refreshAt(getScrollIndex());
    }

    /**
     * Called by refreshAt to lay out the sections again; scrollTo then receives an index in the
     * rebuilt layout.
     */
    protected abstract void rebuildSections();

    protected abstract void scrollTo(int rowIndex);

    /**
     * 
     * @return Index of the item to restore scroll position specific to the implementation
     */
    protected abstract int getScrollIndex();

    /**
     * These factories return this class's own section and row types, which the casts to
     * SegmentSection and SegmentRow throughout rely on.
     */
    @Override
    protected final RowViewBuilder createRowHolder() {
        return new SegmentRowViewBuilder();
    }

    @Override
    protected final DataSection createSection() {
        return new SegmentSection();
    }

    /**
     * Keeps the header's RowInfo (null for the no-arg constructor, which adds no header entry) and
     * a cell type: -1 without a header, 0 for string titles, the given type for widget headers.
     */
    final class SegmentSection extends DataSection
    {
        RowInfo info;
        int cellType;

        public SegmentSection() {
            cellType = -1;
        }

        public SegmentSection(String widgetInfo, RowInfo info, int type, LuaTable properties) {
            super(widgetInfo, properties);
            this.info = info;
            this.cellType = type;
        }

        public SegmentSection(ContainerWidget widget, LuaTable data, RowInfo info, int type, LuaTable properties){
            super(widget, data, properties);
            this.info = info;
            this.cellType = type;
        }
    }

    final class SegmentRowViewBuilder extends RowViewBuilder
    {
        private SegmentedWidget owner;

        SegmentRowViewBuilder() {
            owner = SegmentedWidget.this;
        }

        @Override
        protected final LuaTable buildTable(View v, ContainerWidget widget) {
            // The view's tag must hold a RowPosition. A locked widget records its position as the
            // owner's focused row and section; rowIndex is left out when it is -1, and indices are
            // stored as Double for Lua.
            RowPosition rowPos = (RowPosition)v.getTag();
            if (widget.isLocked()) {
                owner.focusedRowIndex = rowPos.rowIndex;
                owner.focusedSectionIndex = rowPos.sectionIndex;
            }
            LuaTable table = new LuaTable();
            if (rowPos.rowIndex != -1) {
                table.setTable("rowIndex", new Double(rowPos.rowIndex));
            }
            table.setTable("sectionIndex", new Double(rowPos.sectionIndex));
            table.setTable("widgetInfo", owner);
            return table;
        }
    }

    /**
     * Links a row to its RowInfo and to the ItemHolder whose itemView clearSelection resets.
     */
    final class SegmentRow extends DataRow
    {
        RowInfo info;
        ItemHolder binding;

        SegmentRow(ContainerWidget widget, LuaTable table, RowInfo info, ItemHolder binding, LuaTable templateProps) {
            super(widget, table, templateProps);
            this.info = info;
            this.binding = binding;
        }
    }

    /**
     *  This class is used for maintaining information for a row.
     */
    final class RowInfo
    {
        /**
         * A header holds its own flat index here; for rows, reindexSections and removeRange set it
         * to their section header's position.
         */
        int flatPosition;
        int sectionIndex;
        int rowIndex;
        Object item;
        private boolean disabled;
        boolean selected;
        /**
         * Position in uniqueKeys; flagStart and flagEnd hold the clone flags read for FlexLayout2
         * widgets.
         */
        int keyIndex;
        boolean flagStart;
        boolean flagEnd;

        public RowInfo() {
            // -1 marks indices that are not assigned yet.
            flatPosition = -1;
            sectionIndex = -1;
            rowIndex = -1;
            disabled = false;
        }

        public RowInfo(int sectionIndex, int rowIndex) {
            flatPosition = -1;
            disabled = false;
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
        }
    }

    // /////////// Selection support

    /**
     * Update the selection state of the row at the given position.<br/>
     * Mark the <code>selected</code> flag in the <code>rowInfo</code> that is
     * queried from the cache.
     * 
     * @param sectionIndex
     * @param rowIndex
     * @return The selected state of the row at the given position afterwards
     */
    public final boolean selectRow(int sectionIndex, int rowIndex) {
        // In single mode the row is marked and the previous lastSelectedRow unmarked; re-selecting
        // the same row keeps it selected and returns true. In multiple mode the flag toggles and
        // the new state is returned. Any other mode changes nothing and returns true.
        boolean status = true;
        if (selectionMode == 1) {
            DataSection section = sections.get(sectionIndex);
            SegmentRow row = (SegmentRow) section.rows.get(rowIndex);
            RowInfo rowInfo = row.info;
            if (!rowInfo.selected) {
                if (lastSelectedRow != null) {
                    lastSelectedRow.selected = false;
                }
                rowInfo.selected = true;
            }
            lastSelectedRow = rowInfo;
        } else if (selectionMode == 2) {
            DataSection section = sections.get(sectionIndex);
            SegmentRow row = (SegmentRow) section.rows.get(rowIndex);
            RowInfo rowInfo = row.info;
            status = !rowInfo.selected;
            rowInfo.selected = status;
        }
        return status;
    }

    public final boolean isRowSelected(int sectionIndex, int rowIndex) {
        // Out-of-range indices throw from Vector.get rather than returning false.
        DataSection section = sections.get(sectionIndex);
        SegmentRow row = (SegmentRow) section.rows.get(rowIndex);
        RowInfo rowInfo = row.info;
        return rowInfo.selected;
    }

    @Override
    protected final void onSetData(LuaTable data) {
        // After data is replaced, stale flags are cleared and selections are reapplied from
        // selectedIndexMap.
        super.onSetData(data);
        clearSelection();
        restoreSelection();
    }

    @Override
    protected final void onSetDataAndSelect(LuaTable data) {
        super.onSetDataAndSelect(data);
        clearSelection();
        // Single selection restores the pending row instead; multiple selection still uses
        // selectedIndexMap.
        if (selectionMode == 1) {
            restorePendingSelection();
        } else {
            restoreSelection();
        }
    
    }

    @Override
    protected final void onAppendData(LuaTable data) {
        super.onAppendData(data);
        clearSelection();
        restoreSelection();
    }

    @Override
    protected final void onAppendDataAndSelect(LuaTable data) {
        super.onAppendDataAndSelect(data);
        clearSelection();
        if (selectionMode == 1) {
            restorePendingSelection();
        } else {
            restoreSelection();
        }
    }

    @Override
    protected final void onClearData(LuaTable data) {
        // Flags are cleared but not restored.
        super.onClearData(data);
        clearSelection();
    }

    @Override
    protected final void onModeChanged(int value) {
        // Flags are cleared only on a real mode change, before the superclass applies the new
        // mode.
        if (selectionMode != value) {
            clearSelection();
        }
        super.onModeChanged(value);
    }

    @Override 
    public void setTable(Object enumid, Object value) {
        // Interning allows the == comparison with the string literal; values convert to Boolean
        // with false as the fallback, and the property also goes on to super.setTable.
        enumid = ((String)enumid).intern();
        if(enumid == "enableCloneControllerForRowTemplates"){
            this.rowMapper.cloneControllerForRows = (Boolean)CommonUtil.convertToType(value, 0, Boolean.FALSE);
        }
        super.setTable(enumid, value);
    };

    @Override 
    public void onPropertyChanged(Object type, Object value) {
        // Row and header skin changes only need the adapter's views redrawn, done before the
        // superclass handles the change.
        if (  type == rowSkinKey
           || type == rowFocusSkinKey
           || type == alternateRowSkinKey
           || type == sectionHeaderSkinKey) {
            refreshAdapter();
        }
        super.onPropertyChanged(type, value);

        // Separator, grouping, screen-level and height keys change layout, so the sections are
        // rebuilt at the current scroll index.
        if (  type == separatorRequiredKey
           || type == separatorColorKey
           || type == separatorThicknessKey
           || type == screenLevelWidgetKey
           || type == groupCellsKey
           || type == containerHeightKey) {
            refreshAt(getScrollIndex());
            return;
        } 
        
        // These keys only affect drawing, so refreshing the adapter is enough.
        if (  type == showScrollbarsKey
           || type == selectionIndicatorKey
           || type == widgetSkinKey) {
            refreshAdapter();
            return;
        } 

    };

    /************************************* Utility methods for generating and syncing flat list  ********************************/

    protected final RowInfo getRowInfo(int index) {
        // In sectioned layout the mapper's nextDataRow converts the index first; an index at or
        // past the end returns null.
        index = (sectionedLayout)? rowMapper.nextDataRow(index) : index;
        return (rowInfos != null && index < rowInfos.size()) ? rowInfos.get(index) : null;
    }

    protected final RowInfo findRowInfo(int sectionIndex, int rowIndex) {
        RowInfo info = null;
        // Returns null for any out-of-range section or row index, or a section without a rows
        // vector.
        if (!sections.isEmpty() && sections.size() > 0 && (sectionIndex >= 0 && sectionIndex < sections.size())) {
            SegmentSection section = (SegmentSection)sections.get(sectionIndex);
            if (rowIndex >= 0 && section.rows != null && (rowIndex < section.rows.size())) {
                SegmentRow row = (SegmentRow) section.rows.get(rowIndex);
                info = row.info;
            }
        }
        return info;
    }

    private void clearSelection() {
        // Resets every entry, headers included, forgets lastSelectedRow and detaches each row
        // binding's itemView.
        if (rowInfos == null) return;
        lastSelectedRow = null;
        for (int index = 0, size = rowInfos.size(); index < size; ++index) {
            RowInfo info = rowInfos.get(index);
            info.selected = false;
            Object tmp = info.item;
            if (tmp instanceof SegmentRow) {
                SegmentRow row = (SegmentRow)tmp;
                if (row.binding != null) {
                    row.binding.itemView = null;
                }
            }
        }
    }

    /**
     * Clear cache when hidden
     */
    @Override 
    public void setVisibility(boolean v) {
        super.setVisibility(v);
        // When the widget is hidden in the restore state its view cache is cleared.
        if (widgetState == DataWidget.KONY_WIDGET_RESTORE && !v) {
            clearViewCache();
        }
    }

    private void restoreSelection() {
        // Nothing to do without stored selections or sections.
        if (selectedIndexMap == null || selectedIndexMap.isEmpty() || sections == null || sections.isEmpty()) return;
        HashMap indexMap = selectedIndexMap;
        Iterator it = indexMap.keySet().iterator();
        // Single mode uses only the first key the map's iterator yields, with an Integer row index
        // as its value; mode 2 expects an ArrayList of Integer row indices per section. Indices
        // beyond the current sections or rows are skipped.
        if (selectionMode == 1) {
            boolean hasNext = it.hasNext();
            if (hasNext) {
                Integer sIndex = (Integer)it.next();
                if (sIndex.intValue() < sections.size()) {
                    Integer rIndex = (Integer)indexMap.get(sIndex);

                    if (rIndex != null) {
                        DataSection section = (DataSection) sections.get(sIndex);
                        if (rIndex < section.rows.size()) {
                            SegmentRow row = (SegmentRow) section.rows.get(rIndex);
                            RowInfo rowInfo = row.info;
                            rowInfo.selected = true;
                            lastSelectedRow = rowInfo;
                        }
                    }
                }
            }
        } else if (selectionMode == 2) {
            Vector<DataSection> secs = sections;

            while (it.hasNext()) {
                Integer sIndex = (Integer)it.next();
                if (sIndex.intValue() < secs.size()) {
                    ArrayList list = (ArrayList) indexMap.get(sIndex);
                    if (list != null) {

                        DataSection section = (DataSection) secs.get(sIndex);
                        int iL = list.size();
                        for (int iy = 0; iy < iL; ++iy) {
                            Integer rIndex = (Integer)list.get(iy);
                            if (rIndex.intValue() < section.rows.size()) {
                                SegmentRow row = (SegmentRow) section.rows.get(rIndex);
                                RowInfo rowInfo = row.info;
                                rowInfo.selected = true;
                            }
                        }
                    }
                }
            }
        }
    }

    private void restorePendingSelection() {
        // Both pending indices must be set (not -1) and in range; the row becomes selected and
        // lastSelectedRow, so a later single-mode selection can unmark it.
        if (pendingSectionIndex != -1 && pendingRowIndex != -1 && sections != null && pendingSectionIndex < sections.size()) {
            DataSection section = (SegmentSection) sections.get(pendingSectionIndex);
            if (pendingRowIndex < section.rows.size()) {
                SegmentRow row = (SegmentRow) section.rows.get(pendingRowIndex);
                RowInfo rowInfo = row.info;
                rowInfo.selected = true;
                lastSelectedRow = rowInfo;
            }
        }
    }
}
