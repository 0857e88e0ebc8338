/*
 * Exercises the VPN service and SyncScheduler without a tunnel device. A connect without a licence
 * must end in ERROR, both through SyncScheduler.connect and through the service's own start.
 * connectedService builds a config with SyncScheduler.buildXrayConfig, starts a CoreController on
 * it and marks the service CONNECTED; the config checks, the disconnect and the speed test all use
 * it. The split-tunnel test hands applySplitTunnel a recording Builder. The speed test runs
 * SpeedTestTask synchronously, through the run helper, against a local HTTP server that gives two
 * answers in turn.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;


import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import libv2ray.CoreController;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.brivotra.launcher.RedeskVpnService;

/** VPN connect/disconnect and the speed test, behind the licence and guard checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpnJobsTest {

    /** Connect is refused without a licence; behind the checks the core runs the built config and stops on disconnect. */
    @Test
    public void connectIsRefusedAndCoreRunsBehindChecks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No licence is set up here, so the connect is expected to fail at once and leave
        // currentState in ERROR with the subscription message.
        SyncScheduler.connect(context);
        assertEquals(ConnectionState.ERROR, SyncScheduler.currentState.getState());
        assertTrue(SyncScheduler.currentState.getError().startsWith("VPN доступен только по подписке"));

        // The service's own start runs the same checks and sends the refusal to the UI.
        RedeskVpnService service = Robolectric.buildService(RedeskVpnService.class).create().get();
        // The three strings are expected to be refused. Idling the main looper lets the refusal
        // posted for the UI run before the state is read.
        service.start("token", "ticket", "sig");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.ERROR, service.state);

        // The core runs the config buildXrayConfig makes; disconnect stops it and the state event reaches the UI.
        service = connectedService();
        // Inbound index 1 is expected to be the local SOCKS inbound on port 20000, the port
        // connectedService passed to buildXrayConfig.
        JSONObject config = new JSONObject(service.currentConfig);
        JSONObject socks = config.getJSONArray("inbounds").getJSONObject(1);
        assertEquals("socks-local", socks.getString("tag"));
        assertEquals(20000, socks.getInt("port"));
        // The profile lists geosite:category-ru among its direct domains, but no geosite data file
        // exists here, so the built config must contain no geosite: text at all.
        assertFalse("geosite rule without its file", service.currentConfig.contains("geosite:"));
        // The core is held in a local variable so the same instance can still be checked after
        // disconnect.
        CoreController core = service.coreController;
        service.disconnect();
        // Idling delivers the posted state event; after it, both the service and SyncScheduler
        // must report OFF.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionState.OFF, service.state);
        assertFalse(core.getIsRunning());
        assertEquals(ConnectionState.OFF, SyncScheduler.currentState.getState());
    }

    /** Split tunnel "include" whose apps are all uninstalled: the launcher (and its core) still stays out of the tunnel. */
    @Test
    public void includeModeWithNoInstalledAppKeepsTheLauncherOut() throws Exception {
        RedeskVpnService service = Robolectric.buildService(RedeskVpnService.class).create().get();
        // Include mode whose only listed app is not installed; the Builder below makes
        // addAllowedApplication fail for it.
        service.splitMode = "include";
        service.splitApps = new ArrayList<>(java.util.List.of("not.installed.app"));
        ArrayList<String> disallowed = new ArrayList<>();
        // service.new Builder() is required because VpnService.Builder is an inner class bound to
        // a VpnService instance. The anonymous subclass records disallowed packages instead of
        // configuring a tunnel.
        service.applySplitTunnel(service.new Builder() {
            @Override
            public android.net.VpnService.Builder addAllowedApplication(String app) throws android.content.pm.PackageManager.NameNotFoundException {
                // Throws NameNotFoundException, as the platform does for a package it cannot find.
                throw new android.content.pm.PackageManager.NameNotFoundException(app);
            }

            @Override
            public android.net.VpnService.Builder addDisallowedApplication(String app) {
                disallowed.add(app);
                return this;
            }
        });
        // The service's own package must be the only disallowed one, even though no included app
        // could be added.
        assertEquals(java.util.List.of(service.getPackageName()), disallowed);
    }

    /** The download worker counts every byte of a local server's answer and reports an HTTP error. */
    @Test
    public void speedTestWorkerMeasuresAndReportsErrors() throws Exception {
        RedeskVpnService service = connectedService();
        // Port 0 picks a free port; the server listens on loopback only, with a backlog of 4.
        ServerSocket server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread answer = new Thread(() -> {
            // Answers exactly two connections, in this order: a 200 with 300 000 zero bytes, then
            // a 503 with an empty body. One read of up to 4096 bytes takes the request and
            // discards it.
            for (String head : new String[]{"200 OK", "503 Busy"}) {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    int length = head.startsWith("200") ? 300_000 : 0;
                    out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(new byte[length]);
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread, so a thread still blocked in accept cannot keep the JVM alive;
        // exceptions, such as accept failing after server.close, are swallowed.
        answer.setDaemon(true);
        answer.start();
        // This server never looks at the path; every request gets the next answer in line.
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/100mb.test";

        // The first run meets the 200: every body byte is counted, 300 000 in all, and run checks
        // that no error was recorded.
        AtomicLong total = run(service, url, null);
        assertEquals(300_000L, total.get());
        AtomicReference error = new AtomicReference<>(null);
        // The second run meets the 503, and the worker must store the text HTTP 503 in the
        // caller's error holder.
        run(service, url, error);
        assertEquals("HTTP 503", error.get());
        server.close();
    }

    /**
     * Runs one SpeedTestTask on the calling thread and returns its byte counter. If error is null,
     * a private holder is used and must stay empty; otherwise the caller's holder receives
     * whatever error occurs.
     */
    private static AtomicLong run(RedeskVpnService service, String url, AtomicReference error) throws Exception {
        AtomicReference errors = error != null ? error : new AtomicReference<>(null);
        AtomicLong total = new AtomicLong();
        CountDownLatch latch = new CountDownLatch(1);
        CopyOnWriteArrayList connections = new CopyOnWriteArrayList();
        // Proxy.NO_PROXY connects straight to the local server instead of through the core. The
        // start time is taken now, and the latch of one must be counted down by the time run
        // returns.
        new SpeedTestTask(new AtomicBoolean(false), url, Proxy.NO_PROXY, connections, errors, latch, service, service.coreController,
                total, System.nanoTime(), new AtomicLong(), new OnSpeedStop(connections, service)).run();
        assertEquals(0, latch.getCount());
        if (error == null) assertNull(errors.get());
        return total;
    }

    private static RedeskVpnService connectedService() throws Exception {
        RedeskVpnService service = Robolectric.buildService(RedeskVpnService.class).create().get();
        // A profile with one outbound tagged proxy and two direct domains, one geosite: entry and
        // one domain: entry.
        VpnProfile profile = VpnProfile.fromJson(new JSONObject("{\"outbound\":{\"protocol\":\"vless\",\"tag\":\"proxy\"},"
                + "\"directDomains\":[\"geosite:category-ru\",\"domain:example.org\"]}"));
        // 20000 becomes the SOCKS inbound port that the first test checks.
        String config = SyncScheduler.buildXrayConfig(profile, 20000, false, false, "user", "pass", 20001);
        // connect() itself can't run on the JVM host: VpnService.Builder.addAddress calls Android's
        // InetAddress.parseNumericAddress. So the core is started here as connect starts it.
        CoreController core = new CoreController();
        // The core loop starts on this config; the service fields are then filled in, and the
        // running flag is asserted before the service is returned.
        core.startLoop(config);
        service.coreController = core;
        service.currentConfig = config;
        service.state = ConnectionState.CONNECTED;
        assertTrue(service.coreController.getIsRunning());
        return service;
    }
}
