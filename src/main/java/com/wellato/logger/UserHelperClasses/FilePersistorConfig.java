package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LoggerConstants;

/**
 * Configuration of the file persistor (activation code 1). Only a holder for now: no log file is
 * written yet, and the file settings (size, count, name prefix) are added with the file output.
 */
public class FilePersistorConfig implements IPersistor {

    public FilePersistorConfig() {
    }

    @Override
    public int getPersistorType() {
        return LoggerConstants.FILE_LOG_PERSISTOR;
    }
}
