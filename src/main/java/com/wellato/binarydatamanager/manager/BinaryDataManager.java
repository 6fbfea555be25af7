package com.wellato.binarydatamanager.manager;

import android.content.Context;
import android.util.Pair;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.ffi.BinaryDataFFIHelper;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.ISQLiteDatabaseHelper;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Database.SQLiteCipherDatabaseHelper;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The binary columns of offline objects. A record's binary column COL holds, in its column
 * konyBlobId_COL, the id of a blob record in the database's konysyncBLOBMANAGER table: the address
 * the binary downloads from (the task configuration's "URL"), its file (binarydata/blob_ID in the
 * app's files) and its status (pending, downloading, paused, completed, errored). Downloads run on
 * threads of their own and can be paused, resumed (from where they stopped) and cancelled.
 */
public class BinaryDataManager {
    private static final String BLOB_TABLE = "konysyncBLOBMANAGER";
    private static final int PAUSE = 1;
    private static final int CANCEL = 2;
    private static BinaryDataManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HashMap<String, ISQLiteDatabaseHelper> databases = new HashMap<>();
    private final HashMap<String, String> blobDatabases = new HashMap<>();
    private final HashMap<String, AtomicInteger> downloads = new HashMap<>();
    private final HashMap<String, BinaryDataHandler> stopHandlers = new HashMap<>();
    private Context context;

    public static synchronized BinaryDataManager getInstance() {
        if (instance == null) {
            instance = new BinaryDataManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Gives the blob id of the record's binary column, making its blob record on first call. */
    public void createTask(String dbName, String tableName, String column, HashMap<String, String> primaryKeys, HashMap<String, Object> config, BinaryDataHandler handler) {
        try {
            ISQLiteDatabaseHelper db = database(dbName);
            String blobId = blobIdOfRecord(db, tableName, column, primaryKeys);
            if (blobId == null) {
                List<LinkedHashMap<String, Object>> values = new ArrayList<>();
                values.add(column("tablename", tableName, ObjectAttributeDataType.TEXT));
                values.add(column("columnname", column, ObjectAttributeDataType.TEXT));
                if (config.get("URL") != null) {
                    values.add(column("url", String.valueOf(config.get("URL")), ObjectAttributeDataType.TEXT));
                }
                values.add(column("status", "pending", ObjectAttributeDataType.TEXT));
                blobId = String.valueOf(db.executeSingleInsertStatement(builder(BLOB_TABLE, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate).addInsertValuesMap(values).build()));
                KNYPreparedStatement link = builder(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(Collections.singletonList(column("konyBlobId_" + column, blobId, ObjectAttributeDataType.INTEGER)))
                        .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePair(primaryKeys)).build();
                db.executePreparedStatements(Collections.singletonList(link), true);
            }
            synchronized (this) {
                blobDatabases.put(blobId, dbName);
            }
            handler.onCreateTask(blobId, true, null);
        } catch (KNYDatabaseException e) {
            handler.onCreateTask(null, false, error(databaseError(e, null)));
        } catch (BinaryDataException e) {
            handler.onCreateTask(null, false, error(e));
        }
    }

    public void startDownload(String blobId, BinaryDataHandler handler) {
        download(blobId, false, handler);
    }

    /** Continues a paused download from the bytes it has. */
    public void resumeDownload(String blobId, BinaryDataHandler handler) {
        download(blobId, true, handler);
    }

    public void pauseDownload(String blobId, BinaryDataHandler handler) {
        stop(blobId, PAUSE, handler);
    }

    /** Cancels a running or paused download; its partial file is deleted. */
    public void stopDownload(String blobId, BinaryDataHandler handler) {
        stop(blobId, CANCEL, handler);
    }

    public void getBinaryDataFilePath(String dbName, String tableName, String column, HashMap<String, String> primaryKeys, BinaryDataHandler handler) {
        try {
            ISQLiteDatabaseHelper db = database(dbName);
            String blobId = blobIdOfRecord(db, tableName, column, primaryKeys);
            HashMap<String, Object> blob = blobId == null ? null : blobRecord(db, blobId);
            if (blob == null || !"completed".equals(blob.get("status")) || !blobFile(blobId).exists()) {
                throw new BinaryDataException(6007, "The binary data of this record is not downloaded", null, blobId);
            }
            handler.onFilePathReceived(true, blobFile(blobId).getPath(), null);
        } catch (KNYDatabaseException e) {
            handler.onFilePathReceived(false, null, error(databaseError(e, null)));
        } catch (BinaryDataException e) {
            handler.onFilePathReceived(false, null, error(e));
        }
    }

    /** Deletes the record's binary: its file, its blob record and the record's link to it. */
    public void deleteBinaryObject(String dbName, String tableName, String column, HashMap<String, String> primaryKeys, HashMap<String, Object> config, BinaryDataHandler handler) {
        try {
            ISQLiteDatabaseHelper db = database(dbName);
            String blobId = blobIdOfRecord(db, tableName, column, primaryKeys);
            if (blobId == null) {
                throw new BinaryDataException(6005, "No binary data for this record", null, null);
            }
            synchronized (this) {
                AtomicInteger running = downloads.get(blobId);
                if (running != null) {
                    running.set(CANCEL);
                }
                blobDatabases.remove(blobId);
            }
            blobFile(blobId).delete();
            List<KNYPreparedStatement> statements = new ArrayList<>();
            statements.add(builder(BLOB_TABLE, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(Collections.singletonList(column("id", blobId, ObjectAttributeDataType.INTEGER))).build());
            statements.add(builder(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                    .addUpdateColumnsMap(Collections.singletonList(column("konyBlobId_" + column, null, ObjectAttributeDataType.NULL)))
                    .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePair(primaryKeys)).build());
            db.executePreparedStatements(statements, true);
            HashMap<String, Object> result = new HashMap<>(2);
            result.put("BlobID", blobId);
            handler.onBinaryDeleteComplete(true, result, null);
        } catch (KNYDatabaseException e) {
            handler.onBinaryDeleteComplete(false, null, error(databaseError(e, null)));
        } catch (BinaryDataException e) {
            handler.onBinaryDeleteComplete(false, null, error(e));
        }
    }

    /** Pauses the running downloads and forgets the open databases and blobs. */
    public synchronized void clearBinaryDataManagerState() {
        for (AtomicInteger running : downloads.values()) {
            running.set(PAUSE);
        }
        stopHandlers.clear();
        blobDatabases.clear();
        databases.clear();
    }

    private void download(final String blobId, final boolean resume, final BinaryDataHandler handler) {
        final ISQLiteDatabaseHelper db;
        final String url;
        final AtomicInteger stop = new AtomicInteger();
        try {
            db = databaseOfBlob(blobId);
            HashMap<String, Object> blob = blobRecord(db, blobId);
            if (blob == null || blob.get("url") == null) {
                throw new BinaryDataException(6005, "No download task for this blob id", null, blobId);
            }
            url = String.valueOf(blob.get("url"));
            synchronized (this) {
                if (downloads.containsKey(blobId)) {
                    throw new BinaryDataException(6006, "A download of this blob is in progress", null, blobId);
                }
                if (resume && !"paused".equals(blob.get("status"))) {
                    throw new BinaryDataException(6006, "The download of this blob is not paused", null, blobId);
                }
                downloads.put(blobId, stop);
            }
        } catch (KNYDatabaseException e) {
            handler.onDownloadComplete(blobId, false, null, error(databaseError(e, blobId)));
            return;
        } catch (BinaryDataException e) {
            handler.onDownloadComplete(blobId, false, null, error(e));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = blobFile(blobId);
                final long[] downloaded = {resume ? file.length() : 0};
                BinaryDataException failure = null;
                long result = -1;
                try {
                    setStatus(db, blobId, "downloading");
                    if (!resume) {
                        file.delete();
                    }
                    result = HttpTransfer.download(url, new HashMap<String, String>(), downloaded[0], 65536, file, new HttpTransfer.ChunkListener() {
                        @Override
                        public void onChunk(byte[] chunk, long done, long total) {
                            downloaded[0] = done;
                        }
                    }, stop, blobId);
                    setStatus(db, blobId, result < 0 ? (stop.get() == PAUSE ? "paused" : "pending") : "completed");
                } catch (BinaryDataException e) {
                    failure = e;
                } catch (KNYDatabaseException e) {
                    failure = databaseError(e, blobId);
                }
                BinaryDataHandler stopHandler;
                synchronized (BinaryDataManager.this) {
                    downloads.remove(blobId);
                    stopHandler = stopHandlers.remove(blobId);
                }
                if (failure != null) {
                    BinaryLogger.logError("[BinaryDataManager] download of blob " + blobId + " failed: " + failure.getMessage());
                    try {
                        setStatus(db, blobId, "errored");
                    } catch (KNYDatabaseException e) {
                        BinaryLogger.logError("[BinaryDataManager] blob " + blobId + ": " + e.getMessage());
                    }
                    handler.onDownloadComplete(blobId, false, null, error(failure));
                    notStopped(blobId, stopHandler);
                } else if (result < 0 && stop.get() == PAUSE) {
                    HashMap<String, Object> context = new HashMap<>(2);
                    context.put("BytesDownloaded", downloaded[0]);
                    if (stopHandler != null) {
                        stopHandler.onDownloadPaused(blobId, true, context, null);
                    }
                } else if (result < 0) {
                    file.delete();
                    if (stopHandler != null) {
                        stopHandler.onDownloadCancelled(blobId, true, null);
                    }
                } else {
                    handler.onDownloadComplete(blobId, true, file.getPath(), null);
                    notStopped(blobId, stopHandler);
                }
            }
        });
    }

    /** A pause or cancel that came too late: the download had ended. */
    private static void notStopped(String blobId, BinaryDataHandler stopHandler) {
        if (stopHandler != null) {
            HashMap<String, Object> error = error(new BinaryDataException(6006, "The download of this blob had ended", null, blobId));
            stopHandler.onDownloadPaused(blobId, false, null, error);
            stopHandler.onDownloadCancelled(blobId, false, error);
        }
    }

    private void stop(String blobId, int reason, BinaryDataHandler handler) {
        synchronized (this) {
            AtomicInteger running = downloads.get(blobId);
            if (running != null) {
                stopHandlers.put(blobId, handler);
                running.set(reason);
                return;
            }
        }
        try {
            ISQLiteDatabaseHelper db = databaseOfBlob(blobId);
            HashMap<String, Object> blob = blobRecord(db, blobId);
            if (reason == CANCEL && blob != null && "paused".equals(blob.get("status"))) {
                blobFile(blobId).delete();
                setStatus(db, blobId, "pending");
                handler.onDownloadCancelled(blobId, true, null);
                return;
            }
            throw new BinaryDataException(6006, "No download of this blob is in progress", null, blobId);
        } catch (KNYDatabaseException e) {
            stopFailed(blobId, reason, handler, error(databaseError(e, blobId)));
        } catch (BinaryDataException e) {
            stopFailed(blobId, reason, handler, error(e));
        }
    }

    private static void stopFailed(String blobId, int reason, BinaryDataHandler handler, HashMap<String, Object> error) {
        if (reason == PAUSE) {
            handler.onDownloadPaused(blobId, false, null, error);
        } else {
            handler.onDownloadCancelled(blobId, false, error);
        }
    }

    private synchronized ISQLiteDatabaseHelper database(String dbName) throws KNYDatabaseException {
        ISQLiteDatabaseHelper db = databases.get(dbName);
        if (db == null) {
            db = SQLiteCipherDatabaseHelper.getDBInstance(context, dbName);
            db.executeQueries(Collections.singletonList("CREATE TABLE IF NOT EXISTS [" + BLOB_TABLE
                    + "] (id INTEGER PRIMARY KEY AUTOINCREMENT, tablename TEXT, columnname TEXT, url TEXT, localpath TEXT, status TEXT)"), true);
            databases.put(dbName, db);
        }
        return db;
    }

    private ISQLiteDatabaseHelper databaseOfBlob(String blobId) throws KNYDatabaseException, BinaryDataException {
        String dbName;
        synchronized (this) {
            dbName = blobDatabases.get(blobId);
        }
        if (dbName == null) {
            throw new BinaryDataException(6005, "No download task for this blob id", null, blobId);
        }
        return database(dbName);
    }

    private File blobFile(String blobId) {
        return new File(new File(context.getFilesDir(), "binarydata"), "blob_" + blobId);
    }

    /** The blob id in the record's konyBlobId column, or null when it has none. */
    private static String blobIdOfRecord(ISQLiteDatabaseHelper db, String tableName, String column, HashMap<String, String> primaryKeys) throws KNYDatabaseException, BinaryDataException {
        String blobColumn = "konyBlobId_" + column;
        KNYPreparedStatement select = builder(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addProjectionColumns(Collections.singletonList(blobColumn))
                .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePair(primaryKeys)).build();
        List<HashMap<String, Object>> rows = select(db, select);
        if (rows.isEmpty()) {
            throw new BinaryDataException(6005, "No record found in " + tableName + " for the given primary keys", null, null);
        }
        Object blobId = rows.get(0).get(blobColumn);
        return blobId == null ? null : String.valueOf(blobId);
    }

    private static HashMap<String, Object> blobRecord(ISQLiteDatabaseHelper db, String blobId) throws KNYDatabaseException {
        List<HashMap<String, Object>> rows = select(db, builder(BLOB_TABLE, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addWhereConditionMap(Collections.singletonList(column("id", blobId, ObjectAttributeDataType.INTEGER))).build());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void setStatus(ISQLiteDatabaseHelper db, String blobId, String status) throws KNYDatabaseException {
        List<LinkedHashMap<String, Object>> values = new ArrayList<>();
        values.add(column("status", status, ObjectAttributeDataType.TEXT));
        values.add(column("localpath", blobFile(blobId).getPath(), ObjectAttributeDataType.TEXT));
        db.executePreparedStatements(Collections.singletonList(builder(BLOB_TABLE, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(values)
                .addWhereConditionMap(Collections.singletonList(column("id", blobId, ObjectAttributeDataType.INTEGER))).build()), true);
    }

    private static List<HashMap<String, Object>> select(ISQLiteDatabaseHelper db, KNYPreparedStatement statement) throws KNYDatabaseException {
        ArrayList<Pair<KNYSQLType, Object>> values = ((KNYCUDPreparedStatement) statement).getValuesWithType();
        String[] arguments = new String[values.size()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = String.valueOf(values.get(i).second);
        }
        return db.executeSelectPreparedStatements(statement.getQuery(), arguments);
    }

    private static KNYBasePreparedStatementBuilder builder(String tableName, KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, type);
    }

    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType dataType) {
        LinkedHashMap<String, Object> column = new LinkedHashMap<>(2);
        column.put(name, value);
        column.put("dataType", dataType);
        return column;
    }

    private static BinaryDataException databaseError(KNYDatabaseException e, String blobId) {
        return new BinaryDataException(6008, "Database error: " + e.getMessage(), e, blobId);
    }

    private static HashMap<String, Object> error(BinaryDataException e) {
        return BinaryDataFFIHelper.getErrorContextFromException(e);
    }
}
