/*
 * Stores string values in an app-private SharedPreferences file, encrypted with an RSA key pair
 * held in the Android Keystore, and reads or deletes them by identifier. saveSecureData and
 * getSecureData go through encrypt and decrypt, which lazily obtain the key entry via
 * getOrCreatePrivateKeyEntry; removeSecureData only touches the preferences. The keystore alias is
 * a random UUID, kept in the same preferences file after passing through KonyJSVM.parseData, so
 * later runs find the same key pair. The keystore, key entry, keys and preferences are cached in
 * static fields once obtained, are never reset, and are not synchronized.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public final class KeyChainManager {

    private static KeyStore keyStore;
    /**
     * Set only by a successful lookup; while it is null, each call to getOrCreatePrivateKeyEntry
     * retries the whole lookup.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry;
    /**
     * Filled only by decrypt and publicKey only by encrypt, both taken from the shared
     * privateKeyEntry.
     */
    private static PrivateKey privateKey;
    private static PublicKey publicKey;
    /**
     * Preference key under which the transformed alias is stored, not the keystore alias itself;
     * that alias is the UUID returned by getOrCreateKeyAlias.
     */
    private static final String KEYSTORE_PRIVATEKEY_ALIAS = "keystore_privatekey_alias";

    /**
     * Opened once by getKeyChainSharedPreferences and reused by every method here, including the
     * alias lookup.
     */
    private static SharedPreferences keyChainPreferences = null;

    /**
     * Write data to shared preference after encryption
     */
    static int saveSecureData(String sKey, String sValue) {

        int retStatus = 0;

        // RSA with PKCS#1 padding encrypts a single block, and the padding takes 11 bytes of it,
        // so a 2048-bit key (256 bytes) carries at most 256 - 11 = 245 bytes. This check counts
        // UTF-8 bytes, not chars.
        if (sValue.getBytes(StandardCharsets.UTF_8).length > 0xF5) {    //Data size cannot be more than 245 bytes
            // Rejected before any keystore or preference access. For example, 245 ASCII characters
            // pass, but 123 two-byte characters (246 bytes) are refused.
            return -25311;
        }

        // Null means key setup or encryption failed and the exception was already logged.
        String encodedString = encrypt(sValue);
        if (encodedString != null) {
            SharedPreferences sp = getKeyChainSharedPreferences();
            SharedPreferences.Editor spe = sp.edit();
            spe.putString(sKey, encodedString);
            // commit writes synchronously and returns whether it succeeded, which is what lets a
            // failed write be reported to the caller.
            if (!spe.commit()) {
                retStatus = -36;    //Error while persisting data
            }
        } else {
            retStatus = -36; //Error while encrypting data
        }

        return retStatus;

    }


    /**
     * Reads encrypted data from shared preference, decrypts it and returns a lua table
     */
    static LuaTable getSecureData(String sKey) {
        LuaTable table = new LuaTable();
        SharedPreferences sp = getKeyChainSharedPreferences();
        // Null when the identifier was never saved or was removed. decrypt returns null for it
        // without touching the keystore, so the caller gets an empty table rather than null.
        String encryptData = sp.getString(sKey, null);
        String plainData = decrypt(encryptData);

        if (plainData != null) {
            // Both fields are set only on a successful decrypt; a value that fails to decrypt also
            // yields an empty table.
            table.setTable("identifier", sKey);
            table.setTable("securedata", plainData);
        }
        return table;
    }

    /**
     * Deletes the data persisted in shared preference for identifier sKey
     */
    static int removeSecureData(String sKey) {
        int retStatus = 0;
        SharedPreferences prefs = getKeyChainSharedPreferences();
        String plainData = prefs.getString(sKey, null);

        // Reading first separates a missing identifier, which gets its own status code, from a
        // failed write.
        if (plainData != null) {    //Check value for sKey exists in SharedPreferences or not
            // Returns the same cached instance as above.
            SharedPreferences.Editor spe = getKeyChainSharedPreferences().edit();
            spe.remove(sKey);

            if (!spe.commit()) {
                retStatus = -36;    //if error while committing changes to File
            }
        } else {
            retStatus = -25300;    //Requested data doesn't exist
        }

        return retStatus;
    }

    private static SharedPreferences getKeyChainSharedPreferences() {
        if (keyChainPreferences == null) {
            String packageName = KonyMain.getAppContext().getPackageName();
            // The hashCode is written as a decimal string and may start with a minus sign. The
            // same package name always gives the same file name, so data survives restarts.
            String prefFile = "" + (packageName + "KonyKeychain").hashCode();
            keyChainPreferences = KonyMain.getAppContext().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        }
        return keyChainPreferences;
    }


    private static String decrypt(String encoding) {
        String decryptedData = null;
        Cipher keyCipher = null;
        if (encoding != null) {
            try {
                keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // The key is fetched on the first decrypt and reused afterwards; if the entry
                // cannot be obtained, null is returned before the cipher is initialized.
                if (privateKey == null) {
                    KeyStore.PrivateKeyEntry entry = getOrCreatePrivateKeyEntry();
                    if (entry == null) {
                        return null;
                    }
                    privateKey = entry.getPrivateKey();
                }

                keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
                CipherInputStream cipherInputStream = new CipherInputStream(
                        new ByteArrayInputStream(Base64.decode(encoding, Base64.DEFAULT)), keyCipher);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(cipherInputStream);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // Bytes are copied one at a time until end of stream. RSA decrypts the whole block
                // in the cipher's final step, so the plaintext only appears once the input is
                // exhausted.
                int value = bufferedInputStream.read();
                while (value != -1) {
                    outputStream.write((byte) value);
                    value = bufferedInputStream.read();
                }
                // Still null if any of the caught exceptions occurred, since they are logged and
                // not rethrown.
                decryptedData = outputStream.toString("UTF-8");
            } catch (NoSuchAlgorithmException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (NoSuchPaddingException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (IOException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            }
        }
        return decryptedData;
    }

    private static String encrypt(String plainData) {

        String encryptedData = null;
        Cipher keyCipher = null;

        try {
            keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (publicKey == null) {
                KeyStore.PrivateKeyEntry entry = getOrCreatePrivateKeyEntry();
                if (entry == null) {
                    return null;
                }
                // The public key comes from the entry's certificate; encryption uses it directly,
                // while decryption needs the private key.
                publicKey = entry.getCertificate().getPublicKey();
            }
            keyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, keyCipher);
            cipherOutputStream.write(plainData.getBytes("UTF-8"));
            // Closing runs the cipher's final step. RSA emits its single output block only then,
            // so the buffer holds the ciphertext only after close.
            cipherOutputStream.close();
            // A 256-byte RSA block encodes to 344 Base64 characters; DEFAULT also inserts line
            // breaks, which Base64.decode in decrypt accepts.
            encryptedData = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                    android.util.Log.getStackTraceString(e));
        } catch (NoSuchPaddingException e) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                    android.util.Log.getStackTraceString(e));
        } catch (InvalidKeyException e) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                    android.util.Log.getStackTraceString(e));
        } catch (IOException e) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                    android.util.Log.getStackTraceString(e));
        }

        return encryptedData;
    }

    private static KeyStore getKeyStore() {
        if (keyStore == null) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded, with a null parameter, before its
                // aliases or entries can be queried.
                keyStore.load(null);
            } catch (IOException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (NoSuchAlgorithmException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (CertificateException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (KeyStoreException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            }
        }
        return keyStore;
    }

    private static KeyStore.PrivateKeyEntry getOrCreatePrivateKeyEntry() {
        if (privateKeyEntry == null) {
            try {
                String alias = getOrCreateKeyAlias(KEYSTORE_PRIVATEKEY_ALIAS);

                // If the alias is stored but its key is absent from the keystore, a new pair is
                // generated under the same alias, and values saved with the old key no longer
                // decrypt.
                if (!getKeyStore().containsAlias(alias)) {
                    KeyPairGenerator generator = KeyPairGenerator
                            .getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                    Calendar start = Calendar.getInstance();
                    start.add(Calendar.HOUR_OF_DAY, -26);
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);

                    // The key is limited to decryption with PKCS#1 padding and ECB, matching the
                    // "RSA/ECB/PKCS1Padding" transformation used by encrypt and decrypt.
                    KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_DECRYPT)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB).build();
                    generator.initialize(parameterSpec);

                    generator.generateKeyPair();
                }

                KeyStore keyStore = getKeyStore();
                // A null protection parameter is passed because the entry has no password. The
                // cast assumes the alias holds a private-key entry, which the generator above
                // creates.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            } catch (KeyStoreException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (NoSuchAlgorithmException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (NoSuchProviderException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (UnrecoverableEntryException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            } catch (InvalidAlgorithmParameterException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            }
        }
        return privateKeyEntry;
    }

    /**
     * This method creates key alias and saves it in shared preferences of your application.
     * If it’s already created and saved previously, it returns same key from the shared preferences
     * else creates a new one and saves it before returning.
     */
    private static String getOrCreateKeyAlias(String pref) {
        String alias;
        SharedPreferences prefs = getKeyChainSharedPreferences();
        String prefValue = prefs.getString(pref, null);
        // No stored alias yet: a new one is created, stored and returned directly without the
        // reverse step below.
        if (prefValue == null) {
            prefs = getKeyChainSharedPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            try {
                alias = UUID.randomUUID().toString();
                // The stored form is the UUID's bytes after parseData with arguments 1 and 2,
                // Base64-encoded. The value returned is the plain 36-character UUID string.
                byte[] encryptionData = KonyJSVM.parseData(
                        alias.getBytes("UTF-8"),
                        1,
                        2);
                edit.putString(pref, Base64.encodeToString(encryptionData, Base64.DEFAULT));
                // A synchronous commit makes the alias readable by the next call, which must
                // derive the same keystore alias.
                edit.commit();
                return alias;
            } catch (UnsupportedEncodingException e) {
                KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                        android.util.Log.getStackTraceString(e));
            }
        }

        // Later calls reverse the stored form with parseData, using 0 as the second argument and
        // the same third argument. The result must equal the original UUID, or the keystore lookup
        // will not find the existing key.
        byte[] decryptionData = KonyJSVM.parseData(
                Base64.decode(getKeyChainSharedPreferences().getString(pref, null), Base64.DEFAULT),
                0,
                2);
        try {
            alias = new String(decryptionData, "UTF-8");
            return alias;
        } catch (UnsupportedEncodingException e) {
            KonyApplication.getInstance().log(2, "KonyKeyChainManager",
                    android.util.Log.getStackTraceString(e));
        }
        return null;
    }
}
