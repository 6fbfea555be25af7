/*
 * Holds shared constant values for a logging component: persistor type codes, configuration key
 * strings, HTTP header names, and default or limit numbers for log files, in-memory accumulation
 * and time zone offsets. All members are static fields, and the private constructor keeps the
 * class from ever being instantiated.
 */
package com.wellato.logger.Constants;

import java.util.Arrays;
import java.util.List;

public final class LoggerConstants {

    /**
     * Private so that no instance can be created; the values are reached only through static
     * access on the class.
     */
    private LoggerConstants() {
        super();
    }

    public static final String DEFAULT_LOG_PREFIX = "VoltmxLogger";
    public static final String DEFAULT_TAG = "Logger";
    /**
     * The three persistor codes are distinct powers of two (1, 2, 4), so each occupies its own bit
     * and no two share a value.
     */
    public static final int FILE_LOG_PERSISTOR = 1;
    public static final int CONSOLE_LOG_PERSISTOR = 2;
    public static final int NETWORK_LOG_PERSISTOR = 4;
    /**
     * Arrays.asList gives a fixed-size list backed by an array, so set works but add or remove
     * throws UnsupportedOperationException; the field itself is not final and can be reassigned.
     */
    public static List<Integer> PERSISTERS_AVAILABLE = Arrays.asList(CONSOLE_LOG_PERSISTOR,
                                                                     FILE_LOG_PERSISTOR, NETWORK_LOG_PERSISTOR);
    public static final String KONY_FABRIC_AUTHORIZATION_HEADER = "X-Voltmx-Authorization";
    public static final String FORWARD_SLASH = "/";
    public static final String OFF = "OFF";
    // Config Keys
    public static final String PROPERTIES_KEY = "properties";
    public static final String OVERRIDE_CONFIG = "overrideConfig";
    public static final String LOGFILTER_CONFIG_KEY = "logFilterConfig";
    public static final String APP_INFO_KEY = "appInfo";
    public static final String APP_SESSION_ID_KEY = "sessionID";
    public static final String APP_VERSION_KEY = "appVersion";
    public static final String APP_ID_KEY = "appID";
    public static final String FORMATTER_CONFIG_KEY = "formatterConfig";
    public static final String LOG_FORMAT_FILENAME = "fileName";
    public static final String LOG_FORMAT_METHODNAME = "methodName";
    public static final String LOG_FORMAT_LINENO = "lineNo";
    public static final String LOG_FORMAT_MESSAGE = "message";
    public static final String LOG_FORMAT_CLASSNAME = "className";
    public static final String LOG_FORMAT_THREAD_INFO = "threadInfo";
    public static final String LOGLEVEL_KEY = "logLevel";
    public static final String PERSISTOR_ACTIVATION_LIST = "activatedPersistorList";
    public static final String ACCUMULATOR_CONFIG_KEY = "accumulatorConfig";
    public static final String TIMEFORMAT_KEY = "timeFormat";
    public static final String STATEMENTS_LIMIT_KEY = "statementsLimit";
    public static final String MAX_FILESIZE_KEY = "maxFileSize";
    public static final String MAX_NUMBER_LOGFILES_KEY = "maxNumberOfLogFiles";
    public static final String LOG_FILENAME_PREFIX_KEY = "logFileNamePrefix";
    public static final String DUMPLOCATION_KEY = "dumpLocation";
    public static final String LOG_FILE_DIRECTORY_KEY = "logs";
    public static final String LOG_FILE_EXTENSION = ".log";
    public static final String PERSISTOR_LIST = "persistors";
    public static final String MOCK_NETWORK_CALLS = "mockNetworkCalls";
    public static final String LOG_STATEMENTS_KEY = "logStatements";
    public static final String TYPE_KEY = "type";
    public static final String BYTES_LIMIT_KEY = "bytesLimit";
    public static final String MAX_CHUNK_SIZE = "maxBufferSize";
    public static final String TIMEZONE_KEY = "timeZone";
    /**
     * Default time zone offset bounds: hours run from -16 to 16 and minutes from 0 to 59, so an
     * offset such as +05:30 falls inside both ranges.
     */
    public static final int DEFAULT_MIN_MINUTES_DELTA = 0;
    public static final int DEFAULT_MAX_MINUTES_DELTA = 59;
    public static final int DEFAULT_MAX_HOURS_DELTA = 16;
    public static final int DEFAULT_MIN_HOURS_DELTA = -16;
    /**
     * Date pattern in SimpleDateFormat style: year-month-day, a literal T, time down to
     * milliseconds, then a zone offset.
     */
    public static final String NETWORK_TIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    public static final Integer MIN_BUFFER_SIZE = 100;
    public static final int MIN_LOG_ACCUMULATOR_BYTESLIMIT = 100;
    public static final int MIN_LOG_ACCUMULATOR_STATEMENTS = 1;
    /**
     * Both level bounds come from the LogLevel constants ALL and NONE rather than fixed numbers,
     * so they follow any change to those enum values.
     */
    public static final Integer MIN_LOGLEVEL_VALUE = LogLevel.ALL.getLogLevelValue();
    public static final Integer MAX_LOGLEVEL_VALUE = LogLevel.NONE.getLogLevelValue();
    public static final int DEFAULT_SIZE_OF_LOGS_IN_MEMORY = 5120;
    public static final int DEFAULT_COUNT_OF_LOGS_IN_MEMORY = 20;
    public static final String DEFAULT_LOG_FILENAME = "VoltmxLogger";
    public static final int DEFAULT_MIN_NUMBER_LOGFILES = 1;
    public static final String LOG_INGESTION_SERVICE_URL = "URL";
    public static final String DEVICE_LOG_LEVEL_HEADER = "X-Voltmx-DEVICE-LOG-LEVEL";
    public static final int DEFAULT_MAX_LOGFILE_PREFIX_LENGTH = 15;
    /**
     * 10 * 1024 gives 10240 bytes as the default maximum file size, ten times the 1024-byte
     * minimum declared next.
     */
    public static final int DEFAULT_MAX_LOGFILE_SIZE_BYTES = 10 * (1024);
    public static final int DEFAULT_MIN_LOGFILE_SIZE_BYTES = 1024;
    public static final int NUMBER_OF_ERROR_OBJECTS = 10;
}
