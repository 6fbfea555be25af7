package app.media;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.RowContextProvider;
import com.solvavo.api.ui.TemplateLayoutListener;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {

    /**
     * These keys must match the literal "sectionIndex" and "rowIndex" strings used in
     * RowDataBuilder, so handlers see the same table shape from both paths.
     */
    private static String sectionIndexKey = "sectionIndex";
    private static String rowIndexKey = "rowIndex";
    public static String onRowClickKey = "onRowClick";

    RecyclerHost recyclerView;
    ListModel segmentModel;
    SegmentAdapter adapter;
    private Object clickFunction;
    private Vector<Section> sections;
    private HashMap<String, Object> rowsByName;
    private AnimationController animator;
    private Object animationHandle;
    private InputMethodManager inputMethodManager;
    private TouchHelper idTracker;
    private RowContextProvider dataAdapter;
    private SegUIDataChangeListener dataChangeListener;
    private TemplateLayoutListener eventListener;

    /**
     * Creates the controller for a template name once and reuses it on later calls. The name is
     * stored as a String key.
     */
    private Object getCachedValue(Object name) {
        Object template = (Object) this.rowsByName.get(name);
        if (template == null) {
            template = ControllerUtils.initializeSubViewController(name);
            this.rowsByName.put((String) name, template);
        }

        return template;
    }

    private Object foundWidget;

    /**
     * A path with a single segment is looked up directly on the parent. Otherwise each
     * dot-separated segment is resolved from the current widget. A segment missing on a UserWidget
     * is searched by id inside its widget tree, and a hit is returned at once. If the segment is
     * not found there, the loop moves on with the same widget. A missing segment on any other
     * widget type returns null.
     */
    private Object findWidgetByPath(ContainerWidget parent, String path) {
        if (parent == null) {
            return null;
        } else {
            String[] pathList = path.split("\\.");
            if (pathList != null && pathList.length == 1) {
                return parent.getTable(path);
            } else {
                LuaWidget child = parent;

                for (String val : pathList) {
                    if (child.getTable(val) != LuaNil.nil) {
                        child = (LuaWidget) child.getTable(val);
                    } else {
                        if (!(child instanceof UserWidget)) {
                            return null;
                        }

                        // Required by findWidgetById, which returns this field and would otherwise
                        // return a match left over from an earlier search.
                        this.foundWidget = null;
                        Object found = this.findWidgetById(((UserWidget) child).widget, val);
                        if (found != null) {
                            return (LuaWidget) found;
                        }
                    }
                }

                return child;
            }
        }
    }


    /**
     * Returns the shared foundWidget field rather than a local result, and stops at the first
     * non-null value, so callers must set foundWidget to null before each search. Nested
     * containers are searched depth first, and ids are compared ignoring case.
     */
    private Object findWidgetById(ContainerWidget container, String targetId) {
        if (container == null) {
            return null;
        } else {
            ArrayList<LuaWidget> children = container.children;
            int count = children.size();

            for (int i = 0; i < count; ++i) {
                LuaWidget child = (LuaWidget) children.get(i);
                if (child instanceof ContainerWidget) {
                    this.findWidgetById((ContainerWidget) child, targetId);
                    if (this.foundWidget != null) {
                        break;
                    }
                } else {
                    Object widgetId = child.getTable(ATTR_WIDGET_ID);
                    if (widgetId != null) {
                        String idString = widgetId.toString();
                        if (idString.equalsIgnoreCase(targetId)) {
                            this.foundWidget = child;
                            break;
                        }
                    }
                }
            }

            return this.foundWidget;
        }
    }

    /**
     * Every cached template is treated as a ContainerWidget. Its controller is destroyed before
     * the map is cleared, and the adapter and listeners are then dropped.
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
        this.dataAdapter = null;
        this.dataChangeListener = null;
        this.eventListener = null;
    }


    /**
     * Safe to call repeatedly: each listener is created and attached only once.
     */
    @Override
    public final void setTouchListener() {
        if (this.touchListener == null) {
            this.touchListener = new TouchListener2(this);
            this.getWidget().setOnTouchListener(this.touchListener);
        }

        if (this.idTracker == null) {
            this.idTracker = new TouchHandler(this);
            this.recyclerView.touchHandler = (TouchHandler) this.idTracker;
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

        @Override
        public final void bindHolder(ItemViewHolder holder, int position) {
            super.bindHolder(holder, position);
            if (holder.itemView instanceof FlexLayout) {
                FlexLayout view = (FlexLayout) holder.itemView;
                view.setSegmentChild(true);
                // A non-autogrow segment sizes each flex row against the measured height of the
                // list.
                if (!AnimationEvent.this.segmentModel.autogrow) {
                    view.setSegmentHeight(AnimationEvent.this.recyclerView.getMeasuredHeight());
                }

            }

            ItemData data =
                AnimationEvent.this.segmentModel.getItem(position);
            // NO_POSITION here means a first bind, and only then are the state or template tables
            // copied from the item. A rebound holder keeps the tables it already has.
            if (holder.getOldPosition() == -1) {
                if (data.kind == 0) {
                    holder.stateTable = data.stateTable;
                    holder.position = 0;
                } else {
                    holder.templateTable = data.templateTable;
                    holder.position = 2;
                }
            }

            // A non-zero scroll state means the list is not idle, so row animations run only while
            // scrolling. A new animation starts only when no handle is held.
            if (AnimationEvent.this.recyclerView.getScrollState() != 0) {
                AnimationEvent.this.maybeUpdateAnimator(holder, data);
                if (AnimationEvent.this.animator != null && holder.widget != null) {
                    if (AnimationEvent.this.animationHandle == null) {
                        AnimationController currentAnimator = AnimationEvent.this.animator;
                        LuaTable oldData = AnimationEvent.this.segmentModel.oldData;
                        LuaTable newData = AnimationEvent.this.segmentModel.newData;
                        AnimationController.startAnimationFor(oldData, holder);
                    }

                }
            }
        }

        @Override
        protected final void applyRowData(ItemViewHolder holder, Hashtable stateTable, ContainerWidget container) {
            AnimationEvent.this.applyRowData(holder, stateTable, container);
        }

        @Override
        protected final void onRowClicked(int sectionIndex, int rowIndex, boolean alwaysFire) {
            AnimationEvent.this.sendScrollMessage(sectionIndex, rowIndex, alwaysFire);
        }

        @Override
        protected final View createRowView(ItemData itemData) {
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
            if (template != null || template != LuaNil.nil) {
                LuaTable temp = (LuaTable) template;
            } else {
                template = null;
            }

            String description = AnimationEvent.this.getContentDescription(template, visibilityExpr);
            return description;
        }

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
            this.bindHolder((ItemViewHolder) viewHolder, position);
        }

        /**
         * Animates a row on attach only while scrolling, and only if it has no running animation,
         * so an animation started during bind is not restarted.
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
                    AnimationEvent.this.animator.animateChange2(AnimationEvent.this.segmentModel.oldData, AnimationEvent.this.segmentModel.newData, holder, null);
                }
            }
        }

        /**
         * The holder's tables are cleared on detach as well as on recycle. The soft keyboard is
         * hidden only when focus lies inside the detaching row. The input manager is looked up
         * once and then reused.
         */
        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            super.onViewDetachedFromWindow(holder);
            recycleHolder(holder);
            if (KonyMain.getActContext() != null) {
                if (AnimationEvent.this.inputMethodManager == null) {
                    AnimationEvent.this.inputMethodManager = (InputMethodManager) KonyMain.getActContext().getSystemService("input_method");
                }

                if (AnimationEvent.this.inputMethodManager.isActive() && holder.itemView.findFocus() != null) {
                    AnimationEvent.this.inputMethodManager.hideSoftInputFromWindow(ContainerWidget2.getInstance().getCurrentView().getWindowToken(), 0);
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

    final class RowClickFunction extends Function {
        private AnimationEvent eventListener;

        RowClickFunction() {
            super();
            eventListener = AnimationEvent.this;
        }

        @Override
        public final Object[] execute(Object[] args) throws Exception {
            int sectionIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            eventListener.segmentModel.selectedSection = sectionIndex;
            eventListener.segmentModel.selectedRow = rowIndex;
            Object handler = AnimationEvent.super.getTable(AnimationEvent.onRowClickKey);
            if (handler != LuaNil.nil) {
                if (eventListener.enableHapticFeedback && ((LuaWidget) eventListener).nativeView != null) {
                    ((LuaWidget) eventListener).nativeView.performHapticFeedback(0);
                }

                args[1] = CommonUtil.getCachedNumber(sectionIndex);
                args[2] = CommonUtil.getCachedNumber(rowIndex);
                eventListener.reportUIEvent("Touch", "Segment_onRowClick");
                ((Function) handler).execute(args);
            }

            return null;
        }
    }

    final class RowDataBuilder implements RowContextProvider {
        private AnimationEvent eventListener = AnimationEvent.this;

        /**
         * A view tag is either an Integer adapter position or an ItemViewHolder, and only the
         * holder branch honours mark. A row index of -1 marks a section header, and rowIndex is
         * then left out. For example, index path {2, -1} gives {sectionIndex = 2.0, widgetInfo =
         * this}.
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
         * Never returns null: an unresolved row gives an empty table. Only a locked container may
         * mark the selection, an active one is read without marking, and any other container gets
         * no context.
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
                // Controllers are attached only once per clone. The attach result decides whether
                // controller events are bound and is stored as touchLocked.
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

    final class ItemListener implements SegUIDataChangeListener {
        private AnimationEvent eventListener = AnimationEvent.this;

        /**
         * An image change with no change holder only schedules a relayout while one is pending.
         * Every other call needs a non-null change, because its view tag is read to find the row.
         */
        @Override
        public final void onDataChanged(LuaWidget widget, SegUIDataChangeHolder change, LuaTable changedProperties) {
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
                // Row index -1 addresses the section header data instead of a row.
                if (indexPath[1] >= -1 && indexPath[1] < rows.size()) {
                    LuaTable rowData = (LuaTable) (indexPath[1] == -1 ? section.headerData : ((RowItem) rows.get(indexPath[1])).itemData).rowData;
                    Object value = rowData.getTable(change.key);
                    // A scalar is wrapped as {defaultProperty = value} so it can be merged as a
                    // table. For example, a text value "a" becomes {text = "a"} when text is the
                    // default property.
                    if (widget.hasToUpdateModelDataAndEnableControllerClone && !(value instanceof LuaTable)) {
                        LuaTable wrapper = new LuaTable();
                        wrapper.setTable(widget.getWidgetDefaultProperty(), value);
                        value = wrapper;
                    }

                    if (value instanceof LuaTable) {
                        // An empty table for an image is nested under the default property too, so
                        // the merge has a property to write into.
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

                    // An input widget writes its current value back to the row data only when its
                    // default property is among the changed properties.
                    if (widget.isInputWidget()) {
                        String defaultProperty = widget.getWidgetDefaultProperty();
                        if (changedProperties.getTable(defaultProperty) != LuaNil.nil) {
                            rowData.setTable(change.key, widget.getWidgetDefaultPropertyValue(defaultProperty));
                        }
                    }

                    if (changedProperties instanceof LuaTable) {
                        Enumeration keys = changedProperties.map.keys();

                        while (keys.hasMoreElements()) {
                            // Keys are interned before they are registered.
                            String key = ((String) keys.nextElement()).intern();
                            AnimationEvent.this.registerChangedProperty(widget.getSegUIWidgetType(), key);
                        }

                    }
                }
            }
        }

        @Override
        public final void onPropertyChanged(LuaWidget.SegUIWidgetType widgetType, String key) {
            AnimationEvent.this.registerChangedProperty(widgetType, key);
        }
    }

    final class TemplateTouchHandler implements TemplateLayoutListener {
        private AnimationEvent eventListener = AnimationEvent.this;

        /**
         * Walks up to the topmost ContainerWidget ancestor, because the touch registration flag is
         * held on the root of the template.
         */
        @Override
        public final void clearTemplateTouch(FlexLayout2 layout) {
            ContainerWidget root;
            for (root = layout; root.getParent() instanceof ContainerWidget; root = (ContainerWidget) root.getParent()) {
                ;
            }

            root.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    final class RowSelectionState implements InputCallback {
        private AnimationEvent eventListener = AnimationEvent.this;
        private int state = -1;
        private int s1value = -1;
        private int s2value = -1;
        private int[] fv1 = null;
        private int[] fv2 = null;

        // 实现 InputCallback 的方法
        @Override
        public final boolean canHandle(int pos) {
            // Only real rows can take part in a move. Header positions map to a row index of -1
            // and are refused.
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

        /**
         * Type 0 records the start index path and type 1 moves the adapter item. Type 2 ends the
         * move: it resets state and reads the target from the s2value stored by onLayoutChanged.
         * The selection is updated even when no click function is set. The callback is only posted
         * when both start and end resolve to index paths.
         */
        @Override
        public final void onLayoutUpdated(int type, int start, int end) {
            switch (type) {
                case 0:
                    fv1 = AnimationEvent.this.segmentModel.getIndexPath(start);
                    break;

                case 1:
                    AnimationEvent.this.adapter.moveItem(start, end);
                    break;

                case 2:
                    state = -1;
                    // s2value is an adapter position, so it is mapped back to a section and row
                    // pair after the move has been applied.
                    int[] stat2 = fv2 = AnimationEvent.this.segmentModel.getIndexPath(s2value);
                    if (fv1 != null && stat2 != null) {
                        AnimationEvent.this.segmentModel.selectedSection = fv2[0];
                        AnimationEvent.this.segmentModel.selectedRow = fv2[1];
                        if (AnimationEvent.this.clickFunction == null) {
                            return;
                        }

                        LuaTable selectFrom = new LuaTable(2, 0);
                        selectFrom.setTable(sectionIndexKey, CommonUtil.getCachedNumber(fv1[0]));
                        if (fv1[1] != -1) {
                            selectFrom.setTable(rowIndexKey, CommonUtil.getCachedNumber(fv1[1]));
                        }

                        LuaTable selectTo = new LuaTable(2, 0);
                        selectTo.setTable(sectionIndexKey, CommonUtil.getCachedNumber(fv2[0]));
                        if (fv2[1] != -1) {
                            selectTo.setTable(rowIndexKey, CommonUtil.getCachedNumber(fv2[1]));
                        }

                        // Delivered on the main handler as what 1. The bundle carries this widget
                        // and the from and to tables under key0, key1 and key2, in that order.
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
