/*
 * Computes a keyed hash with javax.crypto.Mac for any algorithm name the platform supports,
 * encoding the data as UTF-8 first.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BaseHMACGenerator {

    /** The HMAC (algorithm, e.g. "HmacSHA256") of the UTF-8 data under the key. */
    public static byte[] HmacSHA256(String data, byte[] key, String algorithm) throws BinaryDataException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, an unknown algorithm or a rejected key alike, becomes error 5010 with
            // the same message whatever algorithm was asked for.
            throw new BinaryDataException(5010, "Error in Applying HmacSHA-256 Algorithm on data", e, "BaseHMACGenerator");
        }
    }
}
