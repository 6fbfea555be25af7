/*
 * Backs a tab pane whose tabs are script containers. addTab records each tab and its parent links,
 * and getWidget later builds the TabWidgetLayout once, adding an entry for every recorded tab and
 * applying height, skins and the active index. Until the view exists, property changes are only
 * stored. After getWidget sets KONY_WIDGET_RESTORE, setTable forwards them through
 * onPropertyChanged to updateWidgetProperty. The view reports the selection back through
 * updateState, and TabTouchCallback posts onTabClick to the message handler. Keys are compared by
 * reference, so they must be the interned constants.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * The TabPane widget: a tab for each container added with addTab, on TabWidgetLayout. The active
 * tab's container shows under the row of tabs; activeTabs holds the index of the active tab, as
 * the user or a script picks it. A tab lifted runs onTabClick(tabPane, index). The tabs carry
 * activeSkin and inactiveSkin; tabHeaderHeight is their height in dp.
 */
public class WidgetBridge extends LuaWidget {
    public static final String activeSkinKey = "activeSkin";
    public static final String inactiveSkinKey = "inactiveSkin";
    public static final String retainPositionKey = "retainPosition";
    public static final String tabHeaderHeightKey = "tabHeaderHeight";
    public static final String viewTypeKey = "viewType";
    /** The index of the active tab, as a one-entry array. */
    public static final String SELECTED_INDEX = "activeTabs";
    public static final String onTabClickKey = "onTabClick";

    /**
     * Null until getWidget first runs and again after cleanup; addTab and updateWidgetProperty
     * test it to decide whether the screen needs changing.
     */
    TabWidgetLayout view;
    /**
     * Cached onTabClick function, kept in step by the constructor and setTable; null when the
     * property is not a Function, and then a tab touch does nothing.
     */
    Function eventCallback;
    /**
     * Tabs in the order added; a tab's position in this list is the index given to its view entry.
     */
    private final ArrayList<Tab> tabs = new ArrayList<>();

