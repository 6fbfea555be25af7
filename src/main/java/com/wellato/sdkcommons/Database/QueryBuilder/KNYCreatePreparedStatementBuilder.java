/*
 * Produces INSERT or INSERT OR REPLACE statements from either a single-row insert values map or an
 * already-built bulk builder, wrapping the result in a KNYCUDPreparedStatement. The condition,
 * order, projection, update and limit setters are overridden to log a warning and ignore their
 * input, so only insert values and bulk values reach build(). When a bulk builder is set, it
 * supplies both the query text and the bound values in place of the map.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings(value = {"WeakerAccess", "unused"})
public class KNYCreatePreparedStatementBuilder extends KNYBasePreparedStatementBuilder {

    // The table name is wrapped in square brackets inside the prefix, which buildQuery starts
    // from.
    KNYCreatePreparedStatementBuilder(String tableName, boolean doReplaceOnConflict) {
        super(tableName);
        if (doReplaceOnConflict) {
            _queryPrefix = "INSERT OR REPLACE INTO [" + tableName + "] ";
        } else {
            _queryPrefix = "INSERT INTO [" + tableName + "] ";
        }
    }

    // Returns this without storing anything, so chained calls keep working while the where builder
    // stays null and adds no values. The other overrides below follow the same pattern.
    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(KNYWhereConditionBuilder whereConditionBuilder) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition builder can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereCondition) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereConditionMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Where condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("OrderBy condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        KNYLoggerUtility.getSharedInstance().logWarning("Projection columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Like condition can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        KNYLoggerUtility.getSharedInstance().logWarning("Update columns can't be added for Create Builder.");
        return this;
    }

    @Override
    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        KNYLoggerUtility.getSharedInstance().logWarning("Limit condition can't be added for Create Builder.");
        return this;
    }

    // Only the map path is validated here. A bulk builder must already have had its own build()
    // called, since its getQuery returns text only after that.
    @Override
    public KNYPreparedStatement build() throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");
        try {
            if (_bulkInsertColumnValues == null) {
                validateInsertOrUpdateColumnsMap(_insertValuesMap);
            }

            String query = buildQuery();
            _statement = new KNYCUDPreparedStatement(query, getPreparedStatementValues());
        } catch (KNYDatabaseException dbException) {
            String errString = "Building of query failed: Error : Invalid insertValueMap, " + dbException.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errString);
            throw dbException;
        } catch (RuntimeException e) {
            String errString = "Building of query failed: Error :" + e.getMessage();
            KNYLoggerUtility.getSharedInstance().logError(errString);
            String errorMsg = String.format("%s: %s", "An error occurred while building queries", e.getMessage());
            throw new KNYDatabaseException(2902, "SDKCommonsDomain", errorMsg, e);
        }
        return _statement;
    }

    private String buildQuery() {
        // Example: prefix "INSERT INTO [t] " plus "([id], [name]) " plus the VALUES part. Bulk
        // mode appends the bulk builder's query instead.
        StringBuilder queryBuilder = new StringBuilder(_queryPrefix);
        if (_bulkInsertColumnValues == null) {
            String columnNames = buildColumnNamesSubstring();
            String values = buildValuesSubstring();
            queryBuilder.append(columnNames).append(values);
        } else {
            queryBuilder.append(_bulkInsertColumnValues.getQuery());
        }
        return queryBuilder.toString();
    }

    // Example: maps keyed "id" then "name" give "([id], [name]) ". Each map contributes only its
    // first key, so that key must be the column.
    private String buildColumnNamesSubstring() {
        StringBuilder columnsBuilder = new StringBuilder();
        columnsBuilder.append("(");
        for (LinkedHashMap<String, Object> insertMap : _insertValuesMap) {
            Set<String> keySet = insertMap.keySet();
            String keyString = keySet.iterator().next();
            columnsBuilder.append('[').append(keyString).append("], ");
        }
        // drop the trailing ", "
        columnsBuilder.delete(columnsBuilder.length() -2, columnsBuilder.length());
        columnsBuilder.append(") ");
        return columnsBuilder.toString();
    }

    // One placeholder per map, in list order, which lines up with the column list and with the
    // values from getPreparedStatementValues.
    private String buildValuesSubstring() {
        StringBuilder builder = new StringBuilder("VALUES ");
        builder.append("(");
        builder.append(KNYQueryBuilderUtility.getPlaceholderStringForCount(_insertValuesMap.size()));
        builder.append(") ");
        return builder.toString();
    }
}
