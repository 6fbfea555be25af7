/*
 * Updates one stored record in two stages that share the options map. perform fills in and checks
 * the options and the record. performDBOperation reads the stored row, builds up to three prepared
 * statements and runs them as one transaction. perform always puts a primaryKeys entry into the
 * options, so performDBOperation can read it without checking. Each statement is built from a
 * throwaway record made by combining data maps; the record passed in is never written directly.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Updates a record named by the options' primaryKeys (or the primary key values among its
 * values): the record must exist (2301) and keep its keys (2303). In one transaction the original
 * table gets the values from before the first change, the main-table row the changed values and
 * the history table the change.
 */
public class KSUpdateORMManager extends KSBaseORMManager {
    private static final String TAG = KSUpdateORMManager.class.getName();

    private KSUpdateORMManager() {
    }

    public static KSUpdateORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private static class SingletonHelper {
        private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();
    }

    @Override
    public Object perform(SDKObjectRecord sdkObjectRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        if (options == null) {
            options = new HashMap<>();
        }
        areChangeTrackingOptionsValid(options);
        // The incoming record is marked as an update before any validation or database work is
        // done with it.
        sdkObjectRecord.setAction(SDKObjectRecordAction.update);
        ObjectMetadata metadata = sdkObjectRecord.getParentObject().getMetadata();
        // When the caller names no primary keys, they are taken from the record's own values for
        // the metadata's key names, so the later comparison checks the record against its own
        // keys.
        if (options.get("primaryKeys") == null) {
            options.put("primaryKeys", sdkObjectRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()));
        }
        // With skipValidation set, the key check, the value check, the 2303 check and the deferral
        // marking are all skipped, and the write goes straight to performDBOperation.
        if (!OptionsHelper.skipValidation(options)) {
            // The key validator reads the metadata from the options, so it is added only for this
            // call and removed right after, leaving the options as they were for statement
            // building.
            options.put("metadata", metadata);
            OptionsHelper.arePrimaryKeysSentInOptionsValid(options);
            options.remove("metadata");
            KSCreateORMManager.validateRecordValues(sdkObjectRecord);
            Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
            // Values are compared as strings, so an Integer 5 in the record and "5" in the keys
            // count as equal; with key id=5 and record id=6, "5" and "6" differ and 2303 is
            // thrown. A key column the record leaves null passes.
            for (Map.Entry<String, Object> key : primaryKeys.entrySet()) {
                Object value = sdkObjectRecord.objectForKey(key.getKey());
                if (value != null && !String.valueOf(value).equals(String.valueOf(key.getValue()))) {
                    throw new OfflineObjectsException(2303, "OfflineObjectsError", String.format("%s: %s",
                            "Primary key values cannot be updated", key.getKey()));
                }
            }
            // The deferral mark goes on the incoming record; performDBOperation copies it to the
            // record it actually writes.
            if (isSDKRecordToBeDeferredFromUpload(options)) {
                markSDKRecordAsDeferredFromUpload(sdkObjectRecord);
            }
        }
        return performDBOperation(sdkObjectRecord, options);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
        // Reads the current main-table row by key; if none matches, 2301 is thrown before any
        // statement is built.
        HashMap<String, Object> existing = KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Main);
        if (existing == null) {
            throw new OfflineObjectsException(2301, "OfflineObjectsError", String.format("%s: %s",
                    "No record found in the database for given columns values or where condition", primaryKeys));
        }
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>();

        List<Map<String, Object>> maps = new ArrayList<>();
        maps.add(existing);
        HashMap<String, Object> changeType = new HashMap<>();
        changeType.put("konysyncchangetype", SDKObjectRecordAction.update.getActionCode());
        maps.add(changeType);
        // The stored row plus the update change type form the record for the original table; when
        // the builder returns null, no original-table statement is added.
        KNYPreparedStatement original = buildPreparedStatementForOriginalTable(createSDKRecordFromDataMaps(maps, record.getParentObject()), options);
        if (original != null) {
            statements.add(original);
        }

        // The list is cleared and reused: the record to write is built from the stored row, then
        // the caller's data, then the primary keys, in that order.
        maps.clear();
        maps.add(existing);
        maps.add(record.getData());
        maps.add(primaryKeys);
        SDKObjectRecord updated = createSDKRecordFromDataMaps(maps, record.getParentObject());
        updated.setAction(SDKObjectRecordAction.update);
        // The combined record is a new object, so the deferral mark set in perform has to be
        // copied onto it here.
        if (record.getRecordMetadata().isDeferredFromUpload()) {
            markSDKRecordAsDeferredFromUpload(updated);
        }
        statements.add(KSQueryGenerator.getPreparedStatementToPerformActionOnMainTable(updated, null));

        // trackChanges defaults to true; when it is false, no history statement is added, but the
        // original-table and main-table statements still run.
        if (OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {
            maps.clear();
            maps.add(updated.getData());
            maps.add(getCommonMetaInfo(updated));
            statements.add(buildPreparedStatementForHistoryTable(createSDKRecordFromDataMaps(maps, record.getParentObject()), options));
        }
        // All statements run in one transaction, so if a later statement fails, the main-table
        // change is not kept either; true is returned only when nothing threw.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        return true;
    }
}
