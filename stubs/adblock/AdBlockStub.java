/*
 * Stand-in for a Pi-hole v6 server on 127.0.0.1, for tries and tests of the smart-home part. It
 * keeps a query count and a blocking state and answers the API the launcher uses: POST /api/auth
 * (password in, session id out), GET /api/stats/summary, GET and POST /api/dns/blocking (the POST
 * switches blocking, with an optional timer), each behind the X-FTL-SID session header.
 * Run alone (with android-all on the class path for org.json): java adblock.AdBlockStub [port] [password].
 */
package adblock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdBlockStub {
    public final String password;
    public volatile long total;
    public volatile long blocked;
    public volatile boolean blocking = true;
    /** Seconds of pause the last POST asked for; 0 while blocking. */
    public volatile double timer;
    private volatile String sid = "";
    private final HttpServer server;

    public AdBlockStub(int port, String password, long total, long blocked) throws IOException {
        this.password = password;
        this.total = total;
        this.blocked = blocked;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        server.createContext("/api/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/api/auth") && method.equals("POST")) {
                if (!password.equals(new JSONObject(body).optString("password"))) {
                    reply(exchange, 401, new JSONObject().put("session", new JSONObject().put("valid", false)));
                    return;
                }
                // Only one session is kept, so a new login voids the previous sid, unlike Pi-hole,
                // which holds several sessions at once.
                sid = UUID.randomUUID().toString();
                reply(exchange, 200, new JSONObject().put("session", new JSONObject().put("valid", true).put("sid", sid)));
                return;
            }
            String given = exchange.getRequestHeaders().getFirst("X-FTL-SID");
            if (sid.isEmpty() || !sid.equals(given)) {
                reply(exchange, 401, new JSONObject().put("error", "unauthorized"));
                return;
            }
            if (path.equals("/api/stats/summary") && method.equals("GET")) {
                // Only the two query counts are sent, where Pi-hole's summary carries many more
                // figures.
                reply(exchange, 200, new JSONObject().put("queries", new JSONObject().put("total", total).put("blocked", blocked)));
            } else if (path.equals("/api/dns/blocking")) {
                if (method.equals("POST")) {
                    JSONObject request = new JSONObject(body);
                    blocking = request.getBoolean("blocking");
                    // The timer is only stored and echoed back. Blocking stays off after it runs
                    // out, whereas Pi-hole turns blocking back on when the timer ends.
                    timer = blocking || request.isNull("timer") ? 0 : request.getDouble("timer");
                }
                JSONObject state = new JSONObject().put("blocking", blocking ? "enabled" : "disabled");
                state.put("timer", timer > 0 ? (Object) timer : JSONObject.NULL);
                reply(exchange, 200, state);
            } else {
                reply(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        AdBlockStub stub = new AdBlockStub(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
                args.length > 1 ? args[1] : "secret", 1000, 250);
        stub.start();
        System.out.println("Pi-hole stand-in on 127.0.0.1:" + stub.port());
    }
}
