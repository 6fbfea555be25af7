package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

/**
 * The results of BinaryDataManager's calls; a caller overrides the one its call gives. Failures
 * carry an error context ("errorCode", "errorMessage").
 */
public abstract class BinaryDataHandler {

    public void onCreateTask(String blobID, boolean success, HashMap<String, Object> errorContext) {
    }

    public void onDownloadComplete(String blobID, boolean success, String filePath, HashMap<String, Object> errorContext) {
    }

    public void onDownloadPaused(String blobID, boolean success, HashMap<String, Object> context, HashMap<String, Object> errorContext) {
    }

    public void onDownloadCancelled(String blobID, boolean success, HashMap<String, Object> errorContext) {
    }

    public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> errorContext) {
    }

    public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> context, HashMap<String, Object> errorContext) {
    }
}
