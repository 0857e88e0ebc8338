/*
 * Runs one download worker of a throughput test. It opens the URL through the given proxy, reads
 * the body in 64 KiB blocks and adds each block to counters that all workers share. Reading stops
 * at end of stream, when the shared cancel flag is set, when the service leaves CONNECTED or when
 * the core controller stops running. The first worker to pass the time or size limit sets that
 * flag itself and fires the stop callback. The first failure message across workers is kept in
 * errorMessage, and doneLatch is counted down on every exit path.
 */
package app.core;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import libv2ray.CoreController;

import ru.brivotra.launcher.RedeskVpnService;

public final class SpeedTestTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final String url;
    public final Proxy proxy;
    public final CopyOnWriteArrayList activeConnections;
    public final AtomicReference errorMessage;
    public final CountDownLatch doneLatch;
    public final RedeskVpnService service;
    public final CoreController coreController;
    public final AtomicLong bytesRead;
    public final long startNanos;
    public final AtomicLong bytesInWindow;
    public final OnSpeedStop callback;

    public SpeedTestTask(AtomicBoolean cancelled, String url, Proxy proxy, CopyOnWriteArrayList activeConnections,
                  AtomicReference errorMessage, CountDownLatch doneLatch, RedeskVpnService service,
                  CoreController coreController, AtomicLong bytesRead, long startNanos,
                  AtomicLong bytesInWindow, OnSpeedStop callback) {
        this.cancelled = cancelled;
        this.url = url;
        this.proxy = proxy;
        this.activeConnections = activeConnections;
        this.errorMessage = errorMessage;
        this.doneLatch = doneLatch;
        this.service = service;
        this.coreController = coreController;
        this.bytesRead = bytesRead;
        this.startNanos = startNanos;
        this.bytesInWindow = bytesInWindow;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AtomicBoolean cancelled = this.cancelled;
        String url = this.url;
        Proxy proxy = this.proxy;
        CopyOnWriteArrayList activeConnections = this.activeConnections;
        AtomicReference errorMessage = this.errorMessage;
        CountDownLatch doneLatch = this.doneLatch;
        RedeskVpnService service = this.service;
        CoreController coreController = this.coreController;
        AtomicLong bytesRead = this.bytesRead;
        long startNanos = this.startNanos;
        AtomicLong bytesInWindow = this.bytesInWindow;
        OnSpeedStop callback = this.callback;
        HttpURLConnection connection = null;
        try {
            // A task that starts after cancellation opens nothing and only counts down the latch.
            if (!cancelled.get()) {
                try {
                    HttpURLConnection opened = (HttpURLConnection) new URL(url).openConnection(proxy);
                    // Five-second connect and read timeouts bound how long a stalled worker can
                    // hold back the latch.
                    opened.setConnectTimeout(5000);
                    opened.setReadTimeout(5000);
                    opened.setUseCaches(false);
                    opened.setRequestProperty("User-Agent", "Redesk-SpeedTest/2.0");
                    connection = opened;
                    // The connection is listed before the blocking response call so other holders
                    // of the list can reach it during that call; the finally block removes it
                    // again.
                    activeConnections.add(connection);
                    if (!cancelled.get()) {
                        int code = connection.getResponseCode();
                        // Any status outside 200..299 becomes an exception with a message such as
                        // "HTTP 503", which the outer catch records as the error.
                        if (!(200 <= code && 299 >= code)) {
                            String cycle = "HTTP " + code;
                            throw new IllegalStateException(cycle.toString());
                        }

                        byte[] buffer = new byte[65536];
                        InputStream stream = connection.getInputStream();
                        Throwable failure = null;

                        try {
                            while (true) {
                                // A block is read only while the test is live. Once any of these
                                // checks fails, the loop falls through to the break without
                                // counting more bytes.
                                if (!cancelled.get() && service.state == ConnectionState.CONNECTED && coreController.getIsRunning()) {
                                    int n = stream.read(buffer);
                                    if (n <= 0) {
                                        break;
                                    }

                                    long now = System.nanoTime();
                                    // bytesRead is the total across all workers, so the limits
                                    // below apply to the combined download, not to this connection
                                    // alone.
                                    long total = bytesRead.addAndGet((long) n);
                                    long elapsed = now - startNanos;

                                    // bytes after the warm-up period count towards the measured speed
                                    if (elapsed >= 650_000_000L) {
                                        bytesInWindow.addAndGet((long) n);
                                    }

                                    // Reading continues while less than 5.65 s have passed since
                                    // the shared start (650 ms warm-up plus a 5 s window) and
                                    // fewer than 62,914,560 bytes, which is 60 × 1024 × 1024, have
                                    // been read. For example, at 3 s with 63,000,000 bytes in
                                    // total the size limit is hit and the test stops early.
                                    if (elapsed < 5_650_000_000L && total < 62_914_560L) {
                                        continue;
                                    }

                                    // compareAndSet lets only the first worker that reaches a
                                    // limit fire onStop; the others find the flag already set and
                                    // just stop.
                                    if (cancelled.compareAndSet(false, true)) {
                                        callback.provide();
                                    }
                                }

                                break;
                            }
                        } catch (Throwable t) {
                            failure = t;
                            throw t;
                        } finally {
                            CloseableUtils.closeQuietly(stream, failure);
                        }
                    }
                } catch (Throwable e) {
                    // Errors after cancellation are dropped, because stopping the test can break
                    // reads that are still in progress.
                    if (!cancelled.get()) {
                        String msg = e.getMessage();
                        if (msg == null) {
                            msg = "Ошибка соединения";
                        }

                        String value;

                        // Stores this message only if none is recorded yet. When another worker
                        // has already stored one, the loop exits and that first message is kept.
                        while (true) {
                            if (errorMessage.compareAndSet(null, msg)) {
                                break;
                            }

                            value = (String) errorMessage.get();
                            if (value != null) {
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            if (connection != null) {
                activeConnections.remove(connection);

                try {
                    // Exceptions from disconnect are swallowed so that the latch below is still
                    // counted down.
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }

            // Counted down once per task on every path, so a thread awaiting the latch sees each
            // worker finish, even after a failure.
            doneLatch.countDown();
        }
    }
}
