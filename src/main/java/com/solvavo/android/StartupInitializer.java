/*
 * Boots the runtime through a lazily created singleton whose state lives in static fields. init
 * reads application.properties, or its tablet variant, into shared static state and may patch the
 * security provider. A protected build then loads native libraries on a background thread, whose
 * RootCheckTask later calls startApp from the main looper; any other build calls startApp at once.
 * startApp installs a StartupHandler and, unless the device is compromised, starts a LooperThread
 * that runs the JavaScript VM's message loop. Exceptions escaping that thread return through
 * StartupUncaughtHandler and ErrorReportTask to showError.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.wellato.library.KonyLibrary;
import com.solvavo.api.ApiHost;
import com.solvavo.api.net.KonySslSocketFactory;
import com.solvavo.api.net.PublicKeyPinningManager;
import com.solvavo.api.ui.AlertDialogHelper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmBridge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public final class StartupInitializer implements com.solvavo.libintf.LibraryListener {
    static String TAG = "KonyStartupInitializer";
    public static com.solvavo.api.util.AppContextHelper utils = null;
    /**
     * Milliseconds from System.currentTimeMillis, recorded at the start of init.
     */
    public static Long startTime = 0L;
    public static boolean started = false;
    /**
     * Null until loadProperties reads a file; on a universal app on a tablet it holds the
     * tab/application.properties values instead of the base file.
     */
    static Properties properties = null;
    static boolean securityPatchDone = false;
    /**
     * Set by a successful synchronous install in init or by SecurityProviderListener; it stays
     * false when patching is off or fails.
     */
    static boolean securityPatched = false;
    static VmBridge vm = null;
    /**
     * errorCode and successCode are the statuses reported through KonyLibrary.notifyInitStatus;
     * notStartedCode and inProgressCode equal the two values that state takes in this class.
     */
    public static int errorCode = -1;
    public static int successCode = 0;
    public static int notStartedCode = 1;
    public static int inProgressCode = 2;

    /**
     * Public, so it may already be true before init; loadProperties can only turn it on, from
     * isLibrary=true, never off.
     */
    public static boolean isLibrary = false;


    /**
     * Created once by startVmThread; while it is null the VM has not been started.
     */
    static StartupInitializer.LooperThread vmThread = null;
    /**
     * The StartupHandler bound to the looper of the thread that first ran startApp; null until
     * then.
     */
    static Handler handler = null;
    private static StartupInitializer instance = null;
    /**
     * 1 before init and 2 once init has loaded properties and logged device details; getState
     * exposes it.
     */
    private static int state = 1;
    /**
     * Numeric form of the AppMode property, with native as 1, mixed as 2 and wrapper as 3; unknown
     * or missing values keep the current value.
     */
    private static int appMode = 1;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static StartupInitializer getInstance() {
        if (instance == null) {
            instance = new StartupInitializer();
        }
        return instance;
    }

    private void startEmptyThread() {
        Thread emptyThread = new Thread(new EmptyTask(this));
        emptyThread.start();
    }

    /**
     * Every later startup step reads the properties loaded here, and the BUILD value decides
     * whether startup continues on this thread or through NativeLibLoader and RootCheckTask.
     */
    public final void init() {
        startTime = System.currentTimeMillis();
        started = true;
        Context applicationContext = KonyApplication.getAppContext();
        PackageManager pm = applicationContext.getPackageManager();
        KonyApplication.isWearDevice = pm.hasSystemFeature(PackageManager.FEATURE_WATCH);
        KonyMain.setAppContext(applicationContext);
        KonyMain.initialize();
        // Must come before the BUILD lookup and the isLibrary check below, since both read values
        // set while loading.
        loadProperties();
        KonyApplication.setProperties(properties);
        String currentMode = properties.getProperty("BUILD");
        // Libraries skip setBuildMode; isLibrary may have been turned on by the properties file a
        // moment ago.
        if (!isLibrary) {
            KonyApplication.setBuildMode(currentMode);
        }
        String patchSecurity = properties.getProperty("patchSecurityProvider");
        if (patchSecurity != null) {
            // A value equal to sync, ignoring case, installs on this thread and blocks until it is
            // done. Every caught failure is logged at level 4, and startup continues unpatched.
            // Any other non-null value installs asynchronously, and a missing property skips
            // patching.
            if (patchSecurity.equalsIgnoreCase("sync")) {
                try {
                    ProviderInstaller.installIfNeeded(applicationContext);
                    securityPatched = true;
                    KonyApplication.getLogger().log(4, TAG, "Synchronously Patching Security Provider Success ");
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Indicates that Google Play services is not available and the problem is not easily resolvable.
                    KonyApplication.getLogger().log(4, TAG, "Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException " + e.getMessage());
                } catch (GooglePlayServicesRepairableException e) {
                    KonyApplication.getLogger().log(4, TAG, " Synchronously Patching Security Provider failed with GooglePlayServicesRepairableException  and status code:: " + e.getConnectionStatusCode());

                } catch (NoClassDefFoundError ncdf) {
                    KonyApplication.getLogger().log(4, TAG, " Synchronously Patching Security Provider failed due to NoClassDefinition found " + ncdf.getMessage());
                } catch (Exception e) {
                    KonyApplication.getLogger().log(4, TAG, " Synchronously Patching Security Provider failed  " + e.getMessage());
                }
            } else {
                try {
                    // The listener reports later, so securityPatched may still be false when init
                    // returns.
                    ProviderInstaller.installIfNeededAsync(applicationContext, new SecurityProviderListener(this));
                } catch (NoClassDefFoundError ncdf) {
                    KonyApplication.getLogger().log(4, TAG, " Async Patching Security Provider failed due to NoClassDefinition found " + ncdf.getMessage());
                } catch (Exception e) {
                    KonyApplication.getLogger().log(4, TAG, " Async Patching Security Provider failed " + e.getMessage());
                }
            }
        }

        KonyApplication.getLogger().log(0, TAG, "KonyStartupInitializer:init() is called ");
        KonyApplication.getLogger().log(0, TAG, "device SDK version :" + Build.VERSION.SDK_INT);
        KonyApplication.getLogger().log(0, TAG, "device targetSdkVersion :" + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
        KonyApplication.getLogger().log(0, TAG, "CPU_ABI :" + Build.CPU_ABI);
        if (Build.SUPPORTED_ABIS != null) {

            for (String supportedABI : Build.SUPPORTED_ABIS) {
                KonyApplication.getLogger().log(0, TAG, "SUPPORTED_ABIS :" + supportedABI);
            }
        }

        state = 2;
        com.solvavo.api.util.StartupUtil.prepare();
        utils = new com.solvavo.api.util.AppContextHelper(KonyApplication.getAppContext());
        // A protected build defers startApp: isRootDetectionPending stays true until RootCheckTask
        // finds the device uncompromised. Any other mode, including a missing BUILD, starts the
        // app at once on this thread.
        if ("protected".equals(currentMode)) {
            KonyApplication.isRootDetectionPending = true;

            Thread nativeLibLoad = new Thread(new NativeLibLoader(this));
            nativeLibLoad.start();
        } else {
            KonyApplication.isRootDetectionPending = false;
            startApp();
        }


    }

    /**
     * Must run on a thread that has a Looper, because setupHandler binds the StartupHandler to
     * Looper.myLooper(). RootCheckTask calls it on the main looper; otherwise init calls it
     * directly.
     */
    protected final void startApp() {
        setupHandler();
        // On a compromised device no VM thread is started; only a library is sent an error status.
        if (!KonyApplication.isDeviceCompromised()) {
            startVmThread();
        } else {

            if(isLibrary){
                final Exception exception = new Exception("This device does not meet the minimum security requirements for this library.Please contact the library publisher for more details");
                KonyLibrary.notifyInitStatus(errorCode, exception);
            }

        }

    }


    /**
     * The null check keeps the first handler and transition monitor when startApp runs again.
     */
    private void setupHandler() {
        if (handler == null) {
            KonyMain.transitionMonitor = new KonyMain.TransitionMonitor();

            handler = new StartupHandler(this,Looper.myLooper());
            KonyMain.setStartupHandler(handler);

        }
    }


    /**
     * The VM is created, stored in KonyMain and given this object as its library listener before
     * its thread starts, because LooperThread.run fetches it through KonyMain.getJsVm.
     */
    private void startVmThread() {
        if (vmThread == null) {
            vm = new KonyJavaScriptVM();
            KonyMain.setJsVm(vm);
            vm.registerLibraryListener(this);
            vmThread = new LooperThread();

            // Set before start, so an exception escaping the loop reaches StartupUncaughtHandler;
            // the constructor has already saved the previous handler.
            vmThread.setUncaughtExceptionHandler(new StartupUncaughtHandler(this));
            KonyMain.setVmThread(vmThread);
            vmThread.start();
        }
    }

    /**
     * Reads the app configuration into properties and copies individual settings into static
     * fields of KonyMain, KonyApplication and this class.
     */
    void loadProperties() {
        startEmptyThread();
        InputStream is = null;
        try {
            // App type 3 may supply its own properties stream; a null result falls back to the
            // bundled assets file.
            if (KonyMain.getAppType() == 3) {
                is = AppEnvironment.getAppPropertiesStream();
            }
            if (is == null) {
                is = KonyApplication.getAppContext().getAssets().open("application.properties");
            }
            properties = new Properties();
            properties.load(is);

            String strIsUniversalTypeVal = properties.getProperty("isUniversalApp");
            // tabletBreakPointInInches is converted with type 1 and cast to Double, with
            // KonyApplication's default used when it is absent. For example, a break point of 7.0
            // on a 7.9-inch screen selects the tablet file, while a 6.1-inch screen keeps the base
            // one. The tablet file replaces all loaded properties.
            if (strIsUniversalTypeVal != null && strIsUniversalTypeVal.trim().equals("true")) {
                final Object val = CommonUtil.convertToType(properties.getProperty("tabletBreakPointInInches"), 1);
                KonyApplication.isUniversalApp = true;
                double tabDiagonalHint = val != null ? ((Double) val).doubleValue() : KonyApplication.tabDefaultDiagonalInches;
                double screenDiagonal = CommonUtil.getScreenDiagonalInches();
                if (screenDiagonal >= tabDiagonalHint) {
                    KonyApplication.isTabletDevice = true;
                    CommonUtil.closeQuietly(is);
                    is = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                    properties = new Properties();
                    properties.load(is);
                }
            }
            KonyMain.setProperties(properties);

            String strBuild = properties.getProperty("BUILD");
            // SkipDebugDialog only counts in a debug build.
            if (strBuild != null && strBuild.equals("debug")) {
                String strDebugMsgDyalog = properties.getProperty("SkipDebugDialog");
                if (strDebugMsgDyalog != null && strDebugMsgDyalog.trim().equals("true")) {
                    KonyMain.skipDebugDialog = true;
                }
            }
            String appMode = properties.getProperty("AppMode");
            if (appMode != null && appMode.trim().equals("native")) {
                StartupInitializer.appMode = 1;
            } else if (appMode != null && appMode.trim().equals("wrapper")) {
                StartupInitializer.appMode = 3;
            } else if (appMode != null && appMode.trim().equals("mixed")) {
                StartupInitializer.appMode = 2;
            }
            KonyMain.setAppMode(StartupInitializer.appMode);

            String enableActionBar = properties.getProperty("EnableActionBar");
            if (enableActionBar != null && enableActionBar.equalsIgnoreCase("true")) {
                // The action bar is enabled only when both the device SDK and the target SDK are
                // at least 11.
                ActionBarHelper.setActionBarEnabled(KonyMain.sdkVersion >= 11 && KonyMain.targetSdkVersion >= 11);
            }
            //Check network trust configuration settings
            String netConfigPath = properties.getProperty("NetworkTrustConfig");
            // Only the presence of NetworkTrustConfig matters here; this method does not read its
            // value.
            if (netConfigPath != null) {
                KonySslSocketFactory.loadConfig();
                PublicKeyPinningManager.loadPinConfig();
            }

            String JSBinding = properties.getProperty("EnableJSBindings");
            if (JSBinding != null && JSBinding.trim().equals("true")) {
                KonyMain.jsBindingsEnabled = true;
            }
            String EnableIdForAutomation = properties.getProperty("EnableIdForAutomation");
            if (EnableIdForAutomation != null && EnableIdForAutomation.trim().equals("true")) {
                KonyMain.idForAutomationEnabled = true;
            }
            String enableOpengGLProperty = properties.getProperty("EnableVulkan");
            // Calling equalsIgnoreCase on the constant treats a missing property as false.
            if ("true".equalsIgnoreCase(enableOpengGLProperty)) {
                KonyMain.vulkanEnabled = true;
            }

            String pushNotificationType = properties.getProperty("PushNotificationType");
            // The value must parse as an int; parseInt throws NumberFormatException for other
            // text, and only IOException is caught below.
            if (pushNotificationType != null && !pushNotificationType.equals("")){
                KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationType);
            }

            if (!isLibrary){
                String strLibraryTypeVal = properties.getProperty("isLibrary");
                if (strLibraryTypeVal != null && strLibraryTypeVal.trim().equals("true")) {
                    isLibrary = true;
                }
            }
            is.close();
        } catch (IOException ioe) {
            // A failed read is only logged; settings after the failing step keep their previous
            // values.
            KonyApplication.getLogger().log(0, TAG, ioe.getMessage() + ioe);


            return;
        } finally {
            CommonUtil.closeQuietly(is);
        }
    }

    /**
     * Thread that hosts the JavaScript VM's message loop. run prepares a Looper, creates a
     * VmThreadHandler, gives it to the VM and queues message 0 before looping.
     */
    final static class LooperThread extends Thread {
        /**
         * The thread's original uncaught exception handler, used by ErrorDialogListener to pass exceptions on.
         */
        Thread.UncaughtExceptionHandler uncaughtHandler = null;
        /**
         * Volatile because run writes it on this thread while other threads may read it; null
         * until run starts.
         */
        public volatile Handler handler2;

        public LooperThread() {

            // No handler is set on the new thread yet, so getUncaughtExceptionHandler returns its
            // ThreadGroup, which becomes the fallback that ErrorDialogListener forwards to.
            this.uncaughtHandler = this.getUncaughtExceptionHandler();
        }

        @Override
        public final void run() {
            Looper.prepare();
            handler2 = new VmThreadHandler(this, Looper.myLooper());
            KonyMain.getJsVm().setVmHandler(handler2);
            // Message 0 is queued before Looper.loop, so the handler has work as soon as the loop
            // begins.
            handler2.sendEmptyMessage(0);


            // Blocks for the life of the thread; an exception escaping here ends the loop and
            // reaches StartupUncaughtHandler.
            Looper.loop();
        }
    }

    @Override
    public final void onError(int errCode, String errMsg, Throwable exp) {
        showError(errCode, errMsg, exp, false);
    }

    /**
     * Without an activity the error is only logged. Otherwise code 611, for example, gives the
     * title "Error code 611". The throwable goes to ErrorDialogListener, so a yes answer forwards
     * it to the VM thread's saved handler.
     */
    public final void showError(int code, String message, Throwable exp, boolean showDetails) {
        final KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            KonyApplication.getLogger().log(0, TAG, "Error code=" + code + "Error message = " + "Unexpected error");
            return;
        }
        AlertDialogHelper helper = new AlertDialogHelper(activity);
        StringBuilder title = new StringBuilder();
        title.append("Error code ");
        title.append(code);
        helper.setTitle(title.toString());
        if (showDetails) {
            helper.setMessage(message);
        } else {
            helper.setMessage("Unexpected error");
        }
        helper.setIconType(1);
        helper.setResultListener(new ErrorDialogListener(this, exp));
        helper.showCustom();
    }

    public static boolean isSecurityPatched() {
        return securityPatched;
    }

    public static int getState() {
        return state;
    }

    /**
     * Reads the callback once and posts a HeadlessCallbackTask to the main handler, so the
     * callback runs on the main thread with the converted input table.
     */
    public static void invokeHeadlessCallback(final Hashtable<String, Object> headlessModeInput) {
        KonyApplication.getLogger().log(0, TAG, "invokeLibraryHeadlessModeCallback() is called ");
        // With no registered callback, the input is dropped after a level-2 log.
        if (ApiHost.libraryHeadlessModeCallback == null) {
            KonyApplication.getLogger().log(2, TAG, "kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
            return;
        }
        LuaTable input = CommonUtil.convertMapToLuaTable(headlessModeInput);
        final Function callback = ApiHost.libraryHeadlessModeCallback;
        KonyMain.getMainHandler().post(new HeadlessCallbackTask(callback, input));
    }
}
