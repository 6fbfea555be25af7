/*
 * setup drives everything: it clears the shared status, checks the options, opens the database,
 * builds one task per service and subscribes one shared listener to every task before starting
 * each. For each finishing task the listener calls ended, which registers the service and records
 * it in both context maps, or marks it failed. When the last task finishes, the listener calls the
 * completion handler. Validation or database-open errors reach the handler at once and no task is
 * started. All state lives in the single shared instance, so a new setup call clears the status
 * left by the previous one.
 */
package sync.kony.com.syncv2library.Android.Setup;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Sets up offline objects: opens the encrypted database, then runs one ObjectServiceSetupTask
 * per object service in parallel. The options name the services and where their sync server is:
 * {"encryptionKey": key, "incrementalSetup": any, "objectServices": {name: {"url": base URL,
 * "version": v}}}. A service whose setup ends is registered and counts as set up; the completion
 * handler gets the setup status once every service has ended or failed.
 */
public class SetupManager {
    private static final String TAG = SetupManager.class.getSimpleName();
    private static final SetupManager INSTANCE = new SetupManager();

    private final SetupStatus setupStatus = new SetupStatus();
    /**
     * Concurrent maps, because ended writes to them from task events while other code may read
     * them.
     */
    private final Map<String, Object> setupContext = new ConcurrentHashMap<>();
    private final Map<String, Object> objectServicesListContext = new ConcurrentHashMap<>();

    public static SetupManager getSharedInstance() {
        return INSTANCE;
    }

    /** The set-up services' metadata contexts by name. */
    public Map<String, Object> getSetupContext() {
        return setupContext;
    }

    /** The set-up services' metadata by name. */
    public Map<String, Object> getObjectServicesListContext() {
        return objectServicesListContext;
    }

    public SetupStatus getSetupStatus() {
        return setupStatus;
    }

    public void setup(Context context, Map<String, Object> options, final ICompletionHandler completionHandler) {
        // Cleared on every call, so the status handed to the completion handler reflects only this
        // setup.
        setupStatus.clear();
        try {
            // A null options map, a missing or non-map objectServices entry and an empty map all
            // fail with 2347 before the database is opened.
            Object services = options == null ? null : options.get("objectServices");
            if (!(services instanceof Map) || ((Map<?, ?>) services).isEmpty()) {
                throw new OfflineObjectsException(2347, "OfflineObjectsError", "No object services are given to set up");
            }
            Object key = options.get("encryptionKey");
            // A missing key is passed as null; any other value is passed as its string form.
            KSSyncDatabaseHelper.open(context, key == null ? null : String.valueOf(key));
            final List<ObjectServiceSetupTask> tasks = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) services).entrySet()) {
                // Each service value must itself be a map; it is read for url and an optional
                // version.
                Map<?, ?> service = (Map<?, ?>) entry.getValue();
                Object version = service.get("version");
                ObjectServiceSetupTask task = new ObjectServiceSetupTask();
                task.getInputContext().put("objectServiceMetadataContext", new ObjectServiceMetadataContext(String.valueOf(entry.getKey()),
                        version == null ? null : String.valueOf(version), String.valueOf(service.get("url"))));
                task.getInputContext().put("incrementalSetup", OptionsHelper.isIncrementalSetupEnabled(options));
                tasks.add(task);
            }
            ITaskListener listener = new ITaskListener() {
                // Counts finished tasks across all services; synchronized on the listener keeps
                // this count and the completion check consistent when tasks end on different
                // threads.
                private int ended;

                @Override
                public synchronized void taskEventReceived(TaskEvent event) {
                    Task task = event.getEventSourceTask();
                    // Only Ended and Errored finish a task; other events are ignored and the
                    // subscription is kept.
                    if (event.getState() != TaskState.Ended && event.getState() != TaskState.Errored) {
                        return;
                    }
                    // Unsubscribing before counting means no later event from this task can be
                    // counted a second time.
                    task.unsubscribeForTaskUpdates(this);
                    ended(task);
                    // Fires once, when the count reaches the number of tasks; with two services,
                    // the second finishing event triggers it. The error is null when no service
                    // failed, otherwise 2330 lists the failed service names.
                    if (++ended == tasks.size()) {
                        completionHandler.completion(setupStatus.getSetupStatus(), setupStatus.getFailedObjectServices().isEmpty()
                                ? null : new OfflineObjectsException(2330, "OfflineObjectsError", "Setup failed for " + setupStatus.getFailedObjectServices().keySet()));
                    }
                }
            };
            // Each task is subscribed before it starts, so its finishing event cannot be missed.
            for (ObjectServiceSetupTask task : tasks) {
                task.subscribeForTaskUpdates(listener);
                task.start();
            }
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, e.getMessage());
            // Errors raised before any task starts go straight to the handler with the status that
            // was just cleared.
            completionHandler.completion(setupStatus.getSetupStatus(), e);
        }
    }

    /**
     * Success needs both the Ended state and a root metadata object in the task's output.
     * Registration and replay-number initialization run before the maps and status are written. If
     * either throws, the service is left out of both maps and is marked failed with that error.
     * When no specific error is known, a generic 2330 is recorded.
     */
    private void ended(Task task) {
        ObjectServiceMetadataContext context = (ObjectServiceMetadataContext) task.getInputContext().get("objectServiceMetadataContext");
        String name = context.getName();
        OfflineObjectsException error = SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
        RootMetadataObject root = (RootMetadataObject) task.getOutputContext().get("rootMetadataObject");
        if (task.getState() == TaskState.Ended && root != null) {
            try {
                KSSDKObjectService.register(root, context);
                // Looks the service up by name right after register, so registration must make it
                // findable by name before this line runs.
                KSSyncDatabaseHelper.initializeReplaySequenceNumber(KSSDKObjectService.getInstanceByName(name).getObjects());
                setupContext.put(name, context);
                objectServicesListContext.put(name, root);
                setupStatus.setSuccessfulStatusForObjectService(name);
                SyncLogger.getSharedInstance().logInfo(TAG, "Setup successful for object service " + name);
                return;
            } catch (OfflineObjectsException e) {
                error = e;
            }
        }
        setupStatus.setFailureStatusForObjectService(name, error != null ? error
                : new OfflineObjectsException(2330, "OfflineObjectsError", "Setup failed for object service " + name));
    }
}
