/*
 * One constant, Select; no other statement kind is listed.
 */
package sync.kony.com.syncv2library.Android.Database;

/**
 * The statements KSQueryBuilder builds.
 */
public enum KSSQLQueryType {
    Select
}
