/*
 * The launcher's VPN: a foreground VpnService driven by intents from SyncScheduler (CONNECT,
 * DISCONNECT, PING, QUERY_STATE, WAKE_CHECK, SPEED_TEST). CONNECT checks the subscription and
 * RedeskGuard's VPN environment check, fetches the account's profile (encrypted; RedeskGuard
 * derives its key), builds the core's config with SyncScheduler.buildXrayConfig, opens the tunnel
 * with the split-tunnel app lists and starts the core. Every state change goes out as an EVENT
 * broadcast that SyncScheduler's receiver turns into the UI state. Pings, reconnects and the
 * speed test run as VpnTasks on the two executors.
 */
package ru.brivotra.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import app.core.ConnectionState;
import app.core.GeoAssets;
import app.core.LauncherEventReceiver;
import app.core.PriorityRunnable;
import app.core.StringUtils;
import app.core.SyncScheduler;
import app.core.VpnNetworkCallback;
import app.core.VpnProfile;
import app.core.VpnTask;
import libv2ray.CoreController;

/**
 * A started service whose flags, state and proxy fields are volatile or atomic because the two
 * executor threads and the main thread all read and write them; connect and stopCore are
 * synchronized on the instance, so replacing the tunnel and tearing it down never interleave.
 */
public final class RedeskVpnService extends VpnService {
    /**
     * onStartCommand matches these strings exactly; ACTION_QUERY_STATE has no case of its own and
     * is served by the default branch, as is any unknown action.
     */
    public static final String ACTION_CONNECT = "ru.redesk.launcher.vpn.CONNECT";
    public static final String ACTION_DISCONNECT = "ru.redesk.launcher.vpn.DISCONNECT";
    public static final String ACTION_PING = "ru.redesk.launcher.vpn.PING";
    public static final String ACTION_QUERY_STATE = "ru.redesk.launcher.vpn.QUERY_STATE";
    public static final String ACTION_WAKE_CHECK = "ru.redesk.launcher.vpn.WAKE_CHECK";
    public static final String ACTION_SPEED_TEST = "ru.redesk.launcher.vpn.SPEED_TEST";
    /**
     * The only outgoing action; sendEvent limits every event broadcast to this app's own package.
     */
    public static final String ACTION_EVENT = "ru.redesk.launcher.vpn.EVENT";
    /** Where the account's VPN profile is fetched (the same service as the VPN device list). */
    public static final String PROFILE_URL = "https://vendor.example/launcher/vpn";
    /**
     * One id is shared by startForeground and updateNotification, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    public static final String CHANNEL_ID = "redesk_vpn";
    public static final int NOTIFICATION_ID = 4121;

    /**
     * Runs reconnectCheck and reconnectTask on the main thread; stopService removes both from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread means connect attempts and disconnects run strictly in submission order: a
     * DISCONNECT sent during a CONNECT waits until start has returned.
     */
    public final ExecutorService connectExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(new PriorityRunnable(runnable, (byte) 2), "RedeskVpnConnect"));
    /**
     * Pings and the speed test get their own thread, so a slow measurement never holds up connect
     * or disconnect work.
     */
    public final ExecutorService pingExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(new PriorityRunnable(runnable, (byte) 4), "RedeskVpnPing"));

    /** Set once the user (or a refusal) stopped the VPN; queued work then does nothing. */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Set on the main thread as soon as DISCONNECT arrives, before the queued teardown runs; a new
     * CONNECT clears it.
     */
    public final AtomicBoolean stopping = new AtomicBoolean(false);
    /** True while the tunnel is being replaced, so network callbacks leave it alone. */
    public final AtomicBoolean switching = new AtomicBoolean(false);
    public final AtomicBoolean pingInProgress = new AtomicBoolean(false);
    public final AtomicBoolean speedTestRunning = new AtomicBoolean(false);

    /**
     * Starts at OFF; the default branch of onStartCommand stops the service while it is still OFF.
     */
    public volatile ConnectionState state = ConnectionState.OFF;
    /**
     * -1 means no measurement; ping only overwrites it with a positive delay, and each new
     * connection resets it.
     */
    public volatile long pingMs = -1L;
    public volatile String errorMessage = "";
    public volatile CoreController coreController;
    public volatile ParcelFileDescriptor tunnel;
    /**
     * The config of the last successful start; empty until a connection has come up.
     */
    public volatile String currentConfig = "";
    public volatile long lastReconnectAt;
    /**
     * Stays at 1500 until start copies the profile's MTU, which connect passes to the tunnel
     * builder.
     */
    public volatile int mtu = 1500;

    /** The core's local SOCKS and HTTP proxies, with credentials made for each connection. */
    public volatile int socksPort;
    /**
     * Always socksPort + 1, set together with it in start.
     */
    public volatile int httpPort;
    public volatile String socksUser = "";
    public volatile String socksPassword = "";

    /**
     * When set, connect binds the new tunnel to this network through setUnderlyingNetworks; when
     * null the system chooses.
     */
    public volatile Network activeNetwork;
    public volatile String networkId = "";
    /** Identifies the current connection, so a late report of an old one is ignored. */
    public volatile Object session;

    /**
     * Only "include" and "exclude" change routing in applySplitTunnel; "all" and any other value
     * send every app but the launcher through the tunnel.
     */
    public volatile String splitMode = "all";
    /**
     * Replaced whole by each CONNECT, with an empty list when the extra is absent.
     */
    public volatile ArrayList<String> splitApps = new ArrayList<>();

    /** Posted (delayed) on a change of the underlying network: reconnects while connected. */
    public final VpnTask reconnectTask = new VpnTask(this, (byte) 1);
    /** Posted (delayed) when the screen comes on: pings, and reconnects a stalled tunnel. */
    public final VpnTask reconnectCheck = new VpnTask(this, (byte) 0);
    public final LauncherEventReceiver screenReceiver = new LauncherEventReceiver(this, (byte) 3);
    public final VpnNetworkCallback networkCallback = new VpnNetworkCallback(this, (byte) 1);
    /**
     * Keeps registerReceivers from registering twice and tells onDestroy whether there is anything
     * to unregister.
     */
    public boolean receiversRegistered;

    /**
     * The last state and ping actually sent; the initial null and Long.MIN_VALUE never equal a
     * live value, so the first publish always goes out.
     */
    private ConnectionState publishedState;
    private long publishedPing = Long.MIN_VALUE;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null && intent.getAction() != null ? intent.getAction() : ACTION_CONNECT;
        switch (action) {
            case ACTION_CONNECT: {
                // The service goes foreground and registers its receivers before any work, then
                // clears both stop flags and force-publishes CONNECTING so the UI changes at once
                // while start runs on the connect thread.
                startInForeground("Подключение…");
                registerReceivers();
                // Copied into finals because the lambda below captures them.
                final String token = intent != null ? nonNull(intent.getStringExtra("token")) : "";
                final String ticket = intent != null ? nonNull(intent.getStringExtra("ticket")) : "";
                final String sig = intent != null ? nonNull(intent.getStringExtra("sig")) : "";
                this.splitMode = intent != null ? nonNull(intent.getStringExtra("split_mode")) : "all";
                ArrayList<String> apps = intent != null ? intent.getStringArrayListExtra("split_apps") : null;
                this.splitApps = apps != null ? apps : new ArrayList<>();
                // Clearing stopped is required: connect returns without doing anything while it is
                // set, and fail or disconnect leave it set.
                this.stopped.set(false);
                this.stopping.set(false);
                this.state = ConnectionState.CONNECTING;
                this.errorMessage = "";
                publishState(true);
                this.connectExecutor.execute(() -> start(token, ticket, sig));
                break;
            }
            case ACTION_DISCONNECT:
                // Only the flag is set here; the teardown itself is queued behind any start still
                // running on the connect thread.
                this.stopping.set(true);
                this.connectExecutor.execute(new VpnTask(this, (byte) 4));
                break;
            case ACTION_PING:
                this.pingExecutor.execute(this::ping);
                break;
            case ACTION_WAKE_CHECK:
                // Removing before posting collapses repeated wake checks into one pending run.
                this.handler.removeCallbacks(this.reconnectCheck);
                this.handler.post(this.reconnectCheck);
                break;
            case ACTION_SPEED_TEST:
                this.pingExecutor.execute(new VpnTask(this, (byte) 9));
                break;
            default:
                // The forced publish answers a state query even when nothing changed; stopping
                // while OFF keeps a query from leaving an idle service alive.
                publishState(true);
                if (this.state == ConnectionState.OFF) {
                    stopSelf();
                }
                break;
        }
        return START_NOT_STICKY;
    }

    /** The checks, the profile and the config; every refusal ends in ERROR with its reason. */
    public final void start(String token, String ticket, String sig) {
        try {
            // The cheap local checks run before any network request; a missing subscription or
            // blank token goes to VpnTask 5 instead of fail.
            if (!SyncScheduler.isSubscriptionActive(this) || StringUtils.isBlank(token)) {
                new VpnTask(this, (byte) 5).run();
                return;
            }
            // null means the environment passed; any string is the reason shown to the user.
            String refusal = RedeskGuard.INSTANCE.getVpnEnvironmentStatus(this);
            if (refusal != null) {
                fail(refusal);
                return;
            }
            VpnProfile profile = fetchProfile(token, ticket, sig);
            GeoAssets geo = SyncScheduler.prepareGeoAssets(this, profile);
            SecureRandom random = new SecureRandom();
            // nextInt(20000) gives 0 to 19999, so SOCKS lands on 20000 to 39999 and HTTP on the
            // next port; for example 1234 gives 21234 and 21235. Ports and credentials are new for
            // each connection.
            this.socksPort = 20000 + random.nextInt(20000);
            this.httpPort = this.socksPort + 1;
            this.socksUser = RedeskGuard.randomDeviceId();
            this.socksPassword = RedeskGuard.randomDeviceId();
            this.mtu = profile.getMtu();
            // The geo flags tell the config builder which geo data files are available for routing
            // rules.
            String config = SyncScheduler.buildXrayConfig(profile, this.socksPort, geo.geoIpAvailable, geo.geoSiteAvailable,
                    this.socksUser, this.socksPassword, this.httpPort);
            connect(config, false);
        } catch (Throwable t) {
            String message = t.getMessage();
            fail(message == null || StringUtils.isBlank(message) ? "Ошибка подключения VPN" : message);
        }
    }

    /** Asks the server for this account's profile and decrypts it; a refusal throws with the server's reason. */
    public final VpnProfile fetchProfile(String token, String ticket, String sig) throws Exception {
        // The token travels twice, in the JSON body and as the Bearer header below.
        JSONObject body = new JSONObject().put("token", token).put("ticket", ticket).put("sig", sig)
                .put("deviceId", RedeskGuard.getDeviceId(this));
        // The finally block disconnects the connection on every path, including thrown errors.
        HttpURLConnection connection = (HttpURLConnection) new URL(PROFILE_URL).openConnection();
        try {
            // The pinned socket factory must be set before the connection opens; the certificate
            // check further down runs after getResponseCode, once the connection exists and before
            // any body is read.
            if (connection instanceof HttpsURLConnection) {
                RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) connection);
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A dead server fails after 9 seconds of connecting or 12 seconds of silence, and
            // start reports the exception's message.
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(12000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                writer.write(body.toString());
            }
            int status = connection.getResponseCode();
            if (connection instanceof HttpsURLConnection) {
                RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) connection);
            }
            // A non-2xx body comes from the error stream, which can be null, hence the check
            // below.
            InputStream stream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (stream != null) {
                try (InputStream in = stream) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            // An empty body parses as empty JSON, so a 503 with no body ends as "Сервер VPN
            // недоступен (503)".
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status < 200 || status >= 300) {
                String reason = json.optString("error", "");
                throw new IllegalStateException(StringUtils.isBlank(reason) ? "Сервер VPN недоступен (" + status + ")" : reason);
            }
            // getString throws if any of the four fields is absent, and start turns that into
            // fail.
            String payload = RedeskGuard.INSTANCE.decryptVpnPayload(this, json.getString("sessionId"), json.getString("serverKey"),
                    json.getString("iv"), json.getString("payload"));
            return VpnProfile.fromJson(new JSONObject(payload));
        } finally {
            connection.disconnect();
        }
    }

    /** Opens the tunnel and starts the core with config; reconnect replaces a running tunnel. */
    public final synchronized void connect(String config, boolean reconnect) {
        // Returns without touching state, so a connect queued after a stop or failure does
        // nothing.
        if (this.stopped.get() || config == null || StringUtils.isBlank(config)) {
            return;
        }
        // Held for the whole replacement and cleared in finally even when the attempt fails.
        this.switching.set(true);
        try {
            // A reconnect from CONNECTED publishes nothing here, so the UI stays connected during
            // the switch; a first connect always shows CONNECTING.
            if (!reconnect || this.state != ConnectionState.CONNECTED) {
                this.state = ConnectionState.CONNECTING;
                publishState(true);
            }
            // The old core and tunnel are closed before the new tunnel is built; stopCore nulls
            // coreController first, so the old core's shutdown callback does not report a drop.
            stopCore();
            // One /30 address, a default route that takes all IPv4 traffic and a fixed DNS server.
            Builder builder = new Builder()
                    .setSession("Redesk VPN")
                    .setMtu(this.mtu)
                    .addAddress("172.19.0.1", 30)
                    .addRoute("0.0.0.0", 0)
                    .addDnsServer("1.1.1.1");
            applySplitTunnel(builder);
            // establish returns null when the app is not prepared for VPN or its permission was
            // revoked.
            ParcelFileDescriptor tun = builder.establish();
            if (tun == null) {
                fail("Нет разрешения на VPN");
                return;
            }
            this.tunnel = tun;
            Network network = this.activeNetwork;
            if (network != null) {
                setUnderlyingNetworks(new Network[]{network});
            }
            // The holder gets its session only after startLoop returns, and the callback reads it
            // later to tell this core's session from a newer one.
            app.core.Holder token = new app.core.Holder();
            CoreController core = new CoreController(coreCallback(token));
            core.startLoop(config);
            // Assigned only after startLoop succeeds; if it throws, fail's stopCore still closes
            // the tunnel already stored above.
            this.coreController = core;
            this.currentConfig = config;
            // A fresh object per successful connect, so the previous session's identity never
            // matches again.
            this.session = new Object();
            token.value = this.session;
            this.state = ConnectionState.CONNECTED;
            this.errorMessage = "";
            this.pingMs = -1L;
            publishState(true);
            updateNotification("Подключён");
            this.pingExecutor.execute(new VpnTask(this, (byte) 6));
        } catch (Throwable t) {
            String message = t.getMessage();
            fail(message == null ? "Ошибка запуска VPN" : message);
        } finally {
            this.switching.set(false);
        }
    }

    /**
     * The core's callbacks: a loop that ends while its core is still the current one is a dropped
     * session (stopCore detaches the core first), which ActivationPostTask 19 reports unless a newer
     * session (token holds the one this core began) has started since.
     */
    public final libv2ray.CoreCallbackHandler coreCallback(app.core.Holder token) {
        // Every callback returns 0 to the core; startup and status emits are ignored.
        return new libv2ray.CoreCallbackHandler() {
            @Override
            public long startup() {
                return 0L;
            }

            @Override
            public long shutdown() {
                if (coreController != null) {
                    handler.post(new app.core.ActivationPostTask(RedeskVpnService.this, token, (byte) 19));
                }
                return 0L;
            }

            @Override
            public long onEmitStatus(long code, String message) {
                return 0L;
            }
        };
    }

    /** Split tunnelling: only the listed apps ("include"), all but them ("exclude"), or every app; the launcher itself never goes through the tunnel but uses the core's local proxy. */
    public final void applySplitTunnel(Builder builder) throws Exception {
        // In include mode each listed app is allowed separately; if none can be added, for example
        // all are uninstalled, the code falls through and every app but the launcher uses the
        // tunnel.
        if ("include".equals(this.splitMode) && !this.splitApps.isEmpty()) {
            boolean added = false;
            for (String app : this.splitApps) {
                try {
                    builder.addAllowedApplication(app);
                    added = true;
                } catch (Exception ignored) {
                    // an app that is no longer installed is left out
                }
            }
            if (added) {
                return;
            }
        }
        // Not reached in a successful include mode, since a builder cannot mix allowed and
        // disallowed applications.
        builder.addDisallowedApplication(getPackageName());
        if ("exclude".equals(this.splitMode)) {
            for (String app : this.splitApps) {
                try {
                    builder.addDisallowedApplication(app);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Measures only while CONNECTED with a running core; any failure leaves -1, which still goes
     * out in ping_done, so each ping request gets an answer while pingMs keeps its last good
     * value.
     */
    public final void ping() {
        long delay = -1L;
        CoreController core = this.coreController;
        if (this.state == ConnectionState.CONNECTED && core != null && core.getIsRunning()) {
            try {
                delay = core.measureDelay("https://www.gstatic.com/generate_204");
            } catch (Throwable ignored) {
            }
        }
        if (delay > 0) {
            this.pingMs = delay;
            publishState(false);
        }
        sendEvent(new Intent(ACTION_EVENT).putExtra("event", "ping_done").putExtra("latency_ms", delay));
    }

    public final void disconnect() {
        // stopped is set before the core stops, so a connect still queued or running afterwards
        // returns without rebuilding the tunnel.
        this.stopped.set(true);
        this.stopping.set(true);
        stopCore();
        this.state = ConnectionState.OFF;
        this.errorMessage = "";
        this.pingMs = -1L;
        publishState(true);
        stopService();
    }

    /** Stops the core and closes the tunnel. */
    public final synchronized void stopCore() {
        CoreController core = this.coreController;
        this.coreController = null;
        if (core != null) {
            try {
                core.stopLoop();
            } catch (Throwable ignored) {
            }
        }
        ParcelFileDescriptor tun = this.tunnel;
        this.tunnel = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Unlike disconnect, publishes no state and leaves the service running.
     */
    public final void stopVpn() {
        this.stopped.set(true);
        stopCore();
    }

    public final void cleanup() {
        // Only stops the service; the core and tunnel are closed later by onDestroy.
        stopService();
    }

    public final void fail(String message) {
        // stopped stays set until the next CONNECT clears it; errorMessage is stored before the
        // forced publish so the event carries the reason.
        stopCore();
        this.stopped.set(true);
        this.state = ConnectionState.ERROR;
        this.pingMs = -1L;
        this.errorMessage = message;
        publishState(true);
        stopService();
    }

    /** Sends the state to the UI; unless forced, only when state or ping changed. */
    public final void publishState(boolean force) {
        // The values are read before the lock, but the compare and record run under it, so two
        // threads cannot both send the same unforced update.
        ConnectionState state = this.state;
        long ping = this.pingMs;
        synchronized (this) {
            if (!force && state == this.publishedState && ping == this.publishedPing) {
                return;
            }
            this.publishedState = state;
            this.publishedPing = ping;
        }
        // detail is, for example, "85 мс" for an 85 ms ping while CONNECTED, and empty in every
        // other case.
        Intent event = new Intent(ACTION_EVENT).putExtra("event", "state").putExtra("state", state.name())
                .putExtra("latency_ms", ping).putExtra("error", this.errorMessage)
                .putExtra("label", "Redesk VPN")
                .putExtra("detail", state == ConnectionState.CONNECTED && ping > 0 ? ping + " мс" : "");
        // The proxy port and credentials go out only in CONNECTED events.
        if (state == ConnectionState.CONNECTED) {
            event.putExtra("http_port", this.httpPort).putExtra("http_user", this.socksUser).putExtra("http_pass", this.socksPassword);
        }
        sendEvent(event);
    }

    /**
     * Bit 2 of defaults drops the error and bit 4 suppresses the extra revoked event; onRevoke
     * passes 2, so the error is empty and the revoked event is still sent.
     */
    public static void setStateWithDefaults(RedeskVpnService service, ConnectionState state, String error, boolean revoked, int defaults) {
        service.state = state;
        service.errorMessage = (defaults & 2) == 0 && error != null ? error : "";
        service.pingMs = -1L;
        service.publishState(true);
        if ((defaults & 4) == 0 && revoked) {
            service.sendEvent(new Intent(ACTION_EVENT).putExtra("event", "state").putExtra("state", state.name()).putExtra("revoked", true));
        }
    }

    /** Reports a finished speed test; each set bit of defaults (1 = ok ... 6 = error) leaves that value at its default. */
    public static void reportSpeedTest$default(RedeskVpnService service, boolean ok, double mbps, long latencyMs, long bytes,
                                              long elapsedMs, String error, int defaults) {
        // For example defaults 6 sends speed 0.0 and latency -1 while the other values pass
        // through; the default for elapsed_ms is 1, not 0.
        Intent event = new Intent(ACTION_EVENT).putExtra("event", "speed_done")
                .putExtra("ok", (defaults & 1) == 0 && ok)
                .putExtra("speed_mbps", (defaults & 2) == 0 ? mbps : 0.0)
                .putExtra("latency_ms", (defaults & 4) == 0 ? latencyMs : -1L)
                .putExtra("bytes", (defaults & 8) == 0 ? bytes : 0L)
                .putExtra("elapsed_ms", (defaults & 16) == 0 ? elapsedMs : 1L);
        if ((defaults & 32) == 0 && error != null) {
            event.putExtra("error", error);
        }
        service.sendEvent(event);
    }

    public final void sendEvent(Intent event) {
        // setPackage keeps the broadcast inside this app, so only its own receivers see the proxy
        // credentials.
        event.setPackage(getPackageName());
        sendBroadcast(event);
    }

    public final void startInForeground(String text) {
        startForeground(NOTIFICATION_ID, buildNotification(text));
    }

    /**
     * Without a NotificationManager the update is skipped.
     */
    public final void updateNotification(String text) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, buildNotification(text));
        }
    }

    public final Notification buildNotification(String text) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is created on every build; creating it again with the same id adds no second
        // channel.
        if (manager != null && Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE keeps its intent from being
        // modified by its holder.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle("Redesk VPN")
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    public final void registerReceivers() {
        if (this.receiversRegistered) {
            return;
        }
        this.receiversRegistered = true;
        // Only screen-on broadcasts reach screenReceiver; on Android 13 and later it is registered
        // as not exported.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.screenReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.screenReceiver, filter);
        }
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        if (connectivity != null) {
            try {
                // A failed network registration is ignored, and receiversRegistered stays true
                // even then.
                connectivity.registerNetworkCallback(new NetworkRequest.Builder().addCapability(12).build(), this.networkCallback);
            } catch (Throwable ignored) {
            }
        }
    }

    /** Leaves the foreground and stops; the process goes once nothing else runs (VpnTask 2). */
    public final void stopService() {
        // Pending reconnect runs are removed first so they cannot fire after the service has
        // stopped.
        this.handler.removeCallbacks(this.reconnectTask);
        this.handler.removeCallbacks(this.reconnectCheck);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public final void onRevoke() {
        // stopped is set before stopCore so a connect in flight cannot rebuild the tunnel the
        // system just took away.
        this.stopped.set(true);
        stopCore();
        setStateWithDefaults(this, ConnectionState.OFF, null, true, 2);
        stopService();
    }

    @Override
    public final void onDestroy() {
        // Closes the core and tunnel even when no stop path ran first.
        stopCore();
        if (this.receiversRegistered) {
            this.receiversRegistered = false;
            try {
                unregisterReceiver(this.screenReceiver);
            } catch (Throwable ignored) {
            }
            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            if (connectivity != null) {
                try {
                    connectivity.unregisterNetworkCallback(this.networkCallback);
                } catch (Throwable ignored) {
                }
            }
        }
        // shutdownNow interrupts running tasks and drops queued ones, so no connect or ping
        // outlives the service.
        this.connectExecutor.shutdownNow();
        this.pingExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Turns a missing extra into empty text so the checks see blank rather than null.
     */
    public static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
