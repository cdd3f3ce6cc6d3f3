// Stand-in for EU VPN's backend and the IP services it calls: an HTTP proxy on this machine that
// answers the app's requests (HTTP, and HTTPS through CONNECT) by path from data files and records
// what the app posts.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP and HTTPS go here through the JVM proxy settings (http(s).proxyHost/Port). A GET
 * on a host name is answered with the data file that {@code routes.properties} names for its path;
 * a file named with a leading {@code @} is an IP-location answer, given the caller's address as
 * "query". A POST is recorded and answered "ok". HTTPS comes as a CONNECT tunnel, answered with a
 * certificate for the host name from {@link StandInTls}, which the app's JVM trusts. IP-literal
 * hosts are refused, so no address outside this machine is reached. Data files are read at each
 * request: change one and the app sees the change.
 */
public class BackendStandIn {

    private final ServerSocket proxy;
    // the proxy hands plain requests to the one and tunnels to the other
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final Path dataDir;
    private final List<String> recorded = new ArrayList<>();

    private BackendStandIn(int port, Path dataDir) throws IOException, GeneralSecurityException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext()));
        for (HttpServer each : new HttpServer[]{server, tlsServer}) {
            each.createContext("/", this::handle);
            each.start();
        }
        proxy = new ServerSocket();
        proxy.setReuseAddress(true);
        proxy.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accepting = new Thread(this::accept, "backend-stand-in");
        accepting.setDaemon(true);
        accepting.start();
    }

    public static BackendStandIn start(int port, Path dataDir) throws IOException {
        try {
            StandInTls.trustInThisJvm();
            return new BackendStandIn(port, dataDir);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // closed already
        }
        server.stop(0);
        tlsServer.stop(0);
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> serve(client));
            } catch (IOException e) {
                // stopped
            }
        }
    }

    // Reads the request head: a CONNECT is tunnelled to the HTTPS server, anything else goes to the HTTP server
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            while (last != 0x0d0a0d0a) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
                last = (last << 8) | b;
            }
            String request = head.toString(StandardCharsets.ISO_8859_1.name());
            Socket upstream;
            if (request.startsWith("CONNECT ")) {
                String host = request.substring(8, request.indexOf(' ', 8)).replaceFirst(":\\d+$", "");
                if (isIpLiteral(host)) {
                    client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    client.close();
                    return;
                }
                upstream = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                upstream.getOutputStream().write(head.toByteArray());
            }
            daemon(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "backend-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    // Each post as "<url> <body>", in the order they came
    public synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null && exchange.getRequestHeaders().getFirst("Host") != null)
                host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            if ("CONNECT".equals(exchange.getRequestMethod()) || host == null || isIpLiteral(host)) {
                answer(exchange, 403, "refused");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                synchronized (this) {
                    recorded.add((exchange instanceof HttpsExchange ? "https" : "http") + "://" + host + uri.getPath() + " " + body);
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
