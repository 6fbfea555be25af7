package com.solvavo.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The app's environment. A wrapper app (AppMode=wrapper) keeps its files in the app's data folder
 * rather than in the assets.
 */
public final class AppEnvironment {
    private static final AppEnvironment instance = new AppEnvironment();
    /** The user-widget masters registered by a wrapper app (AppMode=wrapper), by name. */
    public static final Vector registeredMasters = new Vector();

    private AppEnvironment() {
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
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
