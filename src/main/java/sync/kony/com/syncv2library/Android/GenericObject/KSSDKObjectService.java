/*
 * Holds a process-wide registry of set-up object services keyed by name. Setup calls register with
 * each service's metadata and context, getInstanceByName looks one up by name, and
 * findObjectMetadata searches every registered service for an object. Every access to the shared
 * map goes through static synchronized methods, so registrations and lookups never interleave. The
 * list getters return new lists, so changing a returned list does not change the metadata's own
 * object map.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;

/**
 * An object service that setup has made ready: its metadata and where its server is. Setup
 * registers each one by name.
 */
public class KSSDKObjectService {
    /**
     * A LinkedHashMap keeps registration order, so findObjectMetadata searches the services in the
     * order they were registered.
     */
    private static final Map<String, KSSDKObjectService> services = new LinkedHashMap<>();

    private final RootMetadataObject rootMetadataObject;
    private final ObjectServiceMetadataContext context;

    private KSSDKObjectService(RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext context) {
        this.rootMetadataObject = rootMetadataObject;
        this.context = context;
    }

    public static synchronized void register(RootMetadataObject rootMetadataObject, ObjectServiceMetadataContext context) {
        // Registering a second service under an existing name replaces the first one's value, but
        // the entry keeps its original position in the search order.
        services.put(context.getName(), new KSSDKObjectService(rootMetadataObject, context));
    }

    public static synchronized KSSDKObjectService getInstanceByName(String name) throws OfflineObjectsException {
        KSSDKObjectService service = services.get(name);
        // An unregistered name raises error 2333 instead of returning null, so callers never
        // receive a null service.
        if (service == null) {
            throw new OfflineObjectsException(2333, "OfflineObjectsError", "Object service " + name + " is not set up");
        }
        return service;
    }

    /** The metadata of the object of this name in any set-up object service, or null. */
    static synchronized ObjectMetadata findObjectMetadata(String objectName) {
        // The first service in registration order that has the object wins. Where two services
        // share an object name, the metadata from the service registered earlier is returned.
        for (KSSDKObjectService service : services.values()) {
            ObjectMetadata object = service.rootMetadataObject.getObjects().get(objectName);
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    public String getName() {
        return context.getName();
    }

    public ObjectServiceMetadataContext getContext() {
        return context;
    }

    public List<ObjectMetadata> getObjects() {
        return new ArrayList<>(rootMetadataObject.getObjects().values());
    }

    public List<String> getObjectNames() {
        return new ArrayList<>(rootMetadataObject.getObjects().keySet());
    }
}
