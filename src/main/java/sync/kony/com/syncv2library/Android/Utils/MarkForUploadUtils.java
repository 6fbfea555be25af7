/*
 * Gives the change-type code that upload queries exclude. Only
 * deferredAndDontTrackIntermediateUpdates is held back, as a bare code that the caller quotes.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

public class MarkForUploadUtils {

    /** The change types held back from upload, for "konysyncchangetype NOT IN ('...')". */
    public static String getDeferredActionCodesAsString() {
        return String.valueOf(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates.getActionCode());
    }
}
