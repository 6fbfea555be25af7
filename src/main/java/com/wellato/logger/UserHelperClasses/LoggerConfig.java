/*
 * Collects the settings that KonyNativeFacade.setConfig applies in one call. Nullable fields (log
 * level, activated persistors, time format, time zone) mean the setting is left as it is, while
 * the two accumulator limits always hold a value, starting at their defaults. Each setter checks
 * its input and throws LoggerException before storing, so a stored value has always passed its
 * check. appInfo collects free-form key/value pairs.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logger configuration passed to KonyNativeFacade.setConfig: the persistor configs to apply, in
 * order, and what the core applies itself: the log level and the persistors to activate (when
 * given), the accumulator's limits, the formatter's time format and zone, and the app's details
 * that network statements carry.
 */
public class LoggerConfig {

    /**
     * Stored as passed in, so changes the caller makes to the list later are seen here.
     */
    private List<IPersistor> persistorList;
    private LogLevel logLevel;
    /**
     * An Integer rather than an int, so null can mean "not given"; once set it cannot return to
     * null.
     */
    private Integer activatedPersistors;
    /**
     * Both limits start at the library defaults and can only be raised or kept above their
     * minimums.
     */
    private int statementsLimit = LoggerConstants.DEFAULT_COUNT_OF_LOGS_IN_MEMORY;
    private int bytesLimit = LoggerConstants.DEFAULT_SIZE_OF_LOGS_IN_MEMORY;
    private String timeFormat;
    private String timeZone;
    private final Map<String, String> appInfo = new HashMap<String, String>();

    public LoggerConfig(List<IPersistor> persistorList) {
        this.persistorList = persistorList;
    }

    public List<IPersistor> getPersistorList() {
        return this.persistorList;
    }

    /*
        null: the level stays as it is
    */
    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /*
        The activation code of the persistors to turn on (1 to 7), or null: they stay as they are
    */
    public Integer getActivatedPersistors() {
        return activatedPersistors;
    }

    /**
     * Rejects codes such as 0 or 8 through the shared bit check.
     */
    public void setActivatedPersistors(int code) throws LoggerException {
        if (!PersisterUtils.isValidActivationDeactivationCode(code))
            throw new LoggerException("Invalid persister activation code: " + code);
        this.activatedPersistors = code;
    }

    public int getStatementsLimit() {
        return statementsLimit;
    }

    public void setStatementsLimit(int statementsLimit) throws LoggerException {
        if (statementsLimit < LoggerConstants.MIN_LOG_ACCUMULATOR_STATEMENTS)
            throw new LoggerException("statementsLimit must be at least " + LoggerConstants.MIN_LOG_ACCUMULATOR_STATEMENTS);
        this.statementsLimit = statementsLimit;
    }

    public int getBytesLimit() {
        return bytesLimit;
    }

    public void setBytesLimit(int bytesLimit) throws LoggerException {
        if (bytesLimit < LoggerConstants.MIN_LOG_ACCUMULATOR_BYTESLIMIT)
            throw new LoggerException("bytesLimit must be at least " + LoggerConstants.MIN_LOG_ACCUMULATOR_BYTESLIMIT);
        this.bytesLimit = bytesLimit;
    }

    /*
        A SimpleDateFormat pattern, or null for the formatter's default
    */
    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) throws LoggerException {
        try {
            // The format is built once only to test the pattern; a bad pattern or a null throws a
            // RuntimeException, which becomes a LoggerException.
            new java.text.SimpleDateFormat(timeFormat, java.util.Locale.US);
        } catch (RuntimeException e) {
            throw new LoggerException("Invalid timeFormat: " + timeFormat);
        }
        this.timeFormat = timeFormat;
    }

    /*
        An offset from UTC such as "+05:30" or "-08:00", or null for the device's zone
    */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) throws LoggerException {
        // Null is matched as an empty string, so it fails the pattern and throws instead of
        // causing a NullPointerException.
        java.util.regex.Matcher offset = java.util.regex.Pattern.compile("([+-])(\\d{1,2}):(\\d{2})")
                .matcher(timeZone == null ? "" : timeZone);
        if (!offset.matches())
            throw new LoggerException("Invalid timeZone: " + timeZone);
        // The sign applies to the hours only: "+05:30" gives hours 5 and minutes 30, and "-8:00"
        // gives hours -8 and minutes 0.
        int hours = Integer.parseInt(offset.group(2)) * (offset.group(1).equals("-") ? -1 : 1);
        int minutes = Integer.parseInt(offset.group(3));
        // The pattern allows 0 to 99 hours and 00 to 99 minutes, so this check limits them to the
        // ranges set by the constants.
        if (hours < LoggerConstants.DEFAULT_MIN_HOURS_DELTA || hours > LoggerConstants.DEFAULT_MAX_HOURS_DELTA
                || minutes < LoggerConstants.DEFAULT_MIN_MINUTES_DELTA || minutes > LoggerConstants.DEFAULT_MAX_MINUTES_DELTA)
            throw new LoggerException("Invalid timeZone: " + timeZone);
        this.timeZone = timeZone;
    }

    /*
        The app's details under LoggerConstants.APP_ID_KEY, APP_VERSION_KEY and APP_SESSION_ID_KEY
    */
    public Map<String, String> getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String key, String value) {
        // Setting a key that is already present replaces its value.
        appInfo.put(key, value);
    }
}
