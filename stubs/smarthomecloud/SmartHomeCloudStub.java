/*
 * Stand-in for the smart-home cloud (its OAuth token endpoint and its IoT API) on 127.0.0.1, for
 * tries and tests of the smart-home part. It keeps the account's devices in memory: POST /token
 * trades the one code it was given (with a PKCE verifier) for an access token with the iot:view
 * and iot:control scopes, GET /v1.0/user/info lists the devices, GET /v1.0/devices/{id} gives one,
 * POST /v1.0/devices/actions changes the capability states it keeps and answers DONE for each,
 * POST /v1.0/scenarios/{id}/actions counts the run. The code names the cloud hosts with https, so
 * a run maps those names to 127.0.0.1 with -Djdk.net.hosts.file and gives a PKCS12 keystore (its
 * certificate naming those hosts, also passed as javax.net.ssl.trustStore) to serve HTTPS on 443.
 * Run alone (with android-all on the class path for org.json):
 * java smarthomecloud.SmartHomeCloudStub [port] [code] [keystore.p12 password].
 */
package smarthomecloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmartHomeCloudStub {
    public final String code;
    public volatile String accessToken = "";
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, Integer> scenarioRuns = new LinkedHashMap<>();
    private final HttpServer server;

    public SmartHomeCloudStub(int port, String code, String keystore, String password) throws Exception {
        this.code = code;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        if (keystore == null) {
            server = HttpServer.create(address, 16);
        } else {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 16);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::handle);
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

    /** Adds a device: id, name, type (e.g. "devices.types.light") and an on_off capability in state on. */
    public synchronized void putDevice(String id, String name, String type, boolean on) throws JSONException {
        JSONObject onOff = new JSONObject().put("type", "devices.capabilities.on_off").put("retrievable", true)
                .put("state", new JSONObject().put("instance", "on").put("value", on));
        devices.put(id, new JSONObject().put("id", id).put("name", name).put("type", type).put("state", "online")
                .put("capabilities", new JSONArray().put(onOff)).put("properties", new JSONArray()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/token")) {
                Map<String, String> form = new LinkedHashMap<>();
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                // Any non-empty code_verifier passes, and grant_type, client_id and redirect_uri
                // are never read; an OAuth server using PKCE checks the verifier against the
                // earlier challenge instead. The same code can also be traded again and again
                // here, although RFC 6749 has an authorization code used only once.
                if (!code.equals(form.get("code")) || form.getOrDefault("code_verifier", "").isEmpty()) {
                    reply(exchange, 400, new JSONObject().put("error", "invalid_grant"));
                    return;
                }
                accessToken = UUID.randomUUID().toString();
                reply(exchange, 200, new JSONObject().put("access_token", accessToken).put("token_type", "bearer")
                        .put("expires_in", 31536000).put("scope", "iot:view iot:control"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (accessToken.isEmpty() || !("Bearer " + accessToken).equals(auth)) {
                reply(exchange, 401, new JSONObject().put("status", "error").put("message", "unauthorized"));
                return;
            }
            if (path.equals("/v1.0/user/info")) {
                JSONArray list = new JSONArray();
                for (JSONObject device : devices.values()) {
                    list.put(device);
                }
                reply(exchange, 200, new JSONObject().put("status", "ok").put("request_id", UUID.randomUUID().toString())
                        .put("devices", list).put("groups", new JSONArray()).put("rooms", new JSONArray())
                        .put("households", new JSONArray()).put("scenarios", new JSONArray()));
            } else if (path.startsWith("/v1.0/devices/") && exchange.getRequestMethod().equals("GET")) {
                JSONObject device = devices.get(path.substring("/v1.0/devices/".length()));
                if (device == null) {
                    reply(exchange, 404, new JSONObject().put("status", "error").put("message", "not found"));
                } else {
                    reply(exchange, 200, new JSONObject(device.toString()).put("status", "ok"));
                }
            } else if (path.equals("/v1.0/devices/actions")) {
                JSONArray results = new JSONArray();
                JSONArray asked = new JSONObject(body).getJSONArray("devices");
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject request = asked.getJSONObject(i);
                    JSONObject device = devices.get(request.getString("id"));
                    JSONArray done = new JSONArray();
                    JSONArray actions = request.getJSONArray("actions");
                    for (int j = 0; j < actions.length(); j++) {
                        JSONObject action = actions.getJSONObject(j);
                        String status = device != null && apply(device, action) ? "DONE" : "ERROR";
                        done.put(new JSONObject().put("type", action.getString("type")).put("state", new JSONObject()
                                .put("instance", action.getJSONObject("state").getString("instance"))
                                .put("action_result", new JSONObject().put("status", status))));
                    }
                    results.put(new JSONObject().put("id", request.getString("id")).put("capabilities", done));
                }
                reply(exchange, 200, new JSONObject().put("status", "ok").put("devices", results));
            } else if (path.startsWith("/v1.0/scenarios/") && path.endsWith("/actions")) {
                scenarioRuns.merge(path.split("/")[3], 1, Integer::sum);
                reply(exchange, 200, new JSONObject().put("status", "ok"));
            } else {
                reply(exchange, 404, new JSONObject().put("status", "error").put("message", "not found"));
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    /** Sets the device's capability of the action's type and instance to the asked value. */
    private static boolean apply(JSONObject device, JSONObject action) throws JSONException {
        JSONObject asked = action.getJSONObject("state");
        JSONArray capabilities = device.getJSONArray("capabilities");
        for (int i = 0; i < capabilities.length(); i++) {
            JSONObject capability = capabilities.getJSONObject(i);
            JSONObject state = capability.optJSONObject("state");
            if (capability.getString("type").equals(action.getString("type")) && state != null
                    && state.optString("instance").equals(asked.getString("instance"))) {
                state.put("value", asked.get("value"));
                return true;
            }
        }
        return false;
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
        SmartHomeCloudStub stub = new SmartHomeCloudStub(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? args[1] : "1234567", args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        stub.putDevice("lamp-1", "Лампа", "devices.types.light", false);
        stub.start();
        System.out.println("smart-home cloud stand-in on 127.0.0.1:" + stub.port());
    }
}
