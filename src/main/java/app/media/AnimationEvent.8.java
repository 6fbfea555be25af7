package app.media;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateLayoutListener;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {
    static private String widgetsKey = "widgets";
    static private String widgetIdKey = "widgetID";
    private static String contextKey = "context";

    private static String visibleKey = "visible";
    private static String invisibleKey = "invisible";

    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    private static String dataKey = "data";
    private static String rowsKey = "rows";
    private static String widgetDataMapKey = "widgetDataMap";

    private static String focusedIndexKey = "focusedIndex";
    private static String prevScrollPositionKey = "prevScrollPosition";

    /**
     * Layout listener that clears the touch/do-layout registration flag on the outermost container
     * holding the laid-out template.
     */
    final class TemplateTouchHandler implements TemplateLayoutListener {
        private AnimationEvent owner = AnimationEvent.this;

        // touch_DoLayout_Registered event
        @Override
        public final void onTemplateLayout(FlexLayout2 flexLayout2) {
            ContainerWidget containerWidget = flexLayout2;
            // Walk up to the outermost container parent
            while (containerWidget.getParent() instanceof ContainerWidget) {
                containerWidget = (ContainerWidget) containerWidget
                        .getParent();
            }
            containerWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    private int dataMode;

    private Vector<Section> sections;

    private LuaTable widgetDataMap;

    private int addMode;

    ListModel model;

    Vector<ItemData> rows;
    private Vector<ItemData> footerSections;

    private ArrayList<LuaWidget> attachedWidgets;

    private Object lock;
    private LinkedHashSet<String> widgetIds;

    RecyclerHost recyclerView;

    RecyclerView.LayoutManager layoutManager;

    private ContainerWidget defaultTemplate;

    boolean hasPullHandler;

    boolean bottomSectionDocked;

    SegmentAdapter adapter;

    private AnimationController animator;

    @Override
    public final void insertArgs(Object[] objArr) {
        // objArr[1] carries the argument table. Anything other than a LuaTable is rejected by the
        // final else branch.
        Object obj = objArr[1];
        if (obj != null && (obj instanceof LuaTable)) {
            LuaTable luaTable = (LuaTable) obj;
            // The row list comes from "context" and falls back to "rows". If both are absent, the
            // call fails with 11001.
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
            // An empty row list is not an error. The call returns without animating anything.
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
                // A non-empty "widgets" list limits the animation to those widgets. An empty list
                // animates the whole row views instead.
                if (luaTable3.list.size() > 0) {
                    collectWidgets(luaTable2, luaTable3, vector);
                } else {
                    collectViewHolders(luaTable2, vector);
                }

            } else {
                Object table3 = luaTable.getTable(widgetIdKey);
                if (table3 != LuaNil.nil) {
                    // A single "widgetID" is converted and wrapped in a one-entry table, so it
                    // goes through the same path as a "widgets" list.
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
                // The animator is refreshed before the null check, because the check depends on
                // this call having set it up.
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

    @Override
    public final void removeIndex(LuaTable luaTable, int absoluteIndex) {
        // Takes rows only. Any section entries in data.list are rejected with 9999, and
        // widgetDataMap must already be set.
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

        // dataMode 0 cannot work out an absolute position in an empty segment, so the call logs
        // and returns.
        if (dataMode == 0) {
            if (sections.size() == 0) {
                KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
                return;
            }
        }

        // Other data modes seed one section with hasSections false, so the rows land in a flat
        // list.
        if (sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector<RowItem>();
            sections.add(section);
            model.hasSections = false;
        }

        int rowIndex = -1;
        int sectionIndex = -1;

        int[] rowDetails = model.getIndexesForAbsoluteIndex(absoluteIndex);

        if (rowDetails != null) {
            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
        } else {
            sectionIndex = sections.size() - 1;
            rowIndex = sections.get(sectionIndex).rows.size();
        }
        insertRow(luaTable, rowIndex, sectionIndex, null);

    }

    @Override
    public final void moveIndex(LuaTable data, int absoluteIndex) {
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

        int[] rowDetails = model.getIndexesForAbsoluteIndex(absoluteIndex);
        // Unlike add, an index that does not map to an existing row is only logged here. No data
        // is written.
        if (rowDetails != null) {

            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
            fillRange(data, rowIndex, sectionIndex, null);

        } else {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI",
                    "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }

    }

    @Override
    public final void removeAt2(int absoluteIndex) {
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

        int[] rowDetails = model.getIndexesForAbsoluteIndex(absoluteIndex);

        if (rowDetails != null) {
            rowIndex = rowDetails[1];
            sectionIndex = rowDetails[0];
            removeRowAt(rowIndex, sectionIndex, null);

        } else {

            KonyApplication.getLogger().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
        }
    }


    /**
     * Only FlexLayout2 templates take data. addMode picks the target: 0 sets stateTable, 1 sets
     * dataTable, 2 sets templateTable. A bound view holder gets the same table.
     */
    private void assignRowData(ItemData item, LuaTable data) {

        BaseSegmentAdapter.ItemViewHolder viewHolder = null;

        if (item.templateWidget instanceof FlexLayout2) {

            if (data == null) {
                return;
            }

            if (item.itemView != null) {
                viewHolder = (BaseSegmentAdapter.ItemViewHolder) item.itemView.getTag();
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

                    // Row and section indexes are filled in only once per view holder. A later
                    // rebind keeps its first extraTable.
                    if (viewHolder.extraTable == null) {
                        LuaTable indexes = new LuaTable();

                        // When the holder's adapter position does not map to a row, extraTable
                        // stays null and the next call tries again.
                        int rowDetails[] = model.getIndexesForPosition(viewHolder.getAdapterPosition());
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
                // A row with no bound view still refreshes the animator, but without a holder or
                // item.
                if (viewHolder == null) { // extra precaution
                    maybeUpdateAnimator(null, null);
                    return;
                }
                maybeUpdateAnimator(viewHolder, item);
            }
        }

    }

    /**
     * Focus descendants are blocked while focus is cleared. Otherwise clearFocus could move focus
     * straight onto another child in the list. Normal focusability is restored afterwards.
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

        // widgetIds is guarded by lock, so it is cleared under the same monitor as other users.
        synchronized (lock) {
            widgetIds.clear();
        }

        // Populate the new data or clear the existing
        int count = 0;
        if (sections == null || sections.isEmpty()) {
            super.setTable(dataKey, LuaNil.nil);

        } else {
            // The adapter count must be read before the sections are detached and cleared, because
            // it is used for the removal range below.
            count = model.getItemCount();
            detachAllSections(data);

            sections.clear();
            model.selectedRows = null;
            model.selectedSectionIndex = -1;
            model.selectedRowIndex = -1;

            // remove focussed index & scroll position
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(prevScrollPositionKey, null);
        }

        model.hasSections = false;

        int rowsCount = (rows != null) ? rows.size() : 0;
        int footerSectioncount = (footerSections != null) ? footerSections
                .size() : 0;

        // Only the section part is removed from the adapter. It sits between the leading rows and
        // the footer. For example, count 12, rows 2 and footer 1 remove 9 positions starting at 2.
        int sectionsCount = count
                - rowsCount - footerSectioncount;

        // Adapter notifications are sent only while the widget is in the restore state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (sectionsCount > 0) {
                adapter.notifyRangeRemoved(rowsCount, sectionsCount);
            }
        }
    }

    private int removeRow(int rowIndex, int sectionIndex, LuaTable data,
                          boolean updateSelection) {
        Section section = sections.get(sectionIndex);
        Vector<RowItem> rowList = section.rows;

        int res = -1;

        if (rowIndex < rowList.size()) {
            res = removeRowFrom(rowList, rowIndex, sectionIndex, data);
            // Keep the selected row in step with the removal
            if (updateSelection && res != -1
                    && model.selectedSectionIndex == sectionIndex) {
                // Removing the selected row clears the selection. Removing a row above it shifts
                // it up by one, so a selected row 5 with row 2 removed becomes 4.
                if (model.selectedRowIndex == rowIndex) {
                    model.selectedRowIndex = -1;
                    model.selectedSectionIndex = -1;
                } else if (model.selectedRowIndex > rowIndex) {
                    model.selectedRowIndex--;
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

        // A negative index is only logged, at level 0. It is not thrown.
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
            // An empty dataMode 0 segment is handed to addSectionAt2, and this path stops here.
            addSectionAt2(data, sectionIndex);
            return;
        }

        // A segment already filled with flat rows cannot take sections. The call throws instead of
        // mixing the two.
        if (!model.hasSections && sections.size() > 0) {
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

        model.hasSections = true;

        // The attached-widget count is taken before and after adding. Any growth means new widgets
        // were attached, and holders still using widgets from index oldWidgetCount onward are
        // cleared.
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
            if (model.selectedSectionIndex >= sectionIndex) {
                model.selectedSectionIndex += data.list.size();
            }
        }
    }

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
        int toRemove = model.getPosition(sectionIndex, -1);

        Section section = sections.get(sectionIndex);

        detachSection(section, sectionAttr);

        ContainerWidget toBeRemovedTemplate = section.headerItem.templateWidget;

        ArrayList<LuaWidget> list = null;
        // A header template equal to defaultTemplate is never released here. Only a
        // section-specific one is detached and freed.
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

        // In selectionMode 1, the selection is dropped entirely if any row of this section was
        // selected.
        if (model.selectionMode == 1) {
            int firstIndex = ListModel.findSelectedRow(section.rows,
                    model.selectedRows);
            if (firstIndex != -1) {
                model.selectedRows = null;
            }
        }

        sections.remove(sectionIndex);

        if (widgetState == KONY_WIDGET_RESTORE) {
            // free if there is any view associated with this adapter position
            adapter.notifyRangeRemoved(toRemove, section.rows.size()
                    + 1);
        }
    }

    @Override
    public final LuaTable getStack() {

        // No position is reported while the widget is in the backup state.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }

        LuaTable indexes = null;

        // The layout manager may not be set yet
        if (layoutManager != null) {

            // The layout manager is assumed to be a LinearLayoutManager. Any other type fails this
            // cast.
            int index = ((LinearLayoutManager) layoutManager)
                    .findFirstVisibleItemPosition();
            if (hasPullHandler) {
                // Position 0 holds the pull handler when one is present, so the first real item is
                // at position 1.
                if (index == 0) {
                    // Not to pick up pull hander, go to the
                    // next one
                    index++;
                }
            }

            int[] rowDetails = null;
            if (index != RecyclerView.NO_POSITION) {
                rowDetails = model.getIndexesForPosition(index);
            }

            if (rowDetails != null) {
                indexes = new LuaTable(2, 0);
                indexes.setTable(sectionIndexKey,
                        com.solvavo.api.util.CommonUtil
                                .getCachedNumber(rowDetails[0]));
                // A row index of -1 means the visible item is a section header, so only
                // sectionIndex is reported.
                if (rowDetails[1] != -1) {
                    indexes.setTable(rowIndexKey,
                            com.solvavo.api.util.CommonUtil
                                    .getCachedNumber(rowDetails[1]));
                }
            }
        }
        return indexes;
    }

    @Override
    public final LuaTable getHeap() {

        if (widgetState == KONY_WIDGET_BACKUP) {
            return null;
        }

        LuaTable indexes = null;

        // The layout manager may not be set yet
        if (layoutManager != null) {

            int index = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
            if (bottomSectionDocked) {
                // When the bottom section is docked, the last adapter position is that docked
                // item, so the report steps back one.
                if (index == ((LinearLayoutManager) layoutManager)
                        .getItemCount() - 1) {
                    // Skip the docked bottom item, go to the
                    // previous one
                    index--;
                }
            }

            int[] rowDetails = null;
            if (index != RecyclerView.NO_POSITION) {
                rowDetails = model.getIndexesForPosition(index);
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

    @Override
    public final void pushArgs(Object[] objArr) {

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
        // "visible" and "invisible" are cast to LuaTable without a type check. A missing key keeps
        // the previous animation.
        if (config != LuaNil.nil) {
            model.rowAnimationShow = (LuaTable) config;
        }

        // set rowAnimationHide if present
        config = animationData.getTable(invisibleKey);
        if (config != LuaNil.nil) {
            model.rowAnimationHide = (LuaTable) config;
        }
    }

    @Override
    public final void setVisibility(boolean visible) {

        // The view is updated only in the restore state, but the visibility attribute is always
        // stored.
        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.setWidgetVisibility(toVisibility(visible));
        }

        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
    }
}
