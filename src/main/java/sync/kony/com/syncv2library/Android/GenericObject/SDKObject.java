/*
 * Binds an object name to its metadata from the service registry and collects downloaded records
 * by the action the download applies to each one. Construction fails with error 2333 unless some
 * registered service has an object of that name, so KSSDKObjectService.register must run first.
 * Records enter only through addRecordWithAction, which also stamps the action on the record.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/**
 * An object of a set-up object service, found by its name, and the records downloaded for it,
 * classified by what the download does with them.
 */
public class SDKObject {
    private final ObjectMetadata metadata;
    /**
     * The EnumMap iterates in the enum's declaration order, and only actions that have received at
     * least one record have a list.
     */
    private final Map<SDKObjectRecordAction, List<SDKObjectRecord>> classifiedRecords = new EnumMap<>(SDKObjectRecordAction.class);

    public SDKObject(String name) throws OfflineObjectsException {
        metadata = KSSDKObjectService.findObjectMetadata(name);
        if (metadata == null) {
            throw new OfflineObjectsException(2333, "OfflineObjectsError", "Object " + name + " is not in any set-up object service");
        }
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    public void addRecordWithAction(SDKObjectRecord record, SDKObjectRecordAction action) {
        // This overwrites the record's own action. A record added twice under different actions
        // ends up in both lists but carries only the last action.
        record.setAction(action);
        List<SDKObjectRecord> records = classifiedRecords.get(action);
        // The list for an action is created on its first record.
        if (records == null) {
            records = new ArrayList<>();
            classifiedRecords.put(action, records);
        }
        records.add(record);
    }

    public Map<SDKObjectRecordAction, List<SDKObjectRecord>> getClassifiedRecordsWithAction() {
        // Returns the live map, not a copy, so changes made through it change this object's
        // classification.
        return classifiedRecords;
    }

    /** Downloaded records never overwrite records with changes still to upload. */
    public boolean isDownloadReconciliationRequired() {
        // The result is fixed at true for every object, and no per-object setting is consulted.
        return true;
    }

    /** The bracketed name of the object's table of that type, as SQL uses it. */
    public String getTableNameForTableType(TableType tableType) {
        return SQLQueryCreator.getTableNameforSql(metadata, tableType, false);
    }
}
