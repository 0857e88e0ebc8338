/*
 * Runs the app's Home Assistant client against an in-process HomeAssistantStub. The first test
 * links with a bad token and then a good one, reads entities from SettingsHelper.cachedStates,
 * toggles a switch and calls a climate service. Each effect is awaited first on the stub and then
 * in the cache. The second test puts a TLS server socket in front of the stub's socket front and
 * swaps the JVM default SSLContext for one that trusts a self-made localhost certificate. It then
 * checks that the stream URL resolves only when the URL's host matches that certificate.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import homeassistant.HomeAssistantSocketFront;
import homeassistant.HomeAssistantStub;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Home Assistant linked through the settings, entities listed, a switch toggled, a climate set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeAssistantJobTest {
    /**
     * Created inside each test and stopped after it, so every test must assign it.
     */
    private HomeAssistantStub stub;

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void linkListToggleAndSetTemperature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stub = new HomeAssistantStub(0, "long-lived-token");
        stub.put("switch.lamp", "off", new JSONObject().put("friendly_name", "Lamp"));
        stub.put("climate.hall", "heat", new JSONObject().put("friendly_name", "Hall").put("temperature", 21));
        stub.start();
        String url = "127.0.0.1:" + stub.port();

        // A rejected token yields a non-empty message, while an accepted one yields an empty
        // string.
        assertFalse(SettingsHelper.connect(context, url, "wrong").isEmpty());
        assertEquals("", SettingsHelper.connect(context, url, "long-lived-token"));
        waitFor(() -> "ok".equals(SettingsHelper.connectionStatus));
        SmartEntity lamp = find("switch.lamp");
        assertEquals("Lamp", lamp.name);
        assertFalse(lamp.active);

        // The callback's result is ignored; success is read from the stub's state instead.
        SettingsHelper.toggleEntity(context, lamp, value -> Unit.INSTANCE);
        // Waits first for the stub to record the new state, then for the cached entity list to
        // show the lamp active.
        waitFor(() -> stub.states.get("switch.lamp").optString("state").equals("on"));
        waitFor(() -> find("switch.lamp").active);

        SettingsHelper.callService(context, "climate/set_temperature",
                new JSONObject().put("entity_id", "climate.hall").put("temperature", 23.5), null, null, 24);
        // 23.5 has an exact double value, so comparing with == works.
        waitFor(() -> find("climate.hall").targetTemp == 23.5);
    }

    /**
     * Over https the websocket signs in only where the trusted certificate names the server's host:
     * one made for localhost serves https://localhost, and https://127.0.0.1 gets no token.
     */
    @Test
    public void websocketOverHttpsChecksTheCertificateHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        stub = new HomeAssistantStub(0, "tok");
        stub.put("camera.porch", "idle", new JSONObject());
        // The camera gets a non-empty stream body so the HLS path has something to serve.
        stub.stream = new byte[188];
        stub.start();
        HomeAssistantSocketFront front = new HomeAssistantSocketFront(stub, 0);
        front.start();
        File keys = SmartHomeCloudJobTest.selfMadeKeys("localhost");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory key = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        key.init(store, "secret".toCharArray());
        // The same store serves as key and trust material, so the only certificate trusted is the
        // self-made one.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(key.getKeyManagers(), trust.getTrustManagers(), null);
        // Kept so the previous default can be put back in finally for later tests.
        SSLContext platform = SSLContext.getDefault();
        // Becomes the JVM-wide default until the finally block restores the old one.
        SSLContext.setDefault(tls);
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 16, InetAddress.getLoopbackAddress());
        // Accept loop that bridges each TLS client to a fresh plain connection to the front, using
        // two copy threads, one per direction. Closing the server socket ends the loop through the
        // IOException.
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    Socket plain = new Socket(InetAddress.getLoopbackAddress(), front.port());
                    new Thread(() -> copy(plain, client)).start();
                    new Thread(() -> copy(client, plain)).start();
                }
            } catch (java.io.IOException closed) {
                // the test is over
            }
        }).start();
        try {
            String https = "https://localhost:" + server.getLocalPort();
            // localhost matches the name in the certificate, so the playlist URL under the same
            // https base comes back.
            assertEquals(https + "/api/hls/camera.porch/playlist.m3u8", SettingsHelper.resolveStreamUrl(context, https, "tok", "camera.porch"));
            // Same server reached by its IP address: the host does not match the certificate, and
            // the result is null.
            assertNull(SettingsHelper.resolveStreamUrl(context, "https://127.0.0.1:" + server.getLocalPort(), "tok", "camera.porch"));
        } finally {
            SSLContext.setDefault(platform);
            server.close();
            front.stop();
            keys.delete();
        }
    }

    /** Copies what from sends to to until from ends, then closes both. */
    private static void copy(Socket from, Socket to) {
        // Closing both sockets once from ends also ends the copy running the other way, since its
        // input side is now closed.
        try (Socket in = from; Socket out = to) {
            in.getInputStream().transferTo(out.getOutputStream());
        } catch (java.io.IOException ended) {
            // one side closed
        }
    }

    /**
     * Throws AssertionError while the entity is not yet listed; waitFor catches that and retries.
     */
    private static SmartEntity find(String id) {
        for (Object entity : SettingsHelper.cachedStates) {
            if (((SmartEntity) entity).id.equals(id)) {
                return (SmartEntity) entity;
            }
        }
        throw new AssertionError(id + " not listed");
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, then one last check that fails with a
        // message.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError notYet) {
                // listed on a later pass
            }
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
