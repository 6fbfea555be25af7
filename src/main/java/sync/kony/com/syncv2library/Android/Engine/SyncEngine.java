/*
 * Keeps one process-wide flag so that only one application sync runs at a time. A caller sets the
 * flag through checkAndSetFlagForApplicationSync before starting and must clear it with
 * applicationSyncCompleted when the sync ends; otherwise every later attempt fails with error
 * 2461.
 */
package sync.kony.com.syncv2library.Android.Engine;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Guards application sync: one runs at a time.
 */
public class SyncEngine {
    /**
     * Created eagerly, so every caller of getSharedInstance shares this one flag.
     */
    private static final SyncEngine INSTANCE = new SyncEngine();

    /**
     * Read and written only inside the synchronized methods, so the check and the set in
     * checkAndSetFlagForApplicationSync happen as one step.
     */
    private boolean applicationSyncInProgress;

    public static SyncEngine getSharedInstance() {
        return INSTANCE;
    }

    /** Marks an application sync as running; one already running is error 2461. */
    public synchronized void checkAndSetFlagForApplicationSync() throws OfflineObjectsException {
        if (applicationSyncInProgress) {
            throw new OfflineObjectsException(2461, "OfflineObjectsError", "Application sync is already in progress");
        }
        applicationSyncInProgress = true;
    }

    public synchronized void applicationSyncCompleted() {
        applicationSyncInProgress = false;
    }
}
