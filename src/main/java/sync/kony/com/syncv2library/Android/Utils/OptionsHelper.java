/*
 * Validates and normalizes the option maps that callers pass in for sync sessions, binary
 * downloads, binary status queries and primary-key lookups. Several methods rewrite the caller's
 * map in place: batch sizes become Integers or fall back to 500 for download and 50 for upload,
 * the legacy "BatchSize" key is moved to "downloadBatchSize", and "syncMode" is lowercased or set
 * to "parallel". Input that cannot be defaulted raises OfflineObjectsException with a numeric
 * code, and every branch logs through SyncLogger. validateSyncConfigPolicy picks the upload and
 * download validators by "syncType". The binary status check runs from the options map to the
 * column and then the query type, and primary-key checks run from presence and type down to a
 * per-attribute check in isValidAttribute.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Binary.BinaryStatus;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Every member is static and the class keeps no instance state; TAG is its only field.
 */
public class OptionsHelper {
    /**
     * Fully qualified class name used as the prefix of most log tags below;
     * validateSyncConfigPolicy logs under its bare method name instead.
     */
    private static final String TAG = OptionsHelper.class.getName();

    /**
     * Uppercases the text and resolves it with valueOf, falling back to FALSE; for example "false"
     * becomes "FALSE" and matches the FALSE constant.
     */
    public static StatsOptionsConstants sendSyncStatsInResponse(String getSyncString) {
        StatsOptionsConstants statsOptionsConstants =  StatsOptionsConstants.FALSE;
        try {
            // A null input makes toUpperCase throw NullPointerException and a name with no
            // matching constant makes valueOf throw IllegalArgumentException; both are
            // RuntimeExceptions, are caught below, and leave the initial FALSE in place.
            statsOptionsConstants = StatsOptionsConstants.valueOf(getSyncString.toUpperCase());
        } catch (RuntimeException runtimeException) {
            // unknown or null value: keep FALSE
        }
        return statsOptionsConstants;
    }

    /**
     * Only the presence of the key decides the result and its value is never read, so a key mapped
     * to false or null still yields true, while a null map yields false.
     */
    public static boolean isIncrementalSetupEnabled(Map<String, Object> options) {
        return options != null && options.containsKey("incrementalSetup");
    }

    /**
     *       this function checks if syncConfiguration options have the getSyncStats flag
     *       and returns its value accordingly. If getSyncStats is missing, null, or resolves to FALSE,
     *       it returns false and statsObject is not sent in response.
     * @param syncConfiguration
     * @return boolean
     */
    public static boolean shouldSendSyncStatsInResponse(Map<String, Object> syncConfiguration) {
        // The null map and missing or null value checks come first, so toString is never called on
        // null; any object is accepted and its text is parsed, for example Boolean false gives
        // "false", then FALSE, then false, and "abc" also falls back to FALSE.
        return syncConfiguration != null &&
                syncConfiguration.get("getSyncStats") != null &&
                sendSyncStatsInResponse(syncConfiguration.get("getSyncStats").toString())
                        != StatsOptionsConstants.FALSE;
    }

    /*
     * This function validates sync upload options are valid
     */
    private static void validateSyncUploadOptions(final Map<String, Object> syncConfiguration) throws OfflineObjectsException {
        // Upload validation consists of the batch size check alone, which rewrites
        // "uploadBatchSize" in the supplied map.
        validateUploadBatchSize(syncConfiguration);
    }

    /*
     * This function validates sync download options are valid
     */
    private static void validateSyncDownloadOptions(final Map<String, Object> syncConfiguration) throws  OfflineObjectsException {
        // Download validation consists of the batch size check alone, which rewrites
        // "downloadBatchSize" and folds in the legacy "BatchSize" key.
        validateDownloadBatchSize(syncConfiguration);
    }

