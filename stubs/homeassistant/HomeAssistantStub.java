/*
 * Stand-in for a Home Assistant server on 127.0.0.1, for tries and tests of the smart-home part.
 * It keeps entity states in memory and answers the REST API the launcher uses, with a bearer
 * token: GET /api/ (the link check), GET /api/states and /api/states/{id}, POST
 * /api/services/{domain}/{service} (turn_on, turn_off, toggle, set_temperature change the states
 * it keeps) and GET /api/camera_proxy/{id} (a small PNG).  Run alone (with android-all
 * on the class path for org.json): java homeassistant.HomeAssistantStub [port] [token].
 */
package homeassistant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeAssistantStub {
    /** A 1×1 PNG, the snapshot every camera returns. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    public final String token;
    public final Map<String, JSONObject> states = new LinkedHashMap<>();
    private final HttpServer server;

    public HomeAssistantStub(int port, String token) throws IOException {
        this.token = token;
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

    /** Adds or replaces an entity: its state and attributes. */
    public synchronized void put(String entityId, String state, JSONObject attributes) throws JSONException {
        states.put(entityId, new JSONObject().put("entity_id", entityId).put("state", state).put("attributes", attributes));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "application/json", "{\"message\":\"Invalid access token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/api/") && method.equals("GET")) {
                sendJson(exchange, 200, new JSONObject().put("message", "API running."));
            } else if (path.equals("/api/states") && method.equals("GET")) {
                sendJson(exchange, 200, new JSONArray(states.values()));
            } else if (path.startsWith("/api/states/") && method.equals("GET")) {
                JSONObject state = states.get(path.substring("/api/states/".length()));
                if (state == null) {
                    sendJson(exchange, 404, new JSONObject().put("message", "Entity not found."));
                } else {
                    sendJson(exchange, 200, state);
                }
            } else if (path.startsWith("/api/services/") && method.equals("POST")) {
                String[] parts = path.substring("/api/services/".length()).split("/");
                JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
                JSONArray changed = new JSONArray();
                JSONObject state = states.get(body.optString("entity_id"));
                if (state != null && parts.length == 2) {
                    apply(state, parts[1], body);
                    changed.put(state);
                }
                sendJson(exchange, 200, changed);
            } else if (path.startsWith("/api/camera_proxy/") && method.equals("GET")) {
                send(exchange, 200, "image/png", PNG);
            } else {
                sendJson(exchange, 404, new JSONObject().put("message", "Not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void apply(JSONObject state, String service, JSONObject body) throws JSONException {
        String current = state.getString("state");
        switch (service) {
            case "turn_on":
                state.put("state", "on");
                break;
            case "turn_off":
                state.put("state", "off");
                break;
            case "toggle":
                state.put("state", current.equals("off") ? "on" : "off"); // as Home Assistant: any active state ("heat") goes off
                break;
            case "set_temperature":
                state.getJSONObject("attributes").put("temperature", body.getDouble("temperature"));
                break;
            default:
                break;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        HomeAssistantStub stub = new HomeAssistantStub(args.length > 0 ? Integer.parseInt(args[0]) : 8123,
                args.length > 1 ? args[1] : "test-token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.put("climate.living_room", "heat", new JSONObject().put("friendly_name", "Living room").put("temperature", 21));
        stub.put("camera.door", "idle", new JSONObject().put("friendly_name", "Door"));
        stub.start();
        System.out.println("Home Assistant stand-in on 127.0.0.1:" + stub.port() + ", token " + stub.token);
    }
}
