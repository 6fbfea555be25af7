/*
 * Exposes browser widget methods to scripts under a fixed namespace. execute forwards most calls,
 * unchanged and by name, to one shared handler. It handles setSafeBrowsingResponse itself by
 * checking the arguments and calling the widget directly. The first constructor call builds the
 * shared handler, and every later instance reuses it.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

public final class BrowserWidgetLibrary extends JSLibrary {

    /**
     * Static, so all instances share one handler. It stays null until a constructor has run, and
     * every forwarded call in execute needs it to be set.
     */
    private static Library delegate;

    public BrowserWidgetLibrary() {
        // Later instances keep the handler that already exists instead of building a new one.
        if (delegate != null) {
            return;
        }

        delegate = WindowsLibrary.createApiCallHandler();
    }

    @Override
    public final Object[] execute(final String name, final Object[] data) {
        // Interning makes the == comparisons below match, because string literals are interned
        // too.
        String methodName = name.intern();

        if (methodName == "reload") {
            return delegate.execute("reload", data);
        } else if (methodName == "goBack") {
            return delegate.execute("goBack", data);
        } else if (methodName == "goForward") {
            return delegate.execute("goForward", data);
        } else if (methodName == "canGoBack") {
            return delegate.execute("canGoBack", data);
        } else if (methodName == "canGoForward") {
            return delegate.execute("canGoForward", data);
        } else if (methodName == "clearHistory") {
            return delegate.execute("clearHistory", data);
        } else if (methodName == "loadData") {
            return delegate.execute("loadData", data);
        } else if (methodName == "evaluateJavaScript") {
            return delegate.execute("evaluateJavaScript", data);
        } else if (methodName == "evaluateJavaScriptAsync") {
            return delegate.execute("evaluateJavaScriptAsync", data);
        } else if (methodName == "setResponse") {
            return delegate.execute("setResponse", data);
        }else if (methodName == "setSafeBrowsingResponse"){
            Object mUrl,mErrorCode, mResponseMessage;
            // Needs exactly four arguments: the widget, a URL string, a numeric error code and a
            // value that toBoolean can turn into a Boolean. Anything else raises error 11001. The
            // error code is then truncated with intValue, so 404.9 becomes 404.
            if(data == null || data.length != 4 || (!((mUrl = data[1]) instanceof String))||
                    (!((mErrorCode = data[2]) instanceof Double))||((mResponseMessage=CommonUtil.toBoolean(data[3])) == null)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget " +
                        "setSafeBrowsingResponse() method", 11001);
            }

            ((BrowserWidget)data[0]).setSafeBrowsingResponse((String)mUrl, ((Double)mErrorCode).intValue(), (Boolean)mResponseMessage);
            return null;
        }

        // Names not listed above return null and never reach the handler.
        return null;
    }

    /** Listed so that a widget's methods win over its table's entries of the same name (canGoForward). */
    @Override
    public String[] getMethods() {
        return new String[]{"reload", "goBack", "goForward", "canGoBack", "canGoForward", "clearHistory", "loadData",
                "evaluateJavaScript", "evaluateJavaScriptAsync", "setResponse", "setSafeBrowsingResponse"};
    }

    @Override
    public String getNameSpace() {
        return "voltmx.ui.WebWidget";
    }
}
