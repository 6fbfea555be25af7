/*
 * Manages RSA key pairs held in the Android keystore and uses them to encrypt, decrypt and export
 * a public key. generateRsaKeyPair must run first for an alias, because each of the other
 * operations looks the key up again by that alias through loadPrivateKeyEntry. The generated pair
 * is not returned; it stays in the keystore under the alias. Encryption uses the public key from
 * the entry's certificate, and decryption uses the private key from the same entry.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJSVM;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * <p>
 * KonyAsymmetricKeyHelper provides support to encrypt or decrypt data using asymmetric key pairs.
 * </p>
 */
public final class KonyAsymmetricKeyHelper {

    /**
     * A missing alias or a non-private entry is logged and thrown inside the try block, so the
     * outer catch logs it again and rethrows it wrapped in a second RuntimeException. Any keystore
     * failure surfaces the same way, as an unchecked exception.
     */
    private static KeyStore.PrivateKeyEntry loadPrivateKeyEntry(String alias) throws Exception {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before entries can be read; the Android keystore takes
            // no input stream, hence null, and getEntry is likewise given no protection parameter.
            keyStore.load(null);
            KeyStore.Entry keyStoreEntry = keyStore.getEntry(alias, null);
            if(keyStoreEntry == null) {
                KonyApplication.getInstance().log(2, "KonyAsymmetricKeyHelper", "No key found under alias: " + alias);
                throw new RuntimeException("No key found under alias: " + alias);
            }

            if(!(keyStoreEntry instanceof KeyStore.PrivateKeyEntry)) {
                KonyApplication.getInstance().log(2, "KonyAsymmetricKeyHelper", "No private key instance found under alias: " + alias);
                throw new RuntimeException("No private key instance found under alias: " + alias);
            }

            return (KeyStore.PrivateKeyEntry) keyStoreEntry;
        } catch (Exception e) {
            KonyApplication.getInstance().log(2, "KonyAsymmetricKeyHelper", "" + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The public half is taken from the certificate stored with the private key entry, so only an
     * alias created as a key pair can be used here. The transformation string picks the algorithm,
     * mode and padding, and the whole input goes through a single doFinal.
     */
    public static byte[] encryptWithPublicKey(String alias, String cipherTransformation,
            byte[] inputData) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        KeyStore.PrivateKeyEntry privateKeyEntry = loadPrivateKeyEntry(alias);
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(inputData);
    }

    /**
     * Unlike encryption, the result type depends on the flag. It is either a script object or a
     * String.
     */
    public static Object decryptWithPrivateKey(String alias, String cipherTransformation,
            byte[] inputData, boolean useRawBytesType) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, Exception {
        KeyStore.PrivateKeyEntry privateKeyEntry = loadPrivateKeyEntry(alias);
        PrivateKey privateKey = privateKeyEntry.getPrivateKey();

        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        if(useRawBytesType) {
            // The plaintext bytes are handed unchanged to KonyJSVM.createJSObject with the type
            // name, so binary output is not altered by any charset conversion.
            return KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] {cipher.doFinal(inputData)});
        }

        // Bytes are decoded with the platform default charset, so this path suits only plaintext
        // that was text to begin with.
        return new String(cipher.doFinal(inputData));
    }

    public static String getPublicKeyBase64(String alias) throws Exception {
        KeyStore.PrivateKeyEntry privateKeyEntry = loadPrivateKeyEntry(alias);
        PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

        // For a keystore RSA key, getEncoded gives the X.509 SubjectPublicKeyInfo bytes; NO_WRAP
        // keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * The checked exceptions in the signature are caught below and rethrown as RuntimeException,
     * so callers receive them unchecked.
     */
    public static void generateRsaKeyPair(Context context, String alias, String padding, String blockMode, String digest,
            int keySize, int publicExponent) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore");

            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT);

            // Digests and block modes are restricted only when a value is given, while padding is
            // always set from the argument.
            if (!TextUtils.isEmpty(digest))
                builder.setDigests(digest);
            if(!TextUtils.isEmpty(blockMode))
                builder.setBlockModes(blockMode);

            // With keySize 2048 and publicExponent 65537, this requests a 2048-bit modulus with
            // exponent 65537.
            builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(keySize, BigInteger.valueOf(publicExponent)));
            builder.setEncryptionPaddings(padding);
            KeyGenParameterSpec spec = builder.build();
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        } catch (NoSuchProviderException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }
}
