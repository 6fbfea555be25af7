/*
 * Drives the cloning of Lua widget trees. It scans a tree for properties that force a native
 * clone, stamps the root with a cloneId, and posts WidgetCloneTask or WidgetControllerCloneTask to
 * the main handler; those tasks call back into cloneWidgetTree or cloneWithControllers. The
 * controller path first attaches cloned controllers across the tree and relinks master controllers
 * after cloning. Separate helpers resolve dotted widget paths, collect prefixed widget ids and
 * rebind event handlers to controller functions by callback name. The last-match field and the
 * clone counter are static and shared by all callers.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VmBridge;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.media.CollectionView2;
import app.media.ControllerUtils;

/**
 * Utility class for cloning widgets.
 * Manages clone ID assignment, native clone creation, and controller linking.
 */
public final class WidgetCloner {
    private static String ATTR_WIDGET_ID = "id";
    /**
     * Holds the result of findWidgetById across its recursion; callers must clear it before a
     * search, as findWidgetByPath does.
     */
    private static Object lastFoundWidget;
    private static volatile long cloneCounter = 0L;

    /**
     * Prepares a widget for cloning by determining whether native clone creation is needed.
     * Widgets with doLayout or a drag event require native clone creation. A clone ID is
     * assigned and the clone is posted if that is the case or automation is enabled.
     *
     * @param widget The LuaWidget to check and prepare.
     * @param rootWidget A reference widget for posting the clone operation. May be null.
     * @return true if the widget requires a native clone; false otherwise.
     */
    public static boolean prepareClone(ContainerWidget widget, LuaWidget rootWidget, boolean touchLockRequested) {
        // Index 0 means a native clone is needed and index 1 is the touch-related flag; both start
        // false and are set by the scan.
        Boolean[] checkResult = new Boolean[]{false, false};
        // Level 1 makes the scan ignore touch handlers, so here only doLayout, drag events and
        // master or extended widgets affect the flags.
        scanCloneFlags(widget, checkResult, 1);

        boolean needsCreateJSObject = checkResult[0];
        boolean touchLocked = checkResult[1];

        // Automation mode forces a cloneId and a posted clone even when the scan found nothing,
        // but the return value still reflects only the scan.
        boolean markForRefresh = needsCreateJSObject || KonyMain.idForAutomationEnabled;
        if (markForRefresh) {
            widget.setTable("cloneId", nextCloneId());
            postClone(widget, rootWidget);
        }
        return needsCreateJSObject;
    }

    /**
     * Posts a clone operation to run asynchronously via the main handler.
     *
     * @param widget The LuaWidget to clone.
     * @param rootWidget The reference UI.
     */
    public static void postClone(LuaWidget widget, LuaWidget rootWidget) {
        KonyMain.getMainHandler().post(new WidgetCloneTask(widget, rootWidget));
    }

    public static void cloneWidgetTree(LuaWidget widget, LuaWidget root, boolean isChild) {
        // A widget whose clone already exists is skipped together with its subtree.
        if (widget.isJsObjectCloneCreated()) {
            return;
        }
        VmBridge vmBridge = KonyMain.getJsVm();
        // The parent's native clone is created before its children's. Children are cloned with no
        // root and with isChild set to true, and they are detached from this widget in the VM only
        // after all of them are cloned. Last, this widget is detached from root when a root is
        // given.
        widget.createNativeClone(isChild);
        if ((widget instanceof ContainerWidget)) {
            ContainerWidget cw = (ContainerWidget) widget;
            ArrayList<LuaWidget> children = cw.children;
            int childCount = children.size();
            for (int j = 0; j < childCount; j++) {
                cloneWidgetTree(children.get(j), null, true);
            }
            vmBridge.removeChildWidgets(widget, children);
        }

        if (root != null) {
            ArrayList<LuaWidget> remove = new ArrayList<>(1);
            remove.add(widget);
            vmBridge.removeChildWidgets(root, remove);
        }
    }

