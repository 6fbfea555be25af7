/*
 * Deletes offline object records from the local database, optionally cascading the delete down
 * child relationships. perform validates the options and the record, then performDBOperation loads
 * the rows that match the criteria and throws 2301 if none match. It then builds one list of
 * prepared statements and runs them through the database helper's transaction call. The list holds
 * a main-table delete, then per matched row any cascaded child statements and the row's
 * original-table and history-table statements. buildStatementsForChildEntity and
 * buildStatementsForCascadeDeleteOfChildRecords call each other to walk the relationship tree, and
 * both append to the same shared statement list.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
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
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Stateless apart from TAG, so the single shared instance can serve every delete call.
 */
public class KSDeleteORMManager extends KSBaseORMManager {

    private final String TAG = KSDeleteORMManager.class.getName();

    /**
     * Private so that instances come only through getInstance.
     */
    private KSDeleteORMManager() {
    }

    /**
     * Returns the one instance held by SingletonHelper, which the JVM creates once, lazily, on
     * first access.
     */
    public static KSDeleteORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private static class SingletonHelper {
        private static final KSDeleteORMManager INSTANCE = new KSDeleteORMManager();
    }

    /**
     * Returns true as soon as any child relationship has cascade set, so an object with even one
     * cascading child counts as cascade-enabled. Non-cascading siblings are then checked per
     * relationship in buildStatementsForChildEntity instead of in isSDKRecordValid.
     */
    private static boolean isCascadeDeleteEnabled(ObjectMetadata objectInResource) {
        List<Relationship> relationships = objectInResource.getChildRelationships();
        int relationshipsSize = relationships.size();
        for (int i = 0; i < relationshipsSize; i++) {
            Relationship aRelationship = relationships.get(i);
            if (aRelationship.shouldCascade()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for a delete. The validation steps log on success and are expected to report
     * failure by throwing. With skipValidation set, every check and the deferral marking are
     * bypassed, but the database operation still runs.
     */
    @Override
    public Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");

        //Validate options
        boolean status = areChangeTrackingOptionsValid(options);
        // A false result is only not logged here; it does not stop the delete.
        if (status) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : perform", "Change Tracking option validation is successful");
        }

        // Must run before validation and performDBOperation, because
        // buildPreparedStatementForMainTable switches on the "criteria" entry this sets.
        setCriteriaInOptions(options);
        if (!OptionsHelper.skipValidation(options)) {
            // The cast and unboxing here require "isDeleteByPK" to be present as a Boolean
            // whenever validation is not skipped.
            boolean isDeleteByPK = (Boolean) options.get("isDeleteByPK");
            boolean deferredFromUpload = isSDKRecordToBeDeferredFromUpload(options);

            if (isDeleteByPK) {
                if (OptionsHelper.arePrimaryKeysSentInOptionsValid(options))
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for deleteByPK is successful");
            } else {
                if (areOptionsValid(options))
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for delete is successful");
            }

            // Gets a copy of options because isSDKRecordValid writes per-row "primaryKeys" into
            // it. Those values must not reach performDBOperation, which rebuilds them itself.
            if (isSDKRecordValid(sdkObjectRecord, new HashMap<>(options), deferredFromUpload, isDeleteByPK))
                SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");

            // Marking happens only after the record has passed validation.
            if (deferredFromUpload) {
                markSDKRecordAsDeferredFromUpload(sdkObjectRecord);
            }
        }
        return performDBOperation(sdkObjectRecord, options);

    }

    /**
     * Checks every main-table row that the delete would touch. Each check reports failure by
     * throwing, so the method only ever returns true.
     */
    private boolean isSDKRecordValid(SDKObjectRecord record, HashMap<String, Object> options, boolean shouldDeferUpload
            , boolean isDeleteByPK) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid", "Start.");
        ObjectMetadata object = record.getParentObject().getMetadata();
        List<HashMap<String, Object>> dataMaps = getExistingRecordsFromMainTable(record, options);
        int dataMapsSize = dataMaps.size();
        for (int i = 0; i < dataMapsSize; i++) {
            HashMap<String, Object> dataMap = dataMaps.get(i);
            if (!isDeleteByPK) {
                // For a where-condition delete, primaryKeys is replaced with the current row's key
                // values on each pass. Each row is then checked under its own identity.
                HashMap<String, Object> primaryKeyMap = getPrimaryKeyValuesFromDBRecord(object, dataMap);
                options.put("primaryKeys", primaryKeyMap);
            }
            // The record with keys attached is what the deferral-history check below looks up.
            SDKObjectRecord sdkObjectRecordWithPrimaryKeys = addPrimaryKeysToSDKRecord(record, options);

            // Built from the stored row so that the child lookups use the row's real foreign-key
            // values, not the caller's partial data.
            SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(dataMap, record.getParentObject());
            //Object has child entities without cascade delete: it must not have child records (throws otherwise)
            if (object.getChildRelationships() != null
                    && object.getChildRelationships().size() > 0
                    && !isCascadeDeleteEnabled(object)
                    && !doParentRecordHaveAssociatedChildRecords(sdkObjectRecord)
                    ) {

                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "The given record don't have associated Child records.");
            }

            //If already defered. Then it should not be deferred again
            if (!shouldDeferUpload && !checkIfRecordIsAlreadyDeferredFromUpload(sdkObjectRecordWithPrimaryKeys)) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }
        }

        return true;
    }

    /**
     * Throws 2302 on the first child relationship that has any child rows. It returns false only
     * when every relationship has none, so callers can test its result as "no children".
     */
    private boolean doParentRecordHaveAssociatedChildRecords(SDKObjectRecord parentRecord) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : doParentRecordHaveAssociatedChildRecords", "Start.");
        ObjectMetadata parentObject = parentRecord.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG + " : doParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + parentRecord.getData());
        List<Relationship> allRelationships = parentObject.getChildRelationships();
        SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "child relationships count " + allRelationships.size());
        for (int k = 0; k < allRelationships.size(); k++) {
            Relationship currentRelationship = allRelationships.get(k);
            // Queries the child table per relationship, using the parent row's values for the
            // linking attributes.
            List<HashMap<String, Object>> childRecords = fetchChildRecordsForRelationship(currentRelationship, parentRecord);
            if (childRecords.size() != 0) {
                SyncLogger.getSharedInstance().logError(TAG + " : doParentRecordHaveAssociatedChildRecords", "The given record have associated child records. So the given record cannot be deleted");
                throw new OfflineObjectsException(2302, "OfflineObjectsError",
                        String.format("%s: %s", "Foreign key constraint violation error", "The given record have associated child records. So the given record cannot be deleted"));
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "The given record have no associated child records.");
            }
        }

        // Reached only after every relationship returned an empty child list.
        return false;
    }

    /**
     * @param parentRecord record of the parent.This is needed because both parent and child entities tag the foreign attributes.
     *                     so if needed we may have to find value for the parent.
     */
    private ArrayList<HashMap<String, Object>> fetchChildRecordsForRelationship(Relationship relationshipRecord, SDKObjectRecord parentRecord)
            throws OfflineObjectsException {
        ObjectMetadata childObjectMetadata = null;
        LinkedHashSet<ObjectAttribute> childObjectForeignAttributes = null;
        LinkedHashSet<ObjectAttribute> parentObjectForeignAttributes = null;
        // The parent always plays the "one" side. For OneToMany the child is the target, and for
        // ManyToOne the child is the source, so the attribute sets swap roles accordingly.
        if (relationshipRecord.getType() == RelationshipType.OneToMany) {
            childObjectMetadata = relationshipRecord.getTargetObject();
            childObjectForeignAttributes = relationshipRecord.getTargetAttributes();
            parentObjectForeignAttributes = relationshipRecord.getSourceAttributes();
        } else if (relationshipRecord.getType() == RelationshipType.ManyToOne) {
            childObjectMetadata = relationshipRecord.getSourceObject();
            childObjectForeignAttributes = relationshipRecord.getSourceAttributes();
            parentObjectForeignAttributes = relationshipRecord.getTargetAttributes();
        }
        // For any other relationship type, the metadata and attribute sets are passed as null.
        ArrayList<HashMap<String, Object>> childRecords = getRelatedRecordsForGivenRecord(parentRecord, childObjectMetadata,
                childObjectForeignAttributes, parentObjectForeignAttributes);
        return childRecords;
    }

    /**
     * Returns true on success. A criteria that matches nothing is an error (2301), not a no-op.
     */
    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");

        ObjectMetadata object = record.getParentObject().getMetadata();
        String table = object.getFullyQualifiedName();

        List<HashMap<String, Object>> records = getRecordsByCriteria(options, object, table);
        // A null result from the lookup is treated the same as an empty one.
        if (records == null || records.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Error in fetching record from main table!");
            String message = String.format("%s: %s",
                    "No record found in the database for given columns values or where condition",
                    "Error in fetching record from main table!"
            );
            throw new OfflineObjectsException(2301,
                    "OfflineObjectsError", message);
        } else {
            ArrayList<KNYPreparedStatement> statements = buildPreparedStatements(record, options, records);
            // Statements are built before any runs, so every child lookup sees the database as it
            // was before this delete.
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        }

        return true;
    }


    /**
     * Builds the statement list in execution order. Example: a where-condition delete matching
     * rows A and B on a cascading object gives: the main delete by the condition, A's child
     * statements, A's original and history, B's child statements, then B's original and history.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatements(SDKObjectRecord record, Map<String, Object> options,
                                                                    List<HashMap<String, Object>> dataMaps) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatements", "Start.");
        ObjectMetadata object = record.getParentObject().getMetadata();

        // Parsed through String.valueOf so that a missing option becomes "null" and reads as
        // false, rather than failing on unboxing.
        Boolean isDeleteByPK = Boolean.valueOf(String.valueOf(options.get("isDeleteByPK")));
        ArrayList<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>(32);
        // Copy that receives per-row primaryKeys, leaving the caller's map unchanged.
        HashMap<String, Object> options2 = new HashMap<>(options);

        // Built before the loop changes primaryKeys, so it uses the caller's original criteria and
        // deletes every matched row at once.
        KNYPreparedStatement mainTablePreparedStatement = buildPreparedStatementForMainTable(record, options2);
        statements.add(mainTablePreparedStatement);

        int arraySize = dataMaps.size();
        for (int i = 0; i < arraySize; i++) {
            HashMap<String, Object> dataMap = dataMaps.get(i);

            if (!isDeleteByPK) {
                // The original and history statements for this row are keyed by its own primary
                // key values.
                HashMap<String, Object> primaryKeyMap = getPrimaryKeyValuesFromDBRecord(object, dataMap);
                options2.put("primaryKeys", primaryKeyMap);
            }
            // The cascade object is rebuilt from the stored row so that the foreign-key values
            // come from the database.
            if (isCascadeDeleteEnabled(object)) {
                SDKObjectRecord aChildSDKObjectRecord = new SDKObjectRecord(dataMap, record.getParentObject());
                aChildSDKObjectRecord.setAction(SDKObjectRecordAction.delete);
                ObjectMetadata childRecordParentObject = aChildSDKObjectRecord.getParentObject().getMetadata();
                buildStatementsForChildEntity(aChildSDKObjectRecord, childRecordParentObject.getChildRelationships(), statements, options2);
            }

            buildPreparedStatementsForOriginalAndHistory(record, options2, dataMap, statements);
        }

        return statements;
    }

    /**
     * Appends this row's original-table statement (when one is built) and, unless trackChanges is
     * false, its history-table statement. The row data is merged with the metadata in each case.
     */
    private void buildPreparedStatementsForOriginalAndHistory(SDKObjectRecord record, Map<String, Object> options,
                                                              HashMap<String, Object> dataMap, ArrayList<KNYPreparedStatement> statements) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForSDKObjectRecord", "Start.");

        Map<String, Object> metadataMap = new HashMap<>(32);
        // Maps the record's action code to the base ORM action stored as konysyncchangetype.
        String ormActionCode = CommonUtils.getBaseORMActionFromRecordActionCode(record.getAction().getActionCode());
        metadataMap.put("konysyncchangetype", ormActionCode);

        List<Map<String, Object>> originalDataDicAsList = new ArrayList<Map<String, Object>>(32);
        originalDataDicAsList.add(dataMap);
        originalDataDicAsList.add(metadataMap);

        // The combined record carries both the deleted row's columns and the change type.
        SDKObjectRecord sdkObjectRecordForOriginal = createSDKRecordFromDataMaps(originalDataDicAsList, record.getParentObject());

        KNYPreparedStatement mainTablePreparedStatement = buildPreparedStatementForOriginalTable(sdkObjectRecordForOriginal, options);
        // The original-table builder may return null; then no statement is added for that table.
        if (mainTablePreparedStatement != null) {
            statements.add(mainTablePreparedStatement);
        }

        //MARK: History table
        boolean shouldTrackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options
                , "trackChanges", true);
        // trackChanges defaults to true when absent, so history rows are written unless the caller
        // turns them off.
        if (shouldTrackChanges) {
            HashMap<String, Object> record2 = getCommonMetaInfo(record);

            // The list is reused. Clearing it drops the change-type map in favour of the common
            // meta info.
            originalDataDicAsList.clear();
            originalDataDicAsList.add(dataMap);
            originalDataDicAsList.add(record2);

            SDKObjectRecord sdkObjectRecordForHistory = createSDKRecordFromDataMaps(originalDataDicAsList, record.getParentObject());
            KNYPreparedStatement historyTablePreparedStatement = buildPreparedStatementForHistoryTable(
                    sdkObjectRecordForHistory, options);
            statements.add(historyTablePreparedStatement);
        }
    }

    /**
     * Builds a single DELETE against the object's main table, with its WHERE clause chosen by
     * options "criteria".
     */
    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable", "Start.");

        KNYPreparedStatement statement = null;

        ObjectMetadata object = record.getParentObject().getMetadata();
        String mainTableName = object.getFullyQualifiedName();
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(mainTableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");

            switch (criteria) {
                case PRIMARY_KEYS: {
                    // The key map and the condition map are turned into ordered column/value pairs
                    // using the object's metadata before they are added as the WHERE condition.
                    Map<String, Object> columnValueMap = (Map<String, Object>) options.get("primaryKeys");
                    ArrayList<LinkedHashMap<String, Object>> orderedColumnValue = CommonUtils.convertToOrderedKeyValuePairs(columnValueMap, object);
                    statement = builder.addWhereConditionMap(orderedColumnValue).build();
                    break;
                }
                case WHERE_CONDITION_AS_A_MAP: {
                    Map<String, Object> whereCondition = (Map<String, Object>) options.get("whereCondition");
                    ArrayList<LinkedHashMap<String, Object>> orderedColumnValue = CommonUtils.convertToOrderedKeyValuePairs(whereCondition, object);
                    statement = builder.addWhereConditionMap(orderedColumnValue).build();
                    break;
                }
                case WHERE_CONDITION_AS_A_STRING: {
                    Object whereConditionObject = options.get("whereConditionAsAString");
                    // A missing string condition is passed on as null, not as the text "null".
                    String whereConditionString = whereConditionObject != null ? String.valueOf(whereConditionObject) : null;
                    statement = builder.addWhereConditionAsAString(whereConditionString).build();
                    break;
                }
                // No WHERE clause is added, so the statement targets every row of the main table.
                case NONE:
                    statement = builder.build();
                    break;
            }
            return statement;
        } catch (KNYDatabaseException e) {
            // Re-thrown with the same code, domain and message so callers handle only
            // OfflineObjectsException.
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Handles one cascading relationship. parentWhereCondiiton holds the child's foreign-key
     * columns set to the parent's values. When it matches no rows, nothing is appended.
     */
    private void buildStatementsForCascadeDeleteOfChildRecords(SDKObject sdkObj, HashMap<String, Object> parentWhereCondiiton, ArrayList<KNYPreparedStatement> statements,
                                                               Map<String, Object> options2) throws OfflineObjectsException {

        /**
         * For a given obj get all records by where condition.
         * For each record:
         *      Build statements for its child relationships (cascading further where enabled),
         *      then for the original and history tables.
         * Finally delete all matching records from the main table.
         */
        List<Relationship> objectRelationships = sdkObj.getMetadata().getChildRelationships();
        // Reads the child rows before anything is deleted, so that grandchildren, original and
        // history statements can use their values.
        List<HashMap<String, Object>> dataMaps = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, parentWhereCondiiton, sdkObj.getMetadata());
        if (dataMaps != null && dataMaps.size() > 0) {
            int dataMapsSize = dataMaps.size();
            //we should call delete of each record in the dataMap
            for (int i = 0; i < dataMapsSize; i++) {
                HashMap<String, Object> dataMap = dataMaps.get(i);
                // Marked as a delete so that the change type and meta info below record a delete.
                SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(dataMap, sdkObj);
                sdkObjectRecord.setAction(SDKObjectRecordAction.delete);
                if (objectRelationships != null && objectRelationships.size() > 0) {
                    // Recurses into grandchildren first, so their statements come before this
                    // child's own statements in the list.
                    buildStatementsForChildEntity(sdkObjectRecord, objectRelationships, statements, options2);
                }
                //build statements for the original and history table
                Map<String, Object> changeTypeMap = new HashMap<>(32);
                // Stores the record's raw action code here, unlike
                // buildPreparedStatementsForOriginalAndHistory, which stores the mapped ORM
                // action.
                changeTypeMap.put("konysyncchangetype", sdkObjectRecord.getAction().getActionCode());
                List<Map<String, Object>> originalDataMaps = new ArrayList<>(4);
                originalDataMaps.add(dataMap);
                originalDataMaps.add(changeTypeMap);

                //Primary keys of the record are passed as options for building the prepared statements
                HashMap<String, Object> pkInfo = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sdkObjectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
                // The options passed to the original and history builders hold only this row's
                // primary keys.
                HashMap<String, Object> postWhereCondition = new HashMap<>(4);
                postWhereCondition.put("primaryKeys", pkInfo);
                KNYPreparedStatement statement = buildPreparedStatementForOriginalTable(createSDKRecordFromDataMaps(originalDataMaps, sdkObjectRecord.getParentObject()), postWhereCondition);
                // The original-table builder may return null; then no statement is added.
                if (statement != null) {
                    statements.add(statement);
                }

                //MARK: History table
                boolean shouldTrackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options2
                        , "trackChanges", true);

                // trackChanges is read from the caller's options, though the history statement
                // itself gets only the primary-key options.
                if (shouldTrackChanges) {
                    HashMap<String, Object> record2 = getCommonMetaInfo(sdkObjectRecord);

                    originalDataMaps.clear();
                    originalDataMaps.add(dataMap);
                    originalDataMaps.add(record2);
                    KNYPreparedStatement historyTablePreparedStatement = buildPreparedStatementForHistoryTable(
                            createSDKRecordFromDataMaps(originalDataMaps, sdkObjectRecord.getParentObject()), postWhereCondition);
                    statements.add(historyTablePreparedStatement);
                }
            }

            //Delete all matching records from the main table by the parent's where condition
            SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(new HashMap<String, Object>(32), sdkObj);
            HashMap<String, Object> options = new HashMap<>(4);
            options.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP);
            options.put("whereCondition", parentWhereCondiiton);
            // The record is empty because only its object's table name is used for the main-table
            // delete.
            KNYPreparedStatement statement = buildPreparedStatementForMainTable(sdkObjectRecord, options);
            statements.add(statement);
        }

    }

    /**
     * For each relationship of the given record, either queues cascaded deletes or throws 2302 if
     * non-cascading children exist. Together with buildStatementsForCascadeDeleteOfChildRecords
     * this recurses through the whole relationship tree.
     */
    private void buildStatementsForChildEntity(SDKObjectRecord unDeletedSDKObjectRecord, List<Relationship> objectRelationships,
                                               ArrayList<KNYPreparedStatement> statements, Map<String, Object> options2)
            throws OfflineObjectsException {
        int objectRelationshipsSize = objectRelationships.size();
        for (int j = 0; j < objectRelationshipsSize; j++) {
            Relationship relationship = objectRelationships.get(j);
            if (relationship.shouldCascade()) {
                String childObjectName = null;
                // Uses the same side selection as fetchChildRecordsForRelationship. OneToMany
                // takes the target as the child, and ManyToOne takes the source.
                if (relationship.getType() == RelationshipType.OneToMany) {
                    childObjectName = relationship.getTargetObject().getName();
                } else if (relationship.getType() == RelationshipType.ManyToOne) {
                    childObjectName = relationship.getSourceObject().getName();
                }
                SDKObject relationshipEntity = new SDKObject(childObjectName);
                // Builds the child-side where condition from the foreign-key values of this
                // record.
                HashMap<String, Object> parentWhereCondition = getForeignKeyValueMapFromRelation(relationship, unDeletedSDKObjectRecord);
                buildStatementsForCascadeDeleteOfChildRecords(relationshipEntity, parentWhereCondition, statements, options2);
            } else {
                // Any existing child under a non-cascading relationship blocks the whole delete,
                // because the exception stops statement building before anything runs.
                List<HashMap<String, Object>> records = fetchChildRecordsForRelationship(relationship, unDeletedSDKObjectRecord);
                if (records.size() > 0) {
                    throw new OfflineObjectsException(2302,
                            "OfflineObjectsError",
                            String.format("%s: %s",
                                    "Foreign key constraint violation error",
                                    "Cascade delete is false in the relation hierarchy. Delete operation can't be performed on the object: "
                                            + relationship.getTargetObject().getName()));
                }
            }
        }
    }
}
