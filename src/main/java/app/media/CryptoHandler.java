/*
 * Turns script calls into JCA provider calls. Every public method takes the raw script argument
 * array and validates it through argument, string, number, bytes and properties, which throw
 * LuaErrors with their codes before any provider is asked. Provider exceptions are funnelled
 * through failure, which maps them to a code. Symmetric keys and key pairs pass between newKey,
 * saveKey, readKey and cipher as Java key objects. Asymmetric keys from generateAsymmetricKeyPair
 * stay in the keystore and are reached only by alias through the helper. No state is shared
 * between calls apart from AndroidKeyStore, which is loaded afresh each time.
 */
package app.media;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.KonyAsymmetricKeyHelper;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The work behind voltmx.crypto, on the platform's JCA providers and AndroidKeyStore.
 * Algorithms are the JCA standard names as the script gives them ("SHA-256", "HmacSHA256",
 * "PBKDF2WithHmacSHA256", "AES", "AES/GCM/NoPadding", "RSA/ECB/PKCS1Padding"). Keys reach the
 * script as opaque objects (a secret key, or an RSA key pair from newKey), saved keys live in
 * AndroidKeyStore under the name they were saved with, asymmetric keys under their alias
 * (KonyAsymmetricKeyHelper). Data in is a string (its UTF-8 bytes) or a voltmx.types.RawBytes;
 * binary data out is a RawBytes, digests and HMACs are lower-case hex. A missing argument is
 * error 100, one of the wrong type 101, a value the algorithms refuse 102, and a failed operation
 * (a wrong key, a key that is not there) 1000.
 */
public final class CryptoHandler {
    private static final String TAG = "CryptoHandler";

    /**
     * The app property UseCryptoLibrary. It names a crypto library of the device's own that is
     * not part of this build, so both settings run on the platform's JCA providers.
     */
    public static boolean useCryptoLibrary = false;

    /** The keys live in AndroidKeyStore and the JCA providers, which need no context. */
    public CryptoHandler(Context context) {
    }

    /** newKey(algorithm, keySize): a random secret key, or an RSA/EC key pair. */
    public Object[] newKey(Object[] args) {
        // Arguments are checked first, so a missing or mistyped algorithm or size fails with 100
        // or 101 before any provider lookup.
        String algorithm = string(args, 0, "newKey");
        int keySize = number(args, 1, "newKey");
        try {
            KeyGenerator generator;
            try {
                // An algorithm with no secret-key generator, such as RSA or EC, falls through to a
                // key-pair generator. If that does not exist either, its NoSuchAlgorithmException
                // reaches failure and becomes 102.
                generator = KeyGenerator.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                KeyPairGenerator pairs = KeyPairGenerator.getInstance(algorithm);
                pairs.initialize(keySize);
                return new Object[] {pairs.generateKeyPair()};
            }
            // keySize is in bits: 256 gives a 32-byte AES key.
            generator.init(keySize);
            return new Object[] {generator.generateKey()};
        } catch (Exception e) {
            throw failure("newKey", e);
        }
    }

    /**
     * saveKey(name, key): puts a secret key in AndroidKeyStore under the name; returns the name.
     * An AES key serves encryption in every mode the store has, with the script's own IV; any
     * other key serves HMACs.
     */
    public Object[] saveKey(Object[] args) {
        String name = string(args, 0, "saveKey");
        Object key = argument(args, 1, "saveKey");
        // Only secret keys can be stored here, so a key pair from newKey gets 101.
        if (!(key instanceof SecretKey)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto.saveKey()");
        }
        try {
            // The algorithm name is compared ignoring case, so a key reporting "aes" also gets the
            // encryption protection.
            KeyProtection protection = "AES".equalsIgnoreCase(((SecretKey) key).getAlgorithm())
                    ? new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB, KeyProperties.BLOCK_MODE_CBC,
                                    KeyProperties.BLOCK_MODE_CTR, KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE, KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(false).build()
                    : new KeyProtection.Builder(KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).build();
            // setEntry overwrites an entry already under the name, so saving twice under one name
            // keeps only the latest key.
            keyStore().setEntry(name, new KeyStore.SecretKeyEntry((SecretKey) key), protection);
            return new Object[] {name};
        } catch (Exception e) {
            throw failure("saveKey", e);
        }
    }

    /** readKey(name): the key saved under the name; error 1000 when there is none. */
    public Object[] readKey(Object[] args) {
        String name = string(args, 0, "readKey");
        Key key;
        try {
            // Keystore keys take no password, hence the null. getKey returns null rather than
            // throwing for an unknown name, which is why the null check below is needed.
            key = keyStore().getKey(name, null);
        } catch (Exception e) {
            throw failure("readKey", e);
        }
        if (key == null) {
            throw new LuaError(1000, "Error", "No key found under alias: " + name);
        }
        return new Object[] {key};
    }

