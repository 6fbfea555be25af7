/*
 * Dispatches script calls in the voltmx.media namespace to an AudioPlayer passed as the first
 * argument. createInstance builds that player when the runtime creates a script object, and
 * execute later receives it back in data[0] together with the call's arguments. Numeric arguments
 * for play and seek are converted to Double and truncated to int, callback tables are type-checked
 * before being handed over, and invalid input raises a LuaError. Each call returns null; when no
 * player is given, the call is only logged.
 */
package app.media;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaLib extends JSLibrary {

    /**
     * Method names the runtime binds to this library; execute compares against the same literals,
     * so a name added here needs a matching branch there.
     */
    private static String methodNames[] = {
            "play",
            "pause",
            "stop",
            "seek",
            "releaseMedia",
            "setCallbacks"
    };

    @Override
    public final String getNameSpace() {
        return "voltmx.media";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object createInstance(Object modules[], long id) {
        AudioPlayer mediaUtility = new AudioPlayer(modules, id);
        return mediaUtility;
    }

    @Override
    public final Object[] execute(final String function, final Object[] data) {
        final String method = function.intern();
        KonyApplication.getInstance().log(1, "JSMediaLib", " ENTER voltmx.media." + function);
        AudioPlayer media=null;
        // The first argument must be an AudioPlayer; the cast fails for any other type.
        if(data!=null && data.length!=0)
            media = (AudioPlayer) data[0];
        if (media != null) {

            if (method == "play") {
                //default repeat count is 1
                int repeatCount = 1;
                // Without a second argument, or with null or nil there, playback uses the default
                // count of 1.
                if (data.length > 1) {
                    if (data[1] != null && data[1] != LuaNil.nil) {

                        Object value = CommonUtil.convertToType(data[1], 1);
                        if (value == null) {

                            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function + "via exception expected double");
                            throw new LuaError(100, "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");
                        }
                        // The conversion result is treated as a Double and truncated toward zero,
                        // so 2.7 plays with count 2 and 0.5 with count 0; any negative value, such
                        // as -3, becomes -1.
                        repeatCount = ((Double) value).intValue();
                        if (repeatCount < 0) {
                            repeatCount = -1;
                        }
                        // This branch returns early, so the shared play call below runs only for
                        // the default count.
                        media.play( repeatCount);
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
                        return null;
                    }

                }
                media.play( repeatCount);
            } else if (method == "pause") {
                media.pause();
                KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
            } else if (method == "stop") {
                media.stop();
                KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
            } else if (method == "seek") {
                    // A position is mandatory; a missing, null or nil second argument throws
                    // rather than seeking to a default.
                    if (data.length > 1 && data[1] != null && data[1]!=LuaNil.nil) {
                        Object value = CommonUtil.convertToType(data[1], 1);
                        if (value == null) {
                            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function + "via exception expected double");
                            throw new LuaError(100, "Error", "Invalid position Object  passed to seek,Expected:Type-Double");
                        }


                        double seconds = ((Double) value).doubleValue();
                        // Seconds are truncated before seeking, so 12.9 becomes 12.
                        media.seekTo((int) seconds);
                    } else
                        {
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function + "via exception seek position not passed");
                        throw new LuaError(100, "Error", "Seek Seconds not  passed to seek API");
                    }


                KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
            } else if (method == "releaseMedia") {
                media.release();
                KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
            } else if (method == "setCallbacks") {

                if (data.length > 1) {
                    Object value = data[1];

                        // Callbacks are applied only when the second argument is a LuaTable; with
                        // any other value, or no second argument, setCallbacks is not called and
                        // no exit is logged.
                        if (value != null && value instanceof LuaTable) {
                            LuaTable input = (LuaTable) value;
                            Object onProgressCallbackSuccessCallback = input.getTable("onProgressCallBack");
                            Object onMediaCompletedCallback = input.getTable("onMediaCompleted");
                            Object onMediaFailedCallback = input.getTable("onMediaFailed");

                            // Each key may be absent, read as LuaNil.nil, or a Function; nil
                            // values are passed on as they are, so omitted callbacks reach
                            // setCallbacks as nil.
                            if (onProgressCallbackSuccessCallback != LuaNil.nil && !(onProgressCallbackSuccessCallback instanceof Function))
                                throw new LuaError(100, "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
                            if (onMediaCompletedCallback != LuaNil.nil && !(onMediaCompletedCallback instanceof Function))
                                throw new LuaError(100, "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                            if (onMediaFailedCallback != LuaNil.nil && !(onMediaFailedCallback instanceof Function))
                                throw new LuaError(100, "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");


                        media.setCallbacks(onProgressCallbackSuccessCallback, onMediaCompletedCallback, onMediaFailedCallback);
                        KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function);
                        }
                }
            }

        } else {

            KonyApplication.getInstance().log(1, "JSMediaLib", " EXIT voltmx.media." + function + "via null mediaserver");
        }
        return null;
    }

}
