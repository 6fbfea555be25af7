/*
 * Runs a script-driven HTTP request from open through send to reporting. open checks and resets
 * the request, setRequestHeader collects headers, and send builds the body, holds the JS object
 * and starts exchange on a new thread or in place. exchange does the network work through
 * openConnection and stores its results only while its serial is still current. finishRequest on
 * the VM thread then steps readyState to 4 and fires the events, or endWithoutResponse reports a
 * failure; release lets go in both cases. The sending flag and serial decide which exchange may
 * report, and open and abort change both. The class also serves as an HttpConnection, whose
 * connect runs the same exchange and whose getters read the stored response.
 */
package com.solvavo.api.net;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.media.MultipartFormBuilder;

import org.apache.hc.core5.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The request object of the HttpRequest class, in the manner of XMLHttpRequest: open, then
 * setRequestHeader, then send. The exchange runs on a thread of its own (in place when open was
 * told async = false) and its outcome reaches the script on the VM thread: onReadyStateChange with
 * the request as its argument (readyState 1 after open; 2, 3 and 4 once the response is in), and
 * the events of the request ("load", "error", "timeout", "abort", "loadend") and of its upload
 * object ("loadstart", "progress", "load", "loadend"). A request that gets no response ends with
 * status 0 and an "error", "timeout" or "abort" event whose code says why, as service calls number
 * them: 1000 the connection failed, 1015 it timed out, 1016 the host is unknown.
 */
public final class HttpRequestConnection extends KonyJSObject implements HttpConnection, UploadProgressEntity.ProgressListener {
    private static final String TAG = "KonyHttpRequestURLConn";
    /**
     * readyState reaches OPENED in open. It moves through HEADERS_RECEIVED to DONE only in
     * finishRequest, or jumps straight to DONE when no response came.
     */
    private static final int UNSENT = 0, OPENED = 1, HEADERS_RECEIVED = 2, LOADING = 3, DONE = 4;
    /**
     * open compares against these after upper-casing, so "get" passes as GET and "PATCH" is
     * refused with 1007.
     */
    private static final List<String> METHODS = Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS");
    /** Where the VM puts the Upload class, which LazyLibrary registers under that name. */
    private static final String UPLOAD_CLASS = "voltmx.Upload";

    /** The request's JS object, held while an exchange is out. */
    long persistentHandle;
    /** The on* event handlers of the request itself. */
    private final EventTarget events = new EventTarget(0);
    /**
     * The Upload object, made the first time a script reads the upload property; while it is null
     * no upload events fire.
     */
    private EventTarget upload;

    private int readyState = UNSENT;
    private String method;
    private String url;
    private boolean async = true;
    /**
     * True from send until finishRequest, abort or open ends the exchange. send and
     * setRequestHeader refuse while it is set, and finishRequest returns at once when it is clear.
     */
    private boolean sending;
    /** Counts the exchanges; an exchange that open or abort left behind reports nothing. */
    private volatile int serial;
    /**
     * open replaces this table, so headers never carry over between requests.
     */
    private Hashtable<Object, Object> headers = new Hashtable<>();
    /**
     * Both timeouts are taken from the script's timeout property at send time, in milliseconds; 0
     * makes HttpURLConnection wait without limit.
     */
    private int connectTimeout;
    private int readTimeout;
    private boolean doInput = true;
    private boolean doOutput;
    /**
     * send sets at most one of bodyBytes and bodyEntity: bytes for text, an entity for form or raw
     * data. bodyBuilder is kept only when it has streams that closeStreams must close.
     */
    private byte[] bodyBytes;
    private HttpEntity bodyEntity;
    private MultipartBodyBuilder bodyBuilder;

    /**
     * openConnection sets this on the exchange's thread and close reads it from another thread,
     * hence volatile.
     */
    private volatile HttpURLConnection connection;
    private int status;
    private String statusText = "";
    private byte[] responseBytes = new byte[0];
    private ArrayList<String[]> responseHeaders = new ArrayList<>();
    private String responseContentType;
    private String errorType;
    /**
     * -1 means no code, and fire then leaves code and message out of the event.
     */
    private int errorCode = -1;
    private String errorMessage;

    public HttpRequestConnection(long handle) {
        this.handle = handle;
    }

