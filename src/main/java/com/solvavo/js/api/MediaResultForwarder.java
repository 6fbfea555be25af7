/*
 * Receives a media result through the MediaResultListener callback and repackages it as a Message
 * for the main handler, with the stored script Function as the message object and the result
 * fields in a Bundle. Nothing is posted when no callback was given.
 */
package com.solvavo.js.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.MediaResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaResultForwarder implements MediaResultListener {
    private ResultSink sink;
    private Function callback;

    MediaResultForwarder(ResultSink sink, Function callback) {
        this.sink = sink;
        this.callback = callback;
    }

    @Override
    public final void onResult(boolean status, Uri uri, String errmsg, int errcode) {
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;

            Bundle bundle = new Bundle(3);
            // On success with a non-null uri, key0 holds a RawBytes script object wrapping the
            // uri. Otherwise key0 holds LuaNil.nil, so the slot is always filled; for example,
            // status true with a null uri still yields nil.
            if (status && uri != null) {
                bundle.putSerializable("key0", KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{uri}));
            } else {
                //error
                bundle.putSerializable("key0", LuaNil.nil);
            }
            // The error code and message are added whatever the status, so a receiver reads all
            // three keys in every case.
            bundle.putSerializable("key1", errcode);
            bundle.putSerializable("key2", errmsg);
            message.setData(bundle);
            KonyMain.getMainHandler().sendMessage(message);
        }
    }
}
