package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.util.CommonUtil;

import java.util.Hashtable;
import java.util.Properties;

/**
 * 
 * KonyLibrary is the public class through which application can access Kony
 * library functionality.
 * 
 *
 */
public class KonyLibrary {

    private static String TAG = "KonyLibrary";

    /**
     * Library Result Listener
     * 
     * Listener to receive on library result
     * 
     */
    public interface OnLibraryResultListener {

        /**
         * On Library Result
         * <p>
         * This method is called
         * <ul>
         * <li>library completely finished its execution and sent back the library result data.</li>
         * </ul>
         * <p>
         * 
         * @param libraryId
         * @param libraryResult
         */
        public void onLibraryResult(String libraryId, Hashtable<String, Object> libraryResult);
    }

    /**
     * Library Initialization Listener
     * 
     * Listener to receive on library initialization
     * 
     */
    public interface OnLibraryInitializationListener {

        /**
         * On Library Init Success
         * <p>
         * It will notify certain callback to user when Kony library is initialized
         * successfully.
         * <p>
         * 
         * @param libraryId
         */
        public void onLibraryInitSuccess(String libraryId);

        /**
         * On Library Init Failed
         * <p>
         * It will notify error callback to user when Kony library initialization is failed
         * for some reason.
         * <p>
         * 
         * @param libraryId
         * @param throwable
         */
        public void onLibraryInitFailed(String libraryId, Throwable throwable);
    }

    public static String libraryArgsKey = "libraryArgs";

    static OnLibraryInitializationListener initListener;

    static OnLibraryResultListener resultListener;

    static Throwable initError;

    static String libraryId;

    public static int initState = StartupInitializer.notStartedCode;

    private static Handler mainHandler;

