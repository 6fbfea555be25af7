/*
 * Every public entry point is synchronized on the service. sendEvent, sendCustomMetrics,
 * reportError and reportHandledException validate their input and hand one event to record. record
 * stamps the event with the current session, user and flow tag, stores it, trims the table and may
 * call flushEvents. flushEvents repeatedly claims a batch in EventDatabase, posts it, and deletes
 * or frees it, so recording and sending never interleave. The database must have been prepared by
 * open.
 */
package com.wellato.cms.services.metrics;

import android.content.Context;
import android.database.SQLException;
import android.util.Base64;

import com.wellato.cms.client.KonyLogger;
import com.wellato.cms.common.KonyCMSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The metrics service of a client: each event is kept in the local database with the session,
 * user and flow tag of its moment, and the waiting events go to the metrics URL of the service
 * document as batches (a POST of {"clientParams": {...}, "events": [...]}, batchSize events each,
 * all of them where batchSize is 0). In buffer mode the events go once eventBufferAutoFlushCount
 * of them wait (at most eventBufferMaxCount are kept, the oldest dropped first); in instant mode
 * each goes at once; flushEvents sends them all. A batch the server does not take stays for the
 * next flush. Calls come from one thread, which the sending holds up.
 */
public class MetricsService {
    /**
     * Only sendEvent takes these constants. reportError and reportHandledException write the ERROR
     * and EXCEPTION names directly, and custom metrics use a name outside the enum.
     */
    public enum EventType {
        EVENT_TYPE_FORM_ENTRY("FormEntry"),
        EVENT_TYPE_FORM_EXIT("FormExit"),
        EVENT_TYPE_TOUCH("Touch"),
        EVENT_TYPE_SERVICE_REQUEST("ServiceRequest"),
        EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse"),
        EVENT_TYPE_GESTURE("Gesture"),
        EVENT_TYPE_ORIENTATION("Orientation"),
        EVENT_TYPE_ERROR("Error"),
        EVENT_TYPE_EXCEPTION("HandledException"),
        EVENT_TYPE_CRASH("Crash"),
        EVENT_TYPE_CUSTOM("Custom"),
        EVENT_TYPE_APPTRANSITION("AppTransition"),
        EVENT_TYPE_APPLOAD("AppLoad");

        /** The name the event has in a batch. */
        public final String eventName;

        EventType(String eventName) {
            this.eventName = eventName;
        }
    }

    /**
     * BUFFER is the default. INSTANT makes record flush after every event, and the event is stored
     * first so a failed send keeps it.
     */
    public enum EventConfigType {
        CONF_TYPE_BUFFER,
        CONF_TYPE_INSTANT
    }

    /**
     * Used by checkLength: 256 characters pass, 257 fail, and null always passes.
     */
    private static final int MAX_FIELD_LENGTH = 256;
    /**
     * Used for both connecting and reading; a timeout surfaces as SocketTimeoutException and maps
     * to the timeout code in post.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final String CUSTOM_METRICS_EVENT = "CustomMetrics";

    private final EventDatabase database;
    private final URL metricsUrl;
    /**
     * Built once as a Basic credential. It is null when appKey is null, and then post sends no
     * Authorization header; a null secret gives "key:".
     */
    private final String authorization;
    private final Map<?, ?> clientParams;
    /**
     * Read by record when an event is stored, so later changes never alter events already saved.
     */
    private String sessionId;
    private String userId;
    private String flowTag;
    private EventConfigType configType = EventConfigType.CONF_TYPE_BUFFER;
    private int eventBufferAutoFlushCount = 15;
    private int eventBufferMaxCount = 1000;
    /**
     * 0 means one batch holds every waiting event; setBatchSize allows 0 up to
     * eventBufferMaxCount.
     */
    private int batchSize = 0;

