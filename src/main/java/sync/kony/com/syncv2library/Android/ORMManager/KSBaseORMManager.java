/*
 * Provides the shared base for the record managers: a subclass's perform checks the options and
 * the record, and its performDBOperation builds and runs the statements. getRecordsByCriteria
 * relies on the criteria that setCriteriaInOptions stores in the options, so that call must come
 * first. A history row is assembled by merging the record's values with getCommonMetaInfo through
 * createSDKRecordFromDataMaps and then passing the result to
 * buildPreparedStatementForHistoryTable. Both insert builders share buildInsert, which keeps only
 * the object's attributes and the table type's meta columns and turns database errors into
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * What the create, read, update and delete managers share: the option checks, the rows that the
 * options pick, and the statements for the original table (a record's values from before its
 * first local change) and the history table (one row per local change, in replay order, for
 * upload). A record operation's options: primaryKeys, whereCondition (a map) or
 * whereConditionAsAString pick the rows; trackChanges (default true) writes the history row;
 * markForUpload false holds the change back from upload; "metadata" is the object's metadata where
 * the primary keys are checked.
 */
public abstract class KSBaseORMManager {
    /**
     * The log tag for this class's messages; subclasses keep their own tags.
     */
    private static final String TAG = KSBaseORMManager.class.getName();

    /**
     * The entry point for one record and its options. The create manager accepts null options and
     * returns the record's primary key values.
     */
    public abstract Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException;

