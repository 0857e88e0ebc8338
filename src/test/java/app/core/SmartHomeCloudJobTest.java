package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsJobsTest;

import smarthomecloud.SmartHomeCloudStub;

/**
 * Through the cloud stand-in: the sign-in code is exchanged at the token endpoint, the
 * device list is read and an on/off action is done. The code keeps its https hosts; a proxy on
 * 127.0.0.1 tunnels them to the stand-in, whose certificate names them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartHomeCloudJobTest {
    File keys;
    SmartHomeCloudStub stub;
    ServerSocket tunnel;
    ProxySelector proxies = ProxySelector.getDefault();
    SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void cloudStandIn() throws Exception {
        keys = selfMadeKeys("api.iot.yandex.net", "oauth.yandex.ru");
        stub = new SmartHomeCloudStub(0, "1234567", keys.getPath(), "secret");
        stub.putDevice("lamp-1", "Лампа", "devices.types.light", false);
        stub.start();
        tunnel = tunnelTo(stub.port());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(uri.getHost().endsWith(".yandex.net") || uri.getHost().endsWith(".yandex.ru")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort()))
                        : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
        trustOnly(keys);
    }

    @After
    public void stopStandIn() throws Exception {
        ProxySelector.setDefault(proxies);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls);
        tunnel.close();
        stub.stop();
        keys.delete();
    }

    @Test
    public void codeExchangedDevicesListedAndActionDone() throws Exception {
        // as TokenFetchTask: the code from the sign-in page, with the PKCE verifier
        YandexOAuth oauth = new YandexOAuth("0123456789abcdef0123456789abcdef");
        JSONObject token = CloudClient.httpRequestDefaults(2, "https://oauth.yandex.ru/token", null, oauth.buildTokenBody("1234567"));
        String access = token.getString("access_token");
        List<SmartEntity> devices = CloudClient.fetchDevices(access);
        SmartEntity lamp = devices.get(0);
        assertEquals("Лампа", lamp.name);

        // as TaskRunnable2: the lamp's own on/off command
        Pair2 action = DeviceJsonUtils.buildActionIfSupported(lamp.yandex, lamp.yandex.primary);
        JSONObject done = CloudClient.httpRequest("https://api.iot.yandex.net/v1.0/" + action.first, access, (String) action.second);
        assertTrue(DeviceJsonUtils.isActionDone(done, lamp.yandex, lamp.yandex.primary));
        assertTrue(stub.devices.get("lamp-1").getJSONArray("capabilities").getJSONObject(0).getJSONObject("state").getBoolean("value"));
    }

    /**
     * The link from the «Дом с Алисой» screen: «Подключить» shows the sign-in QR, «Ввести код» the
     * code dialog; the code is traded and the devices read, and the token store stops there under
     * Robolectric (no AndroidKeyStore), which the status line says.
     */
    @Test
    public void aliceScreenLinksUpToTheTokenStore() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alice", 0).edit().putString("client", "0123456789abcdef0123456789abcdef").apply();
        ru.brivotra.launcher.SettingsActivity activity = org.robolectric.Robolectric.buildActivity(ru.brivotra.launcher.SettingsActivity.class,
                new android.content.Intent(app, ru.brivotra.launcher.SettingsActivity.class).putExtra("section", "alice")).setup().get();
        SettingsJobsTest.press(activity, "Подключить");
        assertTrue(activity.aliceController.authUrl.contains("client_id=0123456789abcdef0123456789abcdef"));
        SettingsJobsTest.press(activity, "Ввести код");
        assertTrue(activity.shownDialog.isShowing());
        new CallbackDispatcher(activity, activity.aliceController, (byte) 13).invoke("1234567");
        for (int i = 0; i < 100 && activity.accessStatus.equals("Подключение…"); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(stub.accessToken.length() > 0);
        assertEquals("ТВ не смог безопасно сохранить доступ к Яндексу", activity.accessStatus);
    }

    /** A self-made certificate and key naming hosts (PKCS12, password "secret") for an HTTPS stand-in. */
    static File selfMadeKeys(String... hosts) throws Exception {
        File keys = File.createTempFile("stand-in", ".p12");
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stand-in",
                "-keyalg", "EC", "-dname", "CN=" + hosts[0], "-ext", "SAN=dns:" + String.join(",dns:", hosts),
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        return keys;
    }

    /** A loopback HTTP proxy whose CONNECTs all go to the stand-in's port; closing it ends the accepting. */
    static ServerSocket tunnelTo(int port) throws Exception {
        ServerSocket tunnel = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    new Thread(() -> tunnel(client, port)).start();
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
        return tunnel;
    }

    /** The guard's pinned TLS (RedeskGuard) trusts only keys; returns what it held, for guardTrustsBack. */
    static Object[] guardTrustsOnly(File keys) throws Exception {
        Object[] platform = {RedeskGuard.defaultTrustManager.value, RedeskGuard.trustManagerExtensions.value, RedeskGuard.pinnedSocketFactory.value};
        TrustManagerFactory trust = trusting(keys);
        RedeskGuard.defaultTrustManager.value = trust.getTrustManagers()[0];
        RedeskGuard.trustManagerExtensions.value = new android.net.http.X509TrustManagerExtensions((javax.net.ssl.X509TrustManager) trust.getTrustManagers()[0]);
        RedeskGuard.pinnedSocketFactory.value = new ProviderFactory2((byte) 22).getValue();
        return platform;
    }

    static void guardTrustsBack(Object[] platform) {
        RedeskGuard.defaultTrustManager.value = platform[0];
        RedeskGuard.trustManagerExtensions.value = platform[1];
        RedeskGuard.pinnedSocketFactory.value = platform[2];
    }

    /** HTTPS trusts only the stand-in's self-made certificate in keys (password "secret"). */
    static void trustOnly(File keys) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trusting(keys).getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** Trust managers that trust only the certificate in keys (PKCS12, password "secret"). */
    private static TrustManagerFactory trusting(File keys) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            trusted.load(in, "secret".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        return trust;
    }

    /** An HTTP CONNECT tunnel to the stand-in's port. */
    static void tunnel(Socket client, int port) {
        try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port); Socket open = client) {
            InputStream in = client.getInputStream();
            for (int last = 0, b; last != 0x0D0A0D0A; last = last << 8 | b) {
                if ((b = in.read()) < 0) return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (Exception closed) {
                    // either side closed
                }
            });
            up.start();
            server.getInputStream().transferTo(client.getOutputStream());
            up.join();
        } catch (Exception closed) {
            // either side closed
        }
    }
}
