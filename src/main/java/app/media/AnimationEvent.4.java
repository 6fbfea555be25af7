package app.media;

import android.view.View;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateTouchListener;
import com.solvavo.api.ui.WidgetState;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public final class AnimationEvent extends LuaWidget implements RecyclerHost.Callback, SegmentWidget {
    private static String SELECTED_STATE_IMAGE_KEY = "selectedStateImage";
    private static String UNSELECTED_STATE_IMAGE_KEY = "unselectedStateImage";
    private static String IMAGE_IDENTIFIER_KEY = "imageIdentifier";
    ListModel segmentModel;
    private LuaTable dataTable;
    private LuaTable filteredSections;
    Vector<ItemData> rows;
    RecyclerHost recyclerView;
    private ContainerWidget defaultTemplate;
    private String imageIdentifier;
    private Object selectedStateImage;
    private Object unselectedStateImage;
    private Hashtable indexMap;
    private RecyclerHost.DataObserver dataObserver;
    private Vector<ItemData> footerSections;
    private ArrayList<LuaWidget> attachedWidgets;
    private LinkedHashSet<String> widgetIds;
    private ContainerWidget rowTemplate;
    private Object lock;
    private TemplateTouchListener eventListener;
    private LuaTable widgetDataMap;
    private LuaTable incomingMeta;
    private LuaTable resultTable;
    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;

    final class TemplateTouchHandler implements TemplateTouchListener {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void clearTouchRegistration(FlexLayout2 layout) {
            ContainerWidget widget;
            // Walks up to the topmost ContainerWidget ancestor. The flag is cleared there, not on
            // the layout passed in.
            for (widget = layout;
                 widget.getParent() instanceof ContainerWidget; widget = (ContainerWidget) widget.getParent()) {
            }
            widget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    private void rebuildFilteredSections() {
        // True when the first non-empty section has list entries, meaning sectioned [header, rows]
        // data. If the first non-empty entry has only map entries, the data is flat rows.
        boolean hasItems = this.hasItemsFrom(this.dataTable.list, 0);
        Object updateFlag = CommonUtil.toBoolean(this.incomingMeta.getTable("updateSegment"));
        // A null result from toBoolean counts as true; only an explicit false skips the rebuild
        // and setSegmentData.
        boolean isUpdateSegment = updateFlag == null || (Boolean) updateFlag;
        if (isUpdateSegment) {
            LuaTable section;
            if (hasItems) {
                Object showFlag = CommonUtil.toBoolean(this.incomingMeta.getTable("showSectionHeaderFooter"));
                // A null result counts as true here as well, so headers and footers are kept by
                // default.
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
                    // Flat data has no sections, so every path starts with section 0. For example,
                    // row 3 is looked for as "0.0, 3.0".
                    String key = "0.0, " + i;
                    boolean found = searchResultStr.contains(key);
                    if (found) {
                        int newSection = this.filteredSections.list.size();
                        // Maps the filtered row "0 n" back to the original "0 i", as the sectioned
                        // path does.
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

    private void collectSectionMatches(Vector conditions, Vector sections, LuaTable result, int baseIndex) {
        int sectionCount = sections.size();

        for (double sectionIndex = 0.0D; sectionIndex < (double) sectionCount; ++sectionIndex) {
            Vector rows = ((LuaTable) ((LuaTable) sections.elementAt((int) sectionIndex)).list.elementAt(1)).list;
            this.collectItemMatches(conditions, rows, baseIndex + sectionIndex, 0.0D, result);
        }

    }

    private void collectItemMatches(Vector conditions, Vector rows, double sectionIndex, double baseIndex, LuaTable result) {
        int rowCount = rows.size();

        for (double rowIndex = 0.0D; rowIndex < (double) rowCount; ++rowIndex) {
            LuaTable row = (LuaTable) rows.elementAt((int) rowIndex);
            Hashtable props = row.map;
            if (this.evaluateCondition(conditions, props)) {
                LuaTable path = new LuaTable();
                // Paths hold section and row as doubles. For example, section 2, row 1 with a base
                // of 0 gives [2.0, 1.0]. collectSectionMatches adds its base to the section index
                // and passes 0 for rows.
                path.add(sectionIndex);
                path.add(rowIndex + baseIndex);
                result.add(path);
            }
        }

    }

    private LuaTable buildFilteredSections(String searchText, boolean showHeaderFooter) {
        int sectionCount = this.dataTable.size();
        LuaTable result = new LuaTable(sectionCount, 0);

        for (double sectionIdx = 0.0D; sectionIdx < (double) sectionCount; ++sectionIdx) {
            LuaTable section = (LuaTable) this.dataTable.list.elementAt((int) sectionIdx);
            // Each section table holds its header at list position 0 and its rows table at
            // position 1.
            LuaTable items = (LuaTable) section.list.elementAt(1);
            Vector itemList = items.list;
            int itemCount = itemList.size();
            LuaTable filteredSection = new LuaTable(0, 0);
            LuaTable sectionToAdd = null;

            for (double itemIdx = 0.0D; itemIdx < (double) itemCount; ++itemIdx) {
                // Indices are doubles, so section 1, row 2 is looked for as "1.0, 2.0". The
                // search-result text must use the same formatting for contains to find it.
                String key = sectionIdx + ", " + itemIdx;
                boolean inFiltered = searchText.contains(key);
                int index;
                if (inFiltered) {
                    LuaTable addedItem = (LuaTable) itemList.elementAt((int) itemIdx);
                    int addedItemsIndexInFilteredSection;
                    int actualSectionIndex;
                    // With headers and footers kept, each section with at least one match becomes
                    // a new [header, rows] pair. Sections without matches are dropped, so filtered
                    // section indices can be lower than the original ones. Without them, matches
                    // from every section are flattened into one list under section 0.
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
     * The vector alternates conditions (even positions) and operators (odd positions) and is
     * evaluated strictly left to right, with no precedence. A LuaTable with list entries is a
     * nested group and is evaluated recursively. One with only map entries is a leaf search.
     * Anything else yields false, as does an empty vector. Example: [A, 1, B, 0, C] gives (A or B)
     * and C.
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
                        // Once switched to AND it is never reset, so every later operator also
                        // combines with AND whatever its value.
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

    private boolean matchesSearch(Hashtable searchCondition, Hashtable rowData) {
        Object widgetsObj = searchCondition.get("searchableWidgets");
        LuaTable searchWidgets = widgetsObj instanceof LuaTable ? (LuaTable) widgetsObj : null;
        Object caseFlag = CommonUtil.toBoolean(searchCondition.get("caseSensitive"));
        Object typeObj = searchCondition.get("searchType");
        // A null caseSensitive result counts as true. A missing or non-number searchType stays 0,
        // the contains check.
        boolean caseSensitive = caseFlag == null || (Boolean) caseFlag;
        int searchType = 0;
        if (typeObj instanceof Double) {
            searchType = ((Double) typeObj).intValue();
        }

        Object text = searchCondition.get("textToSearch");
        return this.matchWidgets(searchWidgets, rowData, text, searchType, caseSensitive);
    }

    private boolean matchWidgets(LuaTable searchableWidgets, Hashtable rowData, Object text,
                                 int searchType, boolean caseSensitive) {
        Object templateObj = rowData.get("template");
        if (templateObj instanceof String) {
            templateObj = this.getCachedValue(templateObj);
        }

        ContainerWidget template;
        // A template name is resolved through getCachedValue. Nil, a non-container value or the
        // row template itself all fall back to rowTemplate.
        if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget && templateObj != this.rowTemplate) {
            template = (ContainerWidget) templateObj;
        } else {
            template = this.rowTemplate;
        }

        Iterator iterator;
        // Without a non-empty searchableWidgets list, every widget id in the template is searched.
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
                // Only ids that widgetDataMap maps to a String key are searched; that key selects
                // the widget's value in the row.
                if (widgetPropertyMap instanceof String) {
                    Object targetWidget = this.findWidgetByPath(template, id);
                    if (targetWidget != null) {
                        // A String term means text matching and a LuaTable means a date; any other
                        // term never matches.
                        if (text instanceof String) {
                            match = this.matchWidgetText((LuaWidget) targetWidget, rowData,
                                    widgetPropertyMap, (String) text, searchType, caseSensitive);
                        } else if (text instanceof LuaTable) {
                            match = this.matchCalendarDate((LuaWidget) targetWidget, rowData,
                                    widgetPropertyMap, (LuaTable) text, searchType);
                        }
                        // Stops at the first widget that matches.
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
     * Depth first: a nested container's descendants are added before its own id, and the widget
     * passed in is added last. setSegUIWidgetType is called on every descendant along the way. The
     * LinkedHashSet keeps this order and drops duplicate ids.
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

    private boolean matchWidgetText(LuaWidget widget, Hashtable rowData, Object widgetIndex,
                                    String searchText, int searchType, boolean caseSensitive) {
        if (!isSearchableWidget(widget)) {
            return false;
        }
        boolean matched = false;
        Object widgetData = rowData.get(widgetIndex);
        String textValue;
        // A widget's row data is either the text itself or a table whose default property holds
        // the text. Anything else cannot match.
        if (widgetData instanceof String) {
            textValue = (String) widgetData;
        } else if (widgetData instanceof LuaTable) {
            Object defaultPropName = ((LuaTable) widgetData).getTable(widget.getWidgetDefaultProperty());
            textValue = defaultPropName instanceof String ? (String) defaultPropName : null;
        } else {
            textValue = null;
        }

        if (textValue != null) {
            // Case-insensitive matching lowercases both sides before comparing.
            matched = caseSensitive
                    ? compareText(searchText, textValue, searchType)
                    : compareText(searchText.toLowerCase(), textValue.toLowerCase(), searchType);
        }

        return matched;
    }

    private boolean matchCalendarDate(LuaWidget widget, Hashtable rowData, Object widgetIndex,
                                      LuaTable dateTable, int searchType) {
        // An empty date table never matches.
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
                    Calendar calendar = Calendar.getInstance();
                    // Index 2 is used as the year, 1 as the month and 0 as the day, and Calendar
                    // months start at 0. One Calendar instance is reused, so hour, minute, second
                    // and millisecond stay identical for both dates and only the date part
                    // differs.
                    calendar.set(valueArray[2], valueArray[1], valueArray[0]);
                    long mSval = calendar.getTimeInMillis();
                    calendar.set(result1[2], result1[1], result1[0]);
                    long mSval2 = calendar.getTimeInMillis();
                    // Both millisecond values are passed as decimal strings, so the numeric search
                    // types compare the dates in time order. For example, type 6 holds when the
                    // row date is after the searched date.
                    propName = compareText("" + mSval2, "" + mSval, searchType);
                }
            }

            return propName;
        } else {
            return false;
        }
    }

    /**
     * Only these four types take part in text search. The identity checks rely on the interned
     * type.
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

    // Numeric comparisons fall back to a "contains" match when either side is not a number.
    private static boolean compareText(String searchText, String value, int searchType) {
        // Type 0 and any unknown type use the "contains" check at the end. 1 and 2 are prefix and
        // suffix, and 3 to 5 negate contains, prefix and suffix. 6 to 11 compare the row value
        // against the search term as numbers: greater, at least, less, at most, equal, not equal.
        // When a numeric check fails, each of these cases falls through to the next one. No later
        // check can pass, so control reaches the break.
        switch (searchType) {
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

    private void setHeaderTemplate(ContainerWidget template, ContainerWidget templateToRemove) {
        this.rowTemplate = template;
        this.rowTemplate.setState(101);
        // The previous template is unregistered before the new one is registered.
        if (templateToRemove != null) {
            KonyMain.getTemplateRegistry().unregisterTemplate(this, templateToRemove);
        }

        KonyMain.getTemplateRegistry().registerTemplate(this, this.rowTemplate);
    }

    private ContainerWidget resolveHeaderTemplate(Hashtable rowData) {
        Object templateObj = rowData.get("template");
        ContainerWidget template = null;
        if (templateObj instanceof String) {
            templateObj = this.getCachedValue(templateObj);
            // The resolved template is stored back into the row, so later lookups skip
            // getCachedValue.
            rowData.put("template", templateObj);
        }

        if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget) {
            if (templateObj == this.rowTemplate) {
                template = this.rowTemplate;
            } else {
                if (this.attachedWidgets == null) {
                    this.attachedWidgets = new ArrayList<>();
                }

                // A template other than rowTemplate gets the same state and has its widget ids
                // merged into widgetIds.
                template = (ContainerWidget) templateObj;
                this.attachedWidgets.add(template);
                template.setState(101);
                this.applyTemplateIds(template);
            }
        } else {
            template = this.rowTemplate;
        }

        if (template != null) {
            if (this.resetPropsByType != null) {
                this.applyTemplateAttributes(template, rowData);
            }

            // Every resolved template gets the shared touch listener.
            template.swipeHandler = this.eventListener;
        }

        return template;
    }

    private void setFooterTemplate(ContainerWidget template, ContainerWidget templateToRemove) {
        this.defaultTemplate = template;
        this.defaultTemplate.setState(100);
        if (templateToRemove != null) {
            KonyMain.getTemplateRegistry().unregisterTemplate(this, templateToRemove);
        }

        KonyMain.getTemplateRegistry().registerTemplate(this, this.defaultTemplate);
    }

    private ContainerWidget resolveFooterTemplate(Hashtable rowData) {
        Object templateObj = rowData.get("template");
        ContainerWidget template = null;
        if (templateObj instanceof String) {
            templateObj = this.getCachedValue(templateObj);
            rowData.put("template", templateObj);
        }

        if (templateObj != LuaNil.nil && templateObj != null && templateObj instanceof ContainerWidget) {
            if (templateObj == this.defaultTemplate) {
                template = this.defaultTemplate;
            } else {
                if (this.attachedWidgets == null) {
                    this.attachedWidgets = new ArrayList<>();
                }

                template = (ContainerWidget) templateObj;
                this.attachedWidgets.add(template);
                template.setState(100);
                this.applyTemplateIds(template);
            }
        } else {
            template = this.defaultTemplate;
        }

        if (template != null) {
            if (this.resetPropsByType != null) {
                this.applyTemplateAttributes(template, rowData);
            }

            template.swipeHandler = this.eventListener;
        }

        return template;
    }

    private void loadImageProperties(LuaTable table) {
        if (table != null && table.hashSize() > 0) {
            // Image values must be Strings, since the casts throw otherwise. A nil value leaves
            // the current field unchanged.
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

        // These keys are set to null on the widget's own table in every case, including a null or
        // empty argument.
        super.setTable(IMAGE_IDENTIFIER_KEY, (Object) null);
        super.setTable(SELECTED_STATE_IMAGE_KEY, (Object) null);
        super.setTable(UNSELECTED_STATE_IMAGE_KEY, (Object) null);
    }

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

    private void applyTemplateAttributes(ContainerWidget container, Hashtable rowData) {
        if (this.resetPropsByType != null) {
            Hashtable dataMap = this.widgetDataMap.map;
            synchronized (this.lock) {
                if (!this.widgetIds.isEmpty()) {
                    for (String widgetId : this.widgetIds) {
                        Object targetWidget = this.findWidgetByPath(container, widgetId);
                        if (targetWidget == null || targetWidget == LuaNil.nil) {
                            continue;
                        }

                        Object propertyKey = dataMap.get(widgetId);
                        LuaWidget.SegUIWidgetType type = ((LuaWidget) targetWidget).getSegUIWidgetType();
                        Object value = null;
                        if (propertyKey != null) {
                            value = rowData.get(propertyKey);
                        }

                        // A table value names its properties explicitly, so each of its keys is
                        // registered.
                        if (value instanceof LuaTable) {
                            Enumeration keys = (((LuaTable) value).map).keys();

                            while (keys.hasMoreElements()) {
                                String key = (String) keys.nextElement();
                                this.registerAttribute(type, key.intern());
                            }
                        } else {
                            // Scalar data only affects visibility and the default property. BOX,
                            // FLEX and LINE get no default property registered.
                            this.registerAttribute(type, ATTR_WIDGET_VISIBLE);
                            if (type != LuaWidget.SegUIWidgetType.BOX && type != LuaWidget.SegUIWidgetType.FLEX
                                    && type != LuaWidget.SegUIWidgetType.LINE) {
                                this.registerAttribute(type, ((LuaWidget) targetWidget).getWidgetDefaultProperty());
                            }
                        }
                    }
                } else {
                    // With no ids yet, they are gathered from the row and default templates and
                    // the method runs once more. The retry only happens if that filled the set, so
                    // it cannot recurse endlessly. The nested call takes the same lock again,
                    // which Java monitors allow.
                    this.refreshTemplates();
                    if (!this.widgetIds.isEmpty()) {
                        this.applyTemplateAttributes(container, rowData);
                    }
                }

            }
        }
    }

    private void registerAttribute(LuaWidget.SegUIWidgetType type, String propertyName) {
        // "controller" is never registered.
        if (!propertyName.equals("controller")) {
            if (this.resetPropsByType == null) {
                return;
            }

            HashSet register = (HashSet) this.resetPropsByType.get(type);
            if (register == null) {
                register = new HashSet();
            }

            // The visible attribute is recorded under ATTR_WIDGET_ISVISIBLE.
            if (propertyName.equals(ATTR_WIDGET_VISIBLE)) {
                register.add(ATTR_WIDGET_ISVISIBLE);
            } else {
                register.add(propertyName);
            }

            this.resetPropsByType.put(type, register);
        }

    }

    /**
     * Skips over sections with neither list nor map entries. The index must lie within sections;
     * on an empty vector, elementAt throws.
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

    private void detachListener() {
        // Observing stops before the observer is cleared. attachAndShow does the reverse, setting
        // the observer before observing starts.
        this.recyclerView.stopObserving();
        this.recyclerView.setDataObserver((RecyclerHost.DataObserver) null);
        this.dataObserver = null;
    }

    private void attachAndShow() {
        this.attachListener();
        this.recyclerView.startObserving();
    }

    final void markSelectable(LuaWidget widget) {
        if (widget instanceof ContainerWidget) {
            ArrayList children = ((ContainerWidget) widget).children;
            int size = children.size();

            for (int i = 0; i < size; ++i) {
                LuaWidget child = (LuaWidget) children.get(i);
                if (child instanceof Image2Widget) {
                    // Marks every Image2Widget at any depth as lying inside a segment.
                    child.setTable(Image2Widget.ATTR_IN_SEGMENT, Boolean.TRUE);
                }

                if (child instanceof ContainerWidget) {
                    this.markSelectable(child);
                }
            }
        }

    }

    private void attachListener() {
        // A new observer is created only when none is held. detachListener drops it, so each
        // reattach after a detach gets a fresh one.
        if (this.dataObserver == null) {
            this.dataObserver = new SectionEventHandler(this);
        }

        this.recyclerView.setDataObserver(this.dataObserver);
    }

    private void addHeaderSection() {
        View view = this.recyclerView.getHeaderView();
        if (view != null) {
            ItemData item = new ItemData();
            int rowId = this.registerDataObject(view, item);
            item.isHeader = true;
            item.rowData = null;
            item.rowId = rowId;
            if (this.rows == null) {
                this.rows = new Vector<>();
            }

            // The header goes in at position 0 so it precedes every other entry in rows.
            this.rows.add(0, item);
            if (this.segmentModel != null) {
                this.segmentModel.setHeaderItems(this.rows);
            }

            this.recyclerView.onHeaderViewAdded();
        }

    }

    private void addFooterSection() {
        View view = this.recyclerView.getFooterView();
        if (view != null) {
            ItemData item = new ItemData();
            int rowId = this.registerDataObject(view, item);
            item.isFooter = true;
            item.rowData = null;
            item.rowId = rowId;
            if (this.footerSections == null) {
                this.footerSections = new Vector<>();
            }

            // Footers are appended, keeping the order they were added.
            this.footerSections.add(this.footerSections.size(), item);
            if (this.segmentModel != null) {
                this.segmentModel.setFooterItems(this.footerSections);
            }

            this.recyclerView.onFooterViewAdded();
        }

    }
}
