package com.wellato.logger.UserHelperClasses;

import java.util.List;

/**
 * Logger configuration passed to KonyNativeFacade.setConfig: the persistor configs to apply, in
 * order.
 */
public class LoggerConfig {

    private List<IPersistor> persistorList;

    public LoggerConfig(List<IPersistor> persistorList) {
        this.persistorList = persistorList;
    }

    public List<IPersistor> getPersistorList() {
        return this.persistorList;
    }
}
