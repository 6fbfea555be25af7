/*
 * Gives the location of a user's files relative to the files folder, and that location is always
 * the root.
 */
package com.solvavo.api.util;

/**
 * Where the app keeps a user's files, below its files folder.
 */
public final class ConfigUtil {
    private ConfigUtil() {
    }

    /** The user's folder below the files folder; the app keeps no folder per user, so "/". */
    public static String getUserPath() {
        return "/";
    }
}
