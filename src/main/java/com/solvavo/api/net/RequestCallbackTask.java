/*
 * Runs a script callback with the request as its only argument, wrapped as a Runnable so it can be
 * posted to another thread. Any exception, including a callback that is not a Function, is logged
 * instead of propagating.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

final class RequestCallbackTask implements Runnable {
    private HttpRequestConnection request;
    private Object callback;

    RequestCallbackTask(HttpRequestConnection httpRequest, Object httpCallback) {
        request = httpRequest;
        callback = httpCallback;
    }

    @Override
    public final void run() {
        try {
            ((Function) callback).execute(new Object[]{request});
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(ex));
        }
    }
}
