package app.media;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateLayoutCallback;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.WidgetDataSource;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.util.WidgetCloner;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public final class AnimationEvent extends LuaWidget implements RecyclerHost.ItemActionListener, SegmentWidget {

    private static String rowSkinKey = "rowSkin";

    private static int SCROLL_RESTORE_EVENT = 1;


    private static String dataKey = "data";

    /**
     * key constants
     */
    private static String AUTOGROW_KEY = "autogrowMode";

    private static String prevScrollPositionKey = "prevScrollPosition";

    private InputCallback swipeCallback;

    /**
     * id of the image widget in the widget map that shows the selection state of a row.
     */
    private String imageIdentifier;

    /**
     * filtered data; while set, indices are mapped through indexMap.
     */
    private LuaTable filteredSections;

    
    RecyclerHost recyclerView;
    ListModel segmentModel;

    Vector<ItemData> rows;

    private Vector<ItemData> footerSections;


    /* exposed to package */
    SegmentAdapter adapter;

    RecyclerView.LayoutManager layoutManager;
    ColorDividerDecoration itemDecoration;


    private ItemTouchHelper itemTouchHelper;


    private Object selectedStateImage;

    private Object unselectedStateImage;


    /**
     * widget paths of the widget map
     */
    private LinkedHashSet<String> widgetIds;


    /**
     * lock object guarding the binding of row data
     */
    private Object lock;


    private Vector<Section> sections;

    private Map<LuaWidget.SegUIWidgetType, HashSet<String>> resetPropsByType;


    private AnimationController animator;
    private Object animationHandle;

    /**
     * callback raised with section and row index
     */
    private Function clickFunction2;

    /**
     * mapping of filtered indices to original indices
     */
    private Hashtable indexMap;

    private IdTracker idTracker;

    /**
     * event listener handed to the row widgets
     */
    private WidgetDataSource dataAdapter;

    /**
     * widget data change listener
     */
    private SegUIDataChangeListener dataChangeListener;


    /**
     * map of widget path and data key.
     */
    private LuaTable widgetDataMap;

    /**
     * screenlevel segmented UI check
     */
    private boolean screenLevel;

    /**
     * On template layout, clears the touch/layout registration flag on the outermost container
     * above the laid-out layout.
     */
    final class TemplateLayoutReset implements TemplateLayoutCallback {
        private AnimationEvent owner = AnimationEvent.this;

        @Override
        public final void onTemplateLayout(FlexLayout2 layout) {
            ContainerWidget root;
            // walk up to the outermost container
            for (root = layout; root.getParent() instanceof ContainerWidget; root = (ContainerWidget) root.getParent()) {}
            root.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    /**
     * Binds one row's data onto its widgets. With a holder, the holder's widget is filled and
     * templateRoot supplies the values that widgets are reset to. With a null holder, templateRoot
     * itself is filled, as getRowHeight does to measure an autogrow row.
     */
    protected final void applyRowData(RecyclerBaseAdapter.ItemViewHolder holder, Hashtable data, ContainerWidget templateRoot) {

        ContainerWidget container = templateRoot;
        if (holder != null) {
            container = holder.widget;
        }
        container.setWidgetInSegUIEventListener(dataAdapter, container);

        Hashtable widgetDataMap = this.widgetDataMap.map;
        // Only the child-widget binding runs under the lock. The container-level binding below
        // runs outside it.
        synchronized (lock) {
            for (String widgetId : widgetIds) {
                Object basicWidget = findWidgetByPath(container, widgetId);
                if (basicWidget == null || basicWidget == LuaNil.nil)
                    continue;

                LuaTable templateWidget = (LuaTable) basicWidget;
                LuaWidget widget = (LuaWidget) basicWidget;

				// Extended widgets and masterType 1.0 widgets only take data from their mapped
				// key, and only a LuaTable is merged. The continue skips the reset, visibility and
				// reset-prop tracking that ordinary widgets get.
				if (widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(1.0) || (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil
                        && ((boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)))) {
                    Object widgetDataKey = widgetDataMap.get(widgetId);
                    if (widgetDataKey != null) {
                        Object extWidgetData = data.get(widgetDataKey);
                        if (extWidgetData instanceof LuaTable) {
                            LuaTable widgetItemData = (LuaTable) extWidgetData;

                            mergeTemplateProperties(templateWidget, widgetItemData);
                            if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                widget.setSegUISwipeConfigGestures();
                            }
                        }

                        // Only bound rows in selection behavior 1 or 2 get the selection image.
                        // The widget matches by path or by its id.
                        if (holder != null && templateWidget instanceof Image2Widget &&
                                (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil) && (boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)
                                && (widgetId.equals(imageIdentifier) || templateWidget.getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) &&
                                (segmentModel.selectionBehavior == 2 || segmentModel.selectionBehavior == 1)) {
                            applyRowHeaderText(holder, templateWidget);
                        }

                        if (widget instanceof UserWidget) {
                            applyEventListenerTree(((UserWidget) widget).widget, container);

                        } else {
                            widget.setWidgetInSegUIEventListener(dataAdapter, container);
                        }
                    }
                    continue;
                }

                // Resets the widget to the template's values before the new data is merged. This
                // keeps properties set by a row previously bound to this reused view from carrying
                // over. Rotation is always cleared, but translationX only when a swipe gesture is
                // registered.
                if (resetPropsByType != null) {
                    Object object = findWidgetByPath(templateRoot, widgetId);
                    if (object != null && object != LuaNil.nil) {
                        LuaWidget.SegUIWidgetType type = widget.getSegUIWidgetType();
                        if (widget.flexParams == null) {
                            widget.setFlexLayoutParams();
                        }
                        ViewTransforms.resetRotation(widget.getWidget());

                        if (widget.bIsSwipgeGestureRegistered) {
                            ViewTransforms.resetTranslationX(widget.getWidget());
                        }

                        widget.resetWidget((LuaWidget) object, resetPropsByType.get(type));
                    }
                }


                widget.setWidgetInSegUIEventListener(dataAdapter, container);

                Object id = widgetDataMap.get(widgetId);
                if (id == null) continue;

                // The data change holder is created once per widget and records the row view and
                // the data key.
                if (widget.mSegUIWidgetDataChangeHolder == null && holder != null) {
                    SegUIDataChangeHolder changeHolder = new SegUIDataChangeHolder(holder.itemView, id);
                    changeHolder.widget = container;
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, changeHolder);
                }

                if (templateWidget instanceof Image2Widget && holder == null) {
                    widget.setWidgetInSegUIDataChageListener(dataChangeListener, null);
                }
                Object widgetData = data.get(id);
                if (widgetData != null && widgetData != LuaNil.nil) {
                    if (widgetData instanceof LuaTable) {
                        LuaTable widgetDataTable = (LuaTable) widgetData;
                        mergeTemplateProperties(templateWidget, widgetDataTable);
                        // An empty table for an image widget is also assigned as its default
                        // property.
                        if (widgetDataTable.map.size() == 0 && templateWidget instanceof Image2Widget) {
                            templateWidget.setTable(widget.getWidgetDefaultProperty(), widgetData);
                        }
                        if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                            widget.setSegUISwipeConfigGestures();
                        }
                    } else {
                        // A non-table value is assigned to the widget's default property.
                        templateWidget.setTable(widget.getWidgetDefaultProperty(), widgetData);
                    }

                    if (holder != null && templateWidget instanceof Image2Widget &&
                            (widgetId.equals(imageIdentifier) || templateWidget.getTable(ATTR_WIDGET_ID).equals(imageIdentifier)) &&
                            (segmentModel.selectionBehavior == 2 || segmentModel.selectionBehavior == 1)) {
                        applyRowHeaderText(holder, templateWidget);
                    }

                    // Visibility is only changed when the template marks the widget visible. An
                    // empty string hides it, except for input widgets.
                    if ((boolean) templateWidget.getTable(ATTR_WIDGET_ISVISIBLE)) {
                        // an empty value hides the widget, except for input widgets
                        if (widgetData.equals("") && !widget.isInputWidget()) widget.setVisibility(false);
                        else widget.setVisibility(true);
                    }
                } else {
                    // No data for this widget. A visible leaf widget that is not an input widget
                    // is hidden and skipped. Containers, user widgets and input widgets stay as
                    // they are and get an empty table for reset tracking.
                    widgetData = new LuaTable();
                    boolean isVisible = (boolean) CommonUtil.firstConverted(templateWidget.getTable(ATTR_WIDGET_ISVISIBLE), 0, true);
                    if (!(templateWidget instanceof ContainerWidget) && !(templateWidget instanceof UserWidget)
                            && isVisible && !widget.isInputWidget()) {
                        widget.setVisibility(false);
                        continue;
                    }
                }

                if (widgetData instanceof LuaTable) {
                    updateResetPropsToSegmentWidgets(widget, (LuaTable) widgetData);
                }
            }
        }

        // Apply the data of the row container itself
        String containerId = (String) container.getTable(ATTR_WIDGET_ID);
        // The row container itself is reset and merged like a child widget, keyed in the row data
        // by its own id.
        if (resetPropsByType != null) {
            HashSet<String> keysNeedsStyling = resetPropsByType.get(container.getSegUIWidgetType());
            if (keysNeedsStyling != null) {
                ViewTransforms.resetRotation(container.getWidget());
                container.resetWidget(templateRoot, keysNeedsStyling);
            }
        }

        Object containerData = data.get(containerId);
        if (containerData instanceof LuaTable) {
            LuaTable widgetDataTable = (LuaTable) containerData;
            mergeTemplateProperties(container, widgetDataTable);
        } else
            containerData = new LuaTable();
        updateResetPropsToSegmentWidgets(container, (LuaTable) containerData);

        if (container.mSegUIWidgetDataChangeHolder == null && holder != null) {
            SegUIDataChangeHolder changeHolder = new SegUIDataChangeHolder(holder.itemView, containerId);
            changeHolder.widget = container;
            container.setWidgetInSegUIDataChageListener(dataChangeListener, changeHolder);
        }
        // Touch-locked containers get their controller events bound again after the data is
        // applied.
        if (container.touchLocked) {
            WidgetCloner.bindControllerEvents(container, container.controller);
        }
    }

    /**
     * Event Listener binder for user widget sub-widgets
     *
     * @param container
     * @param templateRootContainer
     */
    private void applyEventListenerTree(ContainerWidget container, ContainerWidget templateRootContainer) {
        if (container == null) {
            return;
        }
        ArrayList<LuaWidget> children = container.children;
        int size = container.children.size();
        for (int i = 0; i < size; i++) {
            LuaWidget widget = children.get(i);
            if (widget instanceof ContainerWidget) {
                applyEventListenerTree((ContainerWidget) widget, templateRootContainer);
            } else if (widget instanceof UserWidget) {
                applyEventListenerTree(((UserWidget) widget).widget, templateRootContainer);
            }
            widget.setWidgetInSegUIEventListener(dataAdapter, templateRootContainer);
        }
    }

    /**
     * Does nothing when the holder has no adapter position (-1) or the row has no style. Missing
     * style images are filled once and kept on the row's style. The source is set to the
     * unselected image, then to the selected one if the row is selected.
     */
    private void applyRowHeaderText(RecyclerBaseAdapter.ItemViewHolder holder, LuaTable templateWidget) {
        int position = holder.getAdapterPosition();
        if (position == -1)
            return;
        ItemData currentRowData = segmentModel.getRowAt(position);
        ItemStyle rowStyle = currentRowData.style;
        if (rowStyle == null) return;
        if (rowStyle.defaultImage == null)
            rowStyle.defaultImage = ((Image2Widget) templateWidget).getSource();
        if (rowStyle.unselectedImage == null)
            rowStyle.unselectedImage = (unselectedStateImage != null) ? (String) unselectedStateImage : null;
        if (rowStyle.selectedImage == null)
            rowStyle.selectedImage = (selectedStateImage != null) ? (String) selectedStateImage : null;

        templateWidget.setTable(Image2Widget.ATTR_SRC, rowStyle.unselectedImage);
        if (currentRowData.isSelected) {
            templateWidget.setTable(Image2Widget.ATTR_SRC, rowStyle.selectedImage);
        }
    }


    /**
     * Returns null when backed up, when there is no list or layout manager, or when no item is
     * visible. y is the height of all rows above the first visible one plus how far that row is
     * scrolled past the top. For example, three rows totalling 300 px and a child top of -40 give
     * pxToDp(340). x is always 0.
     */
    private LuaTable getScrollPosition() {

        LuaTable scrollPosition = null;

        if (widgetState != KONY_WIDGET_BACKUP && recyclerView != null && layoutManager != null) {
            int currPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (currPos != RecyclerView.NO_POSITION) {
                View firstVisibleChild = ((LinearLayoutManager) layoutManager).getChildAt(0);
                int prevPositionInPx;
                if (currPos > 0) {
                    prevPositionInPx = getHeightAbove(currPos)
                            + Math.abs(firstVisibleChild.getTop());
                } else {
                    prevPositionInPx = Math.abs(firstVisibleChild.getTop());
                }
                scrollPosition = new LuaTable(2, 0);
                scrollPosition.setTable("x", CommonUtil.pxToDp(0));
                scrollPosition.setTable("y", CommonUtil.pxToDp(prevPositionInPx));
                scrollPosition.setTable("rowPosition", getRowPosition());
            }
        }

        return scrollPosition;
    }

    /**
     * Turns the saved y offset back into pixels and finds the row that contains it. relativeOffset
     * is that row's top minus the target, so it is zero or negative. For example, a target of 340
     * px inside a row starting at 300 gives -40. The scroll is posted to the list's message queue
     * instead of run here.
     */
    private void restoreScrollPosition(LuaTable scrollPosition) {

        if (widgetState != KONY_WIDGET_BACKUP && recyclerView != null) {
            int scrollToPxPosition = (int) FlexLayout.FlexMath.toPixels(FlexLayout.FlexMath.parseDimension(scrollPosition.getTable("y")), 268435456L, recyclerView.getMeasuredHeight());
            int[] dataPos = findRowAtOffset(scrollToPxPosition);
            if (dataPos != null && dataPos.length >= 2) {
                int relativeOffset = dataPos[1] - scrollToPxPosition;
                recyclerView.post(new ScrollRestoreTask(this, dataPos, relativeOffset));
            }
        }
    }

    private void onScrollPositionSet(int eventType) {
        if (eventType == SCROLL_RESTORE_EVENT) {
            Object obj = super.getTable(prevScrollPositionKey);
            if (obj != LuaNil.nil)
                restoreScrollPosition((LuaTable) obj);

        }
    }

    /**
     * The animator is created and attached once. Its animation function is refreshed on every
     * call.
     */
    private void ensureAnimator() {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // the item animator is only set from API level 14 on
        if (KonyMain.sdkVersion >= 14 && animator == null) {
            animator = new AnimationController(this, recyclerView, segmentModel);

            recyclerView.setItemAnimator(animator);
        }
        animator.setAnimationFunction(animationHandle);
    }

    private void maybeUpdateAnimator(RecyclerBaseAdapter.ItemViewHolder holder, ItemData item) {
        if (animationHandle != null || (holder == null && item == null)
                || (item != null && holder != null
                && (holder.widget instanceof FlexLayout2) && (item.selectedSkin != null || item.normalSkin != null))
                || (holder != null && segmentModel.rowAnimation != null)) {
            ensureAnimator();
        }
    }


    @Override
    public final void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        // The first visible position is taken before refreshAdapter so the same row can be
        // scrolled back to afterwards, offset by one divider height.
        if (widgetState == KONY_WIDGET_RESTORE && layoutManager != null) {
            int currentRowPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            refreshAdapter();
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentRowPosition, itemDecoration.getDividerHeight());
        }
    }


    /**
     * While filtered, the indices are translated through indexMap, whose keys and values are
     * "section row" strings. For example, "0 2" mapped to "1 5" sends section 1, row 5. The bundle
     * keys key0 to key3 carry the widget, section, row and animate flag in that order.
     */
    public final void sendScrollMessage(int sectionIndex, int rowIndex, boolean shouldAnimate) {
        boolean loggingEnabled = KonyMain.loggingEnabled;


        if (filteredSections != null) {
            String techfm = (String) indexMap.get(sectionIndex + " " + rowIndex);
            String[] support = techfm.split(" ");
            sectionIndex = Integer.parseInt(support[0]);
            rowIndex = Integer.parseInt(support[1]);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = clickFunction2;
        Bundle extra = new Bundle(4);
        extra.putSerializable("key0", this);
        extra.putSerializable("key1", sectionIndex);
        extra.putSerializable("key2", rowIndex);
        extra.putSerializable("key3", shouldAnimate);
        extra.putSerializable("DropMultipleTaps", true);
        msg.setData(extra);
        KonyMain.getHandler().sendMessage(msg);
    }

    /**
     * The scroll position has to be read before super.cleanup() and before recyclerView is
     * released, because getScrollPosition needs both the list and the layout manager.
     * onScrollPositionSet reads it back later. The early return makes repeat calls do nothing once
     * the state is backup.
     */
    @Override
    public final void cleanup() {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        prepareForCleanup();

        LuaTable scrollPos = getScrollPosition();
        if (scrollPos != null) {
            super.setTable(prevScrollPositionKey, scrollPos);
        }
        super.cleanup();
        if (recyclerView != null) {
            recyclerView.releaseResources();
            idTracker = null;
            recyclerView = null;
            animator = null;
            swipeCallback = null;
            itemTouchHelper = null;
        }
        //Cleaning rows
        if (rows != null) {
            for (ItemData row : rows) {
                if (row.template != null)
                    row.template.cleanup();
            }
            rows.clear();
            rows = null;
        }

        if (footerSections != null) {
            for (ItemData row : footerSections) {
                if (row.template != null)
                    row.template.cleanup();
            }
            footerSections.clear();
            footerSections = null;
        }

        // Adapter items are cleared only when the widget was in restore state.
        if (widgetState == KONY_WIDGET_RESTORE) {
            if (adapter != null)
                adapter.clearItems();
        }
        widgetState = KONY_WIDGET_BACKUP;
    }


    @Override
    public final String toString() {
        return "SegmentedUI2: " + super.getTable(ATTR_WIDGET_ID);
    }


    /**
     * -1 marks an unset height percent.
     */
    private boolean isHeightSet() {
        return heightPercent != -1f;
    }

    /**
     * Flex parents size the list themselves. Mode 1 takes a percent of referenceHeight, or of the
     * content height when that is -1. For example, 40 percent of 1000 gives 400. Mode 2 takes a
     * percent of the screen height. A negative percent gives MATCH_PARENT at screen level, and in
     * mode 1 only when the percent is exactly -1. Otherwise it gives WRAP_CONTENT. Other modes
     * leave the height unchanged.
     */
    @Override
    protected final void applyContainerHeight() {
        if (isParentTypeFlex()) {
            return;
        }

        switch (this.heightMode) {

            case 1:
                if (heightPercent >= 0) {
                    int myheight = (referenceHeight != -1) ? (int) ((referenceHeight * heightPercent) / 100f) : (int) ((KonyMain.getActContext().getContentHeight() * heightPercent) / 100f);
                    recyclerView.setListHeight(myheight);
                } else if (heightPercent < 0 && screenLevel && !isHeightSet()) {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            case 2:
                if (heightPercent >= 0) {
                    int myHeight = (int) ((KonyMain.getActContext().getScreenHeight() * heightPercent) / 100f);
                    recyclerView.setListHeight(myHeight);
                } else if (heightPercent < 0 && screenLevel) {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    recyclerView.setListHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
        }
    }


    /**
     * A nil entry for key does nothing. The callback is posted to the main handler, and failures
     * are logged at level 2.
     */
    @Override
    public final void executeCallback(String key) {
        Object function = super.getTable(key);
        if (function != LuaNil.nil) {
            try {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) function;
                Bundle extra = new Bundle(1);
                extra.putSerializable("key0", this);
                extra.putSerializable("hideProgress", true);
                msg.setData(extra);
                KonyMain.getHandler().sendMessage(msg);
            } catch (Exception e) {
                KonyApplication.getInstance().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Function to find the height above a given list item in pixels
     *
     * @param position adapter position of the item.
     * @return The height in pixels
     */
    private int getHeightAbove(int position) {
        if (sections == null || sections.isEmpty())
            return 0;
        int heightAbove = 0;
        int lastRecycledindex = adapter.getItemCount();
        if (position < 0 && position >= lastRecycledindex) {
            return 0;
        }
        for (int i = 0; i < position; i++) {
            ItemData rowItemData = segmentModel.getRowAt(i);
            if (rowItemData == null || rowItemData.template == null) continue;

            heightAbove += getRowHeight(rowItemData) + itemDecoration.getDividerHeight();
        }
        return heightAbove;
    }

    /**
     * A non-autogrow row uses its measured height when flagged. Otherwise it uses the height from
     * its row data under the template id, falling back to the template's own height. An autogrow
     * row is bound into its wrapped widget and force-measured, so each call does a full bind and
     * measure.
     */
    private int getRowHeight(ItemData rowItemData){
        int rowHeight;
        boolean isAutogrow = isAutogrow(rowItemData.template);
        if (!isAutogrow) {
            if (rowItemData.useMeasuredHeight || rowItemData.keepMeasuredHeight) {
                rowHeight = rowItemData.template.getWidget().getMeasuredHeight();
            } else {
                Object selectedRowHeight = null;
                LuaTable temp = (LuaTable) ((LuaTable) rowItemData.rowData).map.get(rowItemData.template.getTable("id"));
                if(temp != null) {
                    selectedRowHeight = temp.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                if (selectedRowHeight == LuaNil.nil || selectedRowHeight == null) {
                    selectedRowHeight = rowItemData.template.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }
                rowHeight = (int) FlexLayout.FlexMath.toPixels(FlexLayout.FlexMath.parseDimension(selectedRowHeight), 805306368L, this.recyclerView.getMeasuredHeight());
            }
        } else {
            ContainerWidget wrappedWidget = (ContainerWidget) rowItemData.template.getWrappedWidget(AnimationEvent.this);
            applyRowData(null, ((LuaTable) rowItemData.rowData).map, wrappedWidget);
            View rowView = wrappedWidget.getWidget();
            if(rowView instanceof FlexLayout) {
                FlexLayout fl = (FlexLayout) rowView;
                fl.setForceMeasure(true);
                fl.setParentHeight(this.recyclerView.getMeasuredHeight());
            }
            rowHeight = recyclerView.measureViewHeight(rowView);
        }
        return rowHeight;
    }

    /**
     * True only when autogrowMode converts to the number 1.
     */
    private static boolean isAutogrow(ContainerWidget widget) {
        Object result = widget.getTable(AUTOGROW_KEY);
        if (result != LuaNil.nil) {
            result = CommonUtil.convertToType(result, 1);
            if (result != null && 1 == (int) ((Double) result).doubleValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function to find the list row index and vertical scroll position from given offset in pixels
     *
     * @param offset vertical offset in pixels.
     * @return The row index and the height above that row in pixels, or null
     */
    private int[] findRowAtOffset(int offset) {
        if (sections == null || sections.isEmpty() || offset < 0)
            return null;
        int heightAbove = 0;
        int totalRows = adapter.getItemCount();
        for (int i = 0; i < totalRows; i++) {
            ItemData rowItemData = segmentModel.getRowAt(i);
            if (rowItemData == null || rowItemData.template == null) continue;

            int height = getRowHeight(rowItemData);

            int accumulatedHeight = height + itemDecoration.getDividerHeight() + heightAbove;
            if (offset <= accumulatedHeight)
                return new int[]{i, heightAbove};
            else
                heightAbove = accumulatedHeight;
        }

        return null;
    }


    /**
     * Skin setters only act in restore state. They replace the background skin, rebuild the
     * alternate selector and refresh. In any other state they are ignored.
     */
    @Override
    public final void setGradientBackground(Object colorStops, int angle, Object currentOrientation) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getSkin((int[]) colorStops, angle, (float[]) currentOrientation);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }

    }


    @Override
    public final void setBackgroundColor(Object colorVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getSkin(colorVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }

    @Override
    public final void setBorderColor(Object colorVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getGradientBorderSkin(colorVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }

    @Override
    public final void setGradientBorder(Object colorStops, int angle, Object currentOrientation) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = this.getGradientBorderSkin((int[]) colorStops, angle, (float[]) currentOrientation);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }

    @Override
    public final void setBorderWidth(Object borderSize) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getUpdatedSkinWithBorderWidth(borderSize);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }


    @Override
    public final void setCornerRadius(Object cornerVal) {
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            segmentModel.backgroundSkin = getUpdatedSkinWithCornerRadius(cornerVal);
            if (adapter != null) adapter.initAltSelector();
            refreshAdapter();
        }
    }

    @Override
    public final DrawableStyle getDefaultSkin() {
        Object rowSkinId = super.getTable(rowSkinKey);
        return ThemeManager.resolveThemeStyle(rowSkinId);
    }




    /**
     * A section list with no entries changes nothing. An index at or past the end appends. Adding
     * sections to data that fails the hasItemsFrom check throws a LuaError with code 9999.
     */
    private void addSectionAt2(LuaTable section, int sectionIndex) {
        LuaTable data;
        Vector<Hashtable> recvdObj;
        Vector<Hashtable> existingSegmentData;
        Object segmentData = super.getTable(dataKey);
        if (segmentData != LuaNil.nil) {
            data = (LuaTable) segmentData;
        } else {
            data = new LuaTable();
        }
        existingSegmentData = data.list;
        recvdObj = section.list;
        if (recvdObj.size() == 0)
            return;
        if (existingSegmentData.size() == 0
                || hasItemsFrom(existingSegmentData, 0) && hasItemsFrom(recvdObj, 0)) {
            if (existingSegmentData.size() <= sectionIndex) {
                existingSegmentData.addAll(recvdObj);
                super.setTable(dataKey, data);
            } else {
                existingSegmentData.addAll(sectionIndex, recvdObj);
                super.setTable(dataKey, data);
            }
        } else {
            Object wgtId = super.getTable(ATTR_WIDGET_ID);
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id " +
                    "'" + wgtId + "' is invalid if it is already set with data having no sections", 9999);
        }
    }

    /**
     * Nil data or an index outside the data is ignored without error.
     */
    private void removeSectionAt(int secIndex) {
        Object segmentData = super.getTable(dataKey);
        if (segmentData != LuaNil.nil) {
            LuaTable data = (LuaTable) segmentData;
            Vector<Hashtable> existingSegmentData = data.list;
            if (hasItemsFrom(existingSegmentData, 0) && data.size() > secIndex) {
                existingSegmentData.remove(secIndex);
                super.setTable(dataKey, data);
            }
        }
    }

    @Override
    public final View getViewForAutomation() {
        return this.recyclerView;
    }


}
