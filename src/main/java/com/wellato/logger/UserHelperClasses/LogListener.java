package com.wellato.logger.UserHelperClasses;

/**
 * Native subscriber to the log stream, registered with KonyNativeFacade.subscribeLogListener.
 */
public interface LogListener {

    /**
     * Called for each statement that passes the log level check, on the logging thread.
     *
     * @param logStatement the formatted statement, e.g. "DEBUG [category] ... message"
     */
    void onLog(String logStatement);
}
