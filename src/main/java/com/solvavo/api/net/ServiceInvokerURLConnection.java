/*
 * Runs one HTTP request for the scripting layer on top of HttpURLConnection and turns the outcome
 * into a two-element result array or a ServiceException with a numeric error code. Callers
 * configure an instance with setHeaders, setHeader and setProperty, then call connect(). connect()
 * builds the URL, opens and prepares the connection, sends the body or cache validators, and keeps
 * the response stream. The static processResponse then reads that stream, follows handled
 * redirects through fresh instances, runs optional integrity validation and builds the result map.
 * Failures inside connect() are recorded in errorCode and errorMessage instead of being thrown.
 */
package com.solvavo.api.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.api.util.Base64Coder;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.HttpSettings;
import com.solvavo.js.api.PhoneInfoLib;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import app.media.EventObserver;
import app.media.MultipartFormBuilder;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * One instance serves one request: configure it, call connect() once, then pass it to
 * processResponse, which consumes and closes its stream. A redirect is handled by a new instance,
 * not by reusing this one. Several interface setters store values unrelated to their interface
 * names, so callers must follow the javadoc of each override.
 */
public final class ServiceInvokerURLConnection implements CancelableRequest, HttpConnection {
    private static final String TAG = "ServiceInvokerURLConn";

    /**
     * Stays null when connect() returns early on a bad URL, on missing connectivity or on an
     * openConnection failure. This is why most response methods check it first, and why
     * processResponse treats null as a failed request.
     */
    HttpURLConnection connection = null;
    private URL url;
    /**
     * Shared by every instance and built once in the static initializer from the first element of
     * the OS version info, giving a value of the form "URLConnection/android/<version>".
     */
    private static String userAgent;
    /**
     * Starts as POST. Only setHeaders, with a "method" option of "get", and setConnectTimeout
     * change it, and prepareConnection and connect() branch on it.
     */
    private int requestMethodCode = HTTP_REQUEST_METHOD_POST;
    /**
     * Passed to setInstanceFollowRedirects. When it is false, 3xx responses reach processResponse,
     * which follows 302 itself, and 301 and 307 too when followPermanentRedirects is set.
     */
    private boolean followRedirects = false;
    private boolean followPermanentRedirects = false;
    /**
     * Turned on by the first property whose key starts with "filename=" and never turned off, so
     * from then on a non-GET body is sent as a multipart entity.
     */
    private boolean multipart;
    /**
     * A value of 1 makes processResponse return the body as a byte array. Any other value decodes
     * it into a String with the platform default charset.
     */
    private int responseType;
    /**
     * -1 means no failure has been recorded. Any other value makes processResponse throw at once.
     * connect() and prepareConnection store 1005 for a bad URL, 1011 for no connectivity, 1012 for
     * a failed request setup, 1015 for a socket timeout, 1016 for an unknown host and 1000 for
     * other errors.
     */
    private int errorCode = -1;
    private String errorMessage;
    /**
     * The URL exactly as given to the constructor, without the query string added for GET. It is
     * reported as "url" in the result map, keys the cookie store, and is the base for resolving
     * relative redirect locations.
     */
    private String originalUrl;
    /**
     * Set by prepareConnection when the caller supplied a "Cookie" header. Stored cookies for the
     * host are then removed so only the caller's header is used.
     */
    private boolean cookiesSet;
    /**
     * Assigned at the end of a successful connect() to the body or error stream chosen by
     * getErrorStream, with gzip unwrapped. processResponse reads it fully and closes it.
     */
    InputStream inputStream;

    /**
     * Kept in insertion order. For GET the pairs become the query string; otherwise they become a
     * URL-encoded body or, when multipart is set, a multipart entity.
     */
    private List<NameValuePair> formParams = new ArrayList<>();
    /**
     * Caller headers waiting for prepareConnection. Headers set after connect() has run are never
     * sent. Hashtable.put rejects null keys and values with a NullPointerException.
     */
    private Hashtable<String, String> headers = new Hashtable<>();

    private static final int HTTP_REQUEST_METHOD_POST       = 0;
    private static final int HTTP_REQUEST_METHOD_GET        = 1;

    /**
     * When false, requests send "Cache-Control: no-cache" and disable caching. When true, GET
     * requests add conditional headers from a cached entry, a 304 response is answered from the
     * cache, and missing connectivity does not fail connect() early.
     */
    private boolean cacheEnabled = false;
    /**
     * Option table from the scripting layer. This class reads only its "method", "timeout" and
     * "disableIntegrityCheck" entries. setHeaders may replace it with null, which every reader
     * here checks for.
     */
    private Hashtable<Object, Object> requestOptions = new Hashtable<>();

    /**
     * Process-wide HTTP settings, read once from HttpSettings in the static initializer and shared
     * by all instances.
     */
    private static boolean connectionPoolEnabled;
    private static boolean keepAliveEnabled, expectContinueEnabled;
    private static String localHost;
    /**
     * Base64 form of the address that connect() compares with the request host. The static
     * initializer decodes it once into localHost.
     */
    private static String localHostEncoded = "MTI3LjAuMC4x";
    /**
     * Size of the installed response cache in megabytes. It is overwritten from HttpSettings and
     * multiplied by 1024 * 1024 at install time, so the default of 10 would become 10,485,760
     * bytes.
     */
    private static long cacheSizeMb = 10;

    /**
     * Host of the final request URL, set in connect(). getCookieHeader includes only cookies whose
     * domain equals it, ignoring case.
     */
    private String cookieDomain = null;
    /**
     * Captured from a "serviceID" property only while event observers exist, then passed along
     * with the URL when the request event is dispatched.
     */
    private String serviceId = null;
    /**
     * Cache entry found for a conditional GET. getInputStream returns its body when the server
     * answers 304 Not Modified.
     */
    private CacheResponse cachedResponse = null;
    /**
     * -1 until the status is read in connect() or getInputStream. processResponse compares it with
     * the redirect codes.
     */
    private int responseCode = -1;
    // Set once disconnect() has been called on the underlying HttpURLConnection.
    boolean disconnected = false;

