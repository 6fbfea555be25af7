/*
 * Starts a local HTTP server per test and defines a script helper that opens and sends a
 * voltmx.HttpRequest while recording every readyState:status pair. Each test registers handlers on
 * the server, runs requests from script, polls script conditions until the request completes, and
 * checks what the script saw against what the server recorded. The tests cover headers, text and
 * JSON bodies, multipart forms, upload progress, timeout and abort, error codes, and cookie
 * scoping. The server is closed after each test.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.EventTargetLibrary;
import com.solvavo.api.net.LocalServer;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

/**
 * HttpRequest, FormData and Upload as scripts use them, against a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private LocalServer server;

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        server = new LocalServer();
        // URL is the server's base address; request returns both the request object and its states
        // array, so a test can inspect either once the request is done.
        assertTrue(AppDriver.run("var URL = '" + server.url("") + "';\n"
                + "function request(method, path, body, setUp) {\n"
                + "  var xhr = new voltmx.HttpRequest(), states = [];\n"
                + "  xhr.onReadyStateChange = function (r) { states.push(r.readyState + ':' + r.status); };\n"
                + "  xhr.open(method, URL + path);\n"
                + "  if (setUp) setUp(xhr);\n"
                + "  xhr.send(body);\n"
                + "  return {xhr: xhr, states: states};\n"
                + "}"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * The wait ends only when the script expression yields true; a false, null or non-boolean
     * result keeps polling.
     */
    private static void await(String condition) throws Exception {
        AppDriver.idleUntil(() -> Boolean.TRUE.equals(AppDriver.eval(condition)));
    }

    @Test
    public void getReportsStatesStatusTextAndHeaders() throws Exception {
        // Extra arguments to reply are header name and value pairs.
        server.on("/text", (exchange, request) -> LocalServer.reply(exchange, 200, "hello",
                "Content-Type", "text/plain; charset=utf-8", "X-Answer", "42"));
        assertTrue(AppDriver.run("var get = request('GET', '/text?x=1', null, function (xhr) { xhr.setRequestHeader('X-Client', 'test'); });"));
        await("get.xhr.readyState == 4");
        // After open the state is 1 with status 0; states 2, 3 and 4 all carry 200.
        assertEquals("1:0,2:200,3:200,4:200", AppDriver.eval("get.states.join()"));
        assertEquals("hello", AppDriver.eval("get.xhr.responseText"));
        // Header lookup ignores case: 'x-answer' finds X-Answer, and a missing header gives null.
        assertEquals("42", AppDriver.eval("get.xhr.getResponseHeader('x-answer')"));
        assertEquals(true, AppDriver.eval("get.xhr.getResponseHeader('x-none') === null"));
        // The combined header text uses lower-case names, each line ending in CRLF.
        assertTrue(((String) AppDriver.eval("get.xhr.getAllResponseHeaders()")).contains("x-answer: 42\r\n"));
        LocalServer.Request seen = server.last();
        assertEquals("GET", seen.method);
        assertEquals("x=1", seen.query);
        assertEquals("test", seen.headers.getFirst("X-Client"));
    }

    @Test
    public void postSendsTextAndJsonAndReadsJson() throws Exception {
        server.on("/echo", (exchange, request) -> LocalServer.reply(exchange, 200, "got " + request.text()));
        server.on("/json", (exchange, request) -> LocalServer.reply(exchange, 201,
                "{\"n\": 2, \"list\": [1, \"x\"], \"none\": null}", "Content-Type", "application/json"));
        assertTrue(AppDriver.run("var text = request('POST', '/echo', 'plain words');"));
        await("text.xhr.readyState == 4");
        assertEquals("got plain words", AppDriver.eval("text.xhr.responseText"));
        // A string body with no Content-Type set goes out as text/plain;charset=UTF-8.
        assertEquals("text/plain;charset=UTF-8", server.last().headers.getFirst("Content-Type"));

        assertTrue(AppDriver.run("var json = request('POST', '/json', JSON.stringify({a: 1}), function (xhr) {\n"
                + "  xhr.responseType = 'json';\n"
                + "  xhr.setRequestHeader('Content-Type', 'application/json');\n"
                + "});"));
        await("json.xhr.readyState == 4");
        assertEquals("{\"a\":1}", server.last().text());
        assertEquals("application/json", server.last().headers.getFirst("Content-Type"));
        assertEquals(201.0, AppDriver.eval("json.xhr.status"));
        // With responseType 'json', response is the parsed body, and a JSON null stays null.
        assertEquals("2,x,true", AppDriver.eval("[json.xhr.response.n, json.xhr.response.list[1], json.xhr.response.none === null].join()"));
    }

    @Test
    public void formDataKeepsItsFieldsAndGoesAsMultipart() throws Exception {
        server.on("/form", (exchange, request) -> LocalServer.reply(exchange, 200, "ok"));
        assertTrue(AppDriver.run("var form = new voltmx.FormData();\n"
                + "form.append('a', '1'); form.append('a', '2'); form.append('b', 'x'); form.set('b', 'y');\n"
                + "form.append('c', 'z'); form.delete('c');\n"
                + "var seen = [form.get('a'), form.getAll('a').join('|'), form.has('b'), form.has('c'),\n"
                + "  form.keys().join('|'), form.values().join('|'), JSON.stringify(form.entries())].join(' ');\n"
                + "var sent = request('POST', '/form', form);"));
        // Trace: get returns the first 'a'; set replaces b's 'x' with 'y'; c is deleted. keys
        // repeats 'a' once per entry, and entries gives one single-key object per pair.
        assertEquals("1 1|2 true false a|a|b 1|2|y [{\"a\":\"1\"},{\"a\":\"2\"},{\"b\":\"y\"}]", AppDriver.eval("seen"));
        await("sent.xhr.readyState == 4");
        assertTrue(server.last().headers.getFirst("Content-Type").startsWith("multipart/form-data;"));
        List<String[]> parts = server.last().parts();
        assertEquals(3, parts.size());
        // Each part is read as {name, filename, value}; a plain string field has no filename.
        assertEquals("a=1 a=2 b=y", parts.get(0)[0] + "=" + parts.get(0)[2] + " " + parts.get(1)[0] + "=" + parts.get(1)[2]
                + " " + parts.get(2)[0] + "=" + parts.get(2)[2]);
        assertNull(parts.get(0)[1]);
    }

    @Test
    public void uploadSendsTheFileAndReportsProgress() throws Exception {
        server.on("/upload", (exchange, request) -> LocalServer.reply(exchange, 200, "stored"));
        // Joining 20001 empty slots with 'data ' repeats it 20000 times, giving 100000 characters.
        assertTrue(AppDriver.run("var content = new Array(20001).join('data ');\n"
                + "var progress = [], uploaded = false;\n"
                + "var form = new voltmx.FormData();\n"
                + "form.append('notes.txt', new voltmx.types.RawBytes(content));\n"
                + "var upload = request('POST', '/upload', form, function (xhr) {\n"
                + "  xhr.upload.onprogress = function (e) { progress.push(e.loaded); };\n"
                + "  xhr.upload.addEventListener('load', function () { uploaded = true; });\n"
                + "});"));
        await("upload.xhr.readyState == 4");
        List<String[]> parts = server.last().parts();
        assertEquals(1, parts.size());
        // A RawBytes field goes out as a part named 'file', with the field name as its filename.
        assertEquals("file notes.txt", parts.get(0)[0] + " " + parts.get(0)[1]);
        assertEquals(100000, parts.get(0)[2].length());
        assertEquals(true, AppDriver.eval("uploaded && progress.length > 1"));
        // The last progress value equals the whole request body the server received, multipart
        // framing included, and the values strictly rise.
        assertEquals((double) server.last().body.length, AppDriver.eval("progress[progress.length - 1]"));
        assertEquals(true, AppDriver.eval("progress.every(function (n, i) { return i == 0 || n > progress[i - 1]; })"));
    }

    @Test
    public void timeoutAndAbortEndTheRequest() throws Exception {
        server.on("/slow", (exchange, request) -> {
            // The handler holds for 3 s, far beyond the 300 ms timeout, so neither request can
            // finish normally first.
            Thread.sleep(3000);
            LocalServer.reply(exchange, 200, "late");
        });
        assertTrue(AppDriver.run("var timedOut = null;\n"
                + "var slow = request('GET', '/slow', null, function (xhr) {\n"
                + "  xhr.timeout = 300;\n"
                + "  xhr.ontimeout = function (e) { timedOut = e.code; };\n"
                + "});\n"
                + "var aborted = false;\n"
                + "var cut = request('GET', '/slow', null, function (xhr) { xhr.onabort = function () { aborted = true; }; });\n"
                + "cut.xhr.abort();"));
        // abort reports state 4 with status 0 straight away, then readyState falls back to 0.
        assertEquals("1:0,4:0", AppDriver.eval("cut.states.join()"));
        assertEquals(true, AppDriver.eval("aborted && cut.xhr.readyState == 0"));
        await("timedOut != null");
        // A timeout gives code 1015, leaves the same 1:0,4:0 states as abort, and an empty
        // responseText.
        assertEquals(1015.0, AppDriver.eval("timedOut"));
        assertEquals("1:0,4:0", AppDriver.eval("slow.states.join()"));
        assertEquals("", AppDriver.eval("slow.xhr.responseText"));
    }

    @Test
    public void errorStatusRefusedConnectionAndWrongCalls() throws Exception {
        server.on("/missing", (exchange, request) -> LocalServer.reply(exchange, 404, "no such page"));
        int closedPort;
        // Binding to port 0 picks a free port; closing the socket leaves that port refusing
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(AppDriver.run("var missing = request('GET', '/missing');\n"
                + "var refusedCode = null;\n"
                + "var refused = new voltmx.HttpRequest();\n"
                + "refused.onerror = function (e) { refusedCode = e.code; };\n"
                + "refused.open('GET', 'http://127.0.0.1:" + closedPort + "/');\n"
                + "refused.send();\n"
                + "function code(f) { try { f(); } catch (e) { return e.code; } }\n"
                + "var unsent = new voltmx.HttpRequest();\n"
                + "var wrong = [code(function () { unsent.open('FETCH', URL); }),\n"
                + "  code(function () { unsent.open('GET', 'ftp://127.0.0.1/'); }),\n"
                + "  code(function () { unsent.send(); })].join();"));
        // Trace: an unknown method gives 1007, an ftp URL gives 1005, and send before a successful
        // open gives 100.
        assertEquals("1007,1005,100", AppDriver.eval("wrong"));
        await("missing.xhr.readyState == 4 && refusedCode != null");
        // A 404 still completes through state 4 with its status text and body; it does not count
        // as an error.
        assertEquals("4:404 Not Found no such page", AppDriver.eval("[missing.states[3], missing.xhr.statusText, missing.xhr.responseText].join(' ')"));
        // A refused connection reaches onerror with code 1000, and status stays 0.
        assertEquals(1000.0, AppDriver.eval("refusedCode"));
        assertEquals(0.0, AppDriver.eval("refused.status"));
    }

    @Test
    public void aCookieGoesBackToItsHostAndPath() throws Exception {
        server.on("/shop/login", (exchange, request) -> LocalServer.reply(exchange, 200, "in", "Set-Cookie", "session=abc; Path=/shop"));
        // Echoes the Cookie header received; concatenating with "" turns a missing header into the
        // text null.
        server.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "" + request.headers.getFirst("Cookie")));
        assertTrue(AppDriver.run("var login = request('GET', '/shop/login');"));
        await("login.xhr.readyState == 4");
        assertTrue(AppDriver.run("var cart = request('GET', '/shop/cart');\n"
                + "var shops = request('GET', '/shops');\n"
                + "var other = new voltmx.HttpRequest();\n"
                + "other.open('GET', URL.replace('127.0.0.1', 'localhost') + '/shop/cart');\n"
                + "other.send();"));
        await("cart.xhr.readyState == 4 && shops.xhr.readyState == 4 && other.readyState == 4");
        assertEquals("session=abc null null", AppDriver.eval("[cart.xhr.responseText, shops.xhr.responseText, other.responseText].join(' ')"));
    }
}
