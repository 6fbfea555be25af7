/*
 * Pairs a SQL statement with its bound values and their types; the builders produce it and the
 * database helper consumes it.
 */
package com.wellato.sdkcommons.Database;

import android.util.Pair;

import java.util.ArrayList;

/**
 * A statement with its values in placeholder order, each with the SQL type it is bound as.
 */
public class KNYCUDPreparedStatement extends KNYPreparedStatement {
    /**
     * Each pair's position has to line up with the matching "?" in the query.
     */
    private final ArrayList<Pair<KNYSQLType, Object>> valuesWithType;

    public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
        super(query);
        this.valuesWithType = valuesWithType;
    }

    public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType() {
        return valuesWithType;
    }
}
