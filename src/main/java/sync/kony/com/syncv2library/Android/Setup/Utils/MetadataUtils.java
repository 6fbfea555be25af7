package sync.kony.com.syncv2library.Android.Setup.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;

/**
 * Object-service metadata at setup: parsing it, creating each object's main, original and
 * history tables, and applying a schema delta to existing tables.
 */
public class MetadataUtils {

    public static RootMetadataObject parseSetupMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
        return MetadataJSONParser.parse(metadataJSONString);
    }

    public static void createTablesForObjectService(RootMetadataObject rootMetadataObject,
                                                    ObjectServiceMetadataContext context) throws OfflineObjectsException {
        List<String> queries = new ArrayList<>();
        for (ObjectMetadata object : rootMetadataObject.getObjects().values()) {
            // One query per object per TableType value, so every object gets a table of each type.
            for (TableType tableType : TableType.values()) {
                queries.add(SQLQueryCreator.getSqlQuery(object, tableType));
            }
        }
        try {
            // All queries go in a single call; any failure is rethrown as 2343, naming the service
            // and carrying the cause's message.
            KSSyncDatabaseHelper.executeQueries(queries);
        } catch (OfflineObjectsException e) {
            throw new OfflineObjectsException(2343, "OfflineObjectsError",
                    String.format("%s: %s", "Failed to create tables for object service " + context.getName(), e.getMessage()), e);
        }
    }

    /**
     * The delta lists objects in the metadata's form: an object without tables gets them, and an
     * attribute that an object's tables lack is added to the three as a column.
     */
    public static void persistIncrementalSchemaUpdatesForObjectService(JSONObject delta, RootMetadataObject rootMetadataObject,
                                                                       ObjectServiceMetadataContext context) throws OfflineObjectsException {
        List<String> queries = new ArrayList<>();
        try {
            // optJSONArray gives null when objects is missing or is not an array; the loop
            // condition then skips the delta, and the final call runs an empty list.
            JSONArray objects = delta.optJSONArray("objects");
            for (int i = 0; objects != null && i < objects.length(); i++) {
                ObjectMetadata changed = MetadataJSONParser.parseObject(context.getName(), objects.getJSONObject(i));
                // An object already in the root keeps its existing metadata; only an object not
                // yet present is added to the map.
                if (!rootMetadataObject.getObjects().containsKey(changed.getName())) {
                    rootMetadataObject.getObjects().put(changed.getName(), changed);
                }
                List<Object> columns = new ArrayList<>();
                for (HashMap<String, Object> column : KSSyncDatabaseHelper.executeSelectQuery("PRAGMA table_info("
                        + SQLQueryCreator.getTableNameforSql(changed, TableType.Main, false) + ");")) {
                    columns.add(column.get("name"));
                }
                // No main-table columns means the object has no tables yet, so all of its tables
                // are queued and the column comparison is skipped.
                if (columns.isEmpty()) {
                    for (TableType tableType : TableType.values()) {
                        queries.add(SQLQueryCreator.getSqlQuery(changed, tableType));
                    }
                    continue;
                }
                // The main table's columns decide for all three tables. For example, if main has
                // id and name and the delta adds email, one ADD COLUMN for email is queued per
                // table type.
                for (ObjectAttribute attribute : changed.getAttributes().values()) {
                    if (!columns.contains(attribute.getName())) {
                        for (TableType tableType : TableType.values()) {
                            queries.add("ALTER TABLE " + SQLQueryCreator.getTableNameforSql(changed, tableType, false) + " ADD COLUMN "
                                    + SQLQueryCreator.getAttributeFragmentForDDL(attribute, new ArrayList<String>()));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors become 2339; database errors from the column read pass through
            // unchanged.
            throw new OfflineObjectsException(2339, "OfflineObjectsError",
                    String.format("%s: %s", "Metadata refresh failed with an error", e), e);
        }
        // Queries run only after the whole delta has been read, so a JSON error leaves the
        // database untouched, though objects already added to the root map stay there.
        KSSyncDatabaseHelper.executeQueries(queries);
    }

    /** The relationship of the list whose source is the first object and target the second, or null. */
    public static Relationship getRelationshipObjectBetweenObjectsByName(List<Relationship> relationships, String sourceObjectName,
                                                                         String targetObjectName) {
        // Returns the first match in list order; names are compared exactly.
        for (Relationship relationship : relationships) {
            if (relationship.getSourceObject().getName().equals(sourceObjectName)
                    && relationship.getTargetObject().getName().equals(targetObjectName)) {
                return relationship;
            }
        }
        return null;
    }

    public static boolean isBinaryColumn(String columnName, ObjectMetadata metadata) {
        // Rebuilds the binary-attribute map on each call, so in a loop the cost repeats per
        // column.
        return metadata.getBinaryAttributes().containsKey(columnName);
    }

    /** The sync columns of a table, in the order the DDL makes them. */
    public static Map<String, ObjectAttribute> getMetaAttributes(TableType tableType) {
        // Insertion order is kept, so the map lists the sync columns in the order of the add calls
        // below: five for History, three for the other table types.
        LinkedHashMap<String, ObjectAttribute> attributes = new LinkedHashMap<>();
        if (tableType == TableType.History) {
            add(attributes, "uploadsessionno", ObjectAttributeDataType.INTEGER);
            add(attributes, "konysyncchangetype", ObjectAttributeDataType.INTEGER);
            add(attributes, "replaysequencenumber", ObjectAttributeDataType.INTEGER);
            add(attributes, "konysyncchangetime", ObjectAttributeDataType.NUMERIC);
            add(attributes, "konysynchashsum", ObjectAttributeDataType.TEXT);
        } else {
            add(attributes, "konysyncchangetype", ObjectAttributeDataType.INTEGER);
            add(attributes, "uploadsessionno", ObjectAttributeDataType.INTEGER);
            add(attributes, "konysynchashsum", ObjectAttributeDataType.TEXT);
        }
        return attributes;
    }

    private static void add(Map<String, ObjectAttribute> attributes, String name, ObjectAttributeDataType type) {
        // Every sync column gets the same fixed flags and no default; only the name and type vary.
        attributes.put(name, new ObjectAttribute(name, type, 0, true, false, false, null));
    }
}
