/*
 * Tests the activation flow under Robolectric. A status task puts a session code on six tiles with
 * a QR and shows a failed request on its status line. A settings screen gets a code and polls a
 * local content stub reached through a loopback proxy tunnel, and the licence check refuses
 * without the native library. Certificate chains are refused by the guard and by a pinned trust
 * manager. The second test swaps the process-wide proxy selector and the guard's trusted keys,
 * restoring both in its finally block, and the third resets static activation state.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.SSLHandshakeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.brivotra.launcher.RedeskGuard;

/** Activation by code, the licence check and the certificate checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivationJobsTest {
    /** A self-signed certificate named like an interception tool. */
    private static final String MITM_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBpTCCAUugAwIBAgIUGrWUyC+dFyo1Wr5HLQiTA5AJEa8wCgYIKoZIzj0EAwIw\n"
            + "KDESMBAGA1UEAwwJbWl0bXByb3h5MRIwEAYDVQQKDAltaXRtcHJveHkwHhcNMjYx\n"
            + "MjE4MTE0MTMzWhcNMzYxMjE1MTE0MTMzWjAoMRIwEAYDVQQDDAltaXRtcHJveHkx\n"
            + "EjAQBgNVBAoMCW1pdG1wcm94eTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABNrQ\n"
            + "G9qgFAUXZKIw9Bbm7EC69LVpNNr9xeG9Q6+yQ8elDmagwi2oNGWMPRc9hF3h4aHl\n"
            + "rMZ/8EDetZjbTy5drSGjUzBRMB0GA1UdDgQWBBSlegvUg8diV6VJ/kbrVnKig5OX\n"
            + "FzAfBgNVHSMEGDAWgBSlegvUg8diV6VJ/kbrVnKig5OXFzAPBgNVHRMBAf8EBTAD\n"
            + "AQH/MAoGCCqGSM49BAMCA0gAMEUCIAv8LdIJQGTmO7zMr8bGAW0VJH1pea0TmWoM\n"
            + "yO02pA9UAiEA96n2S374owscM3H6XDoBxEOrGpRUz66pyhRTp0N9APg=\n"
            + "-----END CERTIFICATE-----\n";

    /** Behind the checks: a session's code goes on the tiles with its QR, and the wait starts. */
    @Test
    public void codeIsShownWithItsQr() throws Exception {
        // Every view and holder here is handed to the task, which writes its results into them, so
        // the assertions read these objects directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        BooleanHolder stopped = new BooleanHolder();
        MutableInt counter = new MutableInt();
        // The counter is set to the same number the task is built with below; the second task
        // repeats this with 2.
        counter.value = 1;
        ArrayList tiles = new ArrayList();
        for (int i = 0; i < 6; i++) tiles.add(new TextView(activity));
        ImageView qr = new ImageView(activity);
        TextView status = new TextView(activity);
        LinearLayout box = new LinearLayout(activity);

        // The session's code "ab12cd" is spread one character per tile over the six tiles, so tile
        // 0 shows "a" and tile 5 shows "d".
        new ActivationStatusTask(stopped, 1, counter, new Session(3, 600, "s-1", "ab12cd"), new Holder(), new TextView(activity),
                tiles, box, activity, status, handler, qr, new BooleanHolder(), new Holder(), new Holder()).run();
        assertEquals("a", ((TextView) tiles.get(0)).getText().toString());
        assertEquals("d", ((TextView) tiles.get(5)).getText().toString());
        assertTrue(status.getText().toString().startsWith("Ожидание подтверждения"));
        // The QR drawable is not there when run() returns, so this waits up to 50 × 100 ms = 5 s,
        // running the main looper's queued work on each pass.
        for (int i = 0; i < 50 && qr.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("QR shown", qr.getDrawable());
        stopped.enabled = true; // the dialog closes: the poll due in 2 s ends before it asks the server
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        // The refusal of the request (here the TLS check) goes to the status line.
        counter.value = 2;
        // Cleared again so the new task is not ended by the flag left over from the first run.
        stopped.enabled = false;
        // A Failure in place of a Session makes the task report the cause's message on the status
        // line instead of filling the tiles.
        new ActivationStatusTask(stopped, 2, counter, new Failure(new SSLHandshakeException("PKIX path building failed")), new Holder(),
                new TextView(activity), tiles, box, activity, status, handler, qr, new BooleanHolder(), new Holder(), new Holder()).run();
        // The exception's message is copied into the parentheses of the status text.
        assertEquals("Нет связи с launcher.example (PKIX path building failed).", status.getText().toString());
    }

    /**
     * From the cloud screen: «Подключить Reelo+» gets a code from launcher.example and polls
     * launcher-sync.example (the content stand-in through a tunnel, its certificate the one the
     * platform trusts); the "authorized" reply's token is taken and goes on to the licence check,
     * which refuses without the guard's library.
     */
    @Test
    public void authorizedReplyLeavesTheCode() throws Exception {
        // One key file covers both host names, so the stub can answer the code request and the
        // status poll with certificates the guard is then told to trust.
        java.io.File keys = SmartHomeCloudJobTest.selfMadeKeys("launcher.example", "launcher-sync.example");
        content.ContentStub stub = new content.ContentStub(0, keys.getPath(), "secret");
        // Canned replies: the activate call returns session s-44 with a 2 s interval, and every
        // status poll answers "authorized" with token tok-44.
        stub.put("/control/v1/sync/activate", "application/json", "{\"session\":\"s-44\",\"code\":\"ab12cd\",\"interval\":2,\"ttl\":600}");
        stub.put("/control/v1/sync/activate-status", "application/json", "{\"status\":\"authorized\",\"token\":\"tok-44\"}");
        // The tunnel listens on a loopback port and forwards to the stub, so requests to the real
        // host names reach it through the proxy set below.
        java.net.ServerSocket tunnel = SmartHomeCloudJobTest.tunnelTo(stub.port());
        // The process-wide proxy selector is saved here so the finally block can put it back for
        // later tests.
        java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();
        // Returns the guard's previous trust state, which guardTrustsBack restores.
        Object[] platform = SmartHomeCloudJobTest.guardTrustsOnly(keys);
        try {
            // Every connection now goes through the loopback tunnel.
            java.net.ProxySelector.setDefault(java.net.ProxySelector.of(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), tunnel.getLocalPort())));

            ru.brivotra.launcher.SettingsActivity activity = Robolectric.buildActivity(ru.brivotra.launcher.SettingsActivity.class,
                    new android.content.Intent(RuntimeEnvironment.getApplication(), ru.brivotra.launcher.SettingsActivity.class).putExtra("section", "cloud")).setup().get();
            ru.brivotra.launcher.SettingsJobsTest.press(activity, "Подключить Reelo+");
            android.view.View dialog = activity.cloudDialog.getWindow().getDecorView();
            // Waits up to 200 passes of 50 ms sleep plus 250 ms of looper time, about a minute of
            // simulated time, for the dialog's retry button that appears once the licence check
            // refuses.
            for (int i = 0; i < 200 && !SmartHomePanelTest.texts(dialog).contains("Проверить снова"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            }
            // The poll must carry the session id from the activate reply.
            assertTrue(stub.requests.toString().contains("activate-status {\"session\":\"s-44\"}"));
            // The token from the authorized reply is stored before the licence check runs.
            assertEquals("tok-44", activity.getSharedPreferences("reelo_activation", 0).getString("token", ""));
            assertTrue(SmartHomePanelTest.texts(dialog).contains("Повреждённая или неполная установка APK. Скачайте официальный Redesk с nimbus.example/launcher."));
        } finally {
            // Global state is put back first, then the sockets, stub and key file are released.
            java.net.ProxySelector.setDefault(proxies);
            SmartHomeCloudJobTest.guardTrustsBack(platform);
            tunnel.close();
            stub.stop();
            keys.delete();
        }
    }

    /** Activate refuses without the guard's library; stored tickets don't count; trusted time survives a clock set back. */
    @Test
    public void licenceRefusesAndTrustedTimeHolds() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RedeskGuard.nativeLoaded);
        // In this environment the native library is not loaded, so activate reaches the server
        // side of its logic but reports not active with reason native_missing.
        IconSet result = ActivationManager.activate(context, "device-key");
        assertTrue(result.reachable);
        assertFalse(result.active);
        assertEquals("native_missing", result.reason);

        // Values written straight into the settings are not enough: verifyActivation, the
        // subscription check and the status text all refuse.
        context.getSharedPreferences("reelo_activation", 0).edit().putString("token", "t").putString("ticket", "a|b|c|1|2|3")
                .putString("", "sig").commit();
        assertFalse(ActivationManager.verifyActivation(context));
        assertFalse(SyncScheduler.isSubscriptionActive(context));
        assertTrue(ActivationManager.getActivationStatus(context).startsWith("Повреждённая установка"));

        long now = System.currentTimeMillis();
        // Right after the update, trustedTimeMs returns exactly the anchor given, an hour ahead of
        // the device clock.
        ActivationManager.updateTrustedAnchor(now + 3_600_000L, context); // the clock is an hour behind
        assertEquals(now + 3_600_000L, ActivationManager.trustedTimeMs(context));
        long anchor = now + 30L * 86_400_000L; // the clock is a month behind: counted from the anchor on
        ActivationManager.updateTrustedAnchor(anchor, context);
        assertTrue(ActivationManager.trustedTimeMs(context) >= anchor);
        ActivationManager.initialized = false; // the next test class reads its own (reset) settings
        ActivationManager.trustedAnchorMs = 0L;
    }

    /** An interception tool's certificate, an empty chain and an untrusted chain are refused. */
    @Test
    public void certificateChainsAreRefused() throws Exception {
        // The PEM text is parsed into an X.509 certificate that the three checks below are given.
        X509Certificate mitm = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(MITM_PEM.getBytes(StandardCharsets.US_ASCII)));
        try {
            // The guard refuses this certificate by throwing CertificateException with the message
            // checked below.
            RedeskGuard.INSTANCE.checkCertificateChain(Collections.singletonList(mitm));
            fail("interception certificate accepted");
        } catch (CertificateException expected) {
            assertEquals("Обнаружен перехват HTTPS-соединения", expected.getMessage());
        }
        try {
            // An empty chain also throws; only the exception type is checked.
            RedeskGuard.INSTANCE.checkCertificateChain(Collections.emptyList());
            fail("empty chain accepted");
        } catch (CertificateException expected) {
        }
        // The pinned trust manager refuses the same self-signed certificate as a one-element
        // chain.
        RedeskTrustManager pinned = pinnedTrustManager();
        try {
            pinned.checkServerTrusted(new X509Certificate[]{mitm}, "EC");
            fail("self-signed chain accepted");
        } catch (CertificateException expected) {
        }
        // Under Robolectric the APK check reports the installation as invalid.
        assertFalse(RedeskGuard.INSTANCE.isApkValid(RuntimeEnvironment.getApplication()));
    }

    private static RedeskTrustManager pinnedTrustManager() {
        // The platform trust manager is read from the guard's lazily made value; the extended form
        // is passed only when the platform manager implements X509ExtendedTrustManager, otherwise
        // null.
        javax.net.ssl.X509TrustManager platform = (javax.net.ssl.X509TrustManager) RedeskGuard.defaultTrustManager.getValue();
        return new RedeskTrustManager(platform, platform instanceof javax.net.ssl.X509ExtendedTrustManager ? (javax.net.ssl.X509ExtendedTrustManager) platform : null,
                (android.net.http.X509TrustManagerExtensions) RedeskGuard.trustManagerExtensions.getValue());
    }
}
