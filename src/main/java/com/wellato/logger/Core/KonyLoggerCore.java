/*
 * Keeps all logger state in statics shared by every facade. Values read without locking, such as
 * the level, the active bits, the token and the listeners, are volatile. One lock object guards
 * the category map, the formatter, the accumulator and the persistor references. Statement making,
 * formatting, console output and batching all run inside that lock, so lines reach each persistor
 * in the order they were logged. The listeners run after the lock is released. Global request
 * params form a separate store guarded by the monitor of their own map.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.Persistors.ConsolePersistor;
import com.wellato.logger.Persistors.FilePersistor;
import com.wellato.logger.Persistors.NetworkPersistor;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;
import com.solvavo.vm.Function;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Static engine behind the facades. A statement that passes the log level is made by its
 * category's logger, formatted into a line, written at once to the console persistor when that
 * is active, and held by the accumulator for the file and network persistors, which get the held
 * statements in one batch when its limits are reached or on flush. The native and the script log
 * listener get each line. Persistors are turned on and off by activation code (bit flags 1 file,
 * 2 console, 4 network); file and network need their config first, but the code in a logger
 * config takes the persistor configs that the facades hand over after it.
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

    /**
     * Stays null until setClaimsToken is called; persist sends whatever value it holds at that
     * moment.
     */
    private static volatile String claimsToken;
    private static volatile LogListener nativeLogListener;
    private static volatile Function jsLogListener;

    /**
     * Guards categoryLoggers, formatter, accumulator, both persistor references and the
     * read-modify-write of activePersistors; the level and the listeners are set without it.
     */
    private static final Object lock = new Object();
    /**
     * One CategoryLogger per tag, created on first use and never removed.
     */
    private static final Map<String, CategoryLogger> categoryLoggers = new HashMap<String, CategoryLogger>();
    private static final ConsolePersistor consolePersistor = new ConsolePersistor();
    /**
     * Null until setPersisterConfig receives a file config; a later config replaces the object.
     */
    private static FilePersistor filePersistor;
    private static NetworkPersistor networkPersistor;
    /**
     * Default pattern, device zone and no app info until setConfig builds a new formatter.
     */
    private static LogFormatter formatter = new LogFormatter(null, null, new HashMap<String, String>());
    /**
     * Starts with the LoggerConstants default limits until setConfig sets others.
     */
    private static final LogAccumulator accumulator = new LogAccumulator(
            LoggerConstants.DEFAULT_COUNT_OF_LOGS_IN_MEMORY, LoggerConstants.DEFAULT_SIZE_OF_LOGS_IN_MEMORY);
    /**
     * Maps a group name to its key-value map; it is guarded by its own monitor rather than lock,
     * and groups that become empty are removed.
     */
    private static final Map<String, Map<String, String>> globalRequestParams =
            new HashMap<String, Map<String, String>>();

    private KonyLoggerCore() {
    }

    /*
        Configuration: the accumulator's limits, the formatter, then the level and the
        persistors to activate where the config gives them
    */
    public static void setConfig(LoggerConfig config) throws LoggerException {
        if (config == null)
            throw new LoggerException("Logger config is null");
        synchronized (lock) {
            // Statements already held stay held and are compared with the new limits only on the
            // next add.
            accumulator.setLimits(config.getStatementsLimit(), config.getBytesLimit());
            // The app info map is copied, so later changes to the config's map do not reach the
            // formatter.
            formatter = new LogFormatter(config.getTimeFormat(), config.getTimeZone(),
                    new HashMap<String, String>(config.getAppInfo()));
        }
        // A null level or null activation code leaves the current value unchanged instead of
        // resetting it.
        if (config.getLogLevel() != null)
            setLogLevel(config.getLogLevel());
        if (config.getActivatedPersistors() != null)
            activate(config.getActivatedPersistors(), false);
    }

    public static void setPersisterConfig(IPersistor persistor) throws LoggerException {
        if (persistor == null)
            throw new LoggerException("Persister config is null");
        synchronized (lock) {
            // A new config replaces the previous persistor object, and statements still held in
            // the accumulator go to the new one with the next batch.
            if (persistor instanceof FilePersistorConfig)
                filePersistor = new FilePersistor((FilePersistorConfig) persistor);
            else if (persistor instanceof NetworkPersistorConfig)
                networkPersistor = new NetworkPersistor((NetworkPersistorConfig) persistor);
            else if (persistor.getPersistorType() != LoggerConstants.CONSOLE_LOG_PERSISTOR)
                throw new LoggerException("Invalid persister type: " + persistor.getPersistorType());
        }
    }

    /*
        File and network persistors can only be activated once they have their config
    */
    public static void activatePersistor(int persistors) throws LoggerException {
        activate(persistors, true);
    }

    /** Turns the persistors on; a logger config's code does not wait for their configs, which follow it. */
    private static void activate(int persistors, boolean configsFirst) throws LoggerException {
        // An invalid code throws before any bit changes.
        if (!PersisterUtils.isValidActivationDeactivationCode(persistors))
            throw new LoggerException("Invalid persister activation code: " + persistors);
        synchronized (lock) {
            // With configsFirst, a code that includes file, such as 3, throws when no file config
            // exists and sets none of its bits, including console.
            if (configsFirst && (persistors & LoggerConstants.FILE_LOG_PERSISTOR) != 0 && filePersistor == null)
                throw new LoggerException("The file persister has no config");
            if (configsFirst && (persistors & LoggerConstants.NETWORK_LOG_PERSISTOR) != 0 && networkPersistor == null)
                throw new LoggerException("The network persister has no config");
            // Bits are ORed in, so activation adds to the current set: activating 2 and then 1
            // leaves 3 active.
            activePersistors |= persistors;
        }
    }

    public static void deactivatePersistor(int persistors) throws LoggerException {
        if (!PersisterUtils.isValidActivationDeactivationCode(persistors))
            throw new LoggerException("Invalid persister deactivation code: " + persistors);
        synchronized (lock) {
            // Clears only the given bits: with 7 active, deactivating 4 leaves 3. Held statements
            // stay queued, and a later flush with neither file nor network active drains them
            // without writing.
            activePersistors &= ~persistors;
        }
    }

    public static void setLogLevel(LogLevel level) throws LoggerException {
        if (level == null)
            throw new LoggerException("Log level is null");
        // The volatile write makes the new level visible to the next check on any thread, without
        // taking the lock.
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
        // The level is read once, so both comparisons use the same value. With the level at WARN
        // (5), ERROR (6) passes and INFO (3) does not.
        int current = logLevel;
        return current != LogLevel.NONE.getLogLevelValue() && level.getLogLevelValue() >= current;
    }

    /*
        Sent with each request of the network persistor
    */
    public static void setClaimsToken(String token) throws LoggerException {
        // Empty tokens are rejected too, so once a token is set it can only be replaced, never
        // cleared.
        if (token == null || token.isEmpty())
            throw new LoggerException("Claims token is null or empty");
        claimsToken = token;
    }

    /*
        Hands the held statements to the active file and network persistors
    */
    public static void flush() throws LoggerException {
        synchronized (lock) {
            // Drain and persist share the lock, so no log call can add to the accumulator between
            // them, and an empty batch returns at once.
            persist(accumulator.drain());
        }
    }

    public static void subscribeNativeLogListener(LogListener listener) throws LoggerException {
        if (listener == null)
            throw new LoggerException("Log listener is null");
        // A second subscribe replaces the first, because only one native listener is kept.
        nativeLogListener = listener;
    }

    public static void unsubscribeNativeLogListener() throws LoggerException {
        nativeLogListener = null;
    }

    /*
        The script function is called, on the script thread, with each line
    */
    public static void subscribeJSLogListener(Function listener) throws LoggerException {
        if (listener == null)
            throw new LoggerException("Log listener is null");
        // Only one script listener is kept, and a new one replaces the old.
        jsLogListener = listener;
    }

    public static void unsubscribeJSLogListener() throws LoggerException {
        jsLogListener = null;
    }

    /*
        Log methods. details holds "message" and, when known, "fileName", "className",
        "methodName", "lineNo" and "threadInfo".
    */
    public static void logTrace(String loggerName, Hashtable<Object, Object> details) throws LoggerException {
        // Each level method only fixes the level; every check happens in log.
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
        // Nulls are rejected with IllegalArgumentException rather than LoggerException, and a
        // repeated key overwrites its value.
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
            // The copy is taken under the monitor, so callers can iterate it while other threads
            // change the group.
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
                // Removing the last key drops the group, so getGlobalRequestParams then returns
                // the shared empty map.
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
        Common path of the log methods: level check, the category's statement, the console at
        once, the accumulator for file and network, then the listeners
    */
    private static void log(LogLevel level, String loggerName, Hashtable<Object, Object> details)
            throws LoggerException {
        // Null details throw even when the level would have filtered the statement out.
        if (details == null)
            throw new LoggerException("Log details are null");
        // Filtered statements return before any lock is taken or any category logger is created.
        if (!logLevelsCheck(level))
            return;

        // A null or empty name shares the DEFAULT_TAG category.
        String tag = (loggerName == null || loggerName.isEmpty()) ? LoggerConstants.DEFAULT_TAG : loggerName;
        String line;
        synchronized (lock) {
            CategoryLogger category = categoryLoggers.get(tag);
            if (category == null) {
                category = new CategoryLogger(tag);
                categoryLoggers.put(tag, category);
            }
            LogStatement statement = category.createStatement(level, details);
            // The line is stored on the statement for the file persistor and kept in a local for
            // the listeners after the lock.
            line = statement.line = formatter.format(statement);
            // The console gets each line at once, while file and network only get the batch that
            // this add completes, so a statement may wait for a later add or a flush.
            if ((activePersistors & LoggerConstants.CONSOLE_LOG_PERSISTOR) != 0)
                consolePersistor.write(level, tag, line);
            // Statements are queued only while file or network is active; those logged while both
            // are off never reach either.
            if ((activePersistors & (LoggerConstants.FILE_LOG_PERSISTOR | LoggerConstants.NETWORK_LOG_PERSISTOR)) != 0)
                persist(accumulator.add(statement));
        }

        // Each listener field is read once into a local, so a concurrent unsubscribe cannot make
        // it null between the check and the call.
        LogListener listener = nativeLogListener;
        if (listener != null) {
            try {
                // Called outside the lock; an exception from the listener is written to the
                // internal log and not passed to the caller.
                listener.onLog(line);
            } catch (Exception listenerError) {
                LoggerUtils.log("Error in log listener : " + listenerError.getMessage());
            }
        }
        Function jsListener = jsLogListener;
        // The script listener is scheduled with the line through executeAsync instead of being
        // called in place.
        if (jsListener != null)
            jsListener.executeAsync(new Object[]{line});
    }

    /*
        A batch from the accumulator (null: none yet) to the active file and network persistors
    */
    private static void persist(List<LogStatement> batch) throws LoggerException {
        // Null means the accumulator is still below both limits.
        if (batch == null || batch.isEmpty())
            return;
        // An active persistor without a config is skipped, so its share of the batch is dropped.
        if ((activePersistors & LoggerConstants.FILE_LOG_PERSISTOR) != 0 && filePersistor != null) {
            List<String> lines = new ArrayList<String>();
            for (LogStatement statement : batch)
                lines.add(statement.line);
            // The file persistor gets the formatted lines, and the network persistor gets JSON
            // built from the same statements, so both see the same batch.
            filePersistor.write(lines);
        }
        if ((activePersistors & LoggerConstants.NETWORK_LOG_PERSISTOR) != 0 && networkPersistor != null) {
            List<JSONObject> statements = new ArrayList<JSONObject>();
            // All statements are encoded before sending: one failure throws, and the network gets
            // none of the batch, while the file has already been written.
            try {
                for (LogStatement statement : batch)
                    statements.add(formatter.toJSON(statement));
            } catch (org.json.JSONException e) {
                throw new LoggerException("Cannot encode statements: " + e.getMessage());
            }
            // claimsToken is read at send time and may still be null.
            networkPersistor.send(statements, claimsToken);
        }
    }
}
