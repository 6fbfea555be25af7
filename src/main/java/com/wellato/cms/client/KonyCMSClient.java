/*
 * Checks the metrics address from the service document, then opens the metrics service with it.
 * The client's own params table is passed by reference, so the service reads the current values at
 * each send. setClientParams can be called before or after initialization, and a repeat call of
 * initWithServiceDoc replaces the service.
 */
package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * The client of the app's services, set up from its service document: the document's
 * "metricsUrl" (http or https) is where the metrics service sends its batches. The client params
 * go with each batch.
 */
public class KonyCMSClient {
    public static final String METRICS_URL_KEY = "metricsUrl";

    /**
     * Shared with MetricsService, which locks this same table while reading it; setClientParams
     * holds that lock while it clears and refills the table.
     */
    private final Hashtable<Object, Object> clientParams = new Hashtable<>();
    private MetricsService metricsService;

    public KonyCMSClient() {
    }

    public void initWithServiceDoc(Context context, String appKey, String appSecret, JSONObject serviceDoc) throws KonyCMSException {
        // A null document is treated like one without the key.
        String url = serviceDoc != null ? serviceDoc.optString(METRICS_URL_KEY, "") : "";
        URL metricsUrl;
        try {
            metricsUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new KonyCMSException(KonyCMSException.INVALID_URL_ERROR_MESSAGE, KonyCMSException.INVALID_URL_ERROR_CODE);
        }
        if (!metricsUrl.getProtocol().equals("http") && !metricsUrl.getProtocol().equals("https") || metricsUrl.getHost().isEmpty()) {
            throw new KonyCMSException(KonyCMSException.INVALID_URL_ERROR_MESSAGE, KonyCMSException.INVALID_URL_ERROR_CODE);
        }
        this.metricsService = MetricsService.open(context, metricsUrl, appKey, appSecret, clientParams);
    }

    /** Replaces the params that go with each batch. */
    public void setClientParams(Hashtable params) {
        synchronized (clientParams) {
            clientParams.clear();
            if (params != null) {
                for (Object entry : params.entrySet()) {
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                    clientParams.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** Null until initWithServiceDoc has succeeded. */
    public MetricsService getMetricsService() {
        return metricsService;
    }
}
