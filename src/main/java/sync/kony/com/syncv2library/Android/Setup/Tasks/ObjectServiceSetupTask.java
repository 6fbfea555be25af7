/*
 * Gets one object service's metadata ready for offline use and puts the parsed root metadata
 * object into the output context. execute reads the metadata context and the incremental flag from
 * the input context. If the service is already stored and incremental setup is off, it parses the
 * stored JSON and ends at once. Otherwise a GenericDataFetcherTask downloads the metadata, and
 * taskEventReceived handles the result. A success either creates tables or starts a second,
 * incremental download whose result is saved as schema updates. A failed download falls back to
 * the stored JSON, and every failure ends through raiseError.
 */
package sync.kony.com.syncv2library.Android.Setup.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.logger.LogUtils.LoggerUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * The task listens to its own downloader subtask, so download results arrive through
 * taskEventReceived rather than as return values.
 */
public class ObjectServiceSetupTask extends Task implements ITaskListener {

    private final String TAG = ObjectServiceSetupTask.class.getName();

    private String metadataURLString;
    private String objectServiceName;
    private String version;
    /**
     * Holds the full metadata from the first download while the incremental request runs. It is
     * set on the context only when the incremental result is processed.
     */
    private String fullMetadataJSON;

    private ObjectServiceMetadataContext objectServiceMetadataContext;
    private RootMetadataObject rootMetadataObject;
    private GenericDataFetcherTask metadataDownloader;

    private boolean isIncrementalSetupEnabled;
    private boolean shouldCreateObjectTables;
    /**
     * Decided only after the first download is parsed. It also chooses which handler
     * taskEventReceived uses for later events.
     */
    private boolean shouldDoIncrementalSetup;
    /**
     * True once the download has failed and stored JSON is used instead. This makes
     * processJSONAndRootMetadataObject reject a version mismatch.
     */
    private Boolean isOffline;

    /**
     * Errors from registering the subtask are only logged, so the constructor does not throw them.
     */
    public ObjectServiceSetupTask() throws OfflineObjectsException {
        super("ObjectServiceSetupTask");
        try {
            isOffline = false;
            shouldDoIncrementalSetup = false;
            metadataDownloader = new GenericDataFetcherTask();
            addSubTask(metadataDownloader);
        } catch (TooManySubTasksException e) {
            LoggerUtils.log("Error in ObjectServiceSetupTask : " + e.getMessage());
        } catch (CyclicParentChildHierarchyException e) {
            LoggerUtils.log("Error in ObjectServiceSetupTask : " + e.getMessage());
        } catch (TaskAlreadyStartedException e) {
            LoggerUtils.log("Error in ObjectServiceSetupTask : " + e.getMessage());
        } catch (InvalidSubtaskException e) {
            LoggerUtils.log("Error in ObjectServiceSetupTask : " + e.getMessage());
        }
    }

    @Override
    public void execute() {
        try {
            initializeLocalVariables();
            SyncLogger.getSharedInstance().logDebug(TAG, "Started setup for " + objectServiceName
                    + "object service.");

            // Tables are created only for a service that is not yet in the metadata table. A
            // first-time setup therefore forces a download even when incremental setup is off.
            shouldCreateObjectTables = !objectServiceMetadataContext.doesMetadataTableContainObjectService();

            if (shouldCreateObjectTables || isIncrementalSetupEnabled) {
                // The task subscribes before calling start so that the download's Ended or Errored
                // event reaches this listener.
                metadataDownloader.subscribeForTaskUpdates(this);
                prepareInputsForMetadataDownloader();
                metadataDownloader.start();
            } else {
                // The service is already set up and incremental setup is off. The stored JSON is
                // parsed without any network call, and the task ends inside execute.
                final String metaDataJSON = objectServiceMetadataContext.getMetadataJSONString();
                rootMetadataObject = MetadataJSONParser.parse(metaDataJSON);
                populateOutputContextAndSetStateToEnded();
            }
        } catch (OfflineObjectsException exception) {
            raiseError(exception);
        }
    }

    private void initializeLocalVariables() throws OfflineObjectsException {
        objectServiceMetadataContext = (ObjectServiceMetadataContext) inputContext.get(
                "objectServiceMetadataContext");

        // The value is unboxed to a boolean. If incrementalSetup is missing from the input
        // context, this throws a NullPointerException, which the OfflineObjectsException catch in
        // execute does not handle.
        isIncrementalSetupEnabled = (Boolean)inputContext.get("incrementalSetup");
        objectServiceName = objectServiceMetadataContext.getName();
        version = objectServiceMetadataContext.getObjectServiceVersion();
    }

    private void prepareInputsForMetadataDownloader() {
        // The fetcher subtask reads these keys. The incremental request reuses the same three keys
        // and adds its own.
        metadataDownloader.getInputContext().put("metadata_url", objectServiceMetadataContext.getMetadataURLString());
        metadataDownloader.getInputContext().put("version", version);
        metadataDownloader.getInputContext().put("objectServiceName", objectServiceName);
    }

