/*
 * Receives a sync's result: SDKObjectServiceSync reaches it through SyncMFUtils with either the
 * response or the error.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The outcome of a sync: onSuccess with the response, or onFailure with an
 * OfflineObjectsException.
 */
public interface SyncCallback {
    void onSuccess(Object response);

    void onFailure(Object error);
}
