/*
 * Builds one SQL SELECT statement for a single table. The constructor fixes the verb and the
 * table, and the chained setters store columns, primary keys, a raw where clause and the ordering.
 * build() then joins them as columns, FROM, WHERE and ORDER BY, and ends the string with a
 * semicolon. If any primary keys are set, they replace the where condition. Only the Select type
 * can be constructed.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Generates SQL query string based on the query type
 */
public class KSQueryBuilder {

    /**
     * The setters assign the caller's collections directly, so changes made to those collections
     * before build() appear in the query.
     */
    private List<String> columnNames;
    private String tableName, sqlQueryType, whereCondition;
    private Map<String, Object> primaryKeys;
    private List<Map<String, String>> orderByMap;
    private static final String TAG = KSQueryBuilder.class.getName();

    /**
     * Constructs the query builder based on the type of query
     *
     * @param sqlQueryType query type
     * @throws KNYDatabaseException
     */
    public KSQueryBuilder(KSSQLQueryType sqlQueryType, String objectName) throws KNYDatabaseException {
        if (null == sqlQueryType || CommonUtils.isNullOrEmptyString(objectName)) {
            SyncLogger.getSharedInstance().logError(TAG, "Error: QueryType or Object name cannot be null or empty");
            throw new KNYDatabaseException(2300, "OfflineObjectsError",
                String.format("%s: %s", "An error occurred in the ORM operation",
                    "QueryType or Object name cannot be null or empty"));
        }
        // For any type other than Select this throws the unchecked UnsupportedOperationException,
        // not KNYDatabaseException.
        this.sqlQueryType = getSQLQueryTypeString(sqlQueryType);
        this.tableName = objectName;
    }

    public KSQueryBuilder addColumns(List<String> columnNames) {
        this.columnNames = columnNames;
        return this;
    }

    public KSQueryBuilder addPrimaryKeys(Map<String, Object> primaryKeyProperties) {
        this.primaryKeys = primaryKeyProperties;
        return this;
    }

    public KSQueryBuilder addWhereCondition(String whereCondition) {
        this.whereCondition = whereCondition;
        return this;
    }

    public KSQueryBuilder addOrderByCondition(List<Map<String, String>> orderBy) {
        this.orderByMap = orderBy;
        return this;
    }

    public String build() throws KNYDatabaseException {

        StringBuilder query = new StringBuilder(sqlQueryType);

        // Null or empty column entries are skipped without leaving stray commas, so ["id", null,
        // "name"] gives "SELECT id, name".
        if(null!=columnNames && !columnNames.isEmpty()) {
            boolean areColumnsAdded = false;
            for (String column : columnNames) {
                if(column!=null && !column.isEmpty()) {
                    if(areColumnsAdded) {
                        query.append(',');
                    }
                    query.append(' ').append(column);
                    areColumnsAdded = true;
                }
            }
        }
        else {
            query.append(" *");
        }

        query.append(" FROM ").append(tableName);

        // A non-empty key map wins over whereCondition, which is then ignored. Each value is
        // quoted as a string whatever its type, so {id: 5, code: "O'k"} gives " WHERE id= '5' AND
        // code= 'O''k'", in the map's iteration order.
        if (null != primaryKeys && !primaryKeys.isEmpty()) {
            boolean firstOccurance = true;
            for (Map.Entry<String, Object> primaryKeyMap : primaryKeys.entrySet()) {

                // A bad key or value throws partway through the loop, so build() returns no
                // partial query.
                if (null == primaryKeyMap.getKey() || CommonUtils.isNullOrEmptyString(primaryKeyMap.getKey())) {
                    SyncLogger.getSharedInstance().logError(TAG, "Primary key can not be null");
                    throw new KNYDatabaseException(2305, "OfflineObjectsError",
                        "Primary key values cannot be null or empty");
                }

                if (null == primaryKeyMap.getValue() ||
                    CommonUtils.isNullOrEmptyString(primaryKeyMap.getValue().toString())) {
                    SyncLogger.getSharedInstance()
                        .logError(TAG, "value of Primary key " + primaryKeyMap.getKey() + " cannot be null or empty");
                    throw new KNYDatabaseException(2305, "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", primaryKeyMap.toString()));
                }

                if (firstOccurance) {
                    query.append(" WHERE ");
                }
                else {
                    query.append(" AND ");
                }

                // Quotes inside the value are doubled so the literal stays intact
                query.append(primaryKeyMap.getKey()).append("= ").append('\'')
                    .append(primaryKeyMap.getValue().toString().replace("'", "''"))
                    .append('\'');
                firstOccurance = false;
            }
        }
        else if (!CommonUtils.isNullOrEmptyString(whereCondition)) {
            // The raw condition is appended verbatim, with no quoting or escaping, so the caller
            // must supply valid SQL.
            query.append(" WHERE ").append(whereCondition);
        }


        if(null != orderByMap && !orderByMap.isEmpty()) {

            boolean isOrderByClauseStated = false;

            for(Map<String, String> columnOrderMap: orderByMap) {

                // Empty maps are skipped, and only the first key of each non-empty map is read, so
                // each map names one column.
                if(columnOrderMap.isEmpty()) continue;

                String property = columnOrderMap.keySet().iterator().next();
                String order = columnOrderMap.get(property);

                if(CommonUtils.isNullOrEmptyString(property)) {
                    SyncLogger.getSharedInstance().logError(TAG, "Column names can not be null or empty in orderByMap");
                    throw new KNYDatabaseException(2306, "OfflineObjectsError",
                        "Property or column names cannot be null or empty in orderByMap option");
                }

                // The whole order string must be ASC or DESC in any letter case; otherwise it
                // becomes ASC. For example, {"name": "desc"} keeps "desc", while "up" or null
                // becomes "ASC".
                if(CommonUtils.isNullOrEmptyString(order) || !order.matches("(?i)ASC|DESC")) order = "ASC"; // Default order

                if(!isOrderByClauseStated) {
                    query.append(" ORDER BY ").append(property).append(' ').append(order);
                    isOrderByClauseStated = true;
                }
                else {
                    query.append(", ").append(property).append(' ').append(order);
                }
            }
        }

        // With no keys, where clause or ordering set, the result is "SELECT * FROM table;".
        return query.append(';').toString();
    }


    /**
     * Only Select has a mapping; every other constant is logged at info level and rejected.
     */
    private static String getSQLQueryTypeString(KSSQLQueryType sqlQueryType) {

        switch (sqlQueryType){
            case Select:
                return "SELECT";
            default:
                SyncLogger.getSharedInstance().logInfo(TAG, "queryType doesn't match with support SQL query type");
                throw new UnsupportedOperationException("Trying to build a query type that is not supported by Query Builder");
        }
    }

}
