package sync.kony.com.syncv2library.Android.Engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Setup.SetupStatus;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

/**
 * Process-wide singleton coordinating one application sync across all set-up object services. The
 * instance fields are reset at the start of each run, so overlapping runs share and overwrite the
 * same state.
 */
public final class ApplicationSyncHelper {

    private static final String TAG = ApplicationSyncHelper.class.getSimpleName();
    private static SyncLogger log = SyncLogger.getSharedInstance();

    // List of invalid object names configured as part ofremoveAfterUpload which does not exist sync queue
    private List<Object> invalidObjNames = new ArrayList<Object>();

    // To track successful and failed sync
    private ConcurrentHashMap<String, Object> syncErrorResponse, syncSuccessResponse;

    // Application sync instance variables

    // List of Object services for which Application sync is triggered
    private Set<String> objectServiceNamesList = null;
    private SyncProgressCallback konySyncProgressCallback;
    private ICompletionHandler konySyncCompletionHandler;

    // objectServicesOptions from KSSDKApplicationSync Options
    private Map<String, Object> objectServicesOptions;

    // to keep track of all object service names objects
    public static List<Object> removeAfterUpload = new ArrayList<>();
    /**
     * Static and only ever appended to by populateObjectServiceInstances; clear() does not reset
     * it. Object names from earlier runs stay in it and still count as valid removeAfterUpload
     * entries later.
     */
    public static List<Object> listOfObjects = new ArrayList<>();

    public static ApplicationSyncHelper getSharedInstance() {
        return ApplicationSyncHelper.LazyLoader.INSTANCE;
    }

    // Instance of sync engine
    private SyncEngine syncEngineInstance = SyncEngine.getSharedInstance();

    // Holds the instance of SDKObjectServiceSync
    private Map<String, SDKObjectServiceSync> sdkObjectServiceInstancesMap;

    private ApplicationSyncHelper() {
        syncErrorResponse = new ConcurrentHashMap<>();
        syncSuccessResponse = new ConcurrentHashMap<>();
        sdkObjectServiceInstancesMap = new HashMap<>();
        objectServicesOptions = new HashMap<>();
    }

    /**
     * @param options  Application Sync options. Can be null
     * @param syncCallback     Cannot be null
     * @param konySyncProgressCallback     Can be null
     */
    public void startSync(Map<String, Object> options, final SyncCallback syncCallback,
        SyncProgressCallback konySyncProgressCallback) {

        log.logTrace(TAG, "Application Sync called.");

        try {
            // Check if the setup is performed
            isSetupSuccessful();
            if (options == null) {
                options = new HashMap<>();
            }
            Set<String> objectServicesList = SetupManager.getSharedInstance().getSetupContext().keySet();

            // Validate Application Sync options and set flag if options are valid
            OptionsHelper.areApplicationSyncOptions(options, objectServicesList);
            log.logTrace(TAG, "Application sync options are valid.");
            // This runs only after setup and the options have both been validated. Later failure
            // paths call applicationSyncCompleted to release this flag again.
            syncEngineInstance.checkAndSetFlagForApplicationSync();

            // Start Application sync
            applicationSyncInit(options, objectServicesList, syncCallback, konySyncProgressCallback);
        } catch (OfflineObjectsException e) {
            log.logError(TAG, e.getLocalizedMessage());

            SyncMFUtils.invokeFailureCallBack(syncCallback, e, TAG,
                "Callbacks are not provided. Application Sync failed " + e.getLocalizedMessage());
        }
    }

