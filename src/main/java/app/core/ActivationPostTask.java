/*
 * Runs one of many small jobs, chosen by the kind byte, so that a single Runnable type can be
 * handed to executors, handlers and UI-thread queues. Each job reads its inputs from payload and
 * extra, and what those two hold depends entirely on kind. The jobs include reporting playback and
 * network state, migration steps, picking a performance tier, a socket accept loop, license
 * revalidation, a sign-out request, loading cached profile data, and several settings and
 * home-feed UI updates. Many jobs finish by posting another task (UiResultTask, BackgroundTask2,
 * StateRefreshTask and others) to a handler, so the work continues on a different thread.
 */
package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import ru.brivotra.launcher.MigrationActivity;
import ru.brivotra.launcher.RedeskApp;
import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.RedeskVpnService;
import ru.brivotra.launcher.SettingsActivity;

/** Runnable that picks one of several small background or UI tasks by {@link #kind}. */
public final class ActivationPostTask implements Runnable {
    /**
     * Picks the branch in run(); any value without its own case falls through to the default
     * settings-focus job.
     */
    public final byte kind;
    /**
     * First input of the chosen job; its runtime type must match the cast in that kind's branch,
     * or run() throws ClassCastException.
     */
    public final Object payload;
    /**
     * Second input of the chosen job, cast per kind just like payload.
     */
    public final Object extra;

    /**
     * Fixes kind at 15 (startup work), storing the cache directory in payload and the context in
     * extra; the app argument is not kept.
     */
    public ActivationPostTask(RedeskApp app, File dir, Context context) {
        this.kind          = (byte) 15;
        this.payload = dir;
        this.extra = context; }

