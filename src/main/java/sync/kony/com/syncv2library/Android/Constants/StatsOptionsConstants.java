/*
 * FALSE is declared first, so its ordinal is 0 and TRUE's is 1.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * Values of the getSyncStats sync option.
 */
public enum StatsOptionsConstants {
    FALSE,
    TRUE
}
