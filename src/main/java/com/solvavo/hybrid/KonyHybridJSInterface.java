/*
 * Bridges calls from web pages to script functions. setHandler fills a static name-to-function
 * table shared by every hybrid view. invoke, called from the web view's JavaScript bridge rather
 * than the VM, looks the name up and posts a message carrying the function and its two arguments
 * to the main handler.
 */
package com.solvavo.hybrid;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Hashtable;

/**
 * The "androidhybrid" object that a hybrid web view (a web widget with a shell type, in a mixed
 * or wrapper app) gives its pages. A page's androidhybrid.invoke(name, data) reaches the app
 * script's handler of that name (voltmx.hybrid.registerHandler) on the VM thread, as
 * handler(data, shellType); a name with no handler is only logged.
 */
public class KonyHybridJSInterface {
    private static final String TAG = "KonyHybridJSInterface";
    /**
     * Written from the VM by setHandler and read by invoke from the web view's side, so it needs a
     * synchronized map such as Hashtable.
     */
    private static final Hashtable<String, Function> handlers = new Hashtable<String, Function>();

    private final int hybridId;

    public KonyHybridJSInterface(int hybridId) {
        this.hybridId = hybridId;
    }

    /** The app script's handler for the name; null takes it away. */
    public static void setHandler(String name, Function handler) {
        if (handler == null) {
            handlers.remove(name);
        } else {
            handlers.put(name, handler);
        }
    }

    @JavascriptInterface
    public void invoke(String name, String data) {
        // A null name is treated as missing, because Hashtable.get throws on a null key.
        Function handler = name == null ? null : handlers.get(name);
        if (handler == null) {
            KonyApplication.getLogger().log(1, TAG, "No handler for " + name);
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = handler;
        Bundle args = new Bundle(2);
        // The handler's arguments travel in the bundle as key0, the page's data, and key1, this
        // view's id converted to a Double.
        args.putSerializable("key0", data);
        args.putSerializable("key1", Double.valueOf(hybridId));
        message.setData(args);
        KonyMain.getMainHandler().sendMessage(message);
    }
}
