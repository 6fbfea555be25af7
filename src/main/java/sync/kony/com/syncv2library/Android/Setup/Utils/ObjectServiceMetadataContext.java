/*
 * The name, requested version and URL are fixed at construction. Everything else is read from or
 * written to the metadata table each time it is asked for, with no caching. The getters share
 * storedRow and stored, which run the select for this service and return one column of the first
 * row as text. setMetadataJSONString writes a whole row at once, and isDeltaContextChanged
 * compares a new timestamp with the stored one.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;

/**
 * One object service at setup: its name, the version asked for, its server URL, and what the
 * metadata table (konysyncMETADATA) keeps for it: the metadata JSON, its delta context (the
 * metadata's timestamp) and the version it was stored for.
 */
public class ObjectServiceMetadataContext {
    private final String name;
    private final String objectServiceVersion;
    private final String serviceURLString;

    public ObjectServiceMetadataContext(String name, String objectServiceVersion, String serviceURLString) {
        this.name = name;
        this.objectServiceVersion = objectServiceVersion;
        this.serviceURLString = serviceURLString;
    }

    public String getName() {
        return name;
    }

    public String getObjectServiceVersion() {
        return objectServiceVersion;
    }

    /** The object service's base URL on the sync server. */
    public String getServiceURLString() {
        return serviceURLString;
    }

    public String getMetadataURLString() {
        // Appends /metadata to the base URL exactly as given, so a base ending in /os yields one
        // ending in /os/metadata.
        return serviceURLString + "/metadata";
    }

    private HashMap<String, Object> storedRow() throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectQuery(
                SQLQueryCreator.getSQLSelectQueryForMetadataJSONAndDeltaContextFromMetadataTable(name));
        // Only the first row is used; no row means nothing is stored for this service.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String stored(String column) {
        try {
            HashMap<String, Object> row = storedRow();
            // A missing row, a missing column and a database error all come back as null, so
            // callers cannot tell these cases apart.
            return row == null || row.get(column) == null ? null : String.valueOf(row.get(column));
        } catch (OfflineObjectsException e) {
            return null;
        }
    }

    /** The version the stored metadata was set up for (null when none is stored). */
    public String getOfflineObjectServiceVersion() {
        return stored("version");
    }

    public String getMetadataJSONString() {
        return stored("metadataJSON");
    }

    public String getDelatContext() {
        return stored("deltaContext");
    }

    /** Stores the metadata JSON with its timestamp as delta context and the version asked for. */
    public void setMetadataJSONString(String metadataJSONString) throws OfflineObjectsException {
        String timestamp;
        try {
            // optString with a null fallback gives null when the JSON has no timestamp.
            timestamp = new JSONObject(metadataJSONString).optString("timestamp", null);
        } catch (JSONException e) {
            throw new OfflineObjectsException(2339, "OfflineObjectsError",
                    String.format("%s: %s", "Unable to parse metadata JSON", e.getMessage()), e);
        }
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>();
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, name));
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, metadataJSONString));
        // A missing timestamp is bound as SQLDEFAULT instead of as text.
        values.add(new Pair<KNYSQLType, Object>(timestamp == null ? KNYSQLType.SQLDEFAULT : KNYSQLType.SQLTEXT, timestamp));
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, objectServiceVersion));
        // INSERT OR REPLACE replaces any existing row that clashes on a unique key, so the same
        // call both stores new metadata and refreshes metadata already stored.
        KNYPreparedStatement statement = new KNYCUDPreparedStatement("INSERT OR REPLACE INTO [konysyncMETADATA] "
                + "(objectServiceName, metadataJSON, deltaContext, version) VALUES (?, ?, ?, ?);", values);
        // Runs the single statement through the same transaction helper that is used for
        // multi-statement writes.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(new ArrayList<>(Collections.singletonList(statement)));
    }

    public boolean isDeltaContextChanged(String timestamp) {
        String stored = getDelatContext();
        // Stored null versus null counts as unchanged, stored null versus "t1" as changed, and
        // "t1" versus "t1" as unchanged.
        return stored == null ? timestamp != null : !stored.equals(timestamp);
    }

    public boolean doesMetadataTableContainObjectService() throws OfflineObjectsException {
        // Unlike the getters, this lets a database error propagate instead of returning false.
        return storedRow() != null;
    }
}
