/*
 * Sends each statement straight to the platform log with no buffering, converting the logger's
 * level to an Android log priority first.
 */
package com.wellato.logger.Persistors;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;

/**
 * Writes each statement to the device log as it is logged, tagged with its logger's name.
 */
public final class ConsolePersistor {

    public void write(LogLevel level, String tag, String line) {
        // Log.println takes the priority as a plain int, so this is the one place where levels
        // become priorities.
        Log.println(toAndroidPriority(level), tag, line);
    }

    /*
        TRACE to VERBOSE, PERF with INFO, FATAL to ASSERT (written with println, not wtf)
    */
    private static int toAndroidPriority(LogLevel level) {
        switch (level) {
            case TRACE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
            case PERF:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                // FATAL and any level not listed above land here.
                return Log.ASSERT;
        }
    }
}