    /** deleteKey(name): removes the key saved under the name. */
    public Object[] deleteKey(Object[] args) {
        String name = string(args, 0, "deleteKey");
        try {
            keyStore().deleteEntry(name);
        } catch (Exception e) {
            throw failure("deleteKey", e);
        }
        // No value goes back to the script.
        return null;
    }

    /** retrievePublicKey(keyPair): the pair's public key, X.509 encoded, in Base64. */
    public Object[] retrievePublicKey(Object[] args) {
        Object key = argument(args, 0, "retrievePublicKey");
        if (!(key instanceof KeyPair)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto.retrievePublicKey()");
        }
        // NO_WRAP keeps the Base64 text on one line, without line breaks.
        return new Object[] {Base64.encodeToString(((KeyPair) key).getPublic().getEncoded(), Base64.NO_WRAP)};
    }

    /** createHash(algorithm, input): the digest in hex. */
    public Object[] createHash(Object[] args) {
        String algorithm = string(args, 0, "createHash");
        // The input is read before the digest is made, so a wrong input type gives 101. An unknown
        // algorithm reaches failure and gives 102.
        byte[] input = bytes(args, 1, "createHash");
        try {
            return new Object[] {hex(MessageDigest.getInstance(algorithm).digest(input))};
        } catch (Exception e) {
            throw failure("createHash", e);
        }
    }

    /** createHMacHash(algorithm, key, input): the HMAC in hex; the key is a string, a RawBytes or a key. */
    public Object[] createHMacHash(Object[] args) {
        String algorithm = string(args, 0, "createHMacHash");
        Object key = argument(args, 1, "createHMacHash");
        byte[] input = bytes(args, 2, "createHMacHash");
        try {
            Mac mac = Mac.getInstance(algorithm);
            // A key object is used as it is. Otherwise the key argument is read again as bytes and
            // labelled with the Mac algorithm. For example, the string "secret" with HmacSHA256
            // becomes a 6-byte key.
            mac.init(key instanceof Key ? (Key) key : new SecretKeySpec(bytes(args, 1, "createHMacHash"), algorithm));
            return new Object[] {hex(mac.doFinal(input))};
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            throw failure("createHMacHash", e);
        }
    }

