/*
 * UserWidget wraps a FlexLayout2 and forwards most widget calls to it, while keeping a few values
 * in its own LuaWidget base maps. The constructor copies selected keys from a Lua table onto the
 * wrapped layout, skipping any that are LuaNil.nil. It reads layout keys from an optional second
 * table and then may mirror left/right and padding for right-to-left layouts. getTable reads from
 * the layout, and setTable writes to both sides. getWidget builds and caches the layout's View
 * once, and cleanup clears that cache so the next call rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.ControllerUtils;
import app.media.FlexLayout2;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// LuaWidget類別的其中一種情況
public class UserWidget extends LuaWidget {

    /**
     * These keys name entries that the constructor copies from its argument table onto the wrapped
     * layout under the same name.
     */
    private static String addWidgetsKey = "addwidgets";
    private static String initKey = "init";
    private static String infoKey = "info";
    private static String autogrowModeKey = "autogrowMode";
    public static Object namespaceKey = "namespace";
    public static Object classNameKey = "classname";
    public static Object nameKey = "name";

    // 參考到一個FlexLayout2類別的widget
    public FlexLayout2 widget = null;

    // 佈局view的參照
    private View cachedView = null;

    /**
     * Builds a copy that starts from copies of this widget's base list and map and gets a fresh
     * layout from attachWidget on the given container. It then copies properties and restores the
     * source's stored visibility.
     */
    public final LuaWidget cloneWithWidget(FlexLayout2 container) {
        // 從現有的widget(this)新增一個UserWidget
        UserWidget copy = new UserWidget(this);
        copy.widget = (FlexLayout2) this.widget.attachWidget(container, true);
        // The copy is always flagged as a non-template, whatever the source layout's flag is.
        copy.widget.isTemplate = false;
        copy.copyProperties(this);
        copy.setSegUIWidgetType();

        // 設定該UserWidget的顯示/隱藏
        Object visible = this.widget.getTable(ATTR_WIDGET_ISVISIBLE);
        // Visibility is applied only when a value was stored; it is cast to Boolean, so any other
        // stored type throws ClassCastException.
        if (visible != LuaNil.nil && visible != null) {
            copy.setVisibility(((Boolean) visible).booleanValue());
        }
        return copy;
    }

    /**
     * Vector and Hashtable copy constructors make shallow copies, so the copy can add or remove
     * entries without touching the source's containers, though the element objects are shared.
     * widget stays null here, and the caller must assign it before any forwarding call.
     */
    private UserWidget(UserWidget other) {
        list = new Vector(other.list);
        map = new Hashtable(other.map);
    }

    /**
     * args[0] must be a LuaTable. An empty array throws ArrayIndexOutOfBoundsException, and a
     * non-table throws ClassCastException.
     */
    public UserWidget(FlexLayout2 component, Object[] args) {

        this.widget = component;

        // The swap acts on whatever left/right values the component already holds; left or right
        // keys copied from the table below overwrite them.
        if (component.isLayoutSwaped) {
            swapLeftAndRightProperties();
        }

        LuaTable tab = (LuaTable) args[0];

        // The id is copied without a nil check and goes to two places: "componentId" in the base
        // map and ATTR_WIDGET_ID on the layout.
        super.setTable("componentId", tab
                .getTable(ATTR_WIDGET_ID));
        this.widget.setTable(ATTR_WIDGET_ID, tab
                .getTable((Object) ATTR_WIDGET_ID));
        final Object visibility = tab.getTable(ATTR_WIDGET_ISVISIBLE);
        if (visibility != LuaNil.nil) {

            // Visibility, like masterType below, is kept in both the base map and the layout; the
            // other keys go to the layout only.
            super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
            this.widget.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
        }
        Object skin = tab.getTable(ATTR_WIDGET_SKIN);
        if (skin != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_SKIN, skin);
        }
        Object info = tab.getTable(infoKey);
        if (info != LuaNil.nil) {
            this.widget.setTable(infoKey, info);
        }
        final Object bot = tab.getTable(ATTR_WIDGET_BOTTOM);
        if (bot != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_BOTTOM, bot);
        }
        final Object cenX = tab.getTable(ATTR_WIDGET_CENTERX);
        if (cenX != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_CENTERX, cenX);
        }
        final Object cenY = tab.getTable(ATTR_WIDGET_CENTERY);
        if (cenY != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_CENTERY, cenY);
        }
        final Object zindex = tab.getTable(ATTR_WIDGET_ZINDEX);
        if (zindex != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_ZINDEX, zindex);
        }
        final Object height = tab.getTable(ATTR_WIDGET_HEIGHT);
        if (height != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_HEIGHT, height);
        }

        final Object left = tab.getTable(ATTR_WIDGET_LEFT);
        if (left != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_LEFT, left);
        }
        final Object minh = tab.getTable(ATTR_WIDGET_MIN_HEIGHT);
        if (minh != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_MIN_HEIGHT, minh);
        }
        final Object maxh = tab.getTable(ATTR_WIDGET_MAX_HEIGHT);
        if (maxh != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_MAX_HEIGHT, maxh);
        }
        final Object minw = tab.getTable(ATTR_WIDGET_MIN_WIDTH);
        if (minw != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_MIN_WIDTH,
                    minw);
        }
        final Object maxw = tab.getTable(ATTR_WIDGET_MAX_WIDTH);
        if (maxw != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_MAX_WIDTH,
                    maxw);
        }
        final Object right = tab.getTable(ATTR_WIDGET_RIGHT);
        if (right != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_RIGHT, right);
        }
        final Object width = tab.getTable(ATTR_WIDGET_WIDTH);
        if (width != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_WIDTH, width);
        }
        final Object top = tab.getTable(ATTR_WIDGET_TOP);
        if (top != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_TOP, top);
        }
        final Object op = tab.getTable(ATTR_WIDGET_OPACITY);
        if (op != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_OPACITY, op);
        }
        // Touch handlers are looked up and stored under fixed string names, so the Lua table must
        // use exactly these spellings.
        Object eventObj = tab.getTable("onTouchStart");
        if (eventObj != LuaNil.nil) {
            this.widget.setTable("onTouchStart", eventObj);
        }
        eventObj = tab.getTable("onTouchMove");
        if (eventObj != LuaNil.nil) {
            this.widget.setTable("onTouchMove", eventObj);
        }
        eventObj = tab.getTable("onTouchEnd");
        if (eventObj != LuaNil.nil) {
            this.widget.setTable("onTouchEnd", eventObj);
        }
        Object doLayout = tab.getTable(ATTR_WIDGET_DO_LAYOUT);
        if (doLayout != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_DO_LAYOUT,
                    doLayout);
        }
        Object addWidget = tab.getTable(addWidgetsKey);
        if (addWidget != LuaNil.nil) {
            this.widget.setTable(addWidgetsKey, addWidget);
        }
        Object init = tab.getTable(initKey);
        if (init != LuaNil.nil) {
            this.widget.setTable(initKey, init);
        }
        Object appName = tab.getTable(ATTR_APP_NAME);
        if (appName != LuaNil.nil) {
            this.widget.setTable((Object) ATTR_APP_NAME,
                    appName);
        }
        Object masterType = tab.getTable("masterType");
        if (masterType != LuaNil.nil) {
            super.setTable("masterType", masterType);
            this.widget.setTable("masterType",
                    masterType);
            // equals autoboxes 0.0d to a Double, so only a Double zero matches; an Integer 0 from
            // the table would not set the back-reference.
            if (masterType.equals(0.0d)) {
                this.widget.componentReference = this;
            }
        }

        Object autogrowMode = tab.getTable(autogrowModeKey);
        if (autogrowMode != LuaNil.nil) {
            this.widget.setTable(autogrowModeKey,
                    autogrowMode);
        }

        // A non-null second argument replaces tab for the remaining layout keys and the RTL flags.
        // With args = {props, null} or a single-element array, everything still comes from props.
        if (args.length > 1) {
            Object layout = args[1];
            if (layout != null) {
                tab = (LuaTable) layout;
            }
        }

        final Object weight = tab
                .getTable((Object) ATTR_WIDGET_CONTAINER_WEIGHT);
        if (weight != LuaNil.nil) {
            this.widget.setTable(
                    ATTR_WIDGET_CONTAINER_WEIGHT, weight);
        }

        final Object contentAlignment = tab
                .getTable((Object) ATTR_WIDGET_CONTENT_ALIGNMENT);
        if (contentAlignment != LuaNil.nil) {
            this.widget.setTable(
                    ATTR_WIDGET_CONTENT_ALIGNMENT, contentAlignment);
        }

        final Object hexpand = tab.getTable((Object) ATTR_WIDGET_HEXPAND);
        if (hexpand != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_HEXPAND, hexpand);
        }

        final Object margin = tab.getTable((Object) ATTR_WIDGET_MARGIN);
        if (margin != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_MARGIN, margin);
        }

        final Object marginInPixel = tab
                .getTable((Object) ATTR_WIDGET_MARGIN_IN_PIXEL);
        if (marginInPixel != LuaNil.nil) {
            this.widget.setTable(
                    ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixel);
        }

        final Object padding = tab.getTable((Object) ATTR_WIDGET_PADDING);
        if (padding != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_PADDING, padding);
        }

        final Object paddingInPixel = tab
                .getTable((Object) ATTR_WIDGET_PADDING_IN_PIXEL);
        if (paddingInPixel != LuaNil.nil) {
            this.widget.setTable(
                    ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixel);
        }

        final Object vexpand = tab.getTable((Object) ATTR_WIDGET_VEXPAND);
        if (vexpand != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_VEXPAND, vexpand);
        }

        final Object alignment = tab.getTable((Object) ATTR_WIDGET_ALIGNMENT);
        if (alignment != LuaNil.nil) {
            this.widget.setTable(ATTR_WIDGET_ALIGNMENT, alignment);
        }
        // Reads the RTL flags from whichever table tab now points at.
        updateLayoutValuesForRTL(tab);
    }

    @Override
    public void swapLeftAndRightProperties() {
        // Saves left before overwriting it. For example, left "5dp" and right "0dp" become left
        // "0dp" and right "5dp".
        Object left = this.widget.getTable(ATTR_WIDGET_LEFT);
        this.widget.setTable(ATTR_WIDGET_LEFT,
                this.widget.getTable(ATTR_WIDGET_RIGHT));
        this.widget.setTable(ATTR_WIDGET_RIGHT, left);

    }

    @Override
    public void updateLayoutValuesForRTL(LuaTable tab) {
        // Starts from the layout's flags; only Boolean values in tab override them, and other
        // types are ignored.
        retainFlexPositionProperties = this.widget.retainFlexPositionProperties;
        retainContentAlignment = this.widget.retainContentAlignment;


            Object flexPosProp = tab.getTable("retainFlexPositionProperties");
            if (flexPosProp != LuaNil.nil && flexPosProp instanceof Boolean) {
                retainFlexPositionProperties = (Boolean) flexPosProp;
            }
            Object retainContentAlign = tab.getTable("retainContentAlignment");
            if (retainContentAlign != LuaNil.nil && retainContentAlign instanceof Boolean) {
                retainContentAlignment = (Boolean) retainContentAlign;
            }


        // When mirroring is required, left/right are swapped and padding is passed through
        // swapRTLPaddingValues only if it was set. isLayoutSwaped is then set on this wrapper, not
        // on the layout.
        if (this.isMirroringFlexPropertiesRequiredForRTL()) {
            swapLeftAndRightProperties();
            // swapping  paddng values
            Object paddingTab = this.widget.getTable(ATTR_WIDGET_PADDING);
            if (paddingTab != LuaNil.nil) {
                paddingTab = swapRTLPaddingValues(paddingTab);
                this.widget.setTable(ATTR_WIDGET_PADDING, paddingTab);
            }
            isLayoutSwaped = true;
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // Writing to both keeps the base map and the layout in step for any key set after
        // construction.
        super.setTable(key, value);
        this.widget.setTable(key, value);
    }

    @Override
    public Object getTable(Object key) {
        // The key must be a String; any other type throws ClassCastException and null throws
        // NullPointerException. Interning lets the identity test below match a parent key built at
        // runtime, provided the constant is itself interned.
        String keyStr = ((String) key).intern();
        if (keyStr == ATTR_WIDGET_PARENT) {
            // Only the parent is answered from the base map. Every other key comes from the
            // layout, so values held only in the base map, such as "componentId", are not returned
            // here.
            return super.getTable(keyStr);
        }
        return this.widget.getTable(key);
    }

    @Override
    public LuaWidget getChildWidget(String name) {
        // Returns null rather than an empty result, so callers must null-check.
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // Also returns null, not an empty list.
        return null;
    }

    @Override
    public void setVisibility(boolean visible, Object animation) {
        this.widget.setVisibility(visible, animation);
    }

    @Override
    public void setVisibility(boolean visible) {
        this.widget.setVisibility(visible);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.widget.setEnabled(enabled);
    }

    @Override
    public void setFontColor(Object[] args) {
        this.widget.setFontColor(args);
    }

    @Override
    public void setFocus() {
        this.widget.setFocus();
    }

    @Override
    public View getWidget() {

        // Once built, the view is reused until cleanup clears it.
        if (this.cachedView != null)
            return this.cachedView;

        // The view is built only in the BACKUP state, which then flips to RESTORE. With an empty
        // cache in any other state, this returns null.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            this.cachedView = this.widget.getWidget();
            this.widgetState = KONY_WIDGET_RESTORE;
        }

        return this.cachedView;

    }

    @Override
    public void setWeight() {
        this.widget.setWeight();
    }

    @Override
    public LuaWidget getParent() {
        return this.widget.getParent();
    }

    @Override
    public int getWidth() {
        return this.widget.getWidth();
    }

    @Override
    public Object getProperty(String key) {
        return this.widget.getProperty(key);
    }

    @Override
    public Hashtable getProperties() {
        return this.widget.getProperties();
    }

    @Override
    public String getType() {
        return this.widget.getType();
    }

    @Override
    public String getID() {
        return this.widget.getID();
    }

    @Override
    public void setWidth(int value) {
        this.widget.setWidth(value);
    }

    @Override
    public void setHeight(int value) {
        this.widget.setHeight(value);
    }

    @Override
    public void handleOrientationChange(int orientationType) {
        this.widget.handleOrientationChange(orientationType);
    }

    @Override
    public void setParent(LuaWidget value) {
        // The parent is stored on both sides, so getTable's parent lookup and the layout agree.
        super.setParent(value);
        widget.setParent(value);
    }

    @Override
    public void cleanup() {
        // The base is cleaned first. The controller is destroyed by the name stored on the layout
        // before the layout itself is cleaned up.
        super.cleanup();
        if (this.widget != null) {
            if (this.widget.controller != null) {
                ControllerUtils.destroyController(this.widget.getTable("_voltmxControllerName"));
            }
            this.widget.cleanup();
        }
        // Resetting the cache and state to BACKUP makes the next getWidget call rebuild the view
        // from the layout.
        this.cachedView = null;
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public String toString() {
        // Reads the id from the layout, so it needs widget to be non-null.
        return "UserWidget: " + this.widget.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public void setAnimation(Object animID, Object animConfig, Object animCallback) {
        this.widget.setAnimation(animID, animConfig, animCallback);
    }

    public final void forwardAttribute(Object attr) {
        // Passes the value straight to the layout's removeGestureState.
        this.widget.removeGestureState(attr);
    }

    public final Object invokeWidget(int id, Object a, Object b) {
        // Forwards the id and both arguments to the layout's addGesture and returns its result
        // unchanged.
        return this.widget.addGesture(id, a, b);
    }

    @Override
    public LuaWidget removeFromParent() {
        // Only the base handles removal; unlike setParent, nothing is forwarded to the layout.
        return super.removeFromParent();
    }

    @Override
    public LuaTable convertPointToWidget(Object widget, Object points) {
        return this.widget.convertPointToWidget(widget, points);
    }

    @Override
    public LuaTable convertPointFromWidget(Object widget, Object points) {
        return this.widget.convertPointFromWidget(widget, points);
    }

    @Override
    public void setFlexLayoutParams() {
        // Layout params are applied to the wrapped layout first and then to the base.
        this.widget.setFlexLayoutParams();
        super.setFlexLayoutParams();
    }
}
