/*
 * Builds a parameterized SELECT statement. The SQL text is assembled in clause order: projection,
 * FROM, where, ORDER BY, then LIMIT/OFFSET. The where values come first and the limit and offset
 * are appended after them, so the bound values follow the same order as the placeholders. Failures
 * are logged; database errors pass through unchanged and other runtime errors are wrapped with
 * code 2902.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SELECT of the projection columns (all when none), with the where condition, the order (one
 * column to "ASC" or "DESC" per map) and the limit and offset, bound last.
 */
public class KNYReadPreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    KNYReadPreparedStatementBuilder(String tableName) {
        super(tableName);
        _queryPrefix = "SELECT ";
    }

    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            if (!skipValidation()) {
                validateListOfMaps(_whereConditionMap);
                validateListOfMaps(_likeConditionMap);
                validateProjectionColumns(_projectionColumns);
            }
            StringBuilder query = new StringBuilder(_queryPrefix);
            // A null or empty projection selects all columns.
            if (_projectionColumns == null || _projectionColumns.isEmpty()) {
                query.append("* ");
            } else {
                for (int i = 0; i < _projectionColumns.size(); i++) {
                    // ["id", "name"] becomes "[id], [name] ".
                    query.append(i == 0 ? "[" : ", [").append(_projectionColumns.get(i)).append(']');
                }
                query.append(' ');
            }
            query.append("FROM [").append(_tableName).append("] ").append(buildWhereCondition());
            if (_orderByMap != null && !_orderByMap.isEmpty()) {
                String delim = "ORDER BY ";
                for (HashMap<String, Object> order : _orderByMap) {
                    // HashMap iteration order is not insertion order, so a map with several
                    // columns sorts them in no fixed order.
                    for (Map.Entry<String, Object> column : order.entrySet()) {
                        // Anything other than "DESC", in any case, sorts ascending, including a
                        // null value, which String.valueOf turns into "null".
                        boolean descending = "DESC".equalsIgnoreCase(String.valueOf(column.getValue()));
                        query.append(delim).append('[').append(column.getKey()).append(descending ? "] DESC" : "] ASC");
                        // After the first column the delimiter becomes a comma, so entries from
                        // all maps share one ORDER BY clause.
                        delim = ", ";
                    }
                }
                query.append(' ');
            }
            ArrayList<Pair<KNYSQLType, Object>> values = getPreparedStatementValues();
            // Integer.MAX_VALUE means no limit; otherwise limit 10 and offset 20 add "LIMIT ?
            // OFFSET ?" with 10 and 20 bound after the where values.
            if (_limit != Integer.MAX_VALUE) {
                query.append("LIMIT ? OFFSET ? ");
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, _limit));
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, _offsetForLimit));
            }
            _statement = new KNYCUDPreparedStatement(query.toString(), values);
        } catch (KNYDatabaseException dbException) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error : " + dbException.getMessage());
            throw dbException;
        } catch (RuntimeException e) {
            KNYLoggerUtility.getSharedInstance().logError("Building of query failed: Error :" + e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
        }
        return _statement;
    }
}
