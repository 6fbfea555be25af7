/*
 * Builds SQLite statement text for the offline sync store. It covers table DDL derived from object
 * metadata, data-change statements for an object's records, and statements for the delta-context,
 * meta-info and metadata bookkeeping tables. For records, the flow is: an object's classified
 * record lists are optionally reconciled against pending local edits, split into chunks of at most
 * 500, and each chunk becomes one multi-row INSERT, INSERT OR REPLACE or OR-joined DELETE. Partial
 * updates and bulk updates become one primary-key UPDATE per record. Values are inlined as
 * single-quoted literals with embedded quotes doubled; only the delta-context statements go
 * through the prepared-statement builders. Every method is static and no state is kept between
 * calls.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

public class SQLQueryCreator {

    /**
     * Used as the source prefix when the primary-key WHERE builder logs a fatal message.
     */
    private static final String TAG = SQLQueryCreator.class.getName();

    /**
     * Same as the three-argument form with tempTable false, so the table name gets no "_temp"
     * part.
     */
    public static String getSqlQuery(ObjectMetadata metadata, TableType tableType) {
        return getSqlQuery(metadata, tableType, false);
    }

    /**
     * Composes the statement by plain concatenation: the verb prefix from getQueryType, then the
     * bracketed table name, then for CREATE the column list. For a CREATE on a Main table with
     * attributes a and b keyed on a, the result is "CREATE TABLE IF NOT EXISTS [<fqn>] (<a def>,
     * <b def><sync fragment>, PRIMARY KEY(a));", where the sync fragment is whatever
     * KSQueryGenerator returns.
     */
    public static String getSqlQuery(ObjectMetadata metadata, TableType tableType, boolean tempTable) {

        //1. Query type for the metadata action
        String queryType = getQueryType(metadata.getAction());
        String sql = queryType;

        //2. table Name
        sql += getTableNameforSql(metadata, tableType, tempTable);

        // The branch is picked by comparing against the exact prefix text returned by
        // getQueryType, so the two strings must stay identical or the statement ends after the
        // table name.
        if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {

            //3. All Attributes Fragment for CREATE TABLE Queries
            sql += " (";
            // Nothing is inserted between this fragment and the sync-specific fragment appended
            // next, so any separator between them has to come from that fragment.
            sql += getAllAttributesFragmentForDDL(metadata, tableType);

            //4.1 Append SYNC specific columns
            sql += KSQueryGenerator.generateSyncSpecificAttributesFragment(tableType);

            //4.2 Primary key clause
            if (tableType == TableType.Main || tableType == TableType.Original) {
                // Only Main and Original tables get a PRIMARY KEY constraint; the clause starts
                // with its own ", " so it can follow the column list directly.
                sql += getPrimaryKeyClause(metadata);
            }

            //5. Ending CREATE TABLE Query
            sql += ");";
        } else if (queryType.equalsIgnoreCase("DELETE FROM ")) {
            // Without a WHERE clause, the result "DELETE FROM [name];" removes every row of the
            // table.
            sql = sql + ";";
        } else if (queryType.equalsIgnoreCase("UPDATE ")) {
            // getQueryType maps UPDATE to a prefix, but the DDL path rejects it here; any action
            // other than CREATE, DELETE or UPDATE has already thrown inside getQueryType.
            throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
        }

        return sql;
    }

    /**
     * Passes false, so the name never carries the "_temp" part; getDeleteQueryForTable uses this
     * overload.
     */
    private static String getTableNameforSql(ObjectMetadata metadata, TableType tableType) {
       return getTableNameforSql(metadata, tableType, false);
    }

    /**
     * The result is "[" + fully qualified name + optional "_temp" + optional "_" + suffix + "]".
     * Original with ignoreTableType true gives "[<fqn>_temp_<Original suffix>]", and Main with
     * false gives "[<fqn>]". The flag only adds "_temp"; the suffix depends only on tableType not
     * being Main.
     */
    public static String getTableNameforSql(ObjectMetadata metadata, TableType tableType,
                                            boolean ignoreTableType) {
        // Square brackets quote the whole identifier in SQLite, so dots or keywords inside the
        // name do not split it.
        StringBuilder sql = new StringBuilder("[");

        sql.append(metadata.getFullyQualifiedName());
        if (ignoreTableType) {
            sql.append("_temp");
        }
        if (tableType != TableType.Main) {
            sql.append("_");
            sql.append(CommonUtils.getSuffixForTableType(tableType));
        }

        sql.append("]");

        return sql.toString();
    }

    /**
     * Joins the column definitions of the regular attributes with ", " in the metadata map's
     * iteration order. For Main and Original tables it then appends one blob-reference column per
     * binary attribute.
     */
    private static String getAllAttributesFragmentForDDL(ObjectMetadata metadata, TableType tableType) {
        StringBuilder attributesFragment = new StringBuilder("");
        // Passed to every column builder so that NOT NULL is emitted only for key columns.
        List <String> primaryKeyAttribute = metadata.getPrimaryKey().getPrimaryKeyNamesList();
	      int count = 0;
        for (ObjectAttribute attribute : metadata.getAttributes().values()) {

            attributesFragment.append(getAttributeFragmentForDDL(attribute,primaryKeyAttribute));
            // The separator goes only between columns; the last attribute (count == size - 1) gets
            // none, so the fragment has no trailing comma.
            if (count < metadata.getAttributes().size() - 1) {
                attributesFragment.append(", ");
            }
	        count++;
        }

        //10.1 for Main table and original table
        //checking table type for adding blob ref id.
        if (tableType == TableType.Main || tableType == TableType.Original) {
            //10.2 Add konyBlobId_<attribute> references only in case of Binary type
            for (ObjectAttribute attribute : metadata.getBinaryAttributes().values()) {
                // Each blob-reference column carries its own leading separator because it is
                // appended after the regular columns.
                attributesFragment.append(", ");
                attributesFragment.append(getKonyBlobRefIdAttributeFragmentForDDL(attribute));
            }
        }
        return attributesFragment.toString();
    }

    /**
     * Produces "<escaped name> <type>[(len) ][ AUTOINCREMENT][ NOT NULL][ DEFAULT value]". For
     * example, a non-nullable key attribute "id" of type TEXT with length 36, whose name escaping
     * leaves unchanged, yields "id TEXT(36)  NOT NULL". The double space appears because the
     * length part ends with a space.
     */
    public static String getAttributeFragmentForDDL(ObjectAttribute attribute, List<String> primaryKeyAttribute) {

        String query = CommonUtils.escapeSQLiteKeywordsFromString(attribute.getName()) + " " + attribute.getDataType();

        // A length of zero or less adds no size suffix.
        if (attribute.getLength() > 0) {
            query += "(" + attribute.getLength() + ") ";
        }

        if (attribute.isAutoIncremented())
            query += " AUTOINCREMENT";

        // NOT NULL is written only when the attribute is non-nullable and is also one of the
        // primary-key names; non-nullable ordinary columns get no constraint here.
        if ((attribute.isNullable() == false) && (primaryKeyAttribute.contains(attribute.getName()))) {
            query += " NOT NULL";
        }

        // The default is appended unquoted, so a text default must already carry its own quotes to
        // be valid SQL. Both null and empty defaults are skipped.
        if (attribute.getDefaultValue() != null && attribute.getDefaultValue().isEmpty() == false) {
            query += " DEFAULT " + attribute.getDefaultValue();
        }

        return query;
    }

    /**
     * For a binary attribute "photo" this yields the escaped "konyBlobId_photo" with the INTEGER
     * data type and a reference to the id column of [konysyncBLOBMANAGER].
     */
    private static String getKonyBlobRefIdAttributeFragmentForDDL(ObjectAttribute attribute) {
        return CommonUtils.escapeSQLiteKeywordsFromString(getKonyBlobIdRefAttributeNameForBinaryAttribute(attribute.getName())) + " "
                + ObjectAttributeDataType.INTEGER + " REFERENCES [konysyncBLOBMANAGER](id)";
    }

    /**
     * Column-name rule for blob references: "image" becomes "konyBlobId_image".
     */
    private static String getKonyBlobIdRefAttributeNameForBinaryAttribute(String binaryAttributeName) {
        return "konyBlobId_" + binaryAttributeName;
    }

    /**
     * Returns "" when there is no key object or the key list is null or empty, so the CREATE
     * statement then has no key constraint. For keys [a, b] it returns ", PRIMARY KEY(a, b)" after
     * escaping; the leading comma lets it follow the column list.
     */
    private static String getPrimaryKeyClause(ObjectMetadata metadata) {
        PrimaryKey primaryKey = metadata.getPrimaryKey();
        if (primaryKey == null)
            return "";
        List <String> primaryKeyAttributes = primaryKey.getPrimaryKeyNamesList();
        if ((primaryKeyAttributes == null) || (primaryKeyAttributes.size() == 0)) {
            return "";
        }

        StringBuilder primaryKeyClause = new StringBuilder(", PRIMARY KEY(");
        int size = primaryKeyAttributes.size();
        int i = 0;
        for (String attribute : primaryKeyAttributes) {
            primaryKeyClause.append(CommonUtils.escapeSQLiteKeywordsFromString(attribute));
            // The last key name gets ')' instead of a separator; the empty check above guarantees
            // the loop runs, so the parenthesis is always closed.
            if (i < size - 1) {
                primaryKeyClause.append(", ");
            } else {
                primaryKeyClause.append(')');
            }
            i++;
        }

        return primaryKeyClause.toString();
    }

    /**
     * Maps the metadata action to a statement prefix. The trailing space matters because the table
     * name is appended directly; every other action throws.
     */
    private static String getQueryType(Action action) {
        switch (action) {
            case CREATE:
                return "CREATE TABLE IF NOT EXISTS ";
            case DELETE:
                return "DELETE FROM ";
            case UPDATE:
                return "UPDATE ";
            default:
                throw new UnsupportedOperationException("There is no query type for the given action : " + action);
        }
    }

    /**
     * Dispatches on the record's action. Create, delete and update wrap the record in a
     * one-element list and reuse the bulk builders, so "update" produces an INSERT OR REPLACE, not
     * an UPDATE. Any other action returns null.
     */
    public static String getSQLDataQueryForRecord(SDKObjectRecord record) {
        String query = null;
        switch (record.getAction()) {
            case create:
                query = getCreateQueryForRecord(record);
                break;
            case delete:
                query = getDeleteQueryForRecord(record);
                break;
            case partialupdate:
                query = getPartialUpdateQueryForRecord(record);
                break;
            case update:
                query = getUpdateQueryForRecord(record);
                break;
            default:
                break;
        }
        return query;
    }

    /**
     * To CHUNK Create, Update and Delete Query
     * Limit upto 500
     *
     * @param records list of records
     * @param isBulkUpdate if true then per-record UPDATE queries are generated for update records,
     *                     otherwise INSERT OR REPLACE queries
     * @return the queries, or null if there are no records
     */
    private static List <String> getSQLDataBulkQueriesForRecords(List <SDKObjectRecord> records, boolean isBulkUpdate) {

        // Stays null when the list is empty; getSQLDataQueriesForObject checks for that before
        // adding.
        List <String> queries = null;
        if (records.size() > 0) {

            // The chunks are subList views over the caller's list, so that list must not be
            // structurally changed while they are used. They are computed even for partialupdate,
            // which ignores them.
            List<List<SDKObjectRecord>> chunks = getChunks(records);

            // The first record's action decides the statement kind for the whole list, so the list
            // is treated as holding one action only.
            switch (records.get(0).getAction()) {
                case create:
                    queries = new ArrayList <> (32);
                    for (List<SDKObjectRecord> chunk: chunks) {
                        queries.add(getBulkCreateQueryForRecords(chunk));
                    }
                    break;
                case delete:
                    queries = new ArrayList <> (32);
                    for (List<SDKObjectRecord> chunk: chunks) {
                        queries.add(getBulkDeleteQueryForRecords(chunk));
                    }
                    break;
                case partialupdate:
                    // Not chunked: every record gets its own UPDATE, because each SET clause lists
                    // only that record's non-null values.
                    queries = getBulkPartialUpdateQueryForRecords(records);
                    break;
                case update:
                    queries = new ArrayList <> (32);
                    for (List<SDKObjectRecord> chunk: chunks) {
                        // With isBulkUpdate, each chunk string holds up to 500 concatenated UPDATE
                        // statements; otherwise it is one multi-row INSERT OR REPLACE.
                        queries.add(getBulkUpdateQueryForRecords(chunk, isBulkUpdate));
                    }
                    break;
                default:
                    break;
            }
        }
        return queries;
    }
    /**
     * Splits into consecutive views of 500. With 1,234 records, the loop takes [0,500) and
     * [500,1000), leaving 234, and the tail check adds [1000,1234). With exactly 1,000 records,
     * the loop leaves 0 remaining and currentIndex equals the size, so no empty tail is added.
     */
    private static List<List<SDKObjectRecord>> getChunks(List<SDKObjectRecord> records) {
        final int maxChunkSize = 500;
        int remainingRecordsInList = records.size();
        int currentIndex = 0;
        List<List<SDKObjectRecord>> chunks = new ArrayList<>(32);
        while (remainingRecordsInList >= maxChunkSize) {
            chunks.add(records.subList(currentIndex, currentIndex + maxChunkSize));
            remainingRecordsInList = remainingRecordsInList - maxChunkSize;
            currentIndex += maxChunkSize;
        }
        // The currentIndex < size test prevents an empty trailing chunk when the size is a
        // multiple of 500, including an empty input.
        if ((remainingRecordsInList >= 0) && (currentIndex < records.size())) {
            chunks.add(records.subList(currentIndex, remainingRecordsInList + currentIndex));
        }
        return chunks;
    }

    /**
     * Generate Queries for List of SDKObject records
     *
     * @param object the object whose classified records are turned into queries
     * @param isBulkUpdate if true, or if the object requires download reconciliation, records with pending
     *                     local edits are reconciled first; also selects the kind of update query
     * @return the generated queries
     * @throws OfflineObjectsException
     */

    public static List <String> getSQLDataQueriesForObject(SDKObject object, boolean isBulkUpdate) throws OfflineObjectsException {
        // Statements are appended in the iteration order of the classified-records map, so the
        // order of actions in the output follows that map.
        List<String> queries = new ArrayList<>(32);

        for (List<SDKObjectRecord> records : object.getClassifiedRecordsWithAction().values()) {
            if (records.size() > 0) {

                //Perform Local Reconciliation
                if (isBulkUpdate || object.isDownloadReconciliationRequired()) {
                    // The list is replaced by what the helper returns. If that is empty, the bulk
                    // builder returns null and nothing is added for this action.
                    records = KSSyncDatabaseHelper.handleRecordsWithPendingEditsFromDownloadResponseAndReturnRemainingRecords(records);
                }

                List<String> queriesForRecords = getSQLDataBulkQueriesForRecords(records, isBulkUpdate);
                if(queriesForRecords != null) {
                    queries.addAll(queriesForRecords);
                }
            }
        }
        return queries;
    }

    /**
     * One-record INSERT INTO the Main table, built through the bulk path.
     */
    private static String getCreateQueryForRecord(SDKObjectRecord record) {
        return getBulkCreateQueryForRecords(Collections.singletonList(record));
    }

    /**
     * Partial updates of single records always target the Main table.
     */
    private static String getPartialUpdateQueryForRecord(SDKObjectRecord record) {
        return getPartialUpdateQueryForRecord(record, TableType.Main);
    }

    /**
     * Yields "UPDATE <table>  SET [a] = 'x',[konysynchashsum] = '<sum>' WHERE [id] = '1';". The
     * double space comes from the SET substring starting with a space, which SQLite accepts.
     */
    private static String getPartialUpdateQueryForRecord(SDKObjectRecord record, TableType tableType) {
        StringBuilder query = new StringBuilder("UPDATE ");
        query.append(record.getParentObject().getTableNameForTableType(tableType));

        String updateStatement = partialUpdateQuerySubstringForRecord(record);
        String whereclause = whereConditionForRecord(record);

        query.append(' ').append(updateStatement);
        query.append(" WHERE ").append(whereclause);
        query.append(';');

        return query.toString();
    }

    /**
     * One-record INSERT OR REPLACE, because isBulkUpdate is false.
     */
    private static String getUpdateQueryForRecord(SDKObjectRecord record) {
        return getBulkUpdateQueryForRecords(Collections.singletonList(record), false);
    }

    /**
     * One-record DELETE whose WHERE matches that record's key.
     */
    private static String getDeleteQueryForRecord(SDKObjectRecord record) {
        return getBulkDeleteQueryForRecords(Collections.singletonList(record));
    }

    /**
     * Uses the Main table's meta attributes for the column list.
     */
    private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records) {
        return insertQuerySubstringForRecords(records, TableType.Main);
    }

    /**
     * With isValue false, each item is wrapped in brackets without escaping; with true, it is
     * wrapped in single quotes with inner quotes doubled. ["a","b"] with false gives "([a],[b]) ",
     * and ["x","it's"] with true gives "('x','it''s') ".
     */
    private static String insertQueryCommaSeparatedValuesWithBracketsString(List <String> columns, boolean isValue) {
        StringBuilder commaSeparatedColumns = new StringBuilder("(");
        int count = 0;
        for (String column : columns) {
            if (isValue) {
                commaSeparatedColumns.append('\'');
                commaSeparatedColumns.append(getEscapedSingleQuotesString(column));
            } else {
                commaSeparatedColumns.append('[');
                commaSeparatedColumns.append(column);
            }

            if (isValue) {
                commaSeparatedColumns.append('\'');
            } else {
                commaSeparatedColumns.append(']');
            }

            if (count < columns.size() - 1) {
                commaSeparatedColumns.append(',');
            }
            count++;
        }

        commaSeparatedColumns.append(") ");
        return commaSeparatedColumns.toString();
    }

    /**
     * Joins escaped names with bare commas, with no brackets, parentheses or spaces: [a, b] gives
     * "a,b" if escaping leaves them unchanged.
     */
    public static String insertQueryCommaSeparatedValues(List <String> columns) {

        StringBuilder commaSeparatedColumns = new StringBuilder("");
        int count = 0;
        for (String column : columns) {
            commaSeparatedColumns.append(CommonUtils.escapeSQLiteKeywordsFromString(column));
            if (count < columns.size() - 1) {
                commaSeparatedColumns.append(',');
            }
            count++;
        }

        return commaSeparatedColumns.toString();
    }

    /**
     * Joins one "(...)" tuple per record with ", ", forming the row list after VALUES.
     */
    private static String insertQueryColumnValuesStringForRecords(List <String> columns, List<SDKObjectRecord> records) {
        StringBuilder columnValues = new StringBuilder("");

        int i = 0;
        for (SDKObjectRecord record : records) {
            columnValues.append(insertQueryColumnValuesStringForRecord(record , columns));
            if (i < records.size() - 1) {
                columnValues.append(", ");
            }
            i++;
        }

        return columnValues.toString();
    }

    /**
     * Builds one "(v1,v2,...)" tuple in the same column order as the column list, so the arity
     * matches. Booleans come from convertBooleanFieldValueToString and are written unquoted; all
     * other values are escaped with escapedValueFor and single-quoted.
     */
    private static String insertQueryColumnValuesStringForRecord(SDKObjectRecord record,  List <String> columns) {
        StringBuilder queryString = new StringBuilder("(");
        int count = 0;
        for (String column : columns) {
            String value = null;
            try {

                Object stringObj = getValueFromRecordForColumnName(record, column);
                if (CommonUtils.isColumnTypeBoolean(record, column)) {
                    queryString.append(SyncUtils.convertBooleanFieldValueToString(stringObj));
                }
                else {
                    // When the record has no value for a column, stringObj is null and toString
                    // throws. The catch then appends value, which is still null; StringBuilder
                    // writes that as the text null, and SQLite reads it as NULL.
                    value = stringObj.toString();
                    value = CommonUtils.escapedValueFor(value);
                    queryString.append('\'').append(value).append('\'');
                }
            } catch (RuntimeException e)
            {
                // add null if exception happens
                queryString.append(value);
            }



            // The comma is written only between values, never after the last one.
            if (count < columns.size() - 1) {
                queryString.append(',');
            }
            count++;
        }

        queryString.append(')');
        return queryString.toString();
    }
    
    /**
     * The konysynchashsum column, matched ignoring case, is filled from the record metadata's
     * checksum rather than from the record's own values.
     */
    private static Object getValueFromRecordForColumnName(SDKObjectRecord record, String column) {

        if(column.equalsIgnoreCase("konysynchashsum")) {
            return record.getRecordMetadata().getCheckSum();
        }
        return record.objectForKey(column);
    }

    /**
     * Builds " SET [a] = 'x',[b] = 'y',[konysynchashsum] = '<sum>'" from the attributes whose
     * value in the record is non-null, so columns absent from the record keep their stored values.
     * Every assignment ends with a comma and the checksum assignment closes the list, so no
     * trimming is needed. Boolean values are quoted here, unlike in the INSERT tuples.
     */
    private static String partialUpdateQuerySubstringForRecord(SDKObjectRecord record) {

        ObjectMetadata metadata = record.getParentObject().getMetadata();
        StringBuilder updateClause = new StringBuilder(" SET ");
        for (String attributeName : metadata.getAttributes().keySet()) {
            String diffColumn = null;
            Object valObj = record.objectForKey(attributeName);

            if (null != valObj) {
                if (CommonUtils.isColumnTypeBoolean(record, attributeName)) {
                    diffColumn = SyncUtils.convertBooleanFieldValueToString(valObj);
                }
                else {
                    diffColumn = getEscapedSingleQuotesString(valObj.toString());
                }
            }
            if (diffColumn != null) {
                updateClause.append('[').append(attributeName).append("] = '").append(diffColumn).append("',");
            }
        }
        updateClause.append("[konysynchashsum]").append(" = '").append(record.getRecordMetadata().getCheckSum()).append('\'');
        return updateClause.toString();
    }

    /**
     * Builds "[k1] = 'v1' AND [k2] = 'v2'" over the primary-key names, escaping each value. A null
     * key value is written as "[k] =null".
     */
    private static String whereConditionForRecord(SDKObjectRecord record) {
        StringBuilder whereClause = new StringBuilder("");
        PrimaryKey primaryKey = record.getParentObject().getMetadata().getPrimaryKey();
        List <String> pkattributes = primaryKey.getPrimaryKeyNamesList();
        for (String primaryKeyAttribute : pkattributes) {
           Object pkvalueObj = record.objectForKey(primaryKeyAttribute);

            if (pkvalueObj != null) {
                whereClause.append("[").append(primaryKeyAttribute).append("]").append(" = '").append(getEscapedSingleQuotesString(pkvalueObj.toString())).append("' AND ");
            }
            else {
                whereClause.append("[").append(primaryKeyAttribute).append("]").append(" =null").append(" AND ");
            }
        }

        // Remove the trailing " AND "
        if (!whereClause.toString().isEmpty()) {
            int len = whereClause.length();
            // Five is the length of " AND ". The trim runs only when something was appended, so a
            // key list with no names yields "".
            whereClause = whereClause.delete(len - 5, len);
        }
        return whereClause.toString();
    }

    private static String getBulkCreateQueryForRecords(List<SDKObjectRecord> records) {
        return getBulkCreateQueryForRecords(records, TableType.Main);
    }

    /**
     * Yields "INSERT INTO <table> (<cols>)  VALUES (...), (...);", or "" for an empty list.
     */
    private static String getBulkCreateQueryForRecords(List<SDKObjectRecord> records, TableType tableType) {
        String query = "";
        if (records.size() > 0) {
            // The table name comes from the first record's parent object, so all records are
            // written into that one table.
            query += "INSERT INTO " + records.get(0).getParentObject().getTableNameForTableType(tableType) + " ";
            query += insertQuerySubstringForRecords(records, tableType);
            query += ";";
        }
        return query;
    }

    private static List <String> getBulkPartialUpdateQueryForRecords(List<SDKObjectRecord> records) {
        List <String> queries = new ArrayList <> (32);

        for (SDKObjectRecord record : records) {
            String partialUpdateQuery = getPartialUpdateQueryForRecord(record);
            queries.add(partialUpdateQuery);
        }

        return queries;
    }

    private static String getBulkUpdateQueryForRecords(List<SDKObjectRecord> records, boolean isBulkUpdate) {
        return getBulkUpdateQueryForRecords(records, isBulkUpdate, TableType.Main);
    }

    /**
     * tableType affects only the INSERT OR REPLACE table name. The per-record UPDATE path always
     * targets the Main table, and the column list always uses the Main meta attributes.
     */
    private static String getBulkUpdateQueryForRecords(List<SDKObjectRecord> records, boolean isBulkUpdate, TableType tableType) {
        StringBuilder query = new StringBuilder("");
        if (records.size() > 0) {

            String objTableName = records.get(0).getParentObject().getTableNameForTableType(tableType);

            if (isBulkUpdate) {
                for (SDKObjectRecord record : records) {
                    String updateQueryUsingPKForRecord = prepareUpdatePrimaryKeyPartOfSqlQuery(record);
                    query.append(updateQueryUsingPKForRecord);
                }
            } else {
                // SQLite's REPLACE deletes a row that conflicts on the key and inserts the new
                // one, and every column is listed, so a record lacking a value writes NULL into
                // that column.
                query.append("INSERT OR REPLACE INTO ");
                query.append(objTableName);
                query.append(' ').append(insertQuerySubstringForRecords(records));
                query.append(';');
            }
        }

        return query.toString();
    }

    /**
     * Yields "UPDATE <table> SET a='x',konysynchashsum='c' WHERE id = '42';". The SET part ends
     * with a space, and the WHERE part starts with "WHERE", which joins them correctly.
     */
    private static String prepareUpdatePrimaryKeyPartOfSqlQuery(SDKObjectRecord record) {
        String updateSqlQuery = "UPDATE " + record.getParentObject().getTableNameForTableType(TableType.Main) + " SET ";
        updateSqlQuery += prepareColumnNameValuePartOfSQLQueryForRecord(record);
        updateSqlQuery += prepareWhereClauseForUpdationOfPksForRecord(record);
        updateSqlQuery += ";";
        return updateSqlQuery;

    }

    /**
     * For each key name pk, the value stored under "_" + pk is preferred, with the value under pk
     * as the fallback. With pk "id" and a record holding {_id: 42, id: "tmp1"}, the clause is
     * "WHERE id = '42'", assuming escaping leaves id unchanged. An empty key list returns "",
     * which leaves the UPDATE without a WHERE.
     */
    private static String prepareWhereClauseForUpdationOfPksForRecord(SDKObjectRecord record) {
        StringBuilder columnNameValuePairs = new StringBuilder("");
        List<String> primaryKeyAttributes = record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList();

        if (!primaryKeyAttributes.isEmpty()) {
            columnNameValuePairs.append("WHERE");
            Iterator<String> pkIterator = primaryKeyAttributes.iterator();
            while (pkIterator.hasNext()) {
                String pk = pkIterator.next();

                // 1. Value stored under the primary key name prefixed with _
                String autoGeneratedServerPk = '_' + pk;
                String partialUpdatePK = null;
                try{
                    Object pkObj = record.objectForKey(autoGeneratedServerPk);
                    // If the lookup yields null, toString throws, and the catch leaves
                    // partialUpdatePK null so the fallback below runs.
                    partialUpdatePK = pkObj.toString();
                } catch(RuntimeException e) {
                    // value not present, fall back to the client primary key
                }

                // 2. Client PK only
                if(partialUpdatePK == null) {
                    Object pkObj = record.objectForKey(pk);
                    // String.valueOf turns a missing value into the text "null", which is why the
                    // check below also compares the text.
                    partialUpdatePK = String.valueOf(pkObj);
                }

                // 3. Both null then it is a fatal error
                if (partialUpdatePK == null || partialUpdatePK.equalsIgnoreCase("null")) {
                    // Logging does not stop the build; the clause is still written with whatever
                    // value was found.
                    SyncLogger.getSharedInstance().logFatal(TAG + ":prepareWhereClauseForUpdationOfPksForRecord", "Invalid Upload success response with action partialUpdate and with no or NULL primary key");
                }

                String expression = CommonUtils.escapeSQLiteKeywordsFromString(pk);
                columnNameValuePairs.append(' ').append(expression).append(" = ").append('\'').append(getEscapedSingleQuotesString(partialUpdatePK)).append('\'');
                // " AND" goes only between key comparisons.
                if (pkIterator.hasNext()) {
                    columnNameValuePairs.append(" AND");
                }
            }
        }
        return columnNameValuePairs.toString();
    }

    /**
     * Every attribute in the metadata is a candidate, but only those with a non-null value in the
     * record end up in the SET list.
     */
    private static String prepareColumnNameValuePartOfSQLQueryForRecord(SDKObjectRecord record) {

        ObjectMetadata metadata = record.getParentObject().getMetadata();
        List<String> attributesToBeUpdated = new ArrayList<>(metadata.getAttributes().keySet());
        return prepareColumnValuePartOfSQLQueryByColumnNames(record, attributesToBeUpdated);
    }

    /**
     * Each pair is written as "name='value'," and the last character is stripped at the end.
     * Booleans pass through convertBooleanFieldValueToString; other values are quote-escaped.
     */
    private static String prepareColumnValuePartOfSQLQueryByColumnNames(SDKObjectRecord record, List<String> attributesToBeUpdated) {
        StringBuilder columnValuePairs = new StringBuilder("");

        for (String attribute: attributesToBeUpdated) {
            try {
                if (record.objectForKey(attribute) != null) {
                    if (CommonUtils.isColumnTypeBoolean(record, attribute)) {
                        columnValuePairs.append(CommonUtils.escapeSQLiteKeywordsFromString(attribute)).append("='").append(SyncUtils.convertBooleanFieldValueToString(record.objectForKey(attribute))).append("',");
                    }
                    else {
                        columnValuePairs.append(CommonUtils.escapeSQLiteKeywordsFromString(attribute)).append("='").append(getEscapedSingleQuotesString(record.objectForKey(attribute).toString())).append("',");
                    }
                }
            } catch (RuntimeException e) {
                // A failure on one attribute is logged and that attribute is skipped; the rest of
                // the SET list is still built.
                SyncLogger.getSharedInstance().logWarning(SQLQueryCreator.class.getName(),e.toString());
            }
    
        }

        // Add checksum only if its not null
        if(record.getRecordMetadata().getCheckSum() != null) {
            // The checksum pair ends with ';' rather than ','. The trim below then removes that
            // ';', or removes the last attribute's comma when there is no checksum. Example:
            // "a='1',konysynchashsum='c';" becomes "a='1',konysynchashsum='c' ".
            columnValuePairs.append("konysynchashsum='").append(getEscapedSingleQuotesString(String.valueOf(record.getRecordMetadata().getCheckSum()))).append("';");
        }

        // Removes exactly one trailing character, which is the ',' or ';' written by the last
        // pair.
        columnValuePairs.delete(columnValuePairs.length() - 1, columnValuePairs.length());
        columnValuePairs.append(' ');
        return columnValuePairs.toString();
    }

    private static String getBulkDeleteQueryForRecords(List<SDKObjectRecord> records) {
        return getBulkDeleteQueryForRecords(records, TableType.Main);
    }

    /**
     * Yields "DELETE FROM t WHERE [id] = '1' OR [id] = '2';". With a composite key, each record's
     * AND group is joined by OR, and since AND binds tighter than OR in SQL, no parentheses are
     * needed.
     */
    private static String getBulkDeleteQueryForRecords(List<SDKObjectRecord> records, TableType tableType) {
        StringBuilder deleteClause = new StringBuilder("DELETE FROM ");
        if (records.size() != 0) {

            deleteClause.append(records.get(0).getParentObject().getTableNameForTableType(tableType));
            deleteClause.append(" WHERE ");

            int size = records.size();
            int i = 0;
            for (SDKObjectRecord record : records) {

                //Filter clause for delete
                String whereClause = whereConditionForRecord(record);
                deleteClause.append(whereClause);

                if (i < size - 1) {
                    deleteClause.append(" OR ");
                }
                i++;
            }

            deleteClause.append(';');
        } else {
            // An empty list yields "" rather than a bare "DELETE FROM ".
            deleteClause = new StringBuilder("");
        }

        return deleteClause.toString();
    }

    /**
     * Unfiltered read of every row in the object's Main table.
     */
    public static String getReadQueryForObject(SDKObject parentObject) {

        String query = "SELECT * FROM " + parentObject.getTableNameForTableType(TableType.Main);

        return query;
    }

    /**
     * Produces one prepared insert-or-replace statement on konysyncOBJECTDELTACONTEXT per context
     * map, with a fresh builder fetched for each map. Each column is passed as a small map holding
     * the column name and value plus a "dataType" entry, all as TEXT. A null list yields an empty
     * result.
     */
    public static ArrayList<KNYPreparedStatement> getDeltaContextInsertOrUpdateStatementForObjects(List<Map<String, Object>> objectsDeltaContextList) throws OfflineObjectsException {

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);


        if(objectsDeltaContextList != null) {
            for (Map<String, Object> map: objectsDeltaContextList) {
                KNYBasePreparedStatementBuilder preparedStatementBuilderinsert = null;

                try {
                preparedStatementBuilderinsert = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace);
                } catch (KNYDatabaseException ex) {
                    SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
                    throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
                } catch (RuntimeException ex) {
                    SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextInsertOrUpdateQueryForObjects", "Error in fetching builder for updating delta context.");
                    // Unexpected runtime failures are wrapped in an OfflineObjectsException with
                    // code 2460 and domain "OfflineObjectsError", keeping the original as the
                    // cause.
                    throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching builder for updating delta context." + ex.getMessage()), ex);
                }

                // Any map that is not a HashMap (a LinkedHashMap qualifies) makes this cast throw
                // ClassCastException, which this method does not catch.
                HashMap<String, Object> objectDeltaContextMap = (HashMap<String, Object>) map;
                
                LinkedHashMap<String, Object> objectnamemap = new LinkedHashMap<>(4);
                objectnamemap.put("objectname", objectDeltaContextMap.get("objectname"));
                objectnamemap.put("dataType", ObjectAttributeDataType.TEXT);

                LinkedHashMap<String, Object> filtermap = new LinkedHashMap<>(4);
                filtermap.put("filter", objectDeltaContextMap.get("filter"));
                filtermap.put("dataType", ObjectAttributeDataType.TEXT);


                // Columns are added in this order: deltacontext, then batchcontext (each only when
                // non-null), then objectname and filter, which are always present.
                List<LinkedHashMap<String, Object>> valuesMaplist = new ArrayList<>(8);

                if (objectDeltaContextMap.get("deltacontext") != null) {
                    LinkedHashMap<String, Object> deltacontext = new LinkedHashMap<>(4);
                    deltacontext.put("deltacontext", objectDeltaContextMap.get("deltacontext"));
                    deltacontext.put("dataType", ObjectAttributeDataType.TEXT);
                    valuesMaplist.add(deltacontext);
                }

                if (objectDeltaContextMap.get("batchcontext") != null) {
                    LinkedHashMap<String, Object> batchcontext = new LinkedHashMap<>(4);
                    batchcontext.put("batchcontext", objectDeltaContextMap.get("batchcontext"));
                    batchcontext.put("dataType", ObjectAttributeDataType.TEXT);
                    valuesMaplist.add(batchcontext);
                }

                valuesMaplist.add(objectnamemap);
                valuesMaplist.add(filtermap);

                KNYPreparedStatement preparedStatement = null;
                try {
                        preparedStatement = preparedStatementBuilderinsert.addInsertValuesMap(valuesMaplist).build();
                } catch (KNYDatabaseException ex) {
                        // Build failures are rethrown with the database exception's own code,
                        // domain and message.
                        throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
                }
                preparedStatements.add(preparedStatement);
            }
        }

        return preparedStatements;
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' literal: "it's" becomes
     * "it''s". A null input throws NullPointerException.
     */
    private static String getEscapedSingleQuotesString(String inputString) {
        return inputString.replace("\'", "\'\'");
    }
    
    /**
     * Reads delta contexts matching any of the given (objectname, filter) pairs. For two pairs,
     * the condition is "( objectname = 'A' AND filter = 'f1' ) OR ( objectname = 'B' AND filter =
     * 'f2' )". Only the filter is quote-escaped. An empty list passes an empty condition string to
     * the builder.
     */
    public static KNYPreparedStatement getDeltaContextReadPreparedStatementForObjects(List<HashMap<String, String>> objectFilterNames) throws OfflineObjectsException {
        KNYBasePreparedStatementBuilder preparedStatementBuilderselect = null;
        try {
            preparedStatementBuilderselect = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        } catch (KNYDatabaseException ex) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator : getDeltaContextReadQueryForObject", "Error in fetching prepared statement builder.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement builder." + ex.getMessage()), ex);
        }
        KNYPreparedStatement preparedStatement = null;

        StringBuilder whereClause = new StringBuilder("");
        Iterator<HashMap<String, String>> it = objectFilterNames.iterator();
        while (it.hasNext()) {
            HashMap<String, String> objectfilterMap = it.next();
            String escapedFilter = getEscapedSingleQuotesString(objectfilterMap.get("filter"));
            whereClause.append("( objectname = '").append(objectfilterMap.get("objectname")).append("' AND ").append("filter = '").append(escapedFilter).append("' )");
            if (it.hasNext()) {
                whereClause.append(" OR ");
            }
        }

        try {
            preparedStatement = preparedStatementBuilderselect.addWhereConditionAsAString(whereClause.toString()).build();
        } catch (KNYDatabaseException ex) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw new OfflineObjectsException(ex.getErrorCode(), ex.getDomain(), ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            SyncLogger.getSharedInstance().logError("SQLQueryCreator:getDeltaContextReadQueryForObject", "Error in fetching prepared statement for Delta Context.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", "Error in fetching prepared statement for Delta Context." + ex.getMessage()), ex);
        }

        return preparedStatement;
    }

    /**
     * Builds the SELECT on [konysyncMETAINFO] with scopeName placed verbatim between single
     * quotes.
     */
    public static String getSelectQueryForMetaInfoTable(String scopeName){
        String selectMetaInfoQuery = "SELECT * from [konysyncMETAINFO] where scopename='" + scopeName + "';";
        return selectMetaInfoQuery;
    }

    /**
     * Yields "UPDATE [konysyncMETAINFO] SET k1='v1',k2='v2' WHERE scopename='s';", with pairs in
     * the map's iteration order.
     */
    public static String getUpdateQueryForMetaInfoTable(String scopeName, Map<String,Object> keyValueMap) {
        String updateMetaInfoQuery = "UPDATE [konysyncMETAINFO] SET " + getUpdateQueryKeyValueFromFields(keyValueMap) + " WHERE scopename='" + scopeName + "';";
        return  updateMetaInfoQuery;
    }

    public static  String getInsertQueryForMetaInfoTable(Map<String,Object> keyValueMap) {
        String insertQueryForMetaInfoTable = "INSERT INTO [konysyncMETAINFO] " + insertQueryKeyValueString(keyValueMap) + ";";
        return insertQueryForMetaInfoTable;
    }

    /**
     * Keys are written as is, and values go through String.valueOf, so a null value becomes the
     * text 'null'. The last character removed is the trailing comma.
     */
    private static  String getUpdateQueryKeyValueFromFields(Map<String,Object> map) {
        StringBuilder keyValues = new StringBuilder("");
        for (Map.Entry<String,Object> entry : map.entrySet()) {
            keyValues.append(entry.getKey()).append("=").append("'").append(getEscapedSingleQuotesString(String.valueOf(entry.getValue()))).append("'").append(",");
        }
        keyValues.delete(keyValues.length()-1,keyValues.length()); //Deleting the last comma ','
        return keyValues.toString();
    }

    /**
     * A null value becomes the empty literal '' here, unlike the UPDATE path. Example: {scopename:
     * "s", x: null} gives "([scopename],[x])  VALUES ('s','') ".
     */
    private static  String insertQueryKeyValueString(Map<String,Object> map) {

        String keyString = "";
        String valueString = "";
        List<String> keys = new ArrayList<>(32);
        List<String> values = new ArrayList<>(32);

        for (Map.Entry<String,Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                value = "";
            }
            values.add(value.toString());
        }

        keyString = insertQueryCommaSeparatedValuesWithBracketsString(keys, false);
        valueString = insertQueryCommaSeparatedValuesWithBracketsString(values, true);

        return keyString + " VALUES " + valueString;

    }


    /**
     * Deletes the rows whose first primary-key column is not among the given records' values: keys
     * 1 and 2 give "DELETE FROM [t] WHERE id NOT IN ('1','2');". Only the first key column is
     * compared, and its name is appended unbracketed. With null or empty records, the statement
     * has no WHERE and clears the table.
     */
    public static String getDeleteQueryForTable(SDKObject object, TableType tableType , List <SDKObjectRecord> records){
        //DELETE from tableName where primarykey1 NOT IN (value1, value2, value3)
        StringBuilder query = new StringBuilder("");
        query.append("DELETE FROM ");
        query.append(SQLQueryCreator.getTableNameforSql(object.getMetadata(), tableType));
        if (records != null && records.size() > 0) {
            query.append(" WHERE ");

            String primaryKey = object.getMetadata().getPrimaryKey().getPrimaryKeyNamesList().get(0);
            query.append(primaryKey);
            query.append(" NOT IN (");
            for (SDKObjectRecord record : records) {
                // String.valueOf makes a missing key value the text 'null' inside the list.
                query.append('\'').append(getEscapedSingleQuotesString(String.valueOf(record.objectForKey(primaryKey)))).append("',");
            }

            // Remove the trailing comma
            query = query.delete(query.length() - 1, query.length());
            query.append(')');
        }

        query.append(';');

        String queryString = query.toString();

        return queryString;
    }

    /**
     * The column list is the metadata attributes followed by the meta attributes for the table
     * type; every record's tuple is built against this same list. An empty record list yields "".
     */
    private static String insertQuerySubstringForRecords(List<SDKObjectRecord> records, TableType tableType) {
        StringBuilder insertClause = new StringBuilder("");

        if (records.size() > 0) {

            ObjectMetadata metadata = records.get(0).getParentObject().getMetadata();
            List <String> columns = new ArrayList <> (metadata.getAttributes().keySet());
            columns.addAll(new ArrayList(MetadataUtils.getMetaAttributes(tableType).keySet()));

            //CommaSeparated Keys
            insertClause.append(insertQueryCommaSeparatedValuesWithBracketsString(columns, false));

            //CommaSeparated values
            insertClause.append(" VALUES ");
            insertClause.append(insertQueryColumnValuesStringForRecords(columns, records));
        }

        return insertClause.toString();
    }

    /**
     * Fetches the stored metadata JSON, delta context and version for one object service name,
     * placed verbatim in the quotes.
     */
    public static String getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(String objectServiceName) {
        return "SELECT metadataJSON, deltaContext, version from [konysyncMETADATA] where objectServiceName = '" + objectServiceName + "';";
    }

    /**
     * One row per objectServiceName, which is the primary key; IF NOT EXISTS lets the statement
     * run repeatedly without error.
     */
    public static String getSQLCreateQueryForMetadataTable() {
        return "CREATE TABLE IF NOT EXISTS [konysyncMETADATA] (objectServiceName TEXT PRIMARY KEY, metadataJSON TEXT, deltaContext TEXT, version TEXT);";
    }
}
