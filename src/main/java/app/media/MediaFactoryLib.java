/*
 * Exposes factory functions to the script runtime that validate their arguments and build media
 * objects: createFromUri and createFromFile yield an AudioPlayer, and record yields an
 * AudioRecorder. Each branch checks the first argument's type, throws a LuaError on a mismatch,
 * and then hands the whole argument array to KonyJSVM.createJSObject under the matching script
 * class name. The result is always a one-element array, holding null when no arguments were given
 * or the function name matches no branch.
 */
package app.media;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaFactoryLib extends JSLibrary {


    @Override
    public final String getNameSpace() {
        return null;
    }


    @Override
    public final Object[] execute(String function, Object[] data) {
        // Interning lets the branches below compare against string literals with ==, since the
        // language interns literals.
        final String method = function.intern();
        KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " ENTER voltmx.media." + function);
        KonyJSObject record = null;


        if (method == "createFromUri") {
            if (data != null && data.length != 0) {
                Object v = data[0];

                if (v == null || !(v instanceof String))
                    throw new LuaError(100, "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
                // The full argument array, not just the URI, is passed to the Media object's
                // construction.
                AudioPlayer mediaServer = (AudioPlayer) KonyJSVM.createJSObject("voltmx.media.Media", data);
                record = mediaServer;
            }
            KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT voltmx.media." + function);
        } else if (method == "createFromFile") {

            if (data != null && data.length != 0) {
                Object v = data[0];

                if (v == null || !(v instanceof com.solvavo.api.io.IoFile))
                    throw new LuaError(100, "Error", "Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
                AudioPlayer mediaServer = (AudioPlayer) KonyJSVM.createJSObject("voltmx.media.Media", data);
                record = mediaServer;
            }
            KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT voltmx.media." + function);
        } else if (method == "record") {

            if (data != null && data.length != 0) {
                Object v = data[0];

                if (v == null || !(v instanceof com.solvavo.api.io.IoFile))
                    throw new LuaError(100, "Error", "Input is null or Invalid input type passed to record,Expected:Type KonyFile");
                // The callback table is optional; a second argument that is not a LuaTable skips
                // these checks entirely.
                if (data.length>1){
                    Object value = data[1];

                    if (value != null && value instanceof LuaTable) {
                        LuaTable input = (LuaTable) value;
                        Object onSuccessCallback = input.getTable("onSuccess");
                        Object onFailureCallback = input.getTable("onFailure");

                        // A missing key reads as LuaNil.nil and is accepted, so either callback
                        // may be omitted, but a present value must be a Function; for example, a
                        // string given for onSuccess throws.
                        if (onSuccessCallback != LuaNil.nil && !(onSuccessCallback instanceof Function))
                            throw new LuaError(100, "Error", "onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
                        if (onFailureCallback != LuaNil.nil && !(onFailureCallback instanceof Function))
                            throw new LuaError(100, "Error", "OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
                    }
                }
                AudioRecorder recorder = (AudioRecorder) KonyJSVM.createJSObject("voltmx.media.Record", data);
                record = recorder;
            }
            KonyApplication.getInstance().log(1, "JSMediaFactoryLib", " EXIT voltmx.media." + function);
        }
        return new Object[]{record};
    }

}