    /**
     * The response type that a response's Content-Type stands for: "json", "document" (XML),
     * "text", or "rawdata" for anything else.
     */
    static String getResponseType(HttpURLConnection connection) {
        // A missing connection or a missing Content-Type counts as text.
        String type = connection == null ? null : connection.getContentType();
        if (type == null) {
            return "text";
        }
        // The tests run in this order on the lower-cased value. So "application/json;
        // charset=utf-8" gives json, "text/xml" gives document before the text/ test is reached,
        // and "image/png" gives rawdata.
        type = type.toLowerCase(Locale.ENGLISH);
        if (type.contains("json")) {
            return "json";
        } else if (type.contains("xml")) {
            return "document";
        } else if (type.startsWith("text/") || type.contains("javascript") || type.contains("x-www-form-urlencoded")) {
            return "text";
        }
        return "rawdata";
    }

    // ---- script calls (VM thread)

    /** Starts a new request; one still out is dropped. The method and URL are checked here. */
    public final void open(String method, String url, boolean async) {
        String upperMethod = method == null ? null : method.toUpperCase(Locale.ENGLISH);
        if (upperMethod == null || !METHODS.contains(upperMethod)) {
            throw new LuaError(1007, "Error", "Invalid method provided");
        }
        try {
            // new URL throws for unparseable input or an unknown protocol. A parsed URL with
            // another protocol, such as ftp, is thrown out the same way, so all three give 1005.
            String protocol = new URL(url).getProtocol();
            if (!protocol.equals("http") && !protocol.equals("https")) {
                throw new MalformedURLException(url);
            }
        } catch (MalformedURLException e) {
            throw new LuaError(1005, "Error", "Invalid input url");
        }
        // A request still out is cut off. Bumping serial makes its exchange discard its results,
        // and clearing sending makes its finish task return, so it reports nothing.
        if (sending) {
            serial++;
            sending = false;
            close();
            release();
        }
        this.method = upperMethod;
        this.url = url;
        this.async = async;
        setHeaders(new Hashtable<Object, Object>());
        clearResponse();
        errorType = null;
        // readyState 1 is reported at once, on the thread that called open.
        readyState = OPENED;
        readyStateChanged();
    }

    public final void setRequestHeader(String name, String value) {
        if (readyState != OPENED || sending) {
            throw new LuaError(100, "Error", "setRequestHeader needs an opened request that is not sent yet");
        }
        if (name == null || value == null) {
            throw new LuaError(100, "Error", "Invalid type of arguments for setRequestHeader");
        }
        // The lookup matches the name exactly. So "Accept" set to "a" then "b" is sent as "a, b",
        // while "accept" stays a separate entry.
        Object earlier = headers.get(name);
        setHeader(name, earlier == null ? value : earlier + ", " + value);
    }

