/*
 * Runs each upload on a cached thread pool owned by the singleton. createAndStartOnlineUploadTask
 * returns a fresh UUID at once and queues upload. upload loads the whole payload into memory and
 * builds the request from it through HttpTransfer. It streams the payload in chunk-sized writes
 * with a callback after each, then reads the status to choose between the completed and failure
 * callbacks. Every run opens its own connection and disconnects it in finally.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads "rawBytes" or the file at "filePath" in one request (POST unless the template names a
 * method) to the address of the configuration (see HttpTransfer.request), written in chunks of
 * "chunkSize" bytes, each reported; the upload runs on a thread of its own.
 */
public class OnlineBinaryUploadManager {
    private static OnlineBinaryUploadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    public static synchronized OnlineBinaryUploadManager getInstance() {
        if (instance == null) {
            instance = new OnlineBinaryUploadManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Starts the upload and gives its blob id, which every callback names. */
    public String createAndStartOnlineUploadTask(final HashMap<String, Object> config, final IBinaryUploadCallbacks callbacks, final HashMap<String, Object> extraContext) {
        final String blobID = UUID.randomUUID().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(blobID, config, callbacks, extraContext);
            }
        });
        return blobID;
    }

    private void upload(String blobID, HashMap<String, Object> config, IBinaryUploadCallbacks callbacks, HashMap<String, Object> extraContext) {
        // Sent before the payload is read, so a missing payload still reports started and then
        // failure.
        callbacks.onBytesUploadStarted(blobID, extraContext);
        HttpURLConnection connection = null;
        try {
            // The payload is read first because HttpTransfer.request takes it along with the
            // method and blob id.
            byte[] payload = payload(config, blobID);
            HttpTransfer.Request request = HttpTransfer.request(config, "POST", payload, S3HMACGenerator.OperationType.UPLOAD, blobID);
            int chunkSize = HttpTransfer.chunkSize(config);
            connection = HttpTransfer.open(request.url, request.method, request.headers);
            connection.setDoOutput(true);
            // Declares the exact body length up front, so the writes below must add up to
            // payload.length bytes, and the connection streams the body instead of buffering it.
            connection.setFixedLengthStreamingMode(payload.length);
            HttpTransfer.connect(connection);
            try (OutputStream out = connection.getOutputStream()) {
                // Each reported range is inclusive. Example: 10 bytes with chunkSize 4 report
                // "0-3", "4-7", "8-9". An empty payload writes nothing and reports no chunk, but
                // the request is still sent.
                for (int start = 0; start < payload.length; start += chunkSize) {
                    int end = Math.min(payload.length, start + chunkSize);
                    out.write(payload, start, end - start);
                    out.flush();
                    callbacks.onByteChunkUploadCompleted(blobID, start + "-" + (end - 1), extraContext);
                }
            }
            // Read only after the try-with-resources has closed the body stream.
            KNYHttpResponse response = HttpTransfer.response(connection);
            // Any status of 300 or more, redirects included, fails with error 6003. Only this
            // failure passes the response along; the catches below pass null.
            if (response.getStatusCode() >= 300) {
                BinaryLogger.logError("[OnlineBinaryUploadManager] upload " + blobID + " got HTTP status " + response.getStatusCode());
                callbacks.onUploadFailure(blobID, new BinaryDataException(6003, "Upload failed with HTTP status " + response.getStatusCode(), null, blobID), response, extraContext);
                return;
            }
            String location = connection.getHeaderField("Location");
            // A Location header from the server names the result; without one the request address
            // is reported.
            callbacks.onBytesUploadCompleted(blobID, location != null ? location : request.url, extraContext);
        } catch (BinaryDataException e) {
            callbacks.onUploadFailure(blobID, e, null, extraContext);
        } catch (IOException e) {
            callbacks.onUploadFailure(blobID, new BinaryDataException(6003, "Upload failed: " + e.getMessage(), e, blobID), null, extraContext);
        } catch (RuntimeException e) {
            callbacks.onUploadFailure(blobID, new BinaryDataException(6001, "Invalid upload configuration: " + e, e, blobID), null, extraContext);
        } finally {
            // Runs on every path, including the early return for a failed status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] payload(HashMap<String, Object> config, String blobID) throws BinaryDataException {
        // rawBytes wins when both keys are set, and that array is sent as given.
        if (config.get("rawBytes") instanceof byte[]) {
            return (byte[]) config.get("rawBytes");
        }
        if (config.get("filePath") instanceof String) {
            try {
                // The whole file is read into memory, since the fixed-length body needs its size
                // before writing.
                return Files.readAllBytes(new File((String) config.get("filePath")).toPath());
            } catch (IOException e) {
                throw new BinaryDataException(6004, "Cannot read the file to upload: " + e.getMessage(), e, blobID);
            }
        }
        throw new BinaryDataException(6001, "Nothing to upload: neither rawBytes nor filePath given", null, blobID);
    }
}
