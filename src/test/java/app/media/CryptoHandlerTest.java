/*
 * Runs voltmx.crypto calls as scripts through AppDriver and checks their results from Java, by
 * reading script variables back and by opening the AndroidKeyStore KeyStore directly.
 * AndroidKeyStoreProvider is added to the JCA before each app start, so named keys that the
 * scripts save or generate can be seen through KeyStore.getInstance("AndroidKeyStore"). Failures
 * come back as the error's code. The ATTEMPT helper gathers these codes into the codes array, and
 * the test compares them as one comma-joined string. Digests are compared as lowercase hex, either
 * as the script returns them or through the hex helper.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.CryptoLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/** voltmx.crypto as a script calls it, on the JVM's JCA providers and the AndroidKeyStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CryptoHandlerTest {
    /** Runs the script's calls and gives the error code each threw, or 'ok'. */
    private static final String ATTEMPT = "var codes = [];\n"
            + "function attempt(f) { try { f(); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n";

    @Before
    public void startApp() throws Exception {
        // The provider is registered before the app starts and before any KeyStore lookup, so the
        // "AndroidKeyStore" type resolves to it.
        Security.addProvider(new AndroidKeyStoreProvider());
        AppDriver.startApp();
    }

    @Test
    public void keysAreMadeSavedReadAndDeleted() throws Exception {
        // The key is saved under the name 'notes' and read back by its id for decryption. It is
        // then deleted, after which reading it again must throw.
        assertTrue(AppDriver.run(ATTEMPT
                + "var iv = voltmx.crypto.generateSecureRandom(12);\n"
                + "var key = voltmx.crypto.newKey('AES', 256);\n"
                + "var id = voltmx.crypto.saveKey('notes', key);\n"
                + "var sealed = voltmx.crypto.encrypt('AES/GCM/NoPadding', key, 'kept safe', {iv: iv});\n"
                + "var opened = voltmx.crypto.decrypt('AES/GCM/NoPadding', voltmx.crypto.readKey(id), sealed, {iv: iv});\n"
                + "voltmx.crypto.deleteKey(id);\n"
                + "attempt(function () { voltmx.crypto.readKey(id); });"));
        // saveKey gives back as the id the name it was given.
        assertEquals("notes", AppDriver.eval("id"));
        assertEquals("kept safe", AppDriver.eval("opened"));
        // The single attempt, reading the deleted key, throws code 1000.
        assertEquals("1000", AppDriver.eval("codes.join()"));
        // A 256-bit AES key encodes to 32 bytes.
        assertEquals(32, ((Key) AppDriver.eval("key")).getEncoded().length);
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // Deleting the key also removed its alias from the key store itself.
        assertTrue(!store.containsAlias("notes"));
    }

    @Test
    public void encryptAndDecryptRoundTripInEachMode() throws Exception {
        // GCM is given a 12-byte iv and the other modes 16 bytes. ECB also receives an iv, since
        // the same kind of props object goes to every mode. The text includes é, so each round
        // trip covers non-ASCII characters.
        assertTrue(AppDriver.run("var key = voltmx.crypto.newKey('AES', 128), out = [];\n"
                + "var modes = ['AES/ECB/PKCS5Padding', 'AES/CBC/PKCS5Padding', 'AES/CTR/NoPadding', 'AES/GCM/NoPadding'];\n"
                + "for (var i = 0; i < modes.length; i++) {\n"
                + "  var props = {iv: voltmx.crypto.generateSecureRandom(modes[i].indexOf('GCM') > 0 ? 12 : 16)};\n"
                + "  var sealed = voltmx.crypto.encrypt(modes[i], key, 'h\\u00e9llo, ' + modes[i], props);\n"
                + "  out.push(voltmx.crypto.decrypt(modes[i], key, sealed, props));\n"
                + "}\n"
                + "var pair = voltmx.crypto.newKey('RSA', 2048);\n"
                + "var publicKey = voltmx.crypto.retrievePublicKey(pair);\n"
                + "var sealed = voltmx.crypto.encrypt('RSA/ECB/PKCS1Padding', pair, 'to the pair');\n"
                + "var raw = voltmx.crypto.decrypt('RSA/ECB/PKCS1Padding', pair, sealed, {useRawBytesType: true});"));
        assertEquals("h\u00e9llo, AES/ECB/PKCS5Padding|h\u00e9llo, AES/CBC/PKCS5Padding|h\u00e9llo, AES/CTR/NoPadding|h\u00e9llo, AES/GCM/NoPadding",
                AppDriver.eval("out.join('|')"));
        // With useRawBytesType the decrypted result is a RawBytes object, read here as text.
        assertEquals("to the pair", AppDriver.eval("raw.readAsText()"));
        // retrievePublicKey gives the public half as the Base64 of its X.509 encoding, which
        // KeyFactory decodes back into an RSA key.
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode((String) AppDriver.eval("publicKey"), Base64.DEFAULT)));
        assertEquals(2048, publicKey.getModulus().bitLength());
    }

    @Test
    public void hashesAndHmacsGiveTheKnownDigests() throws Exception {
        // createHash returns the digest as a lowercase hex string; here the input is the empty
        // string.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppDriver.eval("voltmx.crypto.createHash('MD5', '')"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AppDriver.eval("voltmx.crypto.createHash('SHA-1', 'abc')"));
        // The input may be a RawBytes object as well as a string.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                AppDriver.eval("voltmx.crypto.createHash('SHA-256', new voltmx.types.RawBytes('abc'))"));
        // RFC 4231 test case 2 and RFC 2202 test case 2.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                AppDriver.eval("voltmx.crypto.createHMacHash('HmacSHA256', 'Jefe', 'what do ya want for nothing?')"));
        // The HMAC key may also be given as RawBytes.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                AppDriver.eval("voltmx.crypto.createHMacHash('HmacSHA1', new voltmx.types.RawBytes('Jefe'), 'what do ya want for nothing?')"));
    }

    @Test
    public void pbkdf2GivesTheKnownKeyThatEncrypts() throws Exception {
        // RFC 6070: PBKDF2-HMAC-SHA1, "password", "salt", 2 iterations, 20 bytes.
        assertTrue(AppDriver.run("var derived = voltmx.crypto.createPBKDF2Key('PBKDF2WithHmacSHA1', 'password', 'salt', 2, 160);\n"
                + "var key = voltmx.crypto.createPBKDF2Key('PBKDF2WithHmacSHA256', 'password', voltmx.crypto.generateSecureRandom(16), 1000, 256);\n"
                + "var iv = voltmx.crypto.generateSecureRandom(16);\n"
                + "var text = voltmx.crypto.decrypt('AES/CBC/PKCS5Padding', key,"
                + " voltmx.crypto.encrypt('AES/CBC/PKCS5Padding', key, 'derived', {iv: iv}), {iv: iv});"));
        // The key length is given in bits, so 160 yields the 20-byte derived key compared here.
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(((Key) AppDriver.eval("derived")).getEncoded()));
        // A 256-bit key derived with a random salt works as an AES-CBC key for a full round trip.
        assertEquals("derived", AppDriver.eval("text"));
    }

    @Test
    public void secureRandomGivesFreshBytesOfTheLength() throws Exception {
        // Each call draws new bytes, so two 24-byte draws compared as hex must differ; an equal
        // pair is vanishingly unlikely.
        byte[] first = ((RawBytes) AppDriver.eval("voltmx.crypto.generateSecureRandom(24)")).getByteArray();
        byte[] second = ((RawBytes) AppDriver.eval("voltmx.crypto.generateSecureRandom(24)")).getByteArray();
        assertEquals(24, first.length);
        assertNotEquals(hex(first), hex(second));
    }

    @Test
    public void asymmetricKeysStayInTheKeyStore() throws Exception {
        // Pairs are made under the aliases 'server' and 'oaep' and are used only by alias. The
        // second pair's options ask for OAEP padding, SHA-256 and 1024 bits.
        assertTrue(AppDriver.run("voltmx.crypto.generateAsymmetricKeyPair('server');\n"
                + "voltmx.crypto.generateAsymmetricKeyPair('oaep', {padding: 'OAEPPadding', digest: 'SHA-256', keySize: 1024});\n"
                + "var sealed = voltmx.crypto.asymmetricEncrypt('RSA/ECB/PKCS1Padding', 'server', 'for the server');\n"
                + "var text = voltmx.crypto.asymmetricDecrypt('RSA/ECB/PKCS1Padding', 'server', sealed);\n"
                + "var t = 'RSA/ECB/OAEPWithSHA-256AndMGF1Padding';\n"
                + "var raw = voltmx.crypto.asymmetricDecrypt(t, 'oaep', voltmx.crypto.asymmetricEncrypt(t, 'oaep', 'padded'), {useRawBytesType: true});\n"
                + "var publicKey = voltmx.crypto.retrieveAsymmetricPublicKey('server');"));
        assertEquals("for the server", AppDriver.eval("text"));
        assertEquals("padded", AppDriver.eval("raw.readAsText()"));
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // The Base64 public key from the script matches the certificate's public key encoding byte
        // for byte.
        assertArrayEquals(store.getCertificate("server").getPublicKey().getEncoded(),
                Base64.decode((String) AppDriver.eval("publicKey"), Base64.DEFAULT));
        // 'server' got no options, so its 2048-bit modulus is the default size; 'oaep' took its
        // keySize of 1024.
        assertEquals(2048, ((RSAPublicKey) store.getCertificate("server").getPublicKey()).getModulus().bitLength());
        assertEquals(1024, ((RSAPublicKey) store.getCertificate("oaep").getPublicKey()).getModulus().bitLength());
    }

    @Test
    public void aWrongKeyFailsToDecrypt() throws Exception {
        // Both decryptions use a wrong key: a fresh AES key against the GCM text, and pair b
        // against text sealed for pair a.
        assertTrue(AppDriver.run(ATTEMPT
                + "var iv = voltmx.crypto.generateSecureRandom(12);\n"
                + "var sealed = voltmx.crypto.encrypt('AES/GCM/NoPadding', voltmx.crypto.newKey('AES', 256), 'secret', {iv: iv});\n"
                + "attempt(function () { voltmx.crypto.decrypt('AES/GCM/NoPadding', voltmx.crypto.newKey('AES', 256), sealed, {iv: iv}); });\n"
                + "voltmx.crypto.generateAsymmetricKeyPair('a');\n"
                + "voltmx.crypto.generateAsymmetricKeyPair('b');\n"
                + "var forA = voltmx.crypto.asymmetricEncrypt('RSA/ECB/PKCS1Padding', 'a', 'secret');\n"
                + "attempt(function () { voltmx.crypto.asymmetricDecrypt('RSA/ECB/PKCS1Padding', 'b', forA); });"));
        // Each failed decryption throws, with code 1000.
        assertEquals("1000,1000", AppDriver.eval("codes.join()"));
    }

    @Test
    public void wrongCallsGiveTheirCodes() throws Exception {
        // The eleven attempts run in order, and each pushes exactly one entry to codes.
        assertTrue(AppDriver.run(ATTEMPT
                + "var key = voltmx.crypto.newKey('AES', 128);\n"
                + "attempt(function () { voltmx.crypto.createHash('SHA-256'); });\n"
                + "attempt(function () { voltmx.crypto.encrypt('AES/ECB/PKCS5Padding', key); });\n"
                + "attempt(function () { voltmx.crypto.createHash(256, 'abc'); });\n"
                + "attempt(function () { voltmx.crypto.encrypt('AES/ECB/PKCS5Padding', 'not a key', 'abc'); });\n"
                + "attempt(function () { voltmx.crypto.saveKey('pair', voltmx.crypto.newKey('RSA', 1024)); });\n"
                + "attempt(function () { voltmx.crypto.encrypt('AES/CBC/PKCS5Padding', key, 'abc', {iv: 16}); });\n"
                + "attempt(function () { voltmx.crypto.createHash('SHA-257', 'abc'); });\n"
                + "attempt(function () { voltmx.crypto.encrypt('AES/CBC/PKCS5Padding', key, 'abc'); });\n"
                + "attempt(function () { voltmx.crypto.encrypt('AES/CBC/PKCS5Padding', key, 'abc', {iv: 'short'}); });\n"
                + "attempt(function () { voltmx.crypto.asymmetricEncrypt('RSA/ECB/PKCS1Padding', 'nobody', 'abc'); });\n"
                + "attempt(function () { voltmx.crypto.retrieveAsymmetricPublicKey('nobody'); });"));
        // In attempt order, the two calls missing an argument give 100. The numeric hash name, the
        // string given as a key, saving an RSA pair and the numeric iv give 101. The unknown hash
        // name, the CBC call without an iv and the short iv give 102. Both calls naming an unknown
        // alias give 1000.
        assertEquals("100,100,101,101,101,101,102,102,102,1000,1000", AppDriver.eval("codes.join()"));
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Formatter turns a negative byte into its unsigned value, so the byte -1 becomes "ff"
            // and every byte takes exactly two digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