    /**
     * The service of a client, over the local database. clientParams is the client's map, read at
     * each send (under its lock).
     */
    public static MetricsService open(Context context, URL metricsUrl, String appKey, String appSecret, Map<?, ?> clientParams) throws KonyCMSException {
        EventDatabase database = new EventDatabase(context);
        try {
            // Frees rows left claimed by an earlier run before any new batch is taken; an SQLite
            // failure here becomes the database initialization error.
            database.open();
        } catch (SQLException e) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_CMS_DB_INITIALIZATION, KonyCMSException.UNKNOWN_ERROR_CODE, e);
        }
        return new MetricsService(database, metricsUrl, appKey, appSecret, clientParams);
    }

    private MetricsService(EventDatabase database, URL metricsUrl, String appKey, String appSecret, Map<?, ?> clientParams) {
        this.database = database;
        this.metricsUrl = metricsUrl;
        this.authorization = appKey == null ? null
                : "Basic " + Base64.encodeToString((appKey + ":" + (appSecret != null ? appSecret : "")).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        this.clientParams = clientParams;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A null tag passes checkLength and has the same effect as clearFlowTag.
     */
    public synchronized void setFlowTag(String flowTag) throws KonyCMSException {
        checkLength(flowTag, KonyCMSException.ERROR_MESSAGE_INVALID_FLOW_TAG);
        this.flowTag = flowTag;
    }

    public synchronized void clearFlowTag() {
        this.flowTag = null;
    }

    /**
     * Checks run in this order and the first failure wins. Example: BUFFER, 20, 10 fails because
     * autoFlushCount is larger than maxCount, while BUFFER, 10, 10 is accepted and flushes once 10
     * events wait. A smaller maxCount trims stored rows only at the next record.
     */
    public synchronized void setEventConfig(EventConfigType type, int autoFlushCount, int maxCount) throws KonyCMSException {
        if (type == null) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_CONF_TYPE, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
        if (maxCount <= 0) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
        if (autoFlushCount <= 0) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
        if (autoFlushCount > maxCount) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
        this.configType = type;
        this.eventBufferAutoFlushCount = autoFlushCount;
        this.eventBufferMaxCount = maxCount;
    }

    public synchronized void setBatchSize(int batchSize) throws KonyCMSException {
        if (batchSize < 0 || batchSize > eventBufferMaxCount) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_BATCH_SIZE, KonyCMSException.ERROR_CODE_INVALID_BATCH_SIZE);
        }
        this.batchSize = batchSize;
    }

    /** A null flowTag takes the one that setFlowTag set. */
    public synchronized void sendEvent(EventType type, String subType, String formId, String widgetId, String flowTag, String metaData) throws KonyCMSException {
        // Only the type is required; the string fields may be null, which checkLength lets through
        // and which leaves those keys out of the JSON.
        if (type == null) {
            throw new KonyCMSException(KonyCMSException.ERROR_MESSAGE_INVALID_EVENT_TYPE, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
        checkLength(subType, KonyCMSException.ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE);
        checkLength(formId, KonyCMSException.ERROR_MESSAGE_INVALID_FORM_ID);
        checkLength(widgetId, KonyCMSException.ERROR_MESSAGE_INVALID_WIDGET_ID);
        checkLength(flowTag, KonyCMSException.ERROR_MESSAGE_INVALID_FLOW_TAG);
        record(type.eventName, subType, formId, widgetId, flowTag, metaData);
    }

    /** metrics: a JSON object or array (or any value, as text). */
    public synchronized void sendCustomMetrics(String groupId, Object metrics) throws KonyCMSException {
        // The group id is not length-checked, and the metrics go in as text, so a JSON object ends
        // up as a quoted string inside metaData.
        record(CUSTOM_METRICS_EVENT, groupId, null, null, null, metrics != null ? metrics.toString() : null);
    }

    public synchronized void reportError(String errorCode, String errorType, String errorMessage, String errorDetails) throws KonyCMSException {
        // The error code doubles as the subtype, and the four fields go as a JSON string in
        // metaData; a null field is left out, since JSONObject.put with a null value drops the
        // key.
        record(EventType.EVENT_TYPE_ERROR.eventName, errorCode, null, null, null,
                details("errcode", errorCode, "errtype", errorType, "errmsg", errorMessage, "errdetails", errorDetails));
    }

    public synchronized void reportHandledException(String exceptionCode, String exceptionType, String exceptionMessage, String exceptionDetails) throws KonyCMSException {
        record(EventType.EVENT_TYPE_EXCEPTION.eventName, exceptionCode, null, null, null,
                details("exceptioncode", exceptionCode, "exceptiontype", exceptionType, "exceptionmsg", exceptionMessage, "exceptiondetails", exceptionDetails));
    }

    /** Sends every waiting event, a batch at a time; stops at a batch the server does not take. */
    public synchronized void flushEvents() {
        // Each round uses a fresh UUID, so rows of different batches never share a request id.
        // Example: batchSize 10 with 25 waiting posts 10, 10 and 5, and the fourth round finds
        // nothing and returns.
        while (true) {
            String requestId = UUID.randomUUID().toString();
            List<String> events;
            try {
                events = database.takeBatch(requestId, batchSize);
            } catch (SQLException e) {
                KonyLogger.getSharedInstance().logError(KonyCMSException.ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID + ": " + e.getMessage());
                return;
            }
            if (events.isEmpty()) {
                return;
            }
            try {
                post(events);
                // Rows are deleted only after a 2xx answer. On a send failure, release returns
                // them to waiting and the loop stops, so a failing server is tried once per call.
                database.delete(requestId);
            } catch (KonyCMSException e) {
                database.release(requestId);
                KonyLogger.getSharedInstance().logError(e.toString());
                return;
            }
        }
    }

    private static void checkLength(String value, String message) throws KonyCMSException {
        if (value != null && value.length() > MAX_FIELD_LENGTH) {
            throw new KonyCMSException(message, KonyCMSException.ERROR_CODE_INVALID_PARAMS);
        }
    }

    /**
     * Takes alternating names and values. Example: ("errcode", "E1", "errtype", null) gives
     * {"errcode":"E1"}.
     */
    private static String details(String... keysAndValues) throws KonyCMSException {
        try {
            JSONObject details = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                details.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            return details.toString();
        } catch (JSONException e) {
            throw new KonyCMSException(e.getMessage(), KonyCMSException.KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION);
        }
    }

    /**
     * Insert comes before trim, so the new event counts toward the cap and the oldest waiting one
     * is dropped instead. Example: with max 1000 and 1000 waiting, the 1001st is inserted and the
     * lowest id deleted.
     */
    private void record(String type, String subType, String formId, String widgetId, String flowTag, String metaData) throws KonyCMSException {
        try {
            JSONObject event = new JSONObject();
            event.put("eventType", type);
            event.put("eventSubType", subType);
            event.put("formId", formId);
            event.put("widgetId", widgetId);
            event.put("flowTag", flowTag != null ? flowTag : this.flowTag);
            event.put("metaData", metaData);
            event.put("sessionId", sessionId);
            event.put("userId", userId);
            // Milliseconds since the epoch at the moment of recording, not of sending.
            event.put("timestamp", System.currentTimeMillis());
            database.insert(event.toString());
            database.trim(eventBufferMaxCount);
        } catch (JSONException e) {
            throw new KonyCMSException(e.getMessage(), KonyCMSException.KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION);
        } catch (SQLException e) {
            throw new KonyCMSException(e.getMessage(), KonyCMSException.UNKNOWN_ERROR_CODE);
        }
        // Placed after the try, so the event is already stored when a send is tried. In buffer
        // mode with the default 15, the 15th waiting event triggers a flush; if that flush fails,
        // the rows stay waiting and every later event tries again.
        if (configType == EventConfigType.CONF_TYPE_INSTANT || database.countWaiting() >= eventBufferAutoFlushCount) {
            flushEvents();
        }
    }

    private void post(List<String> events) throws KonyCMSException {
        byte[] body;
        try {
            JSONObject batch = new JSONObject();
            JSONObject params = new JSONObject();
            synchronized (clientParams) {
                for (Map.Entry<?, ?> entry : clientParams.entrySet()) {
                    Object value = entry.getValue();
                    // Numbers and booleans keep their JSON type, and anything else is sent as its
                    // text. Example: 3 stays 3, true stays true, and a Date becomes its toString
                    // string.
                    params.put(String.valueOf(entry.getKey()), value instanceof Number || value instanceof Boolean ? value : String.valueOf(value));
                }
            }
            batch.put("clientParams", params);
            JSONArray list = new JSONArray();
            for (String event : events) {
                // Each stored event is parsed back, so the batch holds objects rather than strings
                // of JSON.
                list.put(new JSONObject(event));
            }
            batch.put("events", list);
            // The body is ready before any connection opens, so a JSON failure never reaches the
            // network.
            body = batch.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new KonyCMSException(e.getMessage(), KonyCMSException.KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) metricsUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing the stream ends the request body before the status is read.
                out.close();
            }
            int status = connection.getResponseCode();
            // HttpURLConnection gives -1 when the reply is not valid HTTP.
            if (status == -1) {
                throw new KonyCMSException(KonyCMSException.NO_HTTPRESPONSE_MESSAGE, KonyCMSException.CONNECTION_NOHTTPRESPONSE_CODE);
            }
            // Only 2xx counts as taken; any other code, 3xx included, leaves the batch for a later
            // flush.
            if (status < 200 || status >= 300) {
                throw new KonyCMSException(KonyCMSException.REQUEST_FAILED_ERROR_MESSAGE, KonyCMSException.REQUEST_FAILED_ERROR_CODE, "HTTP " + status);
            }
        } catch (SocketTimeoutException e) {
            throw new KonyCMSException(KonyCMSException.CONNECTION_TIMEOUT_MESSAGE, KonyCMSException.CONNECTION_TIMEOUT_CODE);
        } catch (IOException e) {
            throw new KonyCMSException(String.valueOf(e.getMessage()), KonyCMSException.CONNECTION_IOEXCEPTION_CODE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