    /**
     * from syncconfigpolicy, download batch size params are extracted, converted into integer and validated.
     * If the v1 "BatchSize" option is present, it replaces the v2 "downloadBatchSize" option.
     *
     * @param syncConfiguration
     * @throws OfflineObjectsException
     */
    private static void validateDownloadBatchSize(Map<String, Object> syncConfiguration) throws OfflineObjectsException {
        // Assigned only by the numeric branches; every branch that cannot produce a number resets
        // to the default and returns before the range check reads it.
        int batchSize;
        // A null map is swapped for a new local map, so the defaults written below go into that
        // local map and the caller's reference stays null.
        if (syncConfiguration == null) {
            syncConfiguration = new HashMap<>(0);
        }
        // The legacy key overrides any v2 value, for example {BatchSize: 100, downloadBatchSize:
        // 200} becomes {downloadBatchSize: 100}; removing it means a later pass sees only the v2
        // key.
        if(syncConfiguration.containsKey("BatchSize")){
            syncConfiguration.put("downloadBatchSize",syncConfiguration.get("BatchSize"));
            syncConfiguration.remove("BatchSize");
        }
        // containsKey is true even when the key maps to null, so such a value is handled by the
        // null-or-empty branch just below.
        if (syncConfiguration.containsKey("downloadBatchSize")) {
            Object queriedBatchSize = syncConfiguration.get("downloadBatchSize");
            // String.valueOf accepts any type; only a null value or the empty string is caught
            // here, while text such as "abc" is caught later by the parse.
            if (queriedBatchSize == null || String.valueOf(queriedBatchSize).isEmpty()) {
                SyncLogger.getSharedInstance().
                        logInfo(TAG+" : validateBatchSize", "Batch size sent is either null/empty.");
                resetToDefaultBatchSize(syncConfiguration);
                return;
            } else if (queriedBatchSize instanceof Double) {
                SyncLogger.getSharedInstance().
                        logInfo(TAG+" : validateBatchSize", "Batch size given is a real number "+ queriedBatchSize);
                // intValue truncates toward zero, so 50.9 becomes 50 and -0.5 becomes 0, which
                // then passes the non-negative check.
                batchSize = ((Double) queriedBatchSize).intValue();
            } else if (queriedBatchSize instanceof String) {
                try {
                    //Deliberately converting to Double then to Integer to work for an input "50.0" which is a Double in string format.
                    SyncLogger.getSharedInstance().
                            logInfo(TAG+" : validateBatchSize", "Batch size given is a string value "+ queriedBatchSize);
                    // The parse and cast truncate, so "50.0" gives 50, "75.6" gives 75 and "1e3"
                    // gives 1000; a number beyond int range saturates at Integer.MAX_VALUE through
                    // the narrowing cast.
                    batchSize = (int) Double.parseDouble((String) queriedBatchSize);
                } catch (NumberFormatException ne) {
                    SyncLogger.getSharedInstance().
                            logWarning(TAG+" : validateBatchSize", "Batch size sent is not of type Integer.");
                    resetToDefaultBatchSize(syncConfiguration);
                    return;
                }
            } else if (queriedBatchSize instanceof Integer) {
                // Among numeric types only Integer and Double are read; a Long or Float reaches
                // the else branch below and gets the default of 500.
                batchSize = (Integer) queriedBatchSize;
            } else {
                SyncLogger.getSharedInstance().
                        logWarning(TAG+" : validateBatchSize", "Batch size sent is not of type Integer.");
                resetToDefaultBatchSize(syncConfiguration);
                return;
            }
            //Check that it is not negative, else set to default.
            if (batchSize < 0) {
                SyncLogger.getSharedInstance().logInfo(TAG+" : validateBatchSize","Batch size should be a positive number.");
                resetToDefaultBatchSize(syncConfiguration);
            } else {
                // Writes the value back as an Integer so later readers see one type, for example
                // the string "250" is replaced by Integer 250.
                syncConfiguration.put("downloadBatchSize", batchSize);
            }
        } else {
            // With no key present the default is written, so after the call a non-null map always
            // holds "downloadBatchSize".
            SyncLogger.getSharedInstance().logInfo(TAG+" : validateBatchSize",
                    "Batch size is set to default: 500");
            resetToDefaultBatchSize(syncConfiguration);

        }
    }

