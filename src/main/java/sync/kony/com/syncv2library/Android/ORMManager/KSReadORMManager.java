/*
 * Serves reads as a lazily created singleton. perform turns null options into an empty map,
 * validates them and lets the base class turn them into criteria. It then hands the record and
 * options to performDBOperation, which reads the matching rows from the object's main table
 * through a base-class helper.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

/**
 * Reads the main-table rows of the record's object that the options pick (all without criteria).
 */
public class KSReadORMManager extends KSBaseORMManager {

    private KSReadORMManager() {
    }

    public static KSReadORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * built lazily and the JVM's class initialization creates it exactly once.
     */
    private static class SingletonHelper {
        private static final KSReadORMManager INSTANCE = new KSReadORMManager();
    }

    @Override
    public Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        if (options == null) {
            options = new HashMap<>();
        }
        // Validation runs before the criteria are set, so an invalid option fails before any query
        // is formed.
        areOptionsValid(options);
        setCriteriaInOptions(options);
        return performDBOperation(sdkObjectRecord, options);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        return getExistingRecordsFromMainTable(record, options);
    }
}
