/*
 * Binds the voltmx.types.RawBytes script type to RawBytes objects. createInstance builds one from
 * script arguments, and execute runs one of the listed methods on the instance passed as the first
 * argument. A non-null result comes back in a one-element array; otherwise execute returns null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.libintf.JSLibrary;

public final class RawBytesLib extends JSLibrary {
    /**
     * Method names the script side can call; execute matches them by identity after interning.
     */
    private final static String[] exposedMethods = new String[]{
            "readAsText",
            "getResourcePath",
            "clear",
            "getContentType",
            "clone"
    };

    @Override
    public String[] getMethods() {
        return exposedMethods;
    }

    @Override
    public Object[] execute(String method, Object[] args) {
        KonyApplication.getInstance().log(1, "JSRawBytesLib", " ENTER kony.types.rawbytes." + method);

        RawBytes instance = null;
        Object ret = null;
        // The receiver comes first in args. Empty args or a null first element return null before
        // any method runs.
        if (args.length > 0) {
            instance = (RawBytes) args[0];
        }

        if (instance == null)
            return null;

        method = method.intern();

        if (method == "readAsText") {
            ret = instance.getText();
            KonyApplication.getInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
        } else if (method == "getResourcePath") {
            ret = instance.getPath();
            KonyApplication.getInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
        } else if (method == "clear") {
            instance.clear();
            ret = null;
        } else if (method == "getContentType") {
            ret = instance.getContentType();
            KonyApplication.getInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
        } else if (method == "clone") {
            ret = instance.createJSObjectCopy();
            KonyApplication.getInstance().log(1, "JSRawBytesLib", " EXIT kony.types.rawbytes." + method);
        }


        // A method that yields null, or an unmatched method name, returns null rather than an
        // array.
        if (ret != null) {
            return new Object[]{ret};
        } else {
            return null;
        }
    }

    @Override
    public Object createInstance(Object[] args, long id) {
        // An optional second argument sets the chunk size. A script number arriving as a Double is
        // truncated, for example 4096.0 becomes 4096; any other value is cast to Integer.
        if (args.length > 1) {
            Object chunksizeobj = args[1];
            int chunksize = (chunksizeobj instanceof Double)
                    ? ((Double) chunksizeobj).intValue()
                    : ((Integer) chunksizeobj).intValue();

            return new RawBytes(args[0], chunksize, id);
        } else {
            return new RawBytes(args[0], id);
        }
    }

    @Override
    public String getNameSpace() {
        return "voltmx.types.RawBytes";
    }
}
