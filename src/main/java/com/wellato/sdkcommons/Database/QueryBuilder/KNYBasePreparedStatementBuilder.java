/*
 * Abstract fluent builder that collects a table name, condition, insert, update, projection,
 * order, limit and bulk-insert inputs, from which a subclass's build() makes a
 * KNYPreparedStatement. Each add method only stores its argument and returns this, so a later call
 * replaces an earlier one. Subclasses put the SQL text together with buildWhereCondition and the
 * placeholder helper, then pair it with getPreparedStatementValues. The order of those values
 * (insert or bulk values, then update values, then condition values) must match the order of the
 * "?" marks in the text. Both methods pick the where source by the same priority, except that the
 * raw string adds no values.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings(value = {"WeakerAccess", "unused"})
public abstract class KNYBasePreparedStatementBuilder {

    final String _tableName;
    // Each map holds the column name as its first key, mapped to the value to bind, plus a
    // "dataType" key holding an ObjectAttributeDataType. The column entry must be inserted before
    // "dataType", because readers take the first key in LinkedHashMap insertion order.
    List<LinkedHashMap<String, Object>> _whereConditionMap;
    KNYWhereConditionBuilder _whereConditionBuilder;
    private String _whereConditionAsAString;
    List<HashMap<String, Object>> _orderByMap;
    List<String> _projectionColumns;
    List<LinkedHashMap<String, Object>> _insertValuesMap;
    List<LinkedHashMap<String, Object>> _updateColumnsMap;
    List<LinkedHashMap<String, Object>> _likeConditionMap;
    KNYBulkInsertColumnValuesBuilder _bulkInsertColumnValues;
    KNYPreparedStatement _statement;
    String _queryPrefix;
    // Integer.MAX_VALUE and an offset of 0 mean no limit until addLimitCondition is called. This
    // class only stores them.
    int _limit;
    int _offsetForLimit;
    // Starts false and can only be switched on through setSkipValidation. Nothing here resets it.
    private Boolean _skipValidation;

    KNYBasePreparedStatementBuilder(String tableName) {
        this._tableName = tableName;
        this._skipValidation = false;
        this._limit = Integer.MAX_VALUE;
        this._offsetForLimit = 0;
    }

    // Uses each map's first key as the column. The loop stops one short so the last term gets no
    // join operator. Example: maps keyed "age" then "name", with "=" and "AND", give "[age] = ?
    // AND [name] = ? ". A null or empty list gives "", and an empty map makes iterator().next()
    // throw NoSuchElementException.
    static String getColumnAndPlaceholderSubstring(List<LinkedHashMap<String, Object>> maps, String operator, String joinOperator) {
        StringBuilder builder = new StringBuilder("");
        if (maps != null && !maps.isEmpty()) {
            int index = 0;
            while (index < maps.size() - 1) {
                Map<String, Object> map = maps.get(index);
                Set<String> keySet = map.keySet();
                String key = keySet.iterator().next();
                builder.append('[').append(key).append("] ").append(operator).append(" ? ").append(joinOperator).append(' ');
                index++;
            }
            Map<String, Object> map = maps.get(index);
            Set<String> keySet = map.keySet();
            String key = keySet.iterator().next();
            builder.append('[').append(key).append("] ").append(operator).append(" ? ");
        }
        return builder.toString();
    }

    // For each map, pairs the value under the first key with the SQL type converted from its
    // "dataType" entry. That entry must be a non-null ObjectAttributeDataType: the cast fails on
    // other types, and the switch in the conversion fails on null.
    private static ArrayList<Pair<KNYSQLType, Object>> getValuesListForPreparedStatements(List<LinkedHashMap<String, Object>> maps) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        if (maps != null && !maps.isEmpty()) {
            for (LinkedHashMap<String, Object> map : maps) {
                Set<String> keySet = map.keySet();
                String key = keySet.iterator().next();
                Object value = map.get(key);
                ObjectAttributeDataType dataType = (ObjectAttributeDataType) map.get("dataType");
                KNYSQLType sqlType = convertObjectAttributeDataTypeToSQLType(dataType);
                Pair pair = new Pair<>(sqlType, value);
                values.add(pair);
            }
        }
        return values;
    }

    // A null list passes. A null element fails the instanceof test just like a non-map element,
    // and both throw code 2900.
    static void validateListOfMaps(List<LinkedHashMap<String, Object>> maps) throws KNYDatabaseException {

        if (maps == null) return;

        for (Object map : maps) {
            if (!(map instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
            }
        }
    }


    // Stricter than validateListOfMaps: a null or empty list fails, and at least one map must be
    // non-empty. Empty maps next to a non-empty one still pass.
    static void validateInsertOrUpdateColumnsMap(List<LinkedHashMap<String, Object>> maps) throws KNYDatabaseException {
        if (maps == null || maps.isEmpty()) {
            KNYLoggerUtility.getSharedInstance().logError("List is null or empty or not an instance of list");
            String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "List is null or empty or not an instance of list");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
        }

        int count = 0;
        for (Object map : maps) {
            if (!(map instanceof LinkedHashMap)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in the list is null or not an instance of map");
                String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "An element in the list is null or not an instance of map");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
            } else {
                if (!((LinkedHashMap) map).isEmpty()) {
                    count++;
                }
            }
        }

        if (count == 0) {
            KNYLoggerUtility.getSharedInstance().logError("All Maps in the list are empty");
            String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "All Maps in the list are empty");
            throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
        }
    }

    // Iterating as Object lets the check catch non-String elements that entered through raw-typed
    // lists. A null list passes, and null entries fail with code 2900.
    static void validateProjectionColumns(List<String> columns) throws KNYDatabaseException {
        if (columns == null) {
            return;
        }
        for (Object column : columns) {
            if (!(column instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logError("An element in ProjectionColumns is null or not an instance of String");
                String msg = String.format("%s: %s", "Validation failed in prepared statement builder", "An element in ProjectionColumns is null or not an instance of String");
                throw new KNYDatabaseException(2900, "SDKCommonsDomain", msg);
            }
        }
    }

    // NUMERIC becomes SQLREAL, TEXT and DATE become SQLTEXT, BOOLEAN and INTEGER become SQLINT,
    // and BLOB becomes SQLBLOB. NUMBER, STRING, BINARY, REAL and NULL keep SQLDEFAULT. A null
    // dataType throws NullPointerException at the switch.
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType dataType) {
        KNYSQLType sqlType = KNYSQLType.SQLDEFAULT;
        switch (dataType) {
            case NUMERIC:
                sqlType = KNYSQLType.SQLREAL;
                break;
            case TEXT:
            case DATE:
                sqlType = KNYSQLType.SQLTEXT;
                break;
            case BOOLEAN:
            case INTEGER:
                sqlType = KNYSQLType.SQLINT;
                break;
            case BLOB:
                sqlType = KNYSQLType.SQLBLOB;
                break;
        }
        return sqlType;
    }

    // Used only when no condition builder, equality map or like map is set. It contributes no
    // bound values, so any literals must be written inline in the string.
    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String whereCondition) {
        this._whereConditionAsAString = whereCondition;
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionMap(List<LinkedHashMap<String, Object>> whereConditionMap) {
        this._whereConditionMap = whereConditionMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionBuilder(KNYWhereConditionBuilder whereConditionBuilder) {
        this._whereConditionBuilder = whereConditionBuilder;
        return this;
    }

    public KNYBasePreparedStatementBuilder addOrderByMap(List<HashMap<String, Object>> orderByMap) {
        this._orderByMap = orderByMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> projectionColumns) {
        this._projectionColumns = projectionColumns;
        return this;
    }

    public KNYBasePreparedStatementBuilder addLikeConditionMap(List<LinkedHashMap<String, Object>> likeConditionMap) {
        this._likeConditionMap = likeConditionMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(List<LinkedHashMap<String, Object>> updateColumnsMap) {
        this._updateColumnsMap = updateColumnsMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addInsertValuesMap(List<LinkedHashMap<String, Object>> insertValuesMap) {
        this._insertValuesMap = insertValuesMap;
        return this;
    }

    public KNYBasePreparedStatementBuilder addLimitCondition(int limit, int offset) {
        this._limit = limit;
        this._offsetForLimit = offset;
        return this;
    }

    public KNYBasePreparedStatementBuilder addBulkInsertColumnValues(KNYBulkInsertColumnValuesBuilder bulkInsertColumnValuesBuilder) {
        this._bulkInsertColumnValues = bulkInsertColumnValuesBuilder;
        return this;
    }

    public abstract KNYPreparedStatement build() throws KNYDatabaseException ;

    // Priority is the condition builder, then the equality map, then the like map, then the raw
    // string; only the first one present is used. The builder's text is prefixed with "WHERE "
    // without checking its length. The other cases end with a trailing space, e.g. "WHERE [id] = ?
    // ". With nothing set the result is "".
    String buildWhereCondition() {
        KNYLoggerUtility.getSharedInstance().logTrace("Start.");

        String whereCondition = "";
        if (_whereConditionBuilder != null) {
            final String columnAndPlaceholders = _whereConditionBuilder.getWhereCondition();
            whereCondition = "WHERE " + columnAndPlaceholders;
        }
        else if (_whereConditionMap!= null && !_whereConditionMap.isEmpty()) {
            final String columnAndPlaceholders = getColumnAndPlaceholderSubstring(_whereConditionMap, "=", "AND");
            if (columnAndPlaceholders.length() > 0) {
                final String s = "WHERE " + columnAndPlaceholders;
                whereCondition = s;
            }
        }else if (_likeConditionMap!= null && !_likeConditionMap.isEmpty()) {
            final String columnAndPlaceholders = getColumnAndPlaceholderSubstring(_likeConditionMap, "LIKE", "AND");
            if (columnAndPlaceholders.length() > 0) {
                final String s = "WHERE " + columnAndPlaceholders;
                whereCondition = s;
            }
        }else if (_whereConditionAsAString != null && _whereConditionAsAString.length() != 0) {
            whereCondition = "WHERE " + _whereConditionAsAString + " ";
        }
        return whereCondition;
    }

    // The bulk builder replaces the insert map entirely when present. Update values come next,
    // then the values of whichever condition source buildWhereCondition chose by the same
    // priority. Example: update [{"name":"x", dataType TEXT}] and where [{"id":5, dataType
    // INTEGER}] give [(SQLTEXT,"x"), (SQLINT,5)].
    ArrayList<Pair<KNYSQLType, Object>> getPreparedStatementValues() {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        if (_bulkInsertColumnValues == null) {
            ArrayList<Pair<KNYSQLType, Object>> insertValues = getValuesListForPreparedStatements(this._insertValuesMap);
            values.addAll(insertValues);
        } else {
            ArrayList<Pair<KNYSQLType, Object>> bulkInsertValues = this._bulkInsertColumnValues.getPreparedStatementValues();
            values.addAll(bulkInsertValues);
        }

        ArrayList<Pair<KNYSQLType, Object>> updateValues = getValuesListForPreparedStatements(this._updateColumnsMap);
        values.addAll(updateValues);

        if (_whereConditionBuilder != null) {
            values.addAll(_whereConditionBuilder.getValues());
        } else if (_whereConditionMap != null && !_whereConditionMap.isEmpty()) {
            ArrayList<Pair<KNYSQLType, Object>> valueList = getValuesListForPreparedStatements(this._whereConditionMap);
            values.addAll(valueList);
        } else if (_likeConditionMap != null && !_likeConditionMap.isEmpty()) {
            ArrayList<Pair<KNYSQLType, Object>> valueList = getValuesListForPreparedStatements(this._likeConditionMap);
            values.addAll(valueList);
        }
        return values;
    }

    // One-way switch; no method here clears it.
    public void setSkipValidation() {
        this._skipValidation = true;
    }

    boolean skipValidation() {
        return _skipValidation;
    }
}
