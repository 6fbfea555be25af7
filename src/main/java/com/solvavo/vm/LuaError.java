/*
 * Unchecked, so library code can throw it from any method. The VM turns it into a JS Error whose
 * message, name and code come from the three getters.
 */
package com.solvavo.vm;

/**
 * An error raised by native code into the script: the VM throws it into JS as an exception that
 * carries its code, name and message.
 */
public class LuaError extends RuntimeException {
    private final int errorCode;
    private final String errorName;
    private final String errorMessage;

    public LuaError(int code, String name, String message) {
        super(message);
        this.errorCode = code;
        this.errorName = name;
        this.errorMessage = message;
    }

    /**
     * The argument order is reversed here: message first, code second. The name is always "Error".
     */
    public LuaError(String message, int code) {
        this(code, "Error", message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
