/*
 * Identifies the console persistor by its type code, which is the only thing it supplies.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LoggerConstants;

/**
 * Configuration of the console persistor (activation code 2): statements go to the device log,
 * tagged with their logger's name, as they are logged. It has no settings.
 */
public class ConsolePersistorConfig implements IPersistor {

    @Override
    public int getPersistorType() {
        return LoggerConstants.CONSOLE_LOG_PERSISTOR;
    }
}
