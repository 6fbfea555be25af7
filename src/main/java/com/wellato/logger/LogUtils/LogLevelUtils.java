/*
 * Finds a level by its number with a linear scan over LogLevel.values().
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LoggerException.LoggerException;

/**
 * Maps the numeric levels that scripts pass (LogLevel.getLogLevelValue(), 0 ALL to 8 NONE) to
 * LogLevel.
 */
public final class LogLevelUtils {

    private LogLevelUtils() {
    }

    public static LogLevel validateAndGet(int logLevelValue) throws LoggerException {
        for (LogLevel level : LogLevel.values()) {
            if (level.getLogLevelValue() == logLevelValue)
                return level;
        }
        // Numbers out of range, such as -1 or 9, throw instead of being clamped.
        throw new LoggerException("Invalid log level: " + logLevelValue);
    }
}
