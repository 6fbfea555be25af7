/*
 * Builds the SQLite text and prepared statements used to keep offline object data in step with a
 * server. It creates each object's Main, Original and History tables from metadata, writes
 * downloaded records into Main only where History holds no row for the key, and reads History rows
 * in replaysequencenumber order to fill upload batches. Methods share no mutable state. They do
 * rely on one column order: the attribute map's iteration order, followed by the table type's sync
 * columns, must match across the CREATE statement, the placeholder lists and the bound value
 * lists. Smaller helpers build literal WHERE fragments, renames, drops and schema queries.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import android.util.Pair;
import android.util.SparseBooleanArray;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSQueryBuilder;
import sync.kony.com.syncv2library.Android.Database.KSSQLQueryType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecordMetadata;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.Keys.PrimaryKey;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;

/**
 * Holds only static helpers and one constant log tag, so callers need no instance and successive
 * calls cannot affect one another.
 */
public class KSQueryGenerator {

    /**
     * Log tag passed to the shared logger by getAlterQueries and getUpdateQueryOnMultipleRows.
     */
    private static final String TAG = KSQueryGenerator.class.getName();


    /**
     * Builds one DDL statement for a table type from the metadata's action. CREATE yields a full
     * column definition, DELETE yields an unfiltered delete, UPDATE throws, and any other action
     * throws inside getQueryType. For example, attributes id and name with key id and
     * TableType.Main give CREATE TABLE IF NOT EXISTS [fqn] (id ..., name ..., konysyncchangetype
     * INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT, PRIMARY KEY(id));
     */
    public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType) {

        String query = "";
        String queryType = getQueryType(objectMetadata.getAction());
        query += queryType;

        query += getTableNameforSql(objectMetadata,tableType);

        // The branch is chosen by comparing against the exact prefix strings returned by
        // getQueryType, so those literals must stay identical in both places.
        if (queryType.equalsIgnoreCase("CREATE TABLE IF NOT EXISTS ")) {
            query += " (";
            query += getAllAttributesFragmentForDDL(objectMetadata, tableType);
            // The sync fragment starts with its own ', ' and follows the last attribute column,
            // and positional value lists depend on that position.
            query += generateSyncSpecificAttributesFragment(tableType);

            // History tables get no primary key clause, so they can hold several rows with the
            // same key.
            if (tableType == TableType.Main ||
                    tableType == TableType.Original) {
                query += getPrimaryKeyClause(objectMetadata);
            }

            query += ");";

        } else if (queryType.equalsIgnoreCase("DELETE FROM ")) {
            // No WHERE clause is added, so running this statement empties the table.
            query += ";";
        } else if (queryType.equalsIgnoreCase("UPDATE ")) {
            throw new UnsupportedOperationException("UPDATE is unsupported operation in DDL Queries");
        }

        return query;
    }

    /**
     * Wraps the fully qualified name in square brackets so SQLite reads it as one identifier.
     * Every table type except Main gets an underscore and the suffix from CommonUtils, so History
     * gives [fqn_<suffix>] and Main gives just [fqn].
     */
    public static String getTableNameforSql(ObjectMetadata metadata, TableType tableType) {

        String fullyQualifiedName ="[" + metadata.getFullyQualifiedName();
        if (tableType != TableType.Main) {
            fullyQualifiedName += ("_" + CommonUtils.getSuffixForTableType(tableType));
        }
        fullyQualifiedName += "]";

        return fullyQualifiedName;
    }

    /**
     * Emits one '?,' per listed column, then the sync placeholders for the table type: three for
     * Main and Original, five for History. For any other type the trailing comma is trimmed
     * instead. Two columns with Main give ?,?,?,?,? and two columns with another type give ?,?.
     * Only the list's size matters; its contents are never read.
     */
    public static String getPlaceholdersForInsert(List<String> columnsAndValues, TableType tableType) {

        StringBuilder bindVariables = new StringBuilder("");

        for (String key : columnsAndValues) {
            bindVariables.append("?,");
        }
        switch (tableType) {
            case Main:
            case Original:
                bindVariables.append("?,?,?");
                break;
            case History:
                // For history table: five sync specific values
                bindVariables.append("?,?,?,?,?");
                break;
            // Other table types have no sync columns, so the loop's trailing comma is removed.
            // With no columns the builder is empty and the guard skips the trim.
            default:
                if (bindVariables.length() > 0) {
                    bindVariables = bindVariables.delete(bindVariables.length() - 1, bindVariables.length());
                }
                break;
        }

        return bindVariables.toString();
    }

    /**
     * Returns one (bind type, value) pair per name in the list's order, so the list must follow
     * the placeholder order of the statement it is bound to. Each name must be a key of the parent
     * object's attribute map, because its data type is looked up there. The value is whatever
     * objectForKey returns for that name.
     */
    public static ArrayList<Pair<KNYSQLType, Object>> getArrayOfValues(SDKObjectRecord sdkObjectRecord, List<String> attributes) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        Object object;
        Pair<KNYSQLType, Object> value;
        KNYSQLType sqlType;
        Map<String, ObjectAttribute> attributesMap = sdkObjectRecord.getParentObject().getMetadata().getAttributes();
        for (String keyAttribute : attributes) {
            object = sdkObjectRecord.objectForKey(keyAttribute);  // Fetching the value of sdkObjectRecord with the provided keyAttribute

            sqlType = convertObjectAttributeDataTypeToSQLType(attributesMap.get(keyAttribute).getDataType()); // Fetching the Database type from the attributeName

            value = Pair.create(sqlType, object);
            values.add(value);
        }

        return values;
    }

    /**
     * Supplies the values for the Main and Original sync columns in the order konysyncchangetype,
     * uploadsessionno, konysynchashsum. These are the record's action name upper-cased, an upload
     * session number of zero, and the record checksum. History and any other table type add
     * nothing, so the list comes back empty.
     */
    public static ArrayList<Pair<KNYSQLType, Object>> getMetaInfoValues(SDKObjectRecord sdkObjectRecord, TableType tableType) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(32);
        SDKObjectRecordMetadata meta = sdkObjectRecord.getRecordMetadata();

        switch (tableType) {
            case History:
                break;
            case Original:
            case Main:
                // The action is bound as text taken from its string form; an action printing as
                // update is stored as UPDATE.
                String action = sdkObjectRecord.getAction().toString().toUpperCase();
                values.add(Pair.create(KNYSQLType.SQLTEXT, action)); // action

                // Every row written through this helper starts with upload session 0.
                values.add(new Pair<>(KNYSQLType.SQLINT,0)); // uploadsessionno

                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, meta.getCheckSum()));
                break;
        }

        return values;
    }

    /**
     * Builds one INSERT OR REPLACE into the Main table per record. All statements share a single
     * template built from the first record's metadata, so every record must belong to the same
     * object. Null or empty input yields an empty list.
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForInitialGetUpdateAction(List<SDKObjectRecord> sdkObjectRecords) {
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        if (sdkObjectRecords != null && sdkObjectRecords.size() > 0) {
            ObjectMetadata metaData = sdkObjectRecords.get(0).getParentObject().getMetadata();
            ArrayList<String> columnsAndValues = new ArrayList<>(metaData.getAttributes().keySet());
            String sqlTemplate;
            StringBuilder sqlTemplateBuilder = new StringBuilder("");
            sqlTemplateBuilder.append("INSERT OR REPLACE INTO ");
            sqlTemplateBuilder.append(getTableNameforSql(metaData, TableType.Main));
            // No column list is given, so values bind to table columns by position. This works
            // because the same attribute map's iteration order also drives the column order in the
            // CREATE statement, followed by the three sync columns.
            sqlTemplateBuilder.append(" VALUES (");
            sqlTemplateBuilder.append(getPlaceholdersForInsert(columnsAndValues, TableType.Main));
            sqlTemplateBuilder.append(");");
            sqlTemplate = sqlTemplateBuilder.toString();


            ArrayList<Pair<KNYSQLType, Object>> values;
            KNYPreparedStatement preparedStatement;
            for (SDKObjectRecord sdkObjectRecord : sdkObjectRecords) {
                // Attribute values come first and the three sync values follow, matching the
                // template's placeholders from left to right.
                values = getArrayOfValues(sdkObjectRecord, columnsAndValues);

                values.addAll(getMetaInfoValues(sdkObjectRecord, TableType.Main));

                preparedStatement = new KNYCUDPreparedStatement(sqlTemplate, values);

                preparedStatements.add(preparedStatement);
            }
        }

        return preparedStatements;
    }

    /**
     * Method to generate the prepared statements to perform the delete action for the processing the records got in the response of incremental get call
     *
     * @param sdkObjectRecords list of records with action as delete.
     * @return list of prepared statements to be run as part of processing incremental get response
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForIncrementalGetDeleteAction(List<SDKObjectRecord> sdkObjectRecords) {
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);
        KNYPreparedStatement preparedStatement;
        KNYPreparedStatement preparedStatement1;
        if (sdkObjectRecords.size() > 0) {
            ObjectMetadata metaData = sdkObjectRecords.get(0).getParentObject().getMetadata();
            // Both templates are built once from the first record's metadata and reused for every
            // record in the loop.
            String deleteQueryTemplateForMainTable = getMainTableDeleteSQLQueryForIncrementalGet(metaData);
            String deleteQueryTemplateForOriginalTable = getOriginalTableDeleteSQLQueryForIncrementalGet(metaData);
            for (SDKObjectRecord objectRecord : sdkObjectRecords) {
                List<String> primaryKeyNames = metaData.getPrimaryKey().getPrimaryKeyNamesList();
                List<String> primaryKey = covertPrimaryKeysToString(primaryKeyNames);
                // The key values are doubled because each template uses the key WHERE clause
                // twice: once on the target table and once inside the history count subquery. A
                // key (id, tenant) with values 5 and t binds 5, t, 5, t.
                ArrayList<Pair<KNYSQLType, Object>> arrayOfValues = getArrayOfValues(objectRecord, primaryKey);
                ArrayList<Pair<KNYSQLType, Object>> arrayOfValues1 = new ArrayList<>(arrayOfValues);
                arrayOfValues.addAll(arrayOfValues1);
                // Clearing the copy leaves arrayOfValues intact, since addAll copied the element
                // references into it.
                arrayOfValues1.clear();

                preparedStatement = new KNYCUDPreparedStatement(deleteQueryTemplateForMainTable, arrayOfValues);
                // One value list serves both statements because the Main and Original delete
                // templates have the same placeholder layout.
                preparedStatement1 = new KNYCUDPreparedStatement(deleteQueryTemplateForOriginalTable, arrayOfValues);
                // For each record, the Main delete is queued before the Original delete.
                preparedStatements.add(preparedStatement);
                preparedStatements.add(preparedStatement1);
            }
        }
        return preparedStatements;
    }

    /**
     * Builds one guarded upsert per record into the Main table, using the template from
     * getUpdateSQLQueryForIncrementalGet. A record is written only when the history table holds no
     * row with its key, so rows with local history are left as they are.
     */
    public static ArrayList<KNYPreparedStatement> createPreparedStatementsForIncrementalGetUpdateAction(List<SDKObjectRecord> sdkObjectRecords) {
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(32);

        KNYPreparedStatement preparedStatement;
        if (sdkObjectRecords.size() > 0) {
            ObjectMetadata sdkBaseObjectMetadata = sdkObjectRecords.get(0).getParentObject().getMetadata();
            ArrayList<String> allColumnsAndValues = new ArrayList<>(sdkBaseObjectMetadata.getAttributes().keySet());
            String query = getUpdateSQLQueryForIncrementalGet(sdkBaseObjectMetadata);
            for (SDKObjectRecord objectRecord : sdkObjectRecords) {
                List<String> primaryCols = sdkBaseObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
                List<String> primaryKey = covertPrimaryKeysToString(primaryCols);
                // The binding order is all attribute values, then the three sync values, then the
                // key values for the history subquery, matching the template's placeholders left
                // to right.
                ArrayList<Pair<KNYSQLType, Object>> arrayOfValues = getArrayOfValues(objectRecord, allColumnsAndValues);
                arrayOfValues.addAll(getMetaInfoValues(objectRecord, TableType.Main));
                arrayOfValues.addAll(getArrayOfValues(objectRecord,primaryKey));

                preparedStatement = new KNYCUDPreparedStatement(query, arrayOfValues);
                preparedStatements.add(preparedStatement);
            }
        }
        return preparedStatements;
    }

    /**
     * Returns a new mutable list holding the same names, so callers can change it without altering
     * the list held by the key metadata.
     */
    private static List<String> covertPrimaryKeysToString(List<String> primaryKey) {
        List<String> newPrimaryKey = new ArrayList<>(32);
        newPrimaryKey.addAll(primaryKey);
        return newPrimaryKey;
    }

    /**
     * Deletes a key's row from the Original table only when the history table has no row for that
     * key. The key WHERE clause appears twice, so the key values must be bound twice. With key id
     * the query reads DELETE FROM <original> WHERE id = ? AND 0 = (SELECT COUNT (*) FROM <history>
     * WHERE id = ? );
     */
    public static String getOriginalTableDeleteSQLQueryForIncrementalGet(ObjectMetadata sdkBaseObjectMetadata) {
        String whereConditionForPreparedStatement = getWhereClauseForPreparedStatement(sdkBaseObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList());
        String originalTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.Original);
        String historyTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.History);

        String query;
        StringBuilder builder = new StringBuilder("");
        builder.append("DELETE FROM ");
        // The WHERE fragment ends in a space, and that space separates it from the AND appended
        // next.
        builder.append(originalTableName).append(whereConditionForPreparedStatement);
        builder.append("AND 0 = (SELECT COUNT (*) FROM ");
        builder.append(historyTableName).append(whereConditionForPreparedStatement);
        builder.append(");");
        query = builder.toString();

        return query;
    }

    /**
     * The same guarded delete as the Original-table version, aimed at the Main table. The two
     * share a placeholder layout, so one bound value list fits both.
     */
    public static String getMainTableDeleteSQLQueryForIncrementalGet(ObjectMetadata sdkBaseObjectMetadata) {
        String whereConditionForPreparedStatement = getWhereClauseForPreparedStatement(sdkBaseObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList());
        String mainTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.Main);
        String historyTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.History);

        String query;
        StringBuilder builder = new StringBuilder("");
        builder.append("DELETE FROM ");
        builder.append(mainTableName).append(whereConditionForPreparedStatement);
        builder.append("AND 0 = (SELECT COUNT (*) FROM ");
        builder.append(historyTableName).append(whereConditionForPreparedStatement);
        builder.append(");");

        query = builder.toString();
        return query;
    }

    /**
     * Builds an INSERT OR REPLACE ... SELECT whose select list is only placeholders, so the row is
     * written only when the history count is zero. With attributes id and name and key id it reads
     * INSERT OR REPLACE INTO [main] (id, name, konysyncchangetype, uploadsessionno,
     * konysynchashsum ) SELECT ?,?,?,?,? WHERE 0 = (SELECT COUNT (*) FROM <history> WHERE id = ?
     * );
     */
    public static String getUpdateSQLQueryForIncrementalGet(ObjectMetadata sdkBaseObjectMetadata) {
        ArrayList<String> allColumnsAndValues = new ArrayList<>(sdkBaseObjectMetadata.getAttributes().keySet());
        String mainTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.Main);
        String historyTableName = getTableNameforSql(sdkBaseObjectMetadata, TableType.History);
        List<String> primaryCols = sdkBaseObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList();

        String query;
        StringBuilder builder = new StringBuilder("");
        builder.append("INSERT OR REPLACE INTO ").append(mainTableName).append(" ");
        // The columns are named explicitly here, in the same attribute order used for the
        // placeholders and the bound values.
        builder.append(getColumnNamesSubstring(allColumnsAndValues, TableType.Main));
        builder.append("SELECT ");
        builder.append(getPlaceholdersForInsert(allColumnsAndValues, TableType.Main));
        // The bound constants are selected without a FROM clause, so exactly one row is inserted
        // when history has no row for the key.
        builder.append(" WHERE 0 = (SELECT COUNT (*) FROM ");
        builder.append(historyTableName).append(getWhereClauseForPreparedStatement(primaryCols));
        builder.append(");");

        query = builder.toString();
        return query;
    }

    /**
     * Builds a key-equality clause with one placeholder per column. For id and tenant it returns '
     * WHERE id = ? AND tenant = ? ', keeping the trailing space for whatever is appended next.
     * Null or empty input returns an empty string.
     */
    public static String getWhereClauseForPreparedStatement(List<String> primaryCols) {
        StringBuilder builder = new StringBuilder("");
        if (primaryCols != null && primaryCols.size() > 0) {
            builder.append(" WHERE ");
            for (String primaryCol: primaryCols) {
                builder.append(primaryCol).append(" = ? AND ");
            }
            // Removes the last four characters, 'AND ', of the final separator and keeps the space
            // that preceded them.
            builder.delete(builder.length() - 4, builder.length());
        }

        return builder.toString();
    }

    /**
     * Builds a parenthesised column list followed by the table type's sync columns. For id and
     * name with Main it returns '(id, name, konysyncchangetype, uploadsessionno, konysynchashsum )
     * '. Null or empty input returns an empty string rather than '()'.
     */
    public static String getColumnNamesSubstring(List<String> columnAndValue, TableType tableType) {
        StringBuilder builder = new StringBuilder("");
        if (columnAndValue != null && columnAndValue.size() > 0) {
            builder.append('(');
            for (String column : columnAndValue) {
                builder.append(column);
                builder.append(", ");
            }
            // The sync column names and their order must match
            // generateSyncSpecificAttributesFragment for the same table type, and also the order
            // in which the values are bound.
            switch (tableType) {
                case Main:
                    builder.append("konysyncchangetype, uploadsessionno, konysynchashsum ");
                    break;
                case Original:
                    builder.append("konysyncchangetype, uploadsessionno, konysynchashsum ");
                    break;
                case History:
                    builder.append("uploadsessionno, konysyncchangetype, replaysequencenumber, konysyncchangetime, konysynchashsum ");
                    break;
                // Other table types have no sync columns, so the ', ' left by the loop is removed
                // before the closing parenthesis.
                default:
                    builder.delete(builder.length() - 2, builder.length());
                    break;
            }
            builder.append(") ");
        }
        return builder.toString();
    }

    /**
     * Returns a statement that writes the object's delta context into the delta context table. The
     * object name and then the context are bound in placeholder order as text.
     */
    public static KNYPreparedStatement getDeltaContextUpdateQueryForObject(String objectName, String deltaContext) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(4);
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, objectName));
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, deltaContext));

        String query = String.format("INSERT OR REPLACE INTO %s ('objectname', 'deltacontext') VALUES (?,?);",
                "[konysyncOBJECTDELTACONTEXT]");

        KNYPreparedStatement preparedStatement = new KNYCUDPreparedStatement(query, values);
        return preparedStatement;
    }


    /**
     * Maps attribute data types to bind types. REAL becomes real; INTEGER, NUMBER, BOOLEAN and
     * NUMERIC become int; TEXT, STRING and DATE become text; BLOB and BINARY become blob. Any
     * other type falls back to text.
     */
    private static KNYSQLType convertObjectAttributeDataTypeToSQLType(ObjectAttributeDataType dataType) {
        KNYSQLType sqltype;
        switch (dataType) {
            case REAL:
                sqltype = KNYSQLType.SQLREAL;
                break;
            case INTEGER:
            case NUMBER:
            case BOOLEAN:
            case NUMERIC:
                sqltype = KNYSQLType.SQLINT;
                break;
            case TEXT:
            case STRING:
            case DATE:
                sqltype = KNYSQLType.SQLTEXT;
                break;
            case BLOB:
            case BINARY:
                sqltype = KNYSQLType.SQLBLOB;
                break;
            default:
                sqltype = KNYSQLType.SQLTEXT;
                break;
        }
        return sqltype;
    }

    /**
     *
     * @param tableType - Main, Original or History
     * @return sync attributes string to be appended
     */

    static String generateSyncSpecificAttributesFragment(TableType tableType) {

        // The History table's sync columns match in name and order those listed by
        // getColumnNamesSubstring for History.
        switch (tableType) {
            // Each fragment begins with ', ' because getSqlQuery appends it directly after the
            // last attribute column.
            case History:
                return ", uploadsessionno INTEGER, konysyncchangetype INTEGER, replaysequencenumber INTEGER, konysyncchangetime NUMERIC, konysynchashsum TEXT";
            case Original:
            case Main:
                // The Main and Original order, konysyncchangetype, uploadsessionno,
                // konysynchashsum, is the order getMetaInfoValues binds and
                // getColumnNamesSubstring lists.
                return (", " + "konysyncchangetype INTEGER, " + "uploadsessionno INTEGER, " +
                        "konysynchashsum TEXT");
            default:
                // Only Main, Original and History have sync columns, so any other table type is
                // rejected here.
                throw new UnsupportedOperationException("Invalid table type : " + tableType);
        }
    }

    /**
     * Joins each attribute's DDL fragment with ', ', placing no separator after the last one; the
     * running index is compared with the map size to detect the final attribute. Column order is
     * the attribute map's iteration order, which the positional inserts in this class depend on.
     */
    private static String getAllAttributesFragmentForDDL(ObjectMetadata metadata, TableType tableType) {

        String sql = "";

        StringBuilder stringBuilder = new StringBuilder("");

        int attributesIndex = 0;
        List<String> primaryKeyNames = metadata.getPrimaryKey().getPrimaryKeyNamesList();
        Collection<ObjectAttribute> attributes = metadata.getAttributes().values();
        for (ObjectAttribute attribute : attributes) {
            stringBuilder.append(getAttributeFragmentForDDL(attribute, primaryKeyNames));

            if (attributesIndex < metadata.getAttributes().size() - 1) {
                stringBuilder.append(", ");
            }

            attributesIndex++;
        }

        sql += stringBuilder.toString();

        return sql;
    }

    /**
     *
     * @param objectAttribute - Input Object Attribute
     * @param primaryKeyNames - All the primary keys Names
     * @return Returns a string which contains Attribute Name, DataType, length, AUTOINCREMENT, NOT NULL and DEFAULT clauses
     */
    private static String getAttributeFragmentForDDL(ObjectAttribute objectAttribute, List<String> primaryKeyNames) {

        // The data type is written through its string form, so attribute name with type TEXT
        // starts as 'name TEXT'.
        String attributeStr = objectAttribute.getName() + " " + objectAttribute.getDataType();

        // A positive length adds, for example, '(50) ' including a trailing space, so id of type
        // TEXT with length 50 becomes 'id TEXT(50) '.
        if (objectAttribute.getLength() > 0) {
            attributeStr += ("(" + objectAttribute.getLength() + ") ");
        }

        if (objectAttribute.isAutoIncremented()) {
            attributeStr += " AUTOINCREMENT";
        }

        // NOT NULL is added only when an attribute is non-nullable and is also a primary key
        // column. Other non-nullable attributes stay nullable in the table.
        if (!objectAttribute.isNullable()) {
            if (primaryKeyNames.contains(objectAttribute.getName())) {
                attributeStr += " NOT NULL";
            }
        }

        // The default value is inserted as raw SQL text without quoting, so it must already be a
        // valid SQL literal or expression.
        if (objectAttribute.getDefaultValue() != null && !objectAttribute.getDefaultValue().isEmpty()) {
            attributeStr += " DEFAULT " + objectAttribute.getDefaultValue();
        }

        return attributeStr;
    }

    /**
     * Returns ', PRIMARY KEY(id, tenant)' for a two-column key, with the leading comma included so
     * it can follow the sync columns. A null or empty key yields an empty string, and the table
     * gets no key constraint.
     */
    private static String getPrimaryKeyClause(ObjectMetadata objectMetadata) {
        PrimaryKey primaryKey = objectMetadata.getPrimaryKey();
        if (primaryKey == null) {
            return "";
        }

        int primaryKeyCount = primaryKey.getPrimaryKeyNamesList().size();

        if (primaryKeyCount == 0) {
            return "";
        }

        StringBuilder primaryKeyBuilder = new StringBuilder(", PRIMARY KEY(");

        int index = 0;
        for (String primaryKeyName : primaryKey.getPrimaryKeyNamesList()) {
            primaryKeyBuilder.append(primaryKeyName);

            if (index < primaryKeyCount - 1) {
                primaryKeyBuilder.append(", ");
            } else {
                primaryKeyBuilder.append(')');
            }

            index++;
        }

        return primaryKeyBuilder.toString();
    }

    /**
     * Returns one DROP TABLE statement per name, in input order, each name bracketed by
     * formattedTableName. An empty input list gives an empty result.
     */
    public static List<String> getDropQueryForTables(List<String> tables) {

        String query = "";
        List<String> queriesList = new ArrayList<>(32);
        if (tables.size() > 0) {
            for (String tableName : tables) {
                query = "DROP TABLE " + formattedTableName(tableName);
                queriesList.add(query);
            }
        }
        return queriesList;
    }

    /**
     * Brackets the name exactly as given, with no escaping applied.
     */
    public static String formattedTableName(String tableName) {
        return "[" + tableName + "]";
    }

    /**
     * Maps the metadata action to the leading SQL keywords. getSqlQuery compares against these
     * exact strings to choose its branch, and any action other than the three listed throws.
     */
    private static String getQueryType(Action action) {

        switch (action) {
            case CREATE:
                return "CREATE TABLE IF NOT EXISTS ";
            case UPDATE:
                return "UPDATE ";
            case DELETE:
                return "DELETE FROM ";
            default:
                throw new UnsupportedOperationException("There is no query type for the given action : " + action);
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, so it's
     * becomes it''s. Null is returned unchanged.
     */
    private static String escapedValueFor(String actualValue) {
        if (actualValue == null) return null;
        return actualValue.replace("'", "''");
    }


    /**
     * Builds a col='value' list from the record's non-null values, followed by the checksum when
     * present. For name set to a with checksum h it returns "name='a',konysynchashsum='h' ". Each
     * column ends in ',' and the checksum in ';', and whichever comes last loses that character
     * before the single space is added.
     */
    public static String prepareColumnValuePartOfSQLQueryByColumnNames(SDKObjectRecord sdkObjectRecord, List<String> columnsNames) {

        StringBuilder stringBuilder = new StringBuilder("");

        for (String columnName : columnsNames) {
            // A RuntimeException while reading one column is logged as a warning and only that
            // column is skipped, so the remaining columns are still written.
            try {
                if (sdkObjectRecord.objectForKey(columnName) != null ) {
                    // Every value is turned into text with String.valueOf and quote-escaped, so
                    // numbers are written as string literals too.
                    stringBuilder.append(columnName).append("='").append(escapedValueFor(String.valueOf(sdkObjectRecord.objectForKey(columnName)))).append("',");
                }
            } catch (RuntimeException e) {
                SyncLogger.getSharedInstance().logWarning(KSQueryGenerator.class.getName(), e.toString());
            }
        }

        if (sdkObjectRecord.getRecordMetadata().getCheckSum() != null) {
            stringBuilder.append("konysynchashsum='").append(escapedValueFor(String.valueOf(sdkObjectRecord.getRecordMetadata().getCheckSum()))).append("';");
        }

        stringBuilder.delete(stringBuilder.length() - 1,stringBuilder.length());
        stringBuilder.append(' ');

        return stringBuilder.toString();
    }

    /**
     * Looks the table up by exact name in sqlite_master. The name is quote-escaped because it sits
     * inside a string literal, and the result is empty when no such table exists.
     */
    public static String getQueryForCheckingIfTableExists(String tableName) {
        return String.format("SELECT name FROM sqlite_master WHERE type='table' AND name='%s';",escapedValueFor(tableName));
    }

    /**
     * Reads a batch of history rows for an object without hierarchy handling. Rows must have a
     * change type in the given codes and a replaysequencenumber after the previous batch's last
     * number and at most the payload's last number. They are returned oldest first, capped at the
     * free slots. With codes c1 and c2, bounds 10 and 20 and five slots it gives ... IN (c1,c2)
     * and replaysequencenumber > 10 and replaysequencenumber <= 20 ORDER BY replaysequencenumber
     * ASC LIMIT 5;
     */
    public static String getQueryForReadingRecordsFromHistoryTableForFlatObject(SDKObject offlineObject, List<SDKObjectRecordAction> actions, UploadBatchParams uploadBatchParams) {
        int lastRSNOfUploadPayload = uploadBatchParams.getLastRSNOfUploadPayload();
        int numberOfFreeSlotsInCurrentBatch = uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
        int lastRSNOfPreviousBatch = uploadBatchParams.getLastRSNOfPreviousBatch();
        String tableName = getTableNameforSql(offlineObject.getMetadata(), TableType.History);

        StringBuilder condition = new StringBuilder("konysyncchangetype IN (");
        int counter = 0;
        // A comma is added only while codes remain, so no separator follows the last code.
        for (SDKObjectRecordAction action : actions) {
            condition.append(action.getActionCode());
            counter += 1;
            if (counter < actions.size()) {
                condition.append(',');
            }
        }
        condition.append(") and replaysequencenumber > ");
        condition.append(lastRSNOfPreviousBatch).append(" and replaysequencenumber <= ").append(lastRSNOfUploadPayload);

        return "SELECT * from " + tableName + " where " + condition + " ORDER BY replaysequencenumber ASC" + " LIMIT " + numberOfFreeSlotsInCurrentBatch + ";";

    }




    /**
     * Selects history rows of a root object with the given change type that may enter the current
     * upload batch, oldest first and capped at the free slots. It excludes rows past the payload's
     * last number and rows marked true in the hierarchy look-up map. Each remaining row is
     * compared with the earliest in-range row of the same key that has a different change type. It
     * is also compared with the earliest related row in each parent's history table.
     */
    public static String getQueryForReadingRecordsFromHistoryTableOfRootParentObject(SDKObject offlineObject, SDKObjectRecordAction action, UploadBatchParams uploadBatchParams, boolean isCreateAction) {
        SparseBooleanArray lookUpMap = uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
        int numberOfFreeSlotsInCurrentBatch = uploadBatchParams.getNumberOfFreeSlotsInCurrentBatch();
        int lastRSNOfUploadPayload = uploadBatchParams.getLastRSNOfUploadPayload();

        List<String> primaryKeyNames = offlineObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList();

        //This alias is used in constructing the condition to get records that are ready to be uploaded.
        String bTableAlias = "b";
        // Alias b names the inner copy of the history table and a the outer one, so the join
        // condition pairs rows that share a key.
        String[] joinCondition_groupByCondition = getJoinConditionAndGroupByCondition(primaryKeyNames, bTableAlias);
        String joinCondition = joinCondition_groupByCondition[0];
        String groupByCondition = joinCondition_groupByCondition[1];

        // For creates a row qualifies at or after the compared minimum; for other actions, only
        // strictly before it. Parent terms are joined with OR for creates and AND otherwise.
        String operator1 = isCreateAction ? ">=" : "<";
        String operator2 = isCreateAction ? "or" : "and";

        //Getting where condition for konysyncchangetype column in history table to exclude KONYTRACKINTERMEDIATEUPDATES changetype in the query
        String CONDITION_1 = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", bTableAlias);
        //Getting where condition for konysyncchangetype column in history table to select the given change type
        String CONDITION_2 = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");

        String historyTableName = getTableNameforSql(offlineObject.getMetadata(), TableType.History);

        // condition1 is a grouped subquery giving, for the outer row's key, the smallest
        // replaysequencenumber among rows whose change type differs, that are within the payload
        // bound and that are not yet in the look-up map.
        String condition1 = "SELECT MIN(" + bTableAlias + ".replaysequencenumber) from " + historyTableName + " b" + " WHERE " + joinCondition + " and " + CONDITION_1 + " and " + bTableAlias + ".replaysequencenumber <= " + lastRSNOfUploadPayload + " and " + bTableAlias + ".replaysequencenumber NOT IN (" + commaSeparatedReplaySequenceNumber(lookUpMap) + ")" + " GROUP BY " + groupByCondition;

        // This yields one subquery per parent relationship; an object with no parent relationships
        // adds no extra terms.
        String[] conditions_for_parent = getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(offlineObject, uploadBatchParams);

        StringBuilder condition2 = new StringBuilder("");
        for (String condition : conditions_for_parent) {
            condition2.append(' ');
            condition2.append(operator2);
            condition2.append(" a.replaysequencenumber");
            condition2.append(operator1);
            // ifnull turns a missing minimum into 9223372036854775807, the largest 64-bit integer,
            // so '<' holds and '>=' fails when no such row exists.
            condition2.append(" ifnull((");
            condition2.append(condition);
            condition2.append("), 9223372036854775807)");
        }

        // No parentheses wrap the appended parent terms, and SQL binds AND tighter than OR. For
        // creates, each OR term therefore stands against the whole AND chain before it.
        return "SELECT * from " + historyTableName + " a where " + CONDITION_2 + " and a.replaysequencenumber <= " + lastRSNOfUploadPayload + " and a.replaysequencenumber NOT IN (" + commaSeparatedReplaySequenceNumber(lookUpMap) + ") and a.replaysequencenumber " + operator1 + " ifnull((" + condition1 + "), 9223372036854775807)" + condition2 + " ORDER BY a.replaysequencenumber ASC" + " LIMIT " + numberOfFreeSlotsInCurrentBatch + ";";
    }

    /**
     * Builds a parenthesised change-type test on the given alias. For update it tests both the
     * update code and the dontTrackIntermediateUpdates code. With '!=' and AND it excludes those
     * codes, as in (b.konysyncchangetype!=u AND b.konysyncchangetype!=d); with '=' and OR it
     * selects either of them.
     */
    private static String buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(SDKObjectRecordAction action, String joinType, String operator, String tableAlias) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(").append(tableAlias+".konysyncchangetype").append(operator).append(String.valueOf(action.getActionCode()));

        if (action == SDKObjectRecordAction.update) {
            stringBuilder = stringBuilder.append(joinType).append(tableAlias+".konysyncchangetype").append(operator).append(String.valueOf(SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode()));
        }
        stringBuilder.append(")");

        return stringBuilder.toString();
    }



    /**
     * Selects history rows of a child object with the given change type that belong to one parent
     * record: the child's foreign-key columns must equal the parent record's values, written as
     * quoted literals. It applies the same payload bound, look-up map and earliest-row rules as
     * the root-object query. It adds no LIMIT, so every matching row is returned.
     */
    public static String getQueryForReadingRelatedChildRecordsFromHistoryTable(SDKObject offlineObject, SDKObjectRecordAction action, SDKObjectRecord sdkObjectRecord, UploadBatchParams uploadBatchParams, boolean isCreateAction) throws OfflineObjectsException {

        SparseBooleanArray lookUpMap = uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
        int lastRSNOfUploadPayload = uploadBatchParams.getLastRSNOfUploadPayload();

        List<String> pkColumnsOfThisOfflineObject = offlineObject.getMetadata().getPrimaryKey().getPrimaryKeyNamesList();

        // The relationship is looked up among the child's parent relationships by the parent
        // object's name and the child's name. If none is found, error 2466 is raised.
        final Relationship relationshipObject = MetadataUtils.getRelationshipObjectBetweenObjectsByName(offlineObject.getMetadata().getParentRelationships(), sdkObjectRecord.getParentObject().getName(), offlineObject.getName());

        if (relationshipObject == null) {
            throw new OfflineObjectsException(2466,
                    "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects",
                            sdkObjectRecord.getParentObject().getName() + "' and '" + offlineObject.getName()));
        }

        // Source and target attributes are paired by position below, so lists of different sizes
        // raise error 2467 before any SQL is built.
        if (!(relationshipObject.getSourceAttributes().size() == relationshipObject.getTargetAttributes().size())) {
            throw new OfflineObjectsException(2467,
                    "OfflineObjectsError",
                    "The number of source attributes and target attributes are not same in the given relationship");
        }

        //This alias is used in constructing the condition to get records that are ready to be uploaded.
        String bTableAlias = "b";
        String[] joinCondition_groupByCondition = getJoinConditionAndGroupByCondition(pkColumnsOfThisOfflineObject, bTableAlias);
        String joinCondition = joinCondition_groupByCondition[0];
        String groupByCondition = joinCondition_groupByCondition[1];

        String operator1 = isCreateAction ? ">=" : "<";
        String operator2 = isCreateAction ? "or" : "and";
        // Source attributes are treated as the parent's key columns and target attributes as the
        // child's foreign-key columns, index by index.
        List<ObjectAttribute> pkColumnsOfParentObject = new ArrayList<ObjectAttribute>() {{
            addAll(relationshipObject.getSourceAttributes());
        }};

        List<ObjectAttribute> fkColumnsOfChildObject = new ArrayList<ObjectAttribute>() {{
            addAll(relationshipObject.getTargetAttributes());
        }};

        StringBuilder CONDITION_0 = new StringBuilder("");
        int i = 0;
        while (i < pkColumnsOfParentObject.size()) {
            ObjectAttribute objectAttribute = pkColumnsOfParentObject.get(i);
            Object value = sdkObjectRecord.objectForKey(objectAttribute.getName());
            // Each term compares a bracketed child column with the parent value as a quoted,
            // escaped literal, as in a.[orderId]='7'. Calling toString requires each parent value
            // to be non-null.
            CONDITION_0.append("a.[").append(fkColumnsOfChildObject.get(i).getName()).append("]='").append(escapedValueFor(value.toString())).append('\'');
            i += 1;
            if (i < pkColumnsOfParentObject.size()) {
                CONDITION_0.append(" and ");
            }
        }
        //Getting where condition for konysyncchangetype column in history table to exclude KONYTRACKINTERMEDIATEUPDATES changetype in the query
        String CONDITION_1 = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " AND ", "!=", bTableAlias);
        //Getting where condition for konysyncchangetype column in history table to select the given change type
        String CONDITION_2 = buildWhereConditionForKonyTrackIntermediateUpdatesChangeType(action, " OR ", "=", "a");

        String historyTableName = getTableNameforSql(offlineObject.getMetadata(), TableType.History);
        String condition1 = "SELECT MIN(" + bTableAlias + ".replaysequencenumber) from " + historyTableName + " b" + " WHERE " + joinCondition + " and " + CONDITION_1 + " and " + bTableAlias + ".replaysequencenumber <= " + lastRSNOfUploadPayload + " and " + bTableAlias + ".replaysequencenumber NOT IN (" + commaSeparatedReplaySequenceNumber(lookUpMap) + ")" + " GROUP BY " + groupByCondition;
        String[] conditions_for_parent = getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(offlineObject, uploadBatchParams);
        StringBuilder condition2 = new StringBuilder("");

        for (String condition : conditions_for_parent) {
            condition2.append(' ');
            condition2.append(operator2);
            condition2.append(" a.replaysequencenumber");
            condition2.append(operator1);
            condition2.append(" ifnull((");
            condition2.append(condition);
            condition2.append("), 9223372036854775807)");
        }

        // CONDITION_0 narrows the outer rows to the given parent before the sequence-number
        // comparisons are applied.
        return "SELECT * from " + historyTableName + " a where " + CONDITION_2 + " and " + CONDITION_0 + " and a.replaysequencenumber <= " + lastRSNOfUploadPayload + " and a.replaysequencenumber NOT IN (" + commaSeparatedReplaySequenceNumber(lookUpMap) + ") and a.replaysequencenumber" + operator1 + " ifnull((" + condition1 + "), 9223372036854775807)" + condition2 + " ORDER BY a.replaysequencenumber ASC" + ";";
    }

    /**
     * This method will return the join condition that will be operated on history table B Ex: b.id=a.id and b.tenant=a.tenant
     * And the group by condition Ex: b.id,b.tenant
     *
     * @return String[] with the join condition and the group by condition
     */
    private static String[] getJoinConditionAndGroupByCondition(List<String> primaryKeyColumnName, String bTableAlias) {

        StringBuilder joinCondition = new StringBuilder("");
        StringBuilder groupByCondition = new StringBuilder("");
        int i = 0;
        // Both outputs use the same alias and bracketed key names, separated by ' and ' and ','
        // respectively. An empty key list gives two empty strings.
        while (i < primaryKeyColumnName.size()) {
            groupByCondition.append(bTableAlias).append(".[").append(primaryKeyColumnName.get(i)).append(']');
            joinCondition.append(bTableAlias).append(".[").append(primaryKeyColumnName.get(i)).append("]=a.[").append(primaryKeyColumnName.get(i)).append(']');
            i += 1;
            if (i < primaryKeyColumnName.size()) {
                joinCondition.append(" and ");
                groupByCondition.append(',');
            }
        }
        return new String[]{joinCondition.toString(), groupByCondition.toString()};
    }

    /**
     * This method returns a comma separated string which contains the replay sequence numbers of the records that are ready for uploading and are in hierarchy context
     *
     * @param lookUpMap to get the replay sequence numbers of the records that are ready for uploading and are in hierarchy context
     * @return this string will be added to the where condition to restrict the records that are not in hierarchy context
     */
    private static String commaSeparatedReplaySequenceNumber(SparseBooleanArray lookUpMap) {

        int replaySequenceNumber;
        StringBuilder subQuery = new StringBuilder("");
        // Only keys mapped to true are written, each as a quoted number such as '5'.
        for (int i = 0; i < lookUpMap.size(); i++) {
            replaySequenceNumber = lookUpMap.keyAt(i);
            if (Boolean.valueOf(lookUpMap.get(replaySequenceNumber))) {
                subQuery.append('\'').append(replaySequenceNumber).append('\'');
                if (i + 1 < lookUpMap.size()) {
                    subQuery.append(',');
                }
            }
        }

        return subQuery.toString();
    }

    /**
     * This method returns the query using which we can query all the records from the parent objectName table who are related to the provided sdkObjectRecord.
     *
     * @throws OfflineObjectsException
     */
    public static String getQueryForReadingRelatedParentRecordsFromMainTable(SDKObjectRecord sdkObjectRecord, SDKObject fromObject, SDKObject toObject, TableType tableType) throws OfflineObjectsException {

        // The relationship is searched in fromObject's parent relationships with toObject as the
        // parent name. A missing relationship raises 2466, and unequal source and target sizes
        // raise 2467.
        final Relationship relationshipObject = MetadataUtils.getRelationshipObjectBetweenObjectsByName(fromObject.getMetadata().getParentRelationships(), toObject.getName(),fromObject.getName());

        if (relationshipObject == null) {
            throw new OfflineObjectsException(2466,
                    "OfflineObjectsError",
                    String.format("%s: %s", "No relationship between the given Offline Objects",
                            toObject.getName() + "' and '" + fromObject.getName()));
        }

        if (!(relationshipObject.getSourceAttributes().size() == relationshipObject.getTargetAttributes().size())) {
            throw new OfflineObjectsException(2467,
                    "OfflineObjectsError",
                    "The number of source attributes and target attributes are not same in the given relationship");
        }

        // Values are read from the record under the relationship's target attributes and compared
        // with toObject's source-attribute columns. A child whose orderId is 7, related to parent
        // column id, gives the condition id='7'.
        String condition = sourceAttributeEqualsTargetAttributeCondition(new ArrayList<ObjectAttribute>() {
            {
                addAll(relationshipObject.getTargetAttributes());
            }
        }, new ArrayList<ObjectAttribute>() {{
            addAll(relationshipObject.getSourceAttributes());
        }}, sdkObjectRecord);
        KSQueryBuilder ksQueryBuilder = null;
        String sqlQuery = "";
        try {
            String tableName = getTableNameforSql(toObject.getMetadata(), tableType);
            // The Select builder reads the table of the requested type. Its database exception is
            // rethrown as an offline-objects exception with the same code, domain, message and
            // cause.
            ksQueryBuilder = new KSQueryBuilder(KSSQLQueryType.Select, tableName).addWhereCondition(condition);
            sqlQuery = ksQueryBuilder.build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return sqlQuery;

    }


    /**
     * This method will return the array of subQueries to get the minimum replay sequence numbers among the parent records from offlineObject
     *
     * @return String[] - array of subqueries for getting the minimum replay sequence numbers among the parent records from offlineObject fetched from history table.
     */
    private static String[] getSubQueryForGettingMinReplaySequenceNumbersOfParentRecords(SDKObject offlineObject, UploadBatchParams uploadBatchParams) {

        SparseBooleanArray lookUpMap = uploadBatchParams.getHierarchyContext().getReplaySequenceNumberLookUpMap();
        int lastRSNOfUploadPayload = uploadBatchParams.getLastRSNOfUploadPayload();

        List<Relationship> relationshipList = offlineObject.getMetadata().getParentRelationships();
        int index = 0;
        StringBuilder condition1 = null;
        String[] parentCondition = new String[relationshipList.size()];
        // Entries are filled in relationship-list order, so the array length equals the number of
        // parent relationships.
        for (Relationship relation : relationshipList) {
            // The parent history table name also serves as its alias, so each subquery's columns
            // are qualified by that bracketed name.
            String parentTableName = getTableNameforSql(relation.getSourceObject(), TableType.History);
            int sourceAttributeIndex = 0;
            int targetAttributeIndex = 0;
            List<ObjectAttribute> sourceAttributes = new ArrayList<>(relation.getSourceAttributes());
            List<ObjectAttribute> targetAttributes = new ArrayList<>(relation.getTargetAttributes());
            List<ObjectAttribute> primaryKeyAttributes = new ArrayList<>();
            List<ObjectAttribute> foreignKeyAttributes = new ArrayList<>();

            // The key and foreign-key roles come from the relationship type. OneToMany treats
            // source attributes as the parent key and target attributes as the outer row's foreign
            // key; ManyToOne swaps them.
            if (relation.getType() == RelationshipType.OneToMany) {
                primaryKeyAttributes = sourceAttributes;
                foreignKeyAttributes = targetAttributes;
            } else if (relation.getType() == RelationshipType.ManyToOne) {
                primaryKeyAttributes = targetAttributes;
                foreignKeyAttributes = sourceAttributes;
            }
            ObjectAttribute primaryKeyAttribute;
            ObjectAttribute foreignKeyAttribute;

            String extraCondition = "";

            condition1 = new StringBuilder("");
            // Both indexes advance together, so each key column is compared against the
            // foreign-key attribute at the same position.
            while (sourceAttributeIndex < primaryKeyAttributes.size()) {
                primaryKeyAttribute = primaryKeyAttributes.get(sourceAttributeIndex);
                foreignKeyAttribute = foreignKeyAttributes.get(targetAttributeIndex);
                // Each pair produces a term such as a.[orderId]=[P_hist].[id], tying the outer
                // history row a to its parent's history rows.
                condition1.append("a.[").append(foreignKeyAttribute.getName()).append("]=").append(parentTableName).append(".[").append(primaryKeyAttribute.getName()).append(']');
                sourceAttributeIndex += 1;
                targetAttributeIndex += 1;
                if (sourceAttributeIndex < primaryKeyAttributes.size()) {
                    condition1.append(" and ");
                }
            }

            // Grouping is by every key column of the parent object, so the subquery yields one
            // minimum per parent key.
            StringBuilder groupbyColumns = new StringBuilder("");
            List<String> sourceObjectPrimarykeyColumns = relation.getSourceObject().getPrimaryKey().getPrimaryKeyNamesList();

            int numOfPrimaryKeyColumnsOfParent = sourceObjectPrimarykeyColumns.size();
            for (int i = 0; i < numOfPrimaryKeyColumnsOfParent; i++) {
                groupbyColumns.append(parentTableName).append(".[").append(sourceObjectPrimarykeyColumns.get(i)).append(']');
                if (i + 1 < numOfPrimaryKeyColumnsOfParent) groupbyColumns.append(',');
            }

            // When the relationship points from the object to itself, the outer row is kept from
            // matching itself as its own parent, and the parent row must also be within the
            // payload bound.
            if (offlineObject.getName().equalsIgnoreCase(relation.getSourceObject().getName())) {
                extraCondition = " and a.replaysequencenumber != " + parentTableName + ".replaysequencenumber and " + parentTableName + ".replaysequencenumber <= " + lastRSNOfUploadPayload;
            }
            // Callers wrap each of these subqueries in ifnull(...), so an empty result is treated
            // as the largest integer.
            parentCondition[index] = "SELECT MIN(" + parentTableName + ".replaysequencenumber) from " + parentTableName + " " + parentTableName + " WHERE " + condition1 + " and " + parentTableName + ".replaysequencenumber <= " + lastRSNOfUploadPayload + " and " + parentTableName + ".replaysequencenumber NOT IN (" + commaSeparatedReplaySequenceNumber(lookUpMap) + ")" + extraCondition + " GROUP BY " + groupbyColumns;
            index++;
        }

        return parentCondition;
    }



    /**
     * This method creates and returns a where condition over the given columns, Ex pk1='pk 1 value' and pk2='pk2value'
     *
     * @param targetColumns columns whose values are read from the record
     * @param sourceColumns columns compared with those values
     * @param sdkObjectRecord record providing the values
     * @return String where condition
     */

    private static String sourceAttributeEqualsTargetAttributeCondition(List<ObjectAttribute> targetColumns, List<ObjectAttribute> sourceColumns, SDKObjectRecord sdkObjectRecord) {

        StringBuilder condition0 = new StringBuilder("");
        int i = 0;
        // Both lists are walked with the same index, so sourceColumns must have at least as many
        // entries as targetColumns.
        int pkColumnSize = targetColumns.size();
        while (i < pkColumnSize) {
            ObjectAttribute objectAttribute = targetColumns.get(i);
            Object value = sdkObjectRecord.objectForKey(objectAttribute.getName());
            // Columns are written unbracketed and values as quoted literals; a missing value
            // becomes the text 'null' through String.valueOf.
            condition0.append(sourceColumns.get(i).getName()).append("='").append(escapedValueFor(String.valueOf(value))).append('\'');
            i += 1;
            if (i < pkColumnSize) {
                condition0.append(" and ");
            }
        }
        return condition0.toString();
    }



    /**
     * Builds a filter on the given columns using literal values. It excludes the deferred change
     * types and compares replaysequencenumber with the row id using the given operator. For
     * {id=5}, row id 12 and '>' it yields "id='5'AND konysyncchangetype NOT IN ('<codes>') AND
     * replaysequencenumber>12". Null or empty data returns an empty string, so the row-id test is
     * dropped too.
     */
    public static String buildWhereConditionForGivenColumnsWithRowIdAndOperationAsCriteria(Map<String , Object> data, int rowid,String operation){

        StringBuilder condition = new StringBuilder("");
        if(data !=null && data.size() > 0){
            condition.append(buildWhereConditionForColumnsWithDataAndJoinType(data,"AND"))
                    .append("AND")
                    .append(String.format(" %s %s (%s) %s ","konysyncchangetype",
                            "NOT IN","'" +
                                    MarkForUploadUtils.getDeferredActionCodesAsString()+"'","AND"))
                    .append("replaysequencenumber")
                    .append(operation)
                    .append(rowid);
        }

        return condition.toString();
    }

    /**
     * Joins key='value' terms with the join word, in the map's iteration order. For {id=5,
     * tenant=t} and AND it returns "id='5' AND tenant='t'". Values pass through String.valueOf and
     * quote escaping, so null becomes 'null'.
     */
    public static String buildWhereConditionForColumnsWithDataAndJoinType(Map<String , Object> data , String joinType){
        StringBuilder condition = new StringBuilder("");

        for( Map.Entry<String,Object> entry : data.entrySet() )
            condition.append(entry.getKey())
                    .append("='")
                    .append(escapedValueFor(String.valueOf(entry.getValue())))
                    .append("' ")
                    .append(joinType)
                    .append(' ');


        // The loop leaves ' AND ' after the last term, which is the join word plus its two
        // surrounding spaces and exactly the length trimmed here. An empty map leaves an empty
        // string, which the length check skips.
        int lengthToTrim =  joinType.length()+2;
        int conditionLength  = condition.length();

        if(conditionLength > lengthToTrim){
            condition.delete(conditionLength-lengthToTrim,conditionLength);
        }


        return condition.toString();
    }

    /**
     * Builds a row-count query with the result aliased as recordCount. The table name and
     * condition are inserted as given, and a null condition counts the whole table.
     */
    public static String getQueryForGettingTheNumberOfRowsInATable(String tableName, String whereCondition) {
        String query = "select count(*) as recordCount from " + tableName;
        if (whereCondition != null) {
            query += " where " + whereCondition;
        }
        return query + ";";
    }

    /**
     * Chooses the statement for the record's action on its main table. Create inserts, delete
     * removes by primary key, and update or partialupdate go through the update builder; any other
     * action raises 2460. whereCondition is used only for partialupdate.
     */
    public static KNYPreparedStatement getPreparedStatementToPerformActionOnMainTable(SDKObjectRecord sdkObjectRecord, Map<String,Object> whereCondition) throws OfflineObjectsException {

        KNYPreparedStatement preparedStatement;
        switch (sdkObjectRecord.getAction()) {
            case create:
                preparedStatement = getPreparedStatementForCreate(sdkObjectRecord);
                break;
            case delete:
                preparedStatement = getPreparedStatementForDelete(sdkObjectRecord);
                break;
            case partialupdate:
            case update:
                preparedStatement = getPreparedStatementForUpdateOrPartialUpdateForMainTable(sdkObjectRecord, whereCondition);
                break;
            default:
                throw new OfflineObjectsException(2460,
                        "OfflineObjectsError",
                        String.format("%s: %s", "An error has occurred in the sync layer",
                                "Invalid action type for a record, cannot be handled"));
        }

        return preparedStatement;
    }

    /**
     * Puts the record checksum under konysynchashsum into the map returned by getData and returns
     * that same map, so the checksum column is written along with the attributes.
     */
    private static HashMap<String, Object> addCheckSumForRecordData(SDKObjectRecord sdkObjectRecord){
        HashMap<String, Object> objectRecordData = sdkObjectRecord.getData();
        objectRecordData.put("konysynchashsum", sdkObjectRecord.getRecordMetadata().getCheckSum());
        return objectRecordData;
    }

    /**
     * The main table is named by the unsuffixed fully qualified name, passed unbracketed to the
     * builder factory. Values are ordered by CommonUtils against the object's metadata before they
     * are added.
     */
    private static KNYPreparedStatement getPreparedStatementForCreate(SDKObjectRecord sdkObjectRecord) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatement;
        try {
            String tableName = sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName();
            KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    tableName,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate
            );
            preparedStatement = knyBasePreparedStatementBuilder
                    .addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePairs(
                            addCheckSumForRecordData(sdkObjectRecord),
                            sdkObjectRecord.getParentObject().getMetadata()))
                    .build();
        } catch (KNYDatabaseException e) {
            // Database exceptions are rethrown with the same code, domain, message and cause.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return preparedStatement;
    }

    /**
     * Deletes by the record's primary key values, which are ordered against the metadata and used
     * as the WHERE condition.
     */
    private static KNYPreparedStatement getPreparedStatementForDelete(SDKObjectRecord sdkObjectRecord) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatement;
        try {
            String tableName = sdkObjectRecord.getParentObject().getMetadata().getFullyQualifiedName();
            KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    tableName,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete
            );
            Map<String, Object> pkNameAndItsValueMap = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sdkObjectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
            ArrayList<LinkedHashMap<String, Object>> whereConditionArray = CommonUtils.convertToOrderedKeyValuePairs(pkNameAndItsValueMap, sdkObjectRecord.getParentObject().getMetadata());
            preparedStatement = knyBasePreparedStatementBuilder.addWhereConditionMap(
                    whereConditionArray
            ).build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return preparedStatement;
    }

    /**
     * A partialupdate becomes an UPDATE of the record's columns, filtered by the caller's
     * whereCondition. A full update becomes an INSERT OR REPLACE of the whole row. Both write the
     * checksum column.
     */
    private static KNYPreparedStatement getPreparedStatementForUpdateOrPartialUpdateForMainTable(SDKObjectRecord sdkObjectRecord, Map<String, Object> whereCondition) throws OfflineObjectsException {
        KNYPreparedStatement preparedStatement;
        String tableName;
        KNYBasePreparedStatementBuilder knyBasePreparedStatementBuilder;
        try {
            ObjectMetadata objectMetadata = sdkObjectRecord.getParentObject().getMetadata();
            tableName = objectMetadata.getFullyQualifiedName();
            ArrayList<LinkedHashMap<String, Object>> values = CommonUtils.convertToOrderedKeyValuePairs(
                    addCheckSumForRecordData(sdkObjectRecord),
                    objectMetadata);

            if(sdkObjectRecord.getAction() == SDKObjectRecordAction.partialupdate){
                knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                        tableName,
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate
                );
                // whereCondition is ordered against the same metadata as the values, so its keys
                // are handled as the object's columns.
                ArrayList<LinkedHashMap<String, Object>> valuesToTestUpdate = CommonUtils.convertToOrderedKeyValuePairs(
                        whereCondition,
                        objectMetadata);
                preparedStatement = knyBasePreparedStatementBuilder.addUpdateColumnsMap(values).addWhereConditionMap(valuesToTestUpdate).build();
            }
            else{
                knyBasePreparedStatementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                        tableName,
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace
                );
                preparedStatement = knyBasePreparedStatementBuilder.addInsertValuesMap(values).build();
            }
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
        return preparedStatement;
    }

    /**
     * Pairs source and target names by index into rename statements, so a and a_old give ALTER
     * TABLE [a] RENAME TO [a_old]. Pairs where either name is null or empty are skipped. target
     * must have at least as many entries as source.
     */
    public static List<String> getAlterQueries(List<String> source, List<String> target) {
        SyncLogger.getSharedInstance().logInfo(TAG, "preparing alter queries with source tables " + source + " and target tables " + target);
        List<String> alterQueryList = new ArrayList<>(32);
        for (int i = 0; i < source.size(); i++) {
            String sourceTable = source.get(i);
            String target1 = target.get(i);
            if (!(CommonUtils.isNullOrEmptyString(sourceTable)) && !(CommonUtils.isNullOrEmptyString(target1))) {
                String alterQuery = "ALTER TABLE [" + sourceTable + "] RENAME TO [" + target1 + "]";
                alterQueryList.add(alterQuery);
            }
        }
        SyncLogger.getSharedInstance().logDebug(TAG, "returning alter queries " + alterQueryList);
        return alterQueryList;
    }

    /**
     * Query to update the multiple rows. All the values under the specified column "columnName" will be changed based on the values for the same as described below.
     * <p>
     * Example UPDATE table SET "columnName" = CASE "columnName" WHEN columnValue1 THEN updateValue1 WHEN columnValue2 THEN updateValue2 END WHERE columnName IN ('columnValue1','columnValue2')
     *
     * @param tableName    name of the table to be operated on
     * @param columnName   column name whose value needs to be updated
     * @param columnValues condition to be checked
     * @param updateValues new values to be set
     * @return query to be run
     */
    public static String getUpdateQueryOnMultipleRows(String tableName, String columnName, List<String> columnValues, List<String> updateValues) {
        SyncLogger.getSharedInstance().logDebug(TAG, "preparing update query on multiple rows with tablename " + tableName + " column name " + columnName + " column values " + columnValues + " update values " + updateValues);
        StringBuilder query = new StringBuilder("");
        if (CommonUtils.isNullOrEmptyString(tableName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "table name " + tableName + " is empty");
            return query.toString();
        }

        if (CommonUtils.isNullOrEmptyString(columnName)) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column name " + columnName + " is empty");
            return query.toString();
        }

        // A null list passes these early checks, but no query is built unless both lists are
        // non-null.
        if (columnValues != null && columnValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "column values " + columnValues + " are empty");
            return query.toString();
        }

        if (updateValues != null && updateValues.size() == 0) {
            SyncLogger.getSharedInstance().logInfo(TAG, "update values " + updateValues + " are empty");
            return query.toString();
        }

        if (columnValues != null && updateValues != null) {
            // Lists of different lengths return an empty query rather than pairing the entries
            // that overlap.
            if (columnValues.size() != updateValues.size()) {
                SyncLogger.getSharedInstance().logInfo(TAG, "size mismatch in column values and update values : column values size " + columnValues.size() + " update values size " + updateValues.size());
                return query.toString();
            }
            StringBuilder when = new StringBuilder("");
            StringBuilder where = new StringBuilder("");
            // For column values a and b with update values x and an empty string, only the first
            // pair is kept. This gives WHEN 'a' THEN 'x' and an IN list holding just 'a'.
            for (int i = 0; i < columnValues.size(); i++) {
                String columnValue = columnValues.get(i);
                String updateValue = updateValues.get(i);
                if (!CommonUtils.isNullOrEmptyString(columnValue) && !CommonUtils.isNullOrEmptyString(updateValue)) {
                    when.append("WHEN '").append(escapedValueFor(columnValue)).append("' THEN '").append(escapedValueFor(updateValue)).append("' ");
                    // Pairs are skipped when either value is empty; the separator is added only
                    // between kept values in the IN list.
                    if (where.length() > 0) {
                        where.append(", ");
                    }
                    where.append('\'').append(escapedValueFor(columnValue)).append('\'');
                }
            }
            // If every pair was skipped, there is no WHEN clause and the empty query is returned.
            if (!CommonUtils.isNullOrEmptyString(when.toString())) {
                String WHERE = "WHERE " + columnName + " IN";
                where = new StringBuilder().append(WHERE).append("(").append(where).append(");");

                String setCondition = "SET " + columnName + " = CASE " + columnName + " ";
                // Table and column names are inserted without escaping, while every compared and
                // assigned value is a quote-escaped literal.
                query.append("UPDATE ").append(tableName).append(setCondition).append(when).append("END ").append(where);
            }
        }
        return query.toString();

    }

    /**
     * This method returns a query to set the current Database Version of the CRUD SDK.
     *
     * @param databaseVersion : the database version of the CRUD SDK
     * @return : the query to set the current Database Version of the CRUD SDK
     */

    public static String getDatabaseSchemaVersionUpdateQuery(int databaseVersion) {

        // The version is written as a text literal under the key dbschemaversion, so version 3 is
        // stored as '3'.
        StringBuilder query = new StringBuilder("");

        query.append("INSERT OR REPLACE INTO [konysyncPROPERTIES] ('key', 'value') ");
        query.append(" VALUES ");
        query.append(" ('dbschemaversion', '");
        query.append(databaseVersion).append("' );");

        return query.toString();
    }

    /**
     * Expects a nested Map under primaryKeys. Its entries become the key filter, followed by a
     * test that the change type equals the deferredAndDontTrackIntermediateUpdates code or the
     * dontTrackIntermediateUpdates code, each compared as quoted text. A value that is not a Map
     * fails at the cast.
     */
    public static String whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(Map<String, Object> primaryKeyColumnAndValuePair) {
        Map<String, Object> pkColumnAndValues = new HashMap<>();
        // Copying into a new HashMap leaves the caller's nested map untouched, and the copy's
        // iteration order sets the order of the key terms.
        pkColumnAndValues.putAll((Map<String, Object>) primaryKeyColumnAndValuePair.get("primaryKeys"));

        return buildWhereConditionForColumnsWithDataAndJoinType(pkColumnAndValues, "AND")
                .concat(" AND (" +
                                "konysyncchangetype" + " = '" + SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode() + "' OR " +
                                "konysyncchangetype" + " = '" + SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode() + "'" +
                                ")"
                );
    }

    /**
     * Uses the same key filter as the method above, restricted to rows whose konysyncchangetype
     * equals the literal '1'.
     */
    public static String whereConditionToGetRecordFromHistoryTable(Map<String, Object> primaryKeyColumnAndValuePair) {
        Map<String, Object> pkColumnAndValues = new HashMap<>();
        pkColumnAndValues.putAll((Map<String, Object>) primaryKeyColumnAndValuePair.get("primaryKeys"));

        return buildWhereConditionForColumnsWithDataAndJoinType(pkColumnAndValues, "AND")
                .concat(" AND (" +
                                "konysyncchangetype" + " = '1')"
                );
    }

    /**
     * Lists every table name in the database schema; unlike most queries here it ends without a
     * semicolon.
     */
    public static String getSQLQueryForListingAllTables() {
        return "SELECT name FROM sqlite_master WHERE type='table'";
    }
}
