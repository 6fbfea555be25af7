package com.wellato.binarydatamanager.ffi;

import com.solvavo.vm.Function;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Turns the upload events into the tables the script callbacks get, checks the inputs of a
 * download, and gives an exception as an error table ("errorCode", "errorMessage").
 */
public class BinaryDataFFIHelper {

    static void executeFileUploadStartedCallback(Function callback, String blobID, HashMap<String, Object> context) {
        Hashtable<String, Object> params = params(blobID, context);
        execute("onFileUploadStartedCallback", callback, params);
    }

    static void executeFileUploadChunkCompletedCallback(Function callback, String blobID, String rangeUploaded, HashMap<String, Object> context) {
        Hashtable<String, Object> params = params(blobID, context);
        if (rangeUploaded != null) {
            params.put("RangeUploaded", rangeUploaded);
        }
        execute("onFileChunkUploadCompletedCallback", callback, params);
    }

    static void executeFileUploadCompletedCallback(Function callback, String blobID, String locationURL, HashMap<String, Object> context) {
        Hashtable<String, Object> params = params(blobID, context);
        if (locationURL != null) {
            params.put("LocationURL", locationURL);
        }
        execute("onFileUploadCompletedCallback", callback, params);
    }

    static void executeFileUploadErrorCallback(Function callback, String blobID, BinaryDataException exception, KNYHttpResponse response, HashMap<String, Object> context) {
        Hashtable<String, Object> params = params(blobID, context);
        params.put("Error", getErrorContextFromException(exception));
        if (response != null) {
            params.put("HttpStatusCode", response.getStatusCode());
            if (response.getResponseBody() != null) {
                params.put("HttpResponse", response.getResponseBody());
            }
        }
        execute("onFileUploadFailureCallback", callback, params);
    }

    /**
     * A download needs its configuration with an endpointUrl, and the callback its kind reports
     * through: the chunk callback for a stream, the completion callback for a file.
     */
    static void validateInputsForFileDownload(Hashtable<String, Object> downloadConfig, boolean isStream, Function onChunkDownloadCompletedCallback, Function onFileDownloadCompletedCallback) throws BinaryDataException {
        if (downloadConfig == null || !(downloadConfig.get("endpointUrl") instanceof String) || ((String) downloadConfig.get("endpointUrl")).isEmpty()) {
            throw new BinaryDataException(6001, "Invalid download configuration: endpointUrl is missing", null, null);
        }
        if (isStream && onChunkDownloadCompletedCallback == null) {
            throw new BinaryDataException(6001, "A stream download needs the chunk download completed callback", null, null);
        }
        if (!isStream && onFileDownloadCompletedCallback == null) {
            throw new BinaryDataException(6001, "A file download needs the file download completed callback", null, null);
        }
    }

    public static HashMap<String, Object> getErrorContextFromException(BinaryDataException exception) {
        HashMap<String, Object> error = new HashMap<>(4);
        error.put("errorCode", exception.getErrorCode());
        error.put("errorMessage", String.valueOf(exception.getMessage()));
        return error;
    }

    private static Hashtable<String, Object> params(String blobID, HashMap<String, Object> context) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (blobID != null) {
            params.put("BlobID", blobID);
        }
        if (context != null) {
            params.put("Context", context);
        }
        return params;
    }

    private static void execute(String name, Function callback, Hashtable<String, Object> params) {
        if (callback == null) {
            BinaryLogger.logWarning("[BinaryFFI - " + name + "] Callback not defined !");
            return;
        }
        try {
            callback.execute(new Object[]{params});
        } catch (Exception ex) {
            BinaryLogger.logError("[BinaryFFI - " + name + "] Error in invoking callback " + ex);
        }
    }
}
