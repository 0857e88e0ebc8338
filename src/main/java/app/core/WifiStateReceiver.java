/*
 * Handles three kinds of broadcasts in one receiver, the type byte choosing which: screen on and
 * off broadcasts take or release the multicast lock through HomeKitServer, VPN event broadcasts
 * update the static connection, ping and speed-test state in SyncScheduler and post results to its
 * callbacks on the main handler, and any other type drops entries from the caches in
 * WatchNextUtils. All state lives in those classes' static fields, so the receiver keeps nothing
 * between calls besides its type.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;


public final class WifiStateReceiver extends BroadcastReceiver {
    /**
     * Chosen at construction: 0 handles screen on and off, 1 handles the VPN event broadcast, any
     * other value drops cached entries.
     */
    public final byte type;

    public WifiStateReceiver(byte b) {
        this.type = b;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0:
                String action = intent != null ? intent.getAction() : null;
                if (action != null) {
                    // Switches on the action's hash first; each hash match is confirmed with
                    // equals, so an unrelated action with a colliding hash does nothing.
                    int hashCode = action.hashCode();
                    if (hashCode != -2128145023) {
                        if (hashCode != -1454123155) {
                            return;
                        }
                        if (action.equals("android.intent.action.SCREEN_ON")) {
                            // Screen on restarts work only while HomeKitServer is running and has
                            // a context: the multicast lock is taken again and a task is queued on
                            // its I/O executor.
                            Context context2 = HomeKitServer.appContext;
                            if (!HomeKitServer.running.get() || context2 == null) {
                                return;
                            }
                            HomeKitServer.acquireMulticastLock(context2);
                            HomeKitServer.ioExecutor.execute(new DispatchTask4((byte) 3));
                            return;
                        }
                        return;
                    }
                    if (action.equals("android.intent.action.SCREEN_OFF")) {
                        // Screen off only releases the multicast lock; the running flag is left as
                        // it is.
                        HomeKitServer.releaseMulticastLock();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Only the app's own VPN event action is handled; the event extra picks the case
                // and unknown events are ignored.
                if (StringUtils2.areEqual(intent != null ? intent.getAction() : null, "ru.redesk.launcher.vpn.EVENT")) {
                    String stringExtra = intent.getStringExtra("event");
                    if (stringExtra != null) {
                        String stringExtra2 = "";
                        switch (stringExtra) {
                            case "state":
                                String stateExtra = intent.getStringExtra("state");
                                // A missing state counts as OFF, and an unknown name makes valueOf
                                // throw, which is also turned into OFF; e.g. "FOO" becomes OFF.
                                String stateName = stateExtra == null ? "OFF" : stateExtra;
                                Object parsedState;
                                try {
                                    parsedState = ConnectionState.valueOf(stateName);
                                } catch (Throwable th) {
                                    parsedState = new Failure(th);
                                }
                                ConnectionState connectionState = (ConnectionState) (parsedState instanceof Failure ? ConnectionState.OFF : parsedState);
                                long longExtra = intent.getLongExtra("latency_ms", -1L);
                                String stringExtra3 = intent.getStringExtra("error");
                                if (stringExtra3 == null) {
                                    stringExtra3 = "";
                                }
                                // Any state other than CONNECTED clears the proxy and ping state
                                // and cancels pending timers; our VPN is marked inactive except
                                // while CONNECTING.
                                if (connectionState != ConnectionState.CONNECTED) {
                                    SyncScheduler.configureProxy(0, "", "");
                                    if (context != null && connectionState != ConnectionState.CONNECTING) {
                                        SyncScheduler.setOurVpnActive(context, false);
                                    }
                                    SyncScheduler.lastPingMillis = 0L;
                                    SyncScheduler.latencyMillis = -1.0d;
                                    SyncScheduler.initialized.set(false);
                                    SyncScheduler.pingInFlight.set(false);
                                    if (SyncScheduler.pingTimeoutTask != null) {
                                        SyncScheduler.mainHandler.removeCallbacks(SyncScheduler.pingTimeoutTask);
                                    }
                                    SyncScheduler.pingTimeoutTask = null;
                                    if (SyncScheduler.staleTask != null) {
                                        SyncScheduler.mainHandler.removeCallbacks(SyncScheduler.staleTask);
                                    }
                                    SyncScheduler.staleTask = null;
                                    // Callbacks are taken and cleared before posting, so a later
                                    // event finds them null and does not post them again.
                                    ResultCallback2 resultCallback2 = SyncScheduler.pingCallback;
                                    SyncScheduler.pingCallback = null;
                                    SettingsStateHandler stateHandler = SyncScheduler.settingsStore;
                                    SyncScheduler.serviceHandle = null;
                                    SyncScheduler.settingsStore = null;
                                    if (resultCallback2 != null) {
                                        SyncScheduler.mainHandler.post(new DelayedCallback(resultCallback2, (byte) 4));
                                    }
                                    if (stateHandler != null) {
                                        SyncScheduler.mainHandler.post(new DelayedCallback(stateHandler, (byte) 5));
                                    }
                                    // Only a disconnect flagged as revoked also clears the wish to
                                    // stay connected.
                                    if (intent.getBooleanExtra("revoked", false) && context != null) {
                                        SyncScheduler.setWantConnected(context, false);
                                    }
                                } else {
                                    // A CONNECTED report without an active subscription clears the
                                    // wish to connect and disconnects at once, returning before
                                    // updateState.
                                    if (context != null && !SyncScheduler.isSubscriptionActive(context)) {
                                        SyncScheduler.setWantConnected(context, false);
                                        SyncScheduler.disconnect(context);
                                        return;
                                    }
                                    if (context != null) {
                                        SyncScheduler.setWantConnected(context, true);
                                        SyncScheduler.setOurVpnActive(context, true);
                                    }
                                    // Proxy settings come from the extras; a missing port is 0 and
                                    // a missing user or password an empty string.
                                    int intExtra = intent.getIntExtra("http_port", 0);
                                    String stringExtra4 = intent.getStringExtra("http_user");
                                    if (stringExtra4 == null) {
                                        stringExtra4 = "";
                                    }
                                    String stringExtra5 = intent.getStringExtra("http_pass");
                                    SyncScheduler.configureProxy(intExtra, stringExtra4, stringExtra5 != null ? stringExtra5 : "");
                                    // Only a positive latency counts as a fresh ping; -1 is the
                                    // default when the extra is missing.
                                    if (longExtra > 0) {
                                        SyncScheduler.lastPingMillis = SystemClock.uptimeMillis();
                                    }
                                }
                                // Every state path except the early subscription return ends here,
                                // with the label, detail, latency and error passed on.
                                SyncScheduler.updateState(connectionState, intent.getStringExtra("label"), intent.getStringExtra("detail"), longExtra, stringExtra3);
                                return;
                            case "toast":
                                String toastText = intent.getStringExtra("toast_text");
                                if (toastText != null) {
                                    stringExtra2 = toastText;
                                }
                                // Blank or missing text, or no context, shows nothing.
                                if (StringUtils.isBlank(stringExtra2) || context == null) {
                                    return;
                                }
                                SyncScheduler.showToast(context, stringExtra2);
                                return;
                            case "speed_done":
                                // speed_done ends the test: the stale timer is cancelled and both
                                // stored handlers are cleared before the result is reported.
                                SyncScheduler.initialized.set(false);
                                if (SyncScheduler.staleTask != null) {
                                    SyncScheduler.mainHandler.removeCallbacks(SyncScheduler.staleTask);
                                }
                                SyncScheduler.staleTask = null;
                                boolean booleanExtra = intent.getBooleanExtra("ok", false);
                                SettingsStateHandler stateHandler2 = SyncScheduler.settingsStore;
                                SyncScheduler.serviceHandle = null;
                                SyncScheduler.settingsStore = null;
                                // On failure the error extra, or a fixed fallback message when it
                                // is blank, is posted to the settings handler on the main thread.
                                if (!booleanExtra) {
                                    String errorText = intent.getStringExtra("error");
                                    if (errorText != null) {
                                        stringExtra2 = errorText;
                                    }
                                    if (StringUtils.isBlank(stringExtra2)) {
                                        stringExtra2 = "Не удалось измерить скорость";
                                    }
                                    if (stateHandler2 != null) {
                                        SyncScheduler.mainHandler.post(new ActivationPostTask(stateHandler2, stringExtra2, (byte) 18));
                                        return;
                                    }
                                    return;
                                }
                                // Defaults when extras are missing: speed and bytes 0, latency -1
                                // and elapsed 1 ms.
                                double doubleExtra = intent.getDoubleExtra("speed_mbps", 0.0d);
                                long longExtra2 = intent.getLongExtra("latency_ms", -1L);
                                long longExtra3 = intent.getLongExtra("bytes", 0L);
                                long longExtra4 = intent.getLongExtra("elapsed_ms", 1L);
                                SyncScheduler.latencyMillis = doubleExtra;
                                SpeedTestResult speedTestResult = new SpeedTestResult(doubleExtra, longExtra2, longExtra3, longExtra4);
                                if (stateHandler2 != null) {
                                    SyncScheduler.mainHandler.post(new ActivationPostTask(stateHandler2, speedTestResult, (byte) 17));
                                    return;
                                }
                                return;
                            case "speed_progress":
                                double doubleExtra2 = intent.getDoubleExtra("speed_mbps", 0.0d);
                                SettingsStringAction progressCallback = SyncScheduler.serviceHandle;
                                if (progressCallback != null) {
                                    // Progress at speed 0 or below is not forwarded, and the
                                    // handler stays set for later updates.
                                    if (doubleExtra2 > 0.0d) {
                                        SyncScheduler.mainHandler.post(new SpeedProgressTask(progressCallback, doubleExtra2));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            case "ping_done":
                                // Clearing the in-flight flag and the timeout lets a new ping
                                // start; the latency, -1 if missing, goes once to the stored
                                // callback.
                                SyncScheduler.pingInFlight.set(false);
                                if (SyncScheduler.pingTimeoutTask != null) {
                                    SyncScheduler.mainHandler.removeCallbacks(SyncScheduler.pingTimeoutTask);
                                }
                                SyncScheduler.pingTimeoutTask = null;
                                long longExtra5 = intent.getLongExtra("latency_ms", -1L);
                                if (longExtra5 > 0) {
                                    SyncScheduler.lastPingMillis = SystemClock.uptimeMillis();
                                }
                                ResultCallback2 resultCallback22 = SyncScheduler.pingCallback;
                                SyncScheduler.pingCallback = null;
                                if (resultCallback22 != null) {
                                    SyncScheduler.mainHandler.post(new DeferredTask(resultCallback22, longExtra5, (byte) 2));
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                return;
            default:
                String schemeSpecificPart = null;
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        schemeSpecificPart = data.getSchemeSpecificPart();
                    }
                }
                // Without a data URI or with an empty scheme-specific part, both caches are
                // cleared entirely; otherwise only the entries keyed by that part are removed.
                if (schemeSpecificPart == null || schemeSpecificPart.length() == 0) {
                    WatchNextUtils.launchableCache.clear();
                    WatchNextUtils.appLabelCache.clear();
                    return;
                }
                WatchNextUtils.launchableCache.remove(schemeSpecificPart);
                WatchNextUtils.appLabelCache.remove(schemeSpecificPart);
                return;
        }
    }
}
