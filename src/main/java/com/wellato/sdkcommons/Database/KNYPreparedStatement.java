/*
 * Base class for prepared statements, which keeps the SQL text the same for all kinds.
 */
package com.wellato.sdkcommons.Database;

/**
 * A SQL statement with "?" placeholders; the subclass holds the values bound to them.
 */
public abstract class KNYPreparedStatement {
    private final String query;

    protected KNYPreparedStatement(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
