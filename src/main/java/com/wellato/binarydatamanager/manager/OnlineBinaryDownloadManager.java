/*
 * Runs each download on a cached thread pool owned by the singleton.
 * createAndStartOnlineDownloadTask picks the blob id and queues download. download builds a GET
 * request through HttpTransfer.request, appends the whole download input as a sorted query string,
 * and hands the address, headers, chunk size and target file to HttpTransfer.download. Each chunk
 * comes back through the listener as a stream or progress callback, and a completion or failure
 * callback ends the run. setContext must have been called before a file download that gives no
 * filePath.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.S3HMACGenerator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a binary from the address of the parameters ("URL", see HttpTransfer.request), with the
 * download input as its query, in chunks of "chunkSize" bytes: a stream gives each chunk, a file
 * download writes "filePath" (by default binarydata/BLOBID in the app's files) and reports its
 * progress. The download runs on a thread of its own.
 */
public class OnlineBinaryDownloadManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * instance and one thread pool.
     */
    private static OnlineBinaryDownloadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;

    public static synchronized OnlineBinaryDownloadManager getInstance() {
        if (instance == null) {
            instance = new OnlineBinaryDownloadManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void createAndStartOnlineDownloadTask(final HashMap<String, String> downloadInput, final boolean isStream, final HashMap<String, Object> params, final IBinaryDownloadCallbacks callbacks, final HashMap<String, Object> extraContext) {
        // The caller's fileId becomes the blob id; without one a random UUID is used, and the
        // caller learns it only from the callbacks. A null downloadInput throws here, on the
        // calling thread, before anything is queued.
        final String blobID = downloadInput.get("fileId") != null ? downloadInput.get("fileId") : UUID.randomUUID().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(blobID, downloadInput, isStream, params, callbacks, extraContext);
            }
        });
    }

    private void download(final String blobID, HashMap<String, String> downloadInput, final boolean isStream, HashMap<String, Object> params, final IBinaryDownloadCallbacks callbacks, final HashMap<String, Object> extraContext) {
        // Sent before any setup, so a configuration failure below still pairs a started callback
        // with a failure callback.
        callbacks.onFileDownloadStarted(blobID, extraContext);
        try {
            HttpTransfer.Request request = HttpTransfer.request(params, "GET", new byte[0], S3HMACGenerator.OperationType.DOWNLOAD, blobID);
            File file = null;
            if (!isStream) {
                // Stream mode leaves file null and writes nothing to disk. Otherwise a String
                // filePath wins; if there is none, a null context makes getFilesDir throw, which
                // is reported as error 6001.
                file = params.get("filePath") instanceof String ? new File((String) params.get("filePath")) : new File(new File(context.getFilesDir(), "binarydata"), blobID);
            }
            HttpTransfer.download(request.url + query(request.url, downloadInput), request.headers, 0, HttpTransfer.chunkSize(params), file, new HttpTransfer.ChunkListener() {
                @Override
                public void onChunk(byte[] chunk, long downloaded, long total) {
                    if (isStream) {
                        callbacks.onStreamDownloadCompleted(blobID, new Chunk(chunk), extraContext);
                    } else {
                        callbacks.onChunkDownloadCompleted(blobID, (int) downloaded, (int) total, extraContext);
                    }
                }
            }, null, blobID);
            callbacks.onFileDownloadCompleted(blobID, file == null ? null : file.getPath(), extraContext);
        } catch (BinaryDataException e) {
            callbacks.onDownloadFailure(blobID, e, extraContext);
        } catch (RuntimeException e) {
            // Any other unchecked failure becomes error 6001 carrying the blob id, for example a
            // null name in the download input, which the TreeMap rejects.
            callbacks.onDownloadFailure(blobID, new BinaryDataException(6001, "Invalid download configuration: " + e, e, blobID), extraContext);
        }
    }

    /** The download input as a query string, its names in order. */
    private static String query(String url, Map<String, String> downloadInput) throws BinaryDataException {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : new TreeMap<>(downloadInput).entrySet()) {
                query.append(query.length() == 0 ? (url.contains("?") ? '&' : '?') : '&');
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new BinaryDataException(5007, "Unsupported Encoding", e, null);
        }
        return query.toString();
    }
}
