package app.media;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.nb;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {
    private static String dataKey = "data";
    private static String widgetDataMapKey = "widgetDataMap";

    ListModel segmentModel;
    Vector<ItemData> rows;
    private Vector<ItemData> footerSections;
    private int dataMode;
    private int addMode;
    private ArrayList<LuaWidget> attachedWidgets;
    SegmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ColorDividerDecoration itemDecoration;

    private boolean dockSectionHeaders;

    private Object selectedStateImage, unselectedStateImage;

    private Vector<Section> sections;
    private ArrayList<Object> dataObjects;

    private com.solvavo.api.ui.gv defaultTemplate;
    private com.solvavo.api.ui.gv rowTemplate;

    private LuaTable widgetDataMap;

    final class TemplateTouchHandler implements nb {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void f(FlexLayout2 layout) {
            com.solvavo.api.ui.gv root;
            // Walks up while the parent is still a gv, so the flag is cleared on the outermost
            // template, not the inner layout that was touched.
            for (root = layout; root.getParent() instanceof com.solvavo.api.ui.gv; root = (com.solvavo.api.ui.gv) root.getParent()) {}

            root.hasTemplateTouch_Dolayout_Registered = null;
        }
    }
    final class RowClickFunction extends Function {
        private AnimationEvent owner;

        RowClickFunction() {
            owner = AnimationEvent.this;
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int sectionIndex = ((Integer)args[1]).intValue();
            int rowIndex = ((Integer)args[2]).intValue();
            ((Boolean)args[3]).booleanValue();
            // The selection is recorded before the callback check, so it updates even when no
            // onRowClick is set.
            this.owner.segmentModel.selectedSection = sectionIndex;
            this.owner.segmentModel.selectedRow = rowIndex;
            Object callback = AnimationEvent.super.getTable(AnimationEvent.onRowClickKey);
            if(callback != LuaNil.nil) {
                if(this.owner.enableHapticFeedback && this.owner.Vm != null) {
                    this.owner.Vm.performHapticFeedback(0);
                }

                // Section and row indices are converted with CommonUtil.fH before the callback
                // receives args.
                args[1] = CommonUtil.fH(sectionIndex);
                args[2] = CommonUtil.fH(rowIndex);
                this.owner.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function)callback).execute(args);
            }

            return null;
        }
    }

    private void addSections (Vector vector, int sectionIndex, LuaTable metaInfo) {
        int length = vector.size();
        this.sections.ensureCapacity(length);

        // adapter position of the first inserted item and the count of inserted items
        int prevRowIndex = 0, headFoot = 0;

        if(this.rows != null)
            prevRowIndex = this.rows.size();

        // index in the sections at which the new sections get inserted
        int insertIndex = this.sections.size();
        if(insertIndex > 0) {
            int prevSectionIndex;
            // A sectionIndex of -1, or one at or past the current section count, appends. For
            // example, with 3 sections and -1, prevSectionIndex is 2 and the new sections go in at
            // index 3.
            if(sectionIndex != -1 && sectionIndex < insertIndex){
                prevSectionIndex = sectionIndex - 1;
            } else {
                prevSectionIndex = insertIndex - 1;
                sectionIndex = prevSectionIndex + 1;
            }

            if(prevSectionIndex >= 0) {
                Section sec = this.sections.get(prevSectionIndex);
                int lastIndex = sec.rows != null ? sec.rows.size() - 1 : -1;

                // The insert starts one past the adapter position of the previous section's last
                // row. lastIndex is -1 when that section has no rows.
                prevRowIndex = this.segmentModel.getAdapterPosition(prevSectionIndex, lastIndex) + 1;
            }
            insertIndex = sectionIndex;
        }

        // A negative adapter position is clamped so notifyItemRangeInserted never gets a negative
        // start.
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
            // A section has a header when its first element is a string title or a non-empty
            // template table. Otherwise it is created without one.
            if(isTitle || (o1 instanceof LuaTable && ((LuaTable)o1).map.size() > 0)) {
            	ItemData head = new ItemData();

            	LuaTable accConfig = null;
                int headerId;
                if(isTitle) {
                    headerId = this.registerDataObject("title", head);
                    // For string titles, an optional third element supplies the accessibility
                    // config.
                    if(arr.list.size() > 2) {
                        Object metaT = arr.list.get(2);
                        if(metaT instanceof LuaTable) {
                            accConfig = (LuaTable)metaT;
                        }
                    }
                    headFoot++;
                } else {
                    Hashtable cloneTemplates = ((LuaTable)o1).map;
                    com.solvavo.api.ui.gv hView = this.resolveHeaderTemplate(cloneTemplates);
                    if(hView instanceof FlexLayout2) {
                        Boolean[] floatVals = com.solvavo.api.util.ak.s(hView);
                        head.primaryTemplateFlag = floatVals[0];
                        head.secondaryTemplateFlag = floatVals[1];
                    }

                    accConfig = getAccessibilityConfig(cloneTemplates, hView);
                    headerId = this.registerDataObject(hView, head);
                    head.template = hView;
                    headFoot++;
                }

                head.isSectionHeader = true;
                // If the header is a string, the header data is the string value
                head.data = o1;
                head.templateIndex = headerId;

                // style of the header, taken from its metainfo or from the template
                ItemStyle itemStyle;
                // String titles carry no ItemStyle. Table headers always get one, with the skin
                // taken from metainfo or else from the template.
                if(o1 instanceof LuaTable) {
                    LuaTable table = (LuaTable)o1;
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
                            itemStyle.skin = com.solvavo.api.util.an.bm(skin);
                        else
                            itemStyle.skin = this.getDefaultSkin2(metaInfoTable);
                    } else {
                        // Meta info not passed for the header, so use the skin of the template
                        com.solvavo.api.ui.eb skin = this.getDefaultSkin2(table);
                        itemStyle = new ItemStyle();
                        itemStyle.skin = skin;
                    }
                } else {
                    itemStyle = null;
                }
                head.itemStyle = itemStyle;
                head.accessibilityConfig = accConfig;

                this.assignRowData(head, metaInfo);

                section = new Section(head);
            } else {
                section = new Section();
            }

            // The second element holds the section's rows. A null there adds a section with no
            // rows.
            Object o2 = arr.list.get(1);
            if(o2 != null) {
            	headFoot += this.addRows(((LuaTable)o2).list, section, metaInfo);
            }
            sections.add(insertIndex, section);
        }

        if (this.amJ == KONY_WIDGET_RESTORE) {
            if (this.dockSectionHeaders) {
                this.detachListener();
                this.attachAndShow();
            }
            
            // When the list is scrolled fully to the top, it is pinned back to position 0, offset
            // by the divider height, so rows inserted at the top stay in view instead of landing
            // above the viewport.
            LinearLayoutManager minion = (LinearLayoutManager)this.layoutManager;
            if (minion.findFirstCompletelyVisibleItemPosition() == 0) {
                minion.scrollToPositionWithOffset(0, this.itemDecoration.getDividerHeight());
            }
            // RecyclerView throws IllegalStateException when notified while it is computing a
            // layout or scrolling; the exception is logged, not propagated, and the model change
            // has already happened.
            try {
                this.adapter.notifyItemRangeInserted(prevRowIndex, headFoot);
            } catch (IllegalStateException ex) {
                KonyApplication.I().c(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
            }
        }
    }

    /**
     * Returns how many rows were actually added; empty row tables are skipped. Five tables with
     * one empty give 4.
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
            com.solvavo.api.ui.gv hView = this.resolveRowTemplate(rowTemplate);
            LuaTable accessibilityConfig = hView != null ? getAccessibilityConfig(rowTemplate, hView) : null;
            rowHead.templateIndex = this.registerDataObject(hView, rowHead);

            rowHead.template = hView;
            if(hView instanceof FlexLayout2) {
                Boolean[] floatVals = com.solvavo.api.util.ak.s(hView);
                rowHead.primaryTemplateFlag = floatVals[0];
                rowHead.secondaryTemplateFlag = floatVals[1];
            }
            rowHead.data = arr;
            rowHead.accessibilityConfig = accessibilityConfig;

            // assign metaInfo to be used for rendering upon the template and for actions like onRowClick
            rowHead.itemStyle = this.createRowMetaInfo(arr);

            this.assignRowData(rowHead, metaInfo);

            RowItem item = new RowItem(rowHead);
            rows.add(item);
            rowCount++;
        }
        return rowCount;
    }

    /**
     * Templates are deduplicated with indexOf, that is by equals. The same template always gets
     * the same index. Only the first item registering a template is stored in templateItems. All
     * string-titled headers share the "title" index.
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

    private static LuaTable getAccessibilityConfig(Hashtable cloneTemplates, com.solvavo.api.ui.gv widget) {
        if (widget == null) {
            return null;
        }
        // A config given in the row's own data takes precedence over the one set on the template
        // widget. A null widget always yields null.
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
                prevRowLength += this.segmentModel.getAdapterPosition(lastSectionIndex, section.rows.size() - 1);
            }

            int addedRows = this.addRows(rowData, section, metaInfo);
            if(this.amJ == KONY_WIDGET_RESTORE) {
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
                    KonyApplication.I().c(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                }
            }
        }
        // Attached widgets are reprocessed after every add, whether or not the adapter was
        // notified.
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            CommonUtil.b(this, this.attachedWidgets);
        }
    }

    private void detachWidgetsFrom(int index) {
        if (this.attachedWidgets != null && !this.attachedWidgets.isEmpty()) {
            // fetch the attached widgets from the modifying child index
            // (no need to iterate from first)
            final ArrayList<LuaWidget> newList = new ArrayList<>(this.attachedWidgets.subList(
                    index, this.attachedWidgets.size()));
            CommonUtil.b(this, newList);
        }
    }

    /**
     * Falls back to rowTemplate when the row names no template. A nil skin on the template gives
     * null.
     */
    private com.solvavo.api.ui.eb getFallbackSkin(LuaTable templates) {
        Object tObj = templates.map.get("template");
        com.solvavo.api.ui.gv template;
        if(tObj != null) {
            template = (com.solvavo.api.ui.gv)tObj;
        } else {
            template = this.rowTemplate;
        }
        if(template == null) {
            return null;
        }

        Object skin = template.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        com.solvavo.api.ui.eb skinStyle = null;
        if(skin != LuaNil.nil) skinStyle = com.solvavo.api.util.an.bm(skin);
        return skinStyle;
    }

    /**
     * Same lookup as getFallbackSkin, but falling back to defaultTemplate.
     */
    protected final com.solvavo.api.ui.eb getDefaultSkin2(LuaTable templates) {
        Object tObj = templates.map.get("template");
        com.solvavo.api.ui.gv template;
        if(tObj != null) {
            template = (com.solvavo.api.ui.gv)tObj;
        } else {
            template = this.defaultTemplate;
        }
        if(template == null) {
            return null;
        }

        Object skin = template.getTable(LuaWidget.ATTR_WIDGET_SKIN);
        com.solvavo.api.ui.eb skinStyle = null;
        if(skin != LuaNil.nil) skinStyle = com.solvavo.api.util.an.bm(skin);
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
            com.solvavo.api.ui.eb skin = this.getFallbackSkin(rowArr);
            ItemStyle itemStyle = new ItemStyle();
            itemStyle.clickable = true;
            itemStyle.skin = skin;

            itemStyle.selectedImage = this.selectedStateImage != null ? (String)this.selectedStateImage : null;
            itemStyle.unselectedImage = this.unselectedStateImage != null ? (String)this.unselectedStateImage : null;
            return itemStyle;
        }
        // Any non-nil metainfo that is not a table is rejected with error code 9999.
        if(!(o instanceof LuaTable)) {
            // return explicit invalid type error
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }

        LuaTable metaInfoTable = (LuaTable)o;
        // A metainfo with no keyed entries is read from its element [1], which must itself be a
        // LuaTable.
        if(metaInfoTable.hashSize() == 0) {
            metaInfoTable = (LuaTable)metaInfoTable.getTable((double)1);
        }

        ItemStyle itemStyle = new ItemStyle();
        itemStyle.clickable = true;
        // clickable defaults to true. A String value is matched against "true" ignoring case; any
        // other non-nil value must be a Boolean.
        Object isClickable = metaInfoTable.getTable("clickable");
        if (isClickable != LuaNil.nil) {
            if (isClickable instanceof String)
                itemStyle.clickable = ((String) isClickable).equalsIgnoreCase("true");
            else
                itemStyle.clickable = (boolean)(Boolean)isClickable;
        }

        Object skin = metaInfoTable.getTable("skin");
        if(skin != LuaNil.nil) {
            itemStyle.skin = com.solvavo.api.util.an.bm(skin);
        } else {
            itemStyle.skin = this.getFallbackSkin(rowArr);
        }

        itemStyle.selectedImage = this.selectedStateImage != null ? (String)this.selectedStateImage : null;
        itemStyle.unselectedImage = this.unselectedStateImage != null ? (String)this.unselectedStateImage : null;

        return itemStyle;
    }

    private int removeRow(Vector<RowItem> vector, int rowIndex, int sectionIndex, LuaTable metaInfo) {
        ItemData item = vector.get(rowIndex).item;
        com.solvavo.api.ui.gv templateInstance = item.template;
        // The shared rowTemplate is never detached, only per-row template instances.
        if (templateInstance != null && templateInstance != this.rowTemplate) {
            CommonUtil.b(this, templateInstance);
            if (this.attachedWidgets != null) {
                this.attachedWidgets.remove(templateInstance);
            }
        }

        this.assignRowData(vector.get(rowIndex).item, metaInfo);
        // Get the adapter position of the row
        int modRowIndex = this.segmentModel.getAdapterPosition(sectionIndex, rowIndex);
        if (this.amJ == KONY_WIDGET_RESTORE) {
            // clear focus in the subtree that is being removed
            int firstVisibleItem = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItem = ((LinearLayoutManager)this.layoutManager).findLastVisibleItemPosition();
            // Focus is cleared only for rows currently on screen. Off-screen rows have no focused
            // child to release.
            if (modRowIndex >= firstVisibleItem && modRowIndex <= lastVisibleItem) {
                ViewGroup f1;
                View focusedChild;
                if (item.view instanceof FlexLayout) {
                    f1 = (FlexLayout)item.view;
                    focusedChild = f1.findFocus();
                } else {
                    f1 = null;
                    focusedChild = null;
                }
                // special handling for an edit text in the row
                if (focusedChild instanceof com.solvavo.api.ui.s &&
                        ((com.solvavo.api.ui.s)focusedChild).hR().intern() == "KonyTextView2.KonyEditText") {
                    com.solvavo.api.ui.en.d editField = (com.solvavo.api.ui.en.d)focusedChild;

                    // The focus listener is removed around clearFocus and then restored, so the
                    // edit field's listener does not fire while its row is being removed.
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

    private void setRowData(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable metaInfo) {
        try {
            final int count = this.sections.get(sectionIndex).rows.size();
            // An index past the end is logged and ignored rather than treated as an append.
            if (rowIndex >= count) {
                KonyApplication.I().c(2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
                return;
            }
            // remove row at index, get the adapter position
            int modIndex = this.removeRowInSection(rowIndex, sectionIndex, null, false);
            if (this.amJ == KONY_WIDGET_RESTORE) {
                // remove in adapter
                this.adapter.notifyItemRangeRemoved(modIndex, 1);
            }
            // addMode must be 2 before insertRow runs.
            this.addMode = 2;
            this.insertRow(rowData, rowIndex, sectionIndex, metaInfo, false);

            if (this.amJ == KONY_WIDGET_RESTORE) {
                if (this.segmentModel.measuredRows && this.layoutManager != null) {
                    ((MeasuredLinearLayoutManager)this.layoutManager).reset();
                }
                modIndex = this.segmentModel.getAdapterPosition(sectionIndex, rowIndex);
                if (modIndex != -1) {
                    this.adapter.notifyItemInserted(modIndex);
                }
            }
        } catch (IllegalStateException ex) {
            KonyApplication.I().c(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
        }
    }

    private int removeRows(Vector<RowItem> sectionRows, int startIndex, int endIndex, int secIndex, LuaTable metaInfo) {
        // endIndex is inclusive and clamped to the section size. For example, endIndex 10 on 4
        // rows gives toIndex 4. startIndex must not exceed toIndex.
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
            // If the selected row falls in the removed range, the selection is cleared. If it lies
            // after the range, it shifts up. Selected row 7 with rows 2..4 removed becomes row 4.
            if(this.segmentModel.selectedRow >= startIndex && this.segmentModel.selectedRow < toIndex)
                this.segmentModel.selectedSection = this.segmentModel.selectedRow = -1;
            else if(this.segmentModel.selectedRow >= toIndex)
                this.segmentModel.selectedRow -= rowsCount;

            if(this.segmentModel.selectionType == 1 && ListModel.indexOf(sectionRows, this.segmentModel.selectedItem) != -1) {
            	this.segmentModel.selectedItem = null;
            }
        }

        // The adapter position is taken before clear(), because afterwards these rows no longer
        // map to a position. A negative result makes the whole adapter refresh.
        rowData = this.segmentModel.getAdapterPosition(secIndex, startIndex);
        // subList is a view, so clear() removes the rows from the section's own vector.
        rowsToRemove.clear();

        if(this.amJ == KONY_WIDGET_RESTORE) {
            try {
                if(rowData >= 0) {
                    this.adapter.notifyRemoved(rowData, rowsCount);
                } else {
                    // no rows left to display
                    this.adapter.notifyDataSetChanged();
                }
            } catch (IllegalStateException ex) {
                KonyApplication.I().c(0, "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
            }
        }
        return rowsCount;
    }

    private void detachSection(Section section, LuaTable metaInfo) {
        ItemData itemData;
        // handle section header
        itemData = section.header;
        // Sections without a header skip straight to their rows.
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
     * A rowIndex at or beyond the row count appends. With updateModel set, a selection at or after
     * the insert point in the same section moves down one row.
     */
    private void insertRow(LuaTable rowData, int rowIndex, int secIndex, LuaTable metaInfo, boolean updateModel) {
    	Vector<RowItem> rows = this.sections.get(secIndex).rows;
        Hashtable rowTemplate = rowData.map;
        com.solvavo.api.ui.gv hView = this.resolveRowTemplate(rowTemplate);
        // The shared rowTemplate is excluded; only distinct template instances are passed to
        // CommonUtil.c.
        if(hView != this.rowTemplate) {
            CommonUtil.c(this, hView);
        }
        LuaTable accTableConfig = getAccessibilityConfig(rowTemplate, hView);
        ItemData rowHead = new ItemData();
        rowHead.templateIndex = this.registerDataObject(hView, rowHead);
        rowHead.template = hView;

        if(hView instanceof FlexLayout2) {
            Boolean[] floatVals = com.solvavo.api.util.ak.s(hView);
            rowHead.primaryTemplateFlag = floatVals[0];
            rowHead.secondaryTemplateFlag = floatVals[1];
        }
        rowHead.data = rowData;
        rowHead.accessibilityConfig = accTableConfig;

        // assign metaInfo to be used for rendering upon the template and for actions like onRowClick
        rowHead.itemStyle = this.createRowMetaInfo(rowData);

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
    public final void addHeaders(Vector<com.solvavo.api.ui.gv> headers) {
        // A null or empty vector is a no-op. Headers are appended to rows ahead of any later data.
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
            com.solvavo.api.ui.gv widget = headers.get(i);
            itemData.templateIndex = this.registerDataObject(widget, itemData);
            itemData.template = widget;
            this.rows.add(itemData);
        }
        if (this.segmentModel != null) {
            this.segmentModel.setHeaders(this.rows);
        }
        if (this.amJ == KONY_WIDGET_RESTORE) {
            this.refreshAdapter();
        }
    }

    /**
     *
     * @param footers Vector containing widgets which act as footers
     */
    public final void addFooters(Vector<com.solvavo.api.ui.gv> footers) {
        // A null or empty vector is a no-op. Footers accumulate in footerSections across calls.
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
            com.solvavo.api.ui.gv widget = footers.get(i);
            itemData.templateIndex = this.registerDataObject(widget, itemData);
            itemData.template = widget;
            this.footerSections.add(itemData);
        }
        if (this.segmentModel != null) {
            // post the footers
            this.segmentModel.setFooters(this.footerSections);
        }
        if (this.amJ == KONY_WIDGET_RESTORE) {
            this.refreshAdapter();
        }
    }

    private void setSegmentData(LuaTable data, Object metaInfo) {
        this.addMode = 2;
        KonyApplication.I().c(0, "LuaRecyclerSegUI", "Setting data at SetData()");

        // Setting data without a non-empty widgetDataMap is always an error.
        if(this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // In dataMode 0 with no sections yet, the table is only stored under dataKey and nothing
        // is built.
        if(this.dataMode == 0 && this.sections.size() == 0) {
            super.setTable(AnimationEvent.dataKey, data);
            return;
        }

        LuaTable metaData = null;
        // Existing data is cleared first. An empty list therefore leaves the segment empty and
        // returns without resetting dataKey.
        this.setAllData(null);

        if(data != null) {
            // data passed
            Vector rows = data.list;
            if(rows.size() <= 0) {
                return;
            }
            // Whether the data is sectioned is decided by hasItemsFrom on the rows, starting at
            // index 0, before templates are refreshed.
            this.segmentModel.hasSections = this.hasItemsFrom(rows, 0);
            this.refreshTemplates();
            if(metaInfo != null) {
                // metaInfo, when given, must be a LuaTable, or error 11001 is raised.
                if(!(metaInfo instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                metaData = (LuaTable)metaInfo;
            }
            this.addData(rows, metaData);
        }

        // Once the rows are built into sections, dataKey is set back to nil.
        super.setTable(AnimationEvent.dataKey, LuaNil.nil);
    }
}
