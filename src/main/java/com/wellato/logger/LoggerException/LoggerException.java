/*
 * Carries a message describing a rejected argument or state; it has no cause or code of its own.
 */
package com.wellato.logger.LoggerException;

/**
 * Checked exception thrown by the logger core for invalid arguments or states; the facades catch
 * it and hand it to LoggerUtils.handleException.
 */
public class LoggerException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoggerException(String message) {
        super(message);
    }
}
