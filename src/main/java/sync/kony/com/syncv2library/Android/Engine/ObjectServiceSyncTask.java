/*
 * Runs as a Task: execute validates a copy of the options, runs upload and then download unless
 * syncType leaves one out, and only on success puts the counts in outputContext and ends the task.
 * Any OfflineObjectsException is logged and passed to raiseError, so a failed download still fails
 * the task while the upload's finished transactions stay committed. Upload pages through the
 * history tables by windows of replay sequence numbers and trims each window only after the server
 * takes it. Download pages by offset per object and saves a new delta context only once all of
 * that object's batches succeed.
 */
package sync.kony.com.syncv2library.Android.Engine;

import android.util.Pair;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * One sync of an object service with its sync server, options in the input context's "options"
 * (checked by OptionsHelper.validateSyncConfigPolicy: syncType fullSync, uploadOnly or
 * downloadOnly; uploadBatchSize, default 50; downloadBatchSize, default 500; removeAfterUpload, a
 * list of object names).
 * Upload: the pending changes of all the service's objects (their history rows, but those held
 * back) go in replay order, uploadBatchSize to a POST of {"objectService", "batch", "changes":
 * [{"object", "action", "replaySequenceNumber", "data"}]} to URL/upload; a batch the server takes
 * leaves the history table, and its records of objects in removeAfterUpload leave the main table.
 * Download: each object's records changed since its delta context come from GET
 * URL/objects/NAME?batchSize=&offset=[&deltaContext=] as {"records": [{"data", "deleted"}],
 * "deltaContext", "hasMore"}, batch after batch; they are written to the main table except where
 * the record has changes still to upload. The response in the output context gives the counts.
 */
public class ObjectServiceSyncTask extends Task {
    private static final String TAG = ObjectServiceSyncTask.class.getSimpleName();
    /**
     * Leaves out read and deferredAndDontTrackIntermediateUpdates, so rows with those change types
     * are not asked for in the upload query.
     */
    private static final List<SDKObjectRecordAction> UPLOADED_ACTIONS = Arrays.asList(SDKObjectRecordAction.create,
            SDKObjectRecordAction.update, SDKObjectRecordAction.partialupdate, SDKObjectRecordAction.delete,
            SDKObjectRecordAction.dontTrackIntermediateUpdates);

    private final KSSDKObjectService objectService;
    /**
     * May be null, in which case progress reports nothing.
     */
    private final SyncProgressCallback progressCallback;

    public ObjectServiceSyncTask(KSSDKObjectService objectService, SyncProgressCallback progressCallback) {
        super("ObjectServiceSyncTask");
        this.objectService = objectService;
        this.progressCallback = progressCallback;
    }

