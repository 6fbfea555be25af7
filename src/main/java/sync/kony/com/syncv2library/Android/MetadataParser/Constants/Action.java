/*
 * A plain enum with no fields; its declaration order gives CREATE ordinal 0, UPDATE 1 and DELETE
 * 2.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * What the DDL for an object does to its tables.
 */
public enum Action {
    CREATE,
    UPDATE,
    DELETE
}
