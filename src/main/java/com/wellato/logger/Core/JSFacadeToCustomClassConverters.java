/*
 * Reads untyped script tables into LoggerConfig and persistor config objects, setting only the
 * fields whose keys are present, so absent ones keep whatever the new config object holds. Any
 * Number is accepted and truncated to int. A nested section must be a Map, and a missing section
 * counts as empty. Every malformed value ends in a LoggerException that names its key.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.ConsolePersistorConfig;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import java.util.Hashtable;
import java.util.Map;

/**
 * Turns the configuration tables that scripts pass to KonyJSFacade into the logger's config
 * classes. A logger config table may hold logLevel, activatedPersistorList (an activation code),
 * accumulatorConfig {statementsLimit, bytesLimit}, formatterConfig {timeFormat, timeZone} and
 * appInfo {appID, appVersion, sessionID}; a persistor table holds its type (1 file, 2 console,
 * 4 network) and, for the file, maxFileSize, maxNumberOfLogFiles and logFileNamePrefix, for the
 * network, URL and maxBufferSize. Numbers come from scripts as doubles.
 */
public final class JSFacadeToCustomClassConverters {

    private JSFacadeToCustomClassConverters() {
    }

    public static LoggerConfig getLoggerConfig(Hashtable<Object, Object> config) throws LoggerException {
        if (config == null)
            throw new LoggerException("Logger config is null");
        LoggerConfig loggerConfig = new LoggerConfig(null);
        // The number must match a LogLevel value: 3.0 from a script becomes 3 and maps to INFO,
        // while 9 throws.
        if (config.get(LoggerConstants.LOGLEVEL_KEY) != null)
            loggerConfig.setLogLevel(LogLevelUtils.validateAndGet(toInt(config, LoggerConstants.LOGLEVEL_KEY)));
        // The activation code is passed on unchecked here; the core validates it when it applies
        // the config.
        if (config.get(LoggerConstants.PERSISTOR_ACTIVATION_LIST) != null)
            loggerConfig.setActivatedPersistors(toInt(config, LoggerConstants.PERSISTOR_ACTIVATION_LIST));
        // A missing accumulatorConfig gives an empty table, so both limit setters are skipped.
        Map<Object, Object> accumulator = table(config, LoggerConstants.ACCUMULATOR_CONFIG_KEY);
        if (accumulator.get(LoggerConstants.STATEMENTS_LIMIT_KEY) != null)
            loggerConfig.setStatementsLimit(toInt(accumulator, LoggerConstants.STATEMENTS_LIMIT_KEY));
        if (accumulator.get(LoggerConstants.BYTES_LIMIT_KEY) != null)
            loggerConfig.setBytesLimit(toInt(accumulator, LoggerConstants.BYTES_LIMIT_KEY));
        Map<Object, Object> formatter = table(config, LoggerConstants.FORMATTER_CONFIG_KEY);
        // The format and zone are stored as text; a bad pattern only shows up when the core builds
        // its LogFormatter from them.
        if (formatter.get(LoggerConstants.TIMEFORMAT_KEY) != null)
            loggerConfig.setTimeFormat(String.valueOf(formatter.get(LoggerConstants.TIMEFORMAT_KEY)));
        if (formatter.get(LoggerConstants.TIMEZONE_KEY) != null)
            loggerConfig.setTimeZone(String.valueOf(formatter.get(LoggerConstants.TIMEZONE_KEY)));
        Map<Object, Object> appInfo = table(config, LoggerConstants.APP_INFO_KEY);
        // Only these three appInfo keys are copied, and any other key in that table is ignored.
        for (String key : new String[]{LoggerConstants.APP_ID_KEY, LoggerConstants.APP_VERSION_KEY, LoggerConstants.APP_SESSION_ID_KEY}) {
            if (appInfo.get(key) != null)
                loggerConfig.setAppInfo(key, String.valueOf(appInfo.get(key)));
        }
        return loggerConfig;
    }

    public static IPersistor getPersistorConfig(Hashtable<Object, Object> config) throws LoggerException {
        // The type is required: a missing or non-numeric type throws before any branch, and a
        // combined value such as 3 reaches the final throw.
        int type = toInt(config, LoggerConstants.TYPE_KEY);
        if (type == LoggerConstants.FILE_LOG_PERSISTOR) {
            FilePersistorConfig file = new FilePersistorConfig();
            // Each file option is optional, and an absent key leaves that field of the
            // FilePersistorConfig untouched.
            if (config.get(LoggerConstants.MAX_FILESIZE_KEY) != null)
                file.setMaxFileSize(toInt(config, LoggerConstants.MAX_FILESIZE_KEY));
            if (config.get(LoggerConstants.MAX_NUMBER_LOGFILES_KEY) != null)
                file.setMaxNumberOfLogFiles(toInt(config, LoggerConstants.MAX_NUMBER_LOGFILES_KEY));
            if (config.get(LoggerConstants.LOG_FILENAME_PREFIX_KEY) != null)
                file.setLogFileNamePrefix(String.valueOf(config.get(LoggerConstants.LOG_FILENAME_PREFIX_KEY)));
            return file;
        }
        // A console persistor has no options, so its table needs only the type.
        if (type == LoggerConstants.CONSOLE_LOG_PERSISTOR)
            return new ConsolePersistorConfig();
        if (type == LoggerConstants.NETWORK_LOG_PERSISTOR) {
            Object url = config.get(LoggerConstants.LOG_INGESTION_SERVICE_URL);
            // A missing URL is passed on as null instead of being rejected here.
            NetworkPersistorConfig network = new NetworkPersistorConfig(url == null ? null : String.valueOf(url));
            if (config.get(LoggerConstants.MAX_CHUNK_SIZE) != null)
                network.setMaxBufferSize(toInt(config, LoggerConstants.MAX_CHUNK_SIZE));
            return network;
        }
        throw new LoggerException("Invalid persister type: " + type);
    }

    /**
     * intValue truncates toward zero, so 2.9 becomes 2, while a string such as "5" is rejected,
     * not parsed.
     */
    private static int toInt(Map<Object, Object> table, String key) throws LoggerException {
        Object value = table.get(key);
        if (!(value instanceof Number))
            throw new LoggerException(key + " must be a number");
        return ((Number) value).intValue();
    }

    /*
        The table under the key, or an empty one
    */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> table(Hashtable<Object, Object> config, String key) throws LoggerException {
        Object value = config.get(key);
        if (value == null)
            return new Hashtable<Object, Object>();
        // Only a present value is checked: a string or list throws, while a missing key was
        // already answered with an empty table.
        if (!(value instanceof Map))
            throw new LoggerException(key + " must be an object");
        // The cast is unchecked, and the keys and values of the nested map are not inspected here.
        return (Map<Object, Object>) value;
    }
}