    public WidgetBridge(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getTabCanvasAttributes());
        init(basic, layout, psp);
        Object callback = getTable(onTabClickKey);
        eventCallback = callback instanceof Function ? (Function) callback : null;
    }

    /** One tab: its id, its title, its image and the container it shows. */
    private final class Tab implements WidgetApi.ViewProvider {
        final String id;
        final String title;
        final Object image;
        final LuaWidget content;

        Tab(String id, String title, Object image, LuaWidget content) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.content = content;
        }

        @Override
        public View getContentView() {
            // A view can have only one parent, so the container's view is taken out of any earlier
            // parent before the tab layout gets it; adding a view that still has a parent throws.
            View contentView = content.getWidget();
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // The content fills the tab's area, whatever layout params it had in its last parent.
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return contentView;
        }

        @Override
        public boolean isEmpty() {
            // A container whose child list is null or empty counts as an empty tab.
            return content.getChildWidgets() == null || content.getChildWidgets().isEmpty();
        }

        @Override
        public void cleanup() {
            content.cleanup();
        }
    }

    /** The tab row's touch callback: a tab lifted runs onTabClick with its index. */
    private final class TabTouchCallback implements WidgetApi.ItemCallback {
        @Override
        public void bindItem(app.media.ItemStyle item, boolean isSelected) {
        }

        @Override
        public void setIndex(int index) {
            // With no onTabClick function the touch is not reported as a UI event either.
            if (eventCallback == null) {
                return;
            }
            reportUIEvent("Touch", "onTabClick");
            Message message = Message.obtain();
            message.what = 1;
            message.obj = eventCallback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", WidgetBridge.this);
            // The index goes as a Double, the number type scripts receive, so onTabClick gets
            // (tabPane, index).
            bundle.putSerializable("key1", Double.valueOf(index));
            message.setData(bundle);
            KonyMain.getMessageHandler().sendMessage(message);
        }

        @Override
        public void clearItem() {
        }
    }

    /** Adds a tab showing the container; it shows at once when the pane is on screen. */
    public void addTab(String id, String title, Object image, LuaWidget content) {
        final Tab tab = new Tab(id, title, image, content);
        tabs.add(tab);
        // Parent links and the height listener are set whether or not a view exists, so a tab
        // added before getWidget is wired the same as one added after it.
        content.setParent(this);
        content.updateHeightChangeListener(this);
        attachParent(content.getID(), content);
        if (view != null) {
            // The index is fixed now as the tab's position in tabs. The view change is posted to
            // the main thread because Android views may only be touched there.
            final int index = tabs.size() - 1;
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    addTabView(tab, index);
                }
            });
        }
    }

    private void addTabView(Tab tab, int index) {
        // TabContentEntry is an inner class of TabWidgetLayout, hence view.new; the Tab is the
        // content factory, so the view gets the container's view through Tab.getContentView.
        TabWidgetLayout.TabContentEntry entry = view.new TabContentEntry(tab.id, tab.title, tab.image, index);
        entry.contentFactory = tab;
        view.addTab(entry);
    }

    @Override
    public View getWidget() {
        if (view == null) {
            view = new TabWidgetLayout(KonyMain.getActContext(), null, new TabTouchCallback());
            // Set first, so that from here on setTable forwards property changes to this view.
            widgetState = KONY_WIDGET_RESTORE;
            // tabHeaderHeight is converted to a Double, so 48 and "48" both give setTabHeight(48)
            // and 48.7 gives 48; nil or text that does not parse leaves the view's own height.
            Object height = CommonUtil.convertToType(getTable(tabHeaderHeightKey), 1);
            if (height != null) {
                view.setTabHeight(((Double) height).intValue());
            }
            applySkins();
            // Tabs added before the view existed are added here in list order, with indices 0 to
            // n-1.
            for (int i = 0; i < tabs.size(); i++) {
                addTabView(tabs.get(i), i);
            }
            view.setTabChangeListener(this);
            applyActiveTab(getTable(SELECTED_INDEX));
            widgetView = view;
            applyFlexLayout();
            checkVisibility();
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(view);
            }
        }
        return widgetView;
    }

    /** The active tab's skin on the selected and pressed tabs, the inactive skin on the others. */
    private void applySkins() {
        view.setStyles(getSkin(getTable(activeSkinKey)), getSkin(getTable(inactiveSkinKey)), null);
    }

    /** Makes the tab at the first index of the array active; other values change nothing. */
    private void applyActiveTab(Object activeTabs) {
        // Only the first entry counts. With three tabs, {2} passes {2} to setBounds, while {5},
        // {-1} or a non-number passes nothing. In every case the table is then rewritten from
        // view.getPadding(), so an ignored value is replaced by what the view reports.
        if (activeTabs instanceof LuaTable && !((LuaTable) activeTabs).list.isEmpty()) {
            Object index = CommonUtil.convertToType(((LuaTable) activeTabs).list.get(0), 1);
            if (index != null && ((Double) index).intValue() >= 0 && ((Double) index).intValue() < tabs.size()) {
                view.setBounds(new int[]{((Double) index).intValue()});
            }
        }
        setTableInternally(SELECTED_INDEX, toTable(view.getPadding()));
    }

    private static LuaTable toTable(int[] indices) {
        // Each int becomes a Double in the same order: {1} gives a one-entry table holding 1.0.
        LuaTable table = new LuaTable(indices.length, 0);
        for (int index : indices) {
            table.add(Double.valueOf(index));
        }
        return table;
    }

    /** The tab view reports the active tab (SELECTED_INDEX, an int array) when it changes. */
    @Override
    public void updateState(String key, Object value) {
        // Reference comparison: the view must pass the SELECTED_INDEX constant itself; other keys,
        // or a value that is not an int array, go to LuaWidget's handling.
        if (key == SELECTED_INDEX && value instanceof int[]) {
            setTableInternally(SELECTED_INDEX, toTable((int[]) value));
        } else {
            super.updateState(key, value);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Assigning anything but a Function to onTabClick clears eventCallback.
        if (onTabClickKey.equals(key)) {
            eventCallback = value instanceof Function ? (Function) value : null;
        }
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            // The key is interned so updateWidgetProperty's reference comparisons match the key
            // constants.
            onPropertyChanged(((String) key).intern(), value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // Before the view exists nothing is applied; getWidget reads the stored values when it
        // builds the view.
        if (view == null) {
            return;
        }
        if (key == SELECTED_INDEX) {
            applyActiveTab(value);
        } else if (key == activeSkinKey || key == inactiveSkinKey) {
            // Either skin key reapplies both skins, because setStyles takes them together.
            applySkins();
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public String getType() {
        return "TabPane";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return SELECTED_INDEX;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // A linear search by container id; id must not be null, and the result is null when no tab
        // holds that id.
        for (Tab tab : tabs) {
            if (id.equals(tab.content.getID())) {
                return tab.content;
            }
        }
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        ArrayList<LuaWidget> children = new ArrayList<>();
        for (Tab tab : tabs) {
            children.add(tab.content);
        }
        return children;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Dropping the view lets a later getWidget build a fresh layout from the tabs still
        // recorded.
        if (view != null) {
            view.cleanup();
            view = null;
        }
    }
}
