/*
 * Handed by startSync to ObjectServiceSyncTask, which receives the progress reports.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * Told of each batch a sync uploads or downloads.
 */
public interface SyncProgressCallback {
    void onProgress(Object progress);
}
