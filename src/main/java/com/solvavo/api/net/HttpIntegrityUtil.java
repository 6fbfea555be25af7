/*
 * Holds one app-wide request-integrity configuration, set from a script table by configure, and
 * per-request copies made by copy that sign outgoing requests and check server response hashes. A
 * request hash is the hex digest of "Request:", the salt, a fresh nonce and the body, with the
 * nonce used in place of the body when there is none. The response hash uses "Response:", the same
 * salt and nonce, and either the hex digest of the response content or an empty-body marker. The
 * nonce lives on the copy, so generateRequestHash or generateRequestHashFor must run before
 * validateResponse on the same object. isValidHost is shared with the pin-file loader.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public final class HttpIntegrityUtil {
	
    private static String TAG = "KonyHTTPIntegrityUtil";
    /**
     * Canonical algorithm names. configure maps the script's value onto one of these ignoring
     * case, so "sha256" becomes "SHA256", and that name is then passed to
     * MessageDigest.getInstance.
     */
    private static String[] DIGEST_ALGORITHMS = { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
    /**
     * Last successful configuration. It is null until configure completes and again after
     * resetInstance; copy returns null while it is null.
     */
    private static HttpIntegrityUtil sInstance = null;
    /**
     * Stands in for the content digest in the response hash when the response body is null or
     * zero-length.
     */
    private static String EMPTY_BODY_MARKER = "EMPTY_BODY";
    private static Pattern HOST_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9\\-]+");
    /**
     * Upper-case digits used by hexDigest, so every digest comes out as upper-case hex.
     */
    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Matches a single upper-case letter or digit; generateNonce tests each UUID character against
     * it, which drops the hyphens.
     */
    private static Pattern UPPER_ALNUM_PATTERN = Pattern.compile("[A-Z0-9]");

    private String algorithm = null;
    private String salt = null;
    private String headerName = null;
    private String passthroughHeaderName = null;
    private boolean validateResp = false;
    private ArrayList<String> hostNames = new ArrayList(10);
    /**
     * Set by the request-hash methods and read back by the response-hash methods, so the request
     * and response hashes of one exchange share the same nonce.
     */
    private String nonce = null;
    /**
     * Last outcome of validation: 1 when the computed hash equals the sent one ignoring case, 2
     * otherwise, and 0 until a validation runs.
     */
    private int validationResult = 0;

    /**
     * Makes a per-request copy of the global configuration, or returns null when none is set.
     * configure always fills algorithm, salt and headerName, so only the optional passthrough name
     * needs a null check. The host list is cloned so the copy has its own list, and nonce and
     * validationResult start fresh.
     */
    static HttpIntegrityUtil copy() {
        if (sInstance == null) {
            return null;
        }
        HttpIntegrityUtil obj = new HttpIntegrityUtil();
        obj.algorithm = new String(sInstance.algorithm);
        obj.salt = new String(sInstance.salt);
        obj.headerName = new String(sInstance.headerName);
        obj.passthroughHeaderName = sInstance.passthroughHeaderName == null ? null : new String(sInstance.passthroughHeaderName);
        obj.validateResp = sInstance.validateResp;
        obj.hostNames = (ArrayList) sInstance.hostNames.clone();
        return obj;
    }

    /**
     * Validates the script table and installs it as the global configuration. algo, salt,
     * headerName and validateResp are required: error 101 when one is absent, 100 when its type or
     * value is wrong. passthroughHeaderName and hostNamesList are optional. Everything is built on
     * a new object and assigned to sInstance only at the end, so any thrown LuaError leaves the
     * earlier configuration in place.
     */
    public static void configure(Object[] configParams) {
    	
        if ((configParams == null) || (configParams.length <= 0) || !(configParams[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid number of Arguments");
        }
        
        LuaTable table = (LuaTable) configParams[0];
        Object algoVal = table.getTable("algo");
        if (algoVal == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument algo");
        }
        Object saltVal = table.getTable("salt");
        if (saltVal == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument salt");
        }
        Object headerName = table.getTable("headerName");
        if (headerName == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument headerName");
        }
        Object passthroughHeaderName = table.getTable("passthroughHeaderName");
        Object validateResp = table.getTable("validateResp");
        if (validateResp == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument validateResp");
        }
        Object hostNamesTbl = table.getTable("hostNamesList");

        String algorithm;
        HttpIntegrityUtil instance = new HttpIntegrityUtil();

        if (!(algoVal instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument algo");
        }
        algorithm = algoVal.toString().trim();
        // SHA224 is rejected on devices below API level 21 before the name lookup runs.
        if (algorithm.equalsIgnoreCase("SHA224") && KonyMain.apiLevel<21) {
            throw new LuaError(100, "Error", "Invalid argument algo.SHA224 Not supported below API level 21");
		}
        for (String digestAlgo : DIGEST_ALGORITHMS) {
            if (algorithm.equalsIgnoreCase(digestAlgo)) {
                instance.algorithm = digestAlgo;
                break;
            }
        }
        if (instance.algorithm == null) {
            throw new LuaError(100, "Error", "Invalid argument algo");
        }
        // Probes the device's providers now, so an unsupported algorithm fails at configuration
        // time rather than later when hashing.
        try {
            MessageDigest.getInstance(instance.algorithm);
        } catch (NoSuchAlgorithmException ex) {
            throw new LuaError(100, "Error", "Invalid argument algo. This algorithm is not supported on this device\n"+ex);
        }

        if (!(saltVal instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument salt");
        }
        String salt = saltVal.toString().trim();
        // After trimming, the salt is kept to at most 1024 characters.
        instance.salt = salt.length() > 1024 ? salt.substring(0, 1024) : salt;

        if (!(headerName instanceof String)) {
            throw new LuaError(100, "Error", "Invalid argument headerName");
        }
		String headerNameVal = headerName.toString().trim();
        // Names longer than 64 characters are cut to 64. A blank name can only reach the else
        // branch, where it is rejected.
        if (headerNameVal.length() > 64) {
			headerNameVal = headerNameVal.substring(0, 64);
		}
		else if(headerNameVal.equals("")){
			throw new LuaError(100, "Error", "Invalid argument headerName");
		}
		instance.headerName = headerNameVal;

		// Optional: a non-string value or a blank string leaves passthroughHeaderName null.
		if (passthroughHeaderName instanceof String) {
			String tmpPassthroughHeaderName = passthroughHeaderName.toString().trim();
			if (tmpPassthroughHeaderName.length() > 64) {
				tmpPassthroughHeaderName = tmpPassthroughHeaderName.substring(0, 64);
			}
			if (!tmpPassthroughHeaderName.equals("")) {
				instance.passthroughHeaderName = tmpPassthroughHeaderName;
			}
		}

        if (!(validateResp instanceof Boolean)) {
            throw new LuaError(100, "Error", "Invalid argument validateResp");
        }
        instance.validateResp = (Boolean) validateResp;

        // Each entry must be a non-blank string that passes isValidHost. A nil value leaves the
        // list empty, which matchesHost treats as matching every host.
        if (hostNamesTbl instanceof LuaTable) {
            for (Object next : ((LuaTable) hostNamesTbl).list) {
                if (!(next instanceof String)) {
                    throw new LuaError(100, "Error", "Invalid argument hostNamesList. Invalid value " + next);
                }
                String name = next.toString().trim();
				if(name.equals("")){
					throw new LuaError(100, "Error", "Invalid argument hostNamesList.Empty string ");
				}
                if (!isValidHost(name)) {
                    throw new LuaError(100, "Error", "Invalid argument hostNamesList. hostName = " + name);
                }
                instance.hostNames.add(name);
            }
        } else if (hostNamesTbl != LuaNil.nil) {
            throw new LuaError(100, "Error", "Invalid argument hostNamesList");
        }
        sInstance = instance;
    }

    public static void resetInstance() {
        sInstance = null;
    }

    /**
     * Requires at least two dot-separated labels, each made of one or more letters, digits or
     * hyphens. "example.com" passes, "localhost" has one label and fails, and "a..b" fails on its
     * empty middle label. String.split drops trailing empty strings, so "example.com." still
     * passes.
     */
    private static boolean isValidHostName(String name) {
        String[] parts = name.split("\\.");
        if (parts.length <= 1) {
            return false;
        }
        for (String part : parts) {
            if (!HOST_NAME_PATTERN.matcher(part).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts a leading "*." wildcard by checking only the remainder, so "*.example.com" is valid
     * but "*.com" is not.
     */
    public static boolean isValidHost(String hostName) {
        return isValidHostName(hostName.startsWith("*.") ? hostName.substring(2) : hostName);
    }

    /**
     * Returns the digest of octets under the configured algorithm as upper-case hex, two
     * characters per byte. For byte 0xAB, v = 171, 171 >>> 4 = 10 gives 'A' and 171 & 15 = 11
     * gives 'B'. SHA256 yields 64 characters. Returns null if the algorithm cannot be created.
     */
    final String hexDigest(byte[] octets) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(octets);
            octets = md.digest();
            char[] digestChars = new char[octets.length * 2];
            for (int i = 0; i < octets.length; i++) {
                int v = octets[i] & 255;
                digestChars[i * 2] = HEX_DIGITS[v >>> 4];
                digestChars[i * 2 + 1] = HEX_DIGITS[v & 15];
            }
            digest = new String(digestChars);
        } catch (NoSuchAlgorithmException ex) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ex));
        }
        return digest;
    }

    /**
     * Hashes the UTF-8 bytes of data. Returns null only if UTF-8 encoding fails or hexDigest
     * returns null.
     */
    private String digestString(String data) {
        String value = null;
        try {
            value = hexDigest(data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ex));
        }
        return value;
    }

    /**
     * Decides whether a host takes part in integrity checks. Null never matches and an empty list
     * matches every host. Otherwise the name must equal an entry ignoring case or fall under a
     * wildcard entry.
     */
    final boolean matchesHost(String name) {
        if (name == null) {
            return false;
        }
        if (hostNames == null || hostNames.size() == 0) {
            return true;
        }
        for (String hostName : hostNames) {
            // Wildcards compare by suffix on a label boundary. "*.example.com" also matches
            // "example.com" itself.
            if (hostName.startsWith("*.")) {
                hostName = hostName.substring(2).toLowerCase();
                name = name.toLowerCase();
                // The leading dot keeps "*.example.com" from matching "badexample.com", while
                // "api.example.com" still matches.
                if (name.equals(hostName) || name.endsWith("." + hostName)) {
                    return true;
                }
            } else {
                if (hostName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole stream into a byte array in 1024-byte chunks and returns null for a null
     * stream. The stream is always closed here, even when reading fails, so callers must not reuse
     * it.
     */
    static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        byte[] contentBytes = null;
        if (inputStream != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int numRead;
                byte[] buf = new byte[1024];
                while ((numRead = inputStream.read(buf)) != -1) {
                    baos.write(buf, 0, numRead);
                }
                baos.flush();
                contentBytes = baos.toByteArray();
            } finally {
                CommonUtil.closeQuietly(baos);
                CommonUtil.closeQuietly(inputStream);
            }
        }
        return contentBytes;
    }

    /**
     * Same as readStreamBytes, but an IOException is logged and yields null instead of being
     * thrown.
     */
    static byte[] readBytesQuietly(InputStream reader) {
        try {
            return readStreamBytes(reader);
        } catch (IOException ex) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ex));
        }
        return null;
    }

    // Builds a random-length (8..16) nonce from the upper-case alphanumerics of a random UUID.
    private static String generateNonce() {
        // nextInt(9) gives 0 to 8, so lengths run from 8 to 16. An upper-cased UUID string holds
        // 32 hex characters plus hyphens, so the loop always finds enough characters to fill even
        // 16 slots.
        int nonceLen = new SecureRandom().nextInt(9) + 8;
        char[] nonceChars = new char[nonceLen];
        String uuid = UUID.randomUUID().toString().toUpperCase();
        int uuidLen = uuid.length();
        int index = 0;
        for (int i = 0; index < nonceLen && i < uuidLen; i++) {
            char alpha = uuid.charAt(i);
            if (UPPER_ALNUM_PATTERN.matcher("" + alpha).matches()) {
                nonceChars[index] = alpha;
                index++;
            }
        }
        return new String(nonceChars);
    }

    /**
     * Starts a new exchange with a fresh nonce. With no body, the nonce itself takes the body's
     * place in the request hash.
     */
    final String generateRequestHash() {
        nonce = generateNonce();
        return computeRequestHash(nonce, nonce);
    }

    /**
     * Starts a new exchange with a fresh nonce and hashes reqBody into the request hash.
     */
    final String generateRequestHashFor(String reqBody) {
        nonce = generateNonce();
        return computeRequestHash(nonce, reqBody);
    }

    private String computeRequestHash(String nonce, String reqBody) {
        return digestString("Request:" + salt + ':' + nonce + ':' + reqBody);
    }

    /**
     * Response hash used when the body is not hashed. The nonce fills the body slot, giving
     * "Response:" + salt + ":" + nonce + ":" + nonce.
     */
    private String expectedResponseHash() {
        return computeResponseHash(nonce);
    }

    /**
     * Reads the nonce field from the last request-hash call, so it depends on generateRequestHash
     * or generateRequestHashFor having run on this object.
     */
    private String computeResponseHash(String respBody) {
        return digestString("Response:" + salt + ':' + nonce + ':' + respBody);
    }

    /**
     * A passthrough value of "true" in any case switches to the nonce-only check. Otherwise a
     * missing sent hash fails, and the expected value is built from the hex digest of the content,
     * or from EMPTY_BODY_MARKER when the content is null or empty. Records and returns 1 on a
     * match and 2 otherwise.
     */
    final int validateResponse(String sentResponseHash, byte[] content, String passthrough) {
        if (passthrough != null && passthrough.equalsIgnoreCase("true")) {
            return validatePassthroughResponse(sentResponseHash);
        }
        if (sentResponseHash == null) {
            validationResult = 2;
            return 2;
        }
        String computeResponseHash = computeResponseHash((content == null || content.length == 0) ? EMPTY_BODY_MARKER : hexDigest(content));
        validationResult = computeResponseHash.equalsIgnoreCase(sentResponseHash) ? 1 : 2;
        return validationResult;
    }

    /**
     * Compares sentResponseHash with the nonce-only response hash, for responses whose body is not
     * hashed. Records and returns 1 or 2 in the same way as validateResponse.
     */
    final int validatePassthroughResponse(String sentResponseHash) {
        KonyApplication.getLogger().log(0, TAG, "passthrough or rawbytes scenario");
        if (sentResponseHash == null) {
            validationResult = 2;
            return 2;
        }
        String computeResponseHash = expectedResponseHash();
        validationResult = computeResponseHash.equalsIgnoreCase(sentResponseHash) ? 1 : 2;
        return validationResult;
    }

    final String getHeaderName() { return headerName; }

    final String getPassthroughHeaderName() { return passthroughHeaderName; }

    final String getNonce() { return nonce; }

    final boolean shouldValidateResponse() { return validateResp; }

    final int getValidationResult() { return validationResult; }

    static String getEmptyBodyMarker() { return EMPTY_BODY_MARKER; }
}
