package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;
import com.wellato.logger.UserHelperClasses.LoggerConfig;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/* This is the punch point from application to KonyLogger Core
Ie. KonyNativeFacade has all callable methods from Native application*/
public final class KonyNativeFacade {

    private String _loggerName;
    /**
     * Extra stack frames to skip when locating the caller in getDictionary; starts at 0 and can
     * only be raised.
     */
    private int indirectionLevel = 0;

    /*
    * Not callable from the application.
    * */
    private KonyNativeFacade(){
    }

    /**
     *
     * @param CategoryName name of category for which logger object is to be created
     * @param context Context of application, which is going to be used for
     *                Internal configurations of Logger Plugin.
     */
    public KonyNativeFacade(String CategoryName, Context context){
        // Errors are logged rather than thrown, so a constructor failure still yields an object,
        // possibly with a null logger name.
        try {
            /*
                Should be Unique Name. Can be Package Name of Class.
            */
            this._loggerName = CategoryName;

            /*
                Set the application Context if it is not set yet
            */
            if (LoggerGlobals.getAppContext() == null && context != null) {
                LoggerGlobals.setAppContext(context);
                /*
                    Setting default config to persist the logs to file
                */
                KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
            }
        } catch (Exception Error){
            LoggerUtils.log("Error in creating logger instance: " + Error.getMessage());
        }
    }

    /**
     * @param CategoryName Name of category for which logger object is to be created
     * @param loggerConfig Configuration Object which have has list of persisters and other configurations
     * @param context Context of application, which is going to be used for
     *                Internal configurations of Logger Plugin.
     */
    public KonyNativeFacade(String CategoryName,LoggerConfig loggerConfig,Context context) {
        /*
            Default Construction of
            Core object
        */
        this(CategoryName, context);

        /*
            After the default construction, set the config.
        */
        this.setConfig(loggerConfig);
    }

    /**
     *
     * @param loggerConfig Configuration Object which have has list of persisters and other configurations
     */
    public static void setConfig(LoggerConfig loggerConfig){
        try{
            /*
                Calling the setConfig with the Config value
            */
            if (null != loggerConfig) {
                KonyLoggerCore.setConfig(loggerConfig);

                /*
                 * Invoking setPersisterConfig for each persister included in the configured
                 * PersistorList
                 */
                if (loggerConfig.getPersistorList() != null) {
                    // Persistors are applied in list order after the core config, each through
                    // setPersisterConfig, which skips null entries.
                    for (IPersistor persistor : loggerConfig.getPersistorList()) {
                        setPersisterConfig(persistor);
                    }
                }
                LoggerUtils.log("Logger config is set");
            }
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in setting config: " + OtherError.getMessage());
        }
    }

    public static void activatePersistors(int persistors) {
        try {
            if (PersisterUtils.isValidActivationDeactivationCode(persistors))
                KonyLoggerCore.activatePersistor(persistors);
        } catch (LoggerException ex) {
            LoggerUtils.handleException(ex);
        } catch (Exception e) {
            LoggerUtils.log("Error in activatePersistors : " + e.getMessage());
        }
    }

    public static void deactivatePersistors(int persistors) {
        try {
            if (PersisterUtils.isValidActivationDeactivationCode(persistors))
                KonyLoggerCore.deactivatePersistor(persistors);
        } catch (LoggerException ex) {
            LoggerUtils.handleException(ex);
        } catch (Exception e) {
            LoggerUtils.log("Error in deactivatePersistors : " + e.getMessage());
        }
    }

    // 4 is the network persistor's activation code
    public static void setLogLevelAndActivateNetworkPersistor(String logLevel){
        logLevel = logLevel.toUpperCase(Locale.US);
        try {
            // "OFF" is not matched against the enum; it turns off network persisting and sets
            // level NONE.
            if (logLevel.equals("OFF")) {
                deactivatePersistors(4);
                setLogLevel(LogLevel.NONE);
            }
            else if (getLogLevel() != LogLevel.valueOf(logLevel).getLogLevelValue()) {
                setLogLevel(LogLevel.valueOf(logLevel));
                activatePersistors(4);
            } else {
                activatePersistors(4);
            }
        } catch (IllegalArgumentException ex) {
            LoggerUtils.log(logLevel + " passed as an argument is an invalid log level");
        }
    }

