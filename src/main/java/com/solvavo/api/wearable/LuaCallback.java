/*
 * Wraps a script function that receives a single numeric status and maps Play services status
 * codes onto the script's codes. Reporting posts a what-1 message carrying the function and the
 * status to the main handler.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * A wearable request whose outcome goes to a script callback as one status: 0 done, 11 too large
 * (a data item the data layer refuses for its size, as a message's payload over the limit), 14
 * failed. Without a callback nothing is reported.
 */
abstract class LuaCallback {
    private final Function callback;

    LuaCallback(final Function callback) {
        this.callback = callback;
    }

    /** Runs the callback on the VM thread with the status as its argument. */
    final void reportStatus(final int statusCode) {
        // A request made without a callback reports nothing.
        if (callback == null) {
            return;
        }
        final Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        final Bundle data = new Bundle(1);
        // The status goes under key0, the first and only argument the function receives.
        data.putSerializable("key0", statusCode);
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }

    /** The script's status for a status of Play services. */
    static int mapStatusCode(final int statusCode) {
        if (statusCode == CommonStatusCodes.SUCCESS) {
            return 0;
        }
        // Only DATA_ITEM_TOO_LARGE gets 11; every other non-success code, including -1 for an
        // unknown failure, becomes 14.
        return statusCode == WearableStatusCodes.DATA_ITEM_TOO_LARGE ? 11 : 14;
    }
}
