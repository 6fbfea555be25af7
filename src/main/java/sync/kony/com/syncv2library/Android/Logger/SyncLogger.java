/*
 * Maps each named log level to a fixed numeric priority and forwards the tag and message to the
 * application logger, so callers never pass priority numbers themselves. The single shared
 * instance holds no state of its own.
 */
package sync.kony.com.syncv2library.Android.Logger;

import com.solvavo.android.KonyApplication;

/**
 * The offline-objects log: each level goes to the runtime's logger (its priorities: 0 debug, 1 trace,
 * 2 error, 3 warning, 4 info, 6 fatal) with the caller's tag.
 */
public class SyncLogger {
    private static final SyncLogger INSTANCE = new SyncLogger();

    public static SyncLogger getSharedInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the application logger on every call rather than keeping a reference to it.
     */
    private void log(int level, String tag, String message) {
        KonyApplication.getLogger().log(level, tag, message);
    }

    public void logTrace(String tag, String message) {
        log(1, tag, message);
    }

    public void logDebug(String tag, String message) {
        log(0, tag, message);
    }

    public void logInfo(String tag, String message) {
        log(4, tag, message);
    }

    public void logWarning(String tag, String message) {
        log(3, tag, message);
    }

    public void logError(String tag, String message) {
        log(2, tag, message);
    }

    public void logFatal(String tag, String message) {
        log(6, tag, message);
    }
}
