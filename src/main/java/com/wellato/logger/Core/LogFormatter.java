/*
 * Builds both renderings of a statement from its time, level, logger name and details, with the
 * line time and the network time in one shared zone. SimpleDateFormat is not thread-safe, so
 * format and toJSON are synchronized on the instance. An absent detail key drops its bracket or
 * its part, and whole doubles print without a fraction.
 */
package com.wellato.logger.Core;

import com.wellato.logger.Constants.LoggerConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Makes the line of a statement for the console, the file and the listeners:
 * "TIME LEVEL [logger] [className.methodName(fileName:lineNo)] [threadInfo] message", leaving out
 * the details that are missing; and its JSON object for the network, with the time in
 * LoggerConstants.NETWORK_TIMEFORMAT and the app's details.
 */
final class LogFormatter {
    static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final SimpleDateFormat lineTime;
    private final SimpleDateFormat networkTime;
    private final Map<String, String> appInfo;

    /**
     * @param timeFormat a SimpleDateFormat pattern, or null for DEFAULT_TIME_FORMAT
     * @param timeZone   an offset such as "+05:30", or null for the device's zone
     */
    LogFormatter(String timeFormat, String timeZone, Map<String, String> appInfo) {
        // "+05:30" becomes GMT+05:30, and a string TimeZone cannot parse silently yields GMT.
        TimeZone zone = timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT" + timeZone);
        // Locale.US keeps digits and month or day names the same on every device.
        lineTime = new SimpleDateFormat(timeFormat == null ? DEFAULT_TIME_FORMAT : timeFormat, Locale.US);
        lineTime.setTimeZone(zone);
        // The network time always uses the fixed pattern, whatever timeFormat is, but in the same
        // zone.
        networkTime = new SimpleDateFormat(LoggerConstants.NETWORK_TIMEFORMAT, Locale.US);
        networkTime.setTimeZone(zone);
        // The map is kept as given, and the core always passes a fresh copy.
        this.appInfo = appInfo;
    }

    synchronized String format(LogStatement statement) {
        StringBuilder line = new StringBuilder();
        line.append(lineTime.format(new Date(statement.time))).append(' ').append(statement.level.name());
        line.append(" [").append(statement.loggerName).append("] ");
        Object className = statement.details.get(LoggerConstants.LOG_FORMAT_CLASSNAME);
        // Method, file and line only appear inside the class bracket, so without className they
        // are left out. With className Cart, methodName load and lineNo 12.0, the line gets
        // "[Cart.load(:12)] ".
        if (className != null) {
            line.append('[').append(className);
            Object methodName = statement.details.get(LoggerConstants.LOG_FORMAT_METHODNAME);
            if (methodName != null)
                line.append('.').append(methodName);
            Object fileName = statement.details.get(LoggerConstants.LOG_FORMAT_FILENAME);
            Object lineNo = statement.details.get(LoggerConstants.LOG_FORMAT_LINENO);
            if (fileName != null || lineNo != null) {
                line.append('(').append(fileName == null ? "" : fileName);
                if (lineNo != null)
                    line.append(':').append(text(lineNo));
                line.append(')');
            }
            line.append("] ");
        }
        Object threadInfo = statement.details.get(LoggerConstants.LOG_FORMAT_THREAD_INFO);
        if (threadInfo != null)
            line.append('[').append(threadInfo).append("] ");
        // A missing message prints as "null", because String.valueOf is applied to the absent
        // value.
        line.append(text(statement.details.get(LoggerConstants.LOG_FORMAT_MESSAGE)));
        return line.toString();
    }

    synchronized JSONObject toJSON(LogStatement statement) throws JSONException {
        JSONObject json = new JSONObject();
        // The fixed keys are put first, so a detail or app info entry with the same name
        // overwrites them.
        json.put("time", networkTime.format(new Date(statement.time)));
        json.put(LoggerConstants.LOGLEVEL_KEY, statement.level.name());
        json.put("logger", statement.loggerName);
        // Every detail value becomes text, numbers included, with whole doubles shortened.
        for (Map.Entry<Object, Object> detail : statement.details.entrySet())
            json.put(String.valueOf(detail.getKey()), text(detail.getValue()));
        // App info is added to the object of every statement.
        for (Map.Entry<String, String> info : appInfo.entrySet())
            json.put(info.getKey(), info.getValue());
        return json;
    }

    /*
        Whole numbers (a script's line numbers come as doubles) without a fraction
    */
    private static String text(Object value) {
        // 42.0 gives "42", while 42.5 stays "42.5"; integers and other types go through
        // String.valueOf.
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value))
            return String.valueOf(((Double) value).longValue());
        return String.valueOf(value);
    }
}
