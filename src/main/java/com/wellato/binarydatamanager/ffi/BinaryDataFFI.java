/*
 * Bridges script-side calls into the binary data managers and turns their events back into calls
 * on script `Function` callbacks. Where a method takes `Hashtable` arguments, it copies them into
 * `HashMap`s. It then hands them to a singleton manager together with an anonymous callback
 * object. That object packs each event into one `Hashtable` and passes it as the only argument to
 * the matching `Function`. Online upload and download go through the online upload and download
 * managers, while task creation, start, pause, resume, cancel, path lookup, deletion and state
 * clearing go through `BinaryDataManager`. Exceptions thrown by any script callback are caught and
 * logged, so they never propagate back into the manager that raised the event.
 */
package com.wellato.binarydatamanager.ffi;

import android.content.Context;
import android.util.Base64;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.BinaryDataHandler;
import com.wellato.binarydatamanager.manager.BinaryDataManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryDownloadManager;
import com.wellato.binarydatamanager.manager.OnlineBinaryUploadManager;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * BinaryDataFFI provides the foreign interface implementations and public access methods to the BinaryDataManager
 *
 */
public class BinaryDataFFI {
    /**
     * Shared Android context for every call in this class, seeded from the application context
     * when the class loads. The online upload and download managers are handed it on each call,
     * not only once, so a later `setContext` takes effect for tasks started after it.
     */
    private static Context context = KonyMain.getAppContext();
    static {
        // Static initializers run in textual order, so the field above is already assigned when
        // this block pushes it into `BinaryDataManager`. Without this block, that manager would
        // have no context until `setContext` is called explicitly.
        BinaryDataManager.getInstance().setContext(context);
    }

    /**
     * Sets a default context for the SDK
     *
     * @param context   Android context used by the managers
     */
    public static void setContext(Context context) {
        // Both the static field and `BinaryDataManager` are updated, keeping them in step; the
        // online managers pick up the new value the next time an upload or download is started.
        BinaryDataFFI.context = context;
        BinaryDataManager.getInstance().setContext(BinaryDataFFI.context);
    }

