package com.wellato.binarydatamanager.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.LocalServer;
import com.solvavo.jsbindings.BindingsApplication;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The binary data calls as a script reaches them (JS bindings on), against a local server: a file
 * goes up and comes back down in chunks with progress; bad inputs and server errors reach the
 * failure callback with their codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class BinaryDataFFITest {
    private static final String CALLBACKS = "var FFI = com.wellato.binarydatamanager.ffi.BinaryDataFFI, events = [], result = null;\n"
            + "function note(name) { return function (e) { events.push(name + ' ' + (e.RangeUploaded || e.TotalBytesDownloaded || '')); }; }\n"
            + "function done(e) { result = e.LocationURL || e.FilePath; }\n"
            + "function failed(e) { result = e.Error.errorCode; }\n";

    private static Object awaitResult() throws Exception {
        AppDriver.idleUntil(() -> AppDriver.eval("result") != LuaNil.nil);
        return AppDriver.eval("result");
    }

    @Test
    public void fileGoesUpAndComesBackInChunksWithProgress() throws Exception {
        AppDriver.startApp();
        File source = new File(KonyMain.getAppContext().getFilesDir(), "note.txt");
        Files.write(source.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        File copy = new File(KonyMain.getAppContext().getFilesDir(), "copy/note.txt");
        try (LocalServer server = new LocalServer()) {
            final byte[][] stored = new byte[1][];
            server.on("/files", (exchange, request) -> {
                if (request.method.equals("POST")) {
                    stored[0] = request.body;
                    LocalServer.reply(exchange, 201, "", "Location", "/files/f1");
                } else {
                    LocalServer.reply(exchange, 200, new String(stored[0], StandardCharsets.UTF_8));
                }
            });
            assertTrue(AppDriver.run(CALLBACKS + "FFI.uploadBinaryData({filePath: '" + source + "', URL: '" + server.url("/files")
                    + "', chunkSize: 4}, note('started'), note('chunk'), done, failed, {});"));
            assertEquals("/files/f1", awaitResult());
            assertEquals("[started , chunk 0-3, chunk 4-7, chunk 8-9]", String.valueOf(AppDriver.eval("'[' + events.join(', ') + ']'")));
            assertEquals("0123456789", new String(stored[0], StandardCharsets.UTF_8));

            assertTrue(AppDriver.run("events = []; result = null;\n"
                    + "FFI.getBinaryData({fileId: 'f1'}, false, {endpointUrl: '" + server.url("/files/f1") + "', chunkSize: 4, filePath: '" + copy
                    + "'}, note('started'), note('chunk'), done, failed, {});"));
            assertEquals(copy.getPath(), awaitResult());
            assertEquals("[started , chunk 4, chunk 8, chunk 10]", String.valueOf(AppDriver.eval("'[' + events.join(', ') + ']'")));
            assertArrayEquals(stored[0], Files.readAllBytes(copy.toPath()));
            assertEquals("fileId=f1", server.last().query);
        }
    }

    @Test
    public void badInputsAndServerErrorsReachTheFailureCallback() throws Exception {
        AppDriver.startApp();
        try (LocalServer server = new LocalServer()) {
            server.on("/", (exchange, request) -> LocalServer.reply(exchange, 404, "no such file"));
            // A download without its endpoint, a stream without a chunk callback: refused before any request.
            assertTrue(AppDriver.run(CALLBACKS + "FFI.getBinaryData({fileId: 'f1'}, false, {}, null, null, done, failed, {});"));
            assertEquals(6002.0, awaitResult());
            assertTrue(AppDriver.run("result = null; FFI.getBinaryData({fileId: 'f1'}, true, {endpointUrl: '" + server.url("/f1")
                    + "'}, null, null, done, failed, {});"));
            assertEquals(6002.0, awaitResult());
            // An upload with nothing to send.
            assertTrue(AppDriver.run("result = null; FFI.uploadBinaryData({URL: '" + server.url("/up") + "'}, null, null, done, failed, {});"));
            assertEquals(6001.0, awaitResult());
            assertEquals(0, server.requests.size());

            assertTrue(AppDriver.run("result = null; FFI.getBinaryData({fileId: 'f1'}, true, {endpointUrl: '" + server.url("/f1")
                    + "'}, null, note('chunk'), null, failed, {});"));
            assertEquals(6003.0, awaitResult());
            assertTrue(AppDriver.run("result = null; var status = null;\n"
                    + "FFI.uploadBinaryData({rawBytes: 'AAEC', URL: '" + server.url("/up") + "'}, null, null, done, function (e) { status = e.HttpStatusCode; failed(e); }, {});"));
            assertEquals(6003.0, awaitResult());
            assertEquals(404.0, AppDriver.eval("status"));
            assertArrayEquals(new byte[]{0, 1, 2}, server.last().body);
        }
    }
}
