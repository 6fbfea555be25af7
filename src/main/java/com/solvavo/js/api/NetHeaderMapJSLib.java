/*
 * Gives scripts a form-data object: createInstance returns a new FormData, and execute treats
 * params[0] as that FormData and calls the setter, query or listing method named. A null or nil
 * target makes each method return null, except has, which returns false. Too few arguments and
 * unknown method names both raise LuaError 108. null and nil arguments are turned into Java null
 * before reaching FormData.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.FormData;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class NetHeaderMapJSLib extends JSLibrary {

    @Override
    public final Object createInstance(Object[] objs, long param) {
        // The constructor arguments and the script object handle are ignored; each call yields a
        // separate FormData.
        return new FormData();
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        Object[] retObj = null;

        switch (methodName.intern()) {
            case "set":
                // Without a FormData there is nothing to change.
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                // set needs the target, a name and a value; a content type at index 3 is optional.
                if (params.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                // A name or value that is neither null nor nil must be a String, else the cast
                // throws ClassCastException.
                String paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                String paramValue = (params[2] == null || params[2] == LuaNil.nil) ? null : (String) params[2];
                String contentType = (params.length > 3 && !((params[3] == null) || (params[3] == LuaNil.nil))) ? (String) params[3] : null;
                ((FormData) params[0]).setField(paramName, paramValue, contentType);
                break;
            case "has":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    // has answers false rather than null when there is no FormData.
                    return new Object[]{false};
                }
                if (params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                // paramName, paramValue and contentType are declared in the set case and reused
                // here, since all cases share one switch scope.
                paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                retObj = new Object[]{((FormData) params[0]).hasParam(paramName)};
                break;
            case "delete":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                if (params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                ((FormData) params[0]).removeParam(paramName);
                break;
            case "get":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                if (params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                retObj = new Object[]{((FormData) params[0]).getParamValue(paramName)};
                break;
            case "getAll":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                if (params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                retObj = new Object[]{((FormData) params[0]).getParamValues(paramName)};
                break;
            case "append":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                if (params.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
                paramName = (params[1] == null || params[1] == LuaNil.nil) ? null : (String) params[1];
                // A RawBytes value is added as a file under the name and returns at once, so any
                // content type argument is ignored for it.
                if ((params[2] instanceof RawBytes)) {
                    ((FormData) params[0]).addFile(paramName, (RawBytes) params[2]);
                    return retObj;
                }
                paramValue = (params[2] == null || params[2] == LuaNil.nil) ? null : (String) params[2];
                // Other values go in as a text field with an optional content type, read the same
                // way as in set.
                contentType = (params.length > 3 && !((params[3] == null) || (params[3] == LuaNil.nil))) ? (String) params[3] : null;
                ((FormData) params[0]).addField(paramName, paramValue, contentType);
                break;
            case "keys":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                // keys, values and entries need only the target and ignore any further arguments.
                retObj = new Object[]{((FormData) params[0]).getParamNames()};
                break;
            case "values":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                retObj = new Object[]{((FormData) params[0]).getAllValues()};
                break;
            case "entries":
                if (params[0] == null || params[0] == LuaNil.nil) {
                    return retObj;
                }
                retObj = new Object[]{((FormData) params[0]).toLuaTable()};
                break;
            default:
                // Unknown names throw here, unlike the other libraries above, which return null.
                throw new LuaError("No such smethod error", 108);


        }
        // retObj is still null for set, delete and text append, so those return null.
        return retObj;


    }


    @Override
    public final String getNameSpace() {
        // No namespace is given for this library.
        return null;
    }

    @Override
    public final String[] getMethods() {
        // No method list is given either; the names exist only as cases in execute.
        return null;
    }


}
