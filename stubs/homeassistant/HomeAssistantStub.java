/*
 * Stand-in for a Home Assistant server on 127.0.0.1, for tries and tests of the smart-home part.
 * It keeps entity states in memory and answers the REST API the launcher uses, with a bearer
 * token: GET /api/ (the link check), GET /api/states and /api/states/{id}, POST
 * /api/services/{domain}/{service} (turn_on, turn_off, toggle, set_temperature change the states
 * it keeps), GET /api/camera_proxy/{id} (a small PNG) and, when it is given an MPEG-TS file as
 * the cameras' stream, GET /api/hls/{id}/playlist.m3u8 (a media playlist of the file cut at its key
 * frames) and /api/hls/{id}/segment/{n}.ts.  Run alone (with android-all on the class path for
 * org.json), the websocket front on the port, logging each request:
 * java homeassistant.HomeAssistantStub [port] [token] [stream.ts].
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
    /** The MPEG-TS every camera streams as HLS; null: camera/stream gives no stream. */
    public volatile byte[] stream;
    /** Prints each request (run alone). */
    public volatile boolean log;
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

    /** The HLS playlist path of a camera's stream, or null when there is no stream or no such camera. */
    public synchronized String streamPath(String entityId) {
        return stream != null && entityId.startsWith("camera.") && states.containsKey(entityId)
                ? "/api/hls/" + entityId + "/playlist.m3u8" : null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (log) {
            System.out.println("[ha] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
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
            } else if (path.startsWith("/api/hls/") && method.equals("GET")) {
                hls(exchange, path.substring("/api/hls/".length()));
            } else {
                sendJson(exchange, 404, new JSONObject().put("message", "Not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {id}/playlist.m3u8 lists the stream's segments with their lengths; {id}/segment/{n}.ts is one. */
    private void hls(HttpExchange exchange, String rest) throws IOException, JSONException {
        String[] parts = rest.split("/");
        if (streamPath(parts[0]) == null) {
            sendJson(exchange, 404, new JSONObject().put("message", "Stream not found"));
            return;
        }
        byte[] ts = stream;
        List<long[]> segments = segments(ts);
        if (parts.length == 2 && parts[1].equals("playlist.m3u8")) {
            double longest = 0;
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < segments.size(); i++) {
                double seconds = segments.get(i)[2] / 90000.0;
                longest = Math.max(longest, seconds);
                list.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\nsegment/%d.ts\n", seconds, i));
            }
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + Math.max(1, (int) Math.ceil(longest))
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n" + list + "#EXT-X-ENDLIST\n";
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 3 && parts[1].equals("segment") && parts[2].matches("\\d{1,6}\\.ts")
                && Integer.parseInt(parts[2].substring(0, parts[2].length() - 3)) < segments.size()) {
            long[] segment = segments.get(Integer.parseInt(parts[2].substring(0, parts[2].length() - 3)));
            send(exchange, 200, "video/mp2t", Arrays.copyOfRange(ts, (int) segment[0], (int) segment[1]));
        } else {
            sendJson(exchange, 404, new JSONObject().put("message", "Not found"));
        }
    }

    /**
     * Cuts the MPEG-TS at the packets that start a key frame (random access indicator with a PES
     * start) of the first stream that has them: {from, to, length in 90 kHz ticks} each, the length
     * from the PTS of one cut to the next (the last adds its last frame's spacing).
     */
    static List<long[]> segments(byte[] ts) {
        List<long[]> cuts = new ArrayList<>(); // {offset, pts} of each key frame
        int pid = -1;
        long last = -1;
        long before = -1;
        for (int at = 0; at + 188 <= ts.length; at += 188) {
            int packetPid = ((ts[at + 1] & 0x1f) << 8) | (ts[at + 2] & 0xff);
            boolean start = (ts[at + 1] & 0x40) != 0;
            int control = (ts[at + 3] >> 4) & 3;
            boolean adaptation = (control & 2) != 0 && (ts[at + 4] & 0xff) > 0;
            boolean key = adaptation && (ts[at + 5] & 0x40) != 0;
            int payload = at + 4 + ((control & 2) != 0 ? 1 + (ts[at + 4] & 0xff) : 0);
            if (!start || (control & 1) == 0 || payload + 14 > at + 188 || ts[payload] != 0 || ts[payload + 1] != 0
                    || ts[payload + 2] != 1 || (ts[payload + 7] & 0x80) == 0 || (pid >= 0 && packetPid != pid) || (pid < 0 && !key)) {
                continue;
            }
            pid = packetPid;
            long pts = ((long) (ts[payload + 9] & 0x0e) << 29) | ((ts[payload + 10] & 0xff) << 22)
                    | ((ts[payload + 11] & 0xfe) << 14) | ((ts[payload + 12] & 0xff) << 7) | ((ts[payload + 13] & 0xff) >> 1);
            if (key) {
                cuts.add(new long[] {cuts.isEmpty() ? 0 : at, pts});
            }
            before = last;
            last = Math.max(last, pts);
        }
        List<long[]> segments = new ArrayList<>();
        for (int i = 0; i < cuts.size(); i++) {
            long to = i + 1 < cuts.size() ? cuts.get(i + 1)[0] : ts.length - ts.length % 188;
            long end = i + 1 < cuts.size() ? cuts.get(i + 1)[1] : last + (before >= 0 ? last - before : 0);
            segments.add(new long[] {cuts.get(i)[0], to, end - cuts.get(i)[1]});
        }
        return segments;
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
        HomeAssistantStub stub = new HomeAssistantStub(0, args.length > 1 ? args[1] : "test-token");
        stub.log = true;
        stub.stream = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : null;
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.put("climate.living_room", "heat", new JSONObject().put("friendly_name", "Living room").put("temperature", 21));
        stub.put("camera.door", "idle", new JSONObject().put("friendly_name", "Door"));
        stub.start();
        HomeAssistantSocketFront front = new HomeAssistantSocketFront(stub, args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        front.start();
        System.out.println("Home Assistant stand-in on 127.0.0.1:" + front.port() + ", token " + stub.token
                + (stub.stream == null ? "" : ", camera stream " + args[2] + " in " + segments(stub.stream).size() + " segments"));
    }
}
