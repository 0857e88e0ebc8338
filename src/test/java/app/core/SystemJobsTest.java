/*
 * Covers four background jobs against Robolectric shadows and loopback sockets. It tests the sleep
 * timer's alarm and receiver, and an app-list refresh served from the static cache. It runs the
 * pair-setup exchange over a real socket pair with SocketTask serving on its own thread. It also
 * runs the update check from the settings screen through a proxy tunnel to a local content server.
 * post frames one pair-setup request as HTTP and reads exactly one reply. Tests that change static
 * or JVM-wide state (the app cache, ProxySelector, ApkUpdater.instance) restore it in finally.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.SettingsActivity;
import ru.brivotra.launcher.SleepReceiver;

/**
 * The sleep timer arms its alarm and, when it fires without the accessibility service,
 * pauses playback and opens the screensaver. HomeKit: pair-setup answers M1 with the SRP salt and
 * public value, and a wrong proof is refused and counted. The update check reaches a trusted
 * local stand-in (pins apply only with the native library) and shows the signature refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemJobsTest {

    @Test
    public void sleepTimerArmsAlarmAndFiresScreensaver() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's clock does not move on its own here, so the trigger must be exactly before
        // + 30 × 60000 = before + 1 800 000 ms.
        long before = SystemClock.elapsedRealtime();
        SleepTimer.schedule(30, app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(before + 30 * 60000L, alarm.getTriggerAtMs());
        // The "at" entry marks the armed timer; the receiver below must clear it.
        assertTrue(app.getSharedPreferences("sleep_timer", 0).contains("at"));

        // The receiver is called directly rather than by the alarm firing.
        new SleepReceiver().onReceive(app, new Intent(app, SleepReceiver.class));
        assertFalse(app.getSharedPreferences("sleep_timer", 0).contains("at"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AerialActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void appListRefreshWithoutChangesAnswersWithTheCachedList() throws Exception {
        java.util.List cached = java.util.List.of(new AppEntry(new android.content.ComponentName("a.b", "a.b.Main"), "A", false, true));
        // The static cache is set before the refresh and reset in finally, so other tests never
        // see this entry.
        AppIconLoader.cachedApps = cached;
        java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();
        try {
            // getAndSet stores whatever list the callback delivers, which the loop below polls
            // for.
            new AppIconLoader(RuntimeEnvironment.getApplication()).enqueueRefresh(null, got::getAndSet, false);
            // Up to 100 rounds of 20 ms, idling the main looper, since the answer is delivered
            // there.
            for (int i = 0; i < 100 && got.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            assertEquals(cached, got.get());
        } finally {
            AppIconLoader.cachedApps = null;
        }
    }

    @Test
    public void pairSetupSendsSaltAndRefusesWrongProof() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The client connects before accept is called; the connection waits in the backlog of 1,
        // so accept returns at once.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            // SocketTask blocks reading the socket, so it runs on its own thread; its exceptions
            // are dropped, and the test checks only the replies and the saved count.
            Thread session = new Thread(() -> {
                try {
                    new SocketTask(app, accepted, (byte) 0).run();
                } catch (Exception ignored) {
                }
            });
            session.start();
            // First request: field 6 = 1 and field 0 = 0. The reply must carry field 6 = 2, a
            // 16-byte field 2 and a 384-byte field 3.
            Map<Integer, byte[]> m2 = post(client, CryptoUtil.encodeTlvArray(new Pair2(6, new byte[]{1}), new Pair2(0, new byte[]{0})));
            assertEquals(2, m2.get(6)[0]);
            assertEquals(16, m2.get(2).length);
            assertEquals(384, m2.get(3).length);

            // The client value g^10 mod N is padded to 384 bytes, the same length as the server's
            // field 3. It is sent with a made-up 64-byte field 4 that the server must refuse.
            byte[] a = CryptoUtil.encodePadded384(CryptoUtil.instance, CryptoUtil.generatorValue.modPow(java.math.BigInteger.TEN, CryptoUtil.srpN));
            Map<Integer, byte[]> m4 = post(client, CryptoUtil.encodeTlvArray(new Pair2(6, new byte[]{3}), new Pair2(3, a), new Pair2(4, new byte[64])));
            assertEquals(4, m4.get(6)[0]);
            assertEquals(2, m4.get(7)[0]);
            // The refused attempt is recorded in the pairing preferences, so pairSetupTries goes
            // from 0 to 1.
            assertEquals(1, app.getSharedPreferences(HomeKitServer.PREFS, 0).getInt("pairSetupTries", 0));
            // Closing the client's output gives the server end-of-stream so its session ends; join
            // waits at most 5 s.
            client.shutdownOutput();
            session.join(5000);
        }
    }

    /**
     * Система → Обновления, «Проверить и загрузить»: updates.example (the content stand-in
     * through a tunnel; its self-made certificate is the one this TV's platform trusts) gives a
     * newer manifest, the guard's signature check refuses it, and the screen says so.
     */
    @Test
    public void updateCheckShowsSignatureRefusal() throws Exception {
        // Key material for the host updates.example, written to a file that finally deletes.
        java.io.File keys = SmartHomeCloudJobTest.selfMadeKeys("updates.example");
        content.ContentStub stub = new content.ContentStub(0, keys.getPath(), "secret");
        stub.put("/launcher/redesk-release-manifest.json", "application/json", "{\"applicationId\":\"ru.redesk.launcher\",\"versionCode\":200,"
                + "\"versionName\":\"2.0\",\"apkUrl\":\"https://updates.example/launcher/releases/redesk-2.0.apk\",\"sig\":\"c2lnbmF0dXJl\"}");
        // The default ProxySelector is pointed at this local tunnel, so the app's connection to
        // updates.example reaches the stub.
        ServerSocket tunnel = SmartHomeCloudJobTest.tunnelTo(stub.port());
        // ProxySelector's default is JVM-wide, so the old one is kept and restored in finally.
        java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();
        // The returned state is what guardTrustsBack needs to undo this in finally.
        Object[] platform = SmartHomeCloudJobTest.guardTrustsOnly(keys);
        try {
            java.net.ProxySelector.setDefault(java.net.ProxySelector.of(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), tunnel.getLocalPort())));
            // Clearing the instance lets the screen create a fresh updater for this run.
            ApkUpdater.instance = null;

            // The "updates" section extra opens the screen on the update controls.
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", "updates")).setup().get();
            // Focus the button, then send DPAD_CENTER down and up, as a remote would.
            SettingsActivity.findTabView(activity.listContainer, "Проверить и загрузить").requestFocus();
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_CENTER));
            // Polls up to 200 × 50 ms (10 s) for the updater's status to become "error".
            for (int i = 0; i < 200 && !"error".equals(ApkUpdater.instance.status); i++) {
                Thread.sleep(50);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // One more sleep and idle, so a footer update posted after the status change is shown
            // before the text is read.
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Подпись манифеста обновления недействительна", activity.footerView.getText().toString());
            // The first request the stub saw was for the manifest path.
            assertTrue(stub.requests.get(0).contains("/launcher/redesk-release-manifest.json"));
        } finally {
            java.net.ProxySelector.setDefault(proxies);
            SmartHomeCloudJobTest.guardTrustsBack(platform);
            ApkUpdater.instance = null;
            tunnel.close();
            stub.stop();
            keys.delete();
        }
    }

    /**
     * Writes the request head with the body length, then the TLV body. It reads the reply one byte
     * at a time until HomeKitServer.requestLength reports a positive length for the bytes so far,
     * or the stream ends. Reading byte by byte consumes nothing past this reply, so the next call
     * starts on a clean stream.
     */
    static Map<Integer, byte[]> post(Socket socket, byte[] tlv) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(("POST /pair-setup HTTP/1.1\r\nContent-Type: application/pairing+tlv8\r\nContent-Length: " + tlv.length + "\r\n\r\n").getBytes());
        out.write(tlv);
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        while (true) {
            int length = HomeKitServer.requestLength(received.toByteArray());
            if (length > 0) break;
            int b = in.read();
            if (b < 0) break;
            received.write(b);
        }
        byte[] response = received.toByteArray();
        // The body starts 4 bytes after the start of the blank line that ends the headers.
        int body = HomeKitServer.indexOf(response, "\r\n\r\n".getBytes()) + 4;
        return CryptoUtil.parseTlv(java.util.Arrays.copyOfRange(response, body, response.length));
    }
}