    /**
     * Initiates an online binary upload of a file to upload service
     * 
     * @param uploadConfig                          Configuration for the upload
     * @param onFileUploadStartedCallback           Called when the upload is started
     * @param onFileChunkUploadCompletedCallback    Called when a chunk upload has completed
     * @param onFileUploadCompletedCallback         Called when the upload has completed
     * @param onFileUploadFailureCallback           Called when the upload fails
     * @param extraContext                          Extra context map to be maintained
     * @return the value returned by the upload manager for the created task
     */
    public static String uploadBinaryData(Hashtable<String, Object> uploadConfig, final Function onFileUploadStartedCallback,
            final Function onFileChunkUploadCompletedCallback, final Function onFileUploadCompletedCallback,
            final Function onFileUploadFailureCallback, Hashtable<String, Object> extraContext) {
        // The copy constructors throw `NullPointerException` on a null map, so `uploadConfig` and
        // `extraContext` must both be non-null. Working on a copy also means the `rawBytes`
        // rewrite below never alters the caller's `Hashtable`.
        HashMap<String, Object> config = new HashMap<String, Object>(uploadConfig);
        HashMap<String, Object> extraContextHashMap = new HashMap<String, Object>(extraContext);

        // Raw bytes passed as a Base64 string are decoded before upload
        if (config.containsKey("rawBytes")) {
            // Only a `String` value is rewritten; a value that is already a `byte[]` or any other
            // type is passed on unchanged. For example, the string `"AQID"` decodes to the three
            // bytes 1, 2, 3, which then replace the string under the same key.
            Object object = config.get("rawBytes");
            if (object instanceof String) {
                String returnString = (String) object;
                // Nothing in this method catches a decoding error, so input that is not valid
                // Base64 makes this call throw straight back to the caller before any upload task
                // is created.
                byte[] bytesArray = Base64.decode(returnString, Base64.DEFAULT);
                config.put("rawBytes", bytesArray);
            }
        }

        // Call on the OnlineUploadManager
        OnlineBinaryUploadManager uploadManager = OnlineBinaryUploadManager.getInstance();
        // Inside the anonymous callbacks below, `context` names the `HashMap` parameter of each
        // event, which shadows this static Android context; the context must therefore be handed
        // to the manager here, outside the callbacks.
        uploadManager.setContext(context);

        // The value returned by the upload manager is passed through unchanged. The four callback
        // methods below do no work of their own; each forwards its event arguments, plus the
        // matching script `Function`, to a helper.
        return uploadManager.createAndStartOnlineUploadTask(config, new IBinaryUploadCallbacks() {

            @Override
            public void onBytesUploadStarted(String blobID, HashMap<String, Object> context) {
                // The `Function` may be null here, because this method does not check any of the
                // upload callbacks before forwarding them.
                BinaryDataFFIHelper.executeFileUploadStartedCallback(onFileUploadStartedCallback, blobID, context);

            }

            @Override
            public void onByteChunkUploadCompleted(String blobID, String rangeUploaded,
                    HashMap<String, Object> context) {

                // `rangeUploaded` is forwarded as the manager reports it, with no parsing here.
                BinaryDataFFIHelper.executeFileUploadChunkCompletedCallback(onFileChunkUploadCompletedCallback, blobID,
                        rangeUploaded, context);

            }

            @Override
            public void onBytesUploadCompleted(String blobID, String locationURL,
                    HashMap<String, Object> context) {

                // `locationURL` comes from the upload manager and is forwarded without change.
                BinaryDataFFIHelper.executeFileUploadCompletedCallback(onFileUploadCompletedCallback, blobID,
                        locationURL, context);
            }

            @Override
            public void onUploadFailure(String blobID, BinaryDataException exception, KNYHttpResponse response,
                    HashMap<String, Object> context) {
                // Besides the exception, the HTTP response object from the upload manager is
                // forwarded, so the helper receives both the error and the response for one
                // failure.
                BinaryDataFFIHelper.executeFileUploadErrorCallback(onFileUploadFailureCallback, blobID, exception,
                        response, context);
            }
        }, extraContextHashMap);
    }

