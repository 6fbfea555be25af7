/*
 * Dispatches script calls on a recording object to the AudioRecorder that the runtime passes as
 * the first argument, covering start recording, stop recording and release. createInstance builds
 * that recorder when the script object is created. Without a recorder the call is logged and
 * ignored, and every path returns null.
 */
package app.media;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class RecordLib extends JSLibrary {

    /**
     * Names exposed to scripts; each matches a literal compared in execute.
     */
    private static String methodNames[] = {
            "startRecording",
            "stopRecording",
            "releaseMedia"
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }


    @Override
    public final Object[] execute(final String function, final Object[] data) {
        final String method = function.intern();
        KonyApplication.getInstance().log(1, "jSRecordLIb", " ENTER voltmx.media.record" + function);
        AudioRecorder record = null;
        if(data!=null && data.length!=0)
            record = (AudioRecorder) data[0];
        // A null or empty argument array, or a null first element, ends the call here before any
        // dispatch.
        if (record == null) {

            KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT voltmx.media.record" + function + " via recorder object is null");
            return null;
        }


        // An unmatched name falls through with no action and no exit log.
        if (method == "startRecording") {
            record.start();
            KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT voltmx.media.record" + function);
        } else if (method == "stopRecording") {
            record.stop();
            KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT voltmx.media.record" + function);
        } else if (method == "releaseMedia") {
            record.release();
            KonyApplication.getInstance().log(1, "jSRecordLIb", " EXIT voltmx.media.record" + function);
        }


        return null;
    }
    @Override
    /**
     * Creates the native recorder backing a JS record object.
     */
    public final Object createInstance(final Object modules[], long id) {
        AudioRecorder record = null;
        record = new AudioRecorder(modules, id);
        return record;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.media";
    }

}
