/*
 * Plain constants that the database helper and the sync task pass to choose which of an object's
 * tables a query names.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * The three tables of each object: Main holds the records, Original the copy of a record from
 * before its first local change, History one row per local change still to upload.
 */
public enum TableType {
    Main,
    Original,
    History
}
