/*
 * A checked exception that carries a numeric code and a domain text beside the message, which
 * callers copy over when they rethrow it as another exception type.
 */
package com.wellato.sdkcommons.Exceptions;

/**
 * A failure of the database helper or of a statement builder: its code (2000-2999), the domain
 * ("SDKCommonsDomain") and the message.
 */
public class KNYDatabaseException extends Exception {
    private final int errorCode;
    private final String domain;

    public KNYDatabaseException(int errorCode, String domain, String message) {
        this(errorCode, domain, message, null);
    }

    public KNYDatabaseException(int errorCode, String domain, String message, Throwable cause) {
        // Message and cause go to Exception, so getMessage and getCause report them unchanged.
        super(message, cause);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }
}