    /**
     * Non-null only when installing the cache in the static initializer succeeded. connect()
     * checks it before asking for the installed cache.
     */
    private static HttpResponseCache responseCache = null;
    /**
     * Parsed from the final URL in prepareConnection. It is used to clear cookies for the host and
     * as the cache lookup key, which is why the GET cache lookup in connect() runs after
     * prepareConnection.
     */
    private URI uri;

    /**
     * Per-request copy of the integrity checker, or null when the host is not accepted or the
     * request disables checking. When present, the request carries a "nonce;hash" header and the
     * response is validated in processResponse.
     */
    private HttpIntegrityUtil integrityChecker = null;

    static {
        // Builds the user agent from the first element of the OS version info.
        OSLib lib = new OSLib();
        Object versionObj[] = lib.getVersionInfo();
        userAgent = "URLConnection/android/" + versionObj[0].toString();
        // These two defaults are replaced a few steps below by the values from HttpSettings.
        connectionPoolEnabled = true;
        expectContinueEnabled = true;
        localHost = new String();
        keepAliveEnabled = HttpSettings.isKeepAliveEnabled();
        connectionPoolEnabled = HttpSettings.isConnectionPoolEnabled();

        // The platform HTTP stack reads http.maxConnections as the size of its connection pool.
        // The property is set during class initialization, before any instance can open a
        // connection.
        if(connectionPoolEnabled){
           System.setProperty("http.maxConnections", "" + HttpSettings.getMaxConnections());
        }

        expectContinueEnabled = HttpSettings.isExpectContinueEnabled();

        // A decode failure is only logged, so class initialization still completes.
        try {
            byte[] ret = Base64Coder.decode(localHostEncoded);
            localHost = new String(ret);
        } catch (Exception ex) {
            KonyApplication.getLogger().log(0, TAG, "unable to decode local host ip");
        }

        cacheSizeMb = HttpSettings.getCacheSizeMb();
        // The cache lives in an "http" folder under the app cache directory, so the app context
        // must be available when this class is first loaded.
        File httpCacheDir = new File(KonyMain.getAppContext().getCacheDir(), "http");

        // An install failure is only logged. responseCache then stays null and conditional GET
        // caching is skipped in connect().
        try {
            responseCache = HttpResponseCache.install(httpCacheDir, cacheSizeMb * 1024 * 1024);
            KonyApplication.getLogger().log(4, TAG, "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
        }
        catch(Exception e) {
            KonyApplication.getLogger().log(4, TAG, "HTTP response cache installation failed:" + e);
        }
    }

    /**
     * Creates a connection for the given URL.
     * 
     * @param url
     */
    public ServiceInvokerURLConnection(String url){

        // Registers with the current activity when one exists. close() removes the registration
        // again.
        this.originalUrl = url;
        KonyApplication.getLogger().log(0, TAG, "URL is -- " + url);
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            activity.registerConnection(this);
        }
    }

    /**
     * Same as the single-argument constructor, plus the cache switch that changes how connect()
     * treats GET requests and missing connectivity.
     */
    public ServiceInvokerURLConnection(String url, boolean isCacheEnabled) {
        this(url);
        this.cacheEnabled = isCacheEnabled;
    }

    /**
     * Sets the request options for this connection. A "get" method
     * switches the request to GET.
     * 
     * @param headers
     *            request options
     */
    @Override
    public final void setHeaders(Hashtable<Object, Object> headers) {
        // Replaces the whole option table instead of merging it. The method code only ever moves
        // to GET here: a "post" value, or no value, leaves the current code unchanged.
        requestOptions = headers;

        String methodType = getRequestMethod();
        if (methodType.equals("get")) {
            requestMethodCode = HTTP_REQUEST_METHOD_GET;
        }
    }

    /**
     * Returns the "method" option in lower case, such as "GET" becoming "get", or the empty string
     * when the option is missing, nil or not a String. Locale.ENGLISH keeps the lowercasing
     * independent of the device locale.
     */
    private String getRequestMethod() {
        if (requestOptions != null) {
            Object methodType = requestOptions.get("method");

            if (methodType != null && methodType != LuaNil.nil
                    && methodType instanceof String) {
                return ((String) methodType).toLowerCase(Locale.ENGLISH);            
            }
        }

        return "";
    }

    /**
     * Called by connect() after openConnection and before anything is sent. It applies cache
     * flags, the method, caller headers, Expect, TLS setup, timeouts, redirect handling,
     * Connection, User-Agent, Accept-Encoding and the integrity checker. It returns false only
     * after recording an error code and message.
     */
    private boolean prepareConnection() {
        if (!cacheEnabled) {
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
        }
        cookiesSet = false;
        try {
            // A URL that java.net.URI cannot parse is reported as error 1005.
            uri = new URI(url.toString());
            String reqMethod = null;
            switch (requestMethodCode) {
                case HTTP_REQUEST_METHOD_GET:
                    connection.setRequestMethod("GET");
                    reqMethod = "GET";
                    break;
                case HTTP_REQUEST_METHOD_POST:
                    connection.setRequestMethod("POST");
                    // setDoOutput(true) must come before connect() so that connect() can later
                    // obtain the output stream for the request body.
                    connection.setDoOutput(true);
                    reqMethod = "POST";
                    break;
                // Unknown codes set no method, so the connection keeps the HttpURLConnection
                // default.
                default:
            }
            KonyApplication.getLogger().log(0, TAG, "http request method is " + reqMethod);
        }
        catch (URISyntaxException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return false;
        }
        catch (ProtocolException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            errorCode = 1012;
            errorMessage = "Request Failed";
            return false;
        }

        // Caller headers go in first. The later setRequestProperty calls for Connection,
        // User-Agent and Accept-Encoding therefore replace any caller value with the same name.
        if (headers.size() > 0) {
            String name = null;
            for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                name = (String) e.nextElement();
                KonyApplication.getLogger().log(0, TAG, "Header Set is -- Name = " + name + " Value = "
                                + headers.get(name));
                connection.setRequestProperty(name, headers.get(name));
                if(name.equals("Cookie")){
                    cookiesSet = true;
                }
            }
        }

