/*
 * Wraps a java.io.File as a script object. getTable serves the read-only properties from the file
 * system on every access, so they follow the disk, and the methods map script calls onto java.io
 * and java.nio operations. moveTo and rename replace the wrapped File when they succeed, so later
 * calls act on the new path. Methods that need the file to be there call requireExists first, and
 * copyTo and moveTo share target to choose the destination.
 */
package com.solvavo.api.io;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * A voltmx.io.File: a path in the file system, which need not exist yet. Scripts read its name,
 * fullPath, parent, size and modificationTime. A call on a file that is not there, or a missing
 * argument, is error 100; an argument of the wrong type 101; a failure of the file system gives
 * false or null.
 */
public final class IoFile extends KonyJSObject {
    private static final String TAG = "IoFile";
    /**
     * Not final, because moveTo and rename point it at the new path.
     */
    private File file;

    public IoFile(String path, long handle) {
        this(new File(path), handle);
    }

    public IoFile(File file, long handle) {
        this.file = file;
        // handle is inherited from KonyJSObject; the objects created here for scripts pass 0.
        this.handle = handle;
    }

    /** The file this object names. */
    public File getFile() {
        return file;
    }

    /** The file as scripts take it: a voltmx.io.File object. */
    static Object toJSObject(File file) {
        // The File is the only constructor argument, so the script object names the same path.
        return KonyJSVM.createJSObject("voltmx.io.File", new Object[]{file});
    }

    @Override
    public Object getTable(Object key) {
        // Values are read on each access: for a file that is not there, java.io.File gives 0 for
        // size and for modificationTime, which is in milliseconds since the epoch. Other keys go
        // to the superclass.
        if ("name".equals(key)) {
            return file.getName();
        } else if ("fullPath".equals(key)) {
            return file.getAbsolutePath();
        } else if ("parent".equals(key)) {
            // The absolute form gives a relative path a parent folder too.
            return file.getAbsoluteFile().getParent();
        } else if ("size".equals(key)) {
            return Double.valueOf(file.length());
        } else if ("modificationTime".equals(key)) {
            return Double.valueOf(file.lastModified());
        }
        return super.getTable(key);
    }

    private void requireExists(String method) {
        if (!file.exists()) {
            throw new LuaError(100, "Error", "File missing for voltmx.io.File." + method + "(): " + file.getPath());
        }
    }

    /** Where copyTo and moveTo put the file: the folder (this one's by default) and the name. */
    private File target(String folderPath, String newName, String method) {
        // With no folder the result stays beside the original, and with no name it keeps the
        // original's name; for example, /a/b.txt with newName c.txt gives /a/c.txt.
        File folder = folderPath == null ? file.getAbsoluteFile().getParentFile() : new File(folderPath);
        if (!folder.isDirectory()) {
            throw new LuaError(100, "Error", "Destination folder missing for voltmx.io.File." + method + "()");
        }
        return new File(folder, newName == null ? file.getName() : newName);
    }

    /**
     * Folders are copied by creating each folder and then copying its children. mkdir fails on an
     * existing target, and Files.copy without options throws FileAlreadyExistsException, which is
     * an IOException, so nothing is overwritten.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("Cannot create " + to);
            }
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static void delete(File file) {
        // Children go before their folder, because a folder must be empty to be deleted; failed
        // deletes are not reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The copy, a new File; null when it cannot be made (a file of that name is there already). */
    public Object copyTo(String folderPath, String newName) {
        requireExists("copyTo");
        File target = target(folderPath, newName, "copyTo");
        try {
            copy(file, target);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "Cannot copy " + file + " to " + target + ": " + e);
            return null;
        }
        // The copy is a new IoFile; this object still names the original.
        return new IoFile(target, 0);
    }

    /** This File, now at its new place; null when it cannot move there. */
    public Object moveTo(String folderPath, String newName) {
        requireExists("moveTo");
        File target = target(folderPath, newName, "moveTo");
        // The existing-target check comes first so that renameTo never replaces a file; renameTo
        // returns false for a move it cannot make, such as across file systems.
        if (target.exists() || !file.renameTo(target)) {
            return null;
        }
        file = target;
        return this;
    }

    /** Whether the file took the new name, in its folder; this File names it from then on. */
    public Object rename(String newName) {
        if (newName == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.File.rename()");
        }
        requireExists("rename");
        // The new name is resolved in the file's current folder.
        File target = new File(file.getAbsoluteFile().getParentFile(), newName);
        if (target.exists() || !file.renameTo(target)) {
            return Boolean.FALSE;
        }
        file = target;
        return Boolean.TRUE;
    }

    /** Deletes the file, or the folder: one that is not empty only with deleteContents. */
    public void remove(Boolean deleteContents) {
        requireExists("remove");
        // Without deleteContents a folder goes through File.delete, which removes only an empty
        // folder; a failure is only logged.
        if (file.isDirectory() && Boolean.TRUE.equals(deleteContents)) {
            delete(file);
        } else if (!file.delete()) {
            KonyApplication.getLogger().log(2, TAG, "Cannot remove " + file);
        }
    }

    public Object createFile() {
        try {
            // createNewFile returns false when the file is already there, and throws IOException
            // when its folder is missing.
            return Boolean.valueOf(file.createNewFile());
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "Cannot create " + file + ": " + e);
            return Boolean.FALSE;
        }
    }

    public Object createDirectory() {
        // mkdirs also creates missing parents, and returns false when the folder already exists.
        return Boolean.valueOf(file.mkdirs());
    }

    public Object exists() {
        return Boolean.valueOf(file.exists());
    }

    public Object isFile() {
        return Boolean.valueOf(file.isFile());
    }

    public Object isDirectory() {
        return Boolean.valueOf(file.isDirectory());
    }

    /** The folder's files and folders, by name, as a voltmx.io.FileList; null for a file. */
    public Object getFilesList() {
        requireExists("getFilesList");
        File[] children = file.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read.
        if (children == null) {
            return null;
        }
        // File compares by path, so children of one folder sort by name, with letters compared
        // case-sensitively.
        Arrays.sort(children);
        Vector<IoFile> files = new Vector<IoFile>();
        for (File child : children) {
            files.add(new IoFile(child, 0));
        }
        return KonyJSVM.createJSObject("voltmx.io.FileList", new Object[]{files});
    }

    /** The file's content as a voltmx.types.RawBytes. */
    public Object read() {
        requireExists("read");
        // The RawBytes is built from the File itself, not from bytes read here.
        return KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{file});
    }

    /** Writes a string (as UTF-8) or a RawBytes's bytes, after the content with append; false when it cannot. */
    public Object write(Object data, Boolean append) {
        if (data == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.io.File.write()");
        }
        if (!(data instanceof String) && !(data instanceof RawBytes)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.File.write()");
        }
        // For a string, in is null; try-with-resources skips closing a null resource.
        try (InputStream in = data instanceof RawBytes ? ((RawBytes) data).openInputStream2() : null) {
            // A RawBytes that gives no stream writes nothing, and the file is not opened, so it is
            // left unchanged.
            if (data instanceof RawBytes && in == null) {
                return Boolean.FALSE;
            }
            // Boolean.TRUE.equals treats a null append as false, which truncates the file before
            // writing.
            try (OutputStream out = new FileOutputStream(file, Boolean.TRUE.equals(append))) {
                if (data instanceof String) {
                    // UTF-8 writes each character as one to four bytes; for example, "é" becomes
                    // two bytes.
                    out.write(((String) data).getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return Boolean.TRUE;
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, "Cannot write " + file + ": " + e);
            return Boolean.FALSE;
        }
    }
}
