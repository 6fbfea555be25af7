/*
 * Holds string constants only: the calendar widget's state keys, plus upper-case aliases that
 * point at the same strings, so either name reads or writes the same entry.
 */
package com.solvavo.api.ui;

/**
 * The property keys of the calendar widget (WidgetState): those of WidgetFactory's default table,
 * and the keys under which the calendar's views report the date they show (DataSource.updateState).
 */
public interface TouchEvents {
    String calendarIconKey = "calendarIcon";
    String dateFormatKey = "dateFormat";
    String dayKey = "day";
    String hourKey = "hour";
    String minuteKey = "minute";
    String monthKey = "month";
    String placeholderKey = "placeholder";
    String secondKey = "second";
    String viewTypeKey = "viewType";
    String yearKey = "year";
    /** {day, month (1-12), year, hour, minute, second}. */
    String dateComponentsKey = "dateComponents";
    String formattedDateKey = "formattedDate";
    /** {day, month (1-12), year}: the first and the last date that the dialog lets the user pick. */
    String validStartDateKey = "validStartDate";
    String validEndDateKey = "validEndDate";
    String onSelectionKey = "onSelection";

    /**
     * Each alias holds the very string of its key, so DAY and dayKey address one entry; DATE_TEXT
     * and FORMATTED_DATE both mean formattedDate.
     */
    String DAY = dayKey;
    String MONTH = monthKey;
    String YEAR = yearKey;
    /** Reported with the view's SimpleDateFormat. */
    String DATE_FORMAT = dateFormatKey;
    String DATE_TEXT = formattedDateKey;
    String FORMATTED_DATE = formattedDateKey;
    String DATE_COMPONENTS = dateComponentsKey;
}
