/*
 * Runnable that hands an Android Message to a new KonyJavaScriptVM for dispatch on the thread that
 * runs it. Any exception is logged rather than passed to the caller.
 */
package com.solvavo.api.net;

import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class RequestMessageTask implements Runnable {
    private HttpRequestConnection request;
    private Message message;

    RequestMessageTask(HttpRequestConnection httpRequest, Message msg) {
        request = httpRequest;
        message = msg;
    }

    @Override
    public final void run() {
        try {
            new KonyJavaScriptVM().dispatchMessage(message);
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(ex));
        }
    }
}