    @Override
    public void execute() {
        try {
            // A copy, so whatever validateSyncConfigPolicy writes into it stays out of the
            // caller's map; the later unboxing of both batch sizes needs them to be present after
            // validation. A missing options entry makes the HashMap constructor throw
            // NullPointerException, which the catch below does not handle.
            Map<String, Object> options = new HashMap<>((Map<String, Object>) inputContext.get("options"));
            OptionsHelper.validateSyncConfigPolicy(options);
            Object syncType = options.get("syncType");
            HashMap<String, Object> response = new HashMap<>();
            response.put("objectServiceName", objectService.getName());
            List<SDKObject> objects = new ArrayList<>();
            for (String name : objectService.getObjectNames()) {
                objects.add(new SDKObject(name));
            }
            // String.valueOf turns a null syncType into "null", and the match ignores case. So
            // "DOWNLOADONLY" skips upload, while fullSync, null or any other text runs both
            // phases.
            if (!"downloadOnly".equalsIgnoreCase(String.valueOf(syncType))) {
                upload(objects, options, response);
            }
            if (!"uploadOnly".equalsIgnoreCase(String.valueOf(syncType))) {
                download(objects, options, response);
            }
            // Reached only when both phases finish, so a failed sync leaves no response.
            outputContext.put("response", response);
            setState(TaskState.Ended);
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, e.getMessage());
            raiseError(e);
        }
    }

    private void progress(String phase, int batch, int records) {
        if (progressCallback != null) {
            HashMap<String, Object> progress = new HashMap<>();
            progress.put("objectServiceName", objectService.getName());
            progress.put("phase", phase);
            progress.put("batch", batch);
            progress.put("records", records);
            progressCallback.onProgress(progress);
        }
    }

    private void upload(List<SDKObject> objects, Map<String, Object> options, HashMap<String, Object> response) throws OfflineObjectsException {
        int batchSize = (Integer) options.get("uploadBatchSize");
        // Taken once before the loop, so every batch query gets the same value even if new changes
        // are numbered during the upload.
        int lastRSNOfUploadPayload = KSSyncDatabaseHelper.getLastReplaySequenceNumber();
        Object removeAfterUpload = options.get("removeAfterUpload");
        // The window's exclusive lower bound; 0 takes in every number from 1, the first number the
        // counter gives.
        int lastRSNOfPreviousBatch = 0;
        int batches = 0;
        int uploaded = 0;
        // Stops only when every object's query returns no rows; each pass sends at most batchSize
        // changes.
        while (true) {
            List<Pair<SDKObject, HashMap<String, Object>>> changes = new ArrayList<>();
            for (SDKObject object : objects) {
                String query = KSQueryGenerator.getQueryForReadingRecordsFromHistoryTableForFlatObject(object, UPLOADED_ACTIONS,
                        new UploadBatchParams(lastRSNOfUploadPayload, lastRSNOfPreviousBatch, batchSize));
                for (HashMap<String, Object> row : KSSyncDatabaseHelper.executeSelectQuery(query)) {
                    changes.add(Pair.create(object, row));
                }
            }
            if (changes.isEmpty()) {
                break;
            }
            // Sorting merges the objects' rows into one replay order across the whole service.
            Collections.sort(changes, new Comparator<Pair<SDKObject, HashMap<String, Object>>>() {
                @Override
                public int compare(Pair<SDKObject, HashMap<String, Object>> a, Pair<SDKObject, HashMap<String, Object>> b) {
                    return Integer.compare(rsn(a.second), rsn(b.second));
                }
            });
            // For example, with batchSize 50, object A returns 30 rows and B returns 40; after
            // sorting, the first 50 are sent, and the other 20, numbered higher, stay in history
            // for the next pass.
            changes = changes.subList(0, Math.min(batchSize, changes.size()));
            // The list is sorted, so its last row holds the batch's highest number, which is the
            // window's inclusive upper bound.
            int lastRSNOfBatch = rsn(changes.get(changes.size() - 1).second);
            // Counted before the post, so the first payload carries batch 1.
            batches++;
            // post throws on any failure, which skips the statements below and leaves this batch's
            // rows in history for a later sync.
            post(objectService.getContext().getServiceURLString() + "/upload", uploadPayload(changes, batches));

            ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
            for (SDKObject object : objects) {
                ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>();
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, lastRSNOfPreviousBatch));
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, lastRSNOfBatch));
                values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, MarkForUploadUtils.getDeferredActionCodesAsString()));
                // For example, with previous bound 0 and batch bound 50, each history table loses
                // its rows numbered 1 to 50, except rows whose change type equals the text from
                // MarkForUploadUtils.getDeferredActionCodesAsString.
                statements.add(new KNYCUDPreparedStatement("DELETE FROM " + object.getTableNameForTableType(TableType.History)
                        + " WHERE replaysequencenumber > ? AND replaysequencenumber <= ? AND konysyncchangetype != ?;", values));
            }
            for (Pair<SDKObject, HashMap<String, Object>> change : changes) {
                // removeAfterUpload counts only when it is a List of object names; rows whose
                // change type is delete's code 4 add no main-table delete.
                if (removeAfterUpload instanceof List && ((List<?>) removeAfterUpload).contains(change.first.getName())
                        && !String.valueOf(change.second.get("konysyncchangetype")).equals(String.valueOf(SDKObjectRecordAction.delete.getActionCode()))) {
                    statements.add(deleteFromMainTable(change.first.getMetadata(), change.second));
                }
            }
            // This batch's history trims and main-table deletes go to the helper in one call.
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
            uploaded += changes.size();
            progress("upload", batches, changes.size());
            // The next window starts above this batch's highest number.
            lastRSNOfPreviousBatch = lastRSNOfBatch;
        }
        // An original row stays only while its record has changes still to upload.
        List<String> queries = new ArrayList<>();
        for (SDKObject object : objects) {
            String original = object.getTableNameForTableType(TableType.Original);
            // For example, original table O, history table H and key id give "DELETE FROM O WHERE
            // NOT EXISTS (SELECT 1 FROM H h WHERE 1 = 1 AND h.[id] = O.[id]);". The 1 = 1 lets
            // every key be joined with AND the same way. With no keys, the original rows are
            // deleted only when H is empty.
            StringBuilder query = new StringBuilder("DELETE FROM ").append(original).append(" WHERE NOT EXISTS (SELECT 1 FROM ")
                    .append(object.getTableNameForTableType(TableType.History)).append(" h WHERE 1 = 1");
            for (String key : object.getMetadata().getPrimaryKey().getPrimaryKeyNamesList()) {
                query.append(" AND h.[").append(key).append("] = ").append(original).append(".[").append(key).append(']');
            }
            queries.add(query.append(");").toString());
        }
        // Runs once after the loop, even when nothing was uploaded.
        KSSyncDatabaseHelper.executeQueries(queries);
        response.put("uploadedRecords", uploaded);
        response.put("uploadBatches", batches);
    }

    private static int rsn(HashMap<String, Object> row) {
        // Each history row must carry a numeric replaysequencenumber; a null one throws
        // NullPointerException, and intValue narrows a Long.
        return ((Number) row.get("replaysequencenumber")).intValue();
    }

    private static KNYPreparedStatement deleteFromMainTable(ObjectMetadata metadata, HashMap<String, Object> row) throws OfflineObjectsException {
        HashMap<String, Object> primaryKeys = new HashMap<>();
        // Only the primary-key columns of the history row select the main-table row to delete.
        for (String key : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            primaryKeys.put(key, row.get(key));
        }
        try {
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(metadata.getFullyQualifiedName(),
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata)).build();
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    private String uploadPayload(List<Pair<SDKObject, HashMap<String, Object>>> changes, int batch) throws OfflineObjectsException {
        try {
            JSONArray array = new JSONArray();
            for (Pair<SDKObject, HashMap<String, Object>> change : changes) {
                JSONObject data = new JSONObject();
                // data carries only the metadata's attributes, so other history columns are sent
                // only if they are also attributes.
                for (String attribute : change.first.getMetadata().getAttributes().keySet()) {
                    // JSONObject.put with a null value drops the key, so JSONObject.NULL keeps
                    // every attribute present in data as a JSON null.
                    data.put(attribute, change.second.get(attribute) == null ? JSONObject.NULL : change.second.get(attribute));
                }
                // The stored change type goes through
                // CommonUtils.getBaseORMActionFromRecordActionCode before the lookup, and the
                // constant's name, such as update, is the action text sent.
                SDKObjectRecordAction action = SDKObjectRecordAction.fromActionCode(Integer.parseInt(
                        CommonUtils.getBaseORMActionFromRecordActionCode(((Number) change.second.get("konysyncchangetype")).intValue())));
                array.put(new JSONObject().put("object", change.first.getName()).put("action", action.name())
                        .put("replaySequenceNumber", rsn(change.second)).put("data", data));
            }
            // The result looks like
            // {"objectService":"S","batch":1,"changes":[{"object":"A","action":"create","replaySequenceNumber":3,"data":{...}}]}.
            return new JSONObject().put("objectService", objectService.getName()).put("batch", batch).put("changes", array).toString();
        } catch (JSONException e) {
            throw new OfflineObjectsException(2470, "OfflineObjectsError", e.getMessage(), e);
        }
    }

    private void post(String url, String body) throws OfflineObjectsException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                // Closing the stream finishes the body before getResponseCode reads the answer.
                out.close();
                int status = connection.getResponseCode();
                // Only exactly 200 counts as accepted, so 201 or 204 also fail the upload.
                if (status != 200) {
                    throw new IOException("HTTP status " + status);
                }
            } finally {
                // Runs on both success and failure, so the connection is always released.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Every IOException, including the status one above, becomes code 2473 with the
            // service name in the message.
            throw new OfflineObjectsException(2473, "OfflineObjectsError",
                    String.format("%s: %s", "Upload failed for object service " + objectService.getName(), e.getMessage()), e);
        }
    }

    private void download(List<SDKObject> objects, Map<String, Object> options, HashMap<String, Object> response) throws OfflineObjectsException {
        int batchSize = (Integer) options.get("downloadBatchSize");
        int batches = 0;
        int downloaded = 0;
        for (SDKObject object : objects) {
            ObjectMetadata metadata = object.getMetadata();
            List<HashMap<String, Object>> stored = KSSyncDatabaseHelper.executeSelectPreparedStatement(
                    "SELECT deltacontext FROM [konysyncOBJECTDELTACONTEXT] WHERE objectname = ?;", metadata.getFullyQualifiedName());
            // No stored row, or a NULL column, gives null, and the first request then carries no
            // deltaContext parameter.
            String deltaContext = stored.isEmpty() || stored.get(0).get("deltacontext") == null ? null : String.valueOf(stored.get(0).get("deltacontext"));
            String newDeltaContext = null;
            // Counts the records received so far for this object; for example, batchSize 500 with
            // batches of 500, 500 and 120 records gives offsets 0, 500 and 1000.
            int offset = 0;
            boolean hasMore = true;
            try {
                while (hasMore) {
                    // URLEncoder.encode(String, String) can throw UnsupportedEncodingException, an
                    // IOException, which the catch below turns into code 2474.
                    String url = objectService.getContext().getServiceURLString() + "/objects/" + URLEncoder.encode(object.getName(), "UTF-8")
                            + "?batchSize=" + batchSize + "&offset=" + offset
                            + (deltaContext == null ? "" : "&deltaContext=" + URLEncoder.encode(deltaContext, "UTF-8"));
                    JSONObject batch = new JSONObject(GenericDataFetcherTask.get(url));
                    JSONArray records = batch.getJSONArray("records");
                    // A fresh SDKObject per batch, so the queries built below cover only this
                    // batch's records.
                    SDKObject target = new SDKObject(object.getName());
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        JSONObject data = record.getJSONObject("data");
                        HashMap<String, Object> values = new HashMap<>();
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            values.put(key, data.isNull(key) ? null : data.get(key));
                        }
                        SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(values, target);
                        SDKObjectRecordAction action = SDKObjectRecordAction.delete;
                        // A missing "deleted" reads as false; each record that is not deleted
                        // costs one main-table lookup to choose between create and update.
                        if (!record.optBoolean("deleted", false)) {
                            action = KSSyncDatabaseHelper.getRecordByPK(sdkObjectRecord.getPrimaryKeyValueMapOfRecord(
                                    metadata.getPrimaryKey().getPrimaryKeyNamesList()), metadata, TableType.Main) == null
                                    ? SDKObjectRecordAction.create : SDKObjectRecordAction.update;
                        }
                        target.addRecordWithAction(sdkObjectRecord, action);
                    }
                    // Each batch is written before the next request, so a later failure keeps the
                    // earlier batches but not the new delta context.
                    KSSyncDatabaseHelper.executeQueries(SQLQueryCreator.getSQLDataQueriesForObject(target, false));
                    batches++;
                    downloaded += records.length();
                    offset += records.length();
                    progress("download", batches, records.length());
                    // isNull is true for a missing key as well as for a JSON null, so a batch
                    // without a delta context keeps the last one received.
                    newDeltaContext = batch.isNull("deltaContext") ? newDeltaContext : batch.getString("deltaContext");
                    // An empty batch ends the loop even when hasMore is true, so a server that
                    // keeps answering true with no records cannot loop forever.
                    hasMore = batch.optBoolean("hasMore", false) && records.length() > 0;
                }
            } catch (IOException | JSONException e) {
                // Objects handled before this one keep their saved records and delta contexts.
                throw new OfflineObjectsException(2474, "OfflineObjectsError",
                        String.format("%s: %s", "Download failed for object " + object.getName(), e.getMessage()), e);
            }
            // When the server sent no delta context, the stored one stays, and the next sync
            // starts from it again.
            if (newDeltaContext != null) {
                KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(new ArrayList<>(Collections.singletonList(
                        KSQueryGenerator.getDeltaContextUpdateQueryForObject(metadata.getFullyQualifiedName(), newDeltaContext))));
            }
        }
        // Totals across all objects of the service.
        response.put("downloadedRecords", downloaded);
        response.put("downloadBatches", batches);
    }
}
