/*
 * Performs one blocking HTTP GET for a route request and reports the outcome through the request's
 * callbacks. run flattens the request's parameter map into a query string on directionServiceUrl,
 * connects, and on status 200 reads the whole body into one string for onSuccess. Any other status
 * or any exception is mapped to a short message and passed to MapUtils.sendError when an
 * errorCallback is set. The connection and stream are released in finally whatever happened.
 */
package app.media;

import com.solvavo.android.KonyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Runs one directions request for its RouteRequest. The body goes to onSuccess; any failure
 * message goes to errorCallback.
 */
final class RouteSearchTask implements Runnable {
    /**
     * params, directionServiceUrl and both callbacks are read from this request during run.
     */
    private MapUtils.RouteRequest request;

    RouteSearchTask(MapUtils.RouteRequest argRequest) {
        this.request = argRequest;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        String errorMsg = null;

        try {
            Iterator iterator = this.request.params.entrySet().iterator();

            List params;
            String key;
            String valueText;
            // The update clause adds a pair only after the body has set key and valueText, giving
            // one pair per map entry in iteration order.
            for(params = new ArrayList(); iterator.hasNext(); params.add(new BasicNameValuePair(key, valueText))) {
                Map.Entry entry = (Map.Entry)iterator.next();
                key = entry.getKey().toString();
                Object value = entry.getValue();
                if (value instanceof String) {
                    valueText = (String)value;
                } else if (value instanceof StringBuffer) {
                    valueText = new String((StringBuffer)value);
                } else {
                    // A null value throws here, and the generic handler turns it into "Unknown
                    // Error".
                    valueText = value.toString();
                }
            }

            StringBuffer buffer = new StringBuffer(this.request.directionServiceUrl);
            // With no parameters the base URL is used unchanged.
            if (params.size() > 0) {
                buffer.append('?');
            }

            for(int i = 0; i < params.size(); ++i) {
                BasicNameValuePair param = (BasicNameValuePair)params.get(i);
                // Names and values are appended as they are, each pair followed by '&', so a
                // non-empty query ends with '&'.
                buffer.append(param.getName() + "=" + param.getValue() + "&");
            }

            String url = buffer.toString();
            KonyApplication.getLogger().log(0, MapUtils.TAG, url);
            urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
            urlConnection.setRequestMethod("GET");
            // Both timeouts are 180000 ms, three minutes; a connect or read timeout arrives as
            // SocketTimeoutException.
            urlConnection.setConnectTimeout(180000);
            urlConnection.setReadTimeout(180000);
            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            if (response == 200) {
                inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer routeDetails = new StringBuffer();

                String line;
                // readLine strips line terminators, so the body lines are joined with nothing
                // between them.
                while((line = reader.readLine()) != null) {
                    routeDetails.append(line);
                }

                String routeInfo = routeDetails.toString();
                // If onSuccess throws, the generic handler reports "Unknown Error", and the
                // finally block still closes the stream.
                this.request.onSuccess(routeInfo, null);
                reader.close();
            } else if (response >= 300 && response < 400) {
                errorMsg = "Service unavailable. Please try later";
            } else if (response >= 400 && response <= 500) {
                errorMsg = "Request Failed";
            } else if (response > 500) {
                errorMsg = "Service unavailable. Please try later";
            } else {
                errorMsg = "Unknown Error";
            }

            // errorMsg stays null after a 200, so a successful response never reaches the error
            // callback.
            if (this.request.errorCallback != null && errorMsg != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, errorMsg, this.request.errorCallback);
            }
        } catch (final ProtocolException e) {
            KonyApplication.getLogger().log(0, MapUtils.TAG, "Protocol Exception :: " + e.getMessage());
            if (this.request.errorCallback != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, "Request Failed", this.request.errorCallback);
            }
        } catch (final MalformedURLException e) {
            KonyApplication.getLogger().log(0, MapUtils.TAG, "Malformed URL Exception :: " + e.getMessage());
            if (this.request.errorCallback != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, "Invalid input url", this.request.errorCallback);
            }
        } catch (final SocketTimeoutException e) {
            KonyApplication.getLogger().log(0, MapUtils.TAG, "Socket Timeout Exception :: " + e.getMessage());
            if (this.request.errorCallback != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, "Cannot find host", this.request.errorCallback);
            }
        } catch (final IOException e) {
            KonyApplication.getLogger().log(0, MapUtils.TAG, "IOException :: " + e.getMessage());
            if (this.request.errorCallback != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, "Unknown Error while connecting", this.request.errorCallback);
            }
        } catch (final Exception e) {
            KonyApplication.getLogger().log(0, MapUtils.TAG, "Exception :: " + e.getMessage());
            if (this.request.errorCallback != null) {
                MapUtils.sendError(MapUtils.ERROR_CODE_UNKNOWN_FAILURE, "Unknown Error", this.request.errorCallback);
            }
        } finally {
            // Disconnect and close run on every path, including after an exception, and an
            // IOException here is only logged.
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final IOException e) {
                KonyApplication.getLogger().log(0, MapUtils.TAG, "IOExcep in finally :: " + e.getMessage());
            }

        }
    }
}
