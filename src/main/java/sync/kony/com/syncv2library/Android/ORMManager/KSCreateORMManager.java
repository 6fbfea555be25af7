/*
 * Creates one record. perform checks the tracking options, sets the action to create and, unless
 * validation is skipped, checks the values and primary key values and marks deferral.
 * performDBOperation then writes the main-table insert and, unless trackChanges is false, a
 * history row, running both as one transaction. The result is the record's primary key values,
 * taken from its own data.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Creates a record: its values are checked against the object's attributes, then the main-table
 * row and the history row of the change are written in one transaction. Gives the record's
 * primary key values.
 */
public class KSCreateORMManager extends KSBaseORMManager {
    private static final String TAG = KSCreateORMManager.class.getName();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private KSCreateORMManager() {
    }

    public static KSCreateORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily; the
     * JVM initialises it once even when the first calls are concurrent.
     */
    private static class SingletonHelper {
        private static final KSCreateORMManager INSTANCE = new KSCreateORMManager();
    }

    @Override
    public Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        // Null options become an empty map, so the option helpers fall back to their defaults
        // (trackChanges and markForUpload both true).
        if (options == null) {
            options = new HashMap<>();
        }
        areChangeTrackingOptionsValid(options);
        // Set before the statements are built because getCommonMetaInfo writes this action's code
        // into the history row.
        sdkObjectRecord.setAction(SDKObjectRecordAction.create);
        if (!OptionsHelper.skipValidation(options)) {
            validateRecordValues(sdkObjectRecord);
            ObjectMetadata metadata = sdkObjectRecord.getParentObject().getMetadata();
            // Checks the primary key values drawn from the data, where a missing key appears as a
            // null entry for the helper to judge.
            CommonUtils.arePrimaryKeyAttributeValuesPresent(
                    sdkObjectRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()), metadata);
            // Deferral is decided only inside the validation branch, so with validation skipped
            // the record is never marked deferred, even when markForUpload is false.
            if (isSDKRecordToBeDeferredFromUpload(options)) {
                markSDKRecordAsDeferredFromUpload(sdkObjectRecord);
            }
        }
        return performDBOperation(sdkObjectRecord, options);
    }

    /** Every value must belong to an attribute (2310) and suit its type and length (2311). */
    static void validateRecordValues(SDKObjectRecord record) throws OfflineObjectsException {
        Map<String, ObjectAttribute> attributes = record.getParentObject().getMetadata().getAttributes();
        for (Map.Entry<String, Object> entry : record.getData().entrySet()) {
            // Keys must match attribute names exactly. The first unknown key throws error 2310, so
            // any keys after it are not checked.
            ObjectAttribute attribute = attributes.get(entry.getKey());
            if (attribute == null) {
                throw new OfflineObjectsException(2310, "OfflineObjectsError", String.format("%s: %s",
                        "Invalid attribute", entry.getKey() + " is not an attribute of " + record.getParentObject().getName()));
            }
            // A null value skips the type and length check, so null passes here for any attribute.
            if (entry.getValue() != null) {
                OptionsHelper.isValidAttribute(attribute, entry.getValue());
            }
        }
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
        // The main-table statement comes first in the list, before the history statement.
        statements.add(KSQueryGenerator.getPreparedStatementToPerformActionOnMainTable(record, null));
        // trackChanges defaults to true, so a history row is written unless the option is given as
        // false.
        if (OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {
            List<Map<String, Object>> maps = new ArrayList<>();
            // The record's values go first and the meta info second, so meta columns win on a name
            // clash. The merged record is a new object; the caller's record is not changed.
            maps.add(record.getData());
            maps.add(getCommonMetaInfo(record));
            statements.add(buildPreparedStatementForHistoryTable(createSDKRecordFromDataMaps(maps, record.getParentObject()), options));
        }
        // Both statements run in one transaction, so the main row and its history row are written
        // together.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        // For a primary key [id] and data {id: 5, name: "a"}, this returns {id: 5}.
        return record.getPrimaryKeyValueMapOfRecord(record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
    }
}
