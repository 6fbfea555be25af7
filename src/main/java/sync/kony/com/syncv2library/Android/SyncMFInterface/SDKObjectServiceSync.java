/*
 * Runs one ObjectServiceSyncTask per startSync call and turns the task's terminal event into a
 * SyncCallback call. The constructor resolves the object service once. Each run gets a fresh task
 * whose listener is subscribed before start and removes itself on Ended or Errored. It then passes
 * on either the response from the output context or an OfflineObjectsException tagged with the
 * service name.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.TaskEvent;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Engine.ObjectServiceSyncTask;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Syncs one set-up object service: startSync runs an ObjectServiceSyncTask and calls back with
 * its response, or with its error carrying the service's name in userInfo.
 */
public class SDKObjectServiceSync {
    private static final String TAG = SDKObjectServiceSync.class.getSimpleName();

    private final KSSDKObjectService objectService;

    public SDKObjectServiceSync(String objectServiceName) throws OfflineObjectsException {
        // A name the lookup rejects surfaces as its OfflineObjectsException, so no instance is
        // built for it.
        objectService = KSSDKObjectService.getInstanceByName(objectServiceName);
    }

    public void startSync(Map<String, Object> options, final SyncCallback syncCallback, SyncProgressCallback progressCallback) {
        final ObjectServiceSyncTask task = new ObjectServiceSyncTask(objectService, progressCallback);
        // Null options become an empty map, so the task always finds a map under options.
        task.getInputContext().put("options", options == null ? new HashMap<String, Object>() : options);
        task.subscribeForTaskUpdates(new ITaskListener() {
            @Override
            public void taskEventReceived(TaskEvent event) {
                if (event.getState() == TaskState.Ended) {
                    // Unsubscribing on a terminal state keeps the callback from firing a second
                    // time for the same task.
                    task.unsubscribeForTaskUpdates(this);
                    SyncMFUtils.invokeSuccessCallBack(syncCallback, task.getOutputContext().get("response"), TAG,
                            "Sync of " + objectService.getName() + " succeeded");
                } else if (event.getState() == TaskState.Errored) {
                    task.unsubscribeForTaskUpdates(this);
                    OfflineObjectsException error = SyncUtils.getSyncExceptionFromTaskErrorContext(task.getErrorContext());
                    // An error that is not already an OfflineObjectsException is wrapped as code
                    // 2460, with the original as its cause.
                    if (error == null) {
                        Object cause = task.getErrorContext().get("error");
                        error = new OfflineObjectsException(2460, "OfflineObjectsError",
                                String.format("%s: %s", "An error has occurred in the sync layer", cause), (Throwable) cause);
                    }
                    HashMap<String, Object> userInfo = new HashMap<>();
                    userInfo.put("objectServiceName", objectService.getName());
                    error.setUserInfo(userInfo);
                    SyncMFUtils.invokeFailureCallBack(syncCallback, error, TAG,
                            "Sync of " + objectService.getName() + " failed: " + error.getMessage());
                }
            }
        });
        // Started only after subscribing, so an event raised at once is not missed.
        task.start();
    }
}
