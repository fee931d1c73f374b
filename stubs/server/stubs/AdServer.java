// Stand-in for the ad network's servers (webserviceN.pelrovan.com, webserviceN.adnetwork.example),
// which can't be had. A small HTTP server on a free loopback port that answers any host: a GET gets
// the file at the request's path under the folder it is given (404 if none), a POST gets 200 with an
// empty body. It records each request (method, path, query, form body, headers) for the run to read.
// start() points the JVM's http.proxyHost/http.proxyPort at it, so the URLs in the app stay.
// It answers https too: an HttpsServer (the JDK's SunJSSE, so robolectric.properties turns Robolectric's
// Conscrypt off) on another loopback port, reached through a small CONNECT proxy that start() names in
// https.proxyHost/https.proxyPort. Its certificate, self-signed for *.pelrovan.com and *.adnetwork.example,
// is made once a run with the JDK's keytool; start() makes HttpsURLConnection's default SSL socket factory
// trust it, and only it; stop() puts the old factory back.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AdServer {

    public static class Request {
        public final String method, host, path, query, body;
        public final boolean secure;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String host, String path, String query, String body, boolean secure) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.secure = secure;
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

    private static final char[] PASSWORD = "adserver".toCharArray();
    private static KeyStore keys;

    private final File root;
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket proxy;
    private final SSLContext ssl;
    private SSLSocketFactory previousFactory;
    private final List<Request> requests = new ArrayList<>();

    public AdServer(File root) throws IOException, GeneralSecurityException {
        this.root = root;
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server = HttpServer.create(loopback, 0);
        server.createContext("/", this::handle);
        // SunJSSE by name: Robolectric may put another provider first
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys(), PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trustManagers.init(keys());
        ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        secureServer = HttpsServer.create(loopback, 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secureServer.createContext("/", this::handle);
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public AdServer start() {
        server.start();
        secureServer.start();
        daemon(this::acceptTunnels);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (previousFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        secureServer.stop(0);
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
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), exchange instanceof HttpsExchange);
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

    /** The CONNECT proxy: each client gets a tunnel to the https server, whatever host it names. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // the CONNECT request's head, up to its blank line
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) return;
                last = last << 8 | c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pipe(target, client));
            pipe(client, target);
            back.join();
        } catch (IOException | InterruptedException e) {
            // a side went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // a side went away
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The throwaway key and self-signed certificate for the ad hosts, made once with the JDK's keytool. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
        if (keys == null) {
            File file = new File(Files.createTempDirectory("adserver").toFile(), "keys.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
                    "-dname", "CN=adserver", "-ext", "SAN=dns:*.pelrovan.com,dns:*.adnetwork.example", "-validity", "1")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.onExit().join().exitValue() != 0) throw new IOException("keytool failed");
            keys = KeyStore.getInstance(file, PASSWORD);
            file.delete();
            file.getParentFile().delete();
        }
        return keys;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
