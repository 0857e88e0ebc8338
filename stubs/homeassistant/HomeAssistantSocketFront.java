/*
 * The websocket half of the Home Assistant stand-in: listens on its own 127.0.0.1 port, serves
 * /api/websocket itself (auth_required, auth with the stub's token, subscribe_events, ping,
 * camera/stream (the stub's HLS playlist path when it has a stream, else success false) and a
 * state_changed event for every change of the states the HomeAssistantStub keeps) and passes every
 * other request through to the stub's REST port, so the launcher sees one server address.
 */
package homeassistant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HomeAssistantSocketFront {
    private final HomeAssistantStub stub;
    private final ServerSocket server;
    private volatile boolean stopped;

    public HomeAssistantSocketFront(HomeAssistantStub stub, int port) throws IOException {
        this.stub = stub;
        this.server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return server.getLocalPort();
    }

    public void start() {
        Thread accept = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket client = server.accept();
                    Thread worker = new Thread(() -> serve(client), "ha-front");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "ha-front-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        stopped = true;
        server.close();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.write(c);
            }
            String request = head.toString("ISO-8859-1");
            if (request.startsWith("GET /api/websocket ")) {
                webSocket(request, in, socket.getOutputStream());
            } else {
                passThrough(head.toByteArray(), in, socket);
            }
        } catch (Exception ended) {
            // the client went away
        }
    }

    /** Sends the request on to the REST stub and copies its answer back, one request per connection. */
    private void passThrough(byte[] head, InputStream in, Socket socket) throws IOException {
        String text = new String(head, StandardCharsets.ISO_8859_1).replaceFirst("(?i)\r\nConnection: [^\r]*", "")
                .replace("\r\n\r\n", "\r\nConnection: close\r\n\r\n");
        int length = 0;
        for (String line : text.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        try (Socket rest = new Socket(InetAddress.getByName("127.0.0.1"), stub.port())) {
            OutputStream out = rest.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.write(in.readNBytes(length));
            out.flush();
            rest.getInputStream().transferTo(socket.getOutputStream());
        }
    }

    private void webSocket(String request, BufferedInputStream in, OutputStream out) throws Exception {
        String key = "";
        for (String line : request.split("\r\n")) {
            if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                key = line.substring(18).trim();
            }
        }
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // ha_version is the fixed word stub here, where Home Assistant sends its version number.
        send(out, new JSONObject().put("type", "auth_required").put("ha_version", "stub"));
        // Only access_token is read; the message's type is not checked for auth, as Home Assistant
        // does.
        JSONObject auth = new JSONObject(read(in));
        if (!stub.token.equals(auth.optString("access_token"))) {
            send(out, new JSONObject().put("type", "auth_invalid").put("message", "Invalid access token"));
            return;
        }
        send(out, new JSONObject().put("type", "auth_ok").put("ha_version", "stub"));
        // The states are captured at auth_ok, not at subscribe_events, so a change made between
        // the two still arrives as a state_changed event once subscribed; Home Assistant sends
        // only changes that happen after subscribing.
        Map<String, String> seen = snapshot();
        Thread events = null;
        while (true) {
            String text = read(in);
            if (text == null) {
                return;
            }
            JSONObject message = new JSONObject(text);
            if (stub.log) {
                System.out.println("[ha] websocket " + text);
            }
            int id = message.optInt("id");
            String type = message.optString("type");
            if (type.equals("ping")) {
                send(out, new JSONObject().put("id", id).put("type", "pong"));
            } else if (type.equals("subscribe_events") && events == null) {
                send(out, new JSONObject().put("id", id).put("type", "result").put("success", true).put("result", JSONObject.NULL));
                final Map<String, String> before = seen;
                events = new Thread(() -> pushChanges(out, id, before), "ha-front-events");
                events.setDaemon(true);
                events.start();
            } else if (type.equals("camera/stream") && stub.streamPath(message.optString("entity_id")) != null) {
                send(out, new JSONObject().put("id", id).put("type", "result").put("success", true)
                        .put("result", new JSONObject().put("url", stub.streamPath(message.optString("entity_id")))));
            } else {
                // This failure result has no error object with a code and message, which Home
                // Assistant includes.
                send(out, new JSONObject().put("id", id).put("type", "result").put("success", false));
            }
        }
    }

    /** Every 100 ms compares the stub's states with the last ones sent and reports each change. */
    private void pushChanges(OutputStream out, int subscription, Map<String, String> before) {
        Map<String, JSONObject> old = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, String> entry : before.entrySet()) {
                old.put(entry.getKey(), new JSONObject(entry.getValue()));
            }
            while (!stopped) {
                Thread.sleep(100);
                Map<String, String> now = snapshot();
                for (Map.Entry<String, String> entry : now.entrySet()) {
                    JSONObject previous = old.get(entry.getKey());
                    if (previous == null || !previous.toString().equals(entry.getValue())) {
                        JSONObject current = new JSONObject(entry.getValue());
                        JSONObject data = new JSONObject().put("entity_id", entry.getKey())
                                .put("old_state", previous == null ? JSONObject.NULL : previous).put("new_state", current);
                        send(out, new JSONObject().put("id", subscription).put("type", "event")
                                .put("event", new JSONObject().put("event_type", "state_changed").put("data", data)));
                        old.put(entry.getKey(), current);
                    }
                }
            }
        } catch (Exception ended) {
            // the socket closed
        }
    }

    private Map<String, String> snapshot() {
        Map<String, String> copy = new LinkedHashMap<>();
        synchronized (stub) {
            for (Map.Entry<String, JSONObject> entry : stub.states.entrySet()) {
                copy.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return copy;
    }

    private static synchronized void send(OutputStream out, JSONObject json) throws IOException {
        byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x81);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    /** Reads one client text frame (masked, as clients send them); null at close or end of stream. */
    private static String read(InputStream in) throws IOException {
        int first = in.read();
        int second = in.read();
        if (first < 0 || second < 0 || (first & 0x0f) == 8) {
            return null;
        }
        int length = second & 0x7f;
        if (length == 126) {
            length = (in.read() << 8) | in.read();
        }
        byte[] mask = in.readNBytes(4);
        byte[] payload = in.readNBytes(length);
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= mask[i & 3];
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
