/*
 * Answers voltmx.io.FileSystem calls by asking the app Context and Environment for folders. It
 * returns each File as an absolute path string or as a LuaTable of paths, and wraps files as
 * voltmx.io.File objects through IoFile. Script arguments arrive as Object arrays and are read
 * with stringArg, so a missing or non-string argument selects the default. cacheDirectoryPath is
 * read from the context when the class loads, so the app context must exist before first use. The
 * only operation that writes is copyBundledRawFileTo, which streams a raw resource into a file.
 */
package com.solvavo.api.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * voltmx.io.FileSystem: the app's folders and the device's storage. Paths are absolute; a folder
 * the device does not have gives null.
 */
public final class FileSystemPaths {
    private static final String TAG = "FileSystemPaths";
    /** The app's cache folder. */
    public static String cacheDirectoryPath = context().getCacheDir().getAbsolutePath();

    private FileSystemPaths() {
    }

    private static Context context() {
        return KonyMain.getAppContext();
    }

    private static String path(File folder) {
        // A null folder, as Android gives for external storage that is not available, passes
        // through as null.
        return folder == null ? null : folder.getAbsolutePath();
    }

    private static LuaTable paths(File[] folders) {
        // Android returns null entries for storage that is not available; they are skipped, so the
        // table can be shorter than the array.
        LuaTable table = new LuaTable();
        for (File folder : folders) {
            if (folder != null) {
                table.add(folder.getAbsolutePath());
            }
        }
        return table;
    }

    /** params[index] when it is a string, else null. */
    private static String stringArg(Object[] params, int index) {
        // A null params array, a short one, or a non-string entry all give null.
        return params != null && params.length > index && params[index] instanceof String ? (String) params[index] : null;
    }

    /** A voltmx.io.File for the path. */
    public static Object getFile(String path) {
        // The path need not exist; only a missing argument is an error.
        if (path == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.FileSystem.getFile()");
        }
        return IoFile.toJSObject(new File(path));
    }

    /** The app's own files folder. */
    public static String getDataDirectoryPath() {
        return path(context().getFilesDir());
    }

    public static String getExternalStorageDirectoryPath() {
        return path(Environment.getExternalStorageDirectory());
    }

    /** The app's raw resources have no folder; they are reached as android.resource://PACKAGE/raw/NAME. */
    public static String getRawDirectoryPath() {
        // The result is a URI prefix, not a file path: the package name followed by /raw/, to
        // which a resource name is appended.
        return "android.resource://" + context().getPackageName() + "/raw/";
    }

    public static Boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only gives false.
        return Boolean.valueOf(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    public static String getDatabaseDirectoryPath() {
        // getDatabasePath gives the path a database named "db" would have, and its parent is the
        // databases folder.
        return context().getDatabasePath("db").getParent();
    }

    /**
     * params: the name of a raw resource (its extension is not part of the resource's name) and
     * the folder or file to copy it to; the copy as a voltmx.io.File, or null when it cannot be
     * written.
     */
    public static Object copyBundledRawFileTo(Object[] params) {
        if (params == null || params.length < 2) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.FileSystem.copyBundledRawFileTo()");
        }
        String name = stringArg(params, 0), destination = stringArg(params, 1);
        if (name == null || destination == null) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.FileSystem.copyBundledRawFileTo()");
        }
        // Only the part before the last dot is looked up, because resource names have no
        // extension; a name starting with its only dot keeps the whole name. For example,
        // "data.json" looks up the raw resource "data".
        int dot = name.lastIndexOf('.');
        int id = context().getResources().getIdentifier(dot > 0 ? name.substring(0, dot) : name, "raw", context().getPackageName());
        // getIdentifier returns 0 when no such resource exists.
        if (id == 0) {
            throw new LuaError(100, "Error", "Raw file missing for voltmx.io.FileSystem.copyBundledRawFileTo(): " + name);
        }
        File target = new File(destination);
        // A folder as destination receives a file with the given name, extension included; any
        // other path is the file itself, and FileOutputStream overwrites it if present.
        if (target.isDirectory()) {
            target = new File(target, name);
        }
        try (InputStream in = context().getResources().openRawResource(id); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "Cannot copy " + name + " to " + target + ": " + e);
            return null;
        }
        return IoFile.toJSObject(target);
    }

    /** params[0]: the kind of folder (Environment.DIRECTORY_*), or none for the root. */
    public static String getExternalFilesDir(Object[] params) {
        // A null type gives the root of the app's external files folder.
        return path(context().getExternalFilesDir(stringArg(params, 0)));
    }

    public static LuaTable getExternalFilesDirs(Object[] params) {
        return paths(context().getExternalFilesDirs(stringArg(params, 0)));
    }

    /** params[0]: a path on the storage to ask about, or none for the primary storage. */
    public static Boolean isExternalStorageEmulated(Object[] params) {
        // Without a path the answer is about the primary external storage.
        String path = stringArg(params, 0);
        return Boolean.valueOf(path == null ? Environment.isExternalStorageEmulated() : Environment.isExternalStorageEmulated(new File(path)));
    }

    public static Boolean isExternalStorageRemovable(Object[] params) {
        String path = stringArg(params, 0);
        return Boolean.valueOf(path == null ? Environment.isExternalStorageRemovable() : Environment.isExternalStorageRemovable(new File(path)));
    }

    public static String getExternalCacheDir() {
        return path(context().getExternalCacheDir());
    }

    public static LuaTable getExternalCacheDirs() {
        return paths(context().getExternalCacheDirs());
    }

    public static String getNoBackupFilesDir() {
        return path(context().getNoBackupFilesDir());
    }

    public static String getExternalStorageState(Object[] params) {
        String path = stringArg(params, 0);
        return path == null ? Environment.getExternalStorageState() : Environment.getExternalStorageState(new File(path));
    }

    /** params[0]: a path on the storage (the app's files folder by default); its sizes in bytes. */
    public static LuaTable getFileSystemStats(Object[] params) {
        String path = stringArg(params, 0);
        // StatFs reports on the file system holding the path, so any path on a volume gives that
        // volume's sizes.
        StatFs stats = new StatFs(path == null ? getDataDirectoryPath() : path);
        LuaTable table = new LuaTable();
        // Sizes are stored as Doubles for scripts, which are exact below 2^53 bytes.
        table.setTable("totalBytes", Double.valueOf(stats.getTotalBytes()));
        table.setTable("freeBytes", Double.valueOf(stats.getFreeBytes()));
        // availableBytes counts only the space this app may use, so it can be less than freeBytes.
        table.setTable("availableBytes", Double.valueOf(stats.getAvailableBytes()));
        return table;
    }

    /** Whether the app sees the storage as before scoped storage (always, before Android 10). */
    public static Boolean isExternalStorageLegacy(Object[] params) {
        // Environment.isExternalStorageLegacy exists only from API 29, so earlier devices answer
        // true without calling it.
        if (KonyMain.deviceSdkVersion < 29) {
            return Boolean.TRUE;
        }
        String path = stringArg(params, 0);
        return Boolean.valueOf(path == null ? Environment.isExternalStorageLegacy() : Environment.isExternalStorageLegacy(new File(path)));
    }
}
