/*
 * Runs one background action for the VPN service, picked by the byte type: queueing a ping or
 * reconnect, ending the process, connecting or disconnecting, reporting a missing subscription,
 * probing for a stalled tunnel, or running a download speed test through the tunnel's proxy. Every
 * branch reads and writes the service's shared fields (state, stopped, pingMs, coreController, the
 * SOCKS settings). Results go out through publishState, updateNotification or
 * reportSpeedTest$default. Several branches queue a new VpnTask of another type on pingExecutor or
 * connectExecutor instead of doing the work on the calling thread, so the worker checks the
 * service state again when it starts.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import libv2ray.CoreController;

import ru.brivotra.launcher.RedeskVpnService;

/** Background actions of {@link RedeskVpnService}, selected by {@link #type}. */
public final class VpnTask implements Runnable {
    /**
     * Selects the branch of run. Types 3, 7 and 10 all reconnect with the flag true, and 4 and 8
     * both disconnect. Any value not listed, such as 11, connects with the flag false.
     */
    public final byte type;
    /**
     * Holds all the state this task touches; the task keeps none of its own, so one instance can
     * run more than once.
     */
    public final RedeskVpnService service;

    public VpnTask(RedeskVpnService service, byte type) {
        this.type = type;
        this.service = service;
    }

