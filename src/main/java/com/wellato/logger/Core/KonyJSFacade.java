package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/*
    Exposes all public methods of KonyLoggerCore.
    This layer is introduces as purpose of natively implemented various interfaces
    of LoggerConfig for accepting Logger configuration
*/
public final class KonyJSFacade {

    private String _loggername;

    /**
     * Only the first construction, the one that sets the context, sets a default
     * FilePersistorConfig, so a JS logger made after setConfig keeps the configured file persister.
     */
    private KonyJSFacade(){
        /*
          Set the application Context for the first time
        */
        if(LoggerGlobals.getAppContext()==null) {
            LoggerGlobals.setAppContext(KonyMain.getAppContext());

            /*
                Setting default config to persist the logs to file
                Specifically for JS Layer to have same behaviour for Native And JS both.
            */
            KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
        }

    }

    /**
     * The name is stored as given; a null name is passed on to every log call unchanged.
     */
    public KonyJSFacade(String loggerName){

        this();

        /*
            Set the logger name from here
        */
        this._loggername = loggerName;

    }

    public KonyJSFacade(String loggerName,Hashtable<Object,Object> Config){

        // Chaining through this(loggerName) means the default file persister is set before the
        // caller's config, so config persistors given here are applied after the default.
        this(loggerName);

        /*
            Set Config via this constructor
        */

        this.setConfig(Config);
    }

    /**
     * Applies the converted logger config first, then each entry under "persistors" in order. A
     * null Config still reaches the converter; only the persistor loop is skipped.
     */
    public static void setConfig(Hashtable<Object,Object> Config){
        try{
            KonyLoggerCore.setConfig(JSFacadeToCustomClassConverters.getLoggerConfig(Config));
            LoggerUtils.log("Logger Config Setting Done");
            if(Config!=null && Config.get("persistors")!=null){
                // The value under "persistors" must be a Vector of Hashtables; anything else
                // throws ClassCastException, which is logged by the generic catch after the main
                // config has already been applied.
                for (Hashtable<Object, Object> objects : (Vector<Hashtable<Object, Object>>) Config.get("persistors")) {
                    setPersisterConfig(objects);
                }
            }
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in setConfig : " + OtherError.getMessage());
        }
    }

    /**
     * A null persister config is ignored silently with nothing logged.
     */
    public static void setPersisterConfig(Hashtable<Object,Object> persisterConfig){
        if(persisterConfig != null){
            try{
                KonyLoggerCore.setPersisterConfig(JSFacadeToCustomClassConverters.getPersistorConfig(persisterConfig));
                LoggerUtils.log("Persister Config Setting Done");
            } catch (LoggerException Error) {
                LoggerUtils.handleException(Error);
            } catch (Exception OtherError){
                LoggerUtils.log("Error in setPersisterConfig : " + OtherError.getMessage());
            }
        }
    }

    /**
     * Codes failing the validity check are dropped without any message; only valid codes reach the
     * core.
     */
    public static void activatePersistors(int persistors){
        try{
            if(PersisterUtils.isValidActivationDeactivationCode(persistors))
                KonyLoggerCore.activatePersistor(persistors);
        } catch (LoggerException Error){
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in activatePersistors : " + OtherError.getMessage());
        }
    }

    public static void deactivatePersistors(int persistors){
        try{
            if(PersisterUtils.isValidActivationDeactivationCode(persistors))
                KonyLoggerCore.deactivatePersistor(persistors);
        } catch (LoggerException Error){
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in deactivatePersistors : " + OtherError.getMessage());
        }
    }

    /**
     * The int is mapped to a LogLevel enum before use; an out-of-range value surfaces as a
     * LoggerException and the level is left unchanged.
     */
    public static void setLogLevel(int LogLevel){
        try{
            LogLevel logLevel = LogLevelUtils.validateAndGet(LogLevel);
            KonyLoggerCore.setLogLevel(logLevel);
            // Logs the raw int the caller passed, not the enum name.
            LoggerUtils.log("LogLevel set  to " + LogLevel);
        } catch (LoggerException Error){
            LoggerUtils.handleException(Error);
        }
    }

    /**
     * Reads the core field directly with no exception handling, unlike the native facade's getter.
     */
    public static int getLogLevel(){
        return KonyLoggerCore.logLevel;
    }

    /**
     * Null or empty tokens are ignored, so this cannot be used to clear a token.
     */
    public static void setClaimsToken(String claimToken) {
        if (claimToken != null && !claimToken.isEmpty()) {
            try{
                KonyLoggerCore.setClaimsToken(claimToken);
            } catch (LoggerException Error) {
                LoggerUtils.handleException(Error);
            }
        }
    }

