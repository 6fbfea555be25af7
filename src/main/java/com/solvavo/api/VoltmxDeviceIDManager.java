/*
 * Keeps one persistent device ID string in a SharedPreferences file and stores it RSA-encrypted
 * with a key pair held in the AndroidKeyStore. getDeviceId works out which stored format the ID is
 * in: version 1 is a Base64 entry passed through KonyJSVM.parseData, version 2 is
 * PKCS#1-encrypted, and version 3 is OAEP-encrypted. It then reaches the matching reader through
 * reflection on methodNames, and an updateToLatest overload rewrites the value as version 3. The
 * keystore aliases are themselves random UUIDs kept in the same preferences through
 * getOrCreateStoredValue. The preferences, the keystore and the last loaded key entry are static
 * and shared by all instances.
 */
package com.solvavo.api;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class VoltmxDeviceIDManager {

    /**
     * Created lazily by getKeyChainSharedPreferences or initKeyChainPrefs, which build the same
     * file name, so both fill this one field.
     */
    private static SharedPreferences keyChainPrefs = null;
    /**
     * Loaded once by getKeyStore and reused after that.
     */
    private static KeyStore keyStore;
    /**
     * Overwritten by every loadKeyEntry call, so it holds the entry for whichever version was
     * loaded last.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry;
    // Looked up by name through reflection; index is the stored device id version
    private static final String[] methodNames = {"default", "retrieveOldDeviceID", "getsecondVerionId", "updateToLatest"};

    private String cachedId = null;

    /**
     * The file name is the decimal String.hashCode of the package name plus "KonyKeychain", and
     * mode 0 is Context.MODE_PRIVATE.
     */
    public static SharedPreferences getKeyChainSharedPreferences() {

        if (VoltmxDeviceIDManager.keyChainPrefs == null) {
            String prefsFile = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            prefsFile = "" + prefsFile.hashCode();

            VoltmxDeviceIDManager.keyChainPrefs = KonyMain.getAppContext().getSharedPreferences(prefsFile, 0);
        }

        return VoltmxDeviceIDManager.keyChainPrefs;
    }

    /**
     * Retries generateOrLoadKeyEntry once if it throws NullPointerException; a second
     * NullPointerException propagates to the caller.
     */
    private KeyStore.PrivateKeyEntry loadKeyEntry(int versionNo) {
        try {
            privateKeyEntry = generateOrLoadKeyEntry(versionNo);

        } catch (NullPointerException npx) {
            privateKeyEntry = generateOrLoadKeyEntry(versionNo);
        }
        return privateKeyEntry;
    }

    /**
     * Builds a preferences key rather than the alias itself, for example
     * "keystore_privatekey_alias_3" for version 3 and the bare "keystore_privatekey_alias" for
     * version 2. The value stored under that key, a random UUID created on first use, is the real
     * keystore alias.
     */
    private KeyStore.PrivateKeyEntry generateOrLoadKeyEntry(int versionNo) {
        privateKeyEntry = null;
        try {

            String KeystoreAlias;

            if (versionNo > 2) {
                KeystoreAlias = "keystore_privatekey_alias" + "_" + versionNo;
            } else {
                KeystoreAlias = "keystore_privatekey_alias";
            }

            KeystoreAlias = getOrCreateStoredValue(KeystoreAlias);

            // A key pair is generated only when the alias is absent, so later calls reuse the same
            // pair and earlier ciphertext stays decryptable.
            Boolean createKeys = (getKeyStore().containsAlias(KeystoreAlias) == false);
            if (createKeys) {
                KeyPairGenerator keygen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                Calendar notBefore = Calendar.getInstance();

                notBefore.add(Calendar.HOUR_OF_DAY, -26);
                Calendar notAfter = Calendar.getInstance();

                notAfter.add(Calendar.YEAR, 30);
                AlgorithmParameterSpec algorithmParameterSpec = null;
                // The padding chosen here has to match the cipher later used with this key: PKCS#1
                // in decryptPkcs1 for version 2 and OAEP with SHA-256 in encryptOaep and
                // decryptOaep for version 3.
                if (versionNo == 2) {
                    algorithmParameterSpec = new KeyGenParameterSpec.Builder(KeystoreAlias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                            .build();
                } else if (versionNo == 3) {
                    algorithmParameterSpec = new KeyGenParameterSpec.Builder(KeystoreAlias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .build();
                }
                keygen.initialize(algorithmParameterSpec);
                // The generated pair is stored by the AndroidKeyStore provider under the alias,
                // and getEntry reads it back below.
                keygen.generateKeyPair();
            }

            // On a logged exception this falls through and returns null.
            privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyStore().getEntry(KeystoreAlias, null);

        } catch (KeyStoreException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (NoSuchProviderException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (UnrecoverableEntryException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        }

        return privateKeyEntry;
    }

    /**
     * AndroidKeyStore must be loaded with load(null) before use. If getInstance throws, the field
     * stays null and the next call tries again; if load throws, the unloaded instance stays
     * cached.
     */
    private static KeyStore getKeyStore() {

        if (keyStore == null) {

            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

            } catch (IOException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (NoSuchAlgorithmException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (CertificateException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (KeyStoreException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            }
        }
        return keyStore;
    }

    /**
     * Returns the readable value, while the preferences hold the Base64 of
     * KonyJSVM.parseData(bytes, 1, 2). Reads reverse this with parseData(..., 0, 2). On the first
     * call the new UUID is returned directly without reading it back.
     */
    private static String getOrCreateStoredValue(String key) {

        String store = getKeyChainSharedPreferences().getString(key, null);

        if (store == null) {
            final SharedPreferences.Editor editor = getKeyChainSharedPreferences().edit();
            try {
                String generatedId = UUID.randomUUID().toString();
                String obfuscatedId = Base64.encodeToString(KonyJSVM.parseData(generatedId.getBytes("UTF-8"), 1, 2), Base64.DEFAULT);
                editor.putString(key, obfuscatedId);
                // commit writes synchronously, so a later read in the same process sees the value.
                editor.commit();
                return generatedId;
            } catch (UnsupportedEncodingException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            }

        }

        byte[] tmp = KonyJSVM.parseData(Base64.decode(getKeyChainSharedPreferences().getString(key, null), Base64.DEFAULT), 0, 2);
        String tmpString = null;

        try {
            tmpString = new String(tmp, "UTF-8");

        } catch (UnsupportedEncodingException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        }

        return tmpString;

    }

    private String encryptOaep(String value) {

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            // The main digest is SHA-256 and MGF1 uses SHA-1. decryptOaep builds the identical
            // spec, and changing either side alone makes decryption fail.
            AlgorithmParameterSpec algorithmParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            // loadKeyEntry(3) creates the version 3 key pair if it is missing, and encryption
            // needs only the public key from its certificate.
            cipher.init(Cipher.ENCRYPT_MODE, loadKeyEntry(3).getCertificate().getPublicKey(), algorithmParameterSpec);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(value.getBytes("UTF-8"));
            // close runs the cipher's final step; without it the output stream stays empty for a
            // single RSA block.
            cipherOutputStream.close();
            byte[] vals = outputStream.toByteArray();
            return Base64.encodeToString(vals, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (NoSuchPaddingException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (InvalidKeyException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (IOException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        } catch (InvalidAlgorithmParameterException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * A null input gives null. Failures from the listed exceptions are logged and also give null,
     * while a NullPointerException from a missing key entry propagates.
     */
    private String decryptOaep(String encryptedString) {

        if (encryptedString != null) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                AlgorithmParameterSpec algorithmParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                PrivateKey privateKey = getPrivateKey2(3);
                cipher.init(Cipher.DECRYPT_MODE, privateKey, algorithmParameterSpec);

                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedString, Base64.DEFAULT)), cipher);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(cipherInputStream);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                // Reads one byte at a time until -1 because the cipher stream yields the plaintext
                // only at the end of input.
                int nextByte = bufferedInputStream.read();
                while (nextByte != -1) {
                    output.write((byte) nextByte);
                    nextByte = bufferedInputStream.read();
                }

                return output.toString("UTF-8");
            } catch (NoSuchAlgorithmException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (NoSuchPaddingException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (IOException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (InvalidAlgorithmParameterException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * Mirrors decryptOaep with the version 2 key and plain PKCS#1 padding, which needs no
     * parameter spec.
     */
    private String decryptPkcs1(String encryptedString) {

        if (encryptedString != null) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                PrivateKey privateKey = getPrivateKey2(2);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);

                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedString, Base64.DEFAULT)), cipher);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(cipherInputStream);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                int nextByte = bufferedInputStream.read();
                while (nextByte != -1) {
                    output.write((byte) nextByte);
                    nextByte = bufferedInputStream.read();
                }
                return output.toString("UTF-8");


            } catch (NoSuchAlgorithmException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (NoSuchPaddingException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (InvalidKeyException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            } catch (IOException e) {
            	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", Log.getStackTraceString(e));
            }
        }
        return null;
    }

    private PrivateKey getPrivateKey2(int version) {
        // If loadKeyEntry returns null, the next call throws NullPointerException, which the
        // decrypt methods do not catch.
        KeyStore.PrivateKeyEntry privateKeyEntry = loadKeyEntry(version);
        return privateKeyEntry.getPrivateKey();
    }

    /**
     * Retrieves the VoltmxOS SDK Device ID.
     *
     * @return Device ID used for the Voltmx App in SDK.
     */
    public String getDeviceId() {

        // Version selection, traced: if only voltmxOSLibSecureDeviceId exists, the version is 2,
        // or the stored voltavid int if that key also exists. If neither ID key exists, it is 3,
        // for first use. If voltmxOSLibDeviceId exists, it stays 1 regardless of voltavid.
        String returnValue = null;
        initKeyChainPrefs();
        if (keyChainPrefs == null) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", "unable to initialize sharedPreferences");
            return returnValue;
        }
        boolean itemFound = keyChainPrefs.contains("voltmxOSLibDeviceId");
        int KKEncrypted = 1;

        if (itemFound == false) {
            itemFound = keyChainPrefs.contains("voltmxOSLibSecureDeviceId");
            if (itemFound == true) {
                KKEncrypted = 2;
                itemFound = keyChainPrefs.contains("voltavid");
                if (itemFound == true) {
                    KKEncrypted = keyChainPrefs.getInt("voltavid", 3);
                }
            } else {
                KKEncrypted = 3;
                KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", "Volt Id creation for firstTime");
            }
        }
        // Version 3 with voltavid present decrypts the stored value; if voltmxOSLibSecureDeviceId
        // is missing, returnValue stays null.
        if (KKEncrypted == 3 && keyChainPrefs.contains("voltavid")) {

            String encryptedDeviceID = keyChainPrefs.getString("voltmxOSLibSecureDeviceId", null);
            if (encryptedDeviceID != null) {
                returnValue = (String) invokeMethod(methodNames[3], new Class[]{String.class}, new Object[]{encryptedDeviceID});
            }
        } else if (KKEncrypted == 3 && !keyChainPrefs.contains("voltavid")) {

            // Version 3 without voltavid only happens when no ID is stored, so a fresh ID is
            // generated and saved.
            returnValue = (String) invokeMethod(methodNames[3], new Class[0], null);
        } else if (KKEncrypted < 3) {
            String dom = (String) invokeMethod(methodNames[KKEncrypted], new Class[0], null);
            // Integer.TYPE is needed because the target parameter is a primitive int. If dom is
            // null, encryptOaep throws inside the reflective call, invokeMethod logs it, and null
            // is returned.
            returnValue = (String) invokeMethod(methodNames[3], new Class[]{String.class, Integer.TYPE}, new Object[]{dom, KKEncrypted});
        }
        return returnValue;
    }

    /**
     * Returns the new plaintext ID only after its encrypted copy and version marker 3 are
     * committed; if encryption fails, nothing is written and null is returned.
     */
    private String updateToLatest() {

        KonyApplication.getInstance().log(0, "VoltmxDeviceIDManager", "deviceId update to latest version");
        String generatedId = UUID.randomUUID().toString();
        String oaepEncodedDeviceId = encryptOaep(generatedId);
        if (oaepEncodedDeviceId != null) {
            final SharedPreferences.Editor editor = getKeyChainSharedPreferences().edit();
            editor.putString("voltmxOSLibSecureDeviceId", oaepEncodedDeviceId);
            editor.putInt("voltavid", 3);
            editor.commit();
            return generatedId;
        }
        return null;
    }

    /**
     * Only decrypts, because the stored value is already version 3; nothing is written.
     */
    private String updateToLatest(String encodedDeviceId) {

    	KonyApplication.getInstance().log(0, "VoltmxDeviceIDManager", "deviceId update to latest version");
        return decryptOaep(encodedDeviceId);
    }

    /**
     * Re-encrypts an ID read from an older format with OAEP and marks it version 3 in one commit.
     * For type 1 the legacy key is removed in the same commit; for type 2 the PKCS#1 value is
     * overwritten.
     */
    private String updateToLatest(String currentAlgorithm, int type) {
        KonyApplication.getInstance().log(0, "VoltmxDeviceIDManager", "currentAlgorithm ::" + currentAlgorithm);
        String oaepEncodedDeviceId = encryptOaep(currentAlgorithm);
        if (oaepEncodedDeviceId != null) {
            final SharedPreferences.Editor editor = getKeyChainSharedPreferences().edit();
            editor.putString("voltmxOSLibSecureDeviceId", oaepEncodedDeviceId);
            editor.putInt("voltavid", 3);
            if (type == 1) {
                editor.remove("voltmxOSLibDeviceId");
            }
            editor.commit();
            return currentAlgorithm;
        }
        return null;
    }

    /**
     * Uses keyChainPrefs directly, so it relies on getDeviceId having initialized the field first.
     */
    private String getsecondVerionId() {
        String secondVersionEncodedDeviceId = keyChainPrefs.getString("voltmxOSLibSecureDeviceId", null);
        return decryptPkcs1(secondVersionEncodedDeviceId);

    }

    /**
     * setAccessible is needed because every target is private. An exception thrown by the target
     * arrives wrapped in InvocationTargetException, is logged, and gives null, and a null
     * argObjects works for no-argument methods.
     */
    private Object invokeMethod(String methodName, Class[] argTypes, Object[] argObjects) {
        try {
            Method getId = this.getClass().
                    getDeclaredMethod(methodName, argTypes);
            getId.setAccessible(true);

            return getId.invoke(this, argObjects);

        } catch (NoSuchMethodException ne) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", "NosuchMethodException::" + ne.getMessage());
        } catch (IllegalAccessException e) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", "IllegalAccessException::" + e.getMessage());
        } catch (InvocationTargetException te) {
        	KonyApplication.getInstance().log(2, "VoltmxDeviceIDManager", "InvocationTargetException::" + te.getMessage());
        }
        return null;
    }

    private static void initKeyChainPrefs() {
        if (keyChainPrefs == null) {
            String prefsFile = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            prefsFile = "" + prefsFile.hashCode();
            keyChainPrefs = KonyMain.getAppContext().getSharedPreferences(prefsFile, 0);
        }
    }

    private String retrieveOldDeviceID() {
        String returnValue = null;
        initKeyChainPrefs();
        if (this.keyChainPrefs.getString("voltmxOSLibDeviceId", null) != null) {
            // Decodes with the same parseData(..., 0, 2) step that getOrCreateStoredValue uses for
            // its stored values.
            byte[] tmp = KonyJSVM.parseData(Base64.decode(keyChainPrefs.getString("voltmxOSLibDeviceId", null), Base64.DEFAULT), 0, 2);
            returnValue = new String(tmp, StandardCharsets.UTF_8);
            KonyApplication.getInstance().log(1, "VoltmxDeviceIDManager", "Device ID " + returnValue);
            // The legacy entry is removed by updateToLatest once the version 3 copy is stored.
        }
        return returnValue;
    }
}
