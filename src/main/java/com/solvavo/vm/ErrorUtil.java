/*
 * Converts any throwable into a LuaError by walking its cause chain. The first LuaError found is
 * returned as it is; otherwise the deepest cause's message, or its toString when it has none,
 * becomes a generic error.
 */
package com.solvavo.vm;

/**
 * Turns any failure into the LuaError form that the error dialog shows.
 */
public final class ErrorUtil {
    /** The code of an error that carries none of its own. */
    public static final int GENERIC_ERROR = 1000;

    private ErrorUtil() {
    }

    public static LuaError toLuaError(Throwable t) {
        while (t != null) {
            if (t instanceof LuaError) {
                return (LuaError) t;
            }
            if (t.getCause() == null || t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        // Only a null argument reaches the fallback text. For example, a wrapper around an
        // IOException with message "gone" yields code 1000 and message "gone".
        String message = t == null ? "Unexpected error" : (t.getMessage() != null ? t.getMessage() : t.toString());
        return new LuaError(GENERIC_ERROR, "Error", message);
    }
}