    /**
     * Runs after perform's checks and builds and executes the statements.
     */
    protected abstract Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    protected boolean areChangeTrackingOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        // The helper calls' results are not inspected, and this method returns true whenever both
        // calls return normally, so any rejection has to come as an exception.
        OptionsHelper.isValidBoolTypeOption(options, "trackChanges");
        OptionsHelper.isValidBoolTypeOption(options, "markForUpload");
        return true;
    }

    /** A where condition must be a map, a where string a string. */
    protected boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        // An absent key passes this check. A key that is present with a null value fails, because
        // null is not an instance of Map.
        if (options.containsKey("whereCondition") && !(options.get("whereCondition") instanceof Map)) {
            throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                    "Supplied options are invalid, common causes are incorrect property name or value or data types", "whereCondition should be of type map"));
        }
        if (options.containsKey("whereConditionAsAString") && !(options.get("whereConditionAsAString") instanceof String)) {
            throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                    "Supplied options are invalid, common causes are incorrect property name or value or data types", "whereConditionAsAString should be of type string"));
        }
        // Never returns false; invalid options surface only as error 2304.
        return true;
    }

    /** Puts the criteria that the options give (and isDeleteByPK) into the options. */
    protected void setCriteriaInOptions(Map<String, Object> options) {
        // When several options are given, primaryKeys takes precedence over whereCondition, which
        // takes precedence over whereConditionAsAString. NONE means every row.
        CRUDConstants.Criteria criteria = CRUDConstants.Criteria.NONE;
        // Tests get() for null, so a key that is present with a null value counts as absent.
        if (options.get("primaryKeys") != null) {
            criteria = CRUDConstants.Criteria.PRIMARY_KEYS;
        } else if (options.get("whereCondition") != null) {
            criteria = CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP;
        } else if (options.get("whereConditionAsAString") != null) {
            criteria = CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING;
        }
        // Writes into the caller's map, so options must be mutable; a read-only map throws
        // UnsupportedOperationException here.
        options.put("criteria", criteria);
        // True only for the primary-keys criteria. For example, {primaryKeys: {id: 5}} gives
        // criteria PRIMARY_KEYS and isDeleteByPK true.
        options.put("isDeleteByPK", criteria == CRUDConstants.Criteria.PRIMARY_KEYS);
    }

    protected boolean isSDKRecordToBeDeferredFromUpload(Map<String, Object> options) {
        // markForUpload defaults to true, so a record is deferred only when the option is given as
        // false.
        return !OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "markForUpload", true);
    }

    protected void markSDKRecordAsDeferredFromUpload(SDKObjectRecord record) {
        record.getRecordMetadata().setDeferredFromUpload(true);
    }

    /** Whether the record has a change held back from upload in its history table. */
    protected boolean checkIfRecordIsAlreadyDeferredFromUpload(SDKObjectRecord record) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        // The where map starts from the record's own primary key values and then adds the deferred
        // change code, so only this record's history rows with that change type count.
        HashMap<String, Object> where = record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        where.put("konysyncchangetype", SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());
        // Returns true as soon as one matching history row exists.
        return !KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, where, metadata).isEmpty();
    }

    protected List<HashMap<String, Object>> getExistingRecordsFromMainTable(SDKObjectRecord record, Map<String, Object> options)
            throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        return getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
    }

    /** The main-table rows that the options' criteria pick. */
    protected List<HashMap<String, Object>> getRecordsByCriteria(Map<String, Object> options, ObjectMetadata metadata, String table)
            throws OfflineObjectsException {
        // If setCriteriaInOptions has not run, this is null and matches no branch, so the read
        // falls through to every main-table row.
        CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");
        if (criteria == CRUDConstants.Criteria.PRIMARY_KEYS) {
            // The primary key values serve as an equality where map on the main table, exactly
            // like a map condition.
            return KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, (Map<String, Object>) options.get("primaryKeys"), metadata);
        } else if (criteria == CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP) {
            return KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, (Map<String, Object>) options.get("whereCondition"), metadata);
        } else if (criteria == CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING) {
            // The string follows WHERE unchanged, so it must be valid SQL over the table's column
            // names. The table name is the argument passed in, formatted by KSQueryGenerator.
            return KSSyncDatabaseHelper.executeSelectQuery("SELECT * FROM " + KSQueryGenerator.formattedTableName(table)
                    + " WHERE " + options.get("whereConditionAsAString") + ";");
        }
        // NONE, or a missing criteria, reads every main-table row without a filter.
        return KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, null, metadata);
    }

    /**
     * Works like SDKObjectRecord.getPrimaryKeyValueMapOfRecord but on a raw database row; a
     * missing column becomes a null entry.
     */
    protected HashMap<String, Object> getPrimaryKeyValuesFromDBRecord(ObjectMetadata metadata, HashMap<String, Object> dataMap) {
        HashMap<String, Object> primaryKeys = new HashMap<>();
        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            primaryKeys.put(name, dataMap.get(name));
        }
        return primaryKeys;
    }

    /** A copy of the record with the options' primary key values among its values. */
    protected SDKObjectRecord addPrimaryKeysToSDKRecord(SDKObjectRecord record, Map<String, Object> options) {
        // Copies the values so the given record is not changed. Option values then overwrite the
        // record's values for the same keys, so {id: 1} in the record and primaryKeys {id: 9} give
        // id 9.
        HashMap<String, Object> data = new HashMap<>(record.getData());
        Object primaryKeys = options.get("primaryKeys");
        // A primaryKeys value that is not a map is ignored, leaving the record's own values in
        // place.
        if (primaryKeys instanceof Map) {
            data.putAll((Map<String, Object>) primaryKeys);
        }
        // The new record reads its checksum again from the merged values. Its deferred flag starts
        // false, because the flag is not carried over from the given record.
        SDKObjectRecord withPrimaryKeys = new SDKObjectRecord(data, record.getParentObject());
        // The action is copied because the constructor leaves it null.
        withPrimaryKeys.setAction(record.getAction());
        return withPrimaryKeys;
    }

    /** The child object's main-table rows whose foreign key columns hold the parent record's values. */
    protected ArrayList<HashMap<String, Object>> getRelatedRecordsForGivenRecord(SDKObjectRecord parentRecord, ObjectMetadata childObject,
                                                                                LinkedHashSet<ObjectAttribute> childAttributes,
                                                                                LinkedHashSet<ObjectAttribute> parentAttributes) throws OfflineObjectsException {
        HashMap<String, Object> where = new HashMap<>();
        // Pairs attributes by position: the nth child attribute takes the value of the nth parent
        // attribute. For example, child {orderId} with parent {id} and a record whose id is 7
        // gives where {orderId: 7}. The parent set must hold at least as many attributes as the
        // child set, or next() throws NoSuchElementException.
        Iterator<ObjectAttribute> parent = parentAttributes.iterator();
        for (ObjectAttribute child : childAttributes) {
            where.put(child.getName(), parentRecord.objectForKey(parent.next().getName()));
        }
        return new ArrayList<>(KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, where, childObject));
    }

    /**
     * The child's foreign key columns with the values of the parent record; a ManyToOne
     * relationship is given from the child's side (its source is the child).
     */
    protected HashMap<String, Object> getForeignKeyValueMapFromRelation(Relationship relationship, SDKObjectRecord parentRecord) {
        boolean manyToOne = relationship.getType() == RelationshipType.ManyToOne;
        // For ManyToOne, the parent values come from the target attributes and the child columns
        // are the source attributes. For the other types, source is the parent and target is the
        // child.
        Iterator<ObjectAttribute> parent = (manyToOne ? relationship.getTargetAttributes() : relationship.getSourceAttributes()).iterator();
        HashMap<String, Object> where = new HashMap<>();
        // For example, a ManyToOne relationship with source {orderId}, target {id} and a parent
        // record whose id is 7 gives {orderId: 7}, paired by position as in
        // getRelatedRecordsForGivenRecord.
        for (ObjectAttribute child : manyToOne ? relationship.getSourceAttributes() : relationship.getTargetAttributes()) {
            where.put(child.getName(), parentRecord.objectForKey(parent.next().getName()));
        }
        return where;
    }

    /** A record of the object with the maps' values, later maps overriding earlier ones. */
    protected SDKObjectRecord createSDKRecordFromDataMaps(List<Map<String, Object>> dataMaps, SDKObject object) {
        HashMap<String, Object> data = new HashMap<>();
        // Maps are applied in list order with putAll, so a later map wins on a key clash. The
        // create manager passes the meta info after the record's values, so meta columns win.
        for (Map<String, Object> map : dataMaps) {
            data.putAll(map);
        }
        return new SDKObjectRecord(data, object);
    }

    /**
     * The history columns of a change: its change type (the deferred type where the change is
     * held back), the next replay sequence number and the time of the change.
     */
    protected HashMap<String, Object> getCommonMetaInfo(SDKObjectRecord record) {
        HashMap<String, Object> metaInfo = new HashMap<>();
        // A deferred record gets the deferred change type whatever its own action is. Otherwise
        // the record's action code is used, so the action must already be set or this throws
        // NullPointerException.
        SDKObjectRecordAction action = record.getRecordMetadata().isDeferredFromUpload()
                ? SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates : record.getAction();
        metaInfo.put("konysyncchangetype", action.getActionCode());
        metaInfo.put("uploadsessionno", 0);
        // A sequence number is fetched on each call, so the order of getCommonMetaInfo calls sets
        // the order in which the changes replay.
        metaInfo.put("replaysequencenumber", KSSyncDatabaseHelper.getNextReplaySequenceNumber());
        // Milliseconds since the epoch, taken from the device clock.
        metaInfo.put("konysyncchangetime", System.currentTimeMillis());
        return metaInfo;
    }

    /**
     * The insert of the record into the original table, or null where the original table already
     * holds the record (it keeps the values from before the first change). The options'
     * primaryKeys name the record.
     */
    protected KNYPreparedStatement buildPreparedStatementForOriginalTable(SDKObjectRecord record, Map<String, Object> options)
            throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        // An unchecked cast: when present, primaryKeys must be a map. When it is absent, the key
        // values come from the record's own data.
        Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
        if (primaryKeys == null) {
            primaryKeys = record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        }
        // Only a record's first change writes the original table; later changes keep the values
        // from before that first change. In that case this method returns null, and the caller
        // must skip the statement.
        if (KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Original) != null) {
            return null;
        }
        return buildInsert(record, TableType.Original);
    }

    protected KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord record, Map<String, Object> options)
            throws OfflineObjectsException {
        // The record must already carry the history meta columns, as built by
        // createSDKRecordFromDataMaps with getCommonMetaInfo, because buildInsert adds only the
        // meta columns that the values actually hold.
        return buildInsert(record, TableType.History);
    }

    private KNYPreparedStatement buildInsert(SDKObjectRecord record, TableType tableType) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        HashMap<String, Object> data = record.getData();
        ArrayList<LinkedHashMap<String, Object>> values = new ArrayList<>();
        // Each pair's first key is taken as its column name. Pairs whose column is not an
        // attribute of the object, such as meta columns, are dropped here.
        for (LinkedHashMap<String, Object> pair : CommonUtils.convertToOrderedKeyValuePairs(data, metadata)) {
            if (metadata.getAttributes().containsKey(pair.keySet().iterator().next())) {
                values.add(pair);
            }
        }
        // Meta columns are added only from the set for this table type, and only where the record
        // holds a non-null value. Each pair carries the column's data type beside the value.
        for (Map.Entry<String, ObjectAttribute> meta : MetadataUtils.getMetaAttributes(tableType).entrySet()) {
            if (data.get(meta.getKey()) != null) {
                LinkedHashMap<String, Object> pair = new LinkedHashMap<>(4);
                pair.put(meta.getKey(), data.get(meta.getKey()));
                pair.put("dataType", meta.getValue().getDataType());
                values.add(pair);
            }
        }
        try {
            // The table name is the object's fully qualified name, then an underscore, then the
            // table type's suffix; the builder type makes an insert statement.
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    metadata.getFullyQualifiedName() + "_" + CommonUtils.getSuffixForTableType(tableType),
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(values).build();
        } catch (KNYDatabaseException e) {
            // Logs before rethrowing, keeping the database error's code, domain and message and
            // setting the original as the cause.
            SyncLogger.getSharedInstance().logError(TAG, e.getMessage());
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }
}
