/*
 * Runs one of many small background jobs, chosen by the mode byte, so a single Runnable type can
 * be handed to executors, handlers and threads. Several modes hand work on to another instance
 * with a different mode: one moves from the calling thread to the I/O executor, and others post a
 * fallback to the main handler when a key event fails. The jobs read and change shared static
 * state in the HomeKit, companion, VPN, backup, overlay and screen-time components. Many of them
 * catch Throwable, so a failed job usually just returns instead of throwing into its executor.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.RedeskApp;
import ru.brivotra.launcher.RedeskGuard;

public final class BackgroundTask4 implements Runnable {
    /**
     * Selects the branch that run() executes. Values 0 to 28 have their own cases, and any other
     * value falls to the default, which preloads sounds just as mode 19 does.
     */
    public final byte mode;
    /**
     * The context handed to whichever job runs. Mode 13 behaves differently depending on whether
     * it is a live Activity, and mode 21 calls onMigrated only when it is a RedeskApp.
     */
    public final Context context;

    /**
     * Turns on the home button service through AdbHelper only when every gate passes: no legacy
     * handoff has been done, auto repair is enabled, the secure settings permission is held,
     * ByteKey is either off or has at least one stored remote key, the service is not yet
     * connected, and it is not already enabled in the system settings. Any Throwable from these checks or from the enable
     * call is swallowed, so a failure simply leaves the service off.
     */
    private final void autoEnableHomeButtonService(Context context) {
        if (LauncherMigration.isLegacyHandoffDone(context)) {
            return;
        }
        try {
            if (AdbHelper.isAutoRepairEnabled(context) && AdbHelper.hasSecureSettingsPermission(context) && (!ByteKey.isEnabled(context) || RemoteKeyStore.INSTANCE.loadKeys(context).size() > 0) && !HomeButtonService.connected && !ByteKey.isLauncherEnabled(context)) {
                AdbHelper.enableHomeButtonService(context);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        Object result;
        Object statsResult;
        switch (this.mode) {
            case 0:
                Context context = this.context;
                // Starts as false, so any failure reports "error", including the restricted or
                // locked check below.
                Boolean bool = Boolean.FALSE;
                try {
                    // Throwing here sends a restricted or locked build through the catch, which
                    // gives the same "error" status as a failed refresh.
                    if (StringUtils2.migrationLocked || StringUtils2.restoreLocked) {
                        throw new IllegalStateException("Check failed.");
                    }
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("adblock", 0);
                    String dns1 = PiHoleClient.getUrl(context);
                    String adguardKey = PiHoleClient.getKind(context);
                    String user = prefs.getString("user", "");
                    // getString is given "" as its default, but a stored value can still come back
                    // null, so it is normalised before refreshStats.
                    if (user == null) {
                        user = "";
                    }
                    String secret = prefs.getString("secret", "");
                    if (secret == null) {
                        secret = "";
                    }
                    PiHoleClient.refreshStats(dns1, adguardKey, user, secret);
                    statsResult = Boolean.TRUE;
                } catch (Throwable th) {
                    statsResult = new Failure(th);
                }
                if (!(statsResult instanceof Failure)) {
                    bool = (Boolean) statsResult;
                }
                // Listeners are notified whether the refresh succeeded or failed.
                PiHoleClient.status = bool.booleanValue() ? "ok" : "error";
                PiHoleClient.notifyListeners();
                return;
            case 1:
                Context context2 = this.context;
                // Every socket is closed first. mDNS is then restarted only while the server is
                // still marked running and has a positive port.
                HomeKitServer.closeAllSockets();
                if (HomeKitServer.running.get() && HomeKitServer.port > 0) {
                    HomeKitServer.startMdns(HomeKitServer.port, context2);
                    return;
                }
                return;
            case 2:
                Context appCtx3 = this.context;
                Executor executor = HomeKitServer.ioExecutor;
                // Passes mode 6 to the I/O executor so that the mDNS restart runs off the calling
                // thread.
                executor.execute(new BackgroundTask4(appCtx3, (byte) 6));
                return;
            case 3:
                Context appCtx2 = this.context;
                Thunk pairingCheck = HomeKitServer.pairingKeys;
                // Opens the remote activity when no pairing check is set or when the check returns
                // false. A true result leaves things as they are.
                if (pairingCheck == null || !((Boolean) pairingCheck.call())) {
                    HomeKitServer.openRemoteActivity(appCtx2, null);
                    return;
                }
                return;
            case 4:
                Context appCtx = this.context;
                // Sends keycode 224 (KEYCODE_WAKEUP) through AdbHelper. If that fails, mode 8 is
                // posted to the main handler and opens the remote activity instead.
                if (!AdbHelper.sendKeyEvent(224, appCtx)) {
                    Handler handler = HomeKitServer.mainHandler;
                    handler.post(new BackgroundTask4(appCtx, (byte) 8));
                    return;
                }
                return;
            case 5:
                Context appCtx4 = this.context;
                // Sends keycode 223 (KEYCODE_SLEEP). If that fails, mode 7 is posted to the main
                // handler and starts AerialActivity as a manual launch.
                if (!AdbHelper.sendKeyEvent(223, appCtx4)) {
                    Handler handler2 = HomeKitServer.mainHandler;
                    handler2.post(new BackgroundTask4(appCtx4, (byte) 7));
                    return;
                }
                return;
            case 6:
                Context ctx3 = this.context;
                // A port of zero or below means the server never bound, so nothing is advertised.
                if (HomeKitServer.running.get() && HomeKitServer.port > 0) {
                    HomeKitServer.startMdns(HomeKitServer.port, ctx3);
                    return;
                }
                return;
            case 7:
                try {
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK, which a launch from a non-Activity
                    // context needs. A failed launch is ignored.
                    this.context.startActivity(new Intent(this.context, AerialActivity.class).putExtra("manual", true).addFlags(268435456));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 8:
                HomeKitServer.openRemoteActivity(this.context, null);
                return;
            case 9:
                // Keycode 4 is KEYCODE_BACK. The result of the send is ignored.
                AdbHelper.sendKeyEvent(4, this.context);
                return;
            case 10:
                Context hapCtx = this.context;
                // Starts only if the server is enabled both in memory and in settings and is not
                // already running, so a second mode-10 task while the server is up does nothing.
                if (HomeKitServer.enabledFlag.get() && HomeKitServer.isEnabled(hapCtx) && !HomeKitServer.running.get()) {
                    // These four calls run for their side effects before the socket is bound;
                    // their results are not kept here.
                    HomeKitServer.getDeviceId(hapCtx);
                    HomeKitServer.getSetupId(hapCtx);
                    HomeKitServer.getPin(hapCtx);
                    HomeKitServer.loadEdSeed(hapCtx);
                    ServerSocket serverSocket = null;
                    try {
                        serverSocket = new ServerSocket();
                        serverSocket.setReuseAddress(true);
                        // Address reuse lets the fixed port be bound again right after an earlier
                        // socket on it was closed.
                        serverSocket.bind(new InetSocketAddress(51827));
                        result = serverSocket;
                    } catch (Throwable th) {
                        if (serverSocket != null) {
                            try {
                                serverSocket.close();
                            } catch (Throwable ignored) {
                            }
                        }
                        result = new Failure(th);
                    }
                    // If the fixed port is busy, binding to port 0 lets the system choose a free
                    // one, and getLocalPort below reports the real number, for example 40123,
                    // which mDNS then advertises. If both binds fail, result becomes null and only
                    // a warning is logged.
                    if (Result2.exceptionOrNull(result) != null) {
                        // Preferred port is taken: fall back to any free port
                        try {
                            ServerSocket serverSocket2 = new ServerSocket();
                            serverSocket2.setReuseAddress(true);
                            serverSocket2.bind(new InetSocketAddress(0));
                            result = serverSocket2;
                        } catch (Throwable th) {
                            result = new Failure(th);
                        }
                        if (result instanceof Failure) {
                            result = null;
                        }
                        result = (ServerSocket) result;
                    }
                    ServerSocket serverSocket3 = (ServerSocket) result;
                    if (serverSocket3 != null) {
                        HomeKitServer.serverSocket = serverSocket3;
                        // The port is read from the socket rather than assumed, because the
                        // fallback bind picks it at run time.
                        HomeKitServer.port = serverSocket3.getLocalPort();
                        HomeKitServer.deviceNote = HomeKitServer.hasPairings(hapCtx) ? "Готов к «Пульту»" : "Ожидание iPhone";
                        // The server is marked running before the accept thread starts, so
                        // concurrent mode-10 tasks already see it as up.
                        HomeKitServer.running.set(true);
                        // Up to 8 threads handle connections and 4 more tasks can wait in the
                        // queue. Beyond that, the default rejection policy throws from execute.
                        // Core threads may end after 60 s idle, so an idle server holds no worker
                        // threads.
                        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(8, 8, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(4), new NamedThreadFactory2((byte) 2));
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                        HomeKitServer.workerPool = threadPoolExecutor;
                        Thread thread = new Thread(new BackgroundTask3(hapCtx, serverSocket3, threadPoolExecutor, (byte) 2), "redesk-hap-accept");
                        // A daemon thread, so the accept loop alone never keeps the process alive.
                        thread.setDaemon(true);
                        thread.start();
                        // The filter below subscribes this receiver to screen-on and screen-off
                        // broadcasts.
                        WifiStateReceiver vpnEventReceiver = HomeKitServer.wifiStateReceiver;
                        // The flag stops a restart from registering the same receiver twice. If
                        // registration throws, the flag stays false and a later start tries again.
                        if (!HomeKitServer.wifiReceiverRegistered) {
                            try {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                                intentFilter.addAction("android.intent.action.SCREEN_ON");
                                if (Build.VERSION.SDK_INT >= 33) {
                                    // From API 33 a receiver must declare whether it is exported;
                                    // flag 4 is RECEIVER_NOT_EXPORTED.
                                    hapCtx.registerReceiver(vpnEventReceiver, intentFilter, 4);
                                } else {
                                    hapCtx.registerReceiver(vpnEventReceiver, intentFilter);
                                }
                                HomeKitServer.wifiReceiverRegistered = true;
                            } catch (Throwable ignored) {
                            }
                        }
                        if (!HomeKitServer.networkCallbackRegistered) {
                            try {
                                ConnectivityManager connectivityManager = (ConnectivityManager) hapCtx.getSystemService(ConnectivityManager.class);
                                if (connectivityManager != null) {
                                    // Capability 15 is NET_CAPABILITY_NOT_VPN, so the callback
                                    // only watches non-VPN networks. If there is no
                                    // ConnectivityManager, the flag stays false.
                                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(15).build(), HomeKitServer.networkCallback);
                                    HomeKitServer.networkCallbackRegistered = true;
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        // The multicast lock is taken only when getPowerState returns 1, while
                        // mDNS starts either way.
                        if (HomeKitServer.getPowerState(hapCtx) == 1) {
                            HomeKitServer.acquireMulticastLock(hapCtx);
                        }
                        // Advertising comes last, once the socket, workers, accept thread and
                        // callbacks are in place. Listeners are then told the state changed.
                        HomeKitServer.startMdns(HomeKitServer.port, hapCtx);
                        HomeKitServer.notifyChanged();
                        return;
                    }
                    Log.w("RedeskAppleRemote", "Failed to bind HAP server socket");
                    return;
                }
                return;
            case 11:
                Context context3 = this.context;
                try {
                    // Preloading the wallpaper catalogue is a best-effort warm-up, so its failures
                    // are ignored.
                    DialogFactory.loadWallpaperCatalog(context3);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 12:
                Context context4 = this.context;
                ActivationCache backupSync = ActivationCache.INSTANCE;
                // Nothing is scheduled without cloud consent, on a restricted or locked build,
                // while locked down, or when the profile is read-only.
                if (ActivationCache.isCloudConsentGiven(context4) && !StringUtils2.migrationLocked && !StringUtils2.restoreLocked) {
                    if (!Prefs.isLockedDown(context4) && !ProfileStore.instance.getActiveProfile(context4).kids) {
                        String token = ActivationCache.computeLinkToken(context4);
                        ShowToastTask pendingTask = ActivationCache.pendingTask;
                        // Removing the previous pending task keeps at most one scheduled toast
                        // task, so repeated triggers only push it later.
                        if (pendingTask != null) {
                            ActivationCache.mainHandler.removeCallbacks(pendingTask);
                        }
                        ShowToastTask showToastTask = new ShowToastTask(context4, token, (byte) 0);
                        ActivationCache.pendingTask = showToastTask;
                        // At least 20 s, and no earlier than 15 min after the last sync
                        long delay = ActivationCache.lastSyncTime != 0 ? Math.max(20000L, (ActivationCache.lastSyncTime + 900000L) - SystemClock.elapsedRealtime()) : 20000L;
                        ActivationCache.mainHandler.postDelayed(showToastTask, delay);
                        return;
                    }
                    return;
                }
                return;
            case 13:
                Context context5 = this.context;
                Navigator navigator = Navigator.INSTANCE;
                // Any overlay already on screen is dismissed first, so every mode-13 run starts
                // from a fresh panel.
                if (Navigator.isOverlayShowing()) {
                    Navigator.dismissOverlay();
                }
                if (!Prefs.isLockedDown(context5)) {
                    HomeButtonService hostService = HomeButtonService.currentInstance;
                    // With a host service and a non-Activity context, the overlay is shown through
                    // the service. The dialog path is reached only when there is no service, the
                    // context is an Activity, or show returns false.
                    if (hostService == null || (context5 instanceof Activity) || !navigator.show2(hostService)) {
                        // The dialog path needs an Activity that is neither finishing nor
                        // destroyed. Otherwise the code shows the overlay through the service when
                        // there is one, or does nothing.
                        if (!(context5 instanceof Activity) || ((Activity) context5).isFinishing() || ((Activity) context5).isDestroyed()) {
                            if (hostService != null) {
                                navigator.show2(hostService);
                                return;
                            }
                            return;
                        }
                        Activity activity = (Activity) context5;
                        // The holder passes the panel's VPN listener to the dismiss handler, which
                        // is built before the listener is read back below.
                        Holder holder = new Holder(0);
                        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        dialog.setOwnerActivity(activity);
                        // Feature 1 is FEATURE_NO_TITLE. The transparent background and the -1, -1
                        // (MATCH_PARENT) layout let the panel fill the whole window.
                        dialog.requestWindowFeature(1);
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(0));
                        }
                        Window window2 = dialog.getWindow();
                        if (window2 != null) {
                            window2.setLayout(-1, -1);
                        }
                        dialog.setCancelable(true);
                        // The two DialogDismissTasks, modes 0 and 1, are the callbacks the panel
                        // uses to close this dialog.
                        BuiltDrawer builtDrawer = Navigator.buildPanel(activity, new DialogDismissTask(dialog, (byte) 0), new DialogDismissTask(dialog, (byte) 1));
                        holder.value = builtDrawer.vpnListener;
                        dialog.setOnDismissListener(new DismissHandler(builtDrawer, holder, dialog, (byte) 0));
                        dialog.setContentView(builtDrawer.root);
                        // Weak references let the overlay reach the dialog and the animated view
                        // later without keeping a finished Activity alive.
                        Navigator.dialogRef = new WeakReference<>(dialog);
                        Navigator.animatedViewRef = new WeakReference<>(builtDrawer.panel);
                        dialog.show();
                        Window window3 = dialog.getWindow();
                        if (window3 != null) {
                            // The window is adjusted only after show(). API 30 and later hide the
                            // status and navigation bars through the insets controller, and older
                            // versions use the legacy visibility flags.
                            if (Build.VERSION.SDK_INT >= 30) {
                                ProcessExitInfos.applyEdgeToEdge(window3);
                                WindowInsetsController insetsController = window3.getInsetsController();
                                if (insetsController != null) {
                                    insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                                    ProcessExitInfos.applyBarsBehavior(insetsController);
                                }
                            } else {
                                // 4102 combines SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                                // SYSTEM_UI_FLAG_HIDE_NAVIGATION and SYSTEM_UI_FLAG_FULLSCREEN.
                                window3.getDecorView().setSystemUiVisibility(4102);
                            }
                        }
                        ResultCallback2 resultCallback2 = (ResultCallback2) holder.value;
                        if (resultCallback2 != null) {
                            // The previous overlay listener is removed before the new one is
                            // added, so the VPN manager never holds more than one listener from
                            // this overlay.
                            ResultCallback2 previousCallback = Navigator.pendingCallback;
                            if (previousCallback != null) {
                                SyncScheduler.stateListeners.remove(previousCallback);
                            }
                            Navigator.pendingCallback = resultCallback2;
                            SyncScheduler.stateListeners.add(resultCallback2);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 14:
                Context appCtx5 = this.context;
                AtomicBoolean atomicBoolean = CrashReporter.installed;
                try {
                    // Deleting old files is best effort. Its failure must not stop the
                    // process-exit reporting below, which needs API 30.
                    try {
                        CrashReporter.deleteOldCrashFiles(appCtx5);
                    } catch (Throwable ignored) {
                    }
                    if (Build.VERSION.SDK_INT >= 30) {
                        CrashReporter.reportProcessExits(appCtx5);
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 15:
                DoorbellHelper.refreshDoorbells(this.context);
                return;
            case 16:
                DoorbellHelper.refreshDoorbells(this.context);
                return;
            case 17:
                Context ctx2 = this.context;
                AccessoryInfoSource tvInputHelper = AccessoryInfoSource.INSTANCE;
                try {
                    // getInputs also registers the input change callback.
                    AccessoryInfoSource.getInputs(ctx2);
                    tvInputHelper.findMatchingProfile(ctx2);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 18:
                Context ctx4 = this.context;
                try {
                    // The finally clears initialized even if isEnabled throws, while the cached
                    // state and check time are set only on success.
                    HomeButtonService.cachedState = ByteKey.isEnabled(ctx4);
                    HomeButtonService.lastCheckTime = SystemClock.elapsedRealtime();
                } finally {
                    HomeButtonService.initialized.set(false);
                }
                HomeButtonService homeButtonService = HomeButtonService.currentInstance;
                if (homeButtonService != null) {
                    // Mode 5 is posted to the service's own handler, so it runs on that thread
                    // after the cached state is refreshed.
                    homeButtonService.handler.post(new ServiceCommand(homeButtonService, (byte) 5));
                    return;
                }
                return;
            case 19:
                Context context8 = this.context;
                try {
                    SoundManager soundManager = SoundManager.INSTANCE;
                    SoundManager.preloadSounds(context8);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 20:
                autoEnableHomeButtonService(this.context);
                return;
            case 21:
                Context context9 = this.context;
                LauncherMigration launcherMigration = LauncherMigration.INSTANCE;
                try {
                    // Any exception from migrate is treated as FAILED.
                    result = launcherMigration.migrate(context9);
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                MigrationStatus migrationStatus = MigrationStatus.FAILED;
                if (result instanceof Failure) {
                    result = migrationStatus;
                }
                MigrationStatus outcome = (MigrationStatus) result;
                // Every outcome except SUCCESS and RECONNECT_ALICE is saved by name, and a failed
                // write is ignored. Those two instead call onMigrated when the context is the app
                // object. In every case the outcome is then posted to the handler held by
                // authorityLazy.
                if (outcome != MigrationStatus.SUCCESS && outcome != MigrationStatus.RECONNECT_ALICE) {
                    try {
                        launcherMigration.writeState(context9, outcome.name());
                    } catch (Throwable ignored) {
                    }
                } else {
                    RedeskApp redeskApp = context9 instanceof RedeskApp ? (RedeskApp) context9 : null;
                    if (redeskApp != null) {
                        redeskApp.setUpHttpCache();
                    }
                }
                ((Handler) LauncherMigration.authorityLazy.getValue()).post(new SessionCloseTask(outcome, (byte) 23));
                return;
            case 22:
                Context context10 = this.context;
                try {
                    if (RedeskGuard.INSTANCE.isApkValid(context10)) {
                        // Holding the CompanionServer.INSTANCE lock and requiring serverSocket ==
                        // null keeps two tasks from binding two companion sockets.
                        synchronized (CompanionServer.INSTANCE) {
                            if (!StringUtils2.migrationLocked && !StringUtils2.restoreLocked && CompanionServer.isEnabled(context10) && CompanionServer.serverSocket == null) {
                                // Take the first candidate port that can be bound
                                int[] candidatePorts = CompanionServer.candidatePorts;
                                int index = 0;
                                // The loop reads exactly four entries, so candidatePorts must hold
                                // at least four ports. The first port that binds wins, and if none
                                // binds the method returns without a server.
                                while (index < 4) {
                                    int candidatePort = candidatePorts[index];
                                    ServerSocket companionSocket = null;
                                    try {
                                        companionSocket = new ServerSocket();
                                        companionSocket.setReuseAddress(true);
                                        companionSocket.bind(new InetSocketAddress(candidatePort));
                                        result = companionSocket;
                                    } catch (Throwable th) {
                                        if (companionSocket != null) {
                                            try {
                                                companionSocket.close();
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                        result = new Failure(th);
                                    }
                                    if (result instanceof Failure) {
                                        result = null;
                                    }
                                    ServerSocket boundSocket = (ServerSocket) result;
                                    if (boundSocket == null) {
                                        index++;
                                        continue;
                                    }
                                    CompanionServer.serverSocket = boundSocket;
                                    // The candidate port is stored directly; it equals the
                                    // socket's local port because a specific port was bound.
                                    CompanionServer.port = candidatePort;
                                    // A code-5 DispatchTask4 is posted to the main handler before
                                    // the accept thread starts.
                                    CompanionServer.mainHandler.post(new DispatchTask4((byte) 5));
                                    Thread thread2 = new Thread(new ActivationPostTask(context10, boundSocket, (byte) 13), "RedeskCompanionAccept");
                                    thread2.setDaemon(true);
                                    thread2.start();
                                    return;
                                }
                            }
                        }
                    }
                } finally {
                    // starting is reset on every exit, including a guard refusal, a disabled
                    // server or an exception, so a later request can try again.
                    CompanionServer.starting = false;
                }
                return;
            case 23:
                Context context11 = this.context;
                // Style preferences are reloaded first, then the listener is called if one is set.
                AppStyle.loadPreferences(context11);
                Thunk companionListener = CompanionServer.listener;
                if (companionListener != null) {
                    companionListener.call();
                    return;
                }
                return;
            case 24:
                try {
                    this.context.startActivity(new Intent(this.context, AerialActivity.class).putExtra("manual", true).addFlags(268435456));
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 25:
                Context context1 = this.context;
                // A new executor with no core threads and at most one thread runs mode 26. With a
                // zero keep-alive, its thread ends as soon as the job finishes.
                ThreadPoolExecutor singleExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                singleExecutor.execute(new BackgroundTask4(context1, (byte) 26));
                return;
            case 26:
                // Writes the baseline profile on this thread (a mode-1 SyncExecutor), with no
                // diagnostics and no forced write.
                ProfileInstaller.writeProfile(this.context, new SyncExecutor((byte) 1), ProfileInstaller.EMPTY_DIAGNOSTICS, false);
                return;
            case 27:
                Context context12 = this.context;
                // An unconfigured VPN or any guard violation stops the VPN. Everything else here
                // runs only when both checks pass and auto reconnect is enabled.
                if (SyncScheduler.isSubscriptionActive(context12) && RedeskGuard.INSTANCE.getVpnEnvironmentStatus(context12) == null) {
                    if (SyncScheduler.isAutoReconnect(context12)) {
                        if (SyncScheduler.currentState.state == ConnectionState.CONNECTED) {
                            if (SyncScheduler.isEnabled(context12)) {
                                // While connected, the service is sent a wake-check action instead
                                // of being reconnected.
                                SyncScheduler.sendServiceAction(context12, "ru.redesk.launcher.vpn.WAKE_CHECK");
                            }
                        } else if ((SyncScheduler.currentState.state == ConnectionState.OFF || SyncScheduler.currentState.state == ConnectionState.ERROR)
                                && context12.getApplicationContext().getSharedPreferences("redesk_vpn", 0).getBoolean("want_connected", false)
                                && SyncScheduler.isEnabled(context12)) {
                            // uptimeMillis does not advance during deep sleep, so the 30 s
                            // throttle counts only awake time.
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Reconnect at most every 30 s, and only when VPN permission is already granted
                            if (uptimeMillis - SyncScheduler.lastAttemptMillis >= 30000L && VpnService.prepare(context12) == null) {
                                CopyOnWriteArraySet knownNetworks = SyncScheduler.statusListeners;
                                // Stays true when a break below finds a usable network, while the
                                // paths that find none set it to false explicitly.
                                boolean hasUsableNetwork = true;
                                checkNetwork: {
                                    Object networkResult;
                                    try {
                                        ConnectivityManager vpnConnectivity = context12.getSystemService(ConnectivityManager.class);
                                        if (vpnConnectivity == null) {
                                            hasUsableNetwork = false;
                                            break checkNetwork;
                                        }
                                        // Registering the callback here keeps knownNetworks
                                        // updated for later checks.
                                        SyncScheduler.registerNetworkCallback(context12.getApplicationContext());
                                        Network activeNetwork = vpnConnectivity.getActiveNetwork();
                                        if (activeNetwork != null) {
                                            NetworkCapabilities activeCapabilities = vpnConnectivity.getNetworkCapabilities(activeNetwork);
                                            // Capability 12 is NET_CAPABILITY_INTERNET and
                                            // transport 4 is TRANSPORT_VPN, so a network counts
                                            // only if it offers internet and is not itself a VPN.
                                            if (activeCapabilities != null && activeCapabilities.hasCapability(12)
                                                    && !activeCapabilities.hasTransport(4)) {
                                                break checkNetwork;
                                            }
                                        }
                                        // When the active network fails the test, known networks
                                        // are checked instead, and those that no longer qualify
                                        // are pruned. Removing during the loop is allowed because
                                        // a CopyOnWriteArraySet iterator walks a snapshot.
                                        Iterator iterator = knownNetworks.iterator();
                                        while (iterator.hasNext()) {
                                            Network network = (Network) iterator.next();
                                            NetworkCapabilities capabilities = vpnConnectivity.getNetworkCapabilities(network);
                                            if (capabilities != null && capabilities.hasCapability(12)
                                                    && !capabilities.hasTransport(4)) {
                                                break checkNetwork;
                                            }
                                            knownNetworks.remove(network);
                                        }
                                        networkResult = Boolean.FALSE;
                                    } catch (Throwable th) {
                                        networkResult = new Failure(th);
                                    }
                                    // Any exception while checking counts as having no usable
                                    // network.
                                    if (networkResult instanceof Failure) {
                                        networkResult = Boolean.FALSE;
                                    }
                                    hasUsableNetwork = (Boolean) networkResult;
                                }
                                if (hasUsableNetwork) {
                                    // The attempt time is recorded just before reconnecting, which
                                    // starts the next 30 s window.
                                    SyncScheduler.lastAttemptMillis = uptimeMillis;
                                    SyncScheduler.connect(context12);
                                }
                            }
                        }
                    }
                } else {
                    SyncScheduler.disconnect(context12);
                }
                return;
            case 28:
                Context context13 = this.context;
                ScreenTimeTracker screenTimeTracker = ScreenTimeTracker.instance;
                synchronized (screenTimeTracker) {
                    // Cleared first, inside the lock, so another sync can be scheduled while this
                    // one writes.
                    ScreenTimeTracker.syncRunning.set(false);
                    // Only the dirty parts are written. apply() persists them asynchronously, and
                    // the flags are cleared right after it.
                    if (ScreenTimeTracker.dirtyHistory || ScreenTimeTracker.dirtyUsage) {
                        SharedPreferences.Editor edit = context13.getApplicationContext().getSharedPreferences("screentime", 0).edit();
                        if (ScreenTimeTracker.dirtyHistory) {
                            edit.putString("history", ScreenTimeTracker.history.toString());
                        }
                        if (ScreenTimeTracker.dirtyUsage) {
                            edit.putString("used", ScreenTimeTracker.usedTime.toString());
                        }
                        edit.apply();
                        ScreenTimeTracker.dirtyHistory = false;
                        ScreenTimeTracker.dirtyUsage = false;
                    }
                }
                return;
            default:
                Context context14 = this.context;
                try {
                    SoundManager soundManager = SoundManager.INSTANCE;
                    SoundManager.preloadSounds(context14);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }

    /**
     * Always builds a mode-20 task, which runs autoEnableHomeButtonService.
     */
    public BackgroundTask4(Context context, MainActivity mainActivity) {
        this.mode = (byte) 20;
        this.context = context;
    }

    public BackgroundTask4(Context context, byte mode) {
        this.mode = mode;
        this.context = context;
    }

    public BackgroundTask4(ProfileInstallerInitializer owner, Context context, byte mode) {
        this.mode = mode;
        this.context = context;
    }
}
