/*
 * Checks the JS debugger in a debug build under Robolectric. DebugBuild writes properties that ask
 * for debugging, the activity shows a dialog asking for a port, and confirming it starts the debug
 * agent. Scripts wait (bytecodeLoadState stays off 1) until a websocket client sends
 * Runtime.runIfWaitingForDebugger. Messages from the agent build up in received, and answer picks
 * replies by id. contextDebugger reads the debugger set on the VM's Rhino context, which is null
 * once the client has closed the connection.
 */
package com.solvavo.js.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The JS debugger in a debug build: the app asks whether to debug, waits for a debugger on the
 * port given, and runs its scripts once a websocket client says run; the client's commands are
 * answered by the VM, and closing the connection ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebuggerTest.DebugBuild.class)
public class DebuggerTest {
    /** The app as a debug build that asks about the debugger (no SkipDebugDialog). */
    public static class DebugBuild extends KonyApplication {
        /**
         * The properties file must exist, and the app mode must be set, before super.onCreate
         * runs, because that is when the app starts up.
         */
        @Override
        public void onCreate() {
            // A wrapper app reads its properties from its data folder.
            try (FileWriter out = new FileWriter(new File(getFilesDir(), "application.properties"))) {
                out.write("BUILD=debug\nAppMode=wrapper\n");
            } catch (java.io.IOException e) {
                // A write failure fails the test at once, since a missing file would leave the
                // build without its debug settings.
                throw new AssertionError(e);
            }
            // The mode is set before super.onCreate so that startup sees it.
            KonyMain.setAppMode(3);
            super.onCreate();
        }
    }

    /**
     * The websocket thread adds messages while the test thread reads them, so this list must allow
     * both at once.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private String answer(int id) throws Exception {
        // The comma after the id keeps id 1 from matching a reply to id 10 or 12.
        AppDriver.idleUntil(() -> received.stream().anyMatch(m -> m.startsWith("{\"id\":" + id + ",")));
        return received.stream().filter(m -> m.startsWith("{\"id\":" + id + ",")).findFirst().orElse(null);
    }

    private WebSocketClient connect(int port) throws Exception {
        // The agent may not be listening yet, so the client retries up to 50 times, waiting up to
        // 2 s each time with a 100 ms pause between tries, before giving up.
        for (int attempt = 0; attempt < 50; attempt++) {
            WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                }

                @Override
                public void onMessage(String message) {
                    received.add(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                }
            };
            if (client.connectBlocking(2, TimeUnit.SECONDS)) {
                return client;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no debug agent on port " + port);
    }

    private static Object contextDebugger() throws Exception {
        return AppDriver.onVmThread(() -> {
            // The Rhino context is entered on the VM's own thread and always exited in finally, so
            // no context is left entered on that thread.
            Context cx = KonyJavaScriptVM.enter();
            try {
                return cx.getDebugger();
            } finally {
                Context.exit();
            }
        });
    }

    @Test
    public void debugBuildWaitsForTheDebuggerWhoseRunStartsTheScripts() throws Exception {
        Robolectric.buildActivity(bocmyagentmobile.class).setup();

        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        int port;
        // Binding to port 0 gets a free port from the system; the socket is closed before the
        // agent binds to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ((EditText) question.findViewById(DebuggerWaitControl.portFieldId)).setText(String.valueOf(port));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> KonyMain.debugAgentRunning);

        WebSocketClient client = connect(port);
        // Waiting a full second shows that the scripts stay unloaded while no run command has
        // come.
        long second = System.currentTimeMillis() + 1000;
        AppDriver.idleUntil(() -> System.currentTimeMillis() > second);
        assertNotEquals("the app waits for the debugger", 1, KonyMain.bytecodeLoadState);

        client.send("{\"id\":1,\"method\":\"Debugger.enable\"}");
        client.send("{\"id\":2,\"method\":\"Runtime.runIfWaitingForDebugger\"}");
        // The run command answers with an empty result, and only then do the scripts load.
        assertEquals("{\"id\":2,\"result\":{}}", answer(2));
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        assertEquals(1, KonyMain.bytecodeLoadState);
        // Loading the scripts sends scriptParsed events, and one of them names hello.js.
        AppDriver.idleUntil(() -> received.stream().anyMatch(m -> m.contains("Debugger.scriptParsed") && m.contains("hello.js")));
        assertTrue(received.toString(), received.stream().anyMatch(m -> m.contains("Debugger.scriptParsed") && m.contains("hello.js")));

        client.send("{\"id\":3,\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"greet()\"}}");
        assertEquals("{\"id\":3,\"result\":{\"result\":{\"type\":\"string\",\"value\":\"Hello, VOLT MX\"}}}", answer(3));
        client.send("{\"id\":4,\"method\":\"Profiler.start\"}");
        // An unsupported method gets the JSON-RPC "method not found" error, -32601.
        assertTrue(answer(4), answer(4).contains("\"code\":-32601"));
        assertTrue(contextDebugger() != null);

        client.closeBlocking();
        // Closing the connection ends the session, and the context's debugger becomes null.
        AppDriver.idleUntil(() -> contextDebugger() == null);
        assertNull("the session has ended", contextDebugger());
    }
}
