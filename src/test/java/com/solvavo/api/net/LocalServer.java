/*
 * Serves HTTP or HTTPS on a free port of a loopback address for the network tests. Each path
 * registered with on() records the incoming request into the shared requests list and then hands
 * the exchange to the test's handler. The handler usually answers with reply(). Tests read
 * requests, last() and the Request helpers afterwards to see what the app sent. The HTTPS form
 * loads a PKCS12 key from the test resources into a TLS context.
 */
package com.solvavo.api.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTP server on 127.0.0.1 for the network tests, or an HTTPS one with a key from the test
 * resources; it keeps every request it gets.
 */
public final class LocalServer implements AutoCloseable {
    /** A request as the server got it. */
    public static final class Request {
        public String method;
        public String path;
        public String query;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parts of a multipart body: name, file name (or null) and content of each. */
        public List<String[]> parts() {
            String type = headers.getFirst("Content-Type");
            // Takes everything after "boundary=" (9 characters) and puts "--" in front, which is
            // how each boundary appears in the body; the Content-Type header must carry a
            // boundary.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            List<String[]> parts = new ArrayList<>();
            // ISO-8859-1 maps every byte to one character, so binary file content survives the
            // split and can be turned back into bytes unchanged.
            String[] pieces = new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary));
            // Skips pieces[0], the text before the first boundary, and the last piece, which holds
            // only what follows the closing boundary.
            for (int i = 1; i < pieces.length - 1; i++) {
                // Strips the CRLF after the boundary and the CRLF before the next one, leaving the
                // part's headers, a blank line and its content.
                String piece = pieces[i].substring(2, pieces[i].length() - 2);
                int end = piece.indexOf("\r\n\r\n");
                String head = piece.substring(0, end);
                parts.add(new String[]{attribute(head, "name"), attribute(head, "filename"), piece.substring(end + 4)});
            }
            return parts;
        }

        private static String attribute(String head, String name) {
            int at = head.indexOf("; " + name + "=\"");
            // For the head `form-data; name="f"; filename="a.txt"` and name "filename", the search
            // finds `; filename="`, and name.length() + 4 skips the "; ", the "=" and the opening
            // quote, so the value runs to the next quote: a.txt. A name that is absent gives null.
            return at < 0 ? null : head.substring(at + name.length() + 4, head.indexOf('"', at + name.length() + 4));
        }
    }

    public interface Handler {
        void handle(HttpExchange exchange, Request request) throws Exception;
    }

    /**
     * Synchronized because handlers add to it on the server's pool threads while the test thread
     * reads it.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final HttpServer server;
    private final String scheme;
    private final String host;

    public LocalServer() throws IOException {
        this(null, "127.0.0.1");
    }

    /**
     * An HTTPS server with the key of the keystore resource (password "secret"), HTTP for null, on
     * a loopback address.
     */
    public LocalServer(String keystore, String host) throws IOException {
        this.host = host;
        // Port 0 lets the system pick a free port; url() reads the chosen one back from the
        // server.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), 0);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
            scheme = "http";
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext(keystore)));
            server = https;
            scheme = "https";
        }
        // A cached pool lets requests that arrive together be handled at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static SSLContext serverContext(String keystore) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            // The same password opens the store and its key.
            keys.load(in, "secret".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "secret".toCharArray());
            // The platform's TLS (Conscrypt under Robolectric), as the app's side uses.
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null for trust managers and randomness takes the defaults; the server only
            // presents its key and asks nothing of the client.
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers requests under the path, after keeping them. */
    public void on(String path, final Handler handler) {
        // Records the request before the handler runs, so it is counted even if the handler
        // throws, and the finally block always ends the exchange.
        server.createContext(path, exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getQuery();
            request.headers = exchange.getRequestHeaders();
            request.body = exchange.getRequestBody().readAllBytes();
            requests.add(request);
            try {
                handler.handle(exchange, request);
            } catch (Exception e) {
                // Wrapped because the server's handler may only throw IOException.
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
    }

    /** Sends the status, headers (name, value, ...) and text. */
    public static void reply(HttpExchange exchange, int status, String text, String... headers) throws IOException {
        // Headers come in name-value pairs; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // An empty text sends -1, meaning no body; otherwise the exact length is sent ahead of the
        // bytes.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The host given here can differ from the bound address, so a URL can name a host other than
     * the one the server listens on.
     */
    public String url(String host, String path) {
        return scheme + "://" + host + ":" + server.getAddress().getPort() + path;
    }

    public String url(String path) {
        return url(host, path);
    }

    public Request last() {
        // Throws if no request has come in yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