    /**
     * Sends the request with the body: none, text, a FormData (sent as multipart: its files when it
     * has any, else its fields) or a RawBytes (sent as a multipart file). GET and HEAD send none.
     */
    public final void send(Object body) {
        if (readyState != OPENED || sending) {
            throw new LuaError(100, "Error", "send needs an opened request that is not sent yet");
        }
        // The previous body is cleared first, so a send without a body never reuses it.
        bodyBytes = null;
        bodyEntity = null;
        bodyBuilder = null;
        // LuaNil counts as no body, and GET and HEAD drop any body given, so doOutput stays false
        // for them.
        if (body != null && body != LuaNil.nil && !method.equals("GET") && !method.equals("HEAD")) {
            if (body instanceof String) {
                bodyBytes = ((String) body).getBytes(StandardCharsets.UTF_8);
                // A Content-Type the script set is kept for text, whatever its case.
                if (!hasHeader("Content-Type")) {
                    setHeader("Content-Type", "text/plain;charset=UTF-8");
                }
            } else if (body instanceof FormData) {
                FormData form = (FormData) body;
                if (form.getFiles() != null && form.getFiles().size() > 0) {
                    bodyBuilder = new MultipartBodyBuilder();
                    bodyBuilder.setFormSource(form);
                    bodyEntity = bodyBuilder.buildMultipartEntity();
                } else {
                    // A FormData without files is sent through MultipartFormBuilder with a copy of
                    // its fields.
                    MultipartFormBuilder builder = new MultipartFormBuilder();
                    builder.setParams(new ArrayList<>(form.getParams()));
                    bodyEntity = builder.toMultipartEntity();
                }
            } else if (body instanceof RawBytes) {
                bodyBuilder = new MultipartBodyBuilder();
                bodyBuilder.setRawBody((RawBytes) body);
                bodyEntity = bodyBuilder.buildMultipartEntity();
            } else {
                throw new LuaError(100, "Error", "Invalid type of arguments for send");
            }
            if (bodyBytes == null && bodyEntity == null) {
                throw new LuaError(100, "Error", "The request body could not be built");
            }
            // The entity's own Content-Type, which carries the multipart boundary, replaces any
            // Content-Type the script set.
            if (bodyEntity != null) {
                setHeader("Content-Type", bodyEntity.getContentType());
            }
        }
        setDoOutput(bodyBytes != null || bodyEntity != null);
        errorType = null;
        // The timeout is read now, so a change made after send does not affect this exchange.
        setConnectTimeout(timeoutMillis());
        setReadTimeout(timeoutMillis());
        sending = true;
        // The JS object is held from here until release runs, so it stays alive while the exchange
        // is out.
        persistentHandle = KonyJSVM.createPersistent(handle);
        if (doOutput && upload != null) {
            fire(upload, "loadstart", 0, 0, false);
        }
        // This is the exchange's number. If open or abort bump serial again later, exchange throws
        // its results away.
        final int exchange = ++serial;
        // A synchronous request runs the exchange and reports on the calling thread before send
        // returns.
        if (!async) {
            exchange(exchange);
            finishRequest();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                exchange(exchange);
                // The exchange's thread only stores results; RequestFinishTask is then posted to
                // the VM thread with this request.
                KonyMain.getVmHandler().postRunnable(new RequestFinishTask(HttpRequestConnection.this));
            }
        }, "KonyHttpRequest").start();
    }

    /** Ends a request that is out: readyState 4 with status 0, then "abort" and "loadend". */
    public final void abort() {
        // Only a request that is out ends with events. Bumping serial and clearing sending stop
        // its exchange and finish task from reporting. After the DONE callbacks, readyState drops
        // to UNSENT without another readystatechange.
        if (sending) {
            serial++;
            sending = false;
            close();
            errorType = "abort";
            // -1 keeps code and message out of the abort event.
            errorCode = -1;
            errorMessage = "Request aborted";
            endWithoutResponse();
            readyState = UNSENT;
        } else if (readyState == DONE) {
            readyState = UNSENT;
        }
    }

    /** The values of the response header with this name, joined by ", "; null when it has none. */
    public final Object getResponseHeader(String name) {
        StringBuilder values = null;
        // Headers show only from HEADERS_RECEIVED on, and names match in any case. For example,
        // two Set-Cookie lines "a" and "b" give "a, b".
        if (name != null && readyState >= HEADERS_RECEIVED) {
            for (String[] header : responseHeaders) {
                if (header[0].equalsIgnoreCase(name)) {
                    values = values == null ? new StringBuilder(header[1]) : values.append(", ").append(header[1]);
                }
            }
        }
        return values == null ? JSNull.jsNull : values.toString();
    }

    /** Every response header as "name: value" lines, the names in lower case. */
    public final String getAllResponseHeaders() {
        StringBuilder all = new StringBuilder();
        if (readyState >= HEADERS_RECEIVED) {
            for (String[] header : responseHeaders) {
                // Each line ends in CRLF; before headers arrive the result is an empty string.
                all.append(header[0].toLowerCase(Locale.ENGLISH)).append(": ").append(header[1]).append("\r\n");
            }
        }
        return all.toString();
    }

    @Override
    public Object getTable(Object key) {
        // Interning lets the == tests below match the literals, which are interned themselves.
        String name = String.valueOf(key).intern();
        if (name == "readyState") {
            return (double) readyState;
        } else if (name == "status") {
            return (double) status;
        } else if (name == "statusText") {
            return statusText;
        } else if (name == "responseText") {
            // Before DONE the body is hidden: responseText reads "" and response reads nil.
            return readyState == DONE ? responseText() : "";
        } else if (name == "response") {
            return readyState == DONE ? response() : LuaNil.nil;
        } else if (name == "responseType") {
            // responseType is a plain script property; when unset it reads "", which response()
            // treats as text.
            Object type = super.getTable(name);
            return type == LuaNil.nil ? "" : type;
        } else if (name == "timeout") {
            // timeout reads back as the whole milliseconds that send would use, or 0 when it is
            // not a number.
            return (double) timeoutMillis();
        } else if (name == "upload") {
            if (upload == null) {
                // The upload object is created through the VM on first read and kept, so listeners
                // added to it stay attached.
                upload = (EventTarget) KonyJSVM.createJSObject(UPLOAD_CLASS, new Object[0]);
            }
            return upload;
        }
        return super.getTable(key);
    }

    @Override
    public void setTable(Object key, Object value) {
        String name = String.valueOf(key);
        // Handlers such as onload are copied into events so fire finds them. onReadyStateChange is
        // kept only as a property, which readyStateChanged calls. Every key is also stored on the
        // object itself.
        if (name.startsWith("on") && !name.equals("onReadyStateChange")) {
            events.setTable(name, value);
        }
        super.setTable(key, value);
    }

    // ---- the exchange (its own thread, or the VM thread for a synchronous request)

    private void exchange(int exchange) {
        // Results gather in locals and are stored together afterwards, only if this exchange is
        // still current.
        String type = null;
        int code = -1;
        String message = null;
        int responseCode = 0;
        String responseMessage = null;
        String contentType = null;
        ArrayList<String[]> headerList = new ArrayList<>();
        byte[] bytes = null;
        try {
            HttpURLConnection connection = openConnection();
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            contentType = connection.getContentType();
            // Index 0 is skipped because HttpURLConnection may put the status line there. The loop
            // stops at the first index with neither key nor value, and entries without a key are
            // left out.
            for (int i = 1; connection.getHeaderFieldKey(i) != null || connection.getHeaderField(i) != null; i++) {
                if (connection.getHeaderFieldKey(i) != null) {
                    headerList.add(new String[]{connection.getHeaderFieldKey(i), connection.getHeaderField(i)});
                }
            }
            // A status of 400 or more is read from the error stream, because getInputStream throws
            // for such statuses.
            bytes = HttpIntegrityUtil.readStreamBytes(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream());
        } catch (SocketTimeoutException e) {
            type = "timeout";
            code = 1015;
            message = "Cannot find host";
        } catch (UnknownHostException e) {
            type = "error";
            code = 1016;
            message = "Cannot connect to host";
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            type = "error";
            code = 1000;
            message = "Unknown Error while connecting";
        }
        synchronized (this) {
            // If serial has moved on, open or abort dropped this exchange, and its results are
            // discarded.
            if (exchange != serial) {
                return;
            }
            errorType = type;
            errorCode = code;
            errorMessage = message;
            status = responseCode;
            statusText = responseMessage == null ? "" : responseMessage;
            responseContentType = contentType;
            responseHeaders = headerList;
            // A missing body is stored as an empty array, so responseBytes is never null.
            responseBytes = bytes == null ? new byte[0] : bytes;
        }
    }

    /** Reports a request's outcome to the script, on the VM thread; an exchange left behind reports nothing. */
    final void finishRequest() {
        synchronized (this) {
            // Only the first finish of a sent request reports; after abort or open, sending is
            // already false.
            if (!sending) {
                return;
            }
            sending = false;
        }
        // A failed exchange is reported through endWithoutResponse, with status 0.
        if (errorType != null) {
            endWithoutResponse();
            return;
        }
        if (doOutput && upload != null) {
            fire(upload, "load", 0, 0, false);
            fire(upload, "loadend", 0, 0, false);
        }
        // readyState steps through 2, 3 and 4, each one reported, even though the whole body is
        // already in.
        for (int state = HEADERS_RECEIVED; state <= DONE; state++) {
            readyState = state;
            readyStateChanged();
        }
        // loaded and total are both the body length. A 512-byte body gives 512 and 512 with
        // lengthComputable true; an empty body gives 0 and false.
        int length = responseBytes.length;
        fire(events, "load", length, length, false);
        fire(events, "loadend", length, length, false);
        release();
    }

    private void endWithoutResponse() {
        // Any partial response is cleared, so status reads 0.
        clearResponse();
        readyState = DONE;
        readyStateChanged();
        // Upload listeners hear the failure first, then the request's own listeners. The event
        // type is errorType: error, timeout or abort.
        if (doOutput && upload != null) {
            fire(upload, errorType, 0, 0, true);
            fire(upload, "loadend", 0, 0, false);
        }
        fire(events, errorType, 0, 0, true);
        fire(events, "loadend", 0, 0, false);
        release();
    }

    private void readyStateChanged() {
        // The onReadyStateChange property is called directly, in place, and only then do the
        // readystatechange listeners get an event.
        Object callback = super.getTable("onReadyStateChange");
        if (callback instanceof Function) {
            new RequestCallbackTask(this, callback).run();
        }
        fire(events, "readystatechange", 0, 0, false);
    }

    /**
     * Calls the target's listeners of the type with an event table (type, loaded, total, and for
     * a failed request its code and message); from the exchange's thread they are posted to the VM
     * thread.
     */
    private void fire(EventTarget target, String type, long loaded, long total, boolean failure) {
        // With no listeners for the type, nothing is built or posted.
        ArrayList<Function> listeners = target.getListeners(type);
        if (listeners == null) {
            return;
        }
        // On the VM thread each listener runs at once. Other threads, such as the exchange's
        // thread during upload progress, post it instead.
        boolean onVmThread = Thread.currentThread() == KonyMain.getVmHandler().getHandlerThread();
        // A copy is iterated, so listeners added or removed meanwhile don't disturb the loop.
        for (Function listener : new ArrayList<>(listeners)) {
            LuaTable event = new LuaTable();
            event.setTable("type", type);
            event.setTable("loaded", (double) loaded);
            event.setTable("total", (double) total);
            event.setTable("lengthComputable", total > 0);
            if (failure && errorCode != -1) {
                event.setTable("code", (double) errorCode);
                event.setTable("message", errorMessage);
            }
            // Each listener gets its own event table, carried the same way as other callbacks: the
            // listener as obj, the table under key0, and what = 1.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = listener;
            Bundle data = new Bundle();
            data.putSerializable("key0", event);
            message.setData(data);
            RequestMessageTask task = new RequestMessageTask(this, message);
            if (onVmThread) {
                task.run();
            } else {
                KonyMain.getVmHandler().postRunnable(task);
            }
        }
    }

    /** Upload progress, as the body is written on the exchange's thread. */
    @Override
    public void onProgress(long uploadedBytes, long totalBytes) {
        // Progress is reported only once a script has read the upload property.
        if (upload != null) {
            fire(upload, "progress", uploadedBytes, totalBytes, false);
        }
    }

    private void clearResponse() {
        status = 0;
        statusText = "";
        responseBytes = new byte[0];
        responseHeaders = new ArrayList<>();
        responseContentType = null;
    }

    private int timeoutMillis() {
        // A value that is not a number gives 0, and 2500.7 gives 2500.
        Object timeout = super.getTable("timeout");
        return timeout instanceof Double ? ((Double) timeout).intValue() : 0;
    }

    private boolean hasHeader(String name) {
        // This check ignores case, unlike the exact lookup that setRequestHeader uses.
        for (Object key : headers.keySet()) {
            if (name.equalsIgnoreCase((String) key)) {
                return true;
            }
        }
        return false;
    }

    private String responseText() {
        // The charset is UTF-8 unless the Content-Type names one. For example, text/html;
        // charset="ISO-8859-1" gives ISO-8859-1 once the quotes are removed. An unknown name is
        // logged and leaves the earlier choice in place.
        Charset charset = StandardCharsets.UTF_8;
        if (responseContentType != null) {
            for (String part : responseContentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ENGLISH).startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(0, TAG, "Unknown charset " + part);
                    }
                }
            }
        }
        return new String(responseBytes, charset);
    }

    /** The response as the responseType asks: "json", "document", "rawdata", or text. */
    private Object response() {
        // getTable maps an unset responseType to "", which falls through to text.
        String type = String.valueOf(getTable("responseType")).intern();
        if (type == "json") {
            try {
                // Invalid JSON, an empty body included, gives JSNull rather than an error.
                return fromJson(new JSONTokener(responseText()).nextValue());
            } catch (JSONException e) {
                return JSNull.jsNull;
            }
        } else if (type == "document") {
            return DOMParser.parse2(responseText());
        } else if (type == "rawdata") {
            return new RawBytes(responseBytes, 0L);
        }
        return responseText();
    }

    private static Object fromJson(Object json) throws JSONException {
        // The conversion is recursive. Objects become keyed tables, and arrays become tables
        // filled in order with add. Numbers become doubles and JSON null becomes JSNull, while
        // strings and booleans pass through unchanged.
        if (json instanceof JSONObject) {
            LuaTable table = new LuaTable();
            JSONObject object = (JSONObject) json;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, fromJson(object.get(key)));
            }
            return table;
        } else if (json instanceof JSONArray) {
            LuaTable table = new LuaTable();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                table.add(fromJson(((JSONArray) json).get(i)));
            }
            return table;
        } else if (json instanceof Number) {
            return ((Number) json).doubleValue();
        } else if (json == JSONObject.NULL) {
            return JSNull.jsNull;
        }
        return json;
    }

    /** Closes the streams that the body was read from, once it is sent. */
    final void closeStreams() {
        // Only bodies made by MultipartBodyBuilder, meaning a FormData with files or RawBytes,
        // have streams to close.
        if (bodyBuilder != null) {
            bodyBuilder.closeStreams();
        }
    }

    // ---- HttpConnection

    @Override
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /** Sets a script property of the request. */
    @Override
    public void setProperty(Object key, Object value) {
        setTable(key, value);
    }

    /** Breaks off the connection; the exchange's thread then ends with an error. */
    @Override
    public void close() {
        // The field is read once, so an exchange that replaces it later does not change which
        // connection is cut. disconnect runs on a new thread rather than the caller's.
        final HttpURLConnection connection = this.connection;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }, "KonyHttpRequestClose").start();
        }
    }

    @Override
    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Makes the exchange of the request now sent; its outcome is read through the calls below. */
    @Override
    public void connect() {
        // The current serial is used, so the results are kept unless open or abort bump it first.
        exchange(serial);
    }

    /** Opens the connection with the request's cookies, TLS settings and pins, and writes the body. */
    private HttpURLConnection openConnection() throws IOException {
        URL target = new URL(url);
        // The process-wide default cookie handler is replaced before the connection opens. The new
        // one works over this URL's store and accepts cookies only from the original server.
        CookieHandler.setDefault(new KonyCookieSyncManager(KonyCookieSyncManager.openStore(url), CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        this.connection = connection;
        connection.setRequestMethod(method);
        for (Enumeration<Object> names = headers.keys(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            connection.setRequestProperty(name, (String) headers.get(name));
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(doInput);
        connection.setDoOutput(doOutput);
        // HTTPS connections get the hostname verifier and socket factory from
        // KonySslSocketFactory.
        if (connection instanceof HttpsURLConnection) {
            KonySslSocketFactory.applyHostnameVerifier((HttpsURLConnection) connection);
            ((HttpsURLConnection) connection).setSSLSocketFactory(KonySslSocketFactory.createDefault());
        }
        if (doOutput) {
            // A known length streams as fixed-length. A negative length, meaning an entity of
            // unknown size, uses chunked mode, where 0 asks for the default chunk size.
            long length = bodyBytes != null ? bodyBytes.length : bodyEntity.getContentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setChunkedStreamingMode(0);
            }
        }
        connection.connect();
        // Pins are checked after connect, once the handshake is done, and before any body is
        // written, so a failed check sends no body. Exceptions other than IOException are wrapped,
        // so exchange's catch takes them.
        if (connection instanceof HttpsURLConnection && PublicKeyPinningManager.isPinningEnabled()) {
            try {
                new PublicKeyPinningManager().verifyPins((HttpsURLConnection) connection);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        if (doOutput) {
            OutputStream out = connection.getOutputStream();
            try {
                if (bodyBytes != null) {
                    out.write(bodyBytes);
                } else {
                    // UploadProgressEntity writes the entity and reports progress to onProgress on
                    // this thread.
                    new UploadProgressEntity(bodyEntity, this).writeTo(out);
                }
                out.flush();
            } finally {
                // The stream is closed even when writing fails.
                out.close();
            }
        }
        return connection;
    }

    @Override
    public int getResponseCode() {
        // The stored status, which stays 0 until an exchange succeeds.
        return status;
    }

    @Override
    public InputStream getInputStream() {
        // Each call returns a fresh stream over the stored body, whatever the status.
        return new ByteArrayInputStream(responseBytes);
    }

    /** The body of an error status; null for any other. */
    @Override
    public InputStream getErrorStream() {
        return status >= HttpURLConnection.HTTP_BAD_REQUEST ? new ByteArrayInputStream(responseBytes) : null;
    }

    @Override
    public void setHeaders(Hashtable<Object, Object> headers) {
        this.headers = headers;
    }

    @Override
    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    /** Lets go of the request's JS object and the body's streams, on the VM thread. */
    @Override
    public void release() {
        // The release is posted even from the VM thread, so it runs after the current task.
        KonyMain.getVmHandler().postRunnable(new RequestReleaseTask(this));
    }
}
