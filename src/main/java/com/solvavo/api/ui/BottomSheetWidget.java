/*
 * Wraps a SheetDialog for script code. Properties arrive as a LuaTable and are stored in the
 * widget's table. They are applied to the dialog when show builds it, and pushed to the live
 * dialog through updateWidgetProperty afterwards. Two state fields drive this: widgetState decides
 * whether setTable queues writes in pendingProperties or stores them, and creationState records
 * whether the dialog exists. postCallback and postSlideCallback post script callback objects as
 * messages to the main handler. Dismissal ends either in cleanup, which keeps stored properties,
 * or in resetState, which also clears them and returns the widget to its uninitialized state.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.media.ControllerUtils;
import app.media.FlexLayout;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * BottomSheetWidget — a LuaWidget that shows a Material bottom sheet.
 *
 * <p>The sheet (SheetDialog extends BottomSheetDialog) is created lazily on the first
 * {@link #show()} call. Content is supplied through the "contentWidget" property using another
 * LuaWidget. {@link #requestDismiss()} hides a visible sheet through {@link #hideSheet()},
 * and {@link #finishDismiss()} then releases its resources.
 */
public final class BottomSheetWidget extends LuaWidget{

    /**
     * uninitializedState and unsetState both keep the int default 0, while shownState and
     * initializingState are 1 and initializedState is 2. Because shownState equals
     * initializingState, widgetState must be compared only with the initialization constants, and
     * creationState only with unset and shown.
     */
    private int widgetState = uninitializedState;
    private static int unsetState;
    private static int shownState = 1;
    private static int uninitializedState;
    private Object dummyRetained = null;

    /*
     * Finite state machine
     */
    private static int initializingState = 1;
    private static int initializedState = 2;

    private SheetDialog sheet;

    /**
     * Writes made before initialize, keyed by property name; a later write to the same key
     * replaces the earlier one. Null when nothing is queued.
     */
    private HashMap<Object,Object> pendingProperties;

    /**
     * Script callbacks taken from the properties; null means no callback is registered for that
     * event.
     */
    Object onCollapsedCallback = null;

    Object onExpandedCallback = null;

    Object onDismissCallback = null;

    Object onDraggingStartedCallback = null;

    Object onSettledCallback = null;

    Object onSlidingCallback = null;

    Object onShowCallback = null;

    /**
     * Set by requestDismiss when it hides a showing sheet, so finishDismiss performs a full reset
     * instead of a plain cleanup.
     */
    private boolean dismissPending;


    /**
     * The listener objects are created once per widget and registered on the dialog each time it
     * is built and after every live property update.
     */
    private SheetDialog.OnDismissedListener dismissedListener =
                new DismissListener2(this);

    private SheetDialog.OnExpandedListener expandedListener =
                new ExpandedStateHandler(this);

    private SheetDialog.OnCollapsedListener collapsedListener = 
                new CollapsedAdapter(this);

    private SheetDialog.OnDraggingStartedListener draggingListener =
                new DragStartHandler(this);

    private SheetDialog.OnSettledListener settledListener =
                new SettledAdapter(this);

    private SheetDialog.OnSlideListener slideListener =
                new SlideOffsetHandler(this);

    private SheetDialog.OnShowListener showListener =
                new FormRefreshHandler(this);

    private LuaWidget contentWidget;

    private View contentView;

    /**
     * The table given to the constructor; initialize applies it again before the queued writes.
     */
    private LuaTable properties;


    public BottomSheetWidget(LuaTable properties) {
        super(0, properties != null ? properties.map.size() : 0, 1.0f, true);

        this.properties = properties;
        // applyProperties uses super.setTable, so these constructor values are stored directly
        // rather than queued by this class's setTable.
        applyProperties(properties);
    }


    /**
     * Copies only the listed keys, and only those whose value is not nil, into the widget's table
     * through super.setTable. Other keys in the table are ignored. A null table does nothing.
     */
    private void applyProperties(LuaTable properties) {
        if(properties == null) {
            return;
        }
        Object tempProperty = properties.getTable("peekHeight");
        if(tempProperty != LuaNil.nil) {
            super.setTable("peekHeight", tempProperty);
        }

        tempProperty = properties.getTable("skipCollapsed");
        if(tempProperty != LuaNil.nil) {
            super.setTable("skipCollapsed", tempProperty);
        }

        tempProperty = properties.getTable("contentWidget");
        if(tempProperty != LuaNil.nil) {
            super.setTable("contentWidget", tempProperty);
        }

        tempProperty = properties.getTable("onCollapsed");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onCollapsed", tempProperty);
        }

