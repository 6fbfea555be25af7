/*
 * Lists the binding types a value can carry in a statement.
 */
package com.wellato.sdkcommons.Database;

/**
 * How a bound value is given to SQLite: as text, an integer, a real, a blob, or NULL (SQLDEFAULT).
 */
public enum KNYSQLType {
    SQLTEXT,
    SQLINT,
    SQLREAL,
    SQLBLOB,
    SQLDEFAULT
}
