/*
 * Runs one of two background jobs, chosen by kind, over untyped fields whose meaning changes with
 * that kind. Kind 0 samples a byte counter while the connection stays connected and the core keeps
 * running. It broadcasts speed progress and fires a stop callback once when time or data limits
 * are reached or the connection ends. Every other kind performs a cloud device action, fetches the
 * device list when the action succeeded, and posts both outcomes to the main thread. The running
 * flag is shared with other code, and compareAndSet on it makes the stop callback fire at most
 * once.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import libv2ray.CoreController;

import ru.brivotra.launcher.RedeskVpnService;

public final class TaskRunnable2 implements Runnable {
    public final long startNanos;
    public final Object callback;
    public final Object service;
    public final Object byteCounter;
    public final Object core;
    public final Object byteTotal;
    public final Object running;
    /**
     * 0 selects the speed sampler; every other value selects the cloud action branch.
     */
    public final byte kind;

    public TaskRunnable2(Object service, Object running, Object core, long startNanos, Object byteCounter, Object byteTotal, Object callback, byte kind) {
        this.kind = kind;
        this.service = service;
        this.running = running;
        this.core = core;
        this.startNanos = startNanos;
        this.byteCounter = byteCounter;
        this.byteTotal = byteTotal;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final ConnectionState connectionState = (ConnectionState.CONNECTED);
                final AtomicBoolean running = (AtomicBoolean) this.running;
                final CoreController core = (CoreController) this.core;
                final AtomicLong byteCounter = (AtomicLong) this.byteCounter;
                final AtomicLong byteTotal = (AtomicLong) this.byteTotal;
                final long startNanos = this.startNanos;
                final OnSpeedStop callback = (OnSpeedStop) this.callback;
                final RedeskVpnService data = (RedeskVpnService) this.service;

                try {
                    // Lowers this thread's scheduling priority. A failure is ignored, since
                    // sampling still works at the default priority.
                    android.os.Process.setThreadPriority(10);
                } catch (Throwable ignored) {
                }

                // Time of the last speed computation, used to keep computations at least 220 ms
                // apart.
                long speedSample = System.nanoTime();
                // Reports the measured speed while connected, until enough time or data has passed.
                while (!running.get() && data.state == connectionState && core.getIsRunning()) {
                    // The loop runs only while no one has set the running flag, the state is
                    // CONNECTED and the core reports running.
                    try {
                        Thread.sleep(220L);
                    } catch (InterruptedException interruptedException) {
                        // Interruption leaves the loop and falls through to the check after it.
                        break;
                    }

                    final long nanoTime = System.nanoTime();
                    final long duration = nanoTime - startNanos;

                    // Speed is computed only after 650 ms have elapsed and 220 ms after the
                    // previous sample.
                    if (duration > 650_000_000L && nanoTime - speedSample >= 220_000_000L) {
                        final long totalDataBytes = byteCounter.get();
                        // The first 650 ms are left out of the elapsed time, with a floor of 100
                        // ms. At 900 ms, 250 ms counts. At 700 ms, the 50 ms is raised to 100 ms
                        // so that early samples don't divide by a tiny duration.
                        long durationNanos = duration - 650_000_000L;
                        if (durationNanos < 100_000_000L) {
                            durationNanos = 100_000_000L;
                        }

                        final double seconds = durationNanos / 1.0E9D;
                        // Below 65,536 bytes nothing is broadcast. For example, 2,000,000 bytes
                        // over 0.5 s gives 2e6 × 8 / 0.5 / 1e6 = 32 Mbps.
                        if (totalDataBytes >= 65_536L) {
                            final double mbps = (double) totalDataBytes * 8.0D / seconds / 1.0E6D;
                            final Intent intent = new Intent("ru.redesk.launcher.vpn.EVENT");
                            intent.setPackage(data.getPackageName());
                            intent.putExtra("event", "speed_progress");
                            intent.putExtra("speed_mbps", mbps);
                            data.sendBroadcast(intent);
                        }

                        // The sample time advances even when nothing was broadcast.
                        speedSample = nanoTime;
                    }


                    // Sampling continues until 5,650,000,000 ns have elapsed or byteTotal reaches
                    // 62,914,560.
                    if (duration < 5650000000L && byteTotal.get() < 62914560L) {
                        continue;
                    }

                    // Whichever thread flips the flag first runs the callback, so it never runs
                    // twice.
                    if (running.compareAndSet(false, true)) {
                        callback.invoke();
                    }

                    // Returning here skips the after-loop check, which exists for the other exit
                    // paths.
                    return;
                }


                // The loop ended because the state left CONNECTED, the core stopped, or an
                // interrupt occurred. After an interrupt while still connected and running, no
                // callback fires.
                if (!running.get() && (data.state != connectionState || !core.getIsRunning())) {

                    if (running.compareAndSet(false, true)) {
                        callback.invoke();
                    }
                }


                break;
            }
            default: {
                // In this branch the fields are reread: service holds the account, running the
                // token, core the context, startNanos a request generation, byteCounter the
                // consent check, byteTotal the done callback, and callback the entity acted on.
                final YandexTarget account = (YandexTarget) this.service;
                final YandexCommand token = (YandexCommand) this.running;
                final Context context = (Context) this.core;
                final long generation = this.startNanos;
                final ValueProvider consentChecker = (ValueProvider) this.byteCounter;
                final Function1 actionFactory = (Function1) this.byteTotal;
                final SmartEntity resultCallback = (SmartEntity) this.callback;

                final CloudClient cloudClient = CloudClient.INSTANCE;

                Serializable result;

                // On success, the labelled block is left with result holding the access token.
                // Every failure, including the not-allowed case, ends in the catch, so result
                // becomes a Failure.
                actionCheck: {
                    try {
                        Pair2 action = DeviceJsonUtils.buildActionIfSupported(account, token);
                        String actionPath = (String) action.first;
                        final String deviceId = (String) action.second;

                        String accessToken = CloudClient.getAccessToken(context);
                        result = accessToken;
                        // A generation that no longer equals CloudClient.generation means a newer
                        // request has started, and the action is not sent.
                        if (generation == CloudClient.generation) {

                            if (!AppSettings.isRestricted(context) && (Boolean) consentChecker.getValue()) {

                                final String actionUrl = "https://api.iot.yandex.net/v1.0/" + actionPath;

                                // isActionDone judges the post response against the account and
                                // token; false becomes a RequestException.
                                boolean success = DeviceJsonUtils.isActionDone(CloudClient.httpRequest(actionUrl, accessToken, deviceId), account, token);
                                if (!success) {
                                    throw new RequestException();
                                }

                                break actionCheck;
                            }
                        }
                        // Reached when the generation is stale, the settings are restricted or
                        // consent is refused. It is thrown inside the try so it is wrapped like
                        // any other failure.
                        throw new NotAllowedException();
                    } catch (Throwable t) {
                        result = new Failure(t);
                    }
                }

                Object resultWrapper;
                String accessToken;

                if (!(result instanceof Failure)) {
                    accessToken = (String) result;
                } else {
                    accessToken = null;
                }

                // A newer request has started; the token is no longer used for this one.
                if (accessToken != null && (generation != CloudClient.generation)) {
                    accessToken = null;
                }

                final Result2 devices;

                // Devices are fetched only after a successful, still-current action. A fetch error
                // is wrapped in a Failure inside Result2 instead of propagating, so the
                // main-thread side always receives a value or a failure.
                if (accessToken != null) {
                    try {
                        resultWrapper = CloudClient.fetchDevices(accessToken);
                    } catch (Throwable t) {
                        resultWrapper = new Failure(t);
                    }

                    devices = new Result2(resultWrapper);
                } else {
                    devices = null;
                }


                // The generation travels with both results, along with the factory and callback,
                // to the main thread.
                CloudClient.mainHandler.post(new ResultRunnable(generation, actionFactory, resultCallback, result, devices, context));
                break;
            }
        }

    }
}