        // A caller-supplied Cookie header takes over from the shared cookie store, whose cookies
        // for this host are removed before sending.
        if(cookiesSet){
            KonyCookieSyncManager.removeCookiesForHost(uri);
        }
        String method = getRequestMethod();
        // Depends on the "method" option, not on the method code. A request that is POST by
        // default, with no "method" option, gets no Expect header because getRequestMethod returns
        // "".
        if (expectContinueEnabled && (method.equals("post") || method.equals("put"))) {
            connection.setRequestProperty("Expect", "100-continue");
        }
        
        if (url.toString().startsWith("https://")) {
        	// For https URLs the connection is an HttpsURLConnection, and the hostname verifier
        	// and socket factory must be in place before connect().
        	KonySslSocketFactory.applyHostnameVerifier((HttpsURLConnection)connection);
            ((HttpsURLConnection)connection).setSSLSocketFactory(KonySslSocketFactory.createDefault());
        }

        // Timeouts are applied in order of precedence. The 180000 ms (three minute) default comes
        // first; HttpSettings values in seconds replace it unless they are -1; a per-request
        // "timeout" option replaces both and sets connect and read timeouts together.
        connection.setConnectTimeout(180000);
        connection.setReadTimeout(180000);

        int connectTimeout = HttpSettings.getConnectTimeout();
        if (connectTimeout != -1) {
            connection.setConnectTimeout(connectTimeout * 1000);
        }

        int readTimeout = HttpSettings.getReadTimeout();
        if (readTimeout != -1) {
            connection.setReadTimeout(readTimeout * 1000);
        }

        if (requestOptions != null) {
            Object timeout = requestOptions.get("timeout");
            if (timeout != null) {
                try {
                    // The option is read as seconds with fractions and truncated to milliseconds:
                    // "2.5" gives 2500 ms, while "0.0005" gives 0, which HttpURLConnection treats
                    // as no timeout. A non-numeric value is ignored and the earlier values stay.
                    double timeoutSec = Double.parseDouble(timeout.toString());
                    int timeoutMilli = (int) (timeoutSec
                                    * 1000);
                    connection.setConnectTimeout(timeoutMilli);
                    connection.setReadTimeout(timeoutMilli);
                }
                catch (NumberFormatException ignore) {

                }
            }
        }
        KonyApplication.getLogger().log(0, TAG, "request / connect timeout : " + connection.getConnectTimeout() + " :: URL :: "
            + connection.getURL().toString());
        KonyApplication.getLogger().log(0, TAG, "resource / read timeout : " + connection.getReadTimeout() + " :: URL :: "
            + connection.getURL().toString());

        // Set per instance so processResponse can handle 3xx responses itself when the flag is
        // false.
        connection.setInstanceFollowRedirects(followRedirects);

        //support connection pooling.
        if (keepAliveEnabled) {
            // Keep-Alive lets the platform pool reuse the socket; "close" makes the server end it
            // after this response.
            connection.setRequestProperty("Connection", "Keep-Alive");
        }else{
            connection.setRequestProperty("Connection", "close");
        }

        // support gzip compression
        connection.setRequestProperty("User-Agent", userAgent);
        if (HttpSettings.isGzipEnabled()) {
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        }

        // A fresh copy per request, so the nonce and validation result are not shared between
        // connections.
        integrityChecker = HttpIntegrityUtil.copy();
        if(integrityChecker != null && !integrityChecker.matchesHost(url.getHost())) {
            // Integrity checking only applies to hosts accepted by the checker;
            // for other services it is disabled.
            integrityChecker = null;
        }

        if (integrityChecker != null && null != requestOptions) {
            // toBoolean may yield null. Only an explicit true turns the checker off; false, null
            // or a missing option keep it.
            Object isIntegrityDisabled = CommonUtil.toBoolean(requestOptions.get("disableIntegrityCheck"));
            if (null != isIntegrityDisabled && (Boolean) isIntegrityDisabled) {
                integrityChecker = null;
            }
        }

