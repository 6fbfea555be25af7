package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the metrics server that an app's service document names (its "metricsUrl"),
 * which is not here. It listens on this machine: the host that the setting metrics.host names
 * (the loopback name by default) and the port metrics.port (0, the default, takes a free one).
 * It takes each batch that the metrics client POSTs to /metrics, keeps its body and answers 200;
 * while refusing it answers 503 and keeps nothing. The tests and the start command start it.
 */
public final class MetricsServer implements AutoCloseable {
    private final HttpServer server;
    private final String host;
    private final List<String> batches = new ArrayList<>();
    private volatile boolean refusing;

    private MetricsServer(String host, int port) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/metrics", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                int status;
                if (!exchange.getRequestMethod().equals("POST")) {
                    status = 405;
                } else if (refusing) {
                    status = 503;
                } else {
                    synchronized (batches) {
                        batches.add(new String(body, StandardCharsets.UTF_8));
                    }
                    status = 200;
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** A server where the settings metrics.host and metrics.port say. */
    public static MetricsServer start() throws IOException {
        return new MetricsServer(System.getProperty("metrics.host", InetAddress.getLoopbackAddress().getHostName()),
                Integer.parseInt(System.getProperty("metrics.port", "0")));
    }

    /** The URL for the service document's "metricsUrl". */
    public String getUrl() {
        return "http://" + host + ":" + server.getAddress().getPort() + "/metrics";
    }

    /** The bodies of the batches taken so far (JSON), in order. */
    public List<String> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    @Override
    public void close() {
        server.stop(0);
    }

}
