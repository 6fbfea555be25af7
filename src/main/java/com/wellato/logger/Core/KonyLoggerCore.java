package com.wellato.logger.Core;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Static engine behind the facades: holds the log level, the active persistors (bit set of
 * LoggerConstants.*_LOG_PERSISTOR), the persistor configs, the native listener and the global
 * request params, and writes statements out. Only the console persistor writes (to
 * android.util.Log, tag = logger name); file and network configs are kept but nothing is written
 * to a file or sent over the network yet.
 */
public final class KonyLoggerCore {

    /*
        Current level value (LogLevel.getLogLevelValue()). Starts at NONE: nothing is logged until
        a level is set.
    */
    static volatile int logLevel = LogLevel.NONE.getLogLevelValue();

    /*
        Bit set of active persistors; none is active until activated.
    */
    private static volatile int activePersistors = 0;

    private static volatile LoggerConfig loggerConfig;
    private static volatile String claimsToken;
    private static volatile LogListener nativeLogListener;

    private static final Map<Integer, IPersistor> persistorConfigs = new HashMap<Integer, IPersistor>();
    private static final Map<String, Map<String, String>> globalRequestParams =
            new HashMap<String, Map<String, String>>();

    private KonyLoggerCore() {
    }

    /*
        Configuration
    */
    public static void setConfig(LoggerConfig config) throws LoggerException {
        if (config == null)
            throw new LoggerException("Logger config is null");
        loggerConfig = config;
    }

    public static void setPersisterConfig(IPersistor persistor) throws LoggerException {
        if (persistor == null)
            throw new LoggerException("Persister config is null");
        int type = persistor.getPersistorType();
        if (!PersisterUtils.isValidActivationDeactivationCode(type) || Integer.bitCount(type) != 1)
            throw new LoggerException("Invalid persister type: " + type);
        synchronized (persistorConfigs) {
            persistorConfigs.put(type, persistor);
        }
    }

    public static synchronized void activatePersistor(int persistors) throws LoggerException {
        if (!PersisterUtils.isValidActivationDeactivationCode(persistors))
            throw new LoggerException("Invalid persister activation code: " + persistors);
        activePersistors |= persistors;
    }

    public static synchronized void deactivatePersistor(int persistors) throws LoggerException {
        if (!PersisterUtils.isValidActivationDeactivationCode(persistors))
            throw new LoggerException("Invalid persister deactivation code: " + persistors);
        activePersistors &= ~persistors;
    }

    public static void setLogLevel(LogLevel level) throws LoggerException {
        if (level == null)
            throw new LoggerException("Log level is null");
        logLevel = level.getLogLevelValue();
    }

    public static int getLogLevel() throws LoggerException {
        return logLevel;
    }

    /**
     * True when a statement of the given level passes the current level: the set level and more
     * severe ones pass, nothing passes at NONE. ALL and NONE are not statement levels and never
     * pass.
     */
    public static boolean logLevelsCheck(LogLevel level) {
        if (level == null || level == LogLevel.ALL || level == LogLevel.NONE)
            return false;
        int current = logLevel;
        return current != LogLevel.NONE.getLogLevelValue() && level.getLogLevelValue() >= current;
    }

    /*
        Kept for the network persistor; not sent anywhere yet.
    */
    public static void setClaimsToken(String token) throws LoggerException {
        if (token == null || token.isEmpty())
            throw new LoggerException("Claims token is null or empty");
        claimsToken = token;
    }

    /*
        The console persistor writes at once and nothing else is buffered yet, so there is
        nothing to flush.
    */
    public static void flush() throws LoggerException {
    }

    public static void subscribeNativeLogListener(LogListener listener) throws LoggerException {
        if (listener == null)
            throw new LoggerException("Log listener is null");
        nativeLogListener = listener;
    }

    public static void unsubscribeNativeLogListener() throws LoggerException {
        nativeLogListener = null;
    }

