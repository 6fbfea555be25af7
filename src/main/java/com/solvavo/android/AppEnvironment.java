/*
 * Gathers app-wide static state (registered masters, cached entries, debug settings and start-up
 * flags) with helpers for a wrapper app's files. runAppScripts loads the app's scripts on the VM
 * thread and then signals the start handler; resetLoadState clears the loaded markers when the VM
 * context goes away. getAppDirectory and getAppPropertiesStream look in the app's private files
 * folder. unzip extracts an archive into a folder and turns any I/O failure into a LuaError. The
 * one instance, from getInstance, is needed only for getAppDirectory; the other members are
 * static.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's environment. A wrapper app (AppMode=wrapper) keeps its files in the app's data folder
 * rather than in the assets.
 */
public final class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();
    /** The user-widget masters registered by a wrapper app (AppMode=wrapper), by name. */
    public static final Vector registeredMasters = new Vector();

    /** Entries the app's environment has read and keeps for its run; a shut-down app lets go of them. */
    public static final java.util.Hashtable<String, Object> cachedEntries = new java.util.Hashtable<String, Object>();
    /** The script debugger of a debug session, its port, and whether debugging is on. */
    public static com.solvavo.js.debug.JSDebugAgent debugAgent;
    public static int debugConfig;
    public static boolean debugEnabled;
    /** Where the app is in its start: its scripts loaded, the app paused, the app started. */
    public static boolean appLoaded;
    public static boolean appPaused;
    public static boolean appStarted;

    private AppEnvironment() {
    }

    /** The app's scripts are no longer loaded (the VM's context was disposed). */
    static void resetLoadState() {
        // Both markers are cleared together, so nothing reads the app as loaded until
        // runAppScripts sets appLoaded again.
        KonyMain.bytecodeLoadState = 0;
        appLoaded = false;
    }

    /**
     * Runs the app's scripts on the VM thread in the VM's new context; the start handler then
     * learns that they are loaded (99990), as at the first start.
     */
    static void runAppScripts(final boolean firstRun) {
        // Posted rather than run directly, so the caller returns at once and the scripts run on
        // the VM's own thread.
        KonyMain.getVmHandler().postRunnable(new Runnable() {
            @Override
            public void run() {
                KonyApplication.getLogger().log(0, "AppEnvironment", firstRun ? "Running the app's scripts" : "Running the app's scripts again");
                // The core library is marked initialised before the scripts load. appLoaded and
                // the start message follow only after loadAppScripts returns, so a load that
                // throws sends no message.
                KonyMain.isCoreLibInitialized = true;
                KonyMain.getJsVm().loadAppScripts();
                appLoaded = true;
                StartupInitializer.handler.sendEmptyMessage(99990);
            }
        });
    }

    public static AppEnvironment getInstance() {
        return instance;
    }

    /** The folder a wrapper app keeps its files in: the app's data folder. */
    public String getAppDirectory() {
        return KonyApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

    /** The wrapper app's application.properties, or null when it has none. */
    public static InputStream getAppPropertiesStream() {
        File file = new File(KonyApplication.getAppContext().getFilesDir(), "application.properties");
        try {
            // The caller owns the returned stream and must close it.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            // A file removed or unreadable between the check and the open also gives null.
            return null;
        }
    }

    /**
     * Extracts the zip file into the folder, replacing files of the same names. A file that cannot
     * be read as a zip is error 100.
     */
    public static void unzip(File source, String destination) {
        File folder = new File(destination);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(source))) {
            byte[] buffer = new byte[8192];
            // Entries are read in archive order; an existing file at the same path is overwritten,
            // since FileOutputStream truncates it.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName());
                // Each target's canonical path must start with the folder's canonical path plus a
                // separator, so an entry such as "../x" is refused. The added separator also keeps
                // a target under /data/app2 from passing for one under /data/app.
                if (!(target.getCanonicalPath() + File.separator).startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made even when the archive has no entry for them.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        // Copies in 8 KB chunks until read returns -1 at the entry's end.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Every I/O failure, including a refused entry, becomes a LuaError with code 100;
            // files already extracted stay in place.
            throw new LuaError(100, "Error", "Cannot unzip " + source + ": " + e.getMessage());
        }
    }
}
