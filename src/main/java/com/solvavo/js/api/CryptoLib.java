/*
 * Forwards voltmx.crypto calls to a CryptoHandler that all instances share through a static field.
 * The first execute call creates the handler from the app context and reads the UseCryptoLibrary
 * app property once. Each later call interns the name, logs entry at level 1 and passes the raw
 * argument array to the matching handler method, some of which are static. An unknown name or
 * performEncryption yields null.
 */
package com.solvavo.js.api;

import app.media.CryptoHandler;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

public final class CryptoLib extends JSLibrary {
    /**
     * Static, so every CryptoLib instance uses the one handler created on first use.
     */
    private static CryptoHandler cryptoHandler;

    public CryptoLib() {
    }

    public final Object[] execute(String methodName, Object[] args) {
        // The handler is built lazily in execute rather than in the constructor, so the app
        // context and property are first read at the first crypto call.
        if(cryptoHandler == null) {
            cryptoHandler = new CryptoHandler(KonyMain.getAppContext());
            String useCryptoLibrary = KonyMain.getAppProperty("UseCryptoLibrary");
            // trim lets " true " enable the library, but equals is case-sensitive, so "TRUE" does
            // not. The flag is only ever set to true here, never back to false.
            if(useCryptoLibrary != null && useCryptoLibrary.trim().equals("true")) {
                CryptoHandler.useCryptoLibrary = true;
            }
        }

        Object result = null;
        // Interned so the == comparisons with the literal names below match.
        methodName = methodName.intern();
        KonyApplication app;
        if(methodName == "newKey") {
            app = KonyApplication.getInstance();
            // Each branch logs its own entry message with tag JSCryptoLib before calling the
            // handler.
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.newKey");
            result = cryptoHandler.newKey(args);
        } else if(methodName == "saveKey") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.saveKey");
            result = cryptoHandler.saveKey(args);
        } else if(methodName == "createHash") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.createHash");
            result = cryptoHandler.createHash(args);
        } else if(methodName == "retrievePublicKey") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.retrievePublicKey");
            result = cryptoHandler.retrievePublicKey(args);
        } else if(methodName == "deleteKey") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.deleteKey");
            result = cryptoHandler.deleteKey(args);
        } else if(methodName == "readKey") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.readKey");
            result = cryptoHandler.readKey(args);
        } else if(methodName == "encrypt") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.encrypt");
            result = cryptoHandler.encrypt(args);
        } else if(methodName == "performEncryption") {
            // performEncryption returns null
            ;
        } else if(methodName == "decrypt") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.decrypt");
            result = cryptoHandler.decrypt(args);
        } else if(methodName == "createHMacHash") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.createHMacHash");
            result = cryptoHandler.createHMacHash(args);
        } else if(methodName == "createPBKDF2Key") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.createPBKDF2Key");
            result = cryptoHandler.createPBKDF2Key(args);
        } else if(methodName == "generateSecureRandom") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.generateSecureRandom");
            // These calls go to static CryptoHandler methods and do not use the instance, though
            // the instance has still been created above.
            result = CryptoHandler.generateSecureRandom(args);
        } else if(methodName == "generateAsymmetricKeyPair") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.generateAsymmetricKeyPair");
            result = CryptoHandler.generateAsymmetricKeyPair(args);
        } else if(methodName == "asymmetricEncrypt") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricEncrypt");
            result = cryptoHandler.asymmetricEncrypt(args);
        } else if(methodName == "asymmetricDecrypt") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricDecrypt");
            result = CryptoHandler.asymmetricDecrypt(args);
        } else if(methodName == "retrieveAsymmetricPublicKey") {
            app = KonyApplication.getInstance();
            app.log(1, "JSCryptoLib", " ENTER kony.crypto.retrieveAsymmetricPublicKey");
            result = CryptoHandler.retrieveAsymmetricPublicKey(args);
        }

        // Whatever the handler returns must be an Object[] or null; any other type fails this cast
        // with ClassCastException.
        return (Object[])result;
    }

    public final String getNameSpace() {
        return "voltmx.crypto";
    }
}
