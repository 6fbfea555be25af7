package com.wellato.binarydatamanager.manager;

import com.solvavo.android.KonyApplication;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYPublicKeyPinningManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYSSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP exchanges of the binary data SDK. HTTPS connections take the TLS settings of the app
 * properties through the SDK's own TLS classes (KNYSSLSocketFactory: NetworkTrustConfig, bundled
 * certificates) and, once connected, are refused unless the server's key is pinned for its host
 * where the app pins keys (KNYPublicKeyPinningManager, certs/public_keys.json).
 */
final class HttpTransfer {

    /** Receives each chunk of a download, with the bytes so far and the size (-1 when unknown). */
    interface ChunkListener {
        void onChunk(byte[] chunk, long downloaded, long total);
    }

    /** The address, method and headers of a request. */
    static final class Request {
        String url;
        String method;
        HashMap<String, String> headers = new HashMap<>();
    }

    private HttpTransfer() {
    }

    /**
     * The request that a configuration describes: "URL", or the endPoint of the "template" (a JSON
     * binding: method, endPoint {domain, relativepath}, headers, and Host with AuthParameters for
     * S3 signing) where "#middlewaredomain" stands for the "options" domain; "headers"; and the
     * X-Voltmx-Authorization of "metaData". A template with AuthParameters signs the request for S3
     * with the keys in "options".
     */
    @SuppressWarnings("unchecked")
    static Request request(Map<String, Object> config, String defaultMethod, byte[] payload, S3HMACGenerator.OperationType operation, String blobID) throws BinaryDataException {
        Request request = new Request();
        request.method = defaultMethod;
        HashMap<String, Object> options = config.get("options") instanceof Map ? new HashMap<String, Object>((Map<String, Object>) config.get("options")) : new HashMap<String, Object>();
        Object template = config.get("template");
        String endPointURL = "";
        if (template != null) {
            try {
                JSONObject binding = new JSONObject(String.valueOf(template));
                request.method = binding.optString("method", defaultMethod).toUpperCase();
                endPointURL = CommonUtils.getEndPointURL(binding.opt("endPoint"), options);
                for (Map.Entry<String, Object> header : CommonUtils.getHashMapFromJSONObject(binding.optJSONObject("headers")).entrySet()) {
                    request.headers.put(header.getKey(), String.valueOf(header.getValue()));
                }
                if (binding.has("AuthParameters")) {
                    request.headers.putAll(new S3HMACGenerator(options, String.valueOf(template), payload, operation).getRequestHeaders());
                }
            } catch (JSONException e) {
                throw new BinaryDataException(10003, "Template Parsing error", e, blobID);
            }
        }
        request.url = endPointURL.isEmpty() && config.get("URL") != null ? String.valueOf(config.get("URL")) : endPointURL;
        if (request.url.isEmpty()) {
            throw new BinaryDataException(6001, "No URL or template endPoint given", null, blobID);
        }
        if (config.get("headers") instanceof Map) {
            for (Map.Entry<Object, Object> header : ((Map<Object, Object>) config.get("headers")).entrySet()) {
                request.headers.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
        }
        if (config.get("metaData") instanceof Map) {
            CommonUtils.injectKonyAuthorization(request.headers, new HashMap<String, Object>((Map<String, Object>) config.get("metaData")));
        }
        return request;
    }

    static int chunkSize(Map<String, Object> config) {
        Object size = config.get("chunkSize");
        return size instanceof Number && ((Number) size).intValue() > 0 ? ((Number) size).intValue() : 65536;
    }

    static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (connection instanceof HttpsURLConnection) {
            Properties properties = KonyApplication.getAppProperties();
            if (properties != null) {
                KNYSSLSocketFactory.configure(properties);
                KNYPublicKeyPinningManager.configure(properties);
            }
            ((HttpsURLConnection) connection).setSSLSocketFactory(KNYSSLSocketFactory.getSocketFactory());
        }
        return connection;
    }

    /** Connects, and refuses a server whose key is not pinned for its host. */
    static void connect(HttpURLConnection connection) throws IOException {
        connection.connect();
        if (connection instanceof HttpsURLConnection && KNYPublicKeyPinningManager.isPinningEnabled()) {
            try {
                new KNYPublicKeyPinningManager().handlePinning((HttpsURLConnection) connection);
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            } catch (CertificateException e) {
                connection.disconnect();
                throw new IOException(e);
            }
        }
    }

    /** The status and body text of an answer. */
    static KNYHttpResponse response(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return new KNYHttpResponse(status, null);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new KNYHttpResponse(status, new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * GETs the URL in chunks of chunkSize to the file (appended from offset when the server sends
     * that range) or, with no file, to the listener only. Gives the bytes downloaded, or -1 once
     * stop is set (checked before each chunk).
     */
    static long download(String url, Map<String, String> headers, long offset, int chunkSize, File file, ChunkListener listener, AtomicInteger stop, String blobID) throws BinaryDataException {
        HttpURLConnection connection = null;
        try {
            HashMap<String, String> requestHeaders = new HashMap<>(headers);
            if (offset > 0) {
                requestHeaders.put("Range", "bytes=" + offset + "-");
            }
            connection = open(url, "GET", requestHeaders);
            connect(connection);
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new BinaryDataException(6003, "Download failed with HTTP status " + status, null, blobID);
            }
            boolean append = offset > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            long downloaded = append ? offset : 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : downloaded + length;
            if (file != null && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = file == null ? null : new FileOutputStream(file, append)) {
                byte[] buffer = new byte[chunkSize];
                while (true) {
                    if (stop != null && stop.get() != 0) {
                        return -1;
                    }
                    int filled = 0;
                    for (int n; filled < chunkSize && (n = in.read(buffer, filled, chunkSize - filled)) > 0; ) {
                        filled += n;
                    }
                    if (filled == 0) {
                        break;
                    }
                    if (out != null) {
                        out.write(buffer, 0, filled);
                    }
                    downloaded += filled;
                    listener.onChunk(Arrays.copyOf(buffer, filled), downloaded, total);
                }
            }
            return downloaded;
        } catch (IOException e) {
            throw new BinaryDataException(6003, "Download failed: " + e.getMessage(), e, blobID);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
