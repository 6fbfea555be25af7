package com.solvavo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the object-service sync server that offline objects set up from and sync with,
 * which is not here. It listens on this machine: the host that the setting sync.host names (the
 * loopback name by default) and the port sync.port (0, the default, takes a free one); the URL of
 * an object service, given to the setup options, is getUrl(service). For each service it serves
 * the metadata JSON a test gives it (GET /SERVICE/metadata; an incremental-setup request, with
 * its version or timestamp filter, gets the same document), serves the records a test puts or
 * deletes, each change stamped with a rising number (GET /SERVICE/objects/OBJECT?batchSize=
 * &offset=[&deltaContext=]: the records changed after the deltaContext stamp, in stamp order, one
 * batch from the offset, as {"records": [{"data", "deleted"}], "deltaContext", "hasMore"}), and
 * takes uploads (POST /SERVICE/upload), keeping each body and answering 200, or the status a test
 * sets. It keeps each request's path and query.
 */
public final class ObjectServiceServer implements AutoCloseable {
    private final HttpServer server;
    private final String host;
    private final Map<String, String> metadata = new HashMap<>();
    private final Map<String, LinkedHashMap<String, String[]>> records = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int stamp;
    private volatile int uploadStatus = 200;

    private ObjectServiceServer(String host, int port) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A server where the settings sync.host and sync.port say. */
    public static ObjectServiceServer start() throws IOException {
        return new ObjectServiceServer(System.getProperty("sync.host", InetAddress.getLoopbackAddress().getHostName()),
                Integer.parseInt(System.getProperty("sync.port", "0")));
    }

    /** The base URL of the object service, for the setup options. */
    public String getUrl(String service) {
        return "http://" + host + ":" + server.getAddress().getPort() + "/" + service;
    }

    public synchronized void setMetadata(String service, String json) {
        metadata.put(service, json);
    }

    /** Puts (or replaces) the record with this key; data is its JSON object. */
    public synchronized void putRecord(String object, String key, String data) {
        table(object).remove(key);
        table(object).put(key, new String[]{data, "false", String.valueOf(++stamp)});
    }

    /** Marks the record deleted; data is its JSON object (its primary key values at least). */
    public synchronized void deleteRecord(String object, String key, String data) {
        table(object).remove(key);
        table(object).put(key, new String[]{data, "true", String.valueOf(++stamp)});
    }

    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    /** The bodies of the uploads taken (JSON), in order. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The path and query of each request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private LinkedHashMap<String, String[]> table(String object) {
        LinkedHashMap<String, String[]> table = records.get(object);
        if (table == null) {
            table = new LinkedHashMap<>();
            records.put(object, table);
        }
        return table;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 404;
        String answer = null;
        synchronized (this) {
            requests.add(path + (query == null ? "" : "?" + query));
            String[] parts = path.substring(1).split("/");
            if (parts.length == 2 && parts[1].equals("metadata") && metadata.containsKey(parts[0])) {
                status = 200;
                answer = metadata.get(parts[0]);
            } else if (parts.length == 2 && parts[1].equals("upload") && exchange.getRequestMethod().equals("POST")) {
                status = uploadStatus;
                if (status == 200) {
                    uploads.add(new String(body, StandardCharsets.UTF_8));
                }
            } else if (parts.length == 3 && parts[1].equals("objects")) {
                status = 200;
                answer = batch(parts[2], parameters(query));
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private String batch(String object, Map<String, String> parameters) {
        int since = parameters.containsKey("deltaContext") ? Integer.parseInt(parameters.get("deltaContext")) : 0;
        int batchSize = Integer.parseInt(parameters.get("batchSize"));
        int offset = Integer.parseInt(parameters.get("offset"));
        List<String[]> changed = new ArrayList<>();
        for (String[] record : table(object).values()) {
            if (Integer.parseInt(record[2]) > since) {
                changed.add(record);
            }
        }
        StringBuilder json = new StringBuilder("{\"records\": [");
        for (int i = offset; i < Math.min(changed.size(), offset + batchSize); i++) {
            json.append(i > offset ? ", " : "").append("{\"data\": ").append(changed.get(i)[0])
                    .append(", \"deleted\": ").append(changed.get(i)[1]).append('}');
        }
        String deltaContext = changed.isEmpty() ? String.valueOf(since) : changed.get(changed.size() - 1)[2];
        return json.append("], \"deltaContext\": \"").append(deltaContext).append("\", \"hasMore\": ")
                .append(offset + batchSize < changed.size()).append('}').toString();
    }

    private static Map<String, String> parameters(String query) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
