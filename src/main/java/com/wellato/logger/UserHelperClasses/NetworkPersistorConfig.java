/*
 * Holds the network persistor's target URL and body size limit, both checked before they are kept.
 * NetworkPersistor reads them when it batches and posts statements.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;

/**
 * Configuration of the network persistor (activation code 4): the log-ingestion service's URL
 * that batches of statements are POSTed to, and the most bytes one request body carries.
 */
public class NetworkPersistorConfig implements IPersistor {

    private final String url;
    /**
     * Starts at the same default as the accumulator's bytes limit.
     */
    private int maxBufferSize = LoggerConstants.DEFAULT_SIZE_OF_LOGS_IN_MEMORY;

    public NetworkPersistorConfig(String url) throws LoggerException {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
            throw new LoggerException("Invalid log ingestion URL: " + url);
        this.url = url;
    }

    @Override
    public int getPersistorType() {
        return LoggerConstants.NETWORK_LOG_PERSISTOR;
    }

    public String getUrl() {
        return url;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    /*
        At least MIN_BUFFER_SIZE (100) bytes
    */
    public void setMaxBufferSize(int maxBufferSize) throws LoggerException {
        // A value below the minimum throws and leaves the current size unchanged.
        if (maxBufferSize < LoggerConstants.MIN_BUFFER_SIZE)
            throw new LoggerException("maxBufferSize must be at least " + LoggerConstants.MIN_BUFFER_SIZE);
        this.maxBufferSize = maxBufferSize;
    }
}
