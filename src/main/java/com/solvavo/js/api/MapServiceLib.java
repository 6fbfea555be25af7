/*
 * Routes script calls in the "voltmx.map" namespace to static and instance methods of MapUtils,
 * writing entry and exit log lines around each call. Only containsLocation, decode and
 * distanceBetween return a value, each wrapped in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;

import app.media.MapUtils;

public final class MapServiceLib extends com.solvavo.libintf.JSLibrary {
    public static boolean initialized;

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        KonyApplication.getLogger().log(1, "JSMapServiceLib", " ENTER voltmx.map." + methodName);
        Object[] retVal = null;
        // Interning makes the name the same object as the string literals below, so the == tests
        // match by identity; unrecognised names fall through and return null.
        String method = methodName.intern();
        if (method == "searchRoutes") {
            // retVal stays null, so searchRoutes returns null after falling out of the chain.
            MapUtils.searchRoutes(params);
            KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT voltmx.map." + methodName);
        } else if (method == "containsLocation") {
            retVal = new Object[]{MapUtils.getInstance().isSupported(params)};
            KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT voltmx.map." + methodName);
            return retVal;
        } else if (method == "decode") {
            retVal = new Object[]{MapUtils.decode(params)};
            KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT voltmx.map." + methodName);
            return retVal;
        } else if (method == "distanceBetween") {
            retVal = new Object[]{MapUtils.getInstance().getStatus(params)};
            KonyApplication.getLogger().log(1, "JSMapServiceLib", " EXIT voltmx.map." + methodName);
            return retVal;
        }
        return retVal;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.map";
    }

}
