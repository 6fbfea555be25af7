/*
 * Stateless helpers used when offline-object records are turned into SQLite statements and when
 * caller input is checked. Identifiers are bracketed if they clash with a keyword, and string
 * values have their quotes doubled. convertToOrderedKeyValuePairs turns a record's values into
 * per-column maps typed by the object metadata. The primary-key checks throw
 * OfflineObjectsException 2304 or 2305 rather than return false. The other methods map table types
 * to name suffixes, record actions to stored change codes, and loose input to positive ints.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Helpers shared by the offline-objects SQL generators, option checks and ORM managers.
 */
public class CommonUtils {

    /**
     * Held in upper case. Lookups upper-case the name with a fixed English locale, so the result
     * does not shift with a device locale such as Turkish.
     */
    private static final Set<String> SQLITE_KEYWORDS = new HashSet<>(Arrays.asList((
            "ABORT ACTION ADD AFTER ALL ALTER ALWAYS ANALYZE AND AS ASC ATTACH AUTOINCREMENT BEFORE BEGIN BETWEEN BY "
            + "CASCADE CASE CAST CHECK COLLATE COLUMN COMMIT CONFLICT CONSTRAINT CREATE CROSS CURRENT CURRENT_DATE "
            + "CURRENT_TIME CURRENT_TIMESTAMP DATABASE DEFAULT DEFERRABLE DEFERRED DELETE DESC DETACH DISTINCT DO DROP "
            + "EACH ELSE END ESCAPE EXCEPT EXCLUDE EXCLUSIVE EXISTS EXPLAIN FAIL FILTER FIRST FOLLOWING FOR FOREIGN FROM "
            + "FULL GENERATED GLOB GROUP GROUPS HAVING IF IGNORE IMMEDIATE IN INDEX INDEXED INITIALLY INNER INSERT "
            + "INSTEAD INTERSECT INTO IS ISNULL JOIN KEY LAST LEFT LIKE LIMIT MATCH MATERIALIZED NATURAL NO NOT NOTHING "
            + "NOTNULL NULL NULLS OF OFFSET ON OR ORDER OTHERS OUTER OVER PARTITION PLAN PRAGMA PRECEDING PRIMARY QUERY "
            + "RAISE RANGE RECURSIVE REFERENCES REGEXP REINDEX RELEASE RENAME REPLACE RESTRICT RETURNING RIGHT ROLLBACK "
            + "ROW ROWS SAVEPOINT SELECT SET TABLE TEMP TEMPORARY THEN TIES TO TRANSACTION TRIGGER UNBOUNDED UNION "
            + "UNIQUE UPDATE USING VACUUM VALUES VIEW VIRTUAL WHEN WHERE WINDOW WITH WITHOUT").split(" ")));

    public static boolean isNullOrEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    /** A column name that is an SQLite keyword goes in brackets. */
    public static String escapeSQLiteKeywordsFromString(String name) {
        // Case is ignored for the test but kept in the output, so order becomes [order] and Order
        // becomes [Order]; null passes through.
        if (name != null && SQLITE_KEYWORDS.contains(name.toUpperCase(Locale.ENGLISH))) {
            return "[" + name + "]";
        }
        return name;
    }

    /** Doubles single quotes for a value placed inside '...'. */
    public static String escapedValueFor(String value) {
        if (value == null) return null;
        // Example: O'Brien becomes O''Brien; null stays null.
        return value.replace("'", "''");
    }

    public static boolean isColumnTypeBoolean(SDKObjectRecord record, String column) {
        // A column missing from the object's attributes counts as not boolean.
        ObjectAttribute attribute = record.getParentObject().getMetadata().getAttributes().get(column);
        return attribute != null && attribute.getDataType() == ObjectAttributeDataType.BOOLEAN;
    }

    public static String getSuffixForTableType(TableType tableType) {
        // A null tableType throws NullPointerException at the switch; every type other than
        // Original and History gets an empty suffix.
        switch (tableType) {
            case Original:
                return "original";
            case History:
                return "history";
            default:
                return "";
        }
    }

