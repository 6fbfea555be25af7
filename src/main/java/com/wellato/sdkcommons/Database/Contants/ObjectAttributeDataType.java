/*
 * Lists the column data types and converts them to and from the type names written into the
 * database. Parsing and rendering are not inverses: several constants share one rendered name, and
 * some constants are never produced by parsing.
 */
package com.wellato.sdkcommons.Database.Contants;

import java.util.Locale;

/**
 *
 * ObjectAttributeDataType is a constant that provides the data types used by the database object column.
 **/
public enum ObjectAttributeDataType {
    INTEGER,
    NUMBER,
    BOOLEAN,
    TEXT,
    STRING,
    BLOB,
    BINARY,
    REAL,
    NUMERIC,
    DATE,
    NULL;

    /**
     * Matching ignores case. "NUMBER" gives NUMERIC and "BINARY" gives BLOB. Any unmatched string
     * gives the TEXT default, including "TEXT" and "STRING". So NUMBER, BINARY and STRING are
     * never returned here. A null argument fails at toUpperCase with a NullPointerException.
     */
    public static ObjectAttributeDataType dataTypeFromString(String dataType) {
        ObjectAttributeDataType dataTypeObject = TEXT;
        // A fixed English locale keeps the upper-casing independent of the device's default
        // locale, so "integer" still becomes "INTEGER" where locale-specific case rules differ.
        switch (dataType.toUpperCase(Locale.ENGLISH)) {
            case "INTEGER":
                dataTypeObject = INTEGER;
                break;
            case "NUMERIC":
            case "NUMBER":
                dataTypeObject = NUMERIC;
                break;
            case "BLOB":
            case "BINARY":
                dataTypeObject = BLOB;
                break;
            case "REAL":
                dataTypeObject = REAL;
                break;
            case "BOOLEAN":
                dataTypeObject = BOOLEAN;
                break;
            case "NULL":
                dataTypeObject = NULL;
                break;
            case "DATE":
                dataTypeObject = DATE;
                break;
        }
        return dataTypeObject;
    }

    /**
     * Maps the data type to the column type name used in the database.
     *
     * @return Returns the type of the column.
     */
    @Override
    public String toString() {
        // All eleven constants have a branch, so the "TEXT" initial value is never left in place
        // for them. BOOLEAN renders as "NUMERIC", so dataTypeFromString(BOOLEAN.toString()) yields
        // NUMERIC, not BOOLEAN.
        String objString = "TEXT";

        if (this.equals(INTEGER)) {
            objString = "INTEGER";
        } else if (this.equals(NUMBER) || this.equals(NUMERIC) || this.equals(BOOLEAN)) {
            objString = "NUMERIC";
        } else if (this.equals(TEXT) || this.equals(STRING)) {
            objString = "TEXT";
        } else if (this.equals(BLOB) || this.equals(BINARY)) {
            objString = "BLOB";
        } else if (this.equals(REAL)) {
            objString = "REAL";
        } else if (this.equals(DATE)) {
            objString = "DATE";
        } else if (this.equals(NULL)) {
            objString = "NULL";
        }
        return objString;
    }
}
