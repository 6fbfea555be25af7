/*
 * Holds the fixed checksum taken from a record's values and a flag that the ORM managers set when
 * a change must not be uploaded. The flag starts false.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

/**
 * What a record carries beside its values: the server's hash of it (konysynchashsum) and whether
 * its change is held back from upload.
 */
public class SDKObjectRecordMetadata {
    private final String checkSum;
    /**
     * Set to true by KSBaseORMManager.markSDKRecordAsDeferredFromUpload; getCommonMetaInfo then
     * writes the deferred change type for the record.
     */
    private boolean deferredFromUpload;

    public SDKObjectRecordMetadata(String checkSum) {
        this.checkSum = checkSum;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public boolean isDeferredFromUpload() {
        return deferredFromUpload;
    }

    public void setDeferredFromUpload(boolean deferredFromUpload) {
        this.deferredFromUpload = deferredFromUpload;
    }
}
