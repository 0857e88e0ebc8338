/*
 * Stand-in on 127.0.0.1 for the public services the content part fetches (weather forecast and
 * geocoding, IP-to-city, RSS feeds, lyrics, translation, wallpaper sources, photo host). A try or a
 * test gives it the answers: put(path, type, body) in code, or PUT /__put?path=...&type=... with
 * the body over HTTP. A request is answered by the longest stored path that its path and query
 * start with (404 otherwise; a Range header gets the 206 slice), whatever Host it names, and every
 * request line is kept in requests.
 * Run alone: java content.ContentStub [port [keystore.p12 password]]; with a keystore it answers HTTPS
 * (for hosts that a JVM hosts file maps to 127.0.0.1, the client trusting that certificate).
 */
package content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContentStub {
    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ContentStub(int port) throws IOException {
        this(port, null, null);
    }

    /** With a PKCS12 keystore, serves HTTPS with its key. */
    public ContentStub(int port, String keystore, String password) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (keystore == null) {
            server = HttpServer.create(address, 0);
        } else {
            com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(address, 0);
            try (InputStream in = new java.io.FileInputStream(keystore)) {
                java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
                store.load(in, password.toCharArray());
                javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
                keys.init(store, password.toCharArray());
                javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            server = https;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Answers requests whose path (with query) starts with prefix. */
    public void put(String prefix, String type, String body) {
        put(prefix, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with raw bytes (images, media files). */
    public void put(String prefix, String type, byte[] body) {
        answers.put(prefix, new Object[] {type, body});
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String target = ex.getRequestURI().toString();
        byte[] body = readAll(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + target + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        if (ex.getRequestMethod().equals("PUT") && ex.getRequestURI().getPath().equals("/__put")) {
            String path = null, type = "application/json";
            for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                int eq = kv.indexOf('=');
                if (eq < 0) continue;
                String value = URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                if (kv.startsWith("path=")) path = value;
                if (kv.startsWith("type=")) type = value;
            }
            if (path == null) {
                send(ex, 400, "text/plain", "path missing");
                return;
            }
            put(path, type, body);
            send(ex, 204, "text/plain", (String) null);
            return;
        }
        String best = null;
        for (String prefix : answers.keySet()) {
            if (target.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        if (best == null) {
            send(ex, 404, "text/plain", "no answer for " + target);
            return;
        }
        Object[] answer = answers.get(best);
        String answerType = (String) answer[0];
        byte[] all = (byte[]) answer[1];
        String range = ex.getRequestHeaders().getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            // A byte range of the answer, as media players and frame grabbers ask for it.
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
            if (start >= all.length || end < start) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", answerType);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            ex.sendResponseHeaders(206, end - start + 1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(all, start, end - start + 1);
            }
            return;
        }
        send(ex, 200, answerType, all);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        ContentStub stub = new ContentStub(args.length > 0 ? Integer.parseInt(args[0]) : 8093,
                args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("content stub on " + stub.url("/"));
    }
}
