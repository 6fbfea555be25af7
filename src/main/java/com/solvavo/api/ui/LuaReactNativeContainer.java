/*
 * Wraps a native container view, held in reactView, as a script widget. The three-table
 * constructor copies the app ID, visibility and module packages from the configs into the widget's
 * own table. getWidget later builds the view from those entries, launches it and moves to restore
 * state, and cleanup destroys the view and returns to backup state. The size, focus, enable, font
 * and weight setters do nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class LuaReactNativeContainer extends LuaWidget {
    /**
     * Key under which the app ID is read from the basic config and stored on the widget.
     */
    private static String appIdKey = "reactNativeAppID";
    /**
     * Key for the native module packages, which are read only from the platform-specific config.
     */
    private static String packagesKey = "nativeModulePackages";
    /**
     * Created in getWidget and released in cleanup; it stays null until the view is first built.
     */
    private KonyReactNativeContainer reactView = null;

    /**
     * Only the basic config is passed on, with null as the second argument; this body copies none
     * of the entries that the three-table constructor copies.
     */
    public LuaReactNativeContainer(LuaTable mBasicConfig) {
        super(mBasicConfig, null);
    }

    public LuaReactNativeContainer(LuaTable mBasicConfig, LuaTable mLayoutConfig, LuaTable mPspConfig) {
        // The second argument is the combined entry count of the three tables, with a null table
        // counting as zero; for example, tables of 4, 2 and null give 6.
        super(0, (mBasicConfig != null ? mBasicConfig.map.size() : 0) + (mLayoutConfig != null ? mLayoutConfig.map.size() : 0) + (mPspConfig != null ? mPspConfig.map.size() : 0), 1.0f, true);
        this.mBasicConfig = mBasicConfig;
        this.mLayoutConfig = mLayoutConfig;
        this.mPspConfig = mPspConfig;
        // The basic config is used here without a null check, so this constructor requires it.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(mBasicConfig, mLayoutConfig, mPspConfig);
        Object appID = mBasicConfig.getTable(appIdKey);
        if (appID != LuaNil.nil) {
            super.setTable(appIdKey, appID);
        }
        Object isVisible = mBasicConfig.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (isVisible != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, isVisible);
        }
        // Packages come only from the platform-specific config, which may be null.
        if (mPspConfig != null) {
            Object modules = mPspConfig.getTable(packagesKey);
            if (modules != LuaNil.nil) {
                super.setTable(packagesKey, modules);
            }
        }
    }

    @Override
    public final View getWidget() {
        // Once the view is built, the same view is returned on every call.
        if (this.widgetView != null) {
            return this.widgetView;
        }
        // The native view is built lazily on first request
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            this.reactView = new KonyReactNativeContainer(KonyMain.getActivityContext());
            Object appIDValue = super.getTable(appIdKey);
            if (appIDValue != LuaNil.nil) {
                this.reactView.setAppId((String) CommonUtil.convertToType(appIDValue, 2));
            }
            Object modulesTable = super.getTable(packagesKey);
            if (modulesTable != LuaNil.nil) {
                this.reactView.setNativeModules((LuaTable) modulesTable);
            }
            Object isVisibleValue = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (isVisibleValue != LuaNil.nil) {
                this.reactView.setVisibility(toVisibility(((Boolean) CommonUtil.toBoolean(isVisibleValue)).booleanValue()));
            }
            // launch runs only after the app ID, packages and visibility have been applied;
            // restore state then lets setVisibility forward changes to the view.
            this.reactView.launch();
            this.widgetState = KONY_WIDGET_RESTORE;
        }
        this.widgetView = this.reactView;
        return this.widgetView;
    }

    @Override
    public final String getType() {
        return "ReactNativeContainer";
    }

    @Override
    public final String toString() {
        return "LuaReactNativeContainer: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void handleOrientationChange(int type) {
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
    }

    /**
     * Visibility is always recorded on the table. It reaches the view directly only in restore
     * state; otherwise getWidget applies the stored value when it builds the view.
     */
    @Override
    public final void setVisibility(boolean isVisible) {
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, isVisible);
        if (this.widgetState == KONY_WIDGET_RESTORE) {
            this.reactView.setVisibility(toVisibility(isVisible));
        }
    }

    @Override
    public final LuaWidget getParent() {
        return this.parentWidget;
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
    public final LuaWidget getChildWidget(String name) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final Object getProperty(String name) {
        return super.getTable(name);
    }

    @Override
    public final void setFontColor(Object[] font) {
    }

    @Override
    public final void setWeight() {
    }

    /**
     * Lists the script-settable properties with their types: the app ID as a string and the module
     * packages as a table.
     */
    @Override
    public final Hashtable getProperties() {
        Hashtable data = new Hashtable();
        data.put(appIdKey, "string");
        data.put(packagesKey, "table");
        return data;
    }

    @Override
    public final String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void cleanup() {
        super.cleanup();
        if (this.reactView != null) {
            this.reactView.destroyReact();
            this.reactView = null;
        }
        this.widgetState = KONY_WIDGET_BACKUP;
    }
}