    /**
     * Initiates an online binary download of a file from download service
     * 
     * @param downloadInput                     Input parameters to query a binary file; the fileId key holds the blobId
     * @param isStream                          A boolean indicating if the query is for a stream
     * @param downloadConfig                    A hashtable of key value pairs for additional settings used for the binary file download
     * @param onFileDownloadStartedCallback     Called when the download is started
     * @param onChunkDownloadCompletedCallback  Called when a chunk of download has completed
     * @param onFileDownloadCompletedCallback   Called when the download has completed
     * @param onFileDownloadFailureCallback     Called if any error occurred while downloading the file
     * @param extraContext                      Extra context map to be maintained
     */
    public static void getBinaryData(final Hashtable<String, String> downloadInput, final boolean isStream, Hashtable<String, Object> downloadConfig,final Function onFileDownloadStartedCallback,
                                     final Function onChunkDownloadCompletedCallback, final Function onFileDownloadCompletedCallback, final Function onFileDownloadFailureCallback, final Hashtable<String, Object> extraContext) {
        // Declared outside the `try` so the `catch` block can fill it from `downloadInput` when it
        // reports a failure that happened before any task existed.
        String blobID = null;
        try {
            // Validation runs first and inside the `try`, so an invalid combination of config,
            // stream flag and callbacks is reported through the failure callback rather than
            // thrown to the caller. The same holds for the null-map copies below and for a
            // non-`String` `endpointUrl`, which would fail the cast.
            BinaryDataFFIHelper.validateInputsForFileDownload(downloadConfig, isStream, onChunkDownloadCompletedCallback, onFileDownloadCompletedCallback);

            // Copies are taken so that the manager works on maps the caller cannot change while
            // the download runs.
            HashMap<String, String> downloadInputHashMap = new HashMap<>(downloadInput);
            HashMap<String, Object> params = new HashMap<>(downloadConfig);

            // Declared `final` and passed to the manager as the task's extra context; it is a
            // separate map from `params`.
            final HashMap<String, Object> extraContextHashMap = new HashMap<>(extraContext);

            // The endpoint URL is read from the original config but written into the copy under
            // the key `URL`. The copy also keeps the `endpointUrl` entry. When the key is absent,
            // no `URL` entry is added.
            final String url = (String) downloadConfig.get("endpointUrl");
            if (url != null) {
                params.put("URL", url);
            }
            
            // Call on the OnlineDownloadManager
            OnlineBinaryDownloadManager onlineDownloadManager = OnlineBinaryDownloadManager.getInstance();
            onlineDownloadManager.setContext(context);
            // Returns nothing to the caller. Every result arrives later through the five callback
            // methods of this anonymous object, each of which checks its own script `Function` for
            // null and logs a warning instead of calling it.
            onlineDownloadManager.createAndStartOnlineDownloadTask(downloadInputHashMap, isStream, params,
                    new IBinaryDownloadCallbacks() {
                        @Override
                        public void onFileDownloadStarted(String blobID,
                                                          HashMap<String, Object> context) {
                            // `Hashtable` rejects null keys and values, so every value placed in
                            // `params` across these callbacks must be non-null.
                            if (onFileDownloadStartedCallback != null) {
                                Hashtable<String, Object> params = new Hashtable<String, Object>();	        			
                                BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadStartedCallback] Started download for blobID " + blobID);
                                params.put("BlobID", blobID);	        			
                                params.put("Context", context);
                                // Each script callback receives exactly one argument: the
                                // `Hashtable` built above. The `Context` key in it carries the
                                // task's context map from the manager event.
                                Object[] callbackInputs = { params };
                                // An exception from the script side is logged and swallowed, so
                                // the download manager's own flow continues regardless of what the
                                // callback does.
                                try {
                                    onFileDownloadStartedCallback.execute(callbackInputs);
                                } catch (Exception ex) {
                                    BinaryLogger.logError("[BinaryFFI - onFileDownloadStartedCallback] Error in invoking callback "+ex);
                                }
                            } else {
                                BinaryLogger.logWarning("[BinaryFFI - onFileDownloadStartedCallback] Callback not defined !");

                            }
                        }

                        @Override
                        public void onStreamDownloadCompleted(String blobID, Chunk chunk, HashMap<String, Object> context) {
                            // Stream downloads reuse the chunk callback. Here the payload carries
                            // the chunk bytes themselves as a Base64 string under `ChunkData`,
                            // rather than byte counts.
                            if (onChunkDownloadCompletedCallback != null) {
                                Hashtable<String, Object> params = new Hashtable<String, Object>();	        			
                                BinaryLogger.logDebug("[BinaryDataFFI - onStreamDownloadCompleted] Got a chunk for download with blobID " + blobID);
                                params.put("BlobID", blobID);	        			
                                // Bytes are encoded so they can cross into the script layer as
                                // text. Base64 output is four characters for every three input
                                // bytes, so a 3-byte chunk becomes a 4-character string.
                                params.put("ChunkData",Base64.encodeToString(chunk.getChunkBuffer(), Base64.DEFAULT));
                                params.put("Context", context);
                                Object[] callbackInputs = { params };
                                try {
                                    onChunkDownloadCompletedCallback.execute(callbackInputs);
                                } catch (Exception ex) {
                                    BinaryLogger.logError("[BinaryFFI - onStreamDownloadCompleted] Error in invoking callback "+ex);
                                }
                            }else {
                                BinaryLogger.logWarning("[BinaryFFI - onStreamDownloadCompleted] Callback not defined !");
                            }
                        }

                        @Override
                        public void onChunkDownloadCompleted(String blobID, int downloadedSize, int fileSize,
                                                             HashMap<String, Object> context) {

                            // Non-stream downloads report progress through the same script
                            // callback as stream chunks, so the script tells the two apart by
                            // which keys are present.
                            if (onChunkDownloadCompletedCallback != null) {
                                Hashtable<String, Object> params = new Hashtable<String, Object>();	        			
                                BinaryLogger.logDebug("[BinaryDataFFI - onChunkDownloadCompletedCallback] Got a chunk for download with blobID " + blobID);
                                params.put("BlobID", blobID);	        			
                                // The two counters are sent as reported. For example, a manager
                                // event of 512 downloaded bytes out of a 2048-byte file yields
                                // `TotalBytesDownloaded` 512 and `TotalFileSize` 2048, and the
                                // script can compute 25 percent from them.
                                params.put("TotalBytesDownloaded",downloadedSize);
                                params.put("TotalFileSize", fileSize);
                                params.put("Context", context);
                                Object[] callbackInputs = { params };
                                try {
                                    onChunkDownloadCompletedCallback.execute(callbackInputs);
                                } catch (Exception ex) {
                                    BinaryLogger.logError("[BinaryFFI - onChunkDownloadCompletedCallback] Error in invoking callback "+ex);
                                }
                            } else {
                                BinaryLogger.logWarning("[BinaryFFI - onChunkDownloadCompletedCallback] Callback not defined !");
                            }
                        }

                        @Override
                        public void onFileDownloadCompleted(String blobID, String path, HashMap<String, Object> context) {
                            // Only the completion `Function` is called here; for a stream
                            // download, the data has already been delivered chunk by chunk through
                            // the chunk callback.
                            if (onFileDownloadCompletedCallback != null) {
                                Hashtable<String, Object> params = new Hashtable<String, Object>();	        			
                                BinaryLogger.logDebug("[BinaryDataFFI - onFileDownloadCompletedCallback] Completed file download with blobID " + blobID);
                                params.put("BlobID", blobID);
                                // The path is added only when present, because `Hashtable.put`
                                // throws on a null value; a download without a saved file still
                                // reports completion with just `BlobID` and `Context`.
                                if (path != null) {
                                    params.put("FilePath",path);
                                }
                                params.put("Context", context);
                                Object[] callbackInputs = { params };
                                try {
                                    onFileDownloadCompletedCallback.execute(callbackInputs);
                                } catch (Exception ex) {
                                    BinaryLogger.logError("[BinaryFFI - onFileDownloadCompletedCallback] Error in invoking callback "+ex);
                                }
                            }else {
                                BinaryLogger.logWarning("[BinaryFFI - onFileDownloadCompletedCallback] Callback not defined !");
                            }
                        }

                        @Override
                        public void onDownloadFailure(String blobID, BinaryDataException exception,
                                                      HashMap<String, Object> context) {
                            // Failures raised by the manager after the task has started arrive
                            // here, while failures before that point are handled in the outer
                            // `catch` below.
                            if (onFileDownloadFailureCallback != null) {	        			
                                Hashtable<String, Object> params = new Hashtable<String, Object>();	        			
                                BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobID);
                                params.put("BlobID", blobID);	        			
                                // The exception is converted by the helper into the value stored
                                // under `Error`, so the script receives that converted value, not
                                // the Java exception object.
                                params.put("Error",  BinaryDataFFIHelper.getErrorContextFromException(exception));
                                params.put("Context", context);
                                Object[] callbackInputs = { params };
                                try {
                                    onFileDownloadFailureCallback.execute(callbackInputs);
                                } catch (Exception ex) {
                                    BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback "+ex);
                                }
                            }else {
                                BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
                            }
                        }
                    }, extraContextHashMap);
        } catch (Exception ex) {
            // Reached when validation, map copying, the URL cast or task creation throws. The
            // failure callback still receives the same `BlobID`, `Error` and `Context` keys that a
            // manager-reported failure uses.
            if (onFileDownloadFailureCallback != null) {
                Hashtable<String, Object> params = new Hashtable<String, Object>();

                // No task exists yet, so the identifier is recovered from the caller's `fileId`
                // input, if one was given.
                if (downloadInput.containsKey("fileId")) {
                    blobID = downloadInput.get("fileId");
                }
                BinaryLogger.logError("[BinaryDataFFI - onFileDownloadFailureCallback] Error in file download with blobID " + blobID);

                // Guarded because `Hashtable.put` rejects null, which would throw inside this
                // `catch` and escape to the caller.
                if (blobID != null) {
                    params.put("BlobID", blobID);
                }
                // The caught exception is wrapped in a `BinaryDataException` carrying the fixed
                // code 6002, its message and the identifier, which may be null. It then goes
                // through the same helper as manager-reported errors, so both paths produce the
                // same `Error` shape.
                params.put("Error",  BinaryDataFFIHelper.getErrorContextFromException(new BinaryDataException(6002, ex.getMessage(), ex, blobID)));
                // The payload's `Context` here is the caller's `downloadInput` table, since no
                // extra-context copy may have been made before the failure.
                params.put("Context", downloadInput);
                Object[] callbackInputs = { params };
                try {
                    onFileDownloadFailureCallback.execute(callbackInputs);
                } catch (Exception e) {
                    BinaryLogger.logError("[BinaryFFI - onFileDownloadFailureCallback] Error in invoking callback "+e);
                }
            }else {
                BinaryLogger.logWarning("[BinaryFFI - onFileDownloadFailureCallback] Callback not defined !");
            }
        }
    }

    /**
     * Create a task for binary data download, on a particular row, by conforming to source configuration inputs
     *
     * @param dbName        Database Name
     * @param tableName     Binary Table Name
     * @param column        Binary Column Name
     * @param columnValue   Keys associated with the Binary Column Row
     * @param config        (Optional) Table should have additional columns corresponding to the key values in this map
     * @param creatClosures To be called when the task for the supplied input has been created
     * @param errorClosures To be called when the task can't be created for the supplied input
     */
    public static void createTask(String dbName, String tableName, String column, Hashtable<String, String> columnValue,
                                      Hashtable<String, Object> config, final Function creatClosures, final Function errorClosures) {
        // The copy constructors require both `columnValue` and `config` to be non-null; the debug
        // line below logs the copied key map.
        HashMap<String, String> columnValueHashMap = new HashMap<>(columnValue);
        HashMap<String, Object> configHashMap = new HashMap<>(config);
        BinaryLogger.logDebug(String.format("[BinaryDataFFI - createTask] Creating downloadTask for %s tablename %s with binaryColName %s with primary keys %s ",dbName,tableName,column,columnValueHashMap));
        // The result arrives asynchronously through `onCreateTask`. On success the script receives
        // only `BlobID`, which is the identifier the start, pause, resume and cancel methods below
        // take.
        BinaryDataManager.getInstance().createTask(dbName, tableName, column, columnValueHashMap, configHashMap, new BinaryDataHandler() {
			
			@Override
			public void onCreateTask(String blobID, boolean success, HashMap<String, Object> errorContext) {

                // Created before the branch and filled differently by each side, so the success
                // payload and the error payload never share keys.
                Hashtable<String, Object> params = new Hashtable<String, Object>();
				if (success) {
					BinaryLogger.logDebug("[BinaryDataFFI - createTask] Created task with blobID " + blobID);
					params.put("BlobID", blobID);
					Object[] callbackInputs = { params };
					try {
						// A null closure is skipped silently here, unlike the download callbacks
						// above, which log a warning when a callback is missing.
						if (creatClosures != null) {
							creatClosures.execute(callbackInputs);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking successCallback "+e);
					}
				}else {
					// On failure the payload is exactly the manager's error context entries, with
					// no `BlobID` added; a null key or value among them makes `putAll` throw,
					// because the target is a `Hashtable`.
					params.putAll(errorContext);
					BinaryLogger.logError("[BinaryDataFFI - createTask] error in creating task "+errorContext);
					Object[] callbackInputs = { params };
					try {
						if (errorClosures != null) {
							errorClosures.execute(callbackInputs);
						}
					} catch (Exception e) {
						BinaryLogger.logError("[BinaryFFI - createTask] Error in invoking errorCallback "+e);
					}
				}
			}
		});
    }

    /**
     * Starts the download of binary file, for which the download task has been created
     *
     * @param blobId          The unique identifier returned by the SDK
     * @param creatClosures   To be called when the download has completed
     * @param errorClosures   To be called when the download fails
     */
    public static void startDownload(String blobId,final Function creatClosures, final Function errorClosures) {
        // The handler runs once the download started here finishes or fails, not when it begins.
        BinaryDataManager.getInstance().startDownload(blobId, new BinaryDataHandler() {

            @Override
            public void onDownloadComplete(String blobID, boolean success, String filePath, HashMap<String, Object> errorContext) {
                BinaryLogger.logDebug("[BinaryDataFFI - startDownload] onDownloadComplete invoked for "+blobID);
                Object[] callbackInputs = new Object[1];
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                // `BlobID` is put before either branch, so both the success and the error payloads
                // carry it.
                params.put("BlobID", blobID);

                // On success the payload is `BlobID` plus `FilePath`, which must be non-null for
                // `Hashtable.put` to accept it.
                if (success) {
                    BinaryLogger.logInfo("[BinaryDataFFI - startDownload] filePath saved is " + filePath);
                    params.put("FilePath", filePath);
                    callbackInputs[0] = params;
                    try {
                        if (creatClosures != null) {
                            creatClosures.execute(callbackInputs);
                        }
                    } catch (Exception e) {
                        BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking successCallback "+e);
                    }
                }else {
                    // Error entries are merged after `BlobID`, so a `BlobID` key inside
                    // `errorContext` would replace the one set above.
                    params.putAll(errorContext);
                    callbackInputs[0] = params;
                    try {
                        if (errorClosures != null) {
                            errorClosures.execute(callbackInputs);
                        }
                    } catch (Exception ex) {
                        BinaryLogger.logError("[BinaryFFI - startDownload] Error in invoking errorCallback "+ex);
                    }

                }
            }
        });
    }

    /**
     * Pauses ongoing downloads
     *
     * @param blobId          The unique identifier returned by the SDK
     * @param creatClosures   To be called when the download has been paused
     * @param errorClosures   To be called when the download can't be paused
     */
    public static void pauseDownload(String blobId,final Function creatClosures, final Function errorClosures) {
        BinaryLogger.logTrace("[BinaryDataFFI - pauseDownload] Entered pauseDownload for blobId "+blobId);
        // Success and failure both report through `onDownloadPaused`; the success payload includes
        // whatever output context the manager returns for the paused task.
        BinaryDataManager.getInstance().pauseDownload(blobId, new BinaryDataHandler() {
			
			@Override
			public void onDownloadPaused(String blobID, boolean success, HashMap<String, Object> context,
					HashMap<String, Object> errorContext) {
				BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] onDownloadPaused invoked for "+blobID);
	            BinaryLogger.logInfo("[BinaryDataFFI - pauseDownload] outputContext "+context + " errorContext "+errorContext);
	            Object[] callbackInputs = new Object[1];
	            Hashtable<String, Object> params = new Hashtable<String, Object>();
	            params.put("BlobID", blobID);

	            if (success) {
	                // The manager's output context entries are merged after `BlobID`, so the
	                // script receives `BlobID` together with every entry of `context`.
	                params.putAll(context);
	                callbackInputs[0] = params;
	                try {
	                    if (creatClosures != null) {
	                        creatClosures.execute(callbackInputs);
	                    }
	                } catch (Exception e) {
	                    BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking successCallback "+e);
	                }
	            }else {
	                // The failure payload is `BlobID` plus the error context entries, which
	                // follows the same pattern as `startDownload`.
	                params.putAll(errorContext);
	                callbackInputs[0] = params;
	                try {
	                    if (errorClosures != null) {
	                        errorClosures.execute(callbackInputs);
	                    }
	                } catch (Exception ex) {
	                    BinaryLogger.logError("[BinaryFFI - pauseDownload] Error in invoking errorCallback "+ex);
	                }
	            }
				
			}
		});
    }

    /**
     * Resume a paused download
     *
     * @param blobId          The unique identifier returned by the SDK
     * @param creatClosures   To be called when the download has completed
     * @param errorClosures   To be called when the download fails
     */
    public static void resumeDownload(String blobId,final Function creatClosures, final Function errorClosures) {
        // Resuming reports through `onDownloadComplete`, so the closures fire when the resumed
        // download finishes, not when it restarts.
        BinaryDataManager.getInstance().resumeDownload(blobId, new BinaryDataHandler() {
            @Override
            public void onDownloadComplete(String blobID, boolean success, String filePath, HashMap<String, Object> errorContext) {
                BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] onDownloadComplete invoked for " + blobID);
                Object[] callbackInputs = new Object[1];
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("BlobID", blobID);
                // Logged before the branch, so a failed resume also logs its file path, which may
                // be null.
                BinaryLogger.logDebug("[BinaryDataFFI - resumeDownload] filePath saved is " + filePath);

                if (success) {
                    params.put("FilePath", filePath);
                    callbackInputs[0] = params;
                    try {
                        if (creatClosures != null) {
                            creatClosures.execute(callbackInputs);
                        }
                    } catch (Exception e) {
                        BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking successCallback " + e);
                    }
                }else {
                    params.putAll(errorContext);
                    callbackInputs[0] = params;
                    try {
                        if (errorClosures != null) {
                            errorClosures.execute(callbackInputs);
                        }
                    } catch (Exception ex) {
                        BinaryLogger.logError("[BinaryFFI - resumeDownload] Error in invoking errorCallback " + ex);
                    }

                }
            }
        });
    }

    /**
     * Cancels a download
     *
     * @param blobId          The unique identifier returned by the SDK
     * @param creatClosures   To be called when the download has been cancelled
     * @param errorClosures   To be called when the download can't be cancelled
     */
    public static void cancelDownload(String blobId,final Function creatClosures, final Function errorClosures) {
        // Cancellation is carried out by the manager's `stopDownload`; its outcome comes back
        // through `onDownloadCancelled`.
        BinaryDataManager.getInstance().stopDownload(blobId, new BinaryDataHandler() {
			
			@Override
			public void onDownloadCancelled(String blobID, boolean success, HashMap<String, Object> errorContext) {
				 BinaryLogger.logDebug("[BinaryDataFFI - cancelDownload] onDownloadComplete invoked for "+blobID);
		            Object[] callbackInputs = new Object[1];
		            Hashtable<String, Object> params = new Hashtable<String, Object>();
		            params.put("BlobID", blobID);

		            if (success) {
		                // A successful cancel reports only `BlobID`; no file path or output
		                // context is included.
		                callbackInputs[0] = params;
		                try {
		                    if (creatClosures != null) {
		                        creatClosures.execute(callbackInputs);
		                    }
		                } catch (Exception e) {
		                    BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking successCallback "+e);
		                }
		            }else {
		                // A failed cancel merges the manager's error context into the payload
		                // alongside `BlobID`.
		                params.putAll(errorContext);
		                callbackInputs[0] = params;
		                try {
		                    if (errorClosures != null) {
		                        errorClosures.execute(callbackInputs);
		                    }
		                } catch (Exception ex) {
		                    BinaryLogger.logError("[BinaryFFI - cancelDownload] Error in invoking errorCallback "+ex);
		                }
		            }
				
			}
		});		
    }

    /**
     * Fetches the file path of binary data from database 
     *
     * @param dbName            Database Name
     * @param tableName         Binary Table Name
     * @param column            Binary Column Name
     * @param columnValues      Keys associated with the Binary Column Row
     * @param creatClosures     Success closure
     * @param errorClosures     Failure closure
     */
    public static void getBinaryDataFilePath(String dbName, String tableName, String column, Hashtable<String, String> columnValues, final Function creatClosures, final Function errorClosures) {
        // Only the key values are copied; this lookup takes no extra config map, unlike
        // `createTask` and `deleteBinaryObject`.
        HashMap<String, String> columnHashMap = new HashMap<>(columnValues);

        BinaryLogger.logInfo(String.format("[BinaryDataFFI - getBinaryDataFilePath] getBinaryDataFilePath for %s tablename %s with binaryColName %s with primary keys %s ",dbName,tableName,column,columnHashMap));
        // The path is fetched from the manager by database, table, column and row keys rather than
        // by blob ID, so no `BlobID` appears in either payload.
        BinaryDataManager.getInstance().getBinaryDataFilePath(dbName, tableName, column, columnHashMap, new BinaryDataHandler() {

            @Override
            public void onFilePathReceived(boolean success, String filePath, HashMap<String, Object> errorContext) {

                Object[] callbackInputs = new Object[1];
                Hashtable<String, Object> params = new Hashtable<String, Object>();

                if (success) {
                    params.put("FilePath", filePath);
                    callbackInputs[0] = params;
                    try {
                        if (creatClosures != null) {
                            creatClosures.execute(callbackInputs);
                        }
                    } catch (Exception e) {
                        BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking successCallback "+e);
                    }
                }else {
                    // The payload is replaced by a fresh copy of the error context rather than
                    // merged into, so the error callback receives only the manager's error
                    // entries. A null `errorContext` would make this copy throw.
                    params = new Hashtable<>(errorContext);
                    callbackInputs[0] = params;
                    try {
                        if (errorClosures != null) {
                            errorClosures.execute(callbackInputs);
                        }
                    } catch (Exception ex) {
                        BinaryLogger.logError("[BinaryFFI - getBinaryDataFilePath] Error in invoking errorCallback "+ex);
                    }
                }
            }
        });
    }

    /**
     * Clears the state held by the BinaryDataManager
     */
    public static void clearBinaryDataManagerState() {

        BinaryLogger.logInfo("[BinaryDataFFI - clearBinaryDataManagerState] Clearning BinaryDataManager state. ");
        // Delegates directly to the manager, with no callback and no context handling here.
        BinaryDataManager.getInstance().clearBinaryDataManagerState();
    }

    /**
     * Deletes the blob saved for the particular record
     *
     * @param db                Database Name
     * @param tableName         Binary Table Name
     * @param binaryColumnName  Binary Column Name
     * @param columnValues      Keys associated with the Binary Column Row
     * @param config            (Optional) Table should have additional columns corresponding to the key values in this map. Otherwise, this key shall be ignored
     * @param successCallback   Success closure
     * @param failureCallback   Failure closure
     */
    public static void deleteBinaryObject(String db, String tableName, String binaryColumnName,
                                                Hashtable<String, String> columnValues, Hashtable<String, Object> config,
                                                final Function successCallback, final Function failureCallback) {
        // Both maps must be non-null for the copy constructors; the copies are what the manager
        // and the debug log receive.
        HashMap<String, Object> configHashMap = new HashMap<>(config);
        HashMap<String, String> columnValuesHashMap = new HashMap<>(columnValues);

        BinaryLogger.logDebug(String.format("[BinaryDataFFI - deleteBinaryObject] delete binary for %s tablename %s with binaryColName %s with primary keys %s ",db,tableName,binaryColumnName,columnValuesHashMap));
        // The outcome arrives through `onBinaryDeleteComplete`, which passes either the manager's
        // output context or its error context to the matching script callback.
        BinaryDataManager.getInstance().deleteBinaryObject(db, tableName, binaryColumnName, columnValuesHashMap, configHashMap, new BinaryDataHandler() {
			
			@Override
			public void onBinaryDeleteComplete(boolean success, HashMap<String, Object> context,
					HashMap<String, Object> errorContext) {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
		        Object[] callbackInputs = new Object[1];
		        BinaryLogger.logInfo("[BinaryDataFFI deleteBinaryObject] onBinaryDeleteComplete with output "+context + " and error "+errorContext);
		        if (success) {
		            // The success payload consists only of the manager's output context entries;
		            // no `BlobID` is added, because this call identifies the row by its key
		            // values.
		            params.putAll(context);
		            callbackInputs[0] = params;
		            try {
		            	if (successCallback != null) {
		            		successCallback.execute(callbackInputs);
		            	}
		            } catch (Exception e) {
		                BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking successCallback "+e);
		            }
		        }else {
		            // The failure payload is the error context entries alone; a null closure means
		            // the failure is only visible in the log line above.
		            params.putAll(errorContext);
		            callbackInputs[0] = params;
		            try {
		            	if (failureCallback != null) {
		            		failureCallback.execute(callbackInputs);		            		
		            	}
		            } catch (Exception ex) {
		                BinaryLogger.logError("[BinaryFFI - deleteBinaryObject] Error in invoking errorCallback "+ex);
		            }
		        }
				
			}
		});
    }
}
