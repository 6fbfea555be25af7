package app.media;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import app.media.TemplateListener;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

// One part of the AnimationEvent class: selection handling, row and section lookup, skin
// updates and widget lookup. Members used here but not declared here live in the other parts.
public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {
    /**
     * These keys are compared by reference in getTable, so each must stay a string literal, or an
     * interned string, to keep matching.
     */
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String rowSkinKey = "rowSkin";
    private static String rowFocusSkinKey = "rowFocusSkin";
    private static String alternateRowSkinKey = "alternateRowSkin";
    private static String rowTemplateKey = "rowTemplate";
    private static String pressedSkinKey = "pressedSkin";
    private static String SELECTED_STATE_IMAGE_KEY = "selectedStateImage";
    private static String UNSELECTED_STATE_IMAGE_KEY = "unselectedStateImage";
    private static String IMAGE_IDENTIFIER_KEY = "imageIdentifier";
    private static String selectedItemsKey = "selectedItems";
    private static String selectedIndexKey = "selectedIndex";
    private static String focusedIndexKey = "focusedIndex";
    private static String selectedIndicesKey = "selectedIndices";
    private static String selectedRowIndexKey = "selectedRowIndex";
    private static String selectedRowIndicesKey = "selectedRowIndices";
    private static String selectedRowItemsKey = "selectedRowItems";
    private static String dataKey = "data";
    private static String sectionHeaderSkinKey = "sectionHeaderSkin";
    private static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    private static String retainSelectionKey = "retainSelection";
    private static String selectionBehaviorKey = "selectionBehavior";
    private static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    private static String widgetDataMapKey = "widgetDataMap";
    private String imageIdentifier;
    private LuaTable filteredSections;
    private LuaTable dataTable;
    private LuaTable incomingData;
    private LuaTable incomingMeta;
    RecyclerHost recyclerView;
    ListModel segmentModel;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    private Object selectedStateImage;
    private Object unselectedStateImage;
    private Vector<Section> sections;
    private ContainerWidget defaultTemplate;
    private ContainerWidget rowTemplate;
    private LuaTable resultTable;
    private LuaTable widgetDataMap;

    final class TemplateTouchHandler implements TemplateListener {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void clearTouchRegistration(FlexLayout2 layout) {
            // Climbs to the topmost ContainerWidget ancestor, where the touch registration is
            // held, and clears it there.
            ContainerWidget container = layout;
            while (container.getParent() instanceof ContainerWidget) {
                container = (ContainerWidget) container.getParent();
            }
            container.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    @Override
    public final Object getTable(Object key) {
        Object result = null;
        // The key is interned so the == tests below can match the static key strings, which hold
        // literals and so are interned too. A key built at run time would otherwise never match by
        // reference.
        String name = ((String) key).intern();
        if (name == selectedRowIndexKey) {
            result = getSelectedIndexTable();
        } else if (name == selectedRowIndicesKey) {
            result = getSelectedIndices();
        } else if (name == focusedIndexKey) {
            result = getSelectedIndexTable();
        } else if (name == selectedIndexKey) {
            // Mode 0 keeps the selection only in selectedSection and selectedRow. Modes 1 and 2
            // mark rows through their selected flag, so those flags are scanned instead.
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
                            // No section has a selected row, so -1 leaves sectionIdx unset and no
                            // pair is returned.
                            i = -1;
                            break;
                        }
                    }
                    sectionIdx = i;
                }
                // The pair is zero-based, section then row. For example, the third row of the
                // second section gives {1, 2}.
                if (sectionIdx != -1 && rowIdx != -1) {
                    result = new LuaTable(2, 0);
                    ((LuaTable) result).add(CommonUtil.getCachedNumber(sectionIdx));
                    ((LuaTable) result).add(CommonUtil.getCachedNumber(rowIdx));
                }
            }
        } else if (name == selectedIndicesKey) {
            result = getSelectedIndices();
        } else if (name == selectedItemsKey) {
            // Returns at once, so an empty selection gives null here instead of falling back to
            // the stored property as selectedRowItems does.
            return getSelectedItems();
        } else if (name == dataKey) {
            result = getDataTable();
        } else if (name == selectedRowItemsKey) {
            result = getSelectedItems();
        } else if (name == widgetDataMapKey) {
            result = widgetDataMap;
        } else if (name == rowTemplateKey) {
            if (rowTemplate != null) {
                Object tableValue = rowTemplate.getTable("_voltmxControllerName");
                // A template with a controller name is reported by its ID; otherwise the widget
                // object itself is returned.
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
            // Returned as a Double, the type used for Lua numbers.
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
        // Anything not computed above, or computed as nil, falls through to the property stored on
        // the widget.
        if (result == null || result == LuaNil.nil) {
            result = super.getTable(name);
        }
        return result;
    }

    /**
     * Rebinds only the focused row by notifying a one-item change at its section and row.
     */
    private void scrollToFocused() {
        try {
            int idx = segmentModel.indexOfRow(segmentModel.focusedRow);
            int[] secRow = segmentModel.getSectionRow(idx);
            if (secRow != null) {
                adapter.notifyChanged(secRow[0], secRow[1], 1);
            }
        } catch (IllegalStateException e) {
            // RecyclerView throws IllegalStateException when notified while it computes layout or
            // scrolls. The update is then logged and dropped.
            KonyApplication.getInstance().logMessage(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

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
     * Result is a list of {section, {rows...}} entries, zero-based. In mode 2, with rows 0 and 2
     * selected in section 1 only, the result is {{1, {0, 2}}}. Sections with no selected row are
     * left out, and null means nothing is selected.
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
            // Modes 0 and 1 hold one selection, so the result has at most one entry with a single
            // row.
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
     * Reads the table built by getSelectedIndices, whose numbers are Doubles. Each section and row
     * is mapped back through the flat index to its data object.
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
                        flatIndex = segmentModel.flatIndexOf(sectionIndex, rowIndex);
                        ItemData row = segmentModel.getRowAt(flatIndex);
                        table.add(row.dataObject);
                    }
                }
            }
            return table;
        }
        return null;
    }

    private LuaTable getSelectedItems() {
        if (segmentModel.selectionMode != 0 && segmentModel.selectionMode != 1) {
            return getFlatSelectedItems();
        }
        if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
            if (dataTable != null) {
                // Resolve the selected entry in the stored data, then find the row that holds it.
                LuaTable innerData = null;
                // Sectioned data stores each section as {header, rows}, as getDataTable builds it,
                // so element 1 is the row list.
                if (hasItemsFrom(dataTable.list, 0)) {
                    innerData = (LuaTable) dataTable.list.elementAt((int) segmentModel.selectedSection);
                    innerData = (LuaTable) innerData.list.elementAt(1);
                    innerData = (LuaTable) innerData.list.elementAt(segmentModel.selectedRow);
                } else {
                    innerData = (LuaTable) dataTable.list.elementAt(segmentModel.selectedRow);
                }
                ItemData ret = null;
                // The row is found by comparing data objects by reference, not by position.
                for (int i = 0; i < sections.get(segmentModel.selectedSection).rows.size(); i++) {
                    ret = sections.get(segmentModel.selectedSection).rows.get(i).item;
                    if (ret.dataObject == innerData) {
                        break;
                    }
                }
                LuaTable table = new LuaTable(1, 0);
                table.add((LuaTable) ret.dataObject);
                return table;
            }
            ItemData ret = sections.get(segmentModel.selectedSection).rows.get(segmentModel.selectedRow).item;
            LuaTable table = new LuaTable(1, 0);
            table.add((LuaTable) ret.dataObject);
            return table;
        }
        return null;
    }

    /**
     * Builds the data as the widget exposes it. With grouped output there is one {header, rows}
     * pair per section; otherwise only the rows of section 0 are returned. The result is null when
     * there are no sections.
     */
    private LuaTable getDataTable() {
        LuaTable table = null;
        Vector<RowItem> rows = null;
        if (sections != null && sections.size() != 0) {
            int size = 0;
            if (segmentModel.groupedOutput) {
                size = sections.size();
                table = new LuaTable(size, 0);
                for (int i = 0; i < size; i++) {
                    Section section = sections.get(i);
                    ItemData header = section.headerRow;
                    LuaTable t = new LuaTable(2, 0);
                    if (header != null) {
                        t.add(header.dataObject);
                    } else {
                        // A single space stands in for a missing header, so every section keeps
                        // the two-element shape that readers index by position.
                        t.add(" ");
                    }
                    Vector<RowItem> currRows = section.rows;
                    int rowSize = currRows.size();
                    LuaTable rowTable = new LuaTable(rowSize, 0);
                    for (int j = 0; j < rowSize; j++) {
                        rowTable.add(currRows.get(j).item.dataObject);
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
                        table.add(rows.get(i).item.dataObject);
                    }
                }
            }
        }
        return table;
    }

    /**
     * With no sections yet, the value is only stored as a property. Once applied, the stored
     * property is reset to nil. An index outside the sections or rows is ignored, and the old
     * selection stays.
     */
    private void setSelectedIndex(LuaTable index, Object key) {
        if (sections == null || sections.size() <= 0) {
            super.setTable(key, index);
        } else {
            if (index == null) {
                // A null index clears the selection, and in mode 2 every row's flag is cleared as
                // well.
                if (segmentModel.selectionMode == 2) {
                    applyToAllRows(1);
                }
                segmentModel.selectedSection = -1;
                segmentModel.selectedRow = -1;
            } else {
                Vector indexVector = index.list;
                // An empty table keeps the current indices and only reapplies them.
                if (!indexVector.isEmpty()) {
                    int tempSectionIndex = ((Double) indexVector.get(0)).intValue();
                    int tempRowIndex = ((Double) indexVector.get(1)).intValue();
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
     * Only the first {section, row} pair of the table is read.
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
                // Returns before the stored property is reset, so a null leaves it as it was.
                return;
            } else {
                // Mode 0 has a single selection, so the pair is handled as a plain index.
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

                // Mode 1 allows one selected row, so the previously focused row is deselected
                // first. Mode 2 adds to the existing selection.
                if (segmentModel.selectionMode == 1) {
                    if (adapter != null && segmentModel.focusedRow != null) {
                        segmentModel.focusedRow.selected = false;
                        postScrollToSelected();
                    }
                }
                int idx = segmentModel.flatIndexOf(tempSectionIndex, tempRowIndex);
                if (idx != -1) {
                    ItemData row = segmentModel.getRowAt(idx);
                    row.selected = true;
                    segmentModel.focusedRow = row;
                    postScrollToSelected();
                }
            }
            super.setTable(key, LuaNil.nil);
        }
    }

    /**
     * The old focused row is deselected only while an adapter exists. The new row is marked and
     * focused whenever the indices resolve.
     */
    private void applySelection() {
        if (adapter != null) {
            if (segmentModel.focusedRow != null) {
                segmentModel.focusedRow.selected = false;
                postScrollToSelected();
            }
        }
        int idx = segmentModel.flatIndexOf(segmentModel.selectedSection, segmentModel.selectedRow);
        if (idx != -1) {
            ItemData row = segmentModel.getRowAt(idx);
            row.selected = true;
            segmentModel.focusedRow = row;
            postScrollToSelected();
        }
    }

    private void clearSelection() {
        // Mode 2 only clears the row flags and leaves selectedSection and selectedRow as they are.
        // In mode 0 the row flag is left untouched.
        if (segmentModel.selectionMode == 2) {
            applyToAllRows(1);
        } else if (segmentModel.selectedSection != -1 && segmentModel.selectedRow != -1) {
            if (segmentModel.selectionMode == 1) {
                int flatIndex = segmentModel.flatIndexOf(segmentModel.selectedSection, segmentModel.selectedRow);
                segmentModel.getRowAt(flatIndex).selected = false;
            }
            // Posted before focusedRow is cleared, so the scroll targets the row being deselected.
            postScrollToSelected();
            segmentModel.focusedRow = null;
            segmentModel.selectedSection = -1;
            segmentModel.selectedRow = -1;
        }
    }

    /**
     * Runs only when the widget is in the restore state. The scroll is posted so it runs after the
     * RecyclerView's current layout pass.
     */
    private void postScrollToSelected() {
        if (widgetState == KONY_WIDGET_RESTORE) {
            int idx = segmentModel.indexOfRow(segmentModel.focusedRow);
            recyclerView.post(new ScrollToRowRunnable(this, idx));
        }
    }

    /**
     * Input is a list of {section, {rows...}} entries. In modes 0 and 1 only the first row of the
     * first usable entry is taken, and the method returns without resetting the stored property.
     * In mode 2 every listed row in range is selected. An empty list, or no sections yet, is
     * stored as the property as is.
     */
    private void setSelectedRowItems(LuaTable selectedItems, String key) {
        if (selectedItems == null) {
            clearSelection();
        } else {
            Vector selectedItemsVector = selectedItems.list;
            if (!selectedItemsVector.isEmpty() && sections != null && sections.size() > 0) {
                // The earlier selection is cleared first, so the listed rows replace it rather
                // than add to it.
                clearSelection();
                int itemsSize = selectedItemsVector.size();
                int sz = sections.size();
                for (int i = 0; i < itemsSize; i++) {
                    Vector entryVector = ((LuaTable) selectedItemsVector.get(i)).list;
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
                                        int idx = segmentModel.flatIndexOf(segmentModel.selectedSection, segmentModel.selectedRow);
                                        ItemData row = segmentModel.getRowAt(idx);
                                        row.selected = true;
                                        segmentModel.focusedRow = row;
                                    }
                                }
                                return;
                            }
                            for (int j = 0; j < rowsSize; j++) {
                                int rowIndex = ((Double) rowsVector.get(j)).intValue();
                                if (rowIndex < rows.size()) {
                                    int index = segmentModel
                                            .flatIndexOf(sectionIndex, rowIndex);
                                    if (index != -1) {
                                        ItemData row = segmentModel.getRowAt(index);
                                        row.selected = true;
                                    }
                                }
                            }
                        }
                    } else if (segmentModel.selectionMode != 2) {
                        // An entry with fewer than two elements stops processing in modes 0 and 1,
                        // while mode 2 skips it and goes on.
                        return;
                    }
                }
                super.setTable(key, LuaNil.nil);
            } else {
                super.setTable(key, selectedItems);
            }
        }
    }

    final void refreshAdapter() {
        try {
            if (adapter != null) {
                // Animations are stopped before the full rebind.
                adapter.stopAnimations();
                adapter.notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getInstance().logMessage(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Mode 0 applies the state images to every row, and mode 1 deselects every row. Other values
     * do nothing.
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

    private void applyStateImages(ItemData item) {
        if (item.style != null) {
            ItemStyle style = item.style;
            // Both images must be Strings or these casts throw ClassCastException. Rows without a
            // style are skipped.
            style.selectedImage = (String) selectedStateImage;
            style.unselectedImage = (String) unselectedStateImage;
        }
    }

    /**
     * A nil stored value sets the skin to null. The key is matched ignoring case.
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
            // The widget's own skin gets a clone of the row skin.
            this.widgetSkin = getClonedSkin(skin);
            if (adapter != null) {
                adapter.initAltSelector();
            }
        } else if (key.equalsIgnoreCase(rowFocusSkinKey)) {
            segmentModel.rowFocusSkin = skin;
            if (adapter != null) {
                adapter.initAltSelector();
                // The normal selector depends on the alternate row skin, so it is rebuilt only
                // when one is set. The alternate selector is rebuilt on every change.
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
            // The header skin rebuilds no adapter selector.
            segmentModel.sectionHeaderSkin = skin;
        }
    }

    private static int getSkinConstant(String key) {
        int result = -1618442104;
        // A null key keeps the default constant. Otherwise the trimmed key is looked up.
        if (key != null) {
            result = WidgetStyler.getConstantValue(key.trim());
        }
        return result;
    }

    @Override
    public final void setPair(Object k, Object v) {
        // Ignored while the widget is in the backup state. The value must hold sectionIndex and
        // rowIndex, and k names the row widget itself or one of its children.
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
                // Only a row with a bound view holder can be reset, and other rows are left alone.
                RecyclerBaseAdapter.ItemViewHolder uiWidgets = findViewHolder(sectionIndex, rowIndex);
                if (uiWidgets != null) {
                    Object kv = k;
                    kv = CommonUtil.convertToType(kv, 2);
                    if (kv != null) {
                        String id = uiWidgets.widget.getTable("id").toString();
                        String key = (String) kv;
                        // A key matching the row widget's id resets the swipe on the whole row.
                        // Any other key resets it on the named child, if one exists.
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
    public final LuaTable mergeTables(LuaTable oldData, LuaTable newData) {
        // resultTable is reused across calls and returned by getRoot, so it is emptied first to
        // keep earlier results from piling up.
        incomingData = oldData;
        incomingMeta = newData;
        filteredSections = null;
        resultTable.list.clear();
        // The current data is snapshotted once and kept until clearStack. With no data, the empty
        // result is returned.
        if (dataTable == null) {
            dataTable = getDataTable();
            if (dataTable == null) {
                return resultTable;
            }
        }
        // Sectioned data is matched section by section, and flat data item by item.
        if (hasItemsFrom(dataTable.list, 0)) {
            collectSectionMatches(oldData.list, dataTable.list, resultTable, 0);
        } else {
            collectItemMatches(oldData.list, dataTable.list, 0, 0, resultTable);
        }
        rebuildFilteredSections();
        return resultTable;
    }

    @Override
    public final void clearStack() {
        // The full data is put back only if a filtered set was built. dataTable is dropped either
        // way, so the next merge takes a fresh snapshot.
        if (filteredSections != null) {
            filteredSections = null;
            setSegmentData(dataTable, (Object) null);
        }
        dataTable = null;
    }

    @Override
    public final LuaTable getRoot() {
        return resultTable;
    }

    @Override
    public final LuaTable getTable2(int sectionIndex, int rowIndex) {
        // (-1, -1) means no row. An index that does not resolve to a flat position also gives
        // null.
        if (sectionIndex == -1 && rowIndex == -1) {
            return null;
        }
        int idx = segmentModel.flatIndexOf(sectionIndex, rowIndex);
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
}