    /**
     * General constructor; the caller must pair kind with payload and extra objects of the types
     * that branch casts to.
     */
    public ActivationPostTask(Object payload, Object extra, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Runs on whatever thread the task was submitted to, and each branch assumes that thread suits
     * its work, since several branches touch views and others do network I/O.
     */
    @Override public final void run() {
        switch (kind) {
            case 0 -> ((StatsContainer) payload).reporter.reportPlaybackMetrics((PlaybackMetrics) extra);
            case 1 -> ((StatsContainer) payload).reporter.reportPlaybackStateEvent((PlaybackStateEvent) extra);
            case 2 -> ((ValueConsumer) payload).accept((TransferEventListener) extra);
            // Computes the support check on the current thread, then hands the boolean to the
            // activity's UI thread wrapped in a UiResultTask of kind 1.
            case 3 -> {
                final Context context = (Context) payload;
                final Activity activity = (MigrationActivity) extra;
                final boolean result = StringUtils.isSupported(context);
                activity.runOnUiThread(new UiResultTask(result, context, activity, (byte) 1));
            }
            case 4 -> {
                final MigrationActivity activity = (MigrationActivity) payload;
                final String oldVersion = (String) extra;
                // Returns early so that a prompt or transfer is never started on an activity that
                // is going away.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                // Clears the transferring flag before either path, so the next step starts from a
                // not-transferring state.
                activity.transferring = false;
                if (oldVersion != null) {
                    activity.showOldVersionPrompt(oldVersion);
                } else {
                    activity.transfer();
                }
            }
            // Subscribes to connectivity broadcasts; the receiver is built with kind 2 and keeps
            // the reporter as its target, which the network-type job below reads back.
            case 5 -> {
                final NetworkStateReporter reporter = (NetworkStateReporter) payload;
                final Context context = (Context) extra;
                final IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(new LauncherEventReceiver(reporter, (byte) 2), filter);
            }
            // Maps the active network to a small integer code and passes it to the reporter.
            case 6 -> {
                final LauncherEventReceiver receiver = (LauncherEventReceiver) payload;
                final Context context = (Context) extra;
                final NetworkStateReporter reporter = (NetworkStateReporter) receiver.target;
                // Stays 0 if there is no connectivity service, or if reading the active network
                // throws SecurityException, so 0 means undetermined.
                int type = 0;
                final ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo active = null;
                    boolean readable = true;
                    try {
                        active = cm.getActiveNetworkInfo();
                    } catch (SecurityException ignored) {
                        readable = false;
                    }
                    if (readable) {
                        // No active network, or one that is not connected, reports 1.
                        if (active == null || !active.isConnected()) {
                            type = 1;
                        } else {
                            switch (active.getType()) {
                                case ConnectivityManager.TYPE_WIFI:
                                    type = 2; break;
                                case ConnectivityManager.TYPE_MOBILE:
                                case ConnectivityManager.TYPE_MOBILE_DUN:
                                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                    // For mobile transports the radio subtype picks the code: GPRS
                                    // and EDGE give 3, the listed UMTS, CDMA, EVDO and HSPA
                                    // families give 4, LTE gives 5, IWLAN is treated as Wi-Fi (2),
                                    // and NR gives 9.
                                    switch (active.getSubtype()) {
                                        case TelephonyManager.NETWORK_TYPE_GPRS:
                                        case TelephonyManager.NETWORK_TYPE_EDGE:
                                            type = 3; break;
                                        case TelephonyManager.NETWORK_TYPE_UMTS:
                                        case TelephonyManager.NETWORK_TYPE_CDMA:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        case TelephonyManager.NETWORK_TYPE_HSPA:
                                        case TelephonyManager.NETWORK_TYPE_IDEN:
                                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                            type = 4; break;
                                        case TelephonyManager.NETWORK_TYPE_LTE:
                                            type = 5; break;
                                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                                            type = 2; break;
                                        case TelephonyManager.NETWORK_TYPE_NR:
                                            // NR maps to 9 only on API 29 and above; on older
                                            // releases it reports 0.
                                            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                            break;
                                        default:
                                            // A mobile subtype not listed above reports 6.
                                            type = 6; break;
                                    }
                                    break;
                                // WiMAX also yields 5, so on API 31+ it takes the
                                // telephony-callback path as well.
                                case ConnectivityManager.TYPE_WIMAX:
                                    type = 5; break;
                                case ConnectivityManager.TYPE_ETHERNET:
                                    type = 7; break;
                                // Any other transport type reports 8.
                                default:
                                    type = 8; break;
                            }
                        }
                    }
                }

                // On API 31+ an LTE result is refined through a telephony callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == 5) {
                    try {
                        final TelephonyManager manager =
                                (TelephonyManager) context.getSystemService(
                                        Context.TELEPHONY_SERVICE);
                        // The callback holds the reporter, so any report made through this path
                        // goes to the same reporter.
                        final TelephonyStateCallback callback = new TelephonyStateCallback(reporter);
                        manager.registerTelephonyCallback(reporter.executor, callback);
                        manager.unregisterTelephonyCallback(callback);
                    } catch (final RuntimeException e) {
                        // If obtaining the service or registering fails at runtime, 5 is reported
                        // directly so the reporter still gets a value.
                        reporter.report(5);
                    }
                } else {
                    // All other codes, and every code below API 31, are reported straight away.
                    reporter.report(type);
                }
            }
            // Caches the wallpaper's full-size file under its id.
            case 7 -> {
                final Context context = (Context) payload;
                final OnlineWallpaper wallpaper = (OnlineWallpaper) extra;
                OnlineWallpapers.cacheFile(context, wallpaper.wallpaperId, wallpaper.fullUrl);
            }
            // Delivers the list as is, with the flag set to false.
            case 8 -> {
                final BiAction callback = (BiAction) payload;
                final List ok = (List) extra;
                callback.onResult(ok, false); }
            case 9 -> {
                final BiAction callback = (BiAction) payload;
                final Pair2 ok = (Pair2) extra;
                // A null result, or a result whose items are null, becomes the shared empty list,
                // so the callback always gets a non-null list with the flag true.
                final List fonts = ok != null ? (List) ok.second : null;
                callback.onResult(fonts != null ? fonts : EmptyList.INSTANCE, true); }
            case 10 -> {
                final MigrationCallback callback = (MigrationCallback) payload;
                final MigrationStatus status = (MigrationStatus) extra;
                callback.apply(status); }
            // Asks a content provider to release the home role, but only when all four checks
            // pass, and posts the outcome through the migration handler.
            case 11 -> {
                final Context context = (Context) payload;
                final MigrationResultCallback callback = (MigrationResultCallback) extra;
                final LauncherMigration migration = LauncherMigration.INSTANCE;
                Object value;
                try {
                    boolean released = false;
                    // The call is made only if no migration is needed, the stored state is not
                    // "fresh", home need not be kept, and no migration status is resolved yet;
                    // otherwise released stays false.
                    if (!migration.needsMigration(context)
                            && !migration.readState(context).equals("fresh")
                            && !DialogFactory.shouldKeepRunning(context)
                            && LauncherMigration.resolveMigrationStatus(context) == null) {
                        final ContentResolver resolver = context.getContentResolver();
                        final Uri uri = (Uri) LauncherMigration.migrationUri.getValue();
                        final BaseBundle response = resolver.call(uri, "releaseHome", null, null);
                        // A null response bundle counts as not released.
                        released = response != null && response.getBoolean("released");
                    }
                    value = released;
                } catch (Throwable t) {
                    // Any failure, including one thrown by the checks, is caught here, so the
                    // callback is still invoked.
                    value = new Failure(t);
                }
                // A failure collapses to false, so the UI task always receives a plain boolean.
                final boolean success = (boolean) (value instanceof Failure ? false : value);
                final Handler handler = (Handler) LauncherMigration.authorityLazy.getValue();
                handler.post(new UiResultTask(success, context, callback, (byte) 2));
            }
            // Turns a set of timing samples into a performance tier and stores it, moving down at
            // once but moving up only in limited steps.
            case 12 -> {
                final int[] runs = (int[]) payload;
                final Context context = (Context) extra;
                // Sorts the caller's array in place; the array must be non-empty, or the median
                // read below throws.
                if (runs.length > 1) {
                    Arrays.sort(runs);
                }
                // Takes the middle element after sorting, the upper middle for even lengths; for
                // example, [50, 30, 40] sorts to [30, 40, 50] and the median is 40.
                final int medianMs = runs[runs.length / 2];
                final String device = LauncherModelProvider.detectDeviceTier(context);
                // The stored tier falls back to the detected device tier when the key is absent or
                // holds null.
                String current = context.getApplicationContext()
                        .getSharedPreferences("perf_tier", 0)
                        .getString("autoTier", device);
                if (current == null) {
                    current = device;
                }
                final String achieved;
                // Bands below 34 ms and below 60 ms; a median of 40 ms yields "balanced".
                if (medianMs < 34) {
                    achieved = "full";
                } else if (medianMs < 60) {
                    achieved = "balanced";
                } else {
                    achieved = "potato";
                }
                final String proposed;
                if (LauncherModelProvider.tierRank(achieved) < LauncherModelProvider.tierRank(current)) {
                    // Слабее текущего — спускаем тир.
                    proposed = achieved;
                } else if (LauncherModelProvider.tierRank(achieved) > LauncherModelProvider.tierRank(current)) {
                    // Замер лучше текущего тира — поднимаем постепенно.
                    if (current.equals("potato")) {
                        // From "potato", one upgrade moves only to "balanced", and only when the
                        // median is under 45 ms; with 40 ms the proposal is "balanced".
                        proposed = medianMs < 45 ? "balanced" : "potato";
                    } else if (!current.equals("balanced") || medianMs < 26) {
                        // From "balanced", "full" needs a median under 26 ms; any other current
                        // tier that ranks below the achieved one goes straight to "full".
                        proposed = "full";
                    } else {
                        proposed = "balanced";
                    }
                } else {
                    // An equal rank keeps the current tier.
                    proposed = current;
                }
                // Clamp to the static ceiling (never exceed what this hardware supports)
                final String clamped =
                        LauncherModelProvider.tierRank(proposed) <= LauncherModelProvider.tierRank(device)
                                ? proposed
                                : device;
                // Stores both the clamped tier and the median, on the application context so the
                // same preferences file is used whatever context was passed.
                context.getApplicationContext()
                        .getSharedPreferences("perf_tier", 0)
                        .edit()
                        .putString("autoTier", clamped)
                        .putInt("medianMs", medianMs)
                        .apply();
                // Drop the cached tier so it is read again.
                LauncherModelProvider.perfTier = null;
            }
            // Accept loop for the companion server; it serves this socket only while that socket
            // is still the server's current one.
            case 13 -> {
                final Context context = (Context) payload;
                final ServerSocket socket = (ServerSocket) extra;
                try {
                    // Lowers the thread to background priority; a failure here is ignored so the
                    // loop still runs.
                    android.os.Process.setThreadPriority(10);
                } catch (final Throwable ignored) {}
                // Ends once the socket is closed or the server has swapped in a different socket,
                // so an old loop does not keep running next to a new one.
                while (!socket.isClosed() && CompanionServer.serverSocket == socket) {
                    final Socket client;
                    try {
                        client = socket.accept();
                    } catch (final Throwable t) {
                        // Accept errors exit only when the socket has been closed or replaced;
                        // otherwise the loop retries.
                        if (socket.isClosed() || CompanionServer.serverSocket != socket) return;
                        continue;
                    }
                    // Each client connection is handled on the server executor, so accept() is
                    // called again right away.
                    CompanionServer.executor.execute(new SocketTask(context, client, (byte) 1));
                }
            }
            case 14 -> ((PlaybackHandler) payload).handlePlayback((Timed) extra);
            // Startup work; each step has its own catch, so a failure in one step does not skip
            // the steps after it.
            case 15 -> {
                final File dir = (File) payload;
                final Context context = (Context) extra;
                try { RedeskGuard.INSTANCE.preloadChecks(context); } catch (Throwable t) {}
                try {
                    final Context app = context.getApplicationContext();
                    ActivationManager.verifyActivation(app);
                } catch (Throwable t) {}
                try { ActivationCache.INSTANCE.registerListeners(context); } catch (Throwable t) {}
                // Installs a 16 MiB (16 × 1024 × 1024 bytes) HTTP response cache in the given
                // directory only when none is installed yet, so repeated runs never replace an
                // existing cache.
                try { if (HttpResponseCache.getInstalled() == null)
                { HttpResponseCache.install(dir, 16L * 1024 * 1024 ); } } catch (Throwable t) {} }
            // Runs the same first two startup checks, then notifies the optional callback on the
            // main handler.
            case 16 -> {
                final ConsentCheck callback = (ConsentCheck) payload;
                final Context context = (Context) extra;
                try { RedeskGuard.INSTANCE.preloadChecks(context); } catch (Throwable t) {}
                try {
                    final Context app = context.getApplicationContext();
                    ActivationManager.verifyActivation(app);
                } catch (Throwable t) {}
                // A null callback only skips the notification; the checks above still run.
                if (callback != null) {
                    SyncScheduler.mainHandler.post(new BackgroundTask6(callback, (byte) 1));
                }
            }
            // Wraps the speed-test result in a successful Result for the factory.
            case 17 -> {
                final ResultCallback2 factory = (ResultCallback2) payload;
                final SpeedTestResult result = (SpeedTestResult) extra;
                factory.invoke(new Result2(result));
            }
            // Turns the message into an IllegalStateException inside a failed Result, so the
            // handler gets both outcomes through the same invoke call.
            case 18 -> {
                final ResultCallback2 factory = (ResultCallback2) payload;
                final String msg = (String) extra;
                final Failure failure = new Failure(new IllegalStateException(msg));
                factory.invoke(new Result2(failure));
            }
            // Handles a dropped VPN connection that was reported for a given session token.
            case 19 -> {
                final RedeskVpnService service = (RedeskVpnService) payload;
                final Holder myToken = (Holder) extra;
                // Проверяем, что это всё ещё актуальная сессия
                if (service.session == myToken.value || service.session == null) {
                    service.stopVpn();
                    RedeskVpnService.setStateWithDefaults(service, ConnectionState.ERROR,
                            "Соединение VPN прервано", false, 8);
                    service.cleanup();
                }
            }
            // Revalidates the stored activation; an APK that fails the validity check deactivates
            // at once and runs the invalid-license action.
            case 20 -> {
                final Context ctx = (Context) payload;
                final MenuAction onInvalid = (MenuAction) extra;
                final RedeskGuard guard = RedeskGuard.INSTANCE;
                if (!guard.isApkValid(ctx)) {
                    ActivationManager.deactivate(ctx);
                    onInvalid.execute();
                } else {
                    // Reads the activation preferences from the application context.
                    final SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(
                            "reelo_activation", 0);

                    // An absent or null token becomes empty, and an empty token skips revalidation
                    // entirely.
                    String token = prefs.getString("token", "");
                    if (token == null) {
                        token = "";
                    }
                    final int len = token.length();
                    if (len != 0) {
                        // Читаем данные сессии
                        final String ticket = prefs.getString("ticket", "");
                        // A session counts only when both ticket and sig are non-blank.
                        boolean hasSession = ticket != null && !TextUtils2.isBlank(ticket);
                        if (hasSession) {
                            final String sig = prefs.getString("sig", "");
                            hasSession = sig != null && !TextUtils2.isBlank(sig);
                        }
                        // Only tokens with the "rsk_" prefix, compared case-sensitively, can rely
                        // on a cached session.
                        final boolean isKey = StringUtilsKt.startsWith(token, "rsk_", false);
                        final long verifiedAtMs = prefs.getLong("verifiedAtMs", 0L);
                        // Age is measured against the time returned by trustedTimeMs rather than
                        // the local clock.
                        final long nonce = ActivationManager.trustedTimeMs(ctx);
                        // A negative age, meaning the stored time lies in the future, also forces
                        // a recheck; for example, verifiedAtMs 1,000 and now 86,401,000 gives an
                        // age of 86,400,000 (24 hours), which is at the limit and so triggers a
                        // request.
                        final long age = nonce - verifiedAtMs;

                        // Перепроверяем лицензию, если нет свежей подтверждённой сессии
                        if (!isKey || !hasSession || 0L > age ||
                                age >= 86_400_000L || !ActivationManager.verifyActivation(ctx)) {
                            // The license request runs only when one of the five conditions above
                            // holds, so a fresh, verified session makes no request.
                            final IconSet r = ActivationManager.activate(ctx, token);
                            final String newSig      = r.signature;
                            final String newTicket   = r.ticket;
                            final boolean isValid    = r.reachable;

                            if (isValid) {
                                final boolean hasSession2 = r.active;
                                // A valid result without an issued session, or with a blank ticket
                                // or sig, takes the deactivate branch.
                                if (hasSession2 && !TextUtils2.isBlank(newTicket) && !TextUtils2.isBlank(newSig)) {
                                    // Сессия обновлена — сохраняем
                                    final String emailOrBlank = r.token;
                                    // The account key falls back to the token when the response
                                    // gives a blank one.
                                    final String accountKeyVal = TextUtils2.isBlank(emailOrBlank) ? token : emailOrBlank;
                                    final boolean isUnlimited = r.leaveLegacyToken;
                                    // The raw token is stored only when the response asks to keep
                                    // it; otherwise an empty string is saved.
                                    final String rawToken = isUnlimited ? token : "";
                                    ActivationManager.activate(ctx, accountKeyVal, r.until, newTicket, newSig, r.graceUntil, rawToken);
                                } else {
                                    // Лицензия невалидна — отзываем
                                    ActivationManager.deactivate(ctx);
                                    onInvalid.execute();
                                }
                            }
                            // Иначе состояние активации не меняется
                        }
                    }
                }
            }
            // Posts a sign-out request carrying the key and device id; every error is swallowed,
            // so the caller never sees a failure.
            case 21 -> {
                final String apiKey = (String) payload;
                final String deviceId = (String) extra;
                try {
                    final URLConnection rawConn =
                            new URL("https://nimbo.example/launcher/sign-out").openConnection();
                    final HttpURLConnection conn = (HttpURLConnection) rawConn;
                    // The pinned socket factory is set before any connection is opened, and
                    // applies only to HTTPS connections.
                    if (conn instanceof HttpsURLConnection) {
                        final HttpsURLConnection https = (HttpsURLConnection) conn;
                        RedeskGuard.applyPinnedSocketFactory(https);
                    }

                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        // Connect and read each time out after 8 seconds.
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        // Sends the key as a Bearer token.
                        conn.setRequestProperty("Authorization", "Bearer ".concat(apiKey));
                        conn.setRequestProperty("X-Redesk-Device", deviceId);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        conn.setRequestProperty("Accept",       "application/json");
                        conn.setRequestProperty("User-Agent", "NimboAndroidTV Redesk");

                        try {
                            // Writes a fixed JSON body as UTF-8.
                            final OutputStream out = conn.getOutputStream();
                            final OutputStreamWriter writer = new OutputStreamWriter(out, Charsets.UTF_8);
                            try {
                                // Пустое тело — ключ передаётся в Authorization.
                                writer.write("{}");
                            } catch (Throwable t) {
                                // Closes the writer with the original error attached, then
                                // rethrows it, so the stream does not stay open.
                                CloseUtils.closeSuppressed(writer, t);
                                throw t;
                            }
                            // The body must be closed before the response code is read, because
                            // reading the code is what sends the request and waits for the reply.
                            writer.close();

                            conn.getResponseCode();

                            // Server certificates are checked after the response arrives; a
                            // failure there is swallowed along with everything else.
                            if (conn instanceof HttpsURLConnection) {
                                final HttpsURLConnection verifyConn = (HttpsURLConnection) conn;
                                RedeskGuard.INSTANCE.verifyServerCertificates(verifyConn);
                            }
                        } finally {
                            // Disconnects on every path, including a failed write.
                            conn.disconnect();
                        }
                    } catch (final Throwable ignored) {}
                } catch (final Throwable ignored) {}
            }
            // Loads the cached cloud snapshot and the avatar once per generation, and asks the UI
            // to refresh only if something useful appeared.
            case 22 -> {
                final Context context = (Context) payload;
                final AudioSinkOwner reg = (AudioSinkOwner) extra;
                boolean cloudChanged = false;
                try {
                    // JSON parsing runs outside the lock; a blank cache, or a parse that returns
                    // null, yields an empty CloudData.
                    if (HubCache.snapshot == null) {
                        final Handler handler = HubCache.mainHandler;
                        final String json = HubCache.readCachedJson(context);
                        final CloudData loaded;
                        if (!TextUtils2.isBlank(json)) {
                            final CloudData parsed = HubCache.parseSnapshot(context, json);
                            loaded = parsed != null ? parsed : new CloudData();
                        } else {
                            loaded = new CloudData();
                        }
                        synchronized (HubCache.lock) {
                            // Publishes the snapshot only if no other load set it first and reg is
                            // still the current generation, so a stale load cannot overwrite newer
                            // state.
                            if (HubCache.snapshot == null && reg == HubCache.generation) {
                                HubCache.snapshot = loaded;
                                // Counts as a change only when the loaded data has a profile or
                                // has content.
                                cloudChanged = loaded.profile != null || loaded.hasContent();
                            }
                        }
                    }
                    // The avatar is fetched only for the current generation, and only while it is
                    // not yet marked loaded.
                    if (reg == HubCache.generation && !HubCache.avatarLoaded) {
                        final Handler handler = HubCache.mainHandler;
                        final Bitmap bmp = HubCache.getAvatar(context);
                        if (bmp != null) cloudChanged = true;
                    }
                } finally {
                    // Clears the loading flag on every path, even when an exception escapes, so a
                    // later load can start.
                    HubCache.loading.set(false);
                    // A refresh task of kind 8 is posted only after a real change.
                    if (cloudChanged) {
                        final Handler handler = HubCache.mainHandler;
                        handler.post(new DispatchTask4((byte) 8));
                    }
                }
            }
            // Centres the selected chip in the horizontal scroller.
            case 23 -> {
                final TextView findOnly = (TextView) payload;
                final ReeloView feedView = (ReeloView) extra;
                // Если это всё ещё тот чип, что выбран в ленте, — центрируем его в прокрутке.
                if (findOnly.getParent() == feedView.railChipsLayout
                        && findOnly.isSelected()
                        && !feedView.railChipsLayout.hasFocus()) {
                    final HorizontalScrollView scroll = feedView.chipScroller;
                    // Scrolls so the chip's centre lands mid-viewport: left 300, right 500 and
                    // width 400 give (800 − 400) / 2 = 200, showing 200 to 600 with the chip
                    // centred at 400.
                    final int shift = (findOnly.getLeft() + findOnly.getRight() - scroll.getWidth()) / 2;
                    scroll.scrollTo(shift, 0);
                }
            }
            // Handles a fired long press by opening the current feed item.
            case 24 -> {
                final FocusFrameLayout focusFrameLayout = (FocusFrameLayout) payload;
                final ReeloView feedView = (ReeloView) extra;
                // Marks the long press as fired before opening the item.
                focusFrameLayout.longPressFired = true;

                // Lays out any pending cards at the current scroll offset first, so the item that
                // gets opened matches the current layout.
                if (feedView.layoutPending) {
                    feedView.layoutPending = false;
                    feedView.layoutCards(feedView.scrollPosition);
                }
                feedView.openCurrentItem();
            }
            // Loads app icons and posts them to the UI only when there is something to show.
            case 25 -> {
                final SettingsActivity activity = (SettingsActivity) payload;
                final AppIconLoader loader = (AppIconLoader) extra;
                Object loaderResult;
                try {
                    loaderResult = loader.loadCachedApps();
                } catch (Throwable t) {
                    loaderResult = new Failure(t);
                }
                // A failed load becomes the empty list, so nothing is posted on error.
                final List ok = (List) (loaderResult instanceof Failure
                        ? EmptyList.INSTANCE : loaderResult);
                if (!ok.isEmpty()) {
                    activity.mainHandler.post(new BackgroundTask2(activity, ok, (byte) 0));
                }
            }
            // Refreshes the settings screen after a VPN state change.
            case 26 -> {
                final VpnSnapshot snapshot = (VpnSnapshot) payload;
                final SettingsActivity activity = (SettingsActivity) extra;
                // A disconnected snapshot clears the pending icon pack.
                if (!snapshot.isConnected()) {
                    activity.pendingIconPack = "";
                }
                // Only the tv, vpn, addons and root sections react; the section is the top of the
                // navigation stack.
                final String section = (String) ListUtils.lastOf(activity.navStack);
                if (!activity.isDestroyed() && ListUtils.contains(
                        ArrayUtils2.asList(new String[]{"tv", "vpn", "addons", "root"}), section)) {
                    final ConnectionState state = snapshot.state;
                    // The key joins section, state and error, for example "vpn|CONNECTED|null",
                    // and a full re-render happens only when it differs from the last one.
                    final String cacheKey = section + "|" + state + "|" + snapshot.error;
                    if (!cacheKey.equals(activity.cacheKey)) {
                        activity.cacheKey = cacheKey;
                        activity.showSection();
                    } else {
                        // Same key: the footer and hint text are updated in place instead of
                        // rebuilding the section.
                        final String statusText = "vpn";
                        final Handler handler = SyncScheduler.mainHandler;
                        String statusDotColor = SyncScheduler.getStatusText(activity);
                        final TextView avatar = activity.footerView;
                        if (avatar != null) {
                            // In the vpn section, while neither connected nor connecting, the
                            // footer shows a fixed prompt instead of the status text.
                            if (StringUtils.matches(section, statusText) && !snapshot.isConnected() && !snapshot.isConnecting()) {
                                statusDotColor = "Подключение в один клик по подписке Nimbo+";
                            }
                            avatar.setText(statusDotColor);
                        }
                        // Hint for the VPN row: the measured ping when connected,
                        // "—" while there is no value yet.
                        if (StringUtils.matches(section, statusText) && !activity.hintShown) {
                            // Updated only while the hint has not been shown.
                            final TextView tile = activity.hintView2;
                            if (tile != null) {
                                final String statusText2;
                                final long latency;
                                // A positive latency shows its value, for example 42 followed by
                                // the millisecond suffix; a connected state with no positive value
                                // shows a dash.
                                if (snapshot.isConnected() && (latency = snapshot.latencyMs) > 0L) {
                                    statusText2 = latency + " мс";
                                } else {
                                    statusText2 = snapshot.isConnected() ? "—" : "Включите VPN";
                                }
                                tile.setText(statusText2);
                            }
                        }
                    }
                }
            }
            // Applies the scroll margin for the given scroll view.
            case 27 -> {
                final SettingsActivity activity = (SettingsActivity) payload;
                final SettingsScrollView scroll = (SettingsScrollView) extra;
                activity.applyScrollMargin(scroll);
            }
            // Runs a settings action and, if it changed something while news is enabled, refreshes
            // the headline.
            case 28 -> {
                final SettingsActionTask action = (SettingsActionTask) payload;
                final SettingsActivity activity = (SettingsActivity) extra;
                // The action's result must be a Boolean, or this unboxing cast throws.
                final boolean changed = (boolean) action.execute();
                if (changed && activity.getPrefs().getBoolean("showNews", false)) {
                    final String h = NewsRepository.pickRotatingHeadline(activity);
                    // An empty headline is replaced with a fixed failure message.
                    activity.accessStatus = h.length() == 0 ? "Не удалось загрузить ленту" : h;
                    final Object lastOf = ListUtils.lastOf(activity.navStack);
                    // Re-renders only when the news section is on top of the navigation stack.
                    if (StringUtils.matches(lastOf, "news")) {
                        activity.showSection();
                    }
                }
            }
            // Handles every kind without its own case: restores focus inside the settings list.
            default -> {
                final SettingsActivity activity = (SettingsActivity) payload;
                LinearLayout mark = (LinearLayout) extra;
                // Focus moves only while this container is still the activity's list and has no
                // focus yet, and only when a view is found for it.
                if (activity.listContainer == mark && !mark.hasFocus()) {
                    final View view = SettingsActivity.previewBitmap(mark);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }
    }
}
