package app.media;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/**
 * Segment widget whose add and remove calls work in one of two ways. While filteredSections is
 * non-null, a search is active and each change is made both to dataTable and to the search
 * results. Otherwise the change goes to the sections or, before any exist, to the "data" attribute
 * table.
 */
public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {

    /**
     * Attribute key of the table holding rows while the segment has no sections.
     */
    private static String dataKey = "data";
    private static String widgetDataMapKey = "widgetDataMap";
    ColorDividerDecoration itemDecoration;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    ListModel segmentModel;
    private Vector<Section> sections;

    private LuaTable widgetDataMap;
    private int dataMode;
    private int addMode;

    /**
     * Search input used to match rows and sections.
     */
    private LuaTable incomingData;
    private LuaTable incomingMeta;
    /**
     * Source data kept during a search; a flat list of rows or a list of section tables.
     */
    private LuaTable dataTable;
    /**
     * Search matches, each a table whose list elements 0 and 1 are section and row indexes stored
     * as Double, ordered by position.
     */
    private LuaTable resultTable;
    /**
     * Non-null while a search is active.
     */
    private LuaTable filteredSections;

    @Override
    public final void removeKey(LuaTable luaTable, Object o) {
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
                // incomingSections is dataTable.list itself, so si starts as its size and this
                // branch always appends. si is then the index of the first added section, which
                // numbers the new matches: with 3 sections and 2 added, matches are numbered from
                // section 3.
                if (incomingSections.size() <= si) {
                    si = incomingSections.size();
                    incomingSections.addAll(vector);
                } else {
                    incomingSections.addAll(si, vector);
                }
                // The string form of resultTable is compared before and after matching, so the
                // filtered view is rebuilt only when the set of matches changed.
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
            // With dataMode 0 and no sections yet, rows exist only in the "data" attribute table.
            // They are appended there and the adapter is not touched.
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
                // An empty stored table takes either format; otherwise the new rows must match its
                // sectioned or flat format.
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
                    // The meta argument may be null or a LuaTable; anything else raises LuaError
                    // 11001.
                    if(o != null){
                        if(o instanceof LuaTable){
                            metaTable = (LuaTable)o;
                        } else{
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }
                    }
                    // Formats must agree, except that a segment with no sections takes the format
                    // of the incoming data.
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

    @Override
    public final void setRangeValue(LuaTable luaTable, int start, int si, Object o) {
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
                    // In sectioned data each section is a table whose list element 1 holds its
                    // rows vector.
                    Vector rows = ((LuaTable) ((LuaTable) dataTable.list.get(si)).list.get(1)).list;
                    if (rows.size() <= start) {
                        // A start past the end is clamped, so the index given to the new row's
                        // match equals its real position.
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
                    // ii keeps the result position of the first match moved down, so the new row's
                    // match goes in at that spot and results stay ordered by row. Example: rows
                    // A,B,C with matches [0,1],[0,2]; inserting at row 1 turns these into
                    // [0,2],[0,3], and a match for the new row enters as [0,1] in front of them.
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

                    // Only the inserted row is matched, numbered with section si and the clamped
                    // start, so the first entry of newMatchDataTable is the one to use.
                    collectItemMatches(incomingData.list, newRow, si, start, newMatchDataTable);
                    // The filtered view is rebuilt only when the inserted row is itself a match.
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
            // With nothing stored yet, a new table holding only this row is created; start and si
            // are not used.
            if (storedData == LuaNil.nil) {
                LuaTable segmentDataTable = new LuaTable();
                segmentDataTable.add(luaTable);
                super.setTable(dataKey, segmentDataTable);
            } else {
                LuaTable segmentStore = (LuaTable) storedData;
                Vector globalDataVector = segmentStore.list;
                // Sectioned stored data: the row goes into section si, at start or at the end if
                // start is past it.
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
            // An empty segment gets one section in flat mode so the row has a section to go into.
            if (sections.size() == 0) {
                Section section = new Section();
                section.rows = new Vector();
                sections.add(section);
                segmentModel.hasSections = false;
            }
            if(si < sections.size()) {
                // The insert position is clamped to the section's row count: start 7 in a section
                // of 4 rows inserts at 4.
                int size = sections.get(si).rows.size();
                if (start < size) {
                    size = start;
                }
                insertRow(luaTable, size, si, metaTable, true);
                // The adapter is told of the insert only in the KONY_WIDGET_RESTORE state.
                if (widgetState == KONY_WIDGET_RESTORE) {

                    // For a flat list showing its first row fully, the list is kept at position 0,
                    // offset by the divider height, so the top stays in view after the insert.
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

    @Override
    public final void setIndexedValue(LuaTable luaTable, int start, Object o) {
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
                // this.incomingData is the search input kept on the widget. The local incomingData
                // hides it and holds the sections being added.
                collectSectionMatches(this.incomingData.list, incomingData, newMatchedSection, start);
                int ii = -1;

                int incomingSectionSize = incomingData.size();

                Vector resultSections = resultTable.list;
                int resultSize = resultSections.size();
                // Existing matches in sections at or after start move up by the number of inserted
                // sections. Example: matches in sections 0 and 2, with 2 sections inserted at 1,
                // leave the section-2 match at 4. The matches for new sections 1 and 2 go in front
                // of it.
                for (int i = 0; i < resultSize; i++) {
                    int dataSize = dataTable.list.size();
                    LuaTable o1FromList = (LuaTable) resultTable.list.elementAt(i);
                    Double o1SecIndex = (Double) o1FromList.list.elementAt(0);
                    int o1SecIndexInt = o1SecIndex.intValue();
                    // dataSize already counts the inserted sections.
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
                            // ii advances so the inserted matches keep their own order.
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
            addSection(luaTable, start, o, true);
        }
    }

    @Override
    public final void push(Object o) {
        // A search in progress is cleared before the data is replaced.
        if (filteredSections != null) {
            clearStack();
        }
        addMode = 1;
        setAllData(o);
        // A full adapter refresh happens only in the KONY_WIDGET_RESTORE state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            refreshAdapter();
        }
    }

    @Override
    public final void setValue(int start, int sectionIndex, Object cookie) {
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
                    // Find the first result entry pointing at the removed row.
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
                    // Later rows in the section move down by one whether or not the removed row
                    // was a match.
                    size = resultTable.list.size();
                    for (int i = 0; i < size; i++) {
                        LuaTable o1 = (LuaTable) resultTable.list.elementAt(i);
                        int sec = ((Double)o1.list.elementAt(0)).intValue();
                        if(sec == sectionIndex) {
                            int row = ((Double)o1.list.elementAt(1)).intValue();
                            if (row > start) {
                                row = row - 1;
                                o1.list.set(1, (double) row);
                            }
                        }
                    }
                    // The filtered view is rebuilt only when a match was removed.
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
                // removeRow gives a negative value when no row was removed; only a non-negative
                // position is passed to the adapter.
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
    public final void addKey(LuaTable luaTable, Object cookie) {
        // In search mode the search is cleared, the data set, and then mergeTables is run on the
        // kept incomingData and incomingMeta.
        if (filteredSections != null) {
            clearStack();
            setSegmentData(luaTable, cookie);
            mergeTables(incomingData, incomingMeta);
        } else{
            // addMode is 0 for the add calls, 1 for push, setValue and setSlot, and 2 here.
            addMode = 2;
        setSegmentData(luaTable, cookie);
        }
    }

    @Override
    public final void setSlot(int start, Object luaTable) {
        if (filteredSections != null) {
            // Nothing is removed when start is not below the section count or when the data is
            // flat.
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
                    // Every match in the removed section is dropped before the higher section
                    // indices are lowered by one.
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

    final class RowClickFunction extends Function {

        private AnimationEvent owner;

        RowClickFunction() {
            this.owner = AnimationEvent.this;
        }

        @Override
        public final Object[] execute(Object[] objects) throws Exception {
            // objects[1] and objects[2] arrive as Integer. They are replaced by cached numbers
            // before the handler runs, and objects[3] is read but not used.
            int rowIndex = (Integer) objects[1];
            int sectionIndex = (Integer) objects[2];
            boolean ischange = (Boolean) objects[3];
            // The selection is recorded even when no onRowClick handler is set.
            owner.segmentModel.selectedRowIndex = rowIndex;
            owner.segmentModel.selectedSectionIndex = sectionIndex;
            Object temp = AnimationEvent.super.getTable(onRowClickKey);
            if (temp != LuaNil.nil) {
                // Haptic feedback needs the flag and a created view.
                if (owner.enableHapticFeedback && owner.widgetView != null) {
                    owner.widgetView.performHapticFeedback(0);
                }
                objects[1] = CommonUtil.getCachedNumber(rowIndex);
                objects[2] = CommonUtil.getCachedNumber(sectionIndex);
                owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) temp).execute(objects);
            }
            return null;
        }

    }

    final class TemplateTouchHandler implements TemplateTouchListener {
        private AnimationEvent owner;

        TemplateTouchHandler(){
            this.owner= AnimationEvent.this;
        }


        @Override
        public final void clearTouchRegistration(FlexLayout2 consumer) {
            // Walk up to the outermost container and clear its touch registration
            ContainerWidget container = consumer;
            while (container.getParent() instanceof ContainerWidget){
                container = (ContainerWidget)container.getParent();
            }
            // Only the outermost container's flag is cleared; containers in between keep theirs.
            container.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

}
