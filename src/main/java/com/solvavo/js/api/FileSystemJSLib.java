/*
 * Answers script queries about storage locations and state by calling static FileSystemPaths
 * members selected by method name. Each call logs an ENTRY line, and an EXIT line when a case
 * matches; a non-null result comes back in a one-element array, while a null result or an unknown
 * name gives null. Some cases hand the whole params array to FileSystemPaths and leave argument
 * reading to it, while others ignore params entirely.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.FileSystemPaths;
import com.solvavo.libintf.JSLibrary;

public final class FileSystemJSLib extends JSLibrary {
    @Override
    public final Object[] execute(String methodName, Object[] params) {
        Object retObj = null;
        KonyApplication.getLogger().log(1, "JSFileSystemLib", " ENTRY voltmx.io.filesystem." + methodName);
        switch (methodName.intern()) {
            case "getFile":
                // params may be null or empty; either way getFile receives a null path instead of
                // failing here, while a non-String first argument fails the cast.
                retObj = FileSystemPaths.getFile((String) (((params != null) && (params.length > 0)) ? params[0] : null));
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getCacheDirectoryPath":
                // Reads a static field directly instead of calling a method, so the script sees
                // whatever value the field holds at the time of the call.
                retObj = FileSystemPaths.cacheDirectoryPath;
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getDataDirectoryPath":
                retObj = FileSystemPaths.getDataDirectoryPath();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            // An empty method name returns an empty string wrapped in an array rather than null;
            // here the EXIT line is logged before the value is set.
            case "":
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                retObj = "";
                break;
            case "getExternalStorageDirectoryPath":
                retObj = FileSystemPaths.getExternalStorageDirectoryPath();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getRawDirectoryPath":
                retObj = FileSystemPaths.getRawDirectoryPath();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "isExternalStorageAvailable":
                retObj = FileSystemPaths.isExternalStorageAvailable();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getDatabaseDirectoryPath":
                retObj = FileSystemPaths.getDatabaseDirectoryPath();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "copyBundledRawFileTo":
                // The whole params array is passed through, here and in the next few cases, so
                // FileSystemPaths decides how many arguments it needs and how to read them.
                retObj = FileSystemPaths.copyBundledRawFileTo(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getExternalFilesDir":
                retObj = FileSystemPaths.getExternalFilesDir(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getExternalFilesDirs":
                retObj = FileSystemPaths.getExternalFilesDirs(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "isExternalStorageEmulated":
                retObj = FileSystemPaths.isExternalStorageEmulated(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "isExternalStorageRemovable":
                retObj = FileSystemPaths.isExternalStorageRemovable(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getExternalCacheDir":
                // This and the next two cases take no arguments and ignore params.
                retObj = FileSystemPaths.getExternalCacheDir();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getExternalCacheDirs":
                retObj = FileSystemPaths.getExternalCacheDirs();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getNoBackupFilesDir":
                retObj = FileSystemPaths.getNoBackupFilesDir();
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getExternalStorageState":
                // getExternalStorageState, getFileSystemStats and isExternalStorageLegacy again
                // pass params through untouched.
                retObj = FileSystemPaths.getExternalStorageState(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "getFileSystemStats":
                retObj = FileSystemPaths.getFileSystemStats(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
            case "isExternalStorageLegacy":
                retObj = FileSystemPaths.isExternalStorageLegacy(params);
                KonyApplication.getLogger().log(1, "JSFileSystemLib", " EXIT voltmx.io.filesystem." + methodName);
                break;
        }
        // To the caller, a null from any FileSystemPaths call looks the same as an unknown method
        // name: both return null.
        if (retObj != null) {
            return new Object[]{retObj};
        }
        return null;
    }

    @Override
    public final String getNameSpace() {
        // Namespace for this library; note it differs in case from the voltmx.io.filesystem text
        // in the log lines.
        return "voltmx.io.FileSystem";
    }
}
