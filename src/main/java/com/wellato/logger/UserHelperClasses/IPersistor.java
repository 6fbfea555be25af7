package com.wellato.logger.UserHelperClasses;

/**
 * Configuration of one persistor (file, console or network) handed to
 * KonyNativeFacade.setPersisterConfig.
 */
public interface IPersistor {

    /**
     * @return the persistor's activation code, one of LoggerConstants.FILE_LOG_PERSISTOR,
     *         CONSOLE_LOG_PERSISTOR or NETWORK_LOG_PERSISTOR
     */
    int getPersistorType();
}
