/*
 * createInstance builds a FileList tied to its JS handle and copies in the array part of the table
 * passed as args[0]. item then reads one entry through FileList.getTable, and reading length
 * returns the list's size as a Double.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * voltmx.io.FileList: the files of a folder that File.getFilesList gives, read by length and
 * item(index) (from 0; null past the end).
 */
public final class FileListLib extends JSLibrary {
    private static final String[] methodNames = new String[]{"item"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        String name = methodName.intern();
        KonyApplication.getLogger().log(1, "JSFileListLib", " ENTRY voltmx.io.FileList." + name);
        if (name == "item") {
            if (params.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.FileList.item()");
            }
            // params[0] is the FileList itself; the index must be a number, which reaches here as
            // a Double.
            if (!(params[0] instanceof FileList) || !(params[1] instanceof Double)) {
                throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.FileList.item()");
            }
            Object file = ((FileList) params[0]).getTable(params[1]);
            // A nil lookup, such as an index past the end, returns no values rather than an array
            // holding nil.
            return file == LuaNil.nil ? null : new Object[]{file};
        }
        return null;
    }

    /** args[0]: the files, as a table. */
    @Override
    public final Object createInstance(Object[] args, long handle) {
        FileList files = new FileList();
        files.setJSObject(handle);
        if (args.length > 0 && args[0] instanceof LuaTable) {
            // Only the entries are copied, so a later change to the script's table does not show
            // in the list. Any argument other than a table leaves the list empty.
            files.list.addAll(((LuaTable) args[0]).list);
        }
        return files;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.io.FileList";
    }

    /** The files in the array part; length is their count. */
    public static final class FileList extends KonyJSObject {
        @Override
        public Object getTable(Object key) {
            // length is answered before the normal lookup, so a stored key named length cannot
            // hide it; three files, for example, give 3.0.
            if ("length".equals(key)) {
                return Double.valueOf(list.size());
            }
            return super.getTable(key);
        }
    }
}
