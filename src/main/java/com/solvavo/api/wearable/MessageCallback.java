/*
 * Completion listener for one sendMessage call that reports the outcome through the owning
 * MessageItem.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

final class MessageCallback implements OnCompleteListener<Integer> {
    private WearableModule.MessageItem context;

    MessageCallback(final WearableModule.MessageItem context) {
        this.context = context;
    }

    @Override
    public final void onComplete(final Task<Integer> task) {
        if (task.isSuccessful()) {
            // A success reports 0; the task's Integer result is not used.
            context.reportStatus(0);
        } else {
            final Exception exception = task.getException();
            if (exception instanceof ApiException) {
                // The Play services status code is logged and translated by
                // LuaCallback.mapStatusCode before it reaches the item's reportStatus.
                final int statusCode = ((ApiException)exception).getStatusCode();
                KonyApplication.getLogger().log(2, WearableModule.TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                this.context.reportStatus(LuaCallback.mapStatusCode(statusCode));
            }
        }
    }
}
