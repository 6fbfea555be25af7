/*
 * Converts loose values into the forms that sync storage and task error handling need: boolean
 * columns become "1" or "0" strings, and a task's error context becomes an OfflineObjectsException
 * or null.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

public class SyncUtils {

    /** A boolean column's value as stored: "1" for true (a Boolean, "true" or a non-zero number), else "0". */
    public static String convertBooleanFieldValueToString(Object value) {
        if (value instanceof Number) {
            // Any non-zero number counts, so 2 or 0.5 gives "1".
            return ((Number) value).doubleValue() != 0 ? "1" : "0";
        }
        String text = String.valueOf(value);
        // Anything else goes by its text: "TRUE" gives "1", while "yes" or a null value gives "0".
        return text.equalsIgnoreCase("true") || text.equals("1") ? "1" : "0";
    }

    /** The offline-objects error that a task raised (its error context's "error"), or null. */
    public static OfflineObjectsException getSyncExceptionFromTaskErrorContext(Map<String, Object> errorContext) {
        Object error = errorContext == null ? null : errorContext.get("error");
        return error instanceof OfflineObjectsException ? (OfflineObjectsException) error : null;
    }
}