            return true;
    }

    /**
     * Sets the request method code (0 = POST, 1 = GET).
     */
    @Override
    public final void setConnectTimeout(int timeout) {
        // Read by prepareConnection's switch and by every GET-or-body branch in connect().
        requestMethodCode = timeout;
    }

    /**
     * Sets the general request header for this connection.
     * 
     * @param key
     * @param value
     */
    @Override
    public final void setHeader(String key, String value) {
        // Stored until prepareConnection applies it, and a second call with the same key replaces
        // the earlier value.
        headers.put(key, value);
    }

    /**
     * Sets property of this connection.
     * 
     * @param key
     * @param value
     */
    @Override
    public final void setProperty(Object key, Object value) {
        KonyApplication.getLogger().log(0, TAG, "key is ---" + key + "value is ---" + value);
        // key.toString() requires a non-null key. A key starting with "filename=" marks a file
        // part: its value is a content Uri that is resolved to a file-system path before being
        // stored. Any other key becomes a plain form field.
        String nameString = key.toString();

        if (nameString.startsWith("filename=")) {
            multipart = true;

            // for multi part we get content uri we need to resolve it to file system path 
            Uri filename = Uri.parse(value.toString());
            String finalFilename = filename.getPath();
            // Asks the content resolver for the MediaStore DATA column, which holds the file path
            // for a media Uri.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            Context context = KonyMain.getAppContext();
            // The query is made only when an app context exists, and it may still return a null
            // cursor.
            if(context != null) {
                cursor = context.getContentResolver().query(filename, proj, null,
                        null, null);
            }
            if (cursor != null) {
                @SuppressWarnings("deprecation")
                int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
                // If the column is absent or the cursor has no rows, the Uri path taken above is
                // kept.
                if (column_index != -1 && cursor.moveToFirst()) {
                    finalFilename = cursor.getString(column_index);
                }
                cursor.close();
            }
            // cursor.getString can return null, and then the path falls back to the Uri path
            // again.
            if (finalFilename == null) {
                finalFilename = filename.getPath();
            }
            formParams.add(new BasicNameValuePair(nameString, finalFilename));
        } else {
            // The service id is matched ignoring case and captured only while observers exist. It
            // is still added below as an ordinary form field.
            if (EventObserver.hasObservers()
                    && nameString.equalsIgnoreCase("serviceID")) {
                serviceId = value.toString();
            }
            // A StringBuffer is converted to its current contents. Any other non-String value uses
            // toString().
            String valueString = value instanceof String ? (String) value :
                                                                           value instanceof StringBuffer ?
                                                                                   new String((StringBuffer) value) :
                                                                                   value.toString();

            formParams.add(new BasicNameValuePair(nameString, valueString));
        }
    }

    /******************* Response API's ********************/

    /**
     * checks if connection is successful.
     */
    private boolean isSuccessful() {
        // Only 200 and 304 count as success. A 201 or 204, for example, is treated by
        // processResponse as a failure and raised as a ServiceException carrying that status.
        if (connection == null) {
            return false;
        }
        int status = getResponseCode();
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }
        return false;
    }

    private String getErrorMessage() {
        // A message recorded by connect() or resolveErrorCode takes precedence. Otherwise the
        // whole stream chosen by getErrorStream is read and decoded with the default charset, and
        // null is returned when nothing could be read.
        if (!isSuccessful()) {
            // error already set on connection
            if(errorMessage != null)
                return errorMessage;
        }

        byte[] bytes = HttpIntegrityUtil.readBytesQuietly(getErrorStream());
        if(bytes != null) {
            return new String(bytes);
        }
        return null;
    }
    
    private Double getResponseCodeAsDouble() {
        // Gives the scripting layer a Double. When connect() never produced a stream, the mapped
        // error code is reported instead of an HTTP status: a bad URL leaves connection null, so
        // the result is 1005.0.
        if(connection ==null || inputStream ==null){
            return new Double(resolveErrorCode());
        }
        int responseCode = getResponseCode();
        if( responseCode != -1) {
            return new Double(responseCode);
        }
        return new Double(resolveErrorCode());
    }

    /**
     * Reads the status code returned by the HTTP(Hyper Text Transfer Protocol) server. This
     * method checks for the HTTP status codes that should be handled by the handler
     * to take the appropriate action.
     * 
     * @return int
     */
    @Override
    public final int getResponseCode() {
        // Any exception from the connection is logged and turned into -1, which callers read as
        // "no status available".
        int responseCode = -1;
        if (connection != null) {
            try {
                responseCode = connection.getResponseCode();
            }
            catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, "Failed reading response code " + e.getMessage());
            }
        }
        return responseCode;
    }

    /**
     * Maps the HTTP response code to an error code and sets the matching
     * error message.
     * 
     * @return int errorCode
     */
    private int resolveErrorCode() {
        // Maps the HTTP status to the error code used in exceptions and overwrites errorMessage
        // for the mapped ranges. -1 returns the stored errorCode. 300–399 gives 1001. 400–500
        // gives 1014 for 408, 1007 for 405, 1000 for 500 and 1012 otherwise. Above 500 gives 1001.
        // Any status below 300, such as 201, is returned unchanged.
        if (connection != null) {

            int responseCode = getResponseCode();
            KonyApplication.getLogger().log(0, TAG, "HTTP ResponseCode = " + responseCode);
            if (responseCode == -1) {
                return errorCode;
            }
            else if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                            && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                // 3xx
                errorMessage = "Service unavailable. Please try later";
                return 1001;
            }
            else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                            && responseCode <= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                // 4xx
                if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    errorMessage = "Request Timed out";
                    return 1014;
                }
                else if (responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
                    errorMessage = "Invalid method provided";
                    return 1007;
                }

                // map 500 to the unknown error code
                if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    errorMessage = "Unknown Error while connecting";
                    return 1000;
                }
                errorMessage = "Request Failed";
                return 1012;
            }
            else if (responseCode > HttpURLConnection.HTTP_INTERNAL_ERROR) {
                errorMessage = "Service unavailable. Please try later";
                return 1001;
            }

            return responseCode;
        }
        return errorCode;
    }

    /**
     * Reads an input stream from the connection. This returns the error
     * stream for HTTP error codes.
     * 
     * @return InputStream
     */
    @Override
    public final InputStream getErrorStream() {
        // Returns the error stream for a status of 400 or more, or for a negative one, and the
        // normal input stream otherwise, so it serves as the general response stream. A gzip body
        // is unwrapped, and any failure is logged and gives null.
        if (connection != null) {
            int responseCode = getResponseCode();
            try {
                InputStream in = (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST || responseCode < 0) ? connection.getErrorStream()
                                : connection.getInputStream();

                String contentEncoding = connection.getHeaderField("Content-Encoding");

                // wrap inputstream for gzip encoding.
                if (contentEncoding != null
                                && contentEncoding.equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
                return in;
            }
            catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reads the input stream from this connection.
     * 
     * @return InputStream
     */
    @Override
    public final InputStream getInputStream() {
        // Also stores the status in responseCode. On 304 with a cached entry it returns the cached
        // body, unwrapping gzip according to the first cached Content-Encoding value. If that
        // fails or does not apply, it falls back to the stream kept by connect(), or to a fresh
        // getErrorStream().
        responseCode = getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED && cachedResponse != null) {
            try {
                InputStream inStream = cachedResponse.getBody();
                List<String> contentEncodings =cachedResponse.getHeaders().get("Content-Encoding");
                String contentEncoding = null;
                if (null != contentEncodings) {
                    contentEncoding = contentEncodings.get(0);
                }
                // wrap inputstream for gzip encoding.
                if (contentEncoding != null
                        && contentEncoding.equalsIgnoreCase("gzip")) {
                    inStream = new GZIPInputStream(inStream);
                }
                KonyApplication.getLogger().log(0, TAG, "Read data from cache.");
                return inStream;
            } catch (Exception e) {
                // Streaming of data from the cache failed.
                KonyApplication.getLogger().log(0, TAG, "Failed to read data from cache.");
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            }
        }

        return inputStream == null ? getErrorStream() : inputStream;
    }

    /**
     * used to set response type while receiving.
     * 
     * @param responseType
     */
    @Override
    public final void setReadTimeout(int responseType) {
        // Read by processResponse to choose between a byte array and a String body, and copied
        // onto redirect connections.
        this.responseType = responseType;
    }

    /**
     * Close and clean up HTTP connection.
     * Client must call this API once it finished reading data.
     */
    @Override
    public final void close() {
        // Disconnects first, then removes the registration made in the constructor.
        disconnect();
        KonyMain activity = KonyMain.getActContext();
        if (activity != null) {
            activity.unregisterConnection(this);
        }
    }

    /**
     * destroys the connection.
     */
    public final void disconnect() {
        // The connection is closed only on the background worker's handler thread. From any other
        // thread the work is posted as a DisconnectTask to the handler instead of running inline,
        // and the disconnected flag is set only when a connection existed.
        Thread btnThread = KonyMain.getBackgroundWorker().getHandlerThread();
        if (Thread.currentThread() == btnThread) {
            if (connection != null) {
                connection.disconnect();
                disconnected = true;
                CommonUtil.closeQuietly(inputStream);
            }
        } else {
            KonyMain.getHandler().post(new DisconnectTask(this));
        }
    }

    /**
     * Nothing to release for this connection.
     */
    @Override
    public final void release() {

    }

    /**
     * Sets whether redirects are followed by the connection itself.
     */
    @Override
    public final void setDoInput(boolean redirect) {
        // With false, 3xx responses are left to processResponse, which follows them with new
        // connections.
        followRedirects = redirect;
    }

    /**
     * Sets whether permanent (301) and temporary (307) redirects are followed.
     */
    @Override
    public final void setDoOutput(boolean permredirect) {
        // Checked by processResponse together with the status. 302 is followed regardless of this
        // flag.
        followPermanentRedirects = permredirect;
    }

    /**
     * connects to the http url and sends data if any.
     * fetches response.
     */
    @Override
    public final void connect() {
        // Does its work through early returns and never throws: each failure leaves errorCode and
        // errorMessage for processResponse. When an openConnection failure, or the cache-offline
        // case, returns early, errorCode stays -1.
        if (originalUrl == null) {
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }

        String fullUrl = originalUrl;
        OutputStream out = null;
        url = null;

        // creates query param.
        if(requestMethodCode==HTTP_REQUEST_METHOD_GET){
            StringBuffer  dataToSend = new StringBuffer(fullUrl);
            if (formParams.size() > 0) {
                dataToSend.append('?');
            }
            try {
                for (int i = 0; i < formParams.size(); i++) {
                    BasicNameValuePair nvp = (BasicNameValuePair) formParams.get(i);
                    dataToSend.append(nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8") + "&");
                }
            }
            catch (UnsupportedEncodingException ee) {
                KonyApplication.getLogger().log(0, TAG, "" + ee.getMessage());
                errorCode = 1012;
                errorMessage = "Request Failed";
                return;
            }
            fullUrl = dataToSend.toString();
            KonyApplication.getLogger().log(0, TAG, "fullUrl = " + fullUrl);
        }

        try {
            // The final URL, query included, must parse, or the request fails with 1005 before any
            // connection is opened.
            url = new URL(fullUrl);
        }
        catch (MalformedURLException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            errorCode = 1005;
            errorMessage = "Invalid input url";
            return;
        }

        // Requests to the local host address skip the connectivity check.
        String host = url.getHost();
        cookieDomain = host;
        // A request to any other host needs connectivity unless caching is enabled. Such a request
        // then fails with 1011 without opening a connection.
        boolean isLocalConnection = host != null && host.equals(localHost);
        if (!isLocalConnection && !PhoneInfoLib.isNetworkAvailable(3) && !cacheEnabled) {
            errorCode = 1011;
            errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
            KonyApplication.getLogger().log(0, TAG, "Device has no WIFI or mobile connectivity");
            return;
        }

        CookieStore cookieStore = KonyCookieSyncManager.openStore(url.toString());
        // Installs a new process-wide default CookieHandler on every connect(), backed by the
        // store for this URL and accepting cookies only from the server that was contacted.
        CookieHandler.setDefault(new KonyCookieSyncManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        try {
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            KonyApplication.getLogger().log(0, TAG, "Serviceinvoker HttpURLConnection.openConnection failed");
            return;
        }
        if (connection == null) {
            return;
        }

        // With caching enabled but no network, it returns after opening the connection and before
        // preparing or sending it, leaving errorCode at -1.
        if (cacheEnabled && !PhoneInfoLib.isNetworkAvailable(3)) {
            return;
        }

        if (!prepareConnection()) {
            return;
        }

        if (connection == null) {
            return;
        }

        byte[] bytesToBeSent = null;
        HttpEntity multipartEntity = null;

        if(requestMethodCode != HTTP_REQUEST_METHOD_GET) {
            if (multipart) {
                // The multipart entity is built from formParams, and its content type is set on
                // the request. The integrity header here uses generateRequestHash, not a digest of
                // the body.
                MultipartFormBuilder entityFactory = new MultipartFormBuilder();
                entityFactory.setParams(formParams);
                multipartEntity = entityFactory.toMultipartEntity();
                connection.addRequestProperty("Content-Type", multipartEntity.getContentType());
                if (integrityChecker != null) {
                    String nonce = integrityChecker.generateRequestHash();
                    KonyApplication.getLogger().log(0, TAG, "bMultiPart =  true");
                    connection.setRequestProperty(integrityChecker.getHeaderName(),
                                                   integrityChecker.getNonce() + ";" + nonce);
                }

            } else {
                // Names and values are URL-encoded and joined with '&'. A null value leaves only
                // "name=", so ("q","a b") and ("n",null) give "q=a+b&n=".
                String postData = null;
                try {
                    if (formParams.size() > 0) {
                        List<NameValuePair> parameters = formParams;
                        final StringBuilder result = new StringBuilder();
                        boolean first = true;
                        final Iterator<NameValuePair> i = parameters.iterator();
                        while (i.hasNext()) {
                            final NameValuePair parameter = i.next();
                            if (!first) {
                                result.append("&");
                            }
                            else {
                                first = false;
                            }

                            String name = parameter.getName();
                            String value = parameter.getValue();
                            if (name != null) {
                                result.append(URLEncoder.encode(name, "UTF-8"));
                                result.append("=");
                                if (value != null) {
                                    result.append(URLEncoder.encode(value, "UTF-8"));
                                }
                            }
                        }
                        postData = result.toString();
                    }
                }
                catch (UnsupportedEncodingException ee) {
                    KonyApplication.getLogger().log(0, TAG, "" + ee.getMessage());
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ee));
                    errorCode = 1012;
                    errorMessage = "Request Failed";
                    return;
                }
                bytesToBeSent =  CommonUtil.stringToBytes(postData);
                // The integrity hash covers a hex digest of the body bytes, or the empty-body
                // marker when the body has zero length or is null. It is sent as "nonce;hash"
                // under the checker's header name.
                if (integrityChecker != null) {
                    String postBodyChecksum = HttpIntegrityUtil.getEmptyBodyMarker();
                    int contentLength = (bytesToBeSent != null) ? bytesToBeSent.length : 0;
                    if (contentLength != 0) {
                        postBodyChecksum = integrityChecker.hexDigest(bytesToBeSent);
                    }
                    KonyApplication.getLogger().log(0, TAG, "Post contentLength = " + contentLength);
                    String clientHashHeader = integrityChecker.generateRequestHashFor(postBodyChecksum);
                    connection.setRequestProperty(integrityChecker.getHeaderName(),
                                                  integrityChecker.getNonce() + ";" + clientHashHeader);
                    KonyApplication.getLogger().log(0, TAG, "req checksum = " + clientHashHeader);
                }
            }

            // Observers receive the final URL and the service id captured in setProperty.
            if (EventObserver.hasObservers()) {
                EventObserver.dispatchTableEvent(fullUrl, null, serviceId);
            }

        }else{
            Pattern pattern = Pattern.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?");
            Matcher matcher = pattern.matcher(fullUrl);

            if(matcher.matches()) {
                String usernamePassword = matcher.group(2) + ":" + matcher.group(3);
                byte[] encodeBytes = usernamePassword.getBytes();
                String base64encoded = Base64.encodeToString(encodeBytes, Base64.NO_WRAP);
                String authHeaderValue = "Basic " + base64encoded;
                connection.setRequestProperty("Authorization", authHeaderValue);
            }

            if (EventObserver.hasObservers()) {
                EventObserver.dispatchTableEvent(fullUrl, null, serviceId);
            }
            // A GET request has no body, so its integrity hash is computed over the empty-body
            // marker.
            if(integrityChecker != null) {
                String fileEmptyData = HttpIntegrityUtil.getEmptyBodyMarker();
                String emptyDataStringHash = integrityChecker.generateRequestHashFor(fileEmptyData);
                connection.setRequestProperty(integrityChecker.getHeaderName(),
                                               integrityChecker.getNonce() + ";" + emptyDataStringHash);
            }

            // Conditional GET: a cached entry for the URI adds If-None-Match from its first ETag
            // and If-Modified-Since from its first Last-Modified. A 304 answer is then served from
            // cachedResponse by getInputStream. A failed lookup is logged and the request goes out
            // unconditionally.
            if (cacheEnabled) {
                HttpResponseCache httpCache = null;
                if (responseCache != null) {
                    httpCache = HttpResponseCache.getInstalled();
                }
                if (httpCache != null && cacheEnabled) {
                    try {
                        cachedResponse = httpCache.get(uri, "GET", new HashMap<String, List<String>>());
                        if (cachedResponse != null) {
                            Map<String, List<String>> savedHeaders = cachedResponse.getHeaders();
                            List<String> savedETags = savedHeaders.get("ETag");
                            String eTag = null;
                            if (savedETags != null) {
                                eTag = savedETags.get(0);
                            }
                            if (eTag != null) {
                                connection.addRequestProperty("If-None-Match", eTag);
                            }
                            if (savedHeaders.containsKey("Last-Modified")) {
                                List<String> lastModifiedValues = savedHeaders.get("Last-Modified");
                                if (lastModifiedValues != null && !lastModifiedValues.isEmpty()) {
                                    String lastModifiedValue = lastModifiedValues.get(0);
                                    if (lastModifiedValue != null) {
                                        connection.addRequestProperty("If-Modified-Since", lastModifiedValue);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        KonyApplication.getLogger().log(0, TAG, String.format("Cannot read from cache.", originalUrl));
                    }
                }
            }
        }
        try {
            if(requestMethodCode != HTTP_REQUEST_METHOD_GET){
                // applySslSettings runs right after connect() and before the body is written,
                // because pin checks need the server certificates, which exist only once the TLS
                // handshake is done. A pin failure throws and is reported as 1000.
                connection.connect();
                applySslSettings();
                out = connection.getOutputStream();

                // the multipart data need to be written on to
                // the stream
                if (multipart) {
                    if (multipartEntity != null) {
                        multipartEntity.writeTo(out);
                    } else {
                        KonyApplication.getLogger().log(0, TAG,"MultipartEntitiy is null !! ");
                    }
                } else if (bytesToBeSent != null) {
                    out.write(bytesToBeSent);
                }
                out.flush();
                CommonUtil.closeQuietly(out);
            }
            else{
                connection.connect();
                applySslSettings();
            }

            // Reading the status also waits for the response. The stream chosen by getErrorStream
            // is kept for processResponse.
            responseCode = connection.getResponseCode();
            inputStream = getErrorStream();
        }
        catch (SocketTimeoutException e) {
            KonyApplication.getLogger().log(0, TAG, "SocketTimeoutException = " + e.getMessage());
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            errorCode = 1015;
            errorMessage = "Cannot find host";
            return;
        }
        catch (UnknownHostException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            errorCode = 1016;
            errorMessage = "Cannot connect to host";
            return;
        }
        catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            errorCode = 1000;
            errorMessage = "Unknown Error while connecting";
            return;
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            errorCode = 1000;
            errorMessage = "Unknown Error while connecting";
            return;
        }
        finally {
            // Closes the output stream again on every exit path, including after an exception
            // thrown while the body was being written.
            CommonUtil.closeQuietly(out);
        }
    }

    /**
     * processes the response and returns the response data together with a map
     * of response details.
     * Redirects are handled recursively with a new connection for the
     * redirection location.
     *
     * @return Object object
     * @throws ServiceException
     */
    public static Object[] processResponse(ServiceInvokerURLConnection connection) throws ServiceException {
        // Turns a connected instance into {body, resultMap} or throws a ServiceException whose
        // data is the result map. Arguments are evaluated left to right, so resolveErrorCode
        // updates errorMessage before getErrorMessage reads it.
        if(connection.connection == null || connection.errorCode != -1) {
            ServiceException e = new ServiceException(connection.resolveErrorCode(),
                    connection.getErrorMessage());
            e.setData(connection.buildResultMap());
            throw e;
        }

        byte[] data = null;

        // process the data stream
        try {
            // The whole response is read into memory. On failure the exception code still comes
            // from resolveErrorCode, so 1011 is reported only when no status could be read; a
            // mapped 3xx–5xx code takes its place otherwise.
            data = HttpIntegrityUtil.readStreamBytes(connection.inputStream);
        }
        catch(Exception e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
            connection.errorCode = 1011;
            connection.errorMessage = "Network error";
            ServiceException e1 = new
                    ServiceException(connection.resolveErrorCode(), connection.getErrorMessage());
            e1.setData(connection.buildResultMap());
            throw e1;
        }
        finally {
            CommonUtil.closeQuietly(connection.inputStream);
        }

        Object res = null;
        HashMap<String, Object> resultTobeReturned = null;
        if(data != null) {
            if (connection.responseType == 1) {
                res = data;
            }else {
                res = new String(data);
            }
        }

        // Every status other than 200 and 304 ends here, either in a followed redirect or in a
        // ServiceException. 302 is always followed, while 301 and 307 are followed only when
        // followPermanentRedirects is set.
        if (!connection.isSuccessful()) {
            if (connection.connection != null &&
                    (connection.responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || (connection.followPermanentRedirects &&
                            (connection.responseCode == HttpURLConnection.HTTP_MOVED_PERM
                                    || connection.responseCode == 307)))) {

                // The Location header is looked up under both spellings, and the capitalised one
                // is preferred.
                String redirectUrl = connection.connection.getHeaderField("Location");
                String lowercaseHeader = connection.connection.getHeaderField("location");
                redirectUrl = redirectUrl != null ? redirectUrl: lowercaseHeader;

                KonyApplication.getLogger().log(0, TAG, "Redirection Location = " + redirectUrl);

                // if redirect urls is a relative url,
                // we create new url from the base and redirection location
                try {
                    new URL(redirectUrl);
                }
                catch (MalformedURLException establishRedirectionUrl) {
                    String baseUrlPath = connection.url.getPath();

                    if(!baseUrlPath.equals("")) {
                        int baseUrlPathIndex = connection.originalUrl.indexOf(baseUrlPath);
                        redirectUrl = connection.originalUrl.substring(0, baseUrlPathIndex) + redirectUrl;
                    }
                    else {
                        redirectUrl = connection.originalUrl + redirectUrl;
                    }
                }

                // Only the redirect flags, the response type and the method code carry over.
                // Headers, form parameters, request options and the cache flag start fresh on the
                // new instance. Its result is returned in place of this response.
                ServiceInvokerURLConnection tempcon = new ServiceInvokerURLConnection(redirectUrl);
                tempcon.followRedirects = connection.followRedirects;
                tempcon.responseType = connection.responseType;
                tempcon.followPermanentRedirects = connection.followPermanentRedirects;
                tempcon.requestMethodCode = connection.requestMethodCode;

                CommonUtil.closeQuietly(connection.inputStream);
                tempcon.connect();

                Object[] ob = processResponse(tempcon);
                res = ob[0];
                resultTobeReturned = (HashMap<String, Object>) ob[1];

                return new Object [] {res, resultTobeReturned};
            }
            // Failure responses are validated only when the checker asks for response validation
            // and the status is below 300 or above 309. Raw-data responses check only the header
            // hash; other responses also check the body bytes and the passthrough header.
            if(connection.integrityChecker != null
                    && connection.integrityChecker.shouldValidateResponse()) {

                String responseType = HttpRequestConnection.getResponseType(connection.connection);
                int responseStatus = connection.responseCode;
                if(((responseStatus < HttpURLConnection.HTTP_MULT_CHOICE) ||
                        (responseStatus > 309))){
                    String resHash = connection.getResponseHeader(connection.integrityChecker.getHeaderName());
                    if(responseType == "rawdata") {
                        KonyApplication.getLogger().log(0, TAG, "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
                        connection.integrityChecker.validatePassthroughResponse(resHash);
                    } else {
                        if(data != null) {
                            KonyApplication.getLogger().log(0, TAG, "response contentLength = " + data.length);
                        } else {
                            KonyApplication.getLogger().log(0, TAG, "response is Empty ");
                        }

                        if(resHash != null){
                            KonyApplication.getLogger().log(0, TAG, "Checksum Byte array Length = " + resHash.length());
                        } else {
                            KonyApplication.getLogger().log(0, TAG, "response Checksum is Empty ");
                        }
                        connection.integrityChecker.validateResponse(resHash,
                                data, connection.getResponseHeader(connection.integrityChecker.getPassthroughHeaderName()));
                    }
                }

            }
            // No redirect applied, so the stream is closed and the mapped error code and message
            // are raised together with the result map.
            CommonUtil.closeQuietly(connection.inputStream);
            ServiceException e = new ServiceException(connection.resolveErrorCode(),
                    connection.getErrorMessage());
            e.setData(connection.buildResultMap());
            throw e;
        }

        // no redirection occurred, so there will be no more redirection
        // parse the data stream and create data object
        if(res != null){
            resultTobeReturned = connection.buildResultMap();
        }

        if(res!= null){
            // Logging only; nothing in this loop changes the returned result.
            Map<String, List<String>> headerFields = connection.connection.getHeaderFields();
            if(headerFields != null){
                for(int i=0;i<headerFields.size();i++){
                    if(connection.connection.getHeaderField(i) != null){
                        if(connection.connection.getHeaderField(connection.connection.getHeaderField(i)) != null){
                            KonyApplication.getLogger().log(0, TAG, "Response Header - Name  = "
                                   + connection.connection.getHeaderField(i)
                                   + " Value = "+ connection.connection.getHeaderField(connection.connection
                                                                                     .getHeaderField(i)));
                        }
                    }
                }
            }
        }
        // Successful responses are validated in the same way as failures. The result map is
        // rebuilt afterwards so that its integrityStatus reflects the outcome of this validation.
        if(connection.integrityChecker != null
                && connection.integrityChecker.shouldValidateResponse()) {
            String responseType = HttpRequestConnection.getResponseType(connection.connection);
            if(responseType == "rawdata") {
                KonyApplication.getLogger().log(0, TAG, "HTTP_RESPONSE_TYPE_RAWDATA case");
                String resHash = connection.getResponseHeader(connection.integrityChecker.getHeaderName());
                connection.integrityChecker.validatePassthroughResponse(resHash);
            } else {
                String resHash = connection.getResponseHeader(connection.integrityChecker.getHeaderName());
                if(data != null) {
                    KonyApplication.getLogger().log(0, TAG, "response contentLength = " + data.length);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "response is Empty ");
                }

                if(resHash != null){
                    KonyApplication.getLogger().log(0, TAG, "Checksum Byte array Length = " + resHash.length());
                } else {
                    KonyApplication.getLogger().log(0, TAG, "response Checksum is Empty ");
                }
                connection.integrityChecker.validateResponse(resHash, data, connection.getResponseHeader(connection.integrityChecker.getPassthroughHeaderName()));
            }
            resultTobeReturned = connection.buildResultMap();
        }
        // Element 0 is the body, a byte array or a String, or null when nothing was read. Element
        // 1 is the result map or null.
        return  new Object [] {res, resultTobeReturned};
    }

   @Override
     public final void cancel() {
      // Same as disconnect(), and unlike close() it leaves the activity registration in place.
      disconnect();
   }

    /**
     * This Function used to map all the output values from Http Connection to the result table
     * @return map of cookies, response code, url, headers and integrity status
     */
    private HashMap<String,Object> buildResultMap() {
        // Shared by the success and failure paths. "url" is always originalUrl, without the GET
        // query string. "headers" is added only when a connection exists, and "integrityStatus"
        // only when a checker is active.
        HashMap<String,Object> result = new HashMap<String, Object>();
        result.put("cookies", getCookieHeader());
        result.put("responsecode",getResponseCodeAsDouble());

        result.put("url", originalUrl);
        if(connection!=null){
            result.put("headers", getResponseHeaders());   
        }
        if(integrityChecker != null) {
            result.put("integrityStatus", integrityChecker.getValidationResult());
        }
        return result;
    }

    private HashMap<Object, Object> getResponseHeaders(){
        if(connection == null) return null;
        // One value is kept per header name: for a repeated header
        // HttpURLConnection.getHeaderField(name) returns the last value. The null key of the
        // status line is skipped.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if(headerFields != null){
            HashMap<Object, Object> headers = new HashMap<Object, Object>();
            for(String key : headerFields.keySet()){
                String value = key != null ? connection.getHeaderField(key) : null;
                if(key!=null){
                    headers.put(key, value);
                }
            }
            return headers;
        }else{
            return null;
        }
    }

    private String getResponseHeader(String key) {
        // Requires a non-null connection. processResponse calls it only after the connection has
        // been checked.
        return connection.getHeaderField(key);
    }

    /**
     * Gets any existing cookie set for this domain.
     * Returns ";" separated key-value pair string if found,
     * else null.
     */
    private String getCookieHeader() {
        // Returns the cookies whose domain equals cookieDomain exactly, ignoring case, as
        // "name=value" pairs separated by "; ". For example, a=1 and b=2 for host h give "a=1;
        // b=2". Null means no connection, no store cookies or no match.
        if (connection == null || KonyCookieSyncManager.openStore(originalUrl).getCookies() == null) {
            return null;
        }
        else {
            if(cookieDomain == null){
                return null;
            }
            StringBuffer cook = new StringBuffer();
            List<HttpCookie> cookies = KonyCookieSyncManager.openStore(originalUrl).getCookies();
            if(!cookies.isEmpty()){
                int size = cookies.size();

                for(int i=0;i<size;i++){
                    HttpCookie cookie = cookies.get(i);
                    String domain = cookie.getDomain();
                    if(domain != null && domain.equalsIgnoreCase(cookieDomain)){
                        cook.append(cookie.getName() + "=" + cookie.getValue());
                        if(i!=size-1){
                            cook.append("; ");
                        }
                    }
                }
                if(cook.length()>0){
                    return new String(cook);
                }
            }
        }
        return null;
    }

    public final boolean isDisconnected() {
        // True only after disconnect() has closed an existing connection on the handler thread. A
        // disconnect that was posted to the handler has not set it yet.
        return disconnected;
    }
    
    public final void applySslSettings() throws Exception{
        // Public key pinning applies only to HTTPS connections and only when pinning is enabled
        // globally. It must run after connect(), because server certificates can be read only from
        // an established connection.
        if (connection instanceof HttpsURLConnection){
            if (PublicKeyPinningManager.isPinningEnabled()){
                PublicKeyPinningManager myHttpsClient = new PublicKeyPinningManager();
                myHttpsClient.verifyPins((HttpsURLConnection)this.connection);
            }
        }
    }
}
