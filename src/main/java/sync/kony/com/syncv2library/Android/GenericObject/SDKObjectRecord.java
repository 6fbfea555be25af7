/*
 * Wraps one record's column-to-value map together with the action set on it and metadata built
 * once from the map at construction. The data map is held directly, not copied. Later changes
 * through getData therefore show in objectForKey and in the primary key map, but they never update
 * the checksum that was already taken.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/**
 * One record of an object: its values by column, the action done to it, and its record metadata
 * (the hash from the konysynchashsum value, where there is one).
 */
public class SDKObjectRecord {
    private final HashMap<String, Object> data;
    private final SDKObject parentObject;
    private final SDKObjectRecordMetadata recordMetadata;
    /**
     * Null until setAction or SDKObject.addRecordWithAction sets it.
     */
    private SDKObjectRecordAction action;

    public SDKObjectRecord(HashMap<String, Object> data, SDKObject parentObject) {
        this.data = data;
        this.parentObject = parentObject;
        // The checksum column is read only once, here, so a checksum put into the data later never
        // reaches recordMetadata. A non-string value becomes text through String.valueOf, so a
        // Long 42 becomes "42". A missing or null value leaves the checksum null.
        Object checkSum = data.get("konysynchashsum");
        this.recordMetadata = new SDKObjectRecordMetadata(checkSum == null ? null : String.valueOf(checkSum));
    }

    public Object objectForKey(String key) {
        return data.get(key);
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public SDKObjectRecordAction getAction() {
        return action;
    }

    public void setAction(SDKObjectRecordAction action) {
        this.action = action;
    }

    public SDKObject getParentObject() {
        return parentObject;
    }

    public SDKObjectRecordMetadata getRecordMetadata() {
        return recordMetadata;
    }

    public HashMap<String, Object> getPrimaryKeyValueMapOfRecord(List<String> primaryKeyNames) {
        HashMap<String, Object> primaryKeys = new HashMap<>();
        // Every listed name gets an entry, with null where the record has no value for it. For
        // names [id, code] and data {id: 5}, the result is {id: 5, code: null}.
        for (String name : primaryKeyNames) {
            primaryKeys.put(name, data.get(name));
        }
        return primaryKeys;
    }
}
