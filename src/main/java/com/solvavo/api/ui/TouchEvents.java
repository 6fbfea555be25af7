package com.solvavo.api.ui;

/**
 * The property keys of the calendar widget that WidgetFactory's default table uses.
 */
public class TouchEvents {
    public static final String calendarIconKey = "calendarIcon";
    public static final String dateFormatKey = "dateFormat";
    public static final String dayKey = "day";
    public static final String hourKey = "hour";
    public static final String minuteKey = "minute";
    public static final String monthKey = "month";
    public static final String placeholderKey = "placeholder";
    public static final String secondKey = "second";
    public static final String viewTypeKey = "viewType";
    public static final String yearKey = "year";
}
