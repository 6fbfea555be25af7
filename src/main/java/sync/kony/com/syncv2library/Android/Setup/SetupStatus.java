/*
 * Records the outcome of setting up several object services. Names that succeeded go into a list,
 * and failures build up as a list of exceptions per name in a concurrent map. The package-private
 * setters write to these collections. The getters return the live collections, while
 * getSetupStatus returns copies under the keys successResponse and failureResponse. clear empties
 * both so the object can be reused.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SetupStatus {
    /**
     * Writers lock on this list itself, because a plain ArrayList has no locking of its own.
     */
    private final List<String> successfulObjectServices = new ArrayList<>(8);
    private final ConcurrentHashMap<String, List<OfflineObjectsException>> failedObjectServices = new ConcurrentHashMap<>(8);

    void setSuccessfulStatusForObjectService(String objectService) {
        synchronized (successfulObjectServices) {
            successfulObjectServices.add(objectService);
        }
    }

    void setFailureStatusForObjectService(String objectService, OfflineObjectsException exception) {
        synchronized (failedObjectServices) {
            // The list is read, copied and put back under the map lock. A copy is needed because
            // the first failure stores an immutable singletonList. For example, a second failure
            // for "orders" replaces [e1] with a new list [e1, e2].
            final List<OfflineObjectsException> errorListForObject = failedObjectServices.get(objectService);
            if (errorListForObject != null) {
                final ArrayList<OfflineObjectsException> modifiedErrorList = new ArrayList<>(errorListForObject);
                modifiedErrorList.add(exception);
                failedObjectServices.put(objectService, modifiedErrorList);
            } else {
                // The first failure for a name gets an immutable one-element list, which the
                // branch above copies before adding to it.
                failedObjectServices.put(objectService, Collections.singletonList(exception));
            }
        }
    }

    void clear() {
        successfulObjectServices.clear();
        failedObjectServices.clear();
    }

    /**
     * This is the live list, so later setters or clear change what the caller sees.
     */
    public List<String> getSuccessfulObjectServices() {
        return successfulObjectServices;
    }

    public Map<String, List<OfflineObjectsException>> getFailedObjectServices() {
        return failedObjectServices;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\nSuccessful object services (").append(successfulObjectServices.size()).append(" items) ...");
        for (String objectService : successfulObjectServices) {
            sb.append("\n").append(objectService);
        }
        sb.append("\n\nObject services with failures (").append(failedObjectServices.size()).append(" items) ...");
        for (Map.Entry<String, List<OfflineObjectsException>> entry : failedObjectServices.entrySet()) {
            sb.append("\n\n").append(entry.getKey()).append(" : ");
            final List<OfflineObjectsException> offlineObjectsExceptions = failedObjectServices.get(entry.getKey());
            for (OfflineObjectsException exception : offlineObjectsExceptions) {
                sb.append("\n").append(exception);
            }
        }
        return sb.toString();
    }

    public HashMap<String, Object> getSetupStatus() {
        HashMap<String, Object> setupStatus = new HashMap<String, Object>();

        // Both collections are copied so the returned map stays fixed when later runs add to the
        // status or clear it. The copy is shallow, so the exception lists inside are the same
        // objects as in the status.
        final List<String> successResponse = new ArrayList<String>(successfulObjectServices);
        setupStatus.put("successResponse", successResponse);

        final Map<String, List<OfflineObjectsException>> failureResponse = new ConcurrentHashMap<>(failedObjectServices);
        setupStatus.put("failureResponse", failureResponse);
        return setupStatus;
    }
}