    /**
     * Walks the tree depth first, and a widget that sets a flag in either of the first two
     * branches is not descended into. The level is passed on unchanged, so touch handlers count at
     * any depth only when the scan starts at level 2, and they only ever set index 1 to true. The
     * scan of children stops once index 0 is true. A user widget is replaced by its inner
     * container before the scan descends.
     */
    private static void scanCloneFlags(LuaWidget widget, Boolean[] checkResult, int recursionLevel) {
        if ((widget.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT) != LuaNil.nil) || (widget.getTable(LuaWidget.ATTR_WIDGET_DRAG_EVENT) != LuaNil.nil)) {
            checkResult[0] = true;
        } else if (((widget.getTable("masterType") != LuaNil.nil) && widget.getTable("masterType").equals(1.0D)) || ((widget
                .getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil) && ((Boolean) widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))
                .booleanValue())) {
            checkResult[1] = true;
        } else {
            if ((!checkResult[1]) && (recursionLevel == 2) && ((widget
                    .getTable("onTouchStart") != LuaNil.nil) || (widget.getTable("onTouchEnd") != LuaNil.nil) || (widget.getTable("onTouchMove") != LuaNil.nil) || (widget
                    .getTable("onTouchCancel") != LuaNil.nil))) {
                checkResult[1] = true;
            }
            if ((widget instanceof UserWidget)) {
                widget = ((UserWidget) widget).widget;
            }
            if ((widget instanceof ContainerWidget)) {
                ContainerWidget cw = (ContainerWidget) widget;
                ArrayList<LuaWidget> children = cw.children;
                int childCount = children.size();
                for (int i = 0; (i < childCount) && (!checkResult[0]); i++) {
                    scanCloneFlags((LuaWidget) children.get(i), checkResult, recursionLevel);
                }
            }
        }
    }

    /**
     * Returns cached or newly computed clone flags for a widget.
     *
     * @param widget The LuaWidget to inspect.
     * @return the array of boolean flags indicating whether native clone creation and touch-lock assignment are needed.
     */
    public static Boolean[] getCloneFlags(LuaWidget widget) {
        Boolean[] checkResult = new Boolean[]{false, false};
        // A cached array with at least two entries is returned as it is, so later changes to the
        // widget's events are not picked up by this method.
        if ((widget.hasTemplateTouch_Dolayout_Registered != null) && (widget.hasTemplateTouch_Dolayout_Registered.length >= 2)) {
            checkResult = widget.hasTemplateTouch_Dolayout_Registered;
        } else {
            scanCloneFlags(widget, checkResult, 2);
            // Index 1 becomes true when either flag is set or automation is on; for example, a
            // widget with only doLayout yields {true, true}.
            checkResult[1] = (checkResult[0] || checkResult[1] || KonyMain.idForAutomationEnabled ? true : false);
            // The array is both stored and returned, so a caller that modifies it also changes the
            // cache.
            widget.hasTemplateTouch_Dolayout_Registered = checkResult;
        }
        return checkResult;
    }

    /**
     * Assigns a clone ID, attaches cloned controllers and posts the controller-aware clone.
     *
     * @param widget The LuaWidget to clone.
     * @param rootWidget A reference widget for posting the deferred clone operation.
     */
    public static void cloneWidget(LuaWidget widget, LuaWidget rootWidget) {
        // The posted task assigns a fresh cloneId again before it clones; this one is already set
        // when this method returns.
        widget.setTable("cloneId", nextCloneId());
        // Controllers are attached synchronously, so the tree already holds its cloned controllers
        // when the deferred clone runs.
        boolean templateFound = attachControllers(widget, Boolean.valueOf(false));
        if ((widget instanceof ContainerWidget)) {
            ((ContainerWidget) widget).touchLocked = templateFound;
        }
        postCloneTree(widget, rootWidget, templateFound);
    }

    /**
     * Posts a controller-aware clone operation to run asynchronously via the main handler.
     *
     * @param widget The LuaWidget to clone.
     * @param rootWidget The  UI.
     * @param hasControllers true if controller-bound children were found and must be rebound after cloning.
     */
    public static void postCloneTree(LuaWidget widget, LuaWidget rootWidget, boolean hasControllers) {
        KonyMain.getMainHandler().post(new WidgetControllerCloneTask(widget, rootWidget, hasControllers));
    }

    public static void relinkControllers(LuaWidget widget) {
        // The widget must be a ContainerWidget, otherwise this cast throws.
        ArrayList<LuaWidget> children = ((ContainerWidget) widget).children;
        int childCount = children.size();
        for (int i = 0; i < childCount; i++) {
            LuaWidget child = children.get(i);
            if ((child instanceof UserWidget)) {
                UserWidget userWidgetChild = (UserWidget) child;
                // Only user widgets whose inner container has a controller are rebound, by that
                // controller's Name, and searched further; nested containers are always searched.
                if (userWidgetChild.widget.controller != null) {
                    ControllerUtils.bindMasterController(child, userWidgetChild.widget,
                            userWidgetChild.widget.controller.getTable("Name"));
                    relinkControllers(userWidgetChild.widget);
                }
            }
            if ((child instanceof ContainerWidget)) {
                relinkControllers(child);
            }
        }
    }

    public static void cloneWithControllers(LuaWidget widget, LuaWidget rootWidget, boolean isChild, LuaTable controller) {
        if (widget.isJsObjectCloneCreated()) {
            return;
        }
        VmBridge vmBridge = KonyMain.getJsVm();
        widget.createNativeClone(isChild);
        // A user widget clones its inner container with that container's own controller rather
        // than the one passed in, and its inner container is not detached. A plain container
        // passes the inherited controller to each child and then detaches the children.
        if ((widget instanceof UserWidget)) {
            UserWidget userWidget = (UserWidget) widget;
            cloneWithControllers(userWidget.widget, null, true, userWidget.widget.controller);
        } else if ((widget instanceof ContainerWidget)) {
            ArrayList<LuaWidget> children = ((ContainerWidget) widget).children;
            int childCount = children.size();
            for (int j = 0; j < childCount; j++) {
                cloneWithControllers(children.get(j), null, true, controller);
            }
            vmBridge.removeChildWidgets(widget, children);
        }
        if (rootWidget != null) {
            ArrayList<LuaWidget> remove = new ArrayList<>(1);
            remove.add(widget);
            vmBridge.removeChildWidgets(rootWidget, remove);
        }
    }

    /**
     * Assigns a clone ID to the container and clones its widget tree under the given collection view.
     *
     * @param collectionView The container widget to clone.
     * @param template       The widget under which the clone is linked.
     */
    public static void cloneTemplate(ContainerWidget collectionView, CollectionView2 template) {
        collectionView.setTable("cloneId", nextCloneId());
        cloneWidgetTree((LuaWidget) collectionView, (LuaWidget) template, false);
    }

    static synchronized long nextCloneId() {
        // The counter cycles from 1 to 2147483647: after 2147483647 the remainder is 0, so the
        // next value is 1. The counter is added to the current time in milliseconds, so calls made
        // in the same millisecond differ by their counter values.
        cloneCounter = (cloneCounter % 2147483647L + 1L);
        return System.currentTimeMillis() + cloneCounter;
    }

    public static Object findWidgetByPath(ContainerWidget container, String pathName) {
        if (container == null) {
            return null;
        }
        String[] path = pathName.split("\\.");
        LuaWidget widget = container;
        // A single segment, which includes a path without dots, returns the container's table
        // entry directly; that entry may be the nil marker rather than null.
        if ((path != null) && (path.length == 1)) {
            return container.getTable(pathName);
        }
        for (int i = 0; i < path.length; i++) {
            String curr = path[i];
            if (widget.getTable(curr) != LuaNil.nil) {
                widget = (LuaWidget) widget.getTable(curr);
            } else {
                // The walk ends at the first missing segment. Outside a user widget it yields
                // null. Inside one, the segment is searched as an id in the inner container, and
                // any remaining segments are ignored.
                if (!(widget instanceof UserWidget)) {
                    return null;
                }
                lastFoundWidget = null;
                Object found = findWidgetById(((UserWidget) widget).widget, curr);
                if (found != null) {
                    return (LuaWidget) found;
                }
                return null;
            }
        }
        return widget;
    }

    private static Object findWidgetById(ContainerWidget container, String id) {
        if (container == null) {
            return null;
        }
        // Only non-container children have their id compared, and the comparison ignores case.
        // Container children are searched recursively, and the loop stops as soon as the shared
        // field holds a match, so the first match in depth-first order wins.
        ArrayList<LuaWidget> children = container.children;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            LuaTable widget = children.get(i);
            if ((widget instanceof ContainerWidget)) {
                findWidgetById((ContainerWidget) widget, id);
                if (lastFoundWidget != null) {
                    break;
                }
            } else {
                Object widgetId = widget.getTable(ATTR_WIDGET_ID);
                if ((widgetId != null) &&
                        (widgetId.toString().equalsIgnoreCase(id))) {
                    lastFoundWidget = widget;
                    break;
                }
            }
        }
        return lastFoundWidget;
    }

    public static void collectWidgetIds(ContainerWidget container, LinkedHashSet<String> widgetMap) {
        if (container == null) {
            return;
        }
        // The container's tag is the prefix for every id added at this level, and it is passed
        // down to nested containers.
        String NIRTag = container.getTag();
        ArrayList<LuaWidget> children = container.children;
        int len = container.children.size();
        for (int i = 0; i < len; i++) {
            LuaWidget widget = children.get(i);
            if ((widget instanceof ContainerWidget)) {
                ContainerWidget cWidget = (ContainerWidget) widget;
                if (NIRTag.length() > 0) {
                    cWidget.setTag(NIRTag);
                }
                collectWidgetIds(cWidget, widgetMap);
            } else if (((widget instanceof UserWidget)) && (
                    (widget.getTable("masterType") == LuaNil.nil) || (!widget.getTable("masterType").equals(1.0D)))) {
                // A user widget whose master type is not 1.0 extends the prefix with its own id
                // and a dot. For example, under an empty prefix a user widget hdr with a child lbl
                // adds hdr.lbl before it adds hdr.
                ContainerWidget cWidget = ((UserWidget) widget).widget;
                if (NIRTag.length() > 0) {
                    cWidget.setTag(NIRTag + widget.getTable(ATTR_WIDGET_ID).toString() + ".");
                } else {
                    cWidget.setTag(widget.getTable(ATTR_WIDGET_ID).toString() + ".");
                }
                collectWidgetIds(cWidget, widgetMap);
            }
            // Each child's prefixed id is added after its subtree has been collected, so the
            // LinkedHashSet keeps nested ids ahead of their parent's id.
            widgetMap.add(NIRTag + widget.getTable(ATTR_WIDGET_ID).toString());
            widget.setSegUIWidgetType();
        }
        // Only a container with an empty tag adds its own unprefixed id, and it adds it last.
        if (NIRTag.length() == 0) {
            widgetMap.add(container.getTable(ATTR_WIDGET_ID).toString());
        }
    }

    /**
     * The found flag is passed through the recursion and is only ever set to true. The result
     * therefore tells whether a user widget, or a widget with a controller name and an enabled
     * clone flag, was found anywhere in the tree. For a user widget the search continues into its
     * inner container, whose own controller name is not checked.
     */
    public static boolean attachControllers(LuaWidget widget, Boolean found) {
        if ((widget instanceof UserWidget)) {
            UserWidget userwidget = (UserWidget) widget;
            userwidget.widget.controller = ((LuaTable) ControllerUtils.getClonedMasterController(widget));
            userwidget.widget.setTable("controller", userwidget.widget.controller);
            widget = userwidget.widget;
            found = Boolean.valueOf(true);
        } else if ((widget.getTable("_voltmxControllerName") != LuaNil.nil) && (widget.hasToUpdateModelDataAndEnableControllerClone)) {
            widget.controller = ((LuaTable) ControllerUtils.getClonedController(widget));
            widget.setTable("controller", widget.controller);
            found = Boolean.valueOf(true);
        }
        if ((widget instanceof ContainerWidget)) {
            ArrayList<LuaWidget> children = ((ContainerWidget) widget).children;
            int len = children.size();
            for (int i = 0; i < len; i++) {
                found = attachControllers(children.get(i), found);
            }
        }
        return found.booleanValue();
    }

    public static void bindControllerEvents(LuaWidget widget, LuaTable controller) {
        // Because the flag is cleared first, events are rebound on every call that receives a
        // non-null controller.
        widget.clonedControllerEvents = false;
        if ((!widget.clonedControllerEvents) && (controller != null)) {
            String[] events = widget.getWidgetDefaultEvents();
            for (String event : events) {
                Object value = widget.getTable(event);
                if ((value != null) && (value != LuaNil.nil)) {
                    String jscallbackName = null;
                    if ((value instanceof Function)) {
                        jscallbackName = ((Function) value).jscallbackName;
                        if (jscallbackName != null) {
                            // A callback name made of two space-separated parts is reduced to its
                            // second part, so "a b" becomes b; other names are used whole.
                            String[] arr = jscallbackName.split(" ");
                            jscallbackName = arr.length == 2 ? arr[1] : jscallbackName;
                        }
                    } else if ((value instanceof String)) {
                        jscallbackName = (String) value;
                    }
                    if (jscallbackName != null) {
                        Object cal = controller.getTable(jscallbackName);
                        // The event is replaced only when the controller defines that name;
                        // otherwise the existing value stays.
                        if ((cal != null) && (cal != LuaNil.nil)) {
                            widget.setTable(event, cal);
                        }
                    }
                }
            }
            widget.clonedControllerEvents = true;
        }
        // A user widget's inner tree is rebound with the inner container's own controller, while
        // container children inherit the controller passed to this call.
        if ((widget instanceof UserWidget)) {
            UserWidget widgetInstance = (UserWidget) widget;
            bindControllerEvents(widgetInstance.widget, widgetInstance.widget.controller);
        } else if ((widget instanceof ContainerWidget)) {
            ArrayList<LuaWidget> children = ((ContainerWidget) widget).children;
            int len = children.size();
            for (int i = 0; i < len; i++) {
                bindControllerEvents(children.get(i), controller);
            }
        }
    }
}
