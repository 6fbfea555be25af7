/*
 * Ties each record action to its integer code and gives a reverse lookup from code to action.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * What is done to a record, with the code stored as konysyncchangetype in the original and
 * history tables. dontTrackIntermediateUpdates is an update kept as one change however often the
 * record changes; deferredAndDontTrackIntermediateUpdates is a change held back from upload.
 */
public enum SDKObjectRecordAction {
    read(0),
    create(1),
    update(2),
    partialupdate(3),
    delete(4),
    dontTrackIntermediateUpdates(5),
    deferredAndDontTrackIntermediateUpdates(6);

    private final int actionCode;

    SDKObjectRecordAction(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public static SDKObjectRecordAction fromActionCode(int actionCode) {
        for (SDKObjectRecordAction action : values()) {
            if (action.actionCode == actionCode) {
                return action;
            }
        }
        // Codes 0 to 6 are distinct, so at most one constant matches; any other code, such as 7 or
        // -1, gives null.
        return null;
    }
}
