/*
 * Delivers a sync result to a SyncCallback that may be absent: with a callback only the matching
 * method runs, and without one the result is reduced to a log line.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

public class SyncMFUtils {

    /** Calls the callback's onSuccess; without a callback only the message is logged. */
    public static void invokeSuccessCallBack(SyncCallback callback, Object response, String tag, String message) {
        if (callback == null) {
            // Both methods log at error level, so a success with no callback also shows in the
            // error log.
            SyncLogger.getSharedInstance().logError(tag, message);
            return;
        }
        callback.onSuccess(response);
    }

    /** Calls the callback's onFailure; without a callback only the message is logged. */
    public static void invokeFailureCallBack(SyncCallback callback, Object error, String tag, String message) {
        if (callback == null) {
            SyncLogger.getSharedInstance().logError(tag, message);
            return;
        }
        callback.onFailure(error);
    }
}
