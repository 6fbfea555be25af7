/*
 * Lets script code register a master widget type, then create and drive instances of it.
 * registerMaster validates a descriptor table, records its namespace, class name and registration
 * key, and registers this library with the JS VM. getClasses then supplies a child library, named
 * after the class, that exposes the widget methods and properties. The child's createInstance
 * builds a UserWidget around the master controller for the key. execute runs widget methods by
 * index, posting most of them to the main thread through WidgetCallTask.
 */
package com.solvavo.js.api;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LoadingScreenManager;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import app.media.ControllerUtils;
import app.media.FlexLayout2;

import java.util.HashMap;
import java.util.Vector;

public final class WidgetLib
extends JSLibrary {
    /**
     * The case numbers in invokeMethod line up with these positions, 0 for setVisibility through 9
     * for convertPointFromWidget; execute itself hard-codes 0 for setVisibility.
     */
    private static String[] methodNames = new String[]{"setVisibility", "setFocus", "setEnabled", "setGestureRecognizer", "addGestureRecognizer", "removeGestureRecognizer", "animate", "removeFromParent", "convertPointToWidget", "convertPointFromWidget"};
    private static String[] propertyNames = new String[]{"doLayout", "onTouchEnd", "onTouchMove", "onTouchStart", "anchorPoint", "backgroundColor", "bottom", "centerX", "centerY", "opacity", "right", "skin", "top", "width", "zIndex", "parent", "transform", "frame", "isVisible", "left", "maxHeight", "maxWidth", "minHeight", "minWidth", "height", "id", "focusSkin", "_voltmxControllerName", "appName"};
    /**
     * Registration keys recorded by registerMaster for every app type except 3, which uses the
     * list in AppEnvironment instead.
     */
    private static final Vector registeredMasters = new Vector();
    // true for the per-master class library that exposes the widget methods and properties
    private boolean isChild = false;
    private String namespace;
    private String className;
    /**
     * All three names stay null on the top-level library until registerMaster assigns them. It
     * assigns them before the empty and duplicate checks, so a rejected call can still leave them
     * changed.
     */
    private String registrationKey;

    @Override
    public final String getNameSpace() {
        return this.namespace;
    }

    @Override
    public final String[] getMethods() {
        // Only the child library reports members; the top-level one returns null and exposes its
        // class only through getClasses.
        if (this.isChild) {
            return methodNames;
        }
        return null;
    }

    @Override
    public final String[] getProperties() {
        if (this.isChild) {
            return propertyNames;
        }
        return null;
    }

    @Override
    public final Library[] getClasses() {
        String string2 = this.className;
        // A new child is built on every call, with its namespace and class name both set to the
        // registered class name and the same registration key.
        WidgetLib widgetLib = new WidgetLib(string2, string2, this.registrationKey, true);
        return new Library[]{widgetLib};
    }

    @Override
    public final Object createInstance(Object[] args, long handle) {
        // args[0] must be a LuaTable. An id that is nil, or that convertToType with type 2 turns
        // into null, leaves the instance uncreated and returns null.
        Object idValue = ((LuaTable)args[0]).getTable("id");
        if (idValue != LuaNil.nil) {
            Object id = CommonUtil.convertToType(idValue, 2);
            if (id != null) {
                // The master controller is built from the registration key, the id and the full
                // argument array, and its view is cast to FlexLayout2; the handle ties the wrapper
                // to its JS object.
                KonyJSObject userWidget = new UserWidget((FlexLayout2)ControllerUtils.initializeMasterController(this.registrationKey, id, args), args);
                userWidget.setJSObject(handle);
                return userWidget;
            }
        }
        return null;
    }

    @Override
    public final void configureInstance(Object instance) {
        ControllerUtils.initializeSubViewController(instance);
    }

    public final void registerMaster(Object[] args) {
        // The error codes are 100 for no arguments or a table with fewer than three hash entries,
        // 102 when any of the three keys is absent, 101 for non-string or empty values, and 103
        // when the key is already registered.
        if (args != null && args.length != 0) {
            Object first = args[0];
            if (!(first instanceof LuaTable) || ((LuaTable)first).hashSize() >= 3) {
                LuaTable luaTable = (LuaTable)args[0];
                if (!luaTable.map.containsKey(UserWidget.namespaceKey) || !luaTable.map.containsKey(UserWidget.classNameKey) || !luaTable.map.containsKey(UserWidget.nameKey)) {
                    throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");
                }
                Object table = luaTable.getTable(UserWidget.namespaceKey);
                Object table2 = luaTable.getTable(UserWidget.classNameKey);
                Object nameKey = luaTable.getTable(UserWidget.nameKey);
                if (!(table instanceof String) || !(table2 instanceof String) || !(nameKey instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
                }
                this.registrationKey = (String)nameKey;
                this.namespace = (String)table;
                this.className = (String)table2;
                if (this.namespace.isEmpty() || this.className.isEmpty() || this.registrationKey.isEmpty()) {
                    throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
                }
                // The duplicate check runs before the VM registration, and the key is stored only
                // afterwards. If registerLibrary throws, the key is not recorded and can be
                // registered again.
                if (WidgetLib.masterRegistry().contains(this.registrationKey)) {
                    throw new LuaError(103, "Error", this.registrationKey + " is already registered");
                }
                KonyMain.getJsVm().registerLibrary(this, 2, false);
                WidgetLib.masterRegistry().add(this.registrationKey);
                KonyApplication.getInstance().log(1, "JSUserWidgetLib", "EXIT registerMaster");
                return;
            }
        }
        throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");
    }

    private static Vector masterRegistry() {
        if (KonyMain.getAppType() == 3) {
            return AppEnvironment.registeredMasters;
        }
        return registeredMasters;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        // The map turns method names into the indices passed in, so the four inline methods are
        // matched by name rather than by fixed numbers.
        HashMap hashMap = CommonUtil.getMethodIndexMap(this);
        // these methods return a value and run on the calling thread; all others are posted to the main thread
        if (methodIndex != ((Integer)hashMap.get("removeFromParent")).intValue() && methodIndex != ((Integer)hashMap.get("setGestureRecognizer")).intValue() && methodIndex != ((Integer)hashMap.get("convertPointToWidget")).intValue() && methodIndex != ((Integer)hashMap.get("convertPointFromWidget")).intValue()) {
            // For setVisibility with a visibility flag, the isVisible attribute is written on the
            // calling thread before the task is posted. The widget table therefore holds the new
            // value even before the main thread applies it.
            if (methodIndex == 0 && args.length > 1) {
                Object target = args[0];
                if (target != null) {
                    UserWidget userWidget = (UserWidget)target;
                    String key = UserWidget.ATTR_WIDGET_ISVISIBLE;
                    Boolean visible = ((Boolean)args[1]).booleanValue();
                    userWidget.widget.setTable(key, visible);
                }
            }
            // Posted calls return null to the script at once; any result or error from
            // invokeMethod arises later on the main thread.
            KonyMain.runOnMainThread(new WidgetCallTask(this, methodIndex, args));
            return null;
        }
        return WidgetLib.invokeMethod(methodIndex, args);
    }

    /**
     * Package-private and static so WidgetCallTask can run it. Each case checks its own arguments
     * and raises a LuaError, mostly with code 900, before casting the target to UserWidget.
     */
    static Object[] invokeMethod(int methodIndex, Object[] args) {
        switch (methodIndex) {
            case 0: {
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setvisibility");
                Object target = args[0];
                if (target == null || args.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
                }
                // A third argument, when present, is handed to setVisibility alongside the flag.
                if (args.length > 2) {
                    ((UserWidget)target).setVisibility(((Boolean)args[1]).booleanValue(), args[2]);
                    break;
                }
                ((UserWidget)target).setVisibility(((Boolean)args[1]).booleanValue());
                break;
            }
            case 1: {
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setfocus");
                Object target = args[0];
                if (target == null || args.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setFocus", 900);
                }
                ((UserWidget)target).setFocus();
                break;
            }
            case 2: {
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .setEnable");
                Object target = args[0];
                if (target == null || args.length == 0) {
                    throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
                }
                // With exactly two arguments only the widget's enabled state changes; with three
                // or more, the widget is left alone and the global loading screen is driven
                // instead.
                if (args.length == 2) {
                    ((UserWidget)target).setEnabled((Boolean)args[1]);
                    break;
                }
                // Disabling shows the loading screen, first setting its message from
                // contenttobedisplayed when that key is not nil. For example, setEnabled(w, false,
                // {contenttobedisplayed: "Wait"}) shows "Wait". Enabling dismisses the screen.
                if (!(Boolean)args[1]) {
                    LoadingScreenManager loadingScreen = LoadingScreenManager.getInstance();
                    Object content = ((LuaTable)args[2]).getTable("contenttobedisplayed");
                    if (content != LuaNil.nil) {
                        loadingScreen.setMessage(content.toString());
                    }
                    loadingScreen.show();
                    break;
                }
                LoadingScreenManager.getInstance().dismiss();
                break;
            }
            case 3:
            case 4: {
                if (args[0] == null || args.length < 4) {
                    throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
                }
                // Add and set share this path. The type is read from the argument's string form
                // and truncated, so 2.0 gives 2 and 3.7 gives 3; a target that is not a UserWidget
                // returns null.
                int gestureType = (int)Double.parseDouble(args[1].toString());
                Object target = args[0];
                if (target instanceof UserWidget) {
                    return new Object[]{((UserWidget)target).invokeWidget(gestureType, args[2], args[3])};
                }
                break;
            }
            case 5: {
                Object target = args[0];
                if (target == null || args.length < 2) {
                    throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
                }
                if (target instanceof UserWidget) {
                    ((UserWidget)target).forwardAttribute(args[1]);
                }
                break;
            }
            case 6: {
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .animate");
                if (args[0] == null || args.length == 1) {
                    throw new LuaError("Invalid parameters specified for widget animate()", 900);
                }
                Object defaultConfig = LuaNil.nil;
                Object defaultCallbacks = LuaNil.nil;
                // Missing config and callbacks default to LuaNil.nil, so animate(w, anim) passes
                // nil for both.
                Object config = args.length >= 3 ? args[2] : defaultConfig;
                Object callbacks = args.length >= 4 ? args[3] : defaultCallbacks;
                ((UserWidget)args[0]).setAnimation(args[1], config, callbacks);
                break;
            }
            case 7: {
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "Calling Widget .removeFromParent");
                Object target = args[0];
                if (target == null) {
                    throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
                }
                return new Object[]{((UserWidget)target).removeFromParent()};
            }
            case 8:
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "ENTER convertPointToWidget() method");
                // Both conversions need exactly the widget and two more arguments, or they raise
                // error 11001.
                if (args == null || args.length != 3) {
                    throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
                }
                return new Object[]{((UserWidget)args[0]).convertPointToWidget(args[1], args[2])};
            case 9:
                KonyApplication.getInstance().log(0, "JSUserWidgetLib", "ENTER convertPointFromWidget() method");
                if (args == null || args.length != 3) {
                    throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
                }
                return new Object[]{((UserWidget)args[0]).convertPointFromWidget(args[1], args[2])};
            // Any other index does nothing and returns null.
            default:
                break;
        }
        return null;
    }

    /**
     * Empties both registries whatever the app type, so every key can be registered again.
     */
    public static void reset() {
        AppEnvironment.registeredMasters.clear();
        registeredMasters.clear();
    }

    /**
     * Top-level library, filled in later by registerMaster.
     */
    public WidgetLib() {
        this.isChild = false;
    }

    /**
     * Used only by getClasses to build the child that exposes methods and properties.
     */
    private WidgetLib(String string2, String string3, String string4, boolean bl2) {
        this.namespace = string2;
        this.className = string3;
        this.registrationKey = string4;
        this.isChild = true;
    }
}