    /**
     * createPBKDF2Key(algorithm, password, salt, iterations, keyLength): the key that the password
     * gives, keyLength bits long, as an AES key.
     */
    public Object[] createPBKDF2Key(Object[] args) {
        String algorithm = string(args, 0, "createPBKDF2Key");
        String password = string(args, 1, "createPBKDF2Key");
        byte[] salt = bytes(args, 2, "createPBKDF2Key");
        int iterations = number(args, 3, "createPBKDF2Key");
        int keyLength = number(args, 4, "createPBKDF2Key");
        try {
            SecretKey derived = SecretKeyFactory.getInstance(algorithm)
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength));
            // Whatever the PBKDF2 variant, the derived bytes are relabelled as an AES key. They
            // can then go straight to encrypt, or to saveKey, where the AES protection applies.
            return new Object[] {new SecretKeySpec(derived.getEncoded(), "AES")};
        } catch (Exception e) {
            throw failure("createPBKDF2Key", e);
        }
    }

    /** encrypt(transformation, key, input[, {iv}]): the ciphertext as a RawBytes. */
    public Object[] encrypt(Object[] args) {
        // cipher does its own argument checks and wraps its own provider failures, so its
        // LuaErrors are thrown outside this try.
        Cipher cipher = cipher(args, Cipher.ENCRYPT_MODE, "encrypt");
        try {
            // The output length depends on the transformation. For example, with AES/GCM/NoPadding
            // a 5-byte input gives 21 bytes: the input plus the 128-bit tag.
            return new Object[] {rawBytes(cipher.doFinal(bytes(args, 2, "encrypt")))};
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            throw failure("encrypt", e);
        }
    }

    /**
     * decrypt(transformation, key, input[, {iv, useRawBytesType}]): the plaintext as a string, or
     * as a RawBytes with useRawBytesType.
     */
    public Object[] decrypt(Object[] args) {
        Cipher cipher = cipher(args, Cipher.DECRYPT_MODE, "decrypt");
        try {
            byte[] plain = cipher.doFinal(bytes(args, 2, "decrypt"));
            // Only a real boolean true selects RawBytes; a string "true" still returns text.
            // Decoding as UTF-8 replaces invalid byte sequences, so binary plaintext read as a
            // string comes back altered.
            return new Object[] {Boolean.TRUE.equals(properties(args, 3, "decrypt").getTable("useRawBytesType"))
                    ? rawBytes(plain) : new String(plain, StandardCharsets.UTF_8)};
        } catch (LuaError e) {
            throw e;
        } catch (Exception e) {
            throw failure("decrypt", e);
        }
    }

    /** generateSecureRandom(length): that many random bytes as a RawBytes. */
    public static Object[] generateSecureRandom(Object[] args) {
        int length = number(args, 0, "generateSecureRandom");
        // Zero is allowed and gives an empty RawBytes. number truncates, so 3.9 asks for 3 bytes.
        if (length < 0) {
            throw new LuaError(102, "Error", "Invalid value of arguments for voltmx.crypto.generateSecureRandom()");
        }
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return new Object[] {rawBytes(random)};
    }

    /**
     * generateAsymmetricKeyPair(alias[, {padding, blockMode, digest, keySize, publicExponent}]): an
     * RSA key pair in AndroidKeyStore, by default 2048 bits, exponent 65537, PKCS1Padding.
     */
    public static Object[] generateAsymmetricKeyPair(Object[] args) {
        String alias = string(args, 0, "generateAsymmetricKeyPair");
        LuaTable properties = properties(args, 1, "generateAsymmetricKeyPair");
        // Each option is used only when it has the expected type. Anything else, nil included,
        // falls back to the default shown or to null.
        Object padding = properties.getTable("padding");
        Object blockMode = properties.getTable("blockMode");
        Object digest = properties.getTable("digest");
        Object keySize = properties.getTable("keySize");
        Object publicExponent = properties.getTable("publicExponent");
        try {
            KonyAsymmetricKeyHelper.generateRsaKeyPair(KonyMain.getAppContext(), alias,
                    padding instanceof String ? (String) padding : KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                    blockMode instanceof String ? (String) blockMode : null,
                    digest instanceof String ? (String) digest : null,
                    keySize instanceof Double ? ((Double) keySize).intValue() : 2048,
                    publicExponent instanceof Double ? ((Double) publicExponent).intValue() : 65537);
        } catch (Exception e) {
            throw failure("generateAsymmetricKeyPair", e);
        }
        // Nothing is returned to the script. The pair is reached later through its alias.
        return null;
    }

    /** asymmetricEncrypt(transformation, alias, input): the ciphertext as a RawBytes. */
    public Object[] asymmetricEncrypt(Object[] args) {
        String transformation = string(args, 0, "asymmetricEncrypt");
        String alias = string(args, 1, "asymmetricEncrypt");
        byte[] input = bytes(args, 2, "asymmetricEncrypt");
        try {
            return new Object[] {rawBytes(KonyAsymmetricKeyHelper.encryptWithPublicKey(alias, transformation, input))};
        } catch (Exception e) {
            throw failure("asymmetricEncrypt", e);
        }
    }

    /**
     * asymmetricDecrypt(transformation, alias, input[, {useRawBytesType}]): the plaintext as a
     * string, or as a RawBytes with useRawBytesType.
     */
    public static Object[] asymmetricDecrypt(Object[] args) {
        String transformation = string(args, 0, "asymmetricDecrypt");
        String alias = string(args, 1, "asymmetricDecrypt");
        byte[] input = bytes(args, 2, "asymmetricDecrypt");
        // This is read before the try, so a properties argument of the wrong type stays 101
        // instead of being remapped by failure.
        boolean useRawBytesType = Boolean.TRUE.equals(properties(args, 3, "asymmetricDecrypt").getTable("useRawBytesType"));
        try {
            // The helper chooses between string and RawBytes output from the flag.
            return new Object[] {KonyAsymmetricKeyHelper.decryptWithPrivateKey(alias, transformation, input, useRawBytesType)};
        } catch (Exception e) {
            throw failure("asymmetricDecrypt", e);
        }
    }

    /** retrieveAsymmetricPublicKey(alias): the public key, X.509 encoded, in Base64. */
    public static Object[] retrieveAsymmetricPublicKey(Object[] args) {
        String alias = string(args, 0, "retrieveAsymmetricPublicKey");
        try {
            return new Object[] {KonyAsymmetricKeyHelper.getPublicKeyBase64(alias)};
        } catch (Exception e) {
            throw failure("retrieveAsymmetricPublicKey", e);
        }
    }

    /**
     * The cipher of args (transformation, key, input[, properties]) set up for mode. A key pair
     * encrypts with its public key and decrypts with its private key; a mode other than ECB takes
     * its IV from properties.iv (for GCM with a 128-bit tag).
     */
    private static Cipher cipher(Object[] args, int mode, String method) {
        String transformation = string(args, 0, method);
        Object key = argument(args, 1, method);
        // This only checks that the input is present. The caller reads its bytes after the cipher
        // is initialised.
        argument(args, 2, method);
        LuaTable properties = properties(args, 3, method);
        if (key instanceof KeyPair) {
            // Choosing the half by mode lets one key pair object serve both encrypt and decrypt.
            key = mode == Cipher.ENCRYPT_MODE ? ((KeyPair) key).getPublic() : ((KeyPair) key).getPrivate();
        }
        if (!(key instanceof Key)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + method + "()");
        }
        // The mode is the middle part of algorithm/mode/padding, and a bare "AES" has no mode and
        // takes no IV. For example, "AES/CBC/PKCS5Padding" needs an IV, while
        // "RSA/ECB/PKCS1Padding" does not.
        String[] parts = transformation.split("/");
        boolean needsIv = parts.length > 1 && !parts[1].equalsIgnoreCase("ECB") && !parts[1].equalsIgnoreCase("NONE");
        Object iv = properties.getTable("iv");
        // Only nil counts as missing here. JSNull or a value of the wrong type goes on to bytesOf
        // and becomes 101.
        if (needsIv && iv == LuaNil.nil) {
            throw new LuaError(102, "Error", "An iv is needed for " + transformation + " in voltmx.crypto." + method + "()");
        }
        byte[] ivBytes = needsIv ? bytesOf(iv, method) : null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (needsIv) {
                // GCM uses the IV as its nonce with a 128-bit tag. Other modes get an
                // IvParameterSpec, and an IV the provider rejects, such as one not 16 bytes long
                // for AES/CBC, surfaces as 102.
                AlgorithmParameterSpec spec = parts[1].equalsIgnoreCase("GCM")
                        ? new GCMParameterSpec(128, ivBytes) : new IvParameterSpec(ivBytes);
                cipher.init(mode, (Key) key, spec);
            } else {
                cipher.init(mode, (Key) key);
            }
            return cipher;
        } catch (Exception e) {
            throw failure(method, e);
        }
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore loads with a null parameter. It is loaded again on every call, so every
        // call sees the current entries.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * A failure of the crypto providers as the script sees it: 102 where they refuse the
     * algorithm, key or parameters given, 1000 where the operation itself fails.
     */
    private static LuaError failure(String method, Exception e) {
        Throwable cause = e;
        // The loop walks to the innermost cause and stops at a cause that points to itself, so it
        // always ends. The code and the message both come from that root cause.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        KonyApplication.getLogger().log(2, TAG, "voltmx.crypto." + method + ": " + cause);
        boolean refused = cause instanceof NoSuchAlgorithmException || cause instanceof NoSuchPaddingException
                || cause instanceof InvalidKeyException || cause instanceof InvalidAlgorithmParameterException
                || cause instanceof InvalidKeySpecException || cause instanceof IllegalArgumentException;
        // Some exceptions carry no message, so their toString is used instead.
        String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        return new LuaError(refused ? 102 : 1000, "Error", message);
    }

    private static Object argument(Object[] args, int index, String method) {
        // An index past the end, Lua nil and JS null all count as absent, and all give 100.
        if (args == null || args.length <= index || args[index] == LuaNil.nil || args[index] == JSNull.jsNull) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.crypto." + method + "()");
        }
        return args[index];
    }

    private static String string(Object[] args, int index, String method) {
        Object value = argument(args, index, method);
        if (!(value instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + method + "()");
        }
        return (String) value;
    }

    private static int number(Object[] args, int index, String method) {
        Object value = argument(args, index, method);
        // Script numbers arrive as Double. intValue truncates toward zero, so 16.9 becomes 16.
        if (!(value instanceof Double)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + method + "()");
        }
        return ((Double) value).intValue();
    }

    private static byte[] bytes(Object[] args, int index, String method) {
        return bytesOf(argument(args, index, method), method);
    }

    /** A string's UTF-8 bytes or a RawBytes's content. */
    private static byte[] bytesOf(Object value, String method) {
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        if (value instanceof RawBytes) {
            // try-with-resources closes the stream. A null stream skips the copy and falls through
            // to the 101 error below.
            try (InputStream in = ((RawBytes) value).openInputStream2()) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            } catch (Exception e) {
                // A read failure such as an IOException is not in failure's refused list, so it
                // becomes 1000.
                throw failure(method, e);
            }
        }
        throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + method + "()");
    }

    /** An optional table of properties: none gives an empty one. */
    private static LuaTable properties(Object[] args, int index, String method) {
        // Absence is judged by the same rules as argument, but an empty table is returned so
        // callers can call getTable without a null check.
        if (args == null || args.length <= index || args[index] == LuaNil.nil || args[index] == JSNull.jsNull) {
            return new LuaTable();
        }
        if (!(args[index] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.crypto." + method + "()");
        }
        return (LuaTable) args[index];
    }

    private static Object rawBytes(byte[] data) {
        // The array is wrapped in a script-side voltmx.types.RawBytes object created through the
        // VM.
        return KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[] {data});
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Each byte gives two lower-case digits, high nibble first. Masking drops sign
            // extension, so byte -1 gives "ff" and 10 gives "0a".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
