/*
 * Backs the script file object: createInstance wraps a String path or java.io.File in an IoFile,
 * and execute expects that IoFile as params[0], calls the matching IoFile method and returns its
 * result. Optional trailing arguments that were not passed become null, or Boolean.FALSE for the
 * flag arguments. Each call logs an ENTRY line, plus an EXIT line when it leaves through a case or
 * the null check; a non-null result is returned in a one-element array and a null result as null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.IoFile;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class FileJSLib extends JSLibrary {
    /**
     * Returned by getMethods; each name has a case in execute.
     */
    private static final String[] methodNames = new String[]{"copyTo", "moveTo", "remove", "rename", "createFile", "createDirectory", "exists", "getFilesList", "isFile", "isDirectory", "read", "write"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        Object retObj = null;
        int psize = params.length;

        KonyApplication.getLogger().log(1, "JSFileLib", " ENTRY voltmx.io.file." + methodName);

        // An empty params array gives null here and the LuaError below; a params[0] that is not an
        // IoFile fails the cast with ClassCastException instead.
        IoFile candidate = (IoFile) ((psize > 0) ? params[0] : null);
        if (candidate == null) {
            // The EXIT line is logged before throwing so this ENTRY line still gets its pair.
            KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName + " via invalid args");
            throw new LuaError("File object cannot be null", 100);
        }

        switch (methodName.intern()) {
            case "copyTo":
                // Destination arguments are optional; copyTo with only the file passes null for
                // both strings.
                retObj = candidate.copyTo((String) ((psize >= 2) ? params[1] : null), (String) ((psize >= 3) ? params[2] : null));
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "moveTo":
                retObj = candidate.moveTo((String) ((psize >= 2) ? params[1] : null), (String) ((psize >= 3) ? params[2] : null));
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "remove":
                // The flag defaults to FALSE when absent, and the call's outcome is not kept, so
                // the script always gets null.
                candidate.remove((Boolean) ((psize >= 2) ? params[1] : Boolean.FALSE));
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "rename":
                retObj = candidate.rename((String) ((psize >= 2) ? params[1] : null));
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "createFile":
                retObj = candidate.createFile();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "createDirectory":
                retObj = candidate.createDirectory();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "exists":
                retObj = candidate.exists();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "getFilesList":
                retObj = candidate.getFilesList();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "isFile":
                retObj = candidate.isFile();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "isDirectory":
                retObj = candidate.isDirectory();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "read":
                retObj = candidate.read();
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
            case "write":
                // The data argument is passed untyped, leaving its handling to IoFile.write; the
                // flag defaults to FALSE.
                retObj = candidate.write((psize >= 2) ? params[1] : null, (Boolean) ((psize >= 3) ? params[2] : Boolean.FALSE));
                KonyApplication.getLogger().log(1, "JSFileLib", " EXIT voltmx.io.file." + methodName);
                break;
        }
        // A name with no case also reaches here with retObj null, having logged no EXIT line.
        if (retObj != null) {
            return new Object[]{retObj};
        }
        return null;
    }

    @Override
    public final Object createInstance(Object[] params, long jsObj) {
        Object tmp = null;
        // No argument, or a first argument that is neither a String nor a File, gives a null
        // instance; jsObj is handed to IoFile otherwise.
        if (params.length > 0) {
            tmp = params[0];
            if (tmp instanceof String) {
                tmp = new IoFile((String) tmp, jsObj);
            } else if (tmp instanceof File) {
                tmp = new IoFile((File) tmp, jsObj);
            } else {
                tmp = null;
            }
        }
        return tmp;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.io.File";
    }
}
