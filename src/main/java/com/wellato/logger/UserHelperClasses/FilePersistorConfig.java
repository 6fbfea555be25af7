/*
 * Holds file persistor settings, each validated when set and starting from the defaults below.
 * FilePersistor reads the prefix, size and count on each write.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LoggerException.LoggerException;

/**
 * Configuration of the file persistor (activation code 1): log files named PREFIX_N.log in the
 * app's logs folder, each at most maxFileSize bytes, of which the newest maxNumberOfLogFiles are
 * kept.
 */
public class FilePersistorConfig implements IPersistor {

    /*
        How many log files are kept when the config does not say
    */
    public static final int DEFAULT_MAX_NUMBER_OF_LOG_FILES = 5;

    /**
     * These start at the defaults, so a config with no setters called is already usable.
     */
    private int maxFileSize = LoggerConstants.DEFAULT_MAX_LOGFILE_SIZE_BYTES;
    private int maxNumberOfLogFiles = DEFAULT_MAX_NUMBER_OF_LOG_FILES;
    private String logFileNamePrefix = LoggerConstants.DEFAULT_LOG_FILENAME;

    public FilePersistorConfig() {
    }

    @Override
    public int getPersistorType() {
        return LoggerConstants.FILE_LOG_PERSISTOR;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    /*
        At least DEFAULT_MIN_LOGFILE_SIZE_BYTES (1024)
    */
    public void setMaxFileSize(int maxFileSize) throws LoggerException {
        // A rejected value throws and leaves the previous value in place; the same holds for the
        // other setters.
        if (maxFileSize < LoggerConstants.DEFAULT_MIN_LOGFILE_SIZE_BYTES)
            throw new LoggerException("maxFileSize must be at least " + LoggerConstants.DEFAULT_MIN_LOGFILE_SIZE_BYTES);
        this.maxFileSize = maxFileSize;
    }

    public int getMaxNumberOfLogFiles() {
        return maxNumberOfLogFiles;
    }

    public void setMaxNumberOfLogFiles(int maxNumberOfLogFiles) throws LoggerException {
        // A count below the minimum throws before anything is stored.
        if (maxNumberOfLogFiles < LoggerConstants.DEFAULT_MIN_NUMBER_LOGFILES)
            throw new LoggerException("maxNumberOfLogFiles must be at least " + LoggerConstants.DEFAULT_MIN_NUMBER_LOGFILES);
        this.maxNumberOfLogFiles = maxNumberOfLogFiles;
    }

    public String getLogFileNamePrefix() {
        return logFileNamePrefix;
    }

    /*
        A non-empty name of at most DEFAULT_MAX_LOGFILE_PREFIX_LENGTH (15) characters
    */
    public void setLogFileNamePrefix(String logFileNamePrefix) throws LoggerException {
        // Null, empty, overlong or slash-containing names are rejected; a slash would place files
        // in a subfolder that the file persistor's listing would not find.
        if (logFileNamePrefix == null || logFileNamePrefix.isEmpty()
                || logFileNamePrefix.length() > LoggerConstants.DEFAULT_MAX_LOGFILE_PREFIX_LENGTH
                || logFileNamePrefix.contains(LoggerConstants.FORWARD_SLASH))
            throw new LoggerException("Invalid logFileNamePrefix: " + logFileNamePrefix);
        this.logFileNamePrefix = logFileNamePrefix;
    }
}
