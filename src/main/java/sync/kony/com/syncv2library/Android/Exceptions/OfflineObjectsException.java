/*
 * Carries a numeric error code and a domain beside the message, so callers can branch on the code
 * instead of parsing text. userInfo is the only mutable part and stays null until setUserInfo is
 * called.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

/**
 * An offline-objects error: a code from SyncErrorCodes, its domain, a message and, where the
 * error is about several parts, a userInfo value that tells them (a map of per-service results).
 */
public class OfflineObjectsException extends Exception {
    private final int errorCode;
    private final String domain;
    /**
     * Neither constructor sets this field, so it is null unless setUserInfo is called after
     * construction.
     */
    private Object userInfo;

    public OfflineObjectsException(int errorCode, String domain, String message) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    /**
     * Keeps the underlying exception as the cause, as buildInsert does when it wraps a database
     * error.
     */
    public OfflineObjectsException(int errorCode, String domain, String message, Throwable cause) {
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

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }
}
