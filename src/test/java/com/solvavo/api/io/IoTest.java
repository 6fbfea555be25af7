/*
 * Checks the voltmx.io file API, RawBytes and camera.releaseRawBytes against the app folders
 * Robolectric creates on disk. Scripts work on paths under getDataDirectoryPath, which is the app
 * context's files directory. The Java side then checks results with java.io and java.nio.file, or
 * reads the error codes thrown by bad calls.
 */
package com.solvavo.api.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CameraLib;
import com.solvavo.js.api.FileJSLib;
import com.solvavo.js.api.FileListLib;
import com.solvavo.js.api.FileSystemJSLib;
import com.solvavo.js.api.IoUnzipLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** voltmx.io (FileSystem, File, FileList, unzip), voltmx.types.RawBytes and camera.releaseRawBytes as a script uses them. */
@RunWith(RobolectricTestRunner.class)
public class IoTest {
    /**
     * The app's files directory, set again for each test; every path the tests build starts here.
     */
    private File files;

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        files = KonyMain.getAppContext().getFilesDir();
    }

    @Test
    public void theFileSystemNamesTheAppsFolders() throws Exception {
        assertEquals(files.getAbsolutePath(), AppDriver.eval("voltmx.io.FileSystem.getDataDirectoryPath()"));
        // The cache path is kept from the first call; Robolectric gives each test its own folders.
        File cache = KonyMain.getAppContext().getCacheDir();
        // Only the path's end is compared: the folder holding cache, then cache itself.
        assertTrue(((String) AppDriver.eval("voltmx.io.FileSystem.getCacheDirectoryPath()")).endsWith(cache.getParentFile().getName() + "/cache"));
        // getDatabasePath of any name gives a file in the database folder, so its parent is that
        // folder.
        assertEquals(KonyMain.getAppContext().getDatabasePath("x").getParent(), AppDriver.eval("voltmx.io.FileSystem.getDatabaseDirectoryPath()"));
    }

    @Test
    public void aScriptWorksWithFilesAndFolders() throws Exception {
        // write with true appends, so 'hello' then ' world' give 'hello world'. copyTo makes
        // copy.txt in sub. moveTo moves notes.txt there and returns the same File object. rename
        // turns copy.txt into renamed.txt.
        assertTrue(AppDriver.run("var dir = voltmx.io.FileSystem.getDataDirectoryPath();\n"
                + "var f = voltmx.io.FileSystem.getFile(dir + '/notes.txt');\n"
                + "var made = f.createFile();\n"
                + "f.write('hello');\n"
                + "f.write(' world', true);\n"
                + "var text = f.read().readAsText();\n"
                + "var sub = new voltmx.io.File(dir + '/sub');\n"
                + "sub.createDirectory();\n"
                + "var copy = f.copyTo(sub.fullPath, 'copy.txt');\n"
                + "var moved = f.moveTo(sub.fullPath) === f;\n"
                + "var renamed = copy.rename('renamed.txt');\n"
                + "var list = sub.getFilesList(), names = [];\n"
                + "for (var i = 0; i < list.length; i++) names.push(list.item(i).name);"));
        assertEquals(true, AppDriver.eval("made && moved && renamed"));
        assertEquals("hello world", AppDriver.eval("text"));
        // The listing holds the moved file and the renamed copy, in that order.
        assertEquals("notes.txt,renamed.txt", AppDriver.eval("names.join(',')"));
        // moveTo updates f's own fullPath to the new place.
        assertEquals(new File(files, "sub/notes.txt").getAbsolutePath(), AppDriver.eval("f.fullPath"));
        // The old notes.txt is gone, so moveTo did not leave a copy behind.
        assertFalse(new File(files, "notes.txt").exists());
        // The copy keeps the text it had when copied, read back here as UTF-8.
        assertEquals("hello world", new String(Files.readAllBytes(new File(files, "sub/renamed.txt").toPath()), StandardCharsets.UTF_8));

        // remove(true) deletes sub with its contents, so f, now inside sub, goes too.
        assertTrue(AppDriver.run("sub.remove(true);"));
        assertEquals(false, AppDriver.eval("sub.exists() || f.exists()"));
    }

    @Test
    public void unzipExtractsIntoTheFolder() throws Exception {
        File zip = new File(files, "pack.zip");
        // Closing the stream writes the zip's central directory, which must be there before unzip
        // reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // d/b.txt has no separate directory entry, so unzip has to create d itself.
            for (String name : new String[]{"a.txt", "d/b.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("in " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        File into = new File(files, "into");
        into.mkdir();
        // File.toString gives each path, which is placed in the script as a quoted string.
        assertTrue(AppDriver.run("voltmx.io.unzip('" + zip + "', '" + into + "');"));
        assertEquals("in d/b.txt", new String(Files.readAllBytes(new File(into, "d/b.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(into, "a.txt").isFile());
    }

    @Test
    public void wrongCallsGiveTheirCodes() throws Exception {
        // In order: reading a missing file 100; writing a number 101; copying into a missing
        // folder 100; getFile with no path 100; unzipping a missing zip 100; numbers as paths 101;
        // unzip with one argument 100.
        assertEquals("100,101,100,100,100,101,100", AppDriver.eval("(function () {\n"
                + "  var codes = [], dir = voltmx.io.FileSystem.getDataDirectoryPath();\n"
                + "  var missing = new voltmx.io.File(dir + '/missing.txt'), f = new voltmx.io.File(dir + '/f.txt');\n"
                + "  f.createFile();\n"
                + "  function attempt(g) { try { g(); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "  attempt(function () { missing.read(); });\n"
                + "  attempt(function () { f.write(42); });\n"
                + "  attempt(function () { f.copyTo(dir + '/none'); });\n"
                + "  attempt(function () { voltmx.io.FileSystem.getFile(); });\n"
                + "  attempt(function () { voltmx.io.unzip(dir + '/none.zip', dir); });\n"
                + "  attempt(function () { voltmx.io.unzip(1, 2); });\n"
                + "  attempt(function () { voltmx.io.unzip(dir); });\n"
                + "  return codes.join(',');\n"
                + "})()"));
    }

    @Test
    public void rawBytesReadCloneAndClear() throws Exception {
        assertTrue(AppDriver.run("var raw = new voltmx.types.RawBytes('h\\u00e9llo');\n"
                + "var copy = raw.clone(), type = raw.getContentType(), text = raw.readAsText();\n"
                + "raw.clear();"));
        assertEquals("h\u00e9llo", AppDriver.eval("text"));
        // RawBytes built from a string report content type 1005.
        assertEquals(1005.0, AppDriver.eval("type"));
        // clone was taken before clear, so the copy keeps its bytes.
        assertEquals("h\u00e9llo", AppDriver.eval("copy.readAsText()"));
        // After clear the content type is 0 and readAsText gives undefined.
        assertEquals(true, AppDriver.eval("raw.getContentType() === 0 && raw.readAsText() === undefined"));
        // Writing the cleared bytes fails and leaves the file's content as it was.
        assertTrue(AppDriver.run("var f = new voltmx.io.File(voltmx.io.FileSystem.getDataDirectoryPath() + '/kept.txt');\n"
                + "f.write('kept');"));
        // write returns false for cleared bytes instead of throwing.
        assertEquals(false, AppDriver.eval("f.write(raw)"));
        assertEquals("kept", AppDriver.eval("f.read().readAsText()"));
    }

    @Test
    public void releasingACapturedImageDeletesItAndItsThumbnail() throws Exception {
        File cache = KonyMain.getAppContext().getCacheDir();
        File picture = new File(cache, "shot.jpg");
        // The thumbnail sits next to the picture, its name with Thumb added before the extension.
        File thumbnail = new File(cache, "shotThumb.jpg");
        assertTrue(picture.createNewFile() && thumbnail.createNewFile());
        // RawBytes made from a file Uri report content type 1003.
        Object raw = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{Uri.fromFile(picture)});
        AppDriver.run("var shots = []; function took(r) { shots.push(r); }");
        // Passed through a script function so the script holds the object in shots.
        KonyMain.getJsVm().findFunction("took").execute(new Object[]{raw});
        assertEquals(1003.0, AppDriver.eval("shots[0].getContentType()"));
        assertTrue(AppDriver.run("voltmx.camera.releaseRawBytes(shots[0]);"));
        // Releasing deletes the picture and its thumbnail, and the RawBytes then reports type 0.
        assertFalse(picture.exists() || thumbnail.exists());
        assertEquals(0.0, AppDriver.eval("shots[0].getContentType()"));
    }
}
