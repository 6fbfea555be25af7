/*
 * Writes the logger's own messages to Logcat: plain messages at debug level, and caught
 * LoggerExceptions at error level.
 */
package com.wellato.logger.LogUtils;

import android.util.Log;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;

/**
 * Internal diagnostics of the logger itself (config changes, errors in the logger), written to
 * android.util.Log under the tag LoggerConstants.DEFAULT_LOG_PREFIX.
 */
public final class LoggerUtils {

    private LoggerUtils() {
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.d(LoggerConstants.DEFAULT_LOG_PREFIX, String.valueOf(message));
    }

    public static void handleException(LoggerException exception) {
        // A null exception is ignored.
        if (exception == null)
            return;
        Log.e(LoggerConstants.DEFAULT_LOG_PREFIX, "LoggerException: " + exception.getMessage());
    }
}
