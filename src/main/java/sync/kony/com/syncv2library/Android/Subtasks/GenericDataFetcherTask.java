/*
 * Builds a request URL from the task's input context, runs a blocking GET and passes the response
 * body to later steps through the output context. execute drives the run: append encodes each
 * present parameter into one query string, get opens the connection and checks the status, and
 * read drains the body. The task is set Ended only after the body is stored. Any IOException
 * instead becomes error 2332 through raiseError, and that includes an encoding failure while the
 * query is built.
 */
package sync.kony.com.syncv2library.Android.Subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

/**
 * Fetches a document over HTTP GET: the input metadata_url with version (and oldVersion and the
 * queryParams map, where given) as query parameters. The body ends in the output context as
 * metadataJSONString; a network error or a status other than 200 raises error 2332.
 */
public class GenericDataFetcherTask extends Task {
    private static final String TAG = GenericDataFetcherTask.class.getName();

    public GenericDataFetcherTask() {
        super("GenericDataFetcherTask");
    }

    @Override
    public void execute() {
        // Declared outside the try so the catch can name the URL; it is still null if the failure
        // comes before the URL is put together.
        String url = null;
        try {
            StringBuilder query = new StringBuilder();
            // Parameters go in a fixed order: version, then oldVersion, then the map's entries in
            // its iteration order. With version 3 and no oldVersion the query is just version=3.
            append(query, "version", inputContext.get("version"));
            append(query, "oldVersion", inputContext.get("oldVersion"));
            Object queryParams = inputContext.get("queryParams");
            if (queryParams instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) queryParams).entrySet()) {
                    append(query, String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            // The question mark is added only when some parameter was present, so a bare
            // metadata_url is fetched unchanged; a base plus version=3 gives base?version=3.
            url = inputContext.get("metadata_url") + (query.length() > 0 ? "?" + query : "");
            SyncLogger.getSharedInstance().logDebug(TAG, "Fetching " + url);
            outputContext.put("metadataJSONString", get(url));
            setState(TaskState.Ended);
        } catch (IOException e) {
            raiseError(new OfflineObjectsException(2332, "OfflineObjectsError",
                    String.format("%s: %s", "Metadata refresh failed with an error", url + ": " + e.getMessage()), e));
        }
    }

    private static void append(StringBuilder query, String name, Object value) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        // URLEncoder uses form encoding, so the value a b goes out as a+b and an & inside a value
        // becomes %26.
        query.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }

    /** The body of a GET of the URL; a status other than 200 throws. */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP status " + status);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
