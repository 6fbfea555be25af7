/*
 * Derives the SMS Retriever hash strings from the package name and each signing certificate. The
 * constructor only stores its context in a static field that the static methods read. So an
 * instance must be made before getAppSignatures runs, and each newer instance replaces the context
 * for every caller.
 */
package com.solvavo.api.sms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.solvavo.android.KonyApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app's hash string as the SMS Retriever API defines it: the first 9 bytes of the
 * SHA-256 of "package-name signing-certificate-hex", Base64 without padding, cut to 11 characters.
 * An SMS meant for the retriever ends with this string.
 */
final class AppHashHelper {
    private static final int HASHED_BYTES = 9;
    private static final int HASH_LENGTH = 11;

    private static Context context;

    AppHashHelper(Context ctx) {
        context = ctx;
    }

    /**
     * One hash for each signing certificate of the app; empty when the package cannot be read.
     */
    static ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<String>();
        try {
            String packageName = context.getPackageName();
            // GET_SIGNATURES yields the certificates the package is signed with, and each one
            // gives its own hash, so a package with two signers returns two strings.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        hashes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            KonyApplication.getLogger().log(2, "AppHashHelper", "Package not found: " + e.getMessage());
        }
        return hashes;
    }

    private static String hash(String packageName, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            // Only the first 9 of the 32 SHA-256 bytes are kept; 9 bytes encode to exactly 12
            // Base64 characters with no padding, and the first 11 of those are returned.
            byte[] hashed = Arrays.copyOfRange(digest.digest(), 0, HASHED_BYTES);
            String base64 = Base64.encodeToString(hashed, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64.substring(0, HASH_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(2, "AppHashHelper", "SHA-256 unavailable: " + e.getMessage());
            // getAppSignatures skips a null hash, so a missing algorithm ends in an empty list
            // rather than an exception.
            return null;
        }
    }
}