    /**
     * The values of the map as the statement builders take them: one map per column with the
     * column's value and its "dataType", the object's attributes in metadata order and then the
     * sync columns. Null values and keys that are no column are left out; a boolean goes as 1 or 0
     * and a whole number of an INTEGER column as an integer, as they are bound.
     */
    public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> values, ObjectMetadata metadata) {
        ArrayList<LinkedHashMap<String, Object>> pairs = new ArrayList<>();
        // A null values map gives an empty list rather than null.
        if (values == null) {
            return pairs;
        }
        for (ObjectAttribute attribute : metadata.getAttributes().values()) {
            Object value = values.get(attribute.getName());
            if (value != null) {
                if (attribute.getDataType() == ObjectAttributeDataType.BOOLEAN) {
                    // Example: true, "true" or 5 become the string "1", and false or 0 become "0".
                    value = SyncUtils.convertBooleanFieldValueToString(value);
                } else if (attribute.getDataType() == ObjectAttributeDataType.INTEGER && value instanceof Number) {
                    // Truncates toward zero, so 3.7 is stored as 3; a string value is left as it
                    // is.
                    value = ((Number) value).longValue();
                }
                pairs.add(pair(attribute.getName(), value, attribute.getDataType()));
            }
        }
        // The sync columns come from the Main table's meta attributes and are passed without
        // conversion.
        for (Map.Entry<String, ObjectAttribute> meta : MetadataUtils.getMetaAttributes(TableType.Main).entrySet()) {
            Object value = values.get(meta.getKey());
            if (value != null) {
                pairs.add(pair(meta.getKey(), value, meta.getValue().getDataType()));
            }
        }
        return pairs;
    }

    private static LinkedHashMap<String, Object> pair(String column, Object value, ObjectAttributeDataType dataType) {
        // LinkedHashMap keeps the column entry first and dataType second.
        LinkedHashMap<String, Object> pair = new LinkedHashMap<>(4);
        pair.put(column, value);
        pair.put("dataType", dataType);
        return pair;
    }

    /** Every primary key of the object must be given with a value, and nothing else. */
    public static void validatePrimaryKeys(Map<String, Object> primaryKeys, ObjectMetadata metadata) throws OfflineObjectsException {
        // Checks run in this order: missing names, then unknown names, then empty values. Given
        // {id, foo} where id and code are required, the missing code is reported as 2305 before
        // foo could be reported as 2304.
        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            if (!primaryKeys.containsKey(name)) {
                throw new OfflineObjectsException(2305, "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", "primary key " + name + " is missing"));
            }
        }
        for (String name : primaryKeys.keySet()) {
            if (!metadata.getPrimaryKey().getPrimaryKeyNamesList().contains(name)) {
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types",
                                "primary key with name " + name + " is not a valid primary key"));
            }
        }
        arePrimaryKeyAttributeValuesPresent(primaryKeys, metadata);
    }

    /** No primary key value may be null or empty. */
    public static boolean arePrimaryKeyAttributeValuesPresent(Map<String, Object> primaryKeys, ObjectMetadata metadata) throws OfflineObjectsException {
        for (Map.Entry<String, Object> entry : primaryKeys.entrySet()) {
            // The test works on toString, so an empty string fails but a number 0 passes as "0".
            if (entry.getValue() == null || isNullOrEmptyString(entry.getValue().toString())) {
                throw new OfflineObjectsException(2305, "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", "value of " + entry.getKey() + " is null or empty"));
            }
        }
        // Never returns false: every failing case throws.
        return true;
    }

    public static Set<String> getKeyNamesFromKeyValueMap(Map<String, Object> map) {
        // Returns the map's live key view, not a copy, so removing a name from it removes the
        // entry from the map.
        return map.keySet();
    }

    public static JSONObject getJSONObjectFromJSONString(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * The change type that the original table keeps for a record action: the variants of an
     * update count as an update.
     */
    public static String getBaseORMActionFromRecordActionCode(int actionCode) {
        SDKObjectRecordAction action = SDKObjectRecordAction.fromActionCode(actionCode);
        // Example: a partialupdate code comes back as the update code, as a string.
        if (action == SDKObjectRecordAction.partialupdate || action == SDKObjectRecordAction.dontTrackIntermediateUpdates
                || action == SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates) {
            action = SDKObjectRecordAction.update;
        }
        // If fromActionCode gives null, the input code itself is returned as text.
        return String.valueOf(action == null ? actionCode : action.getActionCode());
    }

    /** A number, or a string of one, as a positive int; anything else throws NumberFormatException. */
    public static int convertObjectToPositiveInteger(Object value) {
        // Parsing through double accepts "3", 3.9 or "3.9" and truncates each to 3. A value of 0.5
        // truncates to 0 and is rejected, and null or other text fails in parseDouble. Values past
        // the int range are clamped to Integer.MAX_VALUE by the cast.
        int number = (int) Double.parseDouble(String.valueOf(value));
        if (number <= 0) {
            throw new NumberFormatException("Not a positive integer: " + value);
        }
        return number;
    }
}
