/*
 * Each status is a different single bit (2, 4 and 8), so several can be OR-ed into one mask and
 * tested separately.
 */
package sync.kony.com.syncv2library.Android.Binary;

/**
 * The download state of a binary column, as the bit that a binary-status query type sets.
 */
public enum BinaryStatus {
    Pending(2),
    Success(4),
    Errored(8);

    private final int queryStatus;

    BinaryStatus(int queryStatus) {
        this.queryStatus = queryStatus;
    }

    public int getQueryStatus() {
        return queryStatus;
    }
}
