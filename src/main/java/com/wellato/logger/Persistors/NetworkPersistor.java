/*
 * Uploads statements to a configured HTTP endpoint in the background. send splits the statements
 * into JSON bodies that stay within maxBufferSize and queues one task per body on a single shared
 * thread, so requests go out one at a time in submission order. Each task POSTs its body and logs
 * failures without retrying. A device log level returned in the response is passed back to
 * KonyNativeFacade, so the reply can change the logger's level from the sender thread.
 */
package com.wellato.logger.Persistors;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.Core.KonyNativeFacade;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs statements to the log-ingestion service at the config's URL, on a thread of its own and
 * in order: {"logStatements": [...]} bodies of at most maxBufferSize bytes each (a statement
 * larger than that goes alone), with the claims token in the X-Voltmx-Authorization header. A
 * level that the service answers in X-Voltmx-DEVICE-LOG-LEVEL becomes the logger's level. A batch
 * the service does not take is dropped.
 */
public final class NetworkPersistor {
    /**
     * Static, so every instance shares one queue and one thread and requests from different
     * configs never run at the same time.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final NetworkPersistorConfig config;

    public NetworkPersistor(NetworkPersistorConfig config) {
        this.config = config;
    }

    public void send(List<JSONObject> statements, final String claimsToken) {
        // Bodies are built on the caller's thread, so only the HTTP work is deferred.
        for (final String body : bodies(statements)) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    post(body, claimsToken);
                }
            });
        }
    }

    private List<String> bodies(List<JSONObject> statements) {
        List<String> bodies = new ArrayList<String>();
        JSONArray chunk = new JSONArray();
        for (JSONObject statement : statements) {
            // Builds the candidate chunk as a copy, so the current chunk stays intact if the
            // candidate turns out too large.
            JSONArray next = new JSONArray();
            for (int i = 0; i < chunk.length(); i++)
                next.put(chunk.opt(i));
            next.put(statement);
            // With maxBufferSize 100, if the chunk holds A and the body with B added measures 110
            // bytes, A's body is emitted and B starts a new chunk. The chunk.length() > 0 test
            // lets an oversized statement form a chunk of its own.
            if (chunk.length() > 0 && body(next).getBytes(StandardCharsets.UTF_8).length > config.getMaxBufferSize()) {
                bodies.add(body(chunk));
                next = new JSONArray();
                next.put(statement);
            }
            chunk = next;
        }
        // Flushes the last partial chunk; no statements give no bodies and no requests.
        if (chunk.length() > 0)
            bodies.add(body(chunk));
        return bodies;
    }

    private static String body(JSONArray statements) {
        JSONObject body = new JSONObject();
        try {
            body.put(LoggerConstants.LOG_STATEMENTS_KEY, statements);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private void post(String body, String claimsToken) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(config.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The authorization header is left out when no token is given.
            if (claimsToken != null)
                connection.setRequestProperty(LoggerConstants.KONY_FABRIC_AUTHORIZATION_HEADER, claimsToken);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is known up front, so the body is sent with a Content-Length
            // instead of being chunked.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int status = connection.getResponseCode();
            // Integer division accepts only 200 to 299; any other status drops the batch after one
            // log line.
            if (status / 100 != 2) {
                LoggerUtils.log("Log ingestion service answered " + status + "; statements dropped");
                return;
            }
            String deviceLogLevel = connection.getHeaderField(LoggerConstants.DEVICE_LOG_LEVEL_HEADER);
            if (deviceLogLevel != null)
                KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(deviceLogLevel);
        } catch (IOException e) {
            LoggerUtils.log("Cannot reach the log ingestion service: " + e.getMessage());
        } finally {
            // Disconnect runs on every path, including errors, so no connection is left open.
            if (connection != null)
                connection.disconnect();
        }
    }
}