    /*
        Log methods. details holds "message" and, when known, "fileName", "className",
        "methodName", "lineNo" and "threadInfo".
    */
    public static void logTrace(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.TRACE, loggerName, details);
    }

    public static void logDebug(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.DEBUG, loggerName, details);
    }

    public static void logInfo(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.INFO, loggerName, details);
    }

    public static void logPerf(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.PERF, loggerName, details);
    }

    public static void logWarning(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.WARN, loggerName, details);
    }

    public static void logError(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.ERROR, loggerName, details);
    }

    public static void logFatal(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        log(LogLevel.FATAL, loggerName, details);
    }

    /*
        Global request params, per group
    */
    public static void setGlobalRequestParam(String group, String key, String value) {
        if (group == null || key == null || value == null)
            throw new IllegalArgumentException("group, key and value must not be null");
        synchronized (globalRequestParams) {
            Map<String, String> params = globalRequestParams.get(group);
            if (params == null) {
                params = new HashMap<String, String>();
                globalRequestParams.put(group, params);
            }
            params.put(key, value);
        }
    }

    /**
     * Returns a read-only copy of the group's params, empty when the group has none.
     */
    public static Map<String, String> getGlobalRequestParams(String group) {
        if (group == null)
            throw new IllegalArgumentException("group must not be null");
        synchronized (globalRequestParams) {
            Map<String, String> params = globalRequestParams.get(group);
            if (params == null)
                return Collections.emptyMap();
            return Collections.unmodifiableMap(new HashMap<String, String>(params));
        }
    }

    public static void removeGlobalRequestParam(String group, String key) {
        if (group == null || key == null)
            throw new IllegalArgumentException("group and key must not be null");
        synchronized (globalRequestParams) {
            Map<String, String> params = globalRequestParams.get(group);
            if (params != null) {
                params.remove(key);
                if (params.isEmpty())
                    globalRequestParams.remove(group);
            }
        }
    }

    public static void resetGlobalRequestParams() {
        synchronized (globalRequestParams) {
            globalRequestParams.clear();
        }
    }

    /*
        Common path of the log methods: level check, console output, listener.
    */
    private static void log(LogLevel level, String loggerName, Hashtable<Object, Object> details)
            throws LoggerException {
        if (details == null)
            throw new LoggerException("Log details are null");
        if (!logLevelsCheck(level))
            return;

        String tag = (loggerName == null || loggerName.isEmpty()) ? LoggerConstants.DEFAULT_TAG : loggerName;
        String statement = formatStatement(details);

        if ((activePersistors & LoggerConstants.CONSOLE_LOG_PERSISTOR) != 0)
            Log.println(toAndroidPriority(level), tag, statement);

        LogListener listener = nativeLogListener;
        if (listener != null) {
            try {
                listener.onLog(level.name() + " [" + tag + "] " + statement);
            } catch (Exception listenerError) {
                LoggerUtils.log("Error in log listener : " + listenerError.getMessage());
            }
        }
    }

    /*
        "[className.methodName(fileName:lineNo)] [threadInfo] message", leaving out what is missing
    */
    private static String formatStatement(Hashtable<Object, Object> details) {
        StringBuilder statement = new StringBuilder();
        Object className = details.get(LoggerConstants.LOG_FORMAT_CLASSNAME);
        if (className != null) {
            statement.append('[').append(className);
            Object methodName = details.get(LoggerConstants.LOG_FORMAT_METHODNAME);
            if (methodName != null)
                statement.append('.').append(methodName);
            Object fileName = details.get(LoggerConstants.LOG_FORMAT_FILENAME);
            Object lineNo = details.get(LoggerConstants.LOG_FORMAT_LINENO);
            if (fileName != null || lineNo != null) {
                statement.append('(').append(fileName == null ? "" : fileName);
                if (lineNo != null)
                    statement.append(':').append(lineNo);
                statement.append(')');
            }
            statement.append("] ");
        }
        Object threadInfo = details.get(LoggerConstants.LOG_FORMAT_THREAD_INFO);
        if (threadInfo != null)
            statement.append('[').append(threadInfo).append("] ");
        statement.append(details.get(LoggerConstants.LOG_FORMAT_MESSAGE));
        return statement.toString();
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
                return Log.ASSERT;
        }
    }
}
