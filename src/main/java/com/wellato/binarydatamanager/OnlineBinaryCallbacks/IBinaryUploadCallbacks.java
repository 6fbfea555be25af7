/*
 * A listener for one online upload. It is told when the upload starts, after each chunk with that
 * chunk's byte range, on completion with a location URL, and on failure with the exception and any
 * HTTP response.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * The events of an online upload, on the upload's own thread.
 */
public interface IBinaryUploadCallbacks {

    void onBytesUploadStarted(String blobID, HashMap<String, Object> context);

    /** rangeUploaded is "first-last", the byte positions of the chunk just sent. */
    void onByteChunkUploadCompleted(String blobID, String rangeUploaded, HashMap<String, Object> context);

    void onBytesUploadCompleted(String blobID, String locationURL, HashMap<String, Object> context);

    /** response is the server's answer, or null when none came. */
    void onUploadFailure(String blobID, BinaryDataException exception, KNYHttpResponse response, HashMap<String, Object> context);
}
