/*
 * Value holder passed from the category logger to the formatter, the accumulator and the
 * persistors; every field except line is fixed at construction.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LogLevel;

import java.util.Hashtable;

/**
 * One logged statement: its level, its logger's name, when it was logged and its details
 * (LoggerConstants.LOG_FORMAT_* keys), with the line that the formatter made of it.
 */
final class LogStatement {
    final LogLevel level;
    final String loggerName;
    final long time;
    final Hashtable<Object, Object> details;
    /**
     * Set by the core right after creation and read by the accumulator and the file persistor; it
     * is null until then.
     */
    String line;

    LogStatement(LogLevel level, String loggerName, long time, Hashtable<Object, Object> details) {
        this.level = level;
        this.loggerName = loggerName;
        this.time = time;
        this.details = details;
    }
}