    /**
     * The level check runs before the dictionary is touched, so filtered messages leave the
     * caller's table unmodified.
     */
    public void logTrace(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logTrace(_loggername,logDetails);
        } catch (Throwable Error) {
            // Trace, perf, warning, error and fatal catch Throwable and print to stdout, while
            // debug and info catch only LoggerException, so other runtime errors there reach the
            // JS caller.
            System.out.println("Exception in [KonyJSFacade] [logTrace]");
        }
    }

    public void logPerf(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.PERF))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logPerf(_loggername,logDetails);
        } catch (Throwable Error) {
            System.out.println("Exception in [KonyJSFacade] [logPerf]");
        }
    }

    public void logWarning(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.WARN))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logWarning(_loggername,logDetails);
        } catch (Throwable Error) {
            System.out.println("Exception in [KonyJSFacade] [logWarning]");
        }
    }

    public void logError(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logError(_loggername,logDetails);
        } catch (Throwable Error) {
            System.out.println("Exception in [KonyJSFacade] [logError]");
        }
    }

    public void logFatal(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logFatal(_loggername,logDetails);
        } catch (Throwable Error) {
            System.out.println("Exception in [KonyJSFacade] [logFatal]");
        }
    }

    public void logDebug(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logDebug(_loggername,logDetails);
        } catch (LoggerException Error){
            LoggerUtils.handleException(Error);
        }
    }

    public void logInfo(Hashtable<Object,Object> logDetails){
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.INFO))
            return;
        try{
            /*
                1) Add the thread details to the user's dictionary
            */
            updateDictionary(logDetails);
            /*
            2) Pass it to KonyLoggerCore
            */
            KonyLoggerCore.logInfo(_loggername,logDetails);
        } catch (LoggerException Error){
            LoggerUtils.handleException(Error);
        }
    }

    /**
     * Swallows every Throwable, Errors included, so a failed flush is only visible on stdout.
     */
    public static void flush(){
        try{
            KonyLoggerCore.flush();
        } catch (Throwable Error) {
            System.out.println("Exception in [KonyJSFacade] [flush]");
        }
    }

    /**
     * Replaces the global context unconditionally, even if one is already set, and reapplies the
     * default file persister config.
     */
    public static void setContext(Context context){
        LoggerGlobals.setAppContext(context);
        /*
            Setting default config to persist the logs to file
            Specifically for JS Layer to have same behaviour for Native And JS both.
        */
        KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
    }

    /**
     * Only one JS listener is registered via the core; replacement or stacking behavior is decided
     * by KonyLoggerCore.
     */
    public static void subscribeLogListener(Function luaCallback){
        try {
            KonyLoggerCore.subscribeJSLogListener(luaCallback);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in subscribeLogListener : " + OtherError.getMessage());
        }
    }

    public static void unsubscribeLogListener(){
        try {
            KonyLoggerCore.unsubscribeJSLogListener();
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in unsubscribeLogListener : " + OtherError.getMessage());
        }
    }

    /**
     * Mutates the caller's table in place; a null table throws NullPointerException, caught by the
     * calling log method. Any existing "threadInfo" entry is overwritten with the fixed string
     * "JSThread".
     */
    private static void updateDictionary(Hashtable<Object,Object> logDetails){
        /*
            Set the Thread Information
        */
        logDetails.put("threadInfo", "JSThread");
    }


    /*
     *  Adds a key-value pair to the global request parameters for the specified group.
     *
     * @param group The request group identifier.
     * @param key   The parameter key.
     * @param value The parameter value.
     */
    public static void setGlobalRequestParam(String group, String key, String value) {
        try {
            KonyLoggerCore.setGlobalRequestParam(group, key, value);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in setGlobalRequestParam : " + OtherError.getMessage());
        }
    }

    /*
     * Returns all global request parameters for the specified group.
     *
     * @param group The request group identifier.
     * @return A map of key-value pairs for the specified group, or null on error.
     */
    public static Map<String, String> getGlobalRequestParams(String group) {
        // Returns null rather than an empty map when the core throws, so callers must null-check.
        try {
            return KonyLoggerCore.getGlobalRequestParams(group);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in getGlobalRequestParams : " + OtherError.getMessage());
            return null;
        }
    }

    /*
     * Removes a global request parameter for the specified group.
     *
     * @param group The request group identifier.
     * @param key   The parameter key.
     */
    public static void removeGlobalRequestParam(String group, String key) {
        try {
            KonyLoggerCore.removeGlobalRequestParam(group, key);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in removeGlobalRequestParam : " + OtherError.getMessage());
        }
    }

    /*
     * Resets all global request parameters.
     */
    public static void resetGlobalRequestParams() {
        try {
            KonyLoggerCore.resetGlobalRequestParams();
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in resetGlobalRequestParams : " + OtherError.getMessage());
        }
    }
}
