/*
 * Installs a default uncaught-exception handler that turns the throwable into a CrashInfo, saves
 * it through EventStore and then hands it to the handler it replaced. Enabling and disabling are
 * synchronized and idempotent, and disabling restores the earlier handler only while this one is
 * still installed. The session id is kept in a static so that the report made inside the handler
 * can carry it.
 */
package com.solvavo.apm;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;

/**
 * Crash reports for the "Crash" event: while crash reporting is on, an exception that no thread
 * handles is written to the EventStore before the app's earlier handler gets it, and the metrics
 * service sends it at its next start (ApmMetricsDispatcher, code 14).
 */
public final class CrashReporter {
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static Thread.UncaughtExceptionHandler crashHandler;
    /**
     * volatile because it is set from app code and read in the crash handler, which may run on any
     * thread.
     */
    private static volatile String sessionId;

    /** One crash; -1 (or -1.0) and null stand for a value not captured. */
    public static class CrashInfo {
        public String subEventType;
        public String formId;
        /**
         * formId, errorCode, cpuUsage, chargeLevel and networkType are not filled by toCrashInfo,
         * so reports made there keep these defaults.
         */
        public int errorCode = -1;
        public String errorMessage;
        public String errorFile;
        public String errorMethod;
        public int errorLine = -1;
        public String stackTrace;
        public String crashReport;
        public String sessionId;
        public double cpuUsage = -1.0D;
        public double ramUsed = -1.0D;
        public double diskMemFree = -1.0D;
        public double diskMemTotal = -1.0D;
        public double chargeLevel = -1.0D;
        public String networkType;
    }

    private CrashReporter() {
    }

    public static synchronized void enableCrashReporting() {
        // Already enabled: installing again would chain the handler to itself.
        if (crashHandler != null) {
            return;
        }
        // Captured in a local, so the handler always forwards to the handler it replaced, even
        // after disable clears the static.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = previous;
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    // A failure while saving is logged and swallowed, so the earlier handler still
                    // gets the original error.
                    EventStore.saveCrash(toCrashInfo(error));
                } catch (Exception e) {
                    KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static synchronized void disableCrashReporting() {
        if (crashHandler == null) {
            return;
        }
        // Another handler set since then stays.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        crashHandler = null;
        previousHandler = null;
    }

    public static void setSessionId(Object id) {
        sessionId = id != null ? id.toString() : null;
    }

    static CrashInfo toCrashInfo(Throwable error) {
        CrashInfo info = new CrashInfo();
        info.subEventType = error.getClass().getName();
        info.errorMessage = error.getMessage();
        StackTraceElement[] frames = error.getStackTrace();
        if (frames.length > 0) {
            // Only the topmost frame is recorded; an empty trace leaves file, method and line at
            // their defaults.
            info.errorFile = frames[0].getFileName();
            info.errorMethod = frames[0].getClassName() + "." + frames[0].getMethodName();
            info.errorLine = frames[0].getLineNumber();
        }
        info.stackTrace = Log.getStackTraceString(error);
        // Uses the name of the thread that runs this method.
        info.crashReport = "Thread: " + Thread.currentThread().getName() + "\n" + info.stackTrace;
        info.sessionId = sessionId;
        Runtime runtime = Runtime.getRuntime();
        // Bytes are divided by 1048576 to give MiB: 52428800 bytes in use give 50.0.
        info.ramUsed = (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0D;
        // Free and total space are those of the data partition, in the same MiB units.
        StatFs disk = new StatFs(Environment.getDataDirectory().getPath());
        info.diskMemFree = disk.getAvailableBytes() / 1048576.0D;
        info.diskMemTotal = disk.getTotalBytes() / 1048576.0D;
        return info;
    }
}
