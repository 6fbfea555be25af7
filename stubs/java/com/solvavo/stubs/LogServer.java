package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the log-ingestion service that the logger's network persistor posts to (the URL
 * of its config), which is not here. It listens on this machine: the host that the setting
 * logs.host names (the loopback name by default) and the port logs.port (0, the default, takes a
 * free one). It takes each batch POSTed to /logs, keeps its body and its X-Voltmx-Authorization
 * header and answers 200, with the device log level in X-Voltmx-DEVICE-LOG-LEVEL once one is set.
 * The tests start it.
 */
public final class LogServer implements AutoCloseable {
    private final HttpServer server;
    private final String host;
    private final List<String> batches = new ArrayList<>();
    private final List<String> authorizations = new ArrayList<>();
    private volatile String deviceLogLevel;

    private LogServer(String host, int port) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/logs", (HttpExchange exchange) -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 405;
            if (exchange.getRequestMethod().equals("POST")) {
                synchronized (batches) {
                    batches.add(new String(body, StandardCharsets.UTF_8));
                    authorizations.add(exchange.getRequestHeaders().getFirst("X-Voltmx-Authorization"));
                }
                if (deviceLogLevel != null) {
                    exchange.getResponseHeaders().add("X-Voltmx-DEVICE-LOG-LEVEL", deviceLogLevel);
                }
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    /** A server where the settings logs.host and logs.port say. */
    public static LogServer start() throws IOException {
        return new LogServer(System.getProperty("logs.host", InetAddress.getLoopbackAddress().getHostName()),
                Integer.parseInt(System.getProperty("logs.port", "0")));
    }

    /** The URL for the network persistor's config. */
    public String getUrl() {
        return "http://" + host + ":" + server.getAddress().getPort() + "/logs";
    }

    /** The bodies of the batches taken so far (JSON), in order. */
    public List<String> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    /** The X-Voltmx-Authorization header of each batch (null where it had none), in order. */
    public List<String> authorizations() {
        synchronized (batches) {
            return new ArrayList<>(authorizations);
        }
    }

    /** The level the service tells devices to log at, from now on (null: none). */
    public void setDeviceLogLevel(String level) {
        deviceLogLevel = level;
    }

    @Override
    public void close() {
        server.stop(0);
    }

}
