package app.media;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DoLayoutListener;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Lua-facing segment widget. When filteredSections is non-null, every edit goes to dataTable, and
 * resultTable is kept in step through rebuildFilteredSections. Otherwise edits go to the live
 * sections and their adapter.
 */
public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, CollectionListener {


    /**
     * Set to 2 before set/replace operations and to 1 before row removal, so the later layout pass
     * knows which kind of change happened.
     */
    private int addMode;
    private LuaTable dataTable;
    private Vector<Section> sections;
    /**
     * Each entry is a two-element table {sectionIndex, rowIndex} stored as Double. The readers
     * below cast elements 0 and 1 to Double, so any other number type here fails at runtime.
     */
    private LuaTable resultTable;
    private LuaTable widgetDataMap;
    private LuaTable incomingData;

    private LuaTable filteredSections;

    RecyclerView.LayoutManager layoutManager;

    ListModel segmentModel;


    private int dataMode;

    /**
     * Keys read from the index tables passed in by Lua, and from this widget's own table.
     */
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String dataKey = "data";
    private static String widgetDataMapKey = "widgetDataMap";

    /**
     * Clears the touch/layout registration flag on the outermost container that holds a template.
     */
    final class TemplateTouchHandler implements DoLayoutListener {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void clearTouchRegistration(FlexLayout2 layout) {
            ContainerWidget container;
            // walk up to the outermost container widget
            for(container = layout; container.getParent() instanceof ContainerWidget; container = (ContainerWidget)container.getParent()) {
            }

            container.hasTemplateTouch_Dolayout_Registered = null;
        }
    }


    @Override
    final public void fillRange(LuaTable data, int rowIndex, int sectionIndex, Object minRowSectionIndex)  {
        if (filteredSections != null)  {
            // The row index is checked before refreshTemplates and the section index after it, so
            // a negative section index still refreshes templates.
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
            // True means sectioned data: each section is a table whose element 1 holds the row
            // list. False means the top-level list is the rows of a single section.
            if (hasItemsFrom(sections, 0) == true)  {
                if (sections.size() > sectionIndex) {
                    Vector rows = (Vector) ((LuaTable) ((LuaTable) sections.get(sectionIndex)).list.get(1)).list;
                    if (rows.size() > rowIndex) {
                        rows.set(rowIndex, data);


                        Vector dataList = new Vector<>();
                        dataList.add(data);
                        // Text snapshot of resultTable, used only for the contains test below.
                        String result = resultTable.toString();
                        LuaTable tempResultTable = new LuaTable();
                        Vector list = ((LuaTable)incomingData).list;
                        // Fills tempResultTable only if the new row data matches the incoming
                        // search data.
                        collectItemMatches(list, dataList, sectionIndex, rowIndex, tempResultTable);



                        // Pairs are stored as doubles, so the text searched for is, for example,
                        // "1.0, 2.0" for section 1, row 2.
                        if (result.contains((double) sectionIndex + ", " + (double) rowIndex)) {
                            // The row was in the results but its new data no longer matches, so
                            // its first pair is removed.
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


                            // Runs whether or not a pair was removed.
                            rebuildFilteredSections();
                        } else {
                            // The row was not in the results but now matches, so it is added in
                            // row order.
                            if (tempResultTable.size() > 0) {

                                Vector listIndices = new Vector();
                                int firstIndex = -1;
                                // TreeSet sorts and de-duplicates the row indices. For example,
                                // existing rows 1 and 4 in this section plus new row 3 give 1, 3,
                                // 4.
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
                                // The section's pairs are replaced at the position of its first
                                // pair. If the section had no pairs, firstIndex stays -1 and
                                // resultTable is left unchanged, though it is still rebuilt.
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
                // With single-section data only section 0 exists, and rowIndex indexes the
                // top-level list directly.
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


                                // Every pair is treated as section 0 here. The whole list is
                                // cleared and rebuilt as a sorted, distinct set of rows. For
                                // example, pairs for rows 0 and 5 plus new row 2 give 0, 2, 5.
                                TreeSet uniqueSet = new TreeSet();
                                uniqueSet.add(rowIndex);
                                int len = resultTable.list.size();
                                for (int i = 0; i < len; i++) {
                                    LuaTable entryTable = ((LuaTable) resultTable.list.elementAt(i));

                                    int ri = ((Double) entryTable.list.elementAt(1)).intValue();

                                    uniqueSet.add(ri);
                                }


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
        // With dataMode 0 and no live sections, the row is written into the table stored under
        // dataKey and stored back, so it takes effect when data is later applied.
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
        // Throws error 9999 when the map is missing or has no keys.
        if (map == null || map.map.size() == 0)  {
            String defaultMsg = widgetDataMapKey + " is not set for the Segment widget " + this.toString();
            throw new LuaError(defaultMsg, 9999);
        }

        //parse optional animation config
        LuaTable animationConfig = null;
        // null means no animation. Any other non-table value throws 11001.
        if (minRowSectionIndex != null)  {
            if (minRowSectionIndex instanceof LuaTable)  {
                animationConfig = (LuaTable) minRowSectionIndex;
            } else {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
        }
        // Negative indices were already rejected above, so only the upper bound is checked here.
        if (sectionIndex < sections.size()) {
            setRowData(data, rowIndex, sectionIndex, animationConfig);
        } else {
            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }


    @Override
    final public void setAt(LuaTable data, int sectionIndex, Object minRowSectionIndex) {
        if (filteredSections != null)  {
            Vector sections = dataTable.list;
            Vector dataList = data.list;
            if (data.size() == 2 && (dataList.get(1) instanceof LuaTable) && (((LuaTable)dataList.get(1)).list.size() > 0)) {
                if (hasItemsFrom(sections, 0) == true)  {
                    // In filtered mode an out-of-range section index is ignored without a log
                    // entry.
                    if (sections.size() > sectionIndex) {
                        sections.set(sectionIndex, dataList);
                        LuaTable tempResultTable = new LuaTable();
                        Vector list = ((LuaTable)incomingData).list;
                        collectSectionMatches(list, dataList, tempResultTable, sectionIndex);

                        String result = resultTable.toString();


                        if (result.contains(sectionIndex + ", ")) {

                            // No row of the new section matches, so every pair of that section is
                            // dropped.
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

                            // The new section has matches. They replace the section's old pairs at
                            // the position of the first old pair; if the section had none, nothing
                            // is inserted.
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
        // The empty-segment case writes into the stored data table, as in fillRange.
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
        // Data set without sections cannot later take a section replacement; this throws 9999.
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

        // The replacement is done as a removal followed by an insert at the same index, with the
        // section wrapped in a one-element list.
        LuaTable luaList = new LuaTable(1, 0);
        luaList.list.add(data);
        removeSection(sectionIndex, null, false);
        // Set again so the insert runs with mode 2 whatever removeSection left in it.
        addMode = 2;
        addSectionAt3(luaList, sectionIndex, animationConfig, false);
    }


    @Override
    final public int appendAll(Object[] data) {
        int argSize = data.length;
        int count = 0;
        int minRowIndex = 0;



        Object tempObj = data[1];
        if (tempObj != null && tempObj != LuaNil.nil) {
            tempObj = CommonUtil.convertToType(data[1], 1);
            // A minimum that cannot convert to a number removes nothing and returns 0.
            if (tempObj == null) {
                return 0;
            } else {
                minRowIndex = ((Double)tempObj).intValue();
            }
        }



        int maxRowIndex = 0;
        int sectionIndex = 0;
        LuaTable animTable = null;
        // A maximum of -1, whether missing or non-numeric, later becomes the row count, meaning
        // "to the end".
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

            // Only a fifth argument is validated. It must be a LuaTable, otherwise 11001 is
            // thrown.
            if (argSize == 5) {
                if (data[4] != null && data[4] instanceof LuaTable ) {
                    animTable = (LuaTable)data[4];
                } else {
                    throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
                }
            }
        }


        if (filteredSections != null)  {
            // An out-of-range section index falls back to section 0 rather than failing.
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
                    // A maximum at or beyond the last row is widened to rowsSize. For example,
                    // with 5 rows, min 1 and max 4: max becomes 5, toEndIndex 6 is clamped to 5,
                    // and rows 1 to 4 are removed. With max 2, toEndIndex is 3 and rows 1 and 2
                    // are removed.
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

                        // Collects this section's pairs that fall inside the removed range.
                        // firstIndex records a row index, not a list position.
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
                    // Rebuilt only when result pairs were removed.
                    if (listIndices.size() > 0) {
                        rebuildFilteredSections();
                    }

                }
            }

            return count;
        }
        // Without live sections there is nothing to remove.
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
                if (maxRowIndex > rowsSize || maxRowIndex == (rowsSize - 1)) {
                    maxRowIndex = rowsSize;
                }
                // Marks the pending change as a removal before removeRows runs.
                addMode = 1;
                count = removeRows(rows, minRowIndex, maxRowIndex, sectionIndex, animTable);
            }
        }

        return count;
    }

    // Looks up the view holder bound to the given row, falling back to the layout manager
    // when the cached holder is bound to another adapter position.
    private RecyclerBaseAdapter.ItemViewHolder findViewHolder(int sectionIndex, int rowIndex) {
        int position = segmentModel.toAdapterPosition(sectionIndex, rowIndex);
        RecyclerBaseAdapter.ItemViewHolder holder = null;
        // A negative position means the row is not in the model.
        if (position < 0) {
            return null;
        }
        SegmentItem item = segmentModel.getItem(position);
        // If the item has no view yet, holder stays null and null is returned.
        if (item != null && item.view != null) {
            holder = (RecyclerBaseAdapter.ItemViewHolder) item.view.getTag();
            // A recycled view can be tagged with a holder now bound to another position, so the
            // layout manager is asked for the view actually at this position.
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
                // Entries without a numeric section index get -1 and are skipped.
                Object sectionValue = CommonUtil.convertToType(entryTable.getTable(sectionIndexKey), 1);
                int sectionIndex;
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                } else {
                    sectionIndex = -1;
                }
                Object rowValue = CommonUtil.convertToType(entryTable.getTable(rowIndexKey), 1);
                int rowIndex = rowValue != null ? ((Double) rowValue).intValue() : -1;
                // Only the section index is required here. A missing row index is passed on as -1.
                if (sectionIndex != -1) {
                    RecyclerBaseAdapter.ItemViewHolder holder = findViewHolder(sectionIndex, rowIndex);
                    // contains stops the same holder being added twice when two entries resolve to
                    // one view.
                    if (holder != null && !holders.contains(holder) && holder.template instanceof FlexLayout2 && holder.itemView != null) {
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
                // Both indices must be present in the entry.
                if (sectionIndex != -1 && rowIndex != -1) {
                    RecyclerBaseAdapter.ItemViewHolder holder = findViewHolder(sectionIndex, rowIndex);
                    if (holder != null) {
                        int idCount = widgetIds.list.size();
                        for (int j = 0; j < idCount; j++) {
                            // Non-string ids convert to null and are skipped.
                            Object idValue = CommonUtil.convertToType(widgetIds.list.get(j), 2);
                            if (idValue != null) {
                                String templateId = holder.template.getTable("id").toString();
                                String widgetId = (String) idValue;
                                // Ids are compared ignoring case. A matching template is added as
                                // is, while a child is added only if it is a FlexLayout2 or sits
                                // in a flex parent. Widgets are not de-duplicated, so repeated ids
                                // add the same widget again.
                                if (templateId.equalsIgnoreCase(widgetId)) {
                                    widgets.add(holder.template);
                                } else {
                                    LuaWidget childWidget = holder.template.getChildWidget(widgetId);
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
}
