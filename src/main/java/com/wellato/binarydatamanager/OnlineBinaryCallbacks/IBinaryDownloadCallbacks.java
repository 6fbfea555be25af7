/*
 * A listener for one online download. Every method gets the blob id and a context map; a file
 * download reports its progress as counts, while a stream hands over its data chunk by chunk.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

/**
 * The events of an online download, on the download's own thread.
 */
public interface IBinaryDownloadCallbacks {

    void onFileDownloadStarted(String blobID, HashMap<String, Object> context);

    /** A streamed download's next chunk. */
    void onStreamDownloadCompleted(String blobID, Chunk chunk, HashMap<String, Object> context);

    /** A file download's progress: the bytes so far and the file's size (-1 when unknown). */
    void onChunkDownloadCompleted(String blobID, int downloadedSize, int fileSize, HashMap<String, Object> context);

    /** The end of a download; path is the file written, null for a stream. */
    void onFileDownloadCompleted(String blobID, String path, HashMap<String, Object> context);

    /**
     * The exception carries its own error code and blob id alongside the message and cause.
     */
    void onDownloadFailure(String blobID, BinaryDataException exception, HashMap<String, Object> context);
}