    @Override
    public final void run() {
        // Each branch reads service fields at run time rather than at construction, because a
        // queued task may run after the state has changed.
        switch (this.type) {
            case 0: {
                // Schedule a ping while connected.
                RedeskVpnService service = this.service;
                if (!service.stopped.get() && service.state == ConnectionState.CONNECTED) {
                    // Type 0 only checks and hands off. The probe itself (type 6) runs on
                    // pingExecutor and checks the same conditions again when it starts.
                    service.pingExecutor.execute(new VpnTask(service, (byte) 6));
                }
                return;
            }
            case 1: {
                // Schedule a reconnect while connected.
                RedeskVpnService service = this.service;
                if (!service.stopped.get() && service.state == ConnectionState.CONNECTED) {
                    // The reconnect reads service.currentConfig only when type 3 runs, so a config
                    // changed in the meantime is the one used.
                    service.connectExecutor.execute(new VpnTask(service, (byte) 3));
                }
                return;
            }
            case 2: {
                RedeskVpnService service = this.service;
                // Ends the process when the service is both stopped and OFF, or when it is in
                // ERROR whatever the stopped flag says; a stopped service in any other state is
                // left running.
                if ((service.stopped.get() && service.state == ConnectionState.OFF)
                        || service.state == ConnectionState.ERROR) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }
            case 3: {
                RedeskVpnService service = this.service;
                service.connect(service.currentConfig, true);
                return;
            }
            case 4: {
                RedeskVpnService service = this.service;
                service.disconnect();
                return;
            }
            case 5: {
                // No subscription: stop the tunnel and report the error.
                RedeskVpnService service = this.service;
                service.stopCore();
                // The core is stopped before the state changes, and ERROR and the cleared ping are
                // set before publishState, so the forced publish already carries the error.
                service.state = ConnectionState.ERROR;
                service.pingMs = -1L;
                service.errorMessage = "VPN \u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u043e \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0435 Reelo+";
                service.publishState(true);
                service.stopService();
                return;
            }
            case 6: {
                // Ping through the tunnel; reconnect if it has stalled.
                ConnectionState connected = ConnectionState.CONNECTED;
                RedeskVpnService service = this.service;
                if (!service.stopped.get() && service.state == connected
                        && service.pingInProgress.compareAndSet(false, true)) {
                    try {
                        long delay;
                        CoreController core = service.coreController;
                        // A missing or stopped core counts as a failed measurement of -1, not as
                        // an error, so it leads into the retry and possibly the reconnect path.
                        if (core == null || !core.getIsRunning()) {
                            delay = -1L;
                        } else {
                            try {
                                delay = core.measureDelay("https://www.gstatic.com/generate_204");
                            } catch (Throwable t) {
                                delay = -1L;
                            }
                        }
                        if (delay <= 0L && !service.stopped.get() && service.state == connected) {
                            // One retry after a short pause before treating the tunnel as stalled.
                            try {
                                Thread.sleep(1200L);
                            } catch (InterruptedException e) {
                                return;
                            }
                            // The controller is read again after the pause because it may have
                            // been replaced or cleared while this thread slept.
                            core = service.coreController;
                            if (core == null || !core.getIsRunning()) {
                                delay = -1L;
                            } else {
                                try {
                                    delay = core.measureDelay("https://www.gstatic.com/generate_204");
                                } catch (Throwable t) {
                                    delay = -1L;
                                }
                            }
                        }
                        // Checked again after measuring, since up to 1.2 s of waiting may have
                        // passed. A disconnect in that time must not be overwritten with a ping or
                        // trigger a reconnect.
                        if (!service.stopped.get() && service.state == connected) {
                            if (delay > 0L) {
                                service.pingMs = delay;
                                // A positive delay in ms is stored and published without the
                                // forced flag, and the notification shows it.
                                service.publishState(false);
                                service.updateNotification("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u00b7 " + delay
                                        + " \u043c\u0441");
                            } else {
                                long uptimeMillis = SystemClock.uptimeMillis();
                                // Reconnects are throttled by uptime. With lastReconnectAt at
                                // 100000, a stall at 120000 is ignored (20000 < 25000) and one at
                                // 125000 reconnects. A blank config never triggers a reconnect.
                                if (uptimeMillis - service.lastReconnectAt >= 25000L
                                        && !StringUtils.isBlank(service.currentConfig)) {
                                    // The timestamp is stored before queueing, so a stall seen
                                    // again before the reconnect finishes is throttled as well.
                                    service.lastReconnectAt = uptimeMillis;
                                    Log.w("RedeskVpnService",
                                            "Tunnel stalled after TV wake/network change \u2014 auto-reconnecting");
                                    // Type 7 reconnects with the stored config on connectExecutor,
                                    // leaving the ping thread free.
                                    service.connectExecutor.execute(new VpnTask(service, (byte) 7));
                                }
                            }
                        }
                    } finally {
                        service.pingInProgress.set(false);
                    }
                }
                return;
            }
            case 7: {
                RedeskVpnService service = this.service;
                service.connect(service.currentConfig, true);
                return;
            }
            case 8: {
                RedeskVpnService service = this.service;
                service.disconnect();
                return;
            }
            case 9: {
                // Speed test through the local SOCKS proxy of the tunnel.
                RedeskVpnService service = this.service;
                // Each source below is downloaded over this many parallel streams.
                Integer streams = 3;
                CoreController core = service.coreController;
                int port = service.socksPort;
                String user = service.socksUser;
                String password = service.socksPassword;
                ConnectionState state = service.state;
                ConnectionState connected = ConnectionState.CONNECTED;
                // All of these must hold before anything is measured; otherwise the else branch
                // reports a fixed failure message.
                if (state == connected && core != null && core.getIsRunning() && port > 0
                        && user.length() != 0 && password.length() != 0) {
                    // If a test is already running, this request is dropped with no report of its
                    // own.
                    if (service.speedTestRunning.compareAndSet(false, true)) {
                        // The default Authenticator is process-wide. This one is built from the
                        // tunnel's port and credentials, and the finally block resets it to null
                        // even on failure.
                        Authenticator.setDefault(new ProxyAuthenticator(port, user, password));
                        try {
                            try {
                                long ping;
                                try {
                                    // A fresh latency is taken first. If it is valid and the
                                    // tunnel is still up, it is published like a normal ping. Its
                                    // value, even -1, is also passed to the success report.
                                    ping = core.measureDelay("https://www.gstatic.com/generate_204");
                                } catch (Throwable t) {
                                    ping = -1L;
                                }
                                if (ping > 0L && (service.state == connected && core.getIsRunning())) {
                                    service.pingMs = ping;
                                    service.publishState(false);
                                    service.updateNotification("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u00b7 "
                                            + ping + " \u043c\u0441");
                                }
                                // Every download goes through the local SOCKS listener on the
                                // loopback address, so the traffic runs through the tunnel.
                                Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", port));
                                Pair2[] sources = new Pair2[2];
                                sources[0] = new Pair2("http://cachefly.cachefly.net/100mb.test", streams);
                                sources[1] = new Pair2("https://speed.cloudflare.com/__down?bytes=25000000", streams);
                                // Sources are tried in order and the loop stops at the first one
                                // that yields enough data. The second source is tried only after
                                // the first one falls short.
                                Iterator iterator = ArrayConverter.asList(sources).iterator();
                                String error = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u0437\u043c\u0435\u0440\u0438\u0442\u044c \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c";
                                boolean success = false;
                                while (iterator.hasNext()) {
                                    Pair2 source = (Pair2) iterator.next();
                                    String url = (String) source.first;
                                    int streamCount = ((Number) source.second).intValue();
                                    // Checked before each source, so a tunnel that dropped
                                    // mid-test ends the loop with its own error.
                                    if (service.state != connected || !core.getIsRunning()) {
                                        error = "VPN \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d \u0432\u043e \u0432\u0440\u0435\u043c\u044f \u0437\u0430\u043c\u0435\u0440\u0430";
                                        break;
                                    }
                                    long startNanos = System.nanoTime();
                                    // Counters, the error slot and the finished flag are new for
                                    // each source and shared by the download tasks, the tick task
                                    // and the closer.
                                    AtomicLong totalBytes = new AtomicLong(0L);
                                    AtomicLong steadyBytes = new AtomicLong(0L);
                                    AtomicReference streamError = new AtomicReference<>(null);
                                    AtomicBoolean finished = new AtomicBoolean(false);
                                    // Sized to streamCount and given to every download task, so
                                    // the wait below can end early once the streams are done.
                                    CountDownLatch latch = new CountDownLatch(streamCount);
                                    CopyOnWriteArrayList connections = new CopyOnWriteArrayList<>();
                                    OnSpeedStop closer = new OnSpeedStop(connections, service);
                                    TaskRunnable2 tickTask = new TaskRunnable2(service, finished, core, startNanos,
                                            steadyBytes, totalBytes, closer, (byte) 0);
                                    Thread tickThread = new Thread(tickTask, "RedeskSpeedTick");
                                    // A daemon thread, so a tick thread left running cannot keep
                                    // the process alive.
                                    tickThread.setDaemon(true);
                                    tickThread.start();
                                    ExecutorService pool = Executors.newFixedThreadPool(streamCount,
                                            new SpeedThreadFactory(service, (byte) 0));
                                    try {
                                        for (int i = 0; i < streamCount; i++) {
                                            pool.execute(new SpeedTestTask(finished, url, proxy, connections,
                                                    streamError, latch, service, core, totalBytes, startNanos,
                                                    steadyBytes, closer));
                                        }
                                        // Waits until the latch reaches zero or 7.5 s pass. The
                                        // return value is ignored, so a timeout goes on to the
                                        // same measurement as a full finish.
                                        latch.await(7500L, TimeUnit.MILLISECONDS);
                                        // The finished flag is raised first, then the open
                                        // connections are closed, then the tick thread is
                                        // interrupted. shutdownNow in the finally block interrupts
                                        // any stream thread still running, even when the wait was
                                        // interrupted.
                                        finished.set(true);
                                        closer.getValue();
                                        tickThread.interrupt();
                                    } finally {
                                        pool.shutdownNow();
                                    }
                                    long elapsed = System.nanoTime() - startNanos;
                                    // Clamped to at least 1 ns so the elapsed time is never zero.
                                    if (elapsed < 1L) {
                                        elapsed = 1L;
                                    }
                                    long steady = steadyBytes.get();
                                    long total = totalBytes.get();
                                    // With enough data past the warm-up, measure over the steady part only.
                                    boolean useSteady = steady >= 262144L && elapsed > 950000000L;
                                    long bytes = useSteady ? steady : total;
                                    // The steady window leaves out the first 650 ms. Example:
                                    // 5,000,000 steady bytes over 7.5 s give a window of 6.85 s,
                                    // windowMs 6850, and 5,000,000 × 8 / 6.85 / 1e6 ≈ 5.84 Mbit/s.
                                    // With less than 256 KiB steady, or no more than 0.95 s
                                    // elapsed, total bytes over the whole elapsed time are used.
                                    long window = useSteady ? elapsed - 650000000L : elapsed;
                                    // Below 128 KiB no speed is reported for this source and the
                                    // loop goes on to the next one.
                                    if (bytes >= 131072L) {
                                        long windowMs = window / 1000000L;
                                        double mbps = bytes * 8.0
                                                / ((windowMs < 1L ? 1L : windowMs) / 1000.0) / 1E06;
                                        long elapsedMs = elapsed / 1000000L;
                                        // Success reports the Mbit/s figure, the earlier ping,
                                        // total bytes (not only the steady part) and elapsed ms
                                        // clamped to at least 1.
                                        RedeskVpnService.reportSpeedTest$default(service, true, mbps, ping, total,
                                                elapsedMs < 1L ? 1L : elapsedMs, null, 32);
                                        success = true;
                                        break;
                                    }
                                    // A stream error takes priority; otherwise the message
                                    // includes the total byte count. If every source falls short,
                                    // the last source's message is the one reported.
                                    error = (String) streamError.get();
                                    if (error == null) {
                                        error = "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u043c\u0430\u043b\u043e \u0434\u0430\u043d\u043d\u044b\u0445 ("
                                                + total + " \u0411)";
                                    }
                                }
                                if (!success) {
                                    RedeskVpnService.reportSpeedTest$default(service, false, 0.0, 0L, 0L, 0L, error, 30);
                                }
                            } catch (Throwable t) {
                                String message = t.getMessage();
                                RedeskVpnService.reportSpeedTest$default(service, false, 0.0, 0L, 0L, 0L,
                                        message == null
                                        ? "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0438\u0437\u043c\u0435\u0440\u0438\u0442\u044c \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c"
                                        : message, 30);
                            }
                        } finally {
                            // Clearing the global Authenticator and the running flag here, on
                            // every path, lets the next test start.
                            Authenticator.setDefault(null);
                            service.speedTestRunning.set(false);
                        }
                    }
                } else {
                    RedeskVpnService.reportSpeedTest$default(service, false, 0.0, 0L, 0L, 0L,
                            "\u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0432\u043a\u043b\u044e\u0447\u0438\u0442\u0435 VPN",
                            30);
                }
                return;
            }
            case 10: {
                RedeskVpnService service = this.service;
                service.connect(service.currentConfig, true);
                return;
            }
            default: {
                RedeskVpnService service = this.service;
                service.connect(service.currentConfig, false);
                return;
            }
        }
    }
}
