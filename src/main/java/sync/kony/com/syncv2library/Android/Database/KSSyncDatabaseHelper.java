/*
 * A static facade over one shared ISQLiteDatabaseHelper. open must run first and stores the
 * helper; every other database call reaches it through db(), which throws code 2483 until then.
 * Each failure of the helper is rethrown with its domain, message and cause kept. Reads return
 * each row as a map from column name to value, and the record lookups build parameterized SELECTs
 * on one of an object's tables. Replay sequence numbers come from a process-wide atomic counter
 * that initializeReplaySequenceNumber seeds from the history tables.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;

import com.wellato.sdkcommons.Database.ISQLiteDatabaseHelper;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.SQLiteCipherDatabaseHelper;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

/**
 * The offline-objects database: one encrypted database (sdkcommons' SQLiteCipherDatabaseHelper)
 * that holds the metadata, delta-context and object tables. Its errors come out as
 * OfflineObjectsException with the database's code. It also hands out the replay sequence numbers
 * that order the local changes for upload.
 */
public class KSSyncDatabaseHelper {
    public static final String DATABASE_NAME = "konysyncv2.db";

    /**
     * Static, so the whole process shares one database; only open assigns it, and a later open
     * replaces it.
     */
    private static ISQLiteDatabaseHelper database;
    /**
     * Starts at 0, so without seeding the first number handed out is 1.
     */
    private static final AtomicInteger replaySequenceNumber = new AtomicInteger();

    /** Opens (or creates) the database with the key and makes the metadata and delta-context tables. */
    public static synchronized void open(Context context, String encryptionKey) throws OfflineObjectsException {
        try {
            // If setup throws, the assignment is skipped and the previous database stays (null on
            // a first call).
            database = SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, DATABASE_NAME, encryptionKey);
        } catch (KNYDatabaseException e) {
            // The helper's message is kept after a fixed prefix, and the helper's exception
            // becomes the cause.
            throw new OfflineObjectsException(2475, "OfflineObjectsError",
                    String.format("%s: %s", "Unable to open the offline objects database", e.getMessage()), e);
        }
        List<String> queries = new ArrayList<>();
        queries.add(SQLQueryCreator.getSQLCreateQueryForMetadataTable());
        // IF NOT EXISTS keeps the table and its saved delta contexts when the database is
        // reopened; objectname as primary key allows one row per object.
        queries.add("CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT PRIMARY KEY, deltacontext TEXT, "
                + "batchcontext TEXT, filter TEXT);");
        // Runs after the assignment above, so db() already finds the new database.
        executeQueries(queries);
    }

    private static ISQLiteDatabaseHelper db() throws OfflineObjectsException {
        if (database == null) {
            throw new OfflineObjectsException(2483, "OfflineObjectsError", "Setup is not performed. There is no offline objects database.");
        }
        return database;
    }

    private static OfflineObjectsException wrap(KNYDatabaseException e) {
        return new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
    }

    public static void executeQueries(List<String> queries) throws OfflineObjectsException {
        try {
            db().executeQueries(queries, true);
        } catch (KNYDatabaseException e) {
            throw wrap(e);
        }
    }

    public static void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> statements) throws OfflineObjectsException {
        try {
            db().executePreparedStatements(statements, true);
        } catch (KNYDatabaseException e) {
            throw wrap(e);
        }
    }

    public static List<HashMap<String, Object>> executeSelectQuery(String query) throws OfflineObjectsException {
        // No values are passed, so the statement runs with an empty array and must contain no
        // placeholders.
        return executeSelectPreparedStatement(query);
    }

    public static List<HashMap<String, Object>> executeSelectPreparedStatement(String query, String... values) throws OfflineObjectsException {
        try {
            return db().executeSelectPreparedStatements(query, values);
        } catch (KNYDatabaseException e) {
            throw wrap(e);
        }
    }

    /** The rows of the object's table whose columns equal the map's values (all rows for an empty map). */
    public static List<HashMap<String, Object>> getRecordsInTableByWhereCondition(TableType tableType, Map<String, Object> whereCondition,
                                                                                 ObjectMetadata metadata) throws OfflineObjectsException {
        StringBuilder query = new StringBuilder("SELECT * FROM ").append(SQLQueryCreator.getTableNameforSql(metadata, tableType, false));
        // A null map counts as empty, which gives a SELECT with no WHERE that returns every row.
        String[] values = new String[whereCondition == null ? 0 : whereCondition.size()];
        int i = 0;
        if (values.length > 0) {
            for (Map.Entry<String, Object> entry : whereCondition.entrySet()) {
                // For example, the map {id=7, code=A} gives "SELECT * FROM T WHERE [id] = ? AND
                // [code] = ?;" with values ["7", "A"]. The order follows the map's iteration, but
                // each key and its value come from the same entry, so they stay paired.
                query.append(i == 0 ? " WHERE " : " AND ").append('[').append(entry.getKey()).append("] = ?");
                // Every value is turned into a String here; a null value becomes the text "null",
                // not SQL NULL.
                values[i++] = String.valueOf(entry.getValue());
            }
        }
        return executeSelectPreparedStatement(query.append(';').toString(), values);
    }

    /** The row of the object's table with these primary key values, or null. */
    public static HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeys, ObjectMetadata metadata,
                                                        TableType tableType) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = getRecordsInTableByWhereCondition(tableType, primaryKeys, metadata);
        // Only the first row is returned when several match; an empty key map matches every row,
        // so the table's first row comes back.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Downloaded records whose record has local changes not yet uploaded (rows in its history
     * table) are left out, so the local changes stay until they are uploaded.
     */
    public static List<SDKObjectRecord> handleRecordsWithPendingEditsFromDownloadResponseAndReturnRemainingRecords(
            List<SDKObjectRecord> records) throws OfflineObjectsException {
        List<SDKObjectRecord> remaining = new ArrayList<>(records.size());
        for (SDKObjectRecord record : records) {
            ObjectMetadata metadata = record.getParentObject().getMetadata();
            HashMap<String, Object> primaryKeys = record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
            // Runs one SELECT per record; any history row for the keys excludes the record,
            // whatever its change type.
            if (getRecordsInTableByWhereCondition(TableType.History, primaryKeys, metadata).isEmpty()) {
                remaining.add(record);
            }
        }
        return remaining;
    }

    /** Continues the replay sequence after the highest number pending in these objects' history tables. */
    public static void initializeReplaySequenceNumber(List<ObjectMetadata> objects) throws OfflineObjectsException {
        // Starting from the current value keeps the counter from moving backward. For example, a
        // counter at 5 with history maxima 3 and 9 gives 9, so the next number is 10.
        int highest = replaySequenceNumber.get();
        for (ObjectMetadata object : objects) {
            List<HashMap<String, Object>> rows = executeSelectQuery("SELECT MAX(replaysequencenumber) AS rsn FROM "
                    + SQLQueryCreator.getTableNameforSql(object, TableType.History, false) + ";");
            // MAX over an empty table returns one row holding NULL, which is not a Number, so the
            // highest value stays unchanged.
            Object rsn = rows.isEmpty() ? null : rows.get(0).get("rsn");
            if (rsn instanceof Number) {
                highest = Math.max(highest, ((Number) rsn).intValue());
            }
        }
        replaySequenceNumber.set(highest);
    }

    public static int getNextReplaySequenceNumber() {
        // Increments first and returns the new value, so each caller gets a different number.
        return replaySequenceNumber.incrementAndGet();
    }

    public static int getLastReplaySequenceNumber() {
        // The last number handed out or seeded, not the next one.
        return replaySequenceNumber.get();
    }
}