    /*
        NATIVE METHODS
    *
        Log level methods, which can be used for logging some information to persisters
        @param logDetails Contains User Description and other Free Text Strings
     */
    public void logTrace(String logDetails){
        // The level check comes before building the dictionary so filtered calls skip the stack
        // trace capture.
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE))
            return;
        try{
            /*
                1) Create a Dictionary which would have the user's message,
                caller details from the stack trace and Thread Info
            */
            Hashtable<Object,Object> params = getDictionary(logDetails);

            KonyLoggerCore.logTrace(_loggerName,params);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logTrace : " + OtherError.getMessage());
        }
    }

    public void logPerf(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.PERF))
            return;
        try {
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logPerf(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logPerf : " + OtherError.getMessage());
        }
    }

    public void logWarning(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.WARN))
            return;
        try {
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logWarning(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logWarning : " + OtherError.getMessage());
        }
    }

    public void logError(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR))
            return;
        try{
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logError(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logError : " + OtherError.getMessage());
        }
    }

    public void logFatal(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL))
            return;
        try {
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logFatal(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logFatal : " + OtherError.getMessage());
        }
    }

    public void logDebug(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG))
            return;
        try{
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logDebug(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logDebug : " + OtherError.getMessage());
        }
    }

    public void logInfo(String logDetails){
        /*
            1) Create a Dictionary which would have the user's message,
            caller details from the stack trace and Thread Info
        */
        if(!KonyLoggerCore.logLevelsCheck(LogLevel.INFO))
            return;
        try{
            Hashtable<Object,Object> details = getDictionary(logDetails);
            KonyLoggerCore.logInfo(_loggerName,details);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in logInfo : " + OtherError.getMessage());
        }
    }

    public static void setPersisterConfig(IPersistor iPersistor){
        if(iPersistor != null){
            try {
                KonyLoggerCore.setPersisterConfig(iPersistor);
            } catch (LoggerException Error) {
                LoggerUtils.handleException(Error);
            } catch (Exception OtherError){
                LoggerUtils.log("Error in setPersisterConfig : " + OtherError.getMessage());
            }
        }
    }

    public static void flush(){
        try {
            KonyLoggerCore.flush();
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in flush : " + OtherError.getMessage());
        }
    }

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
     * A null level is passed straight to the core; any resulting error is logged, not thrown.
     */
    public static void setLogLevel(LogLevel logLevel){
        try {
            KonyLoggerCore.setLogLevel(logLevel);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in setLogLevel : " + OtherError.getMessage());
        }
    }

    /**
     * Returns 0 when the core throws, which callers cannot tell apart from a real level value of
     * 0.
     */
    public static int getLogLevel(){
        try {
            return KonyLoggerCore.getLogLevel();
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in getLogLevel : " + OtherError.getMessage());
        }
        return 0;
    }

    /*
        Methods specific for Indirection of logging
    */
    /**
     *
     * @param indirectionLevel Number of Indirections in the stack trace to be cleared after the
     *                         logger method is invoked. For Native layer, this value will 0.
     */
    public void setIndirectionLevel(int indirectionLevel){
        if(indirectionLevel>0)
            this.indirectionLevel = indirectionLevel;
    }

    /*
        Returns the indirection level used to locate the caller in the stack trace
    */
    public int getIndirectionLevel(){
        return this.indirectionLevel;
    }

    /**
     * Replaces the global context unconditionally and reapplies the default file persister config.
     */
    public static void setContext(Context context){
        LoggerGlobals.setAppContext(context);
        /*
            Setting default config to persist the logs to file
        */
        KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
    }

    public static void subscribeLogListener(LogListener nativeLogListener){
        try {
            KonyLoggerCore.subscribeNativeLogListener(nativeLogListener);
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in subscribeLogListener : " + OtherError.getMessage());
        }
    }

    public static void unsubscribeLogListener(){
        try {
            KonyLoggerCore.unsubscribeNativeLogListener();
        } catch (LoggerException Error) {
            LoggerUtils.handleException(Error);
        } catch (Exception OtherError){
            LoggerUtils.log("Error in unsubscribeLogListener : " + OtherError.getMessage());
        }
    }

    /*
    * private Utility function to populate all Log Details.
    *
    * */
    private Hashtable<Object,Object> getDictionary(String Description){
        Hashtable<Object,Object> logDetails = new Hashtable<Object,Object>();
        /*
            1) Set the message and the caller's Stack trace information
        */
        logDetails.put("message",Description);

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 4 skips the frames from getStackTrace down to this class's log method to reach the
        // native caller. indirectionLevel adds frames for wrappers, so a value of 1 reads
        // stackTrace[5]. Adding a call layer between the public log method and here shifts the
        // result by one frame.
        int stackTraceLengthIndex = 4 + indirectionLevel; // Index from Native user Layer
        // On a shorter stack, caller fields are left out entirely rather than filled with
        // placeholders.
        if(stackTrace.length > (stackTraceLengthIndex)) {
            StackTraceElement stackTraceElement = stackTrace[stackTraceLengthIndex];
            // File name can be null for frames without debug info; an empty string is stored
            // instead, because Hashtable rejects null values.
            logDetails.put("fileName",stackTraceElement.getFileName() == null ? "" : stackTraceElement.getFileName());
            logDetails.put("className",stackTraceElement.getClassName());
            logDetails.put("methodName",stackTraceElement.getMethodName());
            // Line number is stored as an Integer and may be negative when unknown or native.
            logDetails.put("lineNo",stackTraceElement.getLineNumber());
        }

        /*
            2) Get the Thread Information for the execution
        */
        logDetails.put("threadInfo", Thread.currentThread().toString());
        return logDetails;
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
    public static Map<String, String> getGlobalRequestParams(String group){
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
    public static void removeGlobalRequestParam(String group, String key){
        try {
            KonyLoggerCore.removeGlobalRequestParam(group, key);
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in removeGlobalRequestParam : " + OtherError.getMessage());
        }
    }

    /*
     * Resets all global request parameters.
     */
    public static void resetGlobalRequestParams(){
        try {
            KonyLoggerCore.resetGlobalRequestParams();
        } catch (Exception OtherError) {
            LoggerUtils.log("Error in resetGlobalRequestParams : " + OtherError.getMessage());
        }
    }
}
