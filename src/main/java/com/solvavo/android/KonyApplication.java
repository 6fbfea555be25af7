/*
 * Keeps process-wide state in statics: the application context, a logger built lazily for the
 * build mode, the app properties, and device flags that other code sets and reads. The framework
 * runs the constructor before onCreate, so getInstance works from then on. onCreate stores the
 * application context before it starts StartupInitializer, so the context is already there when
 * that init runs. setBuildMode drops the cached logger, and the next getLogger rebuilds it for the
 * new mode. isDeviceCompromised tries three root signals in a fixed order and stops at the first
 * one that matches.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solvavo.api.util.AppLogger;

import java.io.File;
import java.util.Properties;

/**
 * The Application: holds the app context, the logger and the app-wide flags, and starts the
 * runtime through StartupInitializer on the main thread.
 */
public class KonyApplication extends Application {
    private static final String TAG = "KonyApplication";
    /**
     * Assigned in the constructor, so it is null only before the framework creates the
     * Application.
     */
    private static KonyApplication instance;
    private static Context appContext;
    /**
     * Null until the first getLogger call, and null again after each setBuildMode.
     */
    private static AppLogger logger;
    private static Properties appProperties;
    /**
     * Null until setBuildMode runs. Null, or any value other than "debug", gives a logger that has
     * logging off.
     */
    private static String buildMode;

    public static boolean isRootDetectionPending = false;
    public static boolean isWearDevice = false;
    public static boolean isUniversalApp = false;
    public static boolean isTabletDevice = false;
    /** The diagonal from which a universal app counts the device as a tablet, when unset. */
    public static double tabDefaultDiagonalInches = 6.5;
    public static int pushNotificationType = 0;

    /** Where su, the root tool, is found on rooted devices. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
    /** Apps that only rooted devices carry. */
    private static final String[] ROOT_PACKAGES = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.noshufou.android.su", "com.koushikdutta.superuser", "com.thirdparty.superuser"};

    /** The automation client's address, as a script sets it (voltmx.automation.setIPAddress). */
    public String automationIPAddress;
    /** Whether the scripts that the automation runner loads may be debugged. */
    public boolean jsDebuggingInAutomationContext = false;

    /**
     * The framework creates the Application before any activity, service or receiver, so the
     * static is set before any of them can ask for it.
     */
    public KonyApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so that code started from StartupInitializer can read getAppContext.
        setAppContext(this);
        StartupInitializer.getInstance().init();
    }

    public static KonyApplication getInstance() {
        return instance;
    }

    public void setJSDebuggingInAutomationContext(Boolean enabled) {
        // Unboxes the argument, so a null Boolean throws NullPointerException.
        jsDebuggingInAutomationContext = enabled.booleanValue();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Keeping the application context means an activity passed in is not held by this static.
        // The context itself is kept when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's logger; it forwards only in debug builds (BUILD=debug). */
    public static AppLogger getLogger() {
        // appContext must be set before the first call, or getPackageName throws. For example,
        // buildMode "release" gives level "none" with logging off, and "debug" gives level "debug"
        // with logging on.
        if (logger == null) {
            logger = new AppLogger(appContext.getPackageName(), "debug".equals(buildMode) ? "debug" : "none");
            logger.setLoggingEnabled("debug".equals(buildMode));
        }
        return logger;
    }

    public final void log(int priority, String tag, String message) {
        getLogger().log(priority, tag, message);
    }

    public final void logMessage(int priority, String tag, String message) {
        log(priority, tag, message);
    }

    public static void setProperties(Properties properties) {
        appProperties = properties;
    }

    public static void setAppProperties(Properties properties) {
        setProperties(properties);
    }

    public static Properties getAppProperties() {
        return appProperties;
    }

    /** The BUILD property: debug, release or protected. */
    public static void setBuildMode(String mode) {
        buildMode = mode;
        // Clearing the cache makes the next getLogger pick up the new mode. A logger a caller
        // already holds keeps its old setting.
        logger = null;
    }

    /**
     * Despite its name, this sets the build mode.
     */
    public static void setBuildVersion(String mode) {
        setBuildMode(mode);
    }

    /**
     * Whether the device is rooted: a test-keys system build, an su binary, or a root manager app
     * installed.
     */
    public static boolean isDeviceCompromised() {
        String tags = Build.TAGS;
        // Build.TAGS contains "test-keys" on system builds signed with test keys. A null value
        // skips this signal.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Each path counts if File.exists reports it, whether it is a file or a directory.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Before the app context is set, the package check is skipped and only the first two
        // signals count.
        if (appContext != null) {
            PackageManager pm = appContext.getPackageManager();
            for (String pkg : ROOT_PACKAGES) {
                try {
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed, so a normal return means the package is present.
                    pm.getPackageInfo(pkg, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not installed.
                }
            }
        }
        return false;
    }
}
