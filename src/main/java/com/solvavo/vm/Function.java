package com.solvavo.vm;

import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.Serializable;

/**
 * A script function as native code holds it. The VM makes one for each JS function that reaches
 * native code; native code may also subclass it and override execute.
 */
public class Function implements Serializable {
    /** The name of the script callback, where one is known. */
    public String jscallbackName;
    private final transient Object jsCallback;

    public Function() {
        this(null);
    }

    public Function(Object jsCallback) {
        this.jsCallback = jsCallback;
    }

    public Object getJSCallback() {
        return jsCallback;
    }

    /**
     * Calls the script function with the arguments and returns what it returned as element 0;
     * from another thread the call waits for the VM thread to run it.
     */
    public Object[] execute(Object[] args) throws Exception {
        return KonyJavaScriptVM.callFunction(jsCallback, args);
    }

    /**
     * Calls the script function later on the VM thread, without waiting: a callback message
     * (what 1, the arguments under "key0".."keyN") to the main handler, which passes it on.
     */
    public void executeAsync(Object[] args) {
        android.os.Bundle data = new android.os.Bundle();
        for (int i = 0; args != null && i < args.length; i++) {
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = 1;
        msg.obj = this;
        msg.setData(data);
        com.solvavo.android.KonyMain.getMainHandler().sendMessage(msg);
    }
}
