/*
 * Exposes Map widget operations to scripts under "voltmx.ui.Map" by dispatching on the method name
 * to a BaseWidgetController passed as the first argument. execute runs getBounds and
 * setCalloutVisibility directly on the calling thread and returns their result. Every other name
 * is wrapped in a MapViewTask and posted through KonyMain.runOnMainThread, and the caller gets
 * null. executeMapMethod is the shared worker for both routes: it checks arity and argument types
 * per method, throws LuaError with code 11001 when a check fails, and otherwise calls the matching
 * controller method.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BaseWidgetController;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MapViewLib extends JSLibrary{

    public MapViewLib() {

    }

    public final Object[] execute(final String function, final Object[] args) {
        // Interning makes the name identical to the string literals used below, so the ==
        // comparisons here and in executeMapMethod work; a non-interned string with the same text
        // would match no branch.
        String method = function.intern();
        // these two run synchronously, every other method is posted to the main thread
        if (method == "getBounds" || method == "setCalloutVisibility") {
            // Runs on the caller's thread so getBounds can hand its one-element result back;
            // setCalloutVisibility yields null here.
            return executeMapMethod(method,args);
        } else {
            // Whatever executeMapMethod returns on this route is dropped by MapViewTask, so
            // execute answers null for all posted methods.
            KonyMain.runOnMainThread(new MapViewTask(this, method, args));
            return null;
        }
    }

    /**
     * Shared worker for both the direct and the posted route, and the only place arguments are
     * checked. methodName is compared only with ==, so it must already be interned; execute does
     * this before either route. Each branch casts args[0] to BaseWidgetController without a check,
     * so a wrong first argument raises ClassCastException rather than LuaError. Unknown names
     * match no branch and return null, and getBounds is the only branch that sets a result.
     */
    static Object[] executeMapMethod(String methodName, Object[] args) {
        String method = methodName;
        Object[] retVal = null;
        BaseWidgetController mapControllerObj = null;
        LuaTable luaTable = null;
        if (method == "navigateTo") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateTo() method");
            // Exactly three arguments: controller, pin index and animate flag; any other count
            // throws.
            if (args == null || args.length != 3) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateTo() method", 11001);
            }
            Object val = args[1];
            // The index is converted to a Double and truncated by intValue, so 2.9 becomes 2.
            int index = ((Double)CommonUtil.convertToType(val, 1)).intValue();
            Object animate_obj = args[2];
            boolean animate = ((Boolean)CommonUtil.convertToType(animate_obj, 0)).booleanValue();
            mapControllerObj = (BaseWidgetController) args[0];
            mapControllerObj.navigateTo(index, animate);
        } else if (method == "navigateToLocation") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing mapview.navigateToLocation() method");
            // Exactly four arguments: controller, location table, animate flag and a second flag
            // that goes last to navigateToLocation.
            if (args == null || args.length != 4) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to mapview.navigateToLocation() method", 11001);
            }
            Object animate_obj = args[2];
            boolean animate = ((Boolean)CommonUtil.convertToType(animate_obj, 0)).booleanValue();
            Object switch_type_obj = args[3];
            boolean switch_type = ((Boolean)CommonUtil.convertToType(switch_type_obj, 0)).booleanValue();
            mapControllerObj = (BaseWidgetController) args[0];
            luaTable = (LuaTable) args[1];
            mapControllerObj.navigateToLocation(luaTable, animate, switch_type);
        } else if (method == "addPolyline") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolyline() method");
            if(args == null || args.length != 2) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolyline() method", 11001);
            }
            mapControllerObj = (BaseWidgetController) args[0];
            luaTable = (LuaTable) args[1];
            // The second argument is cast without an instanceof test, and the constant true is
            // passed along, as addPolygon and addCircle also do.
            mapControllerObj.addPolyline(luaTable, true);
        } else if (method == "removePolyline") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolyline() method");
            if(args == null || args.length != 2) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolyline() method", 11001);
            }
            mapControllerObj = (BaseWidgetController) args[0];
            // The id is cast to String, so a numeric id raises ClassCastException, whereas
            // removePolygon and removeCircle accept any non-nil value through toString.
            String id = (String) args[1];
            mapControllerObj.removePolyline(id);
        } else if(method == "dismissCallout") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing dismissCallout() method");
            // At least one argument is required here, but the callout table is optional.
            if(args == null || args.length <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget dismissViewForLocation() method", 11001);
            }
            mapControllerObj = (BaseWidgetController) args[0];
            // The table is read only when exactly two arguments arrive; with one, or with three or
            // more, dismissCallout receives null.
            if (args.length == 2) {
                luaTable = (LuaTable) args[1];
            }
            mapControllerObj.dismissCallout(luaTable);
        } else if(method == "getBounds") {
            Object box = null;
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing getBounds() method");
            if(args == null || args.length <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget getBounds() method", 11001);
            }
            mapControllerObj = (BaseWidgetController) args[0];
            // The box is returned to the script in a one-element array.
            box = mapControllerObj.getBounds();
            retVal = new Object[1];
            retVal[0] = box;
        } else if(method == "clear") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing clear() method");
            // Exactly one argument, the controller; any extra argument throws.
            if(args == null || args.length != 1) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget clear() method", 11001);
            }
            mapControllerObj = (BaseWidgetController) args[0];
            mapControllerObj.clear();
        } else if(method == "addPolygon") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPolygon() method");
            // Needs more than one argument with a LuaTable second; any further arguments are
            // ignored. The type is tested before the cast, unlike addPolyline.
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.addPolygon(luaTable, true);
            } else  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPolygon() method", 11001);
            }
        } else if(method == "removePolygon") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePolygon() method");
            // Any id other than null and LuaNil.nil is accepted and turned into text by toString,
            // so a Double 5.0 is looked up as "5.0".
            if(null != args && args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                mapControllerObj = (BaseWidgetController) args[0];
                mapControllerObj.removePolygon(args[1].toString());
            } else  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePolygon() method", 11001);
            }
        } else if(method == "addCircle") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing addCircle() method");
            if(null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.addCircle(luaTable, true);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addCircle() method", 11001);
            }
        } else if(method == "removeCircle") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing removeCircle() method");
            if(null != args && args.length > 1 && args[1] != null && args[1] != LuaNil.nil) {
                mapControllerObj = (BaseWidgetController) args[0];
                mapControllerObj.removeCircle(args[1].toString());
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removeCircle() method", 11001);
            }
        } else if(method == "addPin") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPin() method");
            // The pin operations below share one rule: more than one argument, a LuaTable second,
            // and the controller method receives only that table.
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.addPin(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPin() method", 11001);
            }
        } else if(method == "addPins") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing addPins() method");
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.addPins(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget addPins() method", 11001);
            }
        } else if(method == "removePin") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePin() method");
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.removePin(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePin() method", 11001);
            }
        } else if(method == "removePins") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing removePins() method");
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.removePins(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget removePins() method", 11001);
            }
        } else if(method == "updatePin") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePin() method");
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.updatePin(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePin() method", 11001);
            }
        } else if(method == "updatePins") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing updatePins() method");
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.updatePins(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget updatePins() method", 11001);
            }
        } else if(method == "setCalloutVisibility") {
            com.solvavo.android.KonyApplication.getLogger().log(0, "JSMapLib", "Executing setCalloutVisibility() method");
            // Needs at least three arguments, with a Boolean second and a LuaTable third; a number
            // or string for the flag throws.
            if (null != args && args.length > 2 && args[1] instanceof Boolean && args[2] instanceof LuaTable ) {
                mapControllerObj = (BaseWidgetController) args[0];
                Boolean isVisible = (Boolean) args[1];
                luaTable = (LuaTable) args[2];
                mapControllerObj.setCalloutVisibility(isVisible, luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setCalloutVisibility() method", 11001);
            }
        } else if(method == "loadRawResourceStyle") {
            com.solvavo.android.KonyApplication.getLogger().log(1, "JSMapLib", " ENTER voltmx.map.ui.loadRawResourceStyle");
            com.solvavo.vm.Function function = null;
            // The style argument may be a string, Java null or LuaNil.nil, and is forwarded
            // unchanged, nil included.
            if(null != args && args.length > 1 && (args[1] instanceof String || args[1] == null || args[1] == LuaNil.nil )) {
                mapControllerObj = (BaseWidgetController) args[0];

                // The callback is optional: absent or LuaNil.nil means null is passed. A Java null
                // third argument is not LuaNil.nil, so it enters this branch, fails the Function
                // test and throws.
                if(args.length >2 && args[2] != LuaNil.nil){

                    if( !(args[2] instanceof com.solvavo.vm.Function) ){
                        com.solvavo.android.KonyApplication.getLogger().log(1, "JSMapLib", " EXIT  voltmx.map.ui.loadRawResourceStyle via expected type-function");
                        throw new LuaError("Invalid callback  passed to loadRawResourceStyle,Expected:Type-Function", 11001);
                    }
                    function = (com.solvavo.vm.Function) args[2];
                    mapControllerObj.loadRawResourceStyle(args[1],function);

                }else{
                    mapControllerObj.loadRawResourceStyle(args[1],null);
                }

                com.solvavo.android.KonyApplication.getLogger().log(1, "JSMapLib", " EXIT voltmx.map.ui.loadRawResourceStyle");
            } else {
                com.solvavo.android.KonyApplication.getLogger().log(1, "JSMapLib", " EXIT  voltmx.map.ui.loadRawResourceStyle via invalid args error code : 11001");
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget loadRawResourceStyle() method", 11001);
            }
        } else if(method == "setBounds") {
            // setBounds and fitToBounds use the same check as the pin operations and write no log
            // line.
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.setBounds(luaTable);
            } else  {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget setBounds() method", 11001);
            }
        } else if(method == "fitToBounds") {
            if (null != args && args.length > 1 && args[1] instanceof LuaTable) {
                mapControllerObj = (BaseWidgetController) args[0];
                luaTable = (LuaTable) args[1];
                mapControllerObj.fitToBounds(luaTable);
            } else {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to Map widget fitToBounds() method", 11001);
            }
        }
        return retVal;
    }

    public final String getNameSpace() {
        return "voltmx.ui.Map";
    }
}