        tempProperty = properties.getTable("onDismiss");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onDismiss", tempProperty);
        }

        tempProperty = properties.getTable("onDraggingStarted");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onDraggingStarted", tempProperty);
        }

        tempProperty = properties.getTable("onExpanded");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onExpanded", tempProperty);
        }

        tempProperty = properties.getTable("onSettled");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onSettled", tempProperty);
        }

        tempProperty = properties.getTable("onSliding");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onSliding", tempProperty);
        }

        tempProperty = properties.getTable("onShow");
        if(tempProperty != LuaNil.nil) {
            super.setTable("onShow", tempProperty);
        }

        tempProperty = properties.getTable("backgroundTransparency");
        if(tempProperty != LuaNil.nil) {
            super.setTable("backgroundTransparency", tempProperty);
        }
    }


    /**
     * Cleans up the previous content, then parents the new widget to this sheet. If its view is a
     * FlexLayout, the view is allowed to expand both ways before it becomes the dialog's content
     * view. sheet must already exist, so this is only reached after show has built the dialog.
     */
    private void setContentWidget(LuaWidget widget) {
        releaseContent();

        // add the custom content into sheet container
        contentWidget = widget;
        contentWidget.setParent((LuaWidget)this);
        contentWidget.updateHeightChangeListener((LuaWidget)this);

        View dialogChild = contentWidget.getWidget();
        if(dialogChild instanceof FlexLayout) {
            FlexLayout temp = (FlexLayout)dialogChild;
            temp.setHExpand(true);
            temp.setVExpand(true);
        }

        sheet.setContentView(dialogChild);
    }


    @Override
    public final int getWidgetState() {
        return widgetState;
    }


    /**
     * Cleans the content widget, empties the sheet's content view and drops the dialog. It then
     * marks creationState unset, so the next show builds a new dialog from the stored properties,
     * which are kept.
     */
    @Override
    public final void cleanup() {
        // if already empty, do not continue
        if(creationState == unsetState){
            return;
        }

        if(sheet != null) {
            contentView = sheet.getContentView();
            if(contentWidget != null) {
                contentWidget.cleanup();
            }

            if(sheet != null) {
                // clear any contents
                sheet.clearContent();
            }

            contentView = null;
        }

        sheet = null;

        creationState = unsetState;
    }


    /**
     * Registers with the container instance when one exists. Off the main thread it calls
     * showOnUiThread directly. On the main thread it posts a DelayedRunnable for this widget to
     * the main handler, so the work runs in a later message instead of inside the current call.
     */
    public final void showAsync() {
        if(ContainerWidget2.getInstance() != null) {
            ContainerWidget2.getInstance().registerWidget(this);
        }

        // if not in UI thread, resolve
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            showOnUiThread();
        } else {
            KonyMain.getMainHandler().post(new DelayedRunnable(this));
        }
    }


    /**
     * Initializes on first use, which flushes queued property writes on the calling thread, then
     * hands a ShowTask for this widget to KonyMain.runOnMainThread.
     */
    final void showOnUiThread() {
        // lazy init
        if(widgetState == uninitializedState) {
            initialize();
        }
        KonyMain.runOnMainThread(new ShowTask(this));
    }


    /**
     * Builds the dialog only on the first call. If there is no activity or root layout it returns
     * silently and leaves creationState unset, so a later call tries again. Once built, each call
     * just shows the same dialog.
     */
    public final void show() {
        // if sheet hasn't been created, construct it
        if(creationState == unsetState) {
            KonyMain act = KonyMain.getActContext();

            if(act == null || act.getRootLayout() == null) {
                return;
            }

            // setup knobs & dials of BottomSheetDialog
            sheet = new SheetDialog(KonyMain.getActContext());

            // Content is set before peek height and skip collapsed because those setters act on
            // the behavior the dialog obtains only when content is set; without content they have
            // no effect.
            Object backing = super.getTable("contentWidget");
            if(backing != LuaNil.nil) {
                // A string value is treated as a widget id and looked up; a lookup that yields
                // null or a non-widget leaves the sheet without content.
                if(backing instanceof String) {
                    backing = ControllerUtils.findWidgetById(backing);
                }

                if((backing != null) && (backing instanceof LuaWidget)) {
                    this.setContentWidget((LuaWidget)backing);
                }
            }

            backing = super.getTable("peekHeight");
            if(backing != LuaNil.nil){
                // The converted value is used as a Double and truncated by intValue, so 120.7
                // gives a peek height of 120.
                Object value = CommonUtil.convertToType(backing, 1);
                if(value != null) {
                    sheet.setPeekHeight(((Double)value).intValue());
                }
            }

            backing = super.getTable("skipCollapsed");
            if(backing != LuaNil.nil){
                Object value = CommonUtil.toBoolean(backing);
                if(value != null) {
                    sheet.setSkipCollapsed((Boolean)value);
                }
            }

            backing = super.getTable("backgroundTransparency");
            if(backing != LuaNil.nil){
                Object value = CommonUtil.convertToType(backing, 1);
                if(value != null) {
                    sheet.setBlurLevel(((Double)value).intValue());
                }
            }

            // register callback functions
            backing = super.getTable("onCollapsed");
            // Only non-nil values are stored, so a nil property leaves any callback already held
            // unchanged.
            if(backing != LuaNil.nil){
                onCollapsedCallback = backing;
            }

            backing = super.getTable("onExpanded");
            if(backing != LuaNil.nil){
                onExpandedCallback = backing;
            }

            backing = super.getTable("onDraggingStarted");
            if(backing != LuaNil.nil){
                onDraggingStartedCallback = backing;
            }

            backing = super.getTable("onDismiss");
            if(backing != LuaNil.nil){
                onDismissCallback = backing;
            }

            backing = super.getTable("onSliding");
            if(backing != LuaNil.nil){
                onSlidingCallback = backing;
            }

            backing = super.getTable("onShow");
            if(backing != LuaNil.nil){
                onShowCallback = backing;
            }

            backing = super.getTable("onSettled");
            if(backing != LuaNil.nil){
                onSettledCallback = backing;
            }

            // registration
            sheet.setOnDismissedListener(dismissedListener);
            sheet.setOnExpandedListener(expandedListener);
            sheet.setOnCollapsedListener(collapsedListener);
            sheet.setOnDraggingStartedListener(draggingListener);
            sheet.setOnSettledListener(settledListener);
            sheet.setOnSlideListener(slideListener);
            sheet.setOnShowListener2(showListener);

            // Marks the sheet as built; later property writes go to the live dialog through
            // updateWidgetProperty.
            creationState = shownState;
        }

        // When the dialog already exists, the build step is skipped and the same dialog is shown
        // again.
        if(sheet != null) {
            sheet.show();
        }
    }


    /**
     * Method is used to apply all pending properties.
     */
    private void applyPendingProperties() {
        // apply properties written in model
        LuaTable tmpTable = properties;
        // The constructor table is applied first and the queued writes after it, so a queued write
        // wins for the same key; peekHeight 200 in the table and a queued 300 leaves 300.
        applyProperties(tmpTable);

        if (pendingProperties != null) {
            Set<Object> keys = pendingProperties.keySet();
            for (Object key: keys) {
                super.setTable(key, pendingProperties.get(key));
            }
            // The queue is dropped so it is not replayed by a later initialize.
            pendingProperties = null;
        }
    }


    /**
     * Method is used to initialize the widget.
     */
    private void initialize() {
        // widgetState leaves the uninitialized value before the flush. A getTable or setTable on
        // this widget during the flush therefore neither re-enters initialize nor queues again.
        widgetState = initializingState;
        applyPendingProperties();
        widgetState = initializedState;
    }


    /**
     * Before initialization a write is only queued, and there is no live update. After
     * initialization it is stored. It is forwarded through onPropertyChanged only once the dialog
     * is built; before that, show reads the stored value when it builds the dialog.
     */
    @Override
    public final void setTable(Object key, Object value) {
        // until the widget is initialised, properties are queued
        if (widgetState == uninitializedState) {
            if (pendingProperties == null) {
                pendingProperties = new HashMap<Object, Object>();
            }
            pendingProperties.put(key, value);
            return;
        } else {
            super.setTable(key, value);
        }

        if (creationState == shownState) {
            onPropertyChanged(key, value);
        }
    }


    @Override
    protected final void updateWidgetProperty(Object key, Object value) {
        // allow values to be set to our internal table of
        // properties and update accordingly. a lot of properties
        // are inconsequential to the native object

        if(creationState == unsetState) {
            return;
        }

        // Keys must be Strings. Interning them lets the == comparisons below match the string
        // literals, which Java interns.
        final String propertyName = ((String)key).intern();

        // After new content is set, peek height and skip collapsed are applied again from the
        // stored table, because setContentView fetches the behavior those setters act on.
        if(propertyName == "contentWidget"){
            if(value != null && value != LuaNil.nil){
                if(value instanceof String) {
                    value = ControllerUtils.findWidgetById(value);
                }
                if(value != null && value instanceof LuaWidget){
                    setContentWidget((LuaWidget)value);
                    updateWidgetProperty("peekHeight", super.getTable("peekHeight"));
                    updateWidgetProperty("skipCollapsed", super.getTable("skipCollapsed"));
                }
            }
        }

        if(propertyName == "peekHeight") {
            if(value != null && value != LuaNil.nil) {
                Object tempObj = CommonUtil.convertToType(value, 1);
                if(tempObj != null) {
                    sheet.setPeekHeight(((Double)tempObj).intValue());
                }
            }
        }

        if(propertyName == "skipCollapsed") {
            if(value != null && value != LuaNil.nil) {
                Object tempObj = CommonUtil.toBoolean(value);
                sheet.setSkipCollapsed((Boolean)tempObj);
            }
        }

        if(propertyName == "backgroundTransparency") {
            if(value != null && value != LuaNil.nil) {
                Object tempObj = CommonUtil.convertToType(value, 1);
                if(tempObj != null) {
                    sheet.setBlurLevel(((Double)tempObj).intValue());
                }
            }
        }

        // sheet events
        if(propertyName == "onCollapsed") {
            if(value != null && value != LuaNil.nil) {
                onCollapsedCallback = value;
            } else {
                onCollapsedCallback = null;
            }
        }

        if(propertyName == "onExpanded") {
            if(value != null && value != LuaNil.nil) {
                onExpandedCallback = value;
            } else {
                onExpandedCallback = null;
            }
        }

        if(propertyName == "onDraggingStarted") {
            if(value != null && value != LuaNil.nil) {
                onDraggingStartedCallback = value;
            } else {
                onDraggingStartedCallback = null;
            }
        }

        if(propertyName == "onDismiss") {
            if(value != null && value != LuaNil.nil) {
                onDismissCallback = value;
            } else {
                onDismissCallback = null;
            }
        }

        if(propertyName == "onSliding") {
            if(value != null && value != LuaNil.nil) {
                onSlidingCallback = value;
            } else {
                onSlidingCallback = null;
            }
        }

        if(propertyName == "onSettled") {
            if(value != null && value != LuaNil.nil) {
                onSettledCallback = value;
            } else {
                onSettledCallback = null;
            }
        }

        if(propertyName == "onShow") {
            if(value != null && value != LuaNil.nil) {
                onShowCallback = value;
            } else {
                onShowCallback = null;
            }
        }

        // This runs for every key, including keys not handled above. sheet is non-null here,
        // because creationState is set only after the dialog is created and cleanup resets both
        // together.
        sheet.setOnDismissedListener(dismissedListener);
        sheet.setOnExpandedListener(expandedListener);
        sheet.setOnCollapsedListener(collapsedListener);
        sheet.setOnDraggingStartedListener(draggingListener);
        sheet.setOnSettledListener(settledListener);
        sheet.setOnSlideListener(slideListener);
        sheet.setOnShowListener2(showListener);
    }


    /**
     * A read before initialization forces initialize, so queued writes become visible. For
     * example, setTable("peekHeight", 300) before show is queued, and a following
     * getTable("peekHeight") returns 300.
     */
    @Override
    public final Object getTable(Object key) {
        if (widgetState == uninitializedState) {
            // if widget show was not called, then during plugin or method execution
            // if some getTable is done, we have to initialize widget.
            initialize();
        }

        Object propertyValue = super.getTable(key);
        return propertyValue;
    }


    /**
     * Ignored until the dialog is built. The value is converted through a Double to an int, and
     * SheetDialog.setState passes on only the collapsed and expanded states.
     */
    public final void setSheetState(Object input) {
        if(creationState == shownState) {
            int input1 =
                ((Double)CommonUtil.convertToType(input, 1)).intValue();

            if(sheet != null) {
                sheet.setState(input1);
            }
        }
    }


    /**
     * Acts only on a showing dialog. It calls prepareForDismiss on the activity before dismissing,
     * then unregisters from the container. The dismiss triggers the dialog's DismissHandler, which
     * notifies the dismissed listener.
     */
    public final void hideSheet() {
        if((sheet != null) && (sheet.isShowing())) {

            KonyMain.getActContext().prepareForDismiss();
            sheet.dismiss();

            if(ContainerWidget2.getInstance() != null) {
                ContainerWidget2.getInstance().unregisterWidget(this);
            }
        }
    }


    /**
     * Called before new content is installed; the sheet's content view stays in place with its
     * children removed.
     */
    private void releaseContent() {
        if(contentWidget != null) {
            contentWidget.cleanup();
        }

        if(sheet != null) {
            // clear any contents
            sheet.clearContent();
        }
    }


    /**
     * With no showing sheet, the widget is reset at once. Otherwise the reset is deferred: the
     * flag is set and the sheet hidden, and finishDismiss completes the reset.
     */
    public final void requestDismiss() {
        if(sheet == null || !sheet.isShowing()) {
            resetState();
            return;
        }

        dismissPending = true;
        hideSheet();
    }


    /**
     * Clears the inherited property map, releases the dialog and returns to uninitialized.
     * Afterwards the next setTable queues, and the next show or getTable initializes again from
     * the constructor table.
     */
    private void resetState() {
        if(map != null) {
            map.clear();
        }

        cleanup();

        widgetState = uninitializedState;
    }


    /**
     * Does a full reset when requested through requestDismiss and clears the flag. Otherwise it
     * only cleans up, keeping the properties, so the next show rebuilds the dialog with them.
     */
    public final void finishDismiss() {
        if(dismissPending){
            dismissPending = false;
            resetState();
        } else {
            cleanup();
        }
    }


    // posts a script callback to the main handler
    static void postCallback(BottomSheetWidget widget, Object callback) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("hideProgress", Boolean.TRUE);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
    }


    // posts a script callback with the slide offset as its argument
    static void postSlideCallback(BottomSheetWidget widget, Object callback, float offset) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", offset);
            bundle.putSerializable("hideProgress", Boolean.TRUE);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
    }


    @Override
    public final String getType() {
        return "BottomSheet";
    }


    /**
     * The sheet is shown in its own dialog window rather than placed in a layout, so this and the
     * view-facing overrides that follow return null or zero, or do nothing.
     */
    @Override
    public final View getWidget() {
        return null;
    }


    @Override
    public final int getWidth() {
        return 0;
    }


    @Override
    public final void handleOrientationChange(int orientation) {

    }


    @Override
    public final Hashtable getProperties() {
        return null;
    }


    @Override
    public final void setVisibility(boolean visible) {

    }


    @Override
    public final void setWeight() {

    }


    @Override
    public final void setHeight(int height) {
    }


    @Override
    public final void setWidth(int width) {
    }


    @Override
    public final void setFocus() {

    }


    @Override
    public final void setEnabled(boolean value) {

    }


    @Override
    public final void setFontColor(Object[] value) {

    }


    /**
     * Child lookups return null even when a content widget is set; the content is held in the
     * contentWidget property.
     */
    @Override
    public final LuaWidget getChildWidget(String childID) {
        return null;
    }


    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }


    @Override
    public final LuaWidget getParent() {
        return null;
    }


    @Override
    public final String getID() {
        return null;
    }


    @Override
    public final Object getProperty(String property){
        return null;
    }
}
