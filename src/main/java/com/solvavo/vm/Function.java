/*
 * Wraps a script function so native code can hold it, pass it and call it. execute runs the
 * function through the VM and waits for it. executeAsync posts a message carrying this Function
 * and a Bundle of arguments, which the VM's dispatchMessage later unpacks and executes. Subclasses
 * that override execute act as native callables that scripts can call.
 */
package com.solvavo.vm;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.Serializable;

/**
 * A script function as native code holds it. The VM makes one for each JS function that reaches
 * native code; native code may also subclass it and override execute.
 */
public class Function implements Serializable {
    /** The name of the script callback, where one is known. */
    public String jscallbackName;
    /**
     * Transient, so a deserialized Function holds no script function. Unless it is a subclass,
     * isCallable is then false.
     */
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

    /** Whether a call runs something: a script function, or a subclass's own execute. */
    public boolean isCallable() {
        return jsCallback != null || getClass() != Function.class;
    }

    /**
     * Calls the script function with the arguments and returns what it returned as element 0;
     * from another thread the call waits for the VM thread to run it.
     */
    public Object[] execute(Object[] args) throws Exception {
        return KonyJavaScriptVM.callFunction(jsCallback, args);
    }

    /** Calls the script function on the VM thread with the arguments, without waiting for it. */
    public void executeAsync(Object[] args) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this;
        Bundle data = new Bundle();
        // The key0, key1 naming is what dispatchMessage reads back, stopping at the first missing
        // key. Every argument must be Serializable for the cast.
        for (int i = 0; args != null && i < args.length; i++) {
            data.putSerializable("key" + i, (Serializable) args[i]);
        }
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }
}
