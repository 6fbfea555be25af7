/*
 * Maps a record action (create, read, update or delete) to the shared singleton ORM manager for
 * it, and throws 2903 for any other action.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class KSORMManagerFactory {
    private static final String TAG = KSORMManagerFactory.class.getName();

    /**
     * Every call for the same action returns the same instance, so managers must not keep per-call
     * state.
     */
    public static KSBaseORMManager getORMManager(SDKObjectRecordAction action) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getORMManager", "Start.");
        KSBaseORMManager manager = null;
        switch (action)
        {
            case create:
                manager = KSCreateORMManager.getInstance();
                break;
            case read:
                manager = KSReadORMManager.getInstance();
                break;
            case update:
                manager = KSUpdateORMManager.getInstance();
                break;
            case delete:
                manager= KSDeleteORMManager.getInstance();
                break;
            // Reached for any action outside the four handled ones.
            default:
                SyncLogger.getSharedInstance().logError(TAG + " : getORMManager", "Invalid action type is sent to ORMManagerFactory");
                throw new OfflineObjectsException(2903, "OfflineObjectsError",
                        "Invalid action type is sent to ORMManagerFactory");
        }
        return manager;
    }
}
