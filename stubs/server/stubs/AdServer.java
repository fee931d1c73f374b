// Stand-in for the ad network's servers (webserviceN.pelrovan.com, webserviceN.adnetwork.example),
// which can't be had. A small HTTP server on a free loopback port that answers any host: a GET gets
// the file at the request's path under the folder it is given (404 if none), a POST gets 200 with an
// empty body. It records each request (method, path, query, form body, headers) for the run to read.
// start() points the JVM's http.proxyHost/http.proxyPort at it, so the URLs in the app stay.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer {

    public static class Request {
        public final String method, host, path, query, body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A field of the form-encoded body, or of the query string; null when absent. */
        public String field(String name) {
            for (String source : new String[]{body, query}) {
                if (source == null) continue;
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
                        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " [" + body + "]");
        }
    }

    private final File root;
    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    public AdServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public AdServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path contains part. */
    public synchronized List<Request> requests(String part) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) if (r.path.contains(part)) found.add(r);
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            request.headers.put(header.getKey(), String.join(",", header.getValue()));
        synchronized (this) {
            requests.add(request);
        }
        byte[] answer = new byte[0];
        int status = 200;
        if (request.method.equals("GET")) {
            File file = new File(root, uri.getPath());
            if (file.isFile()) answer = Files.readAllBytes(file.toPath());
            else status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
