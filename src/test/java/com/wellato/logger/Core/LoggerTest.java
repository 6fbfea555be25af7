package com.wellato.logger.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.jsbindings.BindingsApplication;
import com.solvavo.stubs.LogServer;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The logger as a script uses it through KonyJSFacade (JS bindings on): levels, the file under
 * the app's logs folder, the log-ingestion server stand-in, the listener, and the runtime's own
 * log going the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class LoggerTest {
    /**
     * Started before each test and closed after it; its URL is written into the network persister
     * configs the scripts build.
     */
    private LogServer server;

    @Before
    public void startApp() throws Exception {
        server = LogServer.start();
        AppDriver.startApp();
        // The logger is the process's: the tests of this class share it, each with an app of its own.
        KonyJSFacade.setContext(KonyMain.getAppContext());
        assertTrue(AppDriver.run("var Logger = com.wellato.logger.Core.KonyJSFacade;\n"
                + "Logger.deactivatePersistors(7); Logger.unsubscribeLogListener(); Logger.setLogLevel(0);\n"
                + "var log = new Logger('orders');\n"
                + "var lines = [];\n"
                + "function at(message) { return {message: message, fileName: 'orders.js', className: 'frmOrders', methodName: 'onSave', lineNo: 12}; }"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * The folder under the app's files directory where the file persister writes, e.g.
     * orders_1.log.
     */
    private static File logs() {
        return new File(KonyMain.getAppContext().getFilesDir(), "logs");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The statements of the logger orders that the server took, batch by batch. */
    private List<List<JSONObject>> ordersBatches() throws Exception {
        List<List<JSONObject>> batches = new ArrayList<>();
        // Each body is a JSON object with a logStatements array that can also hold the runtime's
        // own statements, so only those of logger 'orders' are kept.
        for (String body : server.batches()) {
            JSONArray statements = new JSONObject(body).getJSONArray("logStatements");
            List<JSONObject> batch = new ArrayList<>();
            for (int i = 0; i < statements.length(); i++) {
                if (statements.getJSONObject(i).getString("logger").equals("orders")) {
                    batch.add(statements.getJSONObject(i));
                }
            }
            // Batches with no orders statement are dropped, so an index such as get(2) counts only
            // batches that carried orders statements.
            if (!batch.isEmpty()) {
                batches.add(batch);
            }
        }
        return batches;
    }

    @Test
    public void scriptLogsToFileServerAndListenerAsTheRuntimeDoes() throws Exception {
        // activatedPersistorList 1 | 4 is 5, turning on the file persister (type 1) and the
        // network persister (type 4); the claims token is set before any statement so every
        // request can carry it.
        assertTrue(AppDriver.run("Logger.subscribeLogListener(function (line) { lines.push(line); });\n"
                + "log = new Logger('orders', {logLevel: 0, activatedPersistorList: 1 | 4, appInfo: {appID: 'agent', appVersion: '1.4.8', sessionID: 's-1'},\n"
                + "    persistors: [{type: 1, logFileNamePrefix: 'orders'}, {type: 4, URL: '" + server.getUrl() + "'}]});\n"
                + "Logger.setClaimsToken('token-1');\n"
                + "log.logTrace(at('t')); log.logDebug(at('d')); log.logInfo(at('i')); log.logPerf(at('p'));\n"
                + "log.logWarning(at('w')); log.logError(at('e')); log.logFatal(at('f'));\n"
                + "Logger.setLogLevel(5);\n"
                + "var level = Logger.getLogLevel();\n"
                + "log.logInfo(at('dropped')); log.logError(at('kept'));"));
        // Script numbers reach Java as doubles, so level 5 reads back as 5.0.
        assertEquals(5.0, AppDriver.eval("level"));
        // The runtime's own logger writes through the same persisters; the file, server and
        // listener checks below each look for this line.
        KonyApplication.getLogger().log(2, "Sync", "runtime failure");
        // Flushing writes out the accumulated statements before the file is read.
        assertTrue(AppDriver.run("Logger.flush();"));

        String file = read(new File(logs(), "orders_1.log"));
        // Each of the seven levels is logged at level 0 and appears with the logger name,
        // class.method(file:line) and the thread name.
        for (String level : Arrays.asList("TRACE", "DEBUG", "INFO", "PERF", "WARN", "ERROR", "FATAL")) {
            assertTrue(level, file.contains(" " + level + " [orders] [frmOrders.onSave(orders.js:12)] [JSThread] "));
        }
        // After setLogLevel(5), info is dropped and error kept.
        assertTrue(file.contains("[JSThread] kept\n"));
        assertFalse(file.contains("dropped"));
        assertTrue(file.contains("ERROR [com.seltatia.bocmyagentmobile] "));
        assertTrue(file.contains("Sync runtime failure"));

        // Eight orders statements are expected: the seven logged at level 0 plus 'kept'; 'dropped'
        // never leaves the logger.
        AppDriver.idleUntil(() -> ordersBatches().stream().mapToInt(List::size).sum() == 8);
        List<JSONObject> sent = new ArrayList<>();
        ordersBatches().forEach(sent::addAll);
        assertEquals(8, sent.size());
        assertEquals("t", sent.get(0).getString("message"));
        assertEquals("TRACE", sent.get(0).getString("logLevel"));
        assertEquals("frmOrders", sent.get(0).getString("className"));
        // The line number arrives as the string "12" although at() passes a number.
        assertEquals("12", sent.get(0).getString("lineNo"));
        assertEquals("agent", sent.get(0).getString("appID"));
        assertEquals("kept", sent.get(7).getString("message"));
        // Every request the server took carried the claims token.
        assertTrue(server.authorizations().stream().allMatch("token-1"::equals));
        assertTrue(server.batches().stream().anyMatch(b -> b.contains("Sync runtime failure")));

        // Waits on the runtime line, logged after all the orders statements, before counting what
        // the listener heard.
        AppDriver.idleUntil(() -> ((LuaTable) AppDriver.eval("lines")).list.stream().anyMatch(l -> String.valueOf(l).contains("Sync runtime failure")));
        List<Object> heard = new ArrayList<>();
        for (Object line : ((LuaTable) AppDriver.eval("lines")).list) {
            if (String.valueOf(line).contains("[orders]")) {
                heard.add(line);
            }
        }
        assertEquals(8, heard.size());
        assertTrue(String.valueOf(heard.get(7)).endsWith("[frmOrders.onSave(orders.js:12)] [JSThread] kept"));
    }

    @Test
    public void levelFiltersStatementsBelowIt() throws Exception {
        // The listener keeps only orders lines; the tag is not at the start of a line, hence
        // indexOf > 0.
        assertTrue(AppDriver.run("Logger.subscribeLogListener(function (line) { if (line.indexOf('[orders]') > 0) lines.push(line); });\n"
                + "Logger.setLogLevel(3);\n"
                + "log.logDebug(at('debug at info')); log.logInfo(at('info at info')); log.logPerf(at('perf at info'));\n"
                + "Logger.setLogLevel(9);\n"
                + "var unchanged = Logger.getLogLevel();\n"
                + "Logger.setLogLevel(8);\n"
                + "log.logFatal(at('fatal at none'));\n"
                + "Logger.setLogLevel(0);\n"
                + "log.logTrace(at('trace at all'));"));
        // Level 9 is refused and the level stays 3; so debug was dropped, info and perf kept,
        // level 8 dropped fatal, and level 0 kept trace: three lines.
        assertEquals(3.0, AppDriver.eval("unchanged"));
        // Listener calls arrive asynchronously, so the count is awaited first.
        AppDriver.idleUntil(() -> AppDriver.eval("lines.length").equals(3.0));
        assertEquals(3.0, AppDriver.eval("lines.length"));
        assertTrue(String.valueOf(AppDriver.eval("lines[0]")).endsWith("info at info"));
        assertTrue(String.valueOf(AppDriver.eval("lines[1]")).endsWith("perf at info"));
        assertTrue(String.valueOf(AppDriver.eval("lines[2]")).endsWith("trace at all"));
    }

    @Test
    public void fileRotatesAtItsSizeAndKeepsTheNewestFiles() throws Exception {
        // statementsLimit 1 writes each statement as it comes; files of up to 1024 bytes rotate,
        // and at most two are kept.
        assertTrue(AppDriver.run("Logger.setConfig({logLevel: 3, accumulatorConfig: {statementsLimit: 1},\n"
                + "    persistors: [{type: 1, logFileNamePrefix: 'rot', maxFileSize: 1024, maxNumberOfLogFiles: 2}]});\n"
                + "Logger.setPersisterConfig({type: 1, logFileNamePrefix: 'small', maxFileSize: 1000});\n"
                + "Logger.activatePersistors(1);\n"
                // A logger made after the config keeps its file persister.
                + "var other = new Logger('other');\n"
                + "for (var i = 1; i <= 40; i++) log.logInfo(at('line ' + i + ' ' + new Array(40).join('x')));"));
        // A file config under the smallest size (1024) is refused: the one before stays.
        assertEquals(0, logs().list((dir, name) -> name.startsWith("small")).length);
        // Forty statements of about 90 bytes each fill several files, so rotation must have
        // deleted the oldest.
        String[] names = logs().list((dir, name) -> name.startsWith("rot_"));
        Arrays.sort(names);
        assertEquals(2, names.length);
        // substring(4) skips "rot_" up to the dot, so "rot_7.log" gives 7; first above 1 shows
        // that rot_1 was deleted and the two kept files are consecutive.
        int first = Integer.parseInt(names[0].substring(4, names[0].indexOf('.')));
        assertTrue(first > 1);
        assertEquals("rot_" + (first + 1) + ".log", names[1]);
        for (String name : names) {
            assertTrue(name, new File(logs(), name).length() <= 1024);
        }
        String newest = read(new File(logs(), names[1]));
        assertTrue(newest.contains("line 40 "));
        assertFalse(newest.contains("line 1 "));
    }

    @Test
    public void networkSendsBatchesAtTheAccumulatorsLimitInBodiesOfItsBufferSize() throws Exception {
        // Statements are held until three accumulate, and a request body is limited to 100 bytes.
        assertTrue(AppDriver.run("Logger.setConfig({logLevel: 3, accumulatorConfig: {statementsLimit: 3},\n"
                + "    persistors: [{type: 4, URL: '" + server.getUrl() + "', maxBufferSize: 100}]});\n"
                + "Logger.activatePersistors(4);\n"
                + "log.logInfo(at('a')); log.logInfo(at('b'));"));
        // Two statements are below the limit of three, so nothing is sent yet.
        assertTrue(server.batches().isEmpty());
        assertTrue(AppDriver.run("log.logInfo(at('c'));"));
        // The third statement releases the batch; each statement exceeds 100 bytes, so it goes out
        // in a request of its own.
        AppDriver.idleUntil(() -> server.batches().size() == 3);
        // Three statements, each over 100 bytes: one request each.
        assertEquals(3, server.batches().size());
        assertEquals("c", ordersBatches().get(2).get(0).getString("message"));

        // The server now reports ERROR as the device's level; the new network config has no buffer
        // size, so the flush sends warning and info together in one request.
        server.setDeviceLogLevel("ERROR");
        assertTrue(AppDriver.run("Logger.setPersisterConfig({type: 4, URL: '" + server.getUrl() + "'});\n"
                + "log.logWarning(at('d')); log.logInfo(at('e')); Logger.flush();"));
        AppDriver.idleUntil(() -> server.batches().size() == 4);
        // Index 3 is the fourth batch carrying orders statements, holding 'd' and 'e'.
        assertEquals(2, ordersBatches().get(3).size());
        // The service's level for the device becomes the logger's.
        AppDriver.idleUntil(() -> AppDriver.eval("Logger.getLogLevel()").equals(6.0));
        assertEquals(6.0, AppDriver.eval("Logger.getLogLevel()"));
    }
}
