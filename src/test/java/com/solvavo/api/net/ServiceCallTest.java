package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A service call on its own thread (ServiceInvocationThread over ServiceInvokerURLConnection): the
 * statuses it reports, the body and the error codes of a failed call.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {
    private LocalServer server;

    /** Keeps what the call reports: each status, then the body or the error code. */
    private static final class Recorder extends ServiceCallbackTask {
        static volatile HashMap<String, Object> lastResult;
        final List<String> reports;

        Recorder(List<String> reports) {
            this.reports = reports;
        }

        @Override
        protected void onStatus(int operationStatus) {
            reports.add("" + operationStatus);
        }

        @Override
        protected void onError(int errorCode, String errorMessage, HashMap<String, Object> data) {
            reports.add("error " + errorCode + " " + data.get("responsecode"));
        }

        @Override
        protected void onSuccess(String responseBody, HashMap<String, Object> data) {
            lastResult = data;
            reports.add("ok " + responseBody + " " + data.get("responsecode"));
        }

        @Override
        protected ServiceCallbackTask copy() {
            return new Recorder(reports);
        }
    }

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        server = new LocalServer();
        server.on("/service", (exchange, request) -> LocalServer.reply(exchange, 200, "answer to " + request.text()));
        server.on("/gone", (exchange, request) -> LocalServer.reply(exchange, 404, "gone"));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Makes the call, with the header (a name and a value) where one is given. */
    private static String call(String url, String... header) throws Exception {
        List<String> reports = Collections.synchronizedList(new ArrayList<String>());
        ServiceInvokerURLConnection request = new ServiceInvokerURLConnection(url);
        request.setProperty("name", "a b");
        if (header.length == 2) {
            request.setHeader(header[0], header[1]);
        }
        new ServiceInvocationThread(request, KonyMain.getVmHandler(), new Recorder(reports)).start();
        AppDriver.idleUntil(() -> reports.size() == 3);
        return String.join(",", reports);
    }

    @Test
    public void aCallReportsItsBodyOrItsErrorCode() throws Exception {
        assertEquals("100,200,ok answer to name=a+b 200.0", call(server.url("/service")));
        assertEquals("application/x-www-form-urlencoded", server.last().headers.getFirst("Content-Type"));
        assertEquals("100,200,error 1012 404.0", call(server.url("/gone")));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("100,200,error 1000 1000.0", call("http://127.0.0.1:" + closedPort + "/service"));

        // A caller's own Cookie header goes alone, without the cookies the host set before.
        server.on("/login", (exchange, request) -> LocalServer.reply(exchange, 200, "in", "Set-Cookie", "session=abc; Path=/"));
        call(server.url("/login"));
        // The result gives the cookies that the host keeps.
        assertTrue(String.valueOf(Recorder.lastResult.get("cookies")).contains("session=abc"));
        call(server.url("/service"), "Cookie", "mine=1");
        assertEquals(Collections.singletonList("mine=1"), server.last().headers.get("Cookie"));
    }
}
