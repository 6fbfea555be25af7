/*
 * Receives the result of a remote activity launch and forwards a remapped code to a script
 * callback, posted as a message to the main handler.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class ReplyReceiver extends ResultReceiver {
    private WearableModule outer;
    private Function callback;

    /**
     * The handler passed to super decides which thread onReceiveResult runs on.
     */
    ReplyReceiver(final WearableModule outer, final Handler handler, final Function callback) {
        super(handler);
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    protected final void onReceiveResult(final int resultCode, final Bundle bundle) {
        int resultCodeFormat = 0;
        KonyApplication.getLogger().log(0, WearableModule.TAG, "openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");

        // Codes are remapped before the callback sees them: 0 stays 0, 1 becomes 14, and anything
        // else, for example 2 or -1, becomes 15.
        switch (resultCode) {
            case 0: {
                resultCodeFormat = 0;
                break;
            }
            case 1: {
                resultCodeFormat = 14;
                break;
            }
            default: {
                resultCodeFormat = 15;
                break;
            }
        }
        // With no callback, the result is only logged above and then dropped.
        if (this.callback != null) {
            final Message obj = Message.obtain();
            obj.what = 1;
            obj.obj = callback;
            final Bundle data = new Bundle(3);
            data.putSerializable("key0", resultCodeFormat);
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            obj.setData(data);
            KonyMain.getMainHandler().sendMessage(obj);
        }
    }



}
