/*
 * Severity scale in which each level carries a fixed number, and filtering compares only these
 * numbers, so the values must stay in ascending order.
 */
package com.wellato.logger.Constants;

/**
 * Log levels of the logger, ordered from least to most severe. ALL and NONE are thresholds only:
 * a set level lets through statements of that level and every more severe one, so ALL lets
 * everything through and NONE nothing.
 */
public enum LogLevel {
    /**
     * ALL is 0, so the value of every statement level is at or above it.
     */
    ALL(0),
    TRACE(1),
    DEBUG(2),
    INFO(3),
    PERF(4),
    WARN(5),
    ERROR(6),
    FATAL(7),
    NONE(8);

    private final int logLevelValue;

    LogLevel(int logLevelValue) {
        this.logLevelValue = logLevelValue;
    }

    /*
        Numeric value of the level; a higher value is more severe
    */
    public int getLogLevelValue() {
        return this.logLevelValue;
    }
}