    @Override
    public synchronized void taskEventReceived(TaskEvent event) {
        // startIncrementalCall replaces this field, so only events from the current downloader are
        // handled. Once shouldDoIncrementalSetup is true, the replacement downloader's events go
        // to the incremental handler.
        if (event.getEventSourceTask().equals(metadataDownloader)) {
            if(shouldDoIncrementalSetup)
                handleIncrementalDownloaderTask(metadataDownloader);
            else
                handleDownloaderTask(metadataDownloader);
        }
    }


    private void handleIncrementalDownloaderTask(Task task) {
        // The delta response is applied to the tables. processIncrementalJSONAndUpdateTables
        // reports failure through raiseError rather than throwing, which is why the state is
        // checked before the task ends.
        if (task.getState().equals(TaskState.Ended)) {
            task.unsubscribeForTaskUpdates(this);
            // String.valueOf turns a missing entry into the text "null" rather than a null
            // reference.
            String networkResponse = String.valueOf(task.getOutputContext().get("metadataJSONString"));
            processIncrementalJSONAndUpdateTables(networkResponse);
            if (getState().equals(TaskState.Errored)) {
                return;
            }

            populateOutputContextAndSetStateToEnded();
        } else if (task.getState().equals(TaskState.Errored)) {
            task.unsubscribeForTaskUpdates(this);
            String message;

            message = "Failed to retrieve network response for Object Service: " + " " + task.getInputContext().get("objectServiceName");
            SyncLogger.getSharedInstance().logError(TAG, message);


            final OfflineObjectsException syncExceptionFromTaskErrorContext =
                    SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
            if (syncExceptionFromTaskErrorContext != null) {
                raiseError(syncExceptionFromTaskErrorContext);
            } else {
                raiseError(new OfflineObjectsException(
                        2332,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Metadata refresh failed with an error",
                                message)));
            }
        }
    }



    private void handleDownloaderTask(Task task) {
        if (task.getState().equals(TaskState.Ended)) {
            task.unsubscribeForTaskUpdates(this);
            String networkResponse = String.valueOf(task.getOutputContext().get("metadataJSONString"));
            isOffline = false;

            // This may raise an error and return, for example on a parse failure. The code below
            // then stops on the Errored state.
            processJSONAndRootMetadataObject(networkResponse);
            if (getState().equals(TaskState.Errored)) {
                return;
            }

            // The delta has changed, so the full JSON is kept for later and a second request is
            // sent. The task keeps running until that request reports back.
            if(shouldDoIncrementalSetup){
                fullMetadataJSON = networkResponse;
                startIncrementalCall();
            } else {
                try {
                    // The stored JSON is replaced with the fresh download before any tables are
                    // built from it.
                    objectServiceMetadataContext.setMetadataJSONString(networkResponse);
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException exception) {
                    raiseError(exception);
                    return;
                }
            }
        } else if (task.getState().equals(TaskState.Errored)) {
            task.unsubscribeForTaskUpdates(this);
            // After a network failure, the task falls back to JSON saved in the context. isOffline
            // makes parsing reject a stored version that differs from the requested one.
            isOffline = true;

            String metaDataJSON = objectServiceMetadataContext.getMetadataJSONString();
            // With no stored JSON there is nothing to fall back on, so the task errors with the
            // fetcher's exception or a generic 2332 error.
            if(metaDataJSON != null) {
                processJSONAndRootMetadataObject(metaDataJSON);
                if (getState().equals(TaskState.Errored)) {
                    return;
                }

                try {
                    objectServiceMetadataContext.setMetadataJSONString(metaDataJSON);
                    // createTables still checks shouldCreateObjectTables, so the stored JSON
                    // builds tables only when the service was missing from the metadata table.
                    createTables();
                    populateOutputContextAndSetStateToEnded();
                } catch (OfflineObjectsException exception) {
                    raiseError(exception);
                    return;
                }
            } else {
                String message;

                message = "Could not refresh metadata due to network error, " +
                        "object service metadata is not available offline for app version: " +
                        task.getInputContext().get("objectServiceName") + " " +
                        "version: " + task.getInputContext().get("version");
                SyncLogger.getSharedInstance().logError(TAG, message);


                final OfflineObjectsException syncExceptionFromTaskErrorContext =
                        SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
                if (syncExceptionFromTaskErrorContext != null) {
                    raiseError(syncExceptionFromTaskErrorContext);
                } else {
                    raiseError(new OfflineObjectsException(
                            2332,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error",
                                    message)));
                }
            }
        }
    }

    private void prepareInputsForIncrementalMetadataDownloader(){
        prepareInputsForMetadataDownloader();
        // oldVersion is the stored offline version that the incremental request is based on.
        metadataDownloader.getInputContext().put("oldVersion", objectServiceMetadataContext.getOfflineObjectServiceVersion());
    }

    private void startIncrementalCall(){
        // A new fetcher is created for the second request. Unlike the first one, it is not
        // registered with addSubTask.
        metadataDownloader = new GenericDataFetcherTask();
        metadataDownloader.subscribeForTaskUpdates(this);
        prepareInputsForIncrementalMetadataDownloader();

        // Version change asks for a schema diff; same version filters by the stored delta timestamp
        HashMap queryParams = new HashMap<String, String>(){
            {
                String currentVersion = objectServiceMetadataContext.getOfflineObjectServiceVersion();
                String targetVersion = objectServiceMetadataContext.getObjectServiceVersion();

                // For example, a stored version of 1.0 and a target of 1.1 send sourceVersion=1.0
                // and targetVersion=1.1. Versions that match ignoring case, such as V1 and v1,
                // send a timestamp filter built from the stored delta context instead.
                if (!currentVersion.equalsIgnoreCase(targetVersion)) {
                    put("sourceVersion", currentVersion);
                    put("targetVersion", targetVersion);
                } else {
                    put("$filter", "timestamp eq " + objectServiceMetadataContext.getDelatContext());
                }
            }
        };
        metadataDownloader.getInputContext().put("queryParams", queryParams);
        metadataDownloader.start();
    }

    private void processIncrementalJSONAndUpdateTables(String metadataJSONString){
        try{
            // The full first-pass metadata is set on the context before the delta is parsed, so
            // the context holds it even if parsing or persisting fails.
            objectServiceMetadataContext.setMetadataJSONString(fullMetadataJSON);
            JSONObject metadataJSON = CommonUtils.getJSONObjectFromJSONString(metadataJSONString);
            MetadataUtils.persistIncrementalSchemaUpdatesForObjectService(metadataJSON, rootMetadataObject, objectServiceMetadataContext);
        }catch (JSONException exception) {
            String message = String.format("%s: %s", "Metadata refresh failed with an error", exception);
            raiseError(new OfflineObjectsException(
                    2339,
                    "OfflineObjectsError",
                    message));
            return;
        }catch (OfflineObjectsException exception) {
            raiseError(exception);
        }
    }

    private void processJSONAndRootMetadataObject(String metaDataJSON) {
        try {
            if(isOffline) {
                String currentVersion = objectServiceMetadataContext.getOfflineObjectServiceVersion();
                String targetVersion = objectServiceMetadataContext.getObjectServiceVersion();
                // This check runs only in the offline fallback. For example, a stored version of
                // 1.0 with a requested 2.0 raises an error, while a null or empty stored version
                // skips the check and parsing goes ahead.
                if (!CommonUtils.isNullOrEmptyString(currentVersion) && !currentVersion.equalsIgnoreCase(targetVersion)) {
                    String message = "offline setup failed due to version mismatch. existing version =" +
                            currentVersion + " and new version =" + version;
                    SyncLogger.getSharedInstance().logError(TAG, message);

                    raiseError(new OfflineObjectsException(
                            2332,
                            "OfflineObjectsError",
                            String.format("%s: %s", "Metadata refresh failed with an error",
                                    message)));

                    return;
                }
            }

            // Parse failures arrive here as OfflineObjectsException and become raiseError, so
            // callers must check getState afterwards.
            rootMetadataObject = MetadataUtils.parseSetupMetadataJSONString(metaDataJSON);
            // This must run after parsing, because the incremental decision reads the new root
            // object's timestamp.
            populateConditionalProperties();
        } catch (OfflineObjectsException exception) {
            raiseError(exception);
        }
    }

    /**
     * The service is already in the metadata table, so creation is skipped. Incremental changes go
     * through persistIncrementalSchemaUpdatesForObjectService instead.
     */
    private void createTables() throws OfflineObjectsException {
        if (shouldCreateObjectTables) {
            MetadataUtils.createTablesForObjectService(rootMetadataObject, objectServiceMetadataContext);
        }
    }

    private void populateConditionalProperties() throws OfflineObjectsException {
        // Incremental setup happens only when the task is online, the tables already exist, the
        // caller enabled it, and isDeltaContextChanged reports that the downloaded timestamp
        // differs from the stored delta context.
        if(isOffline)
            shouldDoIncrementalSetup = false;
        else{
            if(shouldCreateObjectTables)
                shouldDoIncrementalSetup = false;
            else{
                if(isIncrementalSetupEnabled)
                    shouldDoIncrementalSetup = objectServiceMetadataContext.isDeltaContextChanged(rootMetadataObject.getTimestamp());
                else
                    shouldDoIncrementalSetup = false;
            }
        }
    }

    /**
     * Every path in this class that sets the Ended state goes through here, so rootMetadataObject
     * must already be assigned.
     */
    private void populateOutputContextAndSetStateToEnded() {
        outputContext.put("rootMetadataObject", rootMetadataObject);
        setState(TaskState.Ended);
    }

}
