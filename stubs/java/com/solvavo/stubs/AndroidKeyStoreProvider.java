/*
 * Two static maps, shared by every Store and RsaGenerator, hold the entries and their creation
 * dates. A pair that generateKeyPair makes is therefore seen at once by any KeyStore instance of
 * this provider. Its self-signed certificate is built by hand in DER through selfSigned, time and
 * der.
 */
package com.solvavo.stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Android's "AndroidKeyStore" JCA provider, which only a device has: RSA key pairs
 * made by KeyPairGenerator "RSA" from a KeyGenParameterSpec, and the KeyStore that holds them by
 * alias, each as a PrivateKeyEntry with a self-signed X.509 certificate, and the secret keys
 * (AES, HMAC) that setEntry imports as a SecretKeyEntry. The keys are real keys of the JVM's own
 * providers, kept in memory while the process runs; the purposes and modes a key was given are
 * not enforced. Tests and the start
 * command register it with java.security.Security; the app does not.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, KeyStore.Entry> entries = new ConcurrentHashMap<>();
    private static final Map<String, Date> created = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** The key store: the entries that the generator made, by alias. */
    public static final class Store extends KeyStoreSpi {
        /**
         * Ignores the stream, where Android's AndroidKeyStore throws IllegalArgumentException if
         * load is given a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        /**
         * Does nothing, where Android's AndroidKeyStore throws UnsupportedOperationException
         * because it cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * A key returned here is an ordinary JVM key whose getEncoded gives the key material,
         * whereas keys from Android's AndroidKeyStore give null.
         */
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = entries.get(alias);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
            return entry == null ? null : ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = entries.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.Entry entry = entries.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificate() : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return created.get(alias);
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return entries.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
                throw new KeyStoreException("Only private keys with their certificate are kept");
            }
            entries.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
            created.put(alias, new Date());
        }

        /** A secret key or a private key with its certificate, as setEntry with a KeyProtection imports it. */
        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry) && !(entry instanceof KeyStore.PrivateKeyEntry)) {
                throw new KeyStoreException("Only secret keys and private keys are kept");
            }
            entries.put(alias, entry);
            created.put(alias, new Date());
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not kept");
        }

        /**
         * Android's AndroidKeyStore keeps a certificate on its own as a trusted certificate entry;
         * this stub refuses it.
         */
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates alone are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
            created.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyStore.Entry> entry : entries.entrySet()) {
                if (entry.getValue() instanceof KeyStore.PrivateKeyEntry
                        && ((KeyStore.PrivateKeyEntry) entry.getValue()).getCertificate().equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /** KeyPairGenerator "RSA": makes the pair that a KeyGenParameterSpec asks for and keeps it under its alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new IllegalArgumentException("A KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                AlgorithmParameterSpec rsa = spec.getAlgorithmParameterSpec();
                if (!(rsa instanceof RSAKeyGenParameterSpec)) {
                    rsa = new RSAKeyGenParameterSpec(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, RSAKeyGenParameterSpec.F4);
                }
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(rsa);
                KeyPair pair = generator.generateKeyPair();
                X509Certificate certificate = selfSigned(pair, spec);
                entries.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
                created.put(spec.getKeystoreAlias(), new Date());
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A DER-encoded X.509 v3 certificate for the pair, signed with its own key, as the device makes one. */
    private static X509Certificate selfSigned(KeyPair pair, KeyGenParameterSpec spec) throws Exception {
        byte[] algorithm = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b}), der(0x05));
        byte[] name = spec.getCertificateSubject().getEncoded();
        byte[] tbs = der(0x30,
                der(0xa0, der(0x02, new byte[] {2})),
                der(0x02, (spec.getCertificateSerialNumber() != null ? spec.getCertificateSerialNumber() : BigInteger.ONE).toByteArray()),
                algorithm, name,
                der(0x30, time(spec.getCertificateNotBefore()), time(spec.getCertificateNotAfter())),
                name, pair.getPublic().getEncoded());
        Signature signature = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signature.initSign(pair.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        byte[] certificate = der(0x30, tbs, algorithm, der(0x03, bits));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate));
    }

    /** UTCTime up to 2049, GeneralizedTime from 2050, as X.509 has it. */
    private static byte[] time(Date date) {
        boolean utc = date.before(new Date(2524608000000L));
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(utc ? 0x17 : 0x18, format.format(date).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** A DER element: the tag, the length, then the parts one after the other. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.size();
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }
}
