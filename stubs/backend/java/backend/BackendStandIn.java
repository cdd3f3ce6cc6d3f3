// Stand-in for EU VPN's backend and the IP services it calls: an HTTP proxy on this machine that
// answers the app's requests by path from data files and records what the app posts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP goes here through the JVM proxy settings (http.proxyHost/Port). A GET on a host
 * name is answered with the data file that {@code routes.properties} names for its path; a file
 * named with a leading {@code @} is an IP-location answer, given the caller's address as "query".
 * A POST is recorded and answered "ok". IP-literal hosts and CONNECT are refused, so no address
 * outside this machine is reached. Data files are read at each request: change one and the app
 * sees the change.
 */
public class BackendStandIn {

    private final HttpServer server;
    private final Path dataDir;
    private final List<String> recorded = new ArrayList<>();

    private BackendStandIn(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStandIn start(int port, Path dataDir) throws IOException {
        return new BackendStandIn(port, dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    // Each post as "<url> <body>", in the order they came
    public synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if ("CONNECT".equals(exchange.getRequestMethod()) || host == null || isIpLiteral(host)) {
                answer(exchange, 403, "refused");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                synchronized (this) {
                    recorded.add(uri.getScheme() + "://" + host + uri.getPath() + " " + body);
                }
                answer(exchange, 200, "ok");
            } else {
                answerGet(exchange, uri.getPath());
            }
        } finally {
            exchange.close();
        }
    }

    private void answerGet(HttpExchange exchange, String path) throws IOException {
        Properties routes = new Properties();
        try (InputStream in = Files.newInputStream(dataDir.resolve("routes.properties"))) {
            routes.load(in);
        }
        String file = routes.getProperty(path);
        if (file == null) {
            answer(exchange, 404, "not found");
            return;
        }
        boolean location = file.startsWith("@");
        String content = new String(Files.readAllBytes(dataDir.resolve(location ? file.substring(1) : file)), StandardCharsets.UTF_8);
        if (location) {
            try {
                content = new JSONObject(content).put("query", exchange.getRemoteAddress().getAddress().getHostAddress()).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        answer(exchange, 200, content);
    }

    private static boolean isIpLiteral(String host) {
        return host.matches("[0-9.]+") || host.startsWith("[");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