    /**
     * Initialize
     * <p>
     * Method that initialized library and application context
     * <p>
     * 
     * @param libraryId
     * @param applicationContext
     * @param initializationListener
     * @throws Exception
     */
    public static void initialize(String libraryId, Context applicationContext,
            OnLibraryInitializationListener initializationListener)
            throws Exception {
        if (applicationContext == null) {
            throw new Exception("applicationContext argument is null ");
        }
        // The application context and properties are stored before the libraryId and listener
        // checks, so they are set even when initialize then throws.
        KonyApplication.setAppContext(applicationContext);

        Properties defaultProps = CommonUtil.loadAssetProperties("application.properties");
        KonyApplication.setAppProperties(defaultProps);
        String konyBuild = defaultProps.getProperty("BUILD");
        KonyApplication.setBuildVersion(konyBuild);
        String applicationId = defaultProps.getProperty("AppID");

        KonyApplication.getLogger().log(1, TAG, "ENTER library initaliaztion ");
        String errorText = null;
        if (libraryId == null) {
            errorText = "libraryId argument  is null";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (!applicationId.equals(libraryId)) {
            errorText = libraryId + " library does not exits";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (initializationListener == null) {
            errorText = "initializationListener argument is null ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        }
        if (errorText != null) {
            KonyApplication.getLogger().log(1, TAG, "EXIT library initaliaztion via exception ");
            throw new Exception(errorText);
        }

        Runnable runnable = new InitializationTask(libraryId, initializationListener);

        // initialize runs the task inline on the main thread and posts it there from any other
        // thread, so libraryId, initListener and initState are only changed on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.myLooper());
            runnable.run();
        } else {
            if (mainHandler == null)
                mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Start
     * <p>
     * Method that starts Kony library to fetch the result
     * <p>
     * 
     * @param libraryId
     * @param currentActivity
     * @param libraryArguments
     * @param libraryXtraArguments
     * @param libraryResultListener
     * @throws Exception
     */
    public static void start(String libraryId, Activity currentActivity,
            Hashtable<String, Object> libraryArguments,
            Hashtable<String, Object> libraryXtraArguments,
            OnLibraryResultListener libraryResultListener)
            throws Exception {
        String errorText = null;

        if (libraryId == null) {
            errorText = "libraryId argument is null ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (KonyLibrary.libraryId == null) {
            errorText = "initialize API is not called or exception occured in initialize API ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (!libraryId.equals(KonyLibrary.libraryId)) {
            errorText = "changing libraryId is not supported ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (currentActivity == null) {
            errorText = "activity argument is null ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (initState == StartupInitializer.inProgressCode) {
            errorText = "initialization is in progress for library =  " + KonyLibrary.libraryId;
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (initState == StartupInitializer.errorCode) {
            errorText = "initialization failed for library  =  " + KonyLibrary.libraryId;
            KonyApplication.getLogger().log(2, TAG, errorText);
        }

        if (errorText != null) {
            throw new Exception(errorText);
        }
        // The result listener is replaced before the activity launch, so a later failure below
        // still leaves this listener registered.
        resultListener = libraryResultListener;

        Properties defaultProps = CommonUtil.loadAssetProperties("application.properties");

        if (defaultProps != null) {
            String activity_fullyQualifiedName = defaultProps.getProperty("mainActivityFullyQualifiedName");

            // A missing mainActivityFullyQualifiedName property returns silently, so the caller
            // gets neither an exception nor a result.
            if (activity_fullyQualifiedName == null) {
                KonyApplication.getLogger().log(2, TAG, "activity_fullyQualifiedName is null");
                return;
            }
            try {
                Class<?> cls = Class.forName(activity_fullyQualifiedName);
                Intent intent = new Intent(currentActivity, cls);
                Bundle argBundle = new Bundle();
                // The arguments travel as a Serializable inside a nested Bundle under
                // libraryArgsKey, and the same key names both the extra and the entry inside it;
                // libraryXtraArguments is not passed.
                argBundle.putSerializable(libraryArgsKey, libraryArguments);
                intent.putExtra(libraryArgsKey, argBundle);
                currentActivity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                KonyApplication.getLogger().log(0, TAG, activity_fullyQualifiedName + " ClassNotFoundException");
                // The ClassNotFoundException is logged and replaced by a checked Exception naming
                // the libraryId.
                throw new Exception(libraryId + " library not found to start ");

            }
        }

    }

    /**
     * Notify Init Status
     * <p>
     * Method that notified initialized status
     * <p>
     * 
     * @param libraryInitStatus
     * @param libraryInitException
     */
    public static void notifyInitStatus(int libraryInitStatus, Throwable libraryInitException) {
        KonyApplication.getLogger().log(0, TAG, "libraryInitializationStatus() called ");
        if (libraryInitException != null) {
            KonyApplication.getLogger().log(0, TAG, "exception = " + libraryInitException.toString());
        }
        // The status is handed to InitResultTask on the main thread, which records it in initState
        // and calls the listener.
        KonyMain.runOnMainThread(new InitResultTask(libraryInitStatus, libraryInitException));
    }

    /**
     * Send Library Result
     * <p>
     * This method is called inside library to send library result
     * <p>
     * 
     * @param libraryResults
     */
    public static void sendLibraryResult(Hashtable<String, Object> libraryResults) {
        KonyApplication.getLogger().log(0, TAG, "sendLibraryResultToNativeApp() called: libraryId = " + libraryId);
        // Results sent before start or invokeInHeadlessMode has registered a listener are logged
        // and dropped.
        if (resultListener == null) {
            KonyApplication.getLogger().log(2, TAG, "libraryResultListener is null for libraryId =  " + libraryId);
            return;
        }
        KonyMain.runOnMainThread(new LibraryResultTask(libraryResults));
    }

    /**
     * Exit Library
     * <p>
     * This method is called inside library to exit library activities
     */
    public static void exitLibrary() {
        KonyApplication.getLogger().log(0, TAG, "exitLibrary() called: getActivityContext = " + KonyMain.getActivityContext());
        // With no current activity there is nothing to close, so no task is queued.
        if (KonyMain.getActivityContext() == null)
            return;
        KonyMain.runOnMainThread(new ExitLibraryTask());
    }

    /**
     * Invoke in Headless Mode
     * <p>
     * This method is called inside library to invoke Kony Logic with {@link StartupInitializer}
     * in {@code headless} mode and call {@link StartupInitializer#invokeHeadlessCallback}
     * <p>
     * 
     * @param libraryId
     * @param headlessInputs
     * @param libraryResultListener
     * @throws Exception
     */
    public static void invokeInHeadlessMode(String libraryId, Hashtable<String, Object> headlessInputs,
            OnLibraryResultListener libraryResultListener) throws Exception {
        KonyApplication.getLogger().log(0, TAG, "invokeInHeadlessMode() called ");
        String errorText = null;

        if (libraryId == null) {
            errorText = "libraryId argument is null ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (KonyLibrary.libraryId == null) {
            errorText = "initialize API is not called or exception occured in initialize API ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (!libraryId.equals(KonyLibrary.libraryId)) {
            errorText = "changing libraryId is not supported ";
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (initState == StartupInitializer.inProgressCode) {
            errorText = "initialization is in progress for library =  " + KonyLibrary.libraryId;
            KonyApplication.getLogger().log(2, TAG, errorText);
        } else if (initState == StartupInitializer.errorCode) {
            errorText = "initialization failed for library  =  " + KonyLibrary.libraryId;
            KonyApplication.getLogger().log(2, TAG, errorText);
        }

        if (errorText != null) {
            throw new Exception(errorText);
        }
        // The listener is stored before the headless callback runs, so a result the callback sends
        // at once already finds it.
        resultListener = libraryResultListener;

        StartupInitializer.invokeHeadlessCallback(headlessInputs);
    }

}