    /**
     *
     * @param applicationSyncOptions Application Sync options. Can be null
     * @param objectServicesList List of Object services
     * @param konySyncCallback Cannot be null
     * @param konySyncProgressCallback Can be null
     */
    private void applicationSyncInit(Map<String, Object> applicationSyncOptions, Set<String> objectServicesList,
        SyncCallback konySyncCallback, SyncProgressCallback konySyncProgressCallback) {
        try {
            // This must run before the callbacks and instance map are repopulated. It also empties
            // the static removeAfterUpload list that objectServiceStartSync hands to every object
            // service.
            clear();

            this.konySyncProgressCallback = konySyncProgressCallback;
            this.konySyncCompletionHandler = getICompletionHandlerForApplicationStartSync(konySyncCallback);

            this.objectServiceNamesList = objectServicesList;

            // Extract object services options
            Object objectOptions = applicationSyncOptions.get("objectServicesOptions");
            // A non-map value is treated the same as an absent one, and every service then gets
            // fresh empty options.
            this.objectServicesOptions = (objectOptions instanceof Map<?, ?>)
                ? (Map<String, Object>) objectOptions
                : null;

            //Retrive removeAfterUpload object array
            if (applicationSyncOptions.containsKey("removeAfterUpload")) {
                // This reassigns the static list to a copy of the caller's list, so a later clear()
                // leaves the caller's list untouched.
                List<Object> callerRemoveAfterUpload = (List<Object>) applicationSyncOptions.get("removeAfterUpload");
                removeAfterUpload = (callerRemoveAfterUpload != null)
                    ? new ArrayList<Object>(callerRemoveAfterUpload)
                    : null;
            }
            // Populate SDKObjectService instances of the passed object services
            populateObjectServiceInstances();

            // Instances must be populated first, because that step fills listOfObjects, which this
            // validation checks against.
            List<Object> removeAfterUploadArray = (List<Object>) applicationSyncOptions.get("removeAfterUpload");
            //Check if listed objects in removeAfterUpload are valid
            if (null != removeAfterUploadArray && !removeAfterUploadArray.isEmpty()) {
              invalidObjNames.clear();
              for(Object obName:removeAfterUploadArray) {
                if(null!=listOfObjects && !listOfObjects.contains(obName)) {
                  invalidObjNames.add(obName);
                }
              }
              // A single unknown name fails the whole run before any object service starts
              // syncing.
              if(null != invalidObjNames && !invalidObjNames.isEmpty() && invalidObjNames.size()>0) {
                String errMessage = "The following object(s) configured as part of removeAfterUpload list do not exist in sync queue :"
                    + invalidObjNames;
                SyncLogger.getSharedInstance().logError(TAG, errMessage);
                throw new OfflineObjectsException(
                    2478,
                    "Invalid removeAfterUpload list. It contains one or more objects that do not exist",
                    errMessage);

              }
            }
            // Start object services sync based on the sync mode
            if (applicationSyncOptions.get("syncMode").equals("parallel")) {
                log.logDebug(TAG, "Starting Application Sync in parallel");
                startObjectServicesSyncInParallel();
            }
            else {
                log.logDebug(TAG, "Starting Application Sync in sequence");
                startObjectServicesSyncInSequence();
            }

        } catch (OfflineObjectsException e) {

            // Application sync completed
            syncEngineInstance.applicationSyncCompleted();
            log.logError(TAG, e.getLocalizedMessage());

            SyncMFUtils.invokeFailureCallBack(konySyncCallback, e, TAG,
                "Callbacks are not provided. Application Sync failed " + e.getLocalizedMessage());
        }
    }

