/*
 * Formats elapsed wall-clock time for log messages.
 */
package com.wellato.sdkcommons.CommonUtility;

public class KNYPerformanceUtils {

    /** The time since the start (System.currentTimeMillis), as "N ms". */
    public static String getElapsedTimeSince(long startTime) {
        return (System.currentTimeMillis() - startTime) + " ms";
    }
}
