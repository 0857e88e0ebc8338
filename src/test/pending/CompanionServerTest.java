/*
 * Runs CompanionServer's request loop on a loopback socket the test owns and exercises its HTTP
 * API end to end. The page embeds the key, a wrong key gets 403, and settings writes land in the
 * home preferences. Photos are stored and removed, a backup is edited and restored, and a non-APK
 * upload is refused. The socket is also stored in CompanionServer.serverSocket, and the @After
 * hook clears that field and closes the socket, which unblocks the accept thread. Every request
 * goes through call, which sends the key as an x-key header and asserts the status code.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 36: the phone companion HTTP server, behind the licence check: the accept loop the server
 * starts (ActivationPostTask kind 13) on a socket bound to 127.0.0.1, spoken to with plain HTTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompanionServerTest {
    /**
     * The key stored in the phone-upload preferences; requests must send this same value.
     */
    private static final String KEY = "0123456789abcdef01234567";
    private ServerSocket server;

    @After
    public void stop() throws Exception {
        // The static field is cleared before closing, so later code does not find a closed socket
        // there.
        CompanionServer.serverSocket = null;
        server.close();
    }

    @Test
    public void pageStateSettingsPhotosBackupAndKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the server sees the key and the
        // enabled flag immediately.
        context.getSharedPreferences("phone-upload", 0).edit().putBoolean("enabled", true).putString("key", KEY).apply();
        server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        CompanionServer.serverSocket = server;
        // Kind 13 selects the companion accept loop. The thread is a daemon, so it cannot keep the
        // JVM alive after the test.
        Thread accept = new Thread(new ActivationPostTask(context, server, (byte) 13));
        accept.setDaemon(true);
        accept.start();

        String page = new String(call("GET", "/", KEY, null, 200), StandardCharsets.UTF_8);
        assertTrue(page.contains("var KEY = \"" + KEY + "\""));
        // Any key other than the stored one is refused with 403.
        call("GET", "/api/state", "wrong-key-wrong-key-0000", null, 403);

        // /api/set writes into the home preferences, and /api/state reads the same value back.
        call("POST", "/api/set", KEY, "{\"key\":\"layout\",\"value\":\"list\"}".getBytes(StandardCharsets.UTF_8), 200);
        SharedPreferences home = context.getSharedPreferences("home", 0);
        assertEquals("list", home.getString("layout", null));
        JSONObject state = new JSONObject(new String(call("GET", "/api/state", KEY, null, 200), StandardCharsets.UTF_8));
        assertEquals("list", state.getString("layout"));

        // 64 bytes that start with the PNG signature and are zeros after it, which is enough for
        // the upload to be stored as a .png.
        byte[] png = new byte[64];
        png[0] = (byte) 0x89;
        png[1] = 'P';
        png[2] = 'N';
        png[3] = 'G';
        JSONObject photo = new JSONObject(new String(call("POST", "/api/photo", KEY, png, 200), StandardCharsets.UTF_8));
        String name = photo.getString("name");
        // Stored photos are named phone- plus digits with .png, and the background preference
        // refers to them with a phone: prefix.
        assertTrue(name.matches("phone-\\d+\\.png"));
        assertEquals("phone:" + name, home.getString("backgroundPhoto", null));
        call("POST", "/api/photo-delete", KEY, ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8), 200);
        // Deleting the only photo leaves the list empty.
        assertTrue(CompanionServer.listPhotos(context).isEmpty());

        // The backup JSON holds string preferences under strings; changing one and restoring shows
        // that restore writes it back.
        JSONObject backup = new JSONObject(new String(call("GET", "/api/backup", KEY, null, 200), StandardCharsets.UTF_8));
        assertEquals("list", backup.getJSONObject("strings").getString("layout"));
        backup.getJSONObject("strings").put("layout", "bento");
        call("POST", "/api/restore", KEY, backup.toString().getBytes(StandardCharsets.UTF_8), 200);
        assertEquals("bento", home.getString("layout", null));

        // Begins with the ZIP header bytes an APK has but is not a valid package; the server
        // answers 400 with a message and sets apkStatus to error.
        byte[] notAnApk = new byte[32];
        notAnApk[0] = 'P';
        notAnApk[1] = 'K';
        notAnApk[2] = 3;
        notAnApk[3] = 4;
        JSONObject install = new JSONObject(new String(call("POST", "/api/install-apk", KEY, notAnApk, 400), StandardCharsets.UTF_8));
        assertFalse(install.getString("msg").isEmpty());
        assertEquals("error", CompanionServer.apkStatus);
    }

    /**
     * Opens a new connection for each request and asserts the status code. It then reads the body
     * and returns it, or empty bytes when there is no body.
     */
    private byte[] call(String method, String path, String key, byte[] body, int expected) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getLocalPort() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("x-key", key);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setDoOutput(true);
            // Fixed-length streaming sends a Content-Length header instead of chunked encoding.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        assertEquals(method + " " + path, expected, connection.getResponseCode());
        // HttpURLConnection throws from getInputStream on status codes of 400 and above, so error
        // bodies are read from getErrorStream.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at end of stream.
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