    /**
     * Starts sync of all the object services present in sdkObjectServiceInstancesMap concurrenlty.
     */
    private void startObjectServicesSyncInParallel() {

        log.logTrace(TAG, "startObjectServicesSyncInParallel called");

        // One callback is shared by every service. Completion is detected by counting stored
        // responses, so responses may arrive in any order and on any thread.
        SyncCallback objectServicesSyncCallback = new SyncCallback() {
            @Override
            public void onSuccess(Object objectServicesResponse) {

                String objectServiceName =
                    (String) ((HashMap<String, Object>) (objectServicesResponse)).get("objectServiceName");
                log.logDebug(TAG, "Sync successful for object service " + objectServiceName);

                synchronized (ApplicationSyncHelper.this) {
                    syncSuccessResponse.put(objectServiceName, objectServicesResponse);

                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }

            @Override
            public void onFailure(Object objectServicesError) {

                // Failures must be OfflineObjectsException carrying a userInfo map with
                // objectServiceName; anything else throws ClassCastException here.
                String objectServiceName = (String) ((HashMap<String, Object>) ((OfflineObjectsException) objectServicesError)
                    .getUserInfo()).get("objectServiceName");
                log.logDebug(TAG, "Sync failed for object service " + objectServiceName);

                synchronized (ApplicationSyncHelper.this) {
                    syncErrorResponse.put(objectServiceName, objectServicesError);

                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }
        };

        // Services that failed to instantiate are not in this map; their errors were already
        // recorded during populateObjectServiceInstances.
        for (String objectServiceName : sdkObjectServiceInstancesMap.keySet()) {
            log.logDebug(TAG, "Starting sync for object service " + objectServiceName);
            objectServiceStartSync(objectServiceName, objectServicesSyncCallback);
        }
    }

    /**
     * Starts sync of all the object services present in sdkObjectServiceInstancesMap sequentially.
     */
    private void startObjectServicesSyncInSequence() {

        log.logTrace(TAG, "startObjectServicesSyncInSequence called");

        // Iterate objectServiceInstances Map to start sequential sync
        final Iterator objectServiceInstancesMapIterator = sdkObjectServiceInstancesMap.keySet().iterator();

        /**
         * SyncCallback for sequential sync. objectServiceStartSync() will be called by this,
         * iff there are object services to sync left.
         */
        final SyncCallback objectServicesSyncCallback = new SyncCallback() {
            @Override
            public void onSuccess(Object objectServicesResponse) {

                String objectServiceName =
                    (String) ((HashMap<String, Object>) (objectServicesResponse)).get("objectServiceName");
                log.logDebug(TAG, "Sync successful for object service " + objectServiceName);

                syncSuccessResponse.put(objectServiceName, objectServicesResponse);

                // The next service starts only after the previous one finishes, whether it
                // succeeded or failed. The final count check runs once, after the last one.
                if (objectServiceInstancesMapIterator.hasNext()) {
                    objectServiceName = (String) objectServiceInstancesMapIterator.next();
                    log.logDebug(TAG, "Starting Sync for object service " + objectServiceName);
                    objectServiceStartSync(objectServiceName, this);
                }
                else {
                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }

            @Override
            public void onFailure(Object objectServicesError) {

                String objectServiceName = (String) ((HashMap<String, Object>) ((OfflineObjectsException) objectServicesError)
                    .getUserInfo()).get("objectServiceName");
                log.logDebug(TAG, "Sync failed for object service " + objectServiceName);

                syncErrorResponse.put(objectServiceName, objectServicesError);

                if (objectServiceInstancesMapIterator.hasNext()) {
                    objectServiceName = (String) objectServiceInstancesMapIterator.next();
                    log.logDebug(TAG, "Starting Sync for object service " + objectServiceName);
                    objectServiceStartSync(objectServiceName, this);
                }
                else {
                    validateSuccessAndFailureCountToInvokeCallback();
                }
            }
        };

        // The map is never empty at this point, because populateObjectServiceInstances throws when
        // it is, so the chain always begins.
        if (objectServiceInstancesMapIterator.hasNext()) {

            String objectServiceName = (String) objectServiceInstancesMapIterator.next();
            log.logDebug(TAG, "Starting Sync for Object service " + objectServiceName);
            objectServiceStartSync(objectServiceName, objectServicesSyncCallback);
        }
    }

    /**
     * @param objectServiceName Name of the object service to be synced
     * @param objectServicesSyncCallback SyncCallback for object service Sync
     */
    private void
        objectServiceStartSync(String objectServiceName, final SyncCallback objectServicesSyncCallback) {

        SDKObjectServiceSync objectServiceInstance = sdkObjectServiceInstancesMap.get(objectServiceName);
        Map<String, Object> objectServiceOptions = null;

        // Fetch object service syncOptions from objectServicesOptions
        if ((objectServicesOptions != null) && (objectServicesOptions.containsKey(objectServiceName))) {

            objectServiceOptions = ((Map<String, Object>) objectServicesOptions.get(objectServiceName));
        }

        // Create empty map of options incase of options not provided
        else {
            // For a configured service, the caller's own map is modified: removeAfterUpload is
            // added to it.
            objectServiceOptions = new HashMap<>();
        }
        //Add removeAfterUploadArray
        objectServiceOptions.put("removeAfterUpload",  removeAfterUpload);
        // Start sync
        objectServiceInstance.startSync(objectServiceOptions, objectServicesSyncCallback, konySyncProgressCallback);
    }

    /**
     * Adds the success and failure responses of the object services to the application sync response
     */
    @SuppressWarnings("unchecked")
    private void setObjectServiceResponse(HashMap<String, Object> applicationSyncResponse) {

        if (syncSuccessResponse.size() > 0) {
            applicationSyncResponse.put("successResponse", syncSuccessResponse);
        }

        if (syncErrorResponse.size() > 0) {
            applicationSyncResponse.put("failureResponse", syncErrorResponse);
        }
    }

    /**
     * Calls Application Sync success or failure callback
     */
    private synchronized void validateSuccessAndFailureCountToInvokeCallback() {

        int errorResponseCount = syncErrorResponse.size();

        // This compares against objectServiceNamesList, the setup context keys, not the instance
        // map. The two counts must cover the same names, or the completion handler never fires or
        // fires early.
        if (syncSuccessResponse.size() + errorResponseCount == objectServiceNamesList.size()) {

            OfflineObjectsException error;
            HashMap<String, Object> applicationSyncResponse = new HashMap<>();
            String errorString;

            // Set all object service names and corresponding response in syncResponse
            setObjectServiceResponse(applicationSyncResponse);

            // If there is no failure response, complete without an error
            if (errorResponseCount == 0) {

                error = null;
                log.logTrace(TAG, "Completed Application sync for " + sdkObjectServiceInstancesMap.keySet()
                    + ", invoking completion handler.");
            }
            else {

                // Even one failed service turns the whole application sync into a failure.
                errorString = "Application Sync failed due to failure in sync of one or more object services," + "[ "
                    + syncErrorResponse.keySet() + "]" + ". Calling Application sync completion handler.";

                log.logError(TAG, errorString);
                error = new OfflineObjectsException(
                    2460,
                    "OfflineObjectsError", errorString);
            }
            konySyncCompletionHandler.completion(applicationSyncResponse, error);
        }
    }

    /**
     * Creates new instance of SDKObjectServiceSync and puts into sdkObjectServiceInstancesMap for
     * valid object services. If instance creation fails for all object services, Application sync
     * fails.
     *
     * @throws OfflineObjectsException
     */
    private void populateObjectServiceInstances() throws OfflineObjectsException {

        SDKObjectServiceSync objectServiceInstance;

        // Get set of all object services
        Set<String> objectServices = SetupManager.getSharedInstance().getObjectServicesListContext().keySet();

        // SDK object service whose registered object names are collected
        KSSDKObjectService ksSdkObjectService;

        for (String objectServiceName : objectServices) {

            try {

                // Creating new instance of SDKObjectServiceSync for each object service
                objectServiceInstance = new SDKObjectServiceSync(objectServiceName);
                log.logDebug(TAG,
                    "SDKObjectService instance successfully created for objectservice " + objectServiceName);

                // Adding to the Map which holds the instances of all SDKObjectServiceSync instances
                sdkObjectServiceInstancesMap.put(objectServiceName, objectServiceInstance);

                //containing all the objects registered for given objectservice
                ksSdkObjectService = KSSDKObjectService.getInstanceByName(objectServiceName);
                // getObjectNames is appended without removing duplicates, so names repeat across
                // runs.
                listOfObjects.addAll(ksSdkObjectService.getObjectNames());
                log.logDebug(TAG, "ListOfObjects Size"+(listOfObjects!=null?listOfObjects.size():0));

            } catch (OfflineObjectsException e) {
                log.logError(TAG, "SDKObjectService creation failed " + e.getMessage());

                // Addion Error response of failed object services
                syncErrorResponse.put(objectServiceName, e);
            }
        }

        // If SDKObjectService instance fails for all object services, failure callback will be invoked
        if (sdkObjectServiceInstancesMap.size() == 0) {
            String error = "Application Sync failed. SDKObjectService instance creation failed for all Object Services";
            log.logError(TAG, error);
            OfflineObjectsException e = new OfflineObjectsException(
                2460, "OfflineObjectsError",
                error);
            // The per-service creation errors are attached so the caller can see why each one
            // failed.
            e.setUserInfo(syncErrorResponse);
            throw e;
        }
    }

    /**
     * Checks if setup is performed and setup has atleast one successful object service
     *
     * @return true if setup is performed sucessfully
     * @throws OfflineObjectsException
     */
    private boolean isSetupSuccessful() throws OfflineObjectsException {
        SetupStatus setupStatus = SetupManager.getSharedInstance().getSetupStatus();

        // If setup is not performed or has failed for every object service
        if (setupStatus.getSuccessfulObjectServices().size() <= 0) {

            log.logError(TAG, "Setup is not performed. There are no object services to sync.");
            throw new OfflineObjectsException(2483,
                "OfflineObjectsError", "Setup is not performed. There are no object services to sync.");

        }
        else {
            log.logTrace(TAG, "Setup is successful.");
        }

        return true;
    }

    /**
     * Intializes and returns ICompletionHandler for Application Start sync
     *
     * @param konySyncCallback
     * @return ICompletionHandler for Application start sync
     */
    private ICompletionHandler getICompletionHandlerForApplicationStartSync(final SyncCallback konySyncCallback) {
        return new ICompletionHandler() {            @Override
            public void completion(Object response, OfflineObjectsException error) {
                // Application sync completed
                syncEngineInstance.applicationSyncCompleted();
                // The branch depends on syncErrorResponse, not on the error argument; in practice
                // they agree, because error is null only when no errors were recorded.
                if (syncErrorResponse.size() == 0) {
                    log.logDebug(TAG, "Application sync success. Calling success callback");
                    ((HashMap<String, Object>) response).put("status", 0);
                    SyncMFUtils.invokeSuccessCallBack(konySyncCallback, response, TAG,
                        "Application sync success. Calling success callback");
                }
                else {
                    log.logError(TAG, "Application sync failed. Calling failure callback");

                    error.setUserInfo(response);
                    SyncMFUtils.invokeFailureCallBack(konySyncCallback, error, TAG,
                        "Application sync failed. Calling failure callback" + error.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * Cleans all the instance variables
     */
    private void clear() {
        // The response maps are cleared rather than replaced, so references handed to earlier
        // callbacks also become empty.
        objectServicesOptions = null;
        objectServiceNamesList = null;
        syncErrorResponse.clear();
        syncSuccessResponse.clear();
        if(null != removeAfterUpload)removeAfterUpload.clear();
        sdkObjectServiceInstancesMap.clear();

        log.logTrace(TAG, "Cleared all private instance variables.");
    }

    private static class LazyLoader {
        /**
         * The holder class defers creation until the first getSharedInstance call. JVM class
         * initialisation makes that creation thread-safe.
         */
        private static final ApplicationSyncHelper INSTANCE = new ApplicationSyncHelper();
    }
}
