/*
 * A checked exception that carries a numeric error code and a blob id alongside the usual message
 * and cause; both are fixed at construction, and blobId may be whatever the thrower passed,
 * including null.
 */
package com.wellato.binarydatamanager.exception;

/**
 * A failure of a binary data call: its code, message and cause, and the blob (or the part of the
 * SDK) it concerns.
 */
public class BinaryDataException extends Exception {
    private final int errorCode;
    private final String blobId;

    public BinaryDataException(int errorCode, String message, Throwable cause, String blobId) {
        super(message, cause);
        this.errorCode = errorCode;
        this.blobId = blobId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getBlobId() {
        return blobId;
    }
}