    /**
     * Mirrors the download check, but the default is 50, zero is rejected, there is no legacy key,
     * and the parse-failure and unknown-type branches do not return early.
     */
    private static void validateUploadBatchSize(Map<String, Object> syncConfiguration) throws OfflineObjectsException {
        // The initial 0 matters because the parse-failure and unknown-type branches reset to 50
        // without returning; batchSize is still 0, so the check below resets again and the result
        // is still 50.
        int batchSize = 0;
        // As in the download check, a null map is replaced locally, so the default never reaches
        // the caller.
        if (syncConfiguration == null) {
            syncConfiguration = new HashMap<>(0);
        }
        if (syncConfiguration.containsKey("uploadBatchSize")) {
            Object queriedBatchSize = syncConfiguration.get("uploadBatchSize");
            if (queriedBatchSize == null || String.valueOf(queriedBatchSize).isEmpty()) {
                SyncLogger.getSharedInstance().
                        logInfo(TAG+" : validateUploadBatchSize", "Upload Batch size sent is either null/empty.");
                resetToDefaultUploadBatchSize(syncConfiguration);
                return;
            }else if (queriedBatchSize instanceof Double) {
                SyncLogger.getSharedInstance().
                        logDebug(TAG+" : validateUploadBatchSize", "Upload Batch size given is a real number "+ queriedBatchSize);
                batchSize = ((Double) queriedBatchSize).intValue();
            } else if (queriedBatchSize instanceof String) {
                try {
                    //Deliberately converting to Double then to Integer to work for an input "50.0" which is a Double in string format.
                    SyncLogger.getSharedInstance().
                            logDebug(TAG+" : validateUploadBatchSize", "Upload Batch size given is a string value "+ queriedBatchSize);
                    batchSize = (int) Double.parseDouble((String) queriedBatchSize);
                } catch (NumberFormatException ne) {
                    SyncLogger.getSharedInstance().
                            logWarning(TAG+" : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                    resetToDefaultUploadBatchSize(syncConfiguration);
                }
            } else if (queriedBatchSize instanceof Integer) {
                batchSize = (Integer) queriedBatchSize;
            } else {
                SyncLogger.getSharedInstance().
                        logWarning(TAG+" : validateUploadBatchSize", "Upload Batch size sent is not of type Integer.");
                resetToDefaultUploadBatchSize(syncConfiguration);
            }
            // Zero and negative sizes are both replaced, for example 0 and -5 become 50, while
            // "20" becomes Integer 20.
            if (batchSize <= 0) {
                SyncLogger.getSharedInstance().logInfo(TAG+" : validateUploadBatchSize","Upload Batch size should be a positive number other than Zero.");
                resetToDefaultUploadBatchSize(syncConfiguration);
            } else {
                syncConfiguration.put("uploadBatchSize",batchSize);
            }

        } else {
            resetToDefaultUploadBatchSize(syncConfiguration);
        }
    }

    /**
     * The map must be non-null, because containsKey is called on it directly; after a normal
     * return the batch-size keys for the chosen directions hold Integer values.
     */
    public static void validateSyncConfigPolicy(Map<String, Object> syncConfigurationPolicy) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : validateSyncConfigPolicy", "Start");
        // "fullSync" is compared case-sensitively, unlike the two options below, so "FULLSYNC"
        // reaches the final else and throws 2477; a key present with a null value is not
        // "fullSync" and is caught by the null check further down.
        if (!syncConfigurationPolicy.containsKey("syncType") ||
                "fullSync".equals(syncConfigurationPolicy.get("syncType"))) {
            SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
                    "Enabling upload and Download for current Sync session");
            // The catch logs and then rethrows the same exception instance, so callers see the
            // original code and message.
            try {
                validateSyncUploadOptions(syncConfigurationPolicy);
                validateSyncDownloadOptions(syncConfigurationPolicy);
            } catch (OfflineObjectsException offilineObjectsException) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy",
                        "Error occured in validating options");
                throw offilineObjectsException;
            }
        } else {
            // An explicit null value is rejected with 2477 here, before the toString calls below
            // would dereference it.
            if (syncConfigurationPolicy.get("syncType") == null) {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy",
                        "Invalid value found for syncType option. It's either empty or null");
                throw new OfflineObjectsException(2477,
                        "OfflineObjectsError",
                        "Invalid value found for syncType option. It's either empty or null");
            } else if (syncConfigurationPolicy.get("syncType").toString().equalsIgnoreCase("downloadOnly")) {
                // Reached for any value whose text equals downloadOnly ignoring case, for example
                // "DOWNLOADONLY"; only "downloadBatchSize" is normalized and any "uploadBatchSize"
                // is left as supplied.
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
                        "syncType is provided as downloadOnly in the options. Enabling Download for current Sync session");
                validateSyncDownloadOptions(syncConfigurationPolicy);
            } else if (syncConfigurationPolicy.get("syncType").toString().equalsIgnoreCase("uploadOnly")) {
                SyncLogger.getSharedInstance().logInfo("validateSyncConfigPolicy",
                        "syncType is provided as uploadOnly in the options. Enabling Upload for current Sync session");
                // Reached for uploadOnly in any case; only "uploadBatchSize" is normalized, and
                // "downloadBatchSize" and the legacy "BatchSize" stay untouched.
                validateSyncUploadOptions(syncConfigurationPolicy);
            } else {
                SyncLogger.getSharedInstance().logError("validateSyncConfigPolicy",
                        "syncType provided in the options is Invalid.");
                // Any other value, such as "both", ends here, and the raw value is embedded in the
                // exception message.
                throw new OfflineObjectsException(2477,
                        "OfflineObjectsError",
                        "SyncType provided is " +
                                syncConfigurationPolicy.get("syncType") +
                                " which is invalid"
                );
            }
        }
    }
    
    /**
     * Overwrites whatever "downloadBatchSize" held, including a value just moved there from the
     * legacy key.
     */
    private static void resetToDefaultBatchSize(Map<String, Object> syncOptionsMap) {
        syncOptionsMap.put("downloadBatchSize", 500);
        SyncLogger.getSharedInstance().logInfo(TAG+" : validateBatchSize","Resetting batch size to 500");
    }

    /**
     * Overwrites "uploadBatchSize" with 50, the upload default, regardless of its previous value.
     */
    private static void resetToDefaultUploadBatchSize(Map<String, Object> syncOptionsMap) {
        syncOptionsMap.put("uploadBatchSize", 50);
        SyncLogger.getSharedInstance().logInfo(TAG+" : validateUploadBatchSize","Resetting Upload batch size to 50");
    }

    //This method performs entire validation of user options for downloading binary resource
    public static void validateBinaryDownloadOptions(Map<String, Object> options, ObjectMetadata sdkObjectMetadata) throws
            OfflineObjectsException {
        // Holds the String.valueOf of the option, so an absent columnName becomes the text "null"
        // and is passed to the binary column check as that text.
        String columnName;
        // A null or empty map is rejected with 2312 before any key or database lookup.
        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryDownloadOptions",
                    "Options is either null or empty");
            throw new OfflineObjectsException(2312,
                    "OfflineObjectsError", "Supplied options are either null or empty");
        }

        columnName = String.valueOf(options.get("columnName"));
        Object primaryKeys = options.get("primaryKeys");
        // A non-map value and an empty map both end in the same 2305 error and message, through
        // the two else branches below.
        if (primaryKeys != null && primaryKeys instanceof Map) {
            if (((Map) primaryKeys).size() > 0) {
                //Validating primary keys
                CommonUtils.validatePrimaryKeys((Map<String,Object>) primaryKeys, sdkObjectMetadata);
                // Reads the record from the Main table; a missing record throws 2301 before the
                // column is checked.
                Map<String, Object> record = KSSyncDatabaseHelper.getRecordByPK((Map<String, Object>) primaryKeys,
                        sdkObjectMetadata, TableType.Main);
                if (record == null) {
                    SyncLogger.getSharedInstance().logError(TAG + " : isSDKRecordValid",
                            "There is no record in the database with the given values for primaryKey. So the record cannot be updated");
                    throw new OfflineObjectsException(2301, "OfflineObjectsError", String.format("%s: %s", "No record found in the database for given columns values or where condition", "So binary cant be downloaded"));
                }

                // validating if given column is binary type of not
                validateBinaryColumn(columnName, sdkObjectMetadata);

                // "ChunkSize" is optional; an invalid value only logs a warning
                Object chunkSizeObject = options.get("ChunkSize");
                // The converted value is discarded; this step only logs a warning for a
                // NumberFormatException, and any other exception from the conversion propagates to
                // the caller.
                if (chunkSizeObject != null) {
                    try {
                        CommonUtils.convertObjectToPositiveInteger(chunkSizeObject);
                    } catch (NumberFormatException numberFormatException) {
                        SyncLogger.getSharedInstance().logWarning(TAG + ": Download Binary: ", "Supplied chunkSize is not a valid value: " + numberFormatException);
                    }
                }
            } else {
                SyncLogger.getSharedInstance().logError(
                        TAG + " : validateBinaryDownloadOptions",
                        "primaryKeys is either null or empty or not a map");

                throw new OfflineObjectsException(2305, "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty",
                                "primaryKeys is either null or empty or not a map"));
            }
        } else {
            SyncLogger.getSharedInstance().logError(
                    TAG + " : validateBinaryDownloadOptions",
                    "primaryKeys is either null or empty or not a map");
            
            throw new OfflineObjectsException(2305, "OfflineObjectsError",
                    String.format("%s: %s", "Primary key values cannot be null or empty",
                            "primaryKeys is either null or empty or not a map"));
        }
    }

    public static void validateBinaryColumn(final String columnName, final ObjectMetadata sdkObjectMetadata) throws OfflineObjectsException {
        // The decision is delegated to MetadataUtils.isBinaryColumn; a false result raises 2561
        // with the column name in the message.
        if (!MetadataUtils.isBinaryColumn(columnName, sdkObjectMetadata)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateBinaryColumn : ", "Supplied column: " + columnName + " is not of type binary");
            throw new OfflineObjectsException(2561, "OfflineObjectsError",
                    String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnName + " is not of type binary"));
        }
    }

    /**
     * Every failure uses code 2565 with the same message; null is checked first, so no cause is
     * attached in that case.
     */
    public static void validateBinaryQueryType(final Object queryType) throws OfflineObjectsException {
        if (queryType == null) {
            throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
        }
        try {
            // The cast requires a Double, so an Integer such as 4 throws ClassCastException and is
            // rethrown below as 2565; fractions truncate, so 4.7 is tested as 4, and 3 fails the
            // lowest-bit test.
            int queryTypeNumber = ((Double) queryType).intValue();
            // must be at least 2, within the combined status flags, and have the lowest bit clear
            if ((queryTypeNumber < 2) || (queryTypeNumber > (BinaryStatus.Pending.getQueryStatus() | BinaryStatus.Success.getQueryStatus()
                                                                                                                | BinaryStatus.Errored.getQueryStatus())) || ((queryTypeNumber & 1) == 1)) {
                throw new OfflineObjectsException(2565, "OfflineObjectsError", "Query type sent is not a valid value");
            }
        } catch (RuntimeException runTimeException) {
            // Keeps the underlying RuntimeException as the cause while callers see the single code
            // 2565.
            throw new OfflineObjectsException(2565, "OfflineObjectsError",
                    "Query type sent is not a valid value", runTimeException);
        }
    }

    /**
     * Takes an Object because it is read straight from an options map; null, a non-map and an
     * empty map all yield 2566, and a non-empty map passes without its entries being inspected.
     */
    public static void validateBinaryStatusDownloadOptions(final Object downloadOptions) throws OfflineObjectsException {

        // instanceof is false for null, so a missing "download" entry is reported by this first
        // check with the "not an map" log.
        if(!(downloadOptions instanceof  Map)){
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions",
                    "Download Options is not an map");
            throw new OfflineObjectsException(2566, "OfflineObjectsError",
                    "Invalid options sent to binary status");
        }
        if(((Map) downloadOptions).isEmpty()){
            SyncLogger.getSharedInstance().logError(TAG + " : validateBinaryStatusDownloadOptions",
                    "Download Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError",
                    "Invalid options sent to binary status");
        }
    }

    /**
     * Checks run in order: options, then the "download" map, the columnName type, the binary
     * column and queryType; the first failure throws 2566, 2561 or 2565.
     */
    public static void validateOptionsForGetBinaryStatus(final Map<String, Object> options,
                                                         final ObjectMetadata sdkObjectMetadata) throws OfflineObjectsException {
        String columnName;
        if (options == null || options.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : validateOptionsForGetBinaryStatus",
                    "Options is either null or empty");
            throw new OfflineObjectsException(2566, "OfflineObjectsError",
                    "Invalid options sent to binary status");
        }
        validateBinaryStatusDownloadOptions(options.get("download"));
        // The unchecked cast succeeds because the call above has already thrown for anything that
        // is not a non-empty Map.
        Map<String, Object> downloadOptions = (Map<String, Object>) options.get("download");
        Object columnNameObj = downloadOptions.get("columnName");
        // A null or non-String column name, such as a number, is rejected with 2561 before the
        // metadata is consulted.
        if (!(columnNameObj instanceof String)) {
            SyncLogger.getSharedInstance().logError(TAG + ": validateOptionsForGetBinaryStatus : ", "Supplied column: " + columnNameObj + " is not of type string");
            throw new OfflineObjectsException(2561, "OfflineObjectsError",
                    String.format("%s: %s", "Binary column is expected, supplied column is not of type binary", "Supplied column: " + columnNameObj +
                            " is not of type String"));
        } else {
            columnName = String.valueOf(columnNameObj);
        }
        validateBinaryColumn(columnName, sdkObjectMetadata);
        Object queryTypeObj = downloadOptions.get("queryType");
        // A missing queryType reaches validateBinaryQueryType as null and yields 2565.
        validateBinaryQueryType(queryTypeObj);

    }

    /*Checks that the supplied key, if present in options map, holds a boolean value; returns whether it is present*/
    public static boolean isValidBoolTypeOption(Map<String, Object> options, String key) throws OfflineObjectsException {
        // Returns true only when the key is present with a valid boolean; a null map or absent key
        // gives false, and a present but invalid value throws 2304.
        if (options != null && options.containsKey(key)) {
            Object value = options.get(key);
            // The string match is exact and case-sensitive, so "true" passes while "TRUE" or "yes"
            // throw; a null value fails both tests and throws too.
            if (value instanceof Boolean || (value instanceof String &&
                    (value.toString().equals("true") || value.toString().equals("false")))) {
                SyncLogger.getSharedInstance().
                        logDebug(TAG + " : isValidBoolTypeOption", "The option " + key + " is set to " + value);
                return true;
            } else {
                SyncLogger.getSharedInstance().logError(TAG + " : isValidBoolTypeOption",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", key, value));
                throw new OfflineObjectsException(2304, "OfflineObjectsError",
                        String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", key, value));
            }
        }

        return false;
    }

    /**
     * Reads preserveBatchContext leniently and never throws; every unrecognized value falls back
     * to false.
     */
    public static boolean validateAndGetValueForBactchContext(Map<String, Object> options) {
        if (options != null && options.containsKey("preserveBatchContext")) {
            Object value = options.get("preserveBatchContext");
            // A Boolean false is returned directly without the warning below.
            if (value instanceof Boolean) {
                return (boolean)value;
            } else if (value instanceof String) {
                // The match ignores case under Locale.ENGLISH, so "True" gives true; the string
                // "false" is not matched here and falls through to the warning before returning
                // false.
                if (value.toString().toLowerCase(Locale.ENGLISH).equals("true")) {
                    return true;
                }
            }
            // Reached for strings other than true and for other types, for example Integer 1 or a
            // null value.
            SyncLogger.getSharedInstance().
                    logWarning(TAG, "Empty or invalid value sent for preserveBatchContext option. Falling back to default value as false");

        }
        return false;
    }

    /**
     * A present key always wins over defaultValue, even when its value is null.
     */
    public static boolean getOptionValueOrDefaultForGivenKey(final Map<String, Object> options, final String optionKey,
                                                          final boolean defaultValue) {

        if(options != null && options.containsKey(optionKey)) {
            // Boolean.valueOf(String) is true only for "true" ignoring case, so a null value
            // becomes "null" and gives false, and "yes" gives false; with defaultValue true, a
            // present null still returns false.
            return Boolean.valueOf(String.valueOf(options.get(optionKey)));
        }

        return defaultValue;
    }

    /**
     * options must be non-null, because get is called on it directly; the method returns true or
     * throws and never returns false.
     */
    public static boolean arePrimaryKeysSentInOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysSentInOptionsValid", "Start.");
        Object primaryKeyObj = null;
        primaryKeyObj = options.get("primaryKeys");
        //This validation is for supplied primaryKeys which is of datatype Map
        if (primaryKeyObj != null) {
            boolean isValid = false;
            // Errors come in a fixed order: a null value gives 2305, a non-map gives 2304 and an
            // empty map gives 2305.
            if (primaryKeyObj instanceof Map) {
                if (((Map) primaryKeyObj).size() > 0) {
                    isValid = true;
                } else {
                    SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid",
                            "Primary keys supplied through options are empty.");
                    throw new OfflineObjectsException(2305, "OfflineObjectsError",
                            "Primary key values cannot be null or empty");
                }
            } else {
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid",
                        "primaryKeys should be of type map");
                throw new OfflineObjectsException(2304,
                        "OfflineObjectsError", String.format("%s: %s",
                        "Supplied options are invalid, common causes are incorrect property name or value or data types", "primaryKeys should be of type map"));
            }
            if (isValid) {
                // arePrimaryKeysValid reads "primaryKeys" again and also needs a "metadata" entry
                // in the same map; its result is ignored because it too either returns true or
                // throws.
                arePrimaryKeysValid(options);
                SyncLogger.getSharedInstance().logInfo(TAG + " : arePrimaryKeysSentInOptionsValid", "PrimaryKeys validation is successful");
            }
        } else {
            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysSentInOptionsValid",
                    "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(2305, "OfflineObjectsError",
                    "Primary key values cannot be null or empty");
        }

        return true;
    }

    /**
     * Returns true without any checks when "primaryKeys" is absent; "metadata" is cast directly,
     * so that entry must hold an ObjectMetadata or null.
     */
    public static boolean arePrimaryKeysValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : arePrimaryKeysValid", "Start");
        if (options.containsKey("primaryKeys")) {
            Object primaryKeyObj = options.get("primaryKeys");
            ObjectMetadata sdkObjectMetadata = (ObjectMetadata) options.get("metadata");
            if (primaryKeyObj == null) {
                SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid",
                        "primaryKeys is passed as null");
                throw new OfflineObjectsException(2305,
                        "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty",
                                "primaryKeys is passed as null"));
            } else {
                if (primaryKeyObj instanceof Map) {
                    Map<String, Object> queryPrimaryKeys = (Map<String, Object>) primaryKeyObj;
                    SyncLogger.getSharedInstance().logDebug(TAG + " : arePrimaryKeysValid",
                            "Validating primary keys " + CommonUtils.getKeyNamesFromKeyValueMap(queryPrimaryKeys));
                    // An empty map skips every check and returns true here;
                    // arePrimaryKeysSentInOptionsValid rejects empty maps before calling this.
                    if (queryPrimaryKeys.size() > 0) {
                        // Called before the metadata null check below, so it receives the metadata
                        // as read, even when that is null.
                        CommonUtils.arePrimaryKeyAttributeValuesPresent(queryPrimaryKeys, sdkObjectMetadata);
                        if (sdkObjectMetadata != null) {
                            List<String> primaryKeyList = sdkObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
                            for (Map.Entry<String, Object> primaryKey : queryPrimaryKeys.entrySet()) {
                                // Each supplied key must be a declared primary key name, so an
                                // extra key such as "name" throws 2304; whether every declared key
                                // must be supplied is left to the CommonUtils call above.
                                if (!primaryKeyList.contains(primaryKey.getKey())) {
                                    String message = "primary key with name " + primaryKey.getKey() + " is not a valid primary key";
                                    SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", message);
                                    throw new OfflineObjectsException(2304,
                                            "OfflineObjectsError", String.format("%s: %s",
                                            "Supplied options are invalid, common causes are incorrect property name or value or data types", message));
                                } else {
                                    Object value = primaryKey.getValue();
                                    // The attribute is looked up under the same key name in the
                                    // metadata attribute map, and the supplied value is then
                                    // checked for type and length.
                                    ObjectAttribute objectAttribute = sdkObjectMetadata.getAttributes().get(primaryKey.getKey());
                                    isValidAttribute(objectAttribute, value);
                                }
                            }
                        } else {
                            SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid", "metadata is null");
                            throw new OfflineObjectsException(2304,
                                    "OfflineObjectsError", String.format("%s: %s",
                                    "Supplied options are invalid, common causes are incorrect property name or value or data types", "metadata is null"));
                        }

                    }
                } else {
                    SyncLogger.getSharedInstance().logError(TAG + " : arePrimaryKeysValid",
                            "primaryKeys should be of type map");
                    throw new OfflineObjectsException(2304,
                            "OfflineObjectsError", String.format("%s: %s",
                            "Supplied options are invalid, common causes are incorrect property name or value or data types",
                            "primaryKeys should be of type map"));
                }
            }
        }

        return true;
    }

    /**
     * Returns true or throws 2311; data types not listed in the switch pass without any check.
     */
    public static boolean isValidAttribute(ObjectAttribute objectAttribute, Object value) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : isValidAttribute", "Start");
        SyncLogger.getSharedInstance().logDebug(TAG, "Validating SDK object record attribute " + objectAttribute.getName() + " and value " + value);
        switch (objectAttribute.getDataType()) {
            case NUMBER:
            case INTEGER:
            case NUMERIC:
            case REAL: {
                // Any Number subclass passes for all four numeric types, so Integer 5 for REAL and
                // Double 5.5 for INTEGER both pass; there is no range or fraction check.
                if (!(value instanceof Number)) {
                    String message = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() +
                            " but actual dataType sent is " + value.getClass().toString();
                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", message);

                    throw new OfflineObjectsException(2311, "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", message));
                }
                break;
            }
            case BOOLEAN: {
                // Only a Boolean passes, so the string "true" is rejected for a BOOLEAN attribute.
                if (!(value instanceof Boolean)) {
                    String message = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() +
                            " but actual dataType sent is " + value;
                    SyncLogger.getSharedInstance().logError(TAG + " : isValidAttribute", message);

                    throw new OfflineObjectsException(2311, "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", message));
                }
                break;
            }
            case TEXT:
            case STRING: {
                if (!(value instanceof String)) {
                    String message = "Expected dataType for attribute " + objectAttribute.getName() + " is " + objectAttribute.getDataType() +
                            " but actual dataType sent is " + value;
                    SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", message);
                    throw new OfflineObjectsException(2311, "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", message));
                }
                // auto-generated values skip the length check
                if (objectAttribute.isAutoGenerated()) {
                    break;
                }

                // For example, with a limit of 10 the 11-character "abcdefghijk" throws, while a
                // limit of 0 or below turns the length check off.
                int length = value.toString().length();
                // The declared length is narrowed to int before the comparison.
                int defaultLength = (int) objectAttribute.getLength();
                if (defaultLength > 0 && length > defaultLength) {
                    String message = "length validation failed for attribute with key " + objectAttribute.getName() +
                            " expected length " + defaultLength + " actual length " + length;
                    SyncLogger.getSharedInstance().logError(TAG + ": isValidAttribute", message);
                    throw new OfflineObjectsException(2311, "OfflineObjectsError",
                            String.format("%s: %s", "ORM input is of invalid data type or length", message));
                }
                break;
            }
        }
        // Also reached for data types with no case in the switch, which are logged as valid
        // unchecked.
        SyncLogger.getSharedInstance().logDebug(TAG,  " : attribute " + objectAttribute.getName() + " is valid " + true);
        return true;
    }

    /**
     * A non-null value must be a Boolean because it is cast to boolean, so a String "true" makes
     * the cast throw ClassCastException; only true turns validation off.
     */
    public static boolean skipValidation(final Map<String, Object> options) {
        boolean skipValidation = false;
        if (options != null && options.get("skipValidation") != null && (boolean) options.get("skipValidation")) {
            skipValidation = true;
        }
        if (skipValidation) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : skipValidation", "validations are skipped");
        }
        return skipValidation;
    }

    /**
     * options must be non-null; after the call "syncMode" always holds "parallel" or "sequential"
     * in lowercase.
     */
    public static void checkAndSetApplicationSyncModeValid(Map<String, Object> options) {

    boolean syncModeFlag = false;
    Object applicationSyncModeObj = null;

        if (options.containsKey("syncMode")) {
            applicationSyncModeObj = options.get("syncMode");
        }

        // Non-string values and an absent key leave syncModeFlag false, so the default is written
        // below.
        if (applicationSyncModeObj instanceof String) {
            String syncMode = String.valueOf(applicationSyncModeObj).toLowerCase(Locale.ENGLISH);
            if (syncMode.equals("parallel") || syncMode.equals("sequential")) {

                // Writes the normalized form back, for example "SEQUENTIAL" becomes "sequential".
                options.put("syncMode", syncMode);
                syncModeFlag = true;
                SyncLogger.getSharedInstance().
                        logDebug(TAG + " : isSyncModeValid", String.format("The option %s is %s and is set to %s",
                                "syncMode", "valid", syncMode));
            }
        }
        if (!syncModeFlag){
                //Falling back to default value
            options.put("syncMode", "parallel");
            SyncLogger.getSharedInstance().
                    logWarning(TAG, "Empty or invalid value sent for syncMode option.  Falling back to default value as parallel");
            }
    }

    /*
    *This function is written to validate "objectServicesOptions" which will accept a datatype of Map only and throw an exception if the datatype is not Map
    * And checks object service names are same as that of sdkObjectServiceNames
    * */
    public static boolean areApplicationSyncOptions(final Map<String, Object> options, Set<String> sdkObjectServiceNames)throws OfflineObjectsException {
        // Starts as true, so an absent or null "objectServicesOptions" passes untouched.
        boolean areValidOptions = true;
        String errorMessage = null;
        // Runs first, so "syncMode" is normalized in the caller's map even when the service
        // options check below then throws.
        checkAndSetApplicationSyncModeValid(options);
        Object objectServicesOptions = null;
        if (options.containsKey("objectServicesOptions")) {
            objectServicesOptions = options.get("objectServicesOptions");
        }
        if (objectServicesOptions instanceof Map) {
            areValidOptions = true;
            Map<String, Object> objectServiceMap = (Map<String, Object>) objectServicesOptions;
            // Stops at the first failure through break; the keySet iteration order decides which
            // failure is reported when several exist, for example an unknown service name beside a
            // valid one.
            for (String objectServiceName : objectServiceMap.keySet()) {
                // Names must match exactly, as checked by Set.contains on sdkObjectServiceNames.
                if (sdkObjectServiceNames.contains(objectServiceName)) {
                    Object inputValue = objectServiceMap.get(objectServiceName);
                    // A null value for a known service fails instanceof and reaches the else
                    // branch, where it is reported as null.
                    if (inputValue instanceof Map) {
                        // Only the type of the per-service value is checked; the contents of the
                        // inner map are not inspected.
                        areValidOptions = true;
                    } else {
                        areValidOptions = false;
                        errorMessage = "Options provided for Object Service :" + objectServiceName + ". Expected HashMap, found " + (inputValue == null ? "null" : inputValue.getClass().getName());
                        break;

                    }
                } else {
                    areValidOptions = false;
                    errorMessage = "Invalid SDKObjectServiceName " + objectServiceName;
                    break;
                }
            }
        } else if (objectServicesOptions != null) {
            // Any non-null value that is not a Map, such as a String or a List, is rejected, and
            // its class name goes into the error text.
            areValidOptions = false;
            errorMessage = "Invalid data type sent for objectServicesOptions. Expected HashMap, found " + objectServicesOptions.getClass().getName();
        }

        // The single throw point for this method, with code 2482; the detail text is appended
        // straight after the fixed prefix with no separator.
        if (!areValidOptions) {
            SyncLogger.getSharedInstance().logError(TAG, "Application sync options provided are invalid." + errorMessage);
            throw new OfflineObjectsException(2482, "OfflineObjectsError",
                    "Application sync options provided are invalid." + errorMessage);
        }
        // Always true here, because every invalid case has already thrown above.
        return areValidOptions;
    }
}
