/*
 * Runs as an accessibility service that watches which app comes to the foreground and what remote
 * keys are pressed, and answers by bringing MainActivity forward, changing volume or running bound
 * actions. Window-state events feed onAccessibilityEvent, which tracks the current package,
 * detects games and emulators to switch key filtering off, and relaunches the home activity when a
 * stock TV launcher shows or ScreenTimeTracker asks for it. Key events go through onKeyEvent,
 * which owns volume handling, the hardware Home key and remote-key bindings from RemoteKeyStore,
 * dispatching named actions to performAction. onServiceConnected sets up managers, listeners,
 * receivers and the HomeKitServer session, and onUnbind and onDestroy undo all of it.
 */
package ru.brivotra.launcher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.SessionCallback;
import app.core.StringUtils;
import app.core.Unit;
import app.core.StringUtils2;
import app.core.TextFormat;
import app.core.ScreenTimeTracker;
import app.core.SetUtils;
import app.core.MathUtils2;
import app.core.SleepTimer;
import app.core.BackgroundTask3;
import app.core.ShoreExecutors;
import app.core.Prefs;
import app.core.StringUtils3;
import app.core.LauncherMigration;
import app.core.KeyEntry;
import app.core.BlockerTask;
import app.core.RemoteKeyStore;
import app.core.ServiceCommand;
import app.core.LauncherState;
import app.core.HomeButtonTask;
import app.core.Result2;
import app.core.PrefChangeListener;
import app.core.DialogFactory;
import app.core.Navigator;
import app.core.KeyCallback;
import app.core.HomeKitServer;
import app.core.LauncherEventReceiver;
import app.core.HomePackages;
import app.core.ListUtils;
import app.core.DoorbellHelper;
import app.core.SyncScheduler;
import app.core.ArrayUtils2;
import app.core.AccessoryInfoSource;
import app.core.AppInitializer;

public final class HomeButtonService extends AccessibilityService {

    /**
     * Shared LauncherState instance; onServiceConnected attaches this service to it when remote
     * control is enabled.
     */
    public static final LauncherState companion = new LauncherState((byte) 0);

    /**
     * Stock TV launcher packages; seeing one of these in the foreground counts as the home screen
     * unless HomePackages has its own rule for it.
     */
    public static final Set<String> tvLauncherPackages = SetUtils.setOf(new String[]{
            "com.google.android.apps.tv.launcherx",
            "com.google.android.tvlauncher",
            "com.android.tv.launcher",
            "com.yandex.tv.home",
            "ru.yandex.tv.home"
    });

    /**
     * Packages never accepted as home candidates by isHomeCandidate, checked before the system-app
     * test.
     */
    public static final Set<String> settingsPackages = SetUtils.setOf(new String[]{
            "com.android.settings", "com.android.tv.settings",
            "com.android.car.settings", "com.android.systemui",
            "com.android.provision", "com.android.tv.provision",
            "com.google.android.setupwizard", "com.google.android.tungsten.setupwraith",
            "com.xiaomi.mitv.settings"
    });

    /**
     * Foreground events from these packages are dropped at once, so overlays, keyboards and
     * assistants never change currentPackage or trigger a relaunch.
     */
    public static final Set<String> ignoredPackages = SetUtils.setOf(new String[]{
            "com.android.systemui", "com.google.android.inputmethod.latin",
            "com.tcl.dashboard", "com.tcl.globalkeyoverlay",
            "com.haier.tv.osd", "com.yandex.tv.alice",
            "com.yandex.io.sdk", "com.yandex.tv.osd",
            "com.yandex.tv.settings", "com.yandex.tv.input.switcher"
    });

    /**
     * Lowercase substrings matched against a lowercased package name; any hit marks the package as
     * a game or streaming client so key filtering is switched off while it is in front.
     */
    public static final List<String> emulatorPackages = ArrayUtils2.listOf(new String[]{
            "ppsspp", "retroarch", "dolphinemu", "aethersx2", "duckstation",
            "epsxe", "citra", "lime3ds", "lemuroid", "mupen64", "drastic", "redream",
            "flycast", "vita3k", "yuzu", "sudachi", "winlator",
            "steamlink", "limelight", "moonlight", "geforcenow",
            "chiaki", "psplay", "xbplay"
    });

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set to this service on a connect in StringUtils2.isSafeMode() mode and cleared by onUnbind
     * or onDestroy only if it still points to this instance.
     */
    public static HomeButtonService currentInstance;
    /**
     * Main-looper handler; every delayed runnable in this class is posted here, so they run on the
     * same thread as the event callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True when the service came up in StringUtils2.isSafeMode() mode or needs migration; every
     * callback then returns early and teardown is skipped.
     */
    public boolean disabled;
    public AudioManager audioManager;
    public PowerManager powerManager;
    public SharedPreferences prefs;

    /**
     * Filled by refreshVolumeInfo; both stay 0 when volume is fixed or the AudioManager is
     * missing.
     */
    public int currentVolume;
    public int maxVolume;
    public boolean volumeFixed;
    public boolean targetAppActive;
    public long lastLaunchTime;
    /**
     * pressCount and windowStart count automatic home launches inside a 6 second window so
     * launchHome can detect a relaunch loop.
     */
    public int pressCount;
    public long windowStart;

    /**
     * Set when an automatic launch was blocked by the burst limit or by the cooldown;
     * onAccessibilityEvent keeps it set while the home app stays in front and clears it once
     * another app shows.
     */
    public boolean throttled;
    public static volatile boolean connected;
    public static volatile HomeButtonService connectedService;
    /**
     * Uptime in milliseconds before which automatic relaunches from onAccessibilityEvent are
     * refused; set 30 seconds ahead when the burst limit trips.
     */
    public static volatile long cooldownUntil;
    public static volatile long resetTime;
    public static volatile PowerManager.WakeLock wakeLock;
    public static volatile long lastCheckTime;
    public static volatile Boolean cachedState;
    /**
     * Combined key code captured during a RemoteKeyStore suppress window, or -1 when none; its
     * remaining events are swallowed until the key is released.
     */
    public int pendingKeyCode = -1;
    /**
     * Packages that count as home when HomePackages has no custom rule; defaults to the stock TV
     * launcher set.
     */
    public volatile Set<String> allowedPackages = HomeButtonService.tvLauncherPackages;
    /**
     * Multi-press state: the key id last pressed, how many presses (1 to 3) were counted, and the
     * binding whose action sequenceRunnable will run.
     */
    public int lastBindingId = -1;
    public int holdCount;
    public KeyEntry pendingBinding;
    public final ServiceCommand sequenceRunnable = new ServiceCommand(this, (byte) 1);
    /**
     * Package of the last foreground window; empty before the first event and after onUnbind.
     */
    public String currentPackage = "";
    /**
     * Mirrors RemoteKeyStore.gameBypass; when false, game detection is skipped and targetAppActive
     * can never become true.
     */
    public volatile boolean appFilterEnabled = true;
    /**
     * Mirrors RemoteKeyStore.volFixMode; onKeyEvent reads "off", "projector" and "fast", and any
     * other value takes the default volume path.
     */
    public volatile String homeKeyMode = "standard";

    /**
     * Direction of the volume key held down: 1 up, -1 down, 0 none; cleared on key up, interrupt
     * and unbind.
     */
    public int heldDirection;
    public long lastPressTime;
    public int sequenceCount;
    public int stepCount;
    public int lastDirection;

    /** Time of the last forwarded volume change. */
    public long lastVolumeTime;
    public long fastReleaseTime;
    public final HomeButtonTask releaseRunnable = new HomeButtonTask(this, (byte) 1);

    public final ServiceCommand longPressRunnable = new ServiceCommand(this, (byte) 2);
    public boolean longPressHandled;

    public boolean keyFilterEnabled = false;
    public boolean prefsListening;
    public final PrefChangeListener prefsListener = new PrefChangeListener(this, (byte) 2);

    /**
     * Per-package game flag; cleared whole once it holds more than 128 entries so it cannot grow
     * without limit.
     */
    public final HashMap<String, Boolean> gameCache = new HashMap<>();
    /**
     * Packages already handed to the background check, so each unknown package starts only one
     * task per connection.
     */
    public final HashSet<String> pendingPackages = new HashSet<>();
    public final ServiceCommand idleRunnable = new ServiceCommand(this, (byte) 3);
    public final HomeButtonTask screenOffRunnable = new HomeButtonTask(this, (byte) 0);
    public boolean receiverRegistered;
    public final LauncherEventReceiver screenReceiver = new LauncherEventReceiver(this, (byte) 1);


    /**
     * Brings MainActivity to the front; flags bit 2 drops the "REELO" page extra, bit 4 skips the
     * extra launch flag and bit 8 turns off the cooldownCheck bypass. Callers pass 14 (no page,
     * bypass off), 12 (page "REELO"), 10 (extra flag kept) or 6 (cooldownCheck true). Only a
     * non-hardware launch with no page and cooldownCheck false is counted against the burst limit.
     */
    public static void launchHome(final HomeButtonService service, final boolean hardwareKey, final int flags) {
        final String page = (flags & 2) != 0 ? null : "REELO";
        final boolean clearTop = (flags & 4) == 0;
        final boolean cooldownCheck = (flags & 8) == 0;
        // Any open Navigator overlay is closed first, and throttled is reset so a refusal below is
        // the only thing that sets it again.
        Navigator.INSTANCE.dismiss();
        service.throttled = false;
        final long now = SystemClock.uptimeMillis();

        // Hardware presses, page launches and cooldownCheck launches skip burst counting; the
        // first two also reset pressCount so they start a fresh count.
        if (hardwareKey || page != null || cooldownCheck) {
            if (!cooldownCheck) {
                service.pressCount = 0;
            }
        } else {
            // Burst limit: with windowStart at 0 and automatic launches at 1000, 2000, 3000 and
            // 4000 ms, the first restarts the window with count 1 and the fourth reaches 4, sets
            // cooldownUntil to 34000 and returns without launching.
            if (now - service.windowStart > 6000L) {
                service.windowStart = now;
                service.pressCount = 1;
            } else if (++service.pressCount >= 4) {
                cooldownUntil = now + 30000L;
                service.throttled = true;
                service.pressCount = 0;
                return;
            }
        }

        // Minimum gap between counted launches: 450 ms while key filtering is on, 60 ms otherwise;
        // hardware and page launches ignore it.
        final long rateGuard = (service.keyFilterEnabled && !cooldownCheck) ? 450L : 60L;
        if (hardwareKey || page != null || now - service.lastLaunchTime >= rateGuard) {
            // A counted launch is also skipped when this app's own package is already in front, so
            // showing the home screen does not start it again.
            if (hardwareKey || page != null || cooldownCheck || !StringUtils2.areEqual(service.currentPackage, service.getPackageName())) {
                service.lastLaunchTime = now;
                final Intent intent = new Intent(service, MainActivity.class)
                        .putExtra("retv_home_key", hardwareKey)
                        .addFlags(268566528);
                if (clearTop) intent.addFlags(65536);
                if (page != null) intent.putExtra("page", page);
                // Start failures are swallowed; lastLaunchTime is already updated, so the rate
                // guard still applies to the next try.
                try {
                    service.startActivity(intent);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Each AudioManager call is wrapped in a result object so one failing call falls back to a
     * default (false or 0) and does not stop the rest.
     */
    public final void refreshVolumeInfo() {
        AudioManager am = audioManager;
        if (am == null) {
            am = getSystemService(AudioManager.class);
            audioManager = am;
        }
        Object volResult;
        try {
            volResult = am != null && am.isVolumeFixed();
        } catch (Throwable t) {
            volResult = StringUtils2.createFailure(t);
        }
        volumeFixed = (Boolean) (Result2.isFailure(volResult) ? Boolean.FALSE : volResult);
        // With no AudioManager or a fixed volume both levels stay 0, and the stream queries are
        // not made.
        if (am == null || volumeFixed) { maxVolume = 0; currentVolume = 0; return; }
        Object maxResult;
        try { maxResult = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); } catch (Throwable t) { maxResult = StringUtils2.createFailure(t); }
        maxVolume = ((Number) (Result2.isFailure(maxResult) ? 0 : maxResult)).intValue();
        // Below API 28 currentVolume is always 0.
        if (Build.VERSION.SDK_INT >= 28) {
            Object curResult;
            try{curResult= am.getStreamMinVolume(AudioManager.STREAM_MUSIC); } catch (Throwable t) { curResult = StringUtils2.createFailure(t); }
            currentVolume = ((Number) (Result2.isFailure(curResult) ? 0 : curResult)).intValue();
        } else {
            currentVolume = 0;
        }
    }

    /**
     * Decides whether a resolved HOME activity may serve as a launcher: this app's own package,
     * blank names and the settings set are refused, the stock TV launcher set is always accepted,
     * and any other package must be a system or updated system app with priority at least 0. It
     * then fails if its package or class name looks like settings, setup, provisioning, systemui,
     * a fallback or cryptkeeper; for example a system package "com.vendor.tv.settings" fails the
     * package-name check even at priority 0.
     */
    public final boolean isHomeCandidate(ResolveInfo resolveInfo) {
        ActivityInfo activity = resolveInfo.activityInfo;
        if (activity == null) return false;
        String pkg = activity.packageName;
        if (pkg == null || StringUtils.isBlank(pkg) || StringUtils2.areEqual(pkg, getPackageName())) return false;
        if (tvLauncherPackages.contains(pkg)) return true;
        if (settingsPackages.contains(pkg)) return false;

        boolean isSystem = (activity.applicationInfo != null
                && (activity.applicationInfo.flags
                        & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
        // A negative priority (or a non-system app) drops the candidate before any name is
        // examined.
        if (!isSystem || resolveInfo.priority < 0) return false;

        String lowPkg = pkg.toLowerCase(Locale.ROOT);
        if (StringUtils.contains(lowPkg, ".settings") || StringUtils3.endsWith(lowPkg, "settings")
                || StringUtils.contains(lowPkg, "setupwizard") || StringUtils.contains(lowPkg, "setupwraith")
                || StringUtils.contains(lowPkg, ".provision") || StringUtils.contains(lowPkg, "systemui")) return false;

        // A null activity name is read as an empty string, which passes every class-name check.
        String lowName = (activity.name != null ? activity.name : "").toLowerCase(Locale.ROOT);
        if (StringUtils.contains(lowName, "fallback") || StringUtils.contains(lowName, "cryptkeeper")
                || StringUtils.contains(lowName, "setting") || StringUtils.contains(lowName, "setup")
                || StringUtils.contains(lowName, "provision")) return false;

        return true;
    }

    /**
     * Runs one named action from a key binding or a caller: plain names such as "home", "vpn" or
     * "sleep", or "app:<package>" and "input:<id>". Nothing runs when StringUtils2.isSafeMode() is
     * true, and an unknown name falls through with no effect.
     */
    public final void performAction(String str) {
        if (StringUtils2.isSafeMode()) return;

        // In kids mode, inputs, live TV, the "reelo" page, the control panel and any "input:"
        // action are refused with a toast before dispatch.
        if (Prefs.isKidsMode(this)) {
            List<String> denied = ArrayUtils2.listOf(new String[]{"inputs", "livetv", "reelo", "control_panel"});
            if (denied.contains(str) || StringUtils3.startsWith(str, "input:")) {
                Toast.makeText(this, "Недоступно в детском режиме", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (StringUtils2.areEqual(str, "home")) {
            // Behaves like a hardware Home press: hardwareKey true skips burst counting and the
            // rate guard.
            launchHome(this, true, 14);
            return;
        }

        if (StringUtils2.areEqual(str, "none")) return;

        if (StringUtils2.areEqual(str, "control_panel")) {
            Navigator.INSTANCE.toggle(this);
            return;
        }

        if (StringUtils2.areEqual(str, "vpn")) {
            SyncScheduler.toggleVpn(this);
            return;
        }


        if (StringUtils2.areEqual(str, "power_menu")) {
            // If the power dialog cannot be opened, API 28 and later fall back to locking the
            // screen; older versions do nothing.
            if (!performGlobalAction(GLOBAL_ACTION_POWER_DIALOG)) {
                if (Build.VERSION.SDK_INT >= 28) {
                    performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                }
            }
            return;
        }

        if (StringUtils2.areEqual(str, "caffeine")) {
            RemoteKeyStore rkStore = RemoteKeyStore.INSTANCE;
            // Options are reloaded first so the toggle flips the stored caffeine state, not a
            // value left over from before.
            rkStore.loadOptions(this);
            boolean next = !RemoteKeyStore.caffeineOn;
            rkStore.setCaffeine(this, next);
            Toast.makeText(this, next ? "Кофеин вкл. — экран не уснёт" : "Кофеин выкл.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils2.areEqual(str, "screensaver")) {
            try {
                Navigator.INSTANCE.dismiss();
                startActivity(new Intent(this, AerialActivity.class)
                        .putExtra("manual", true).addFlags(268435456));
            } catch (Throwable ignored) {}
            return;
        }

        if (StringUtils2.areEqual(str, "sleep")) {
            // Steps through 30, 60, 90 and 120 minutes: with a timer running it picks the first
            // step above the remaining time plus 2 minutes, in whole minutes. For 25 minutes left,
            // (1500000 + 120000) / 60000 = 27, so 30 is picked; for 119 minutes left the result is
            // 121, no step is larger, and nextMin 0 is reported as the timer being off.
            long timerRemaining = LauncherState.sleepRemainingMillis();
            List<Integer> steps = ArrayUtils2.listOf(new Integer[]{30, 60, 90, 120});
            int nextMin;
            if (timerRemaining > 0) {
                Object nextObj = null;
                Iterator<Integer> it = steps.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (((Number) next).intValue() > (timerRemaining + 120000L) / 60000L) {
                        nextObj = next;
                        break;
                    }
                }
                Integer nextI = (Integer) nextObj;
                nextMin = nextI != null ? nextI : 0;
            } else {
                // With no timer running the press always starts at the longest step, 120 minutes.
                nextMin = ((Number) ListUtils.last(steps)).intValue();
            }
            SleepTimer.schedule(nextMin, this);
            Toast.makeText(this, nextMin > 0 ? TextFormat.format(nextMin, "Сон через ", " мин") : "Таймер сна выключен", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils2.areEqual(str, "reelo")) {
            // Flags 12 keep the "REELO" page extra, so this launch is never counted or
            // rate-limited.
            launchHome(this, false, 12);
            return;
        }

        if (StringUtils2.areEqual(str, "inputs")) {
            // If no input can be opened, the home activity is shown instead.
            if (!AccessoryInfoSource.INSTANCE.launchFallbackInput(this)) {
                launchHome(this, false, 14);
            }
            return;
        }

        if (StringUtils2.areEqual(str, "livetv")) {
            if (!AccessoryInfoSource.INSTANCE.launchLeanback(this)) {
                Toast.makeText(this, "Приложение Live TV не найдено", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (StringUtils2.areEqual(str, "cleanup")) {
            Toast.makeText(this, "Оптимизация памяти…", Toast.LENGTH_SHORT).show();
            // The toast shows at once while the work itself runs on the IO executor, off the main
            // thread.
            ShoreExecutors.ioExecutor.execute(new ServiceCommand(this, (byte) 0));
            return;
        }

        if (StringUtils3.startsWith(str, "app:")) {
            Navigator.INSTANCE.dismiss();
            String pkg = StringUtils.removePrefix(str, "app:");
            // The leanback launch intent is preferred; a package with neither intent is ignored
            // without feedback.
            Intent intent = getPackageManager().getLeanbackLaunchIntentForPackage(pkg);
            if (intent == null) {
                intent = getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent == null) return;
            }
            ComponentName component = intent.getComponent();
            if (component != null) {
                // Apps blocked by Prefs.isAllowed send the user home instead of opening.
                if (!Prefs.isAllowed(this, component)) {
                    launchHome(this, false, 14);
                    return;
                }
                try {
                    startActivity(intent.addFlags(268435456));
                } catch (Throwable ignored) {}
            }
            return;
        }

        if (StringUtils3.startsWith(str, "input:")) {
            AccessoryInfoSource.INSTANCE.launchInput(this, StringUtils.removePrefix(str, "input:"));
        }
    }

    /**
     * Copies the game-bypass flag and volume mode from RemoteKeyStore into this service's volatile
     * fields, then recomputes key filtering. It does nothing when StringUtils2.isSafeMode() is
     * true or remote control is disabled; a failure while loading keeps the old values but still
     * runs updateServiceFlags.
     */
    public final void reloadOptions() {
        if (StringUtils2.isSafeMode()) return;
        if (!LauncherState.isRemoteEnabled(this)) return;
        try {
            RemoteKeyStore opts = RemoteKeyStore.INSTANCE;
            opts.loadOptions(this);
            appFilterEnabled = RemoteKeyStore.gameBypass;
            opts.loadOptions(this);
            homeKeyMode = RemoteKeyStore.volFixMode;
        } catch (Throwable ignored) {}
        updateServiceFlags();
    }

    /**
     * Reposts screenOffRunnable to run 30 seconds from now, cancelling any earlier post first, so
     * only the latest foreground change counts.
     */
    public final void scheduleScreenOffCheck() {
        handler.removeCallbacks(screenOffRunnable);
        Object isScreenOnResult;
        try {
            PowerManager pm = powerManager;
            if (pm == null) { pm = getSystemService(PowerManager.class); powerManager = pm; }
            // A missing PowerManager or a failed query counts as screen on, so the check is still
            // scheduled.
            isScreenOnResult = pm == null || pm.isInteractive();
        } catch (Throwable t) {
            isScreenOnResult = StringUtils2.createFailure(t);
        }
        if (!(Boolean) (Result2.isFailure(isScreenOnResult) ? Boolean.TRUE : isScreenOnResult)) return;

        // Nothing is scheduled when no package is known yet or this app is the one in front.
        if (currentPackage.length() <= 0 || StringUtils2.areEqual(currentPackage, getPackageName())) return;

        handler.postDelayed(screenOffRunnable, 30000L);
    }

    /**
     * Turns key-event filtering on or off by rewriting the live service info, and does nothing if
     * the requested state is already set. Turning it on also removes the interactive-windows flag,
     * which turning it off does not restore. keyFilterEnabled changes only after setServiceInfo
     * returns, so a failure leaves it as it was and a later call tries again.
     */
    public final void setKeyFilterEnabled(boolean z) {
        if (keyFilterEnabled == z) return;
        try {
            AccessibilityServiceInfo current = getServiceInfo();
            if (current == null) return;
            current.feedbackType = 0;
            int flags = current.flags;
            if (z) {
                flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
                flags &= ~AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
            } else {
                flags &= ~AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
            }
            current.flags = flags;
            setServiceInfo(current);
            keyFilterEnabled = z;
        } catch (Throwable ignored) {}
    }

    /**
     * Steps STREAM_MUSIC one notch up or down with the system volume UI shown; a delta of 0 does
     * nothing and only the sign of delta matters.
     */
    public final void adjustVolume(int delta) {
        if (delta == 0) return;
        AudioManager am = audioManager;
        if (am == null) { am = getSystemService(AudioManager.class); audioManager = am; if (am == null) return; }
        // The time is stored before the adjust call, so a failed attempt still counts as recent
        // for the projector-mode gap check.
        lastVolumeTime = SystemClock.uptimeMillis();
        int dir = delta > 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
        Object primary;
        try { am.adjustSuggestedStreamVolume(dir, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI); primary = Unit.INSTANCE; } catch (Throwable t) { primary = StringUtils2.createFailure(t); }
        // If the suggested-stream call throws, the same step is retried on STREAM_MUSIC directly,
        // and any failure there is ignored.
        if (Result2.exceptionOrNull(primary) != null) {
            try { am.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, AudioManager.FLAG_SHOW_UI); } catch (Throwable ignored) {}
        }
    }

    /**
     * Works out whether key filtering should be on, in this order: off when
     * StringUtils2.isSafeMode() is true, a game is in front or remote control is disabled; on
     * while AppInitializer captures or a DialogFactory dialog shows; otherwise from the cached
     * LauncherState flag. With that flag true, filtering stays on only during a suppress window or
     * when at least one key binding exists.
     */
    public final void updateServiceFlags() {
        boolean needFilter;
        if (StringUtils2.isSafeMode()) {
            needFilter = false;
        } else if (targetAppActive || !LauncherState.isRemoteEnabled(this)) {
            needFilter = false;
        } else if (AppInitializer.isCapturing() || DialogFactory.isShowing(this)) {
            needFilter = true;
        } else {
            // stateFlag is read before the refresh below, so this call uses the previous cached
            // value; a null cache counts as false and so turns filtering on.
            boolean stateFlag = cachedState != null && cachedState;
            long elapsedRealtime = SystemClock.elapsedRealtime() - lastCheckTime;
            // The cache is refreshed when it is empty or at least 10 seconds old, measured on
            // elapsedRealtime.
            if (cachedState == null || elapsedRealtime >= 10000L) {
                LauncherState.refreshCachedState(this);
            }
            if (stateFlag) {
                boolean suppressed = SystemClock.uptimeMillis() < RemoteKeyStore.suppressUntil;
                needFilter = suppressed || RemoteKeyStore.INSTANCE.loadKeys(this).size() > 0;
            } else {
                needFilter = true;
            }
        }
        setKeyFilterEnabled(needFilter);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (disabled) return;
        if (StringUtils2.isSafeMode()) return;
        // Type 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED; every other event type is
        // ignored.
        if (event == null || event.getEventType() != 32) return;

        CharSequence pkgRaw = event.getPackageName();
        if (pkgRaw == null) return;
        String pkg = pkgRaw.toString();
        if (pkg == null || ignoredPackages.contains(pkg)) return;

        PowerManager pm = powerManager;
        // Events that arrive while the screen is off are dropped, so a launcher shown at wake-up
        // is handled by the next event only.
        if (pm != null && !pm.isInteractive()) return;

        // Only a change of foreground package resets the screen-off timer; repeated events from
        // the same app leave it alone.
        if (!StringUtils2.areEqual(currentPackage, pkg)) {
            currentPackage = pkg;
            scheduleScreenOffCheck();
        }
        boolean gameCached = false;
        if (appFilterEnabled) {
            HashMap<String, Boolean> cache = gameCache;
            // This app's own package and empty names are never checked and count as not a game.
            if (pkg.length() != 0 && !StringUtils2.areEqual(pkg, getPackageName())) {
                Boolean cached = cache.get(pkg);
                if (cached != null) {
                    gameCached = cached;
                } else {
                    String lowPkg = pkg.toLowerCase(Locale.ROOT);
                    boolean marked = false;
                    for (String package_prefix : emulatorPackages) {
                        if (StringUtils.contains(lowPkg, package_prefix)) {
                            // The cache is emptied before the put once it exceeds 128 entries, so
                            // it never grows far past that size.
                            if (cache.size() > 128) {
                                cache.clear();
                            }
                            cache.put(pkg, Boolean.TRUE);
                            marked = true;
                            break;
                        }
                    }
                    // A package matching no emulator substring is sent once to a background check,
                    // and for this event it counts as not a game.
                    if (!marked && pendingPackages.add(pkg)) {
                        PackageManager pm2 = getPackageManager();
                        ShoreExecutors.ioExecutor.execute(new BackgroundTask3(this, pm2, pkg, (byte) 12, (byte) 0));
                    }
                    gameCached = marked;
                }
            }
        }
        boolean isGameApp = gameCached;

        // Key filtering is recomputed only when the game state actually flips.
        if (isGameApp != targetAppActive) {
            targetAppActive = isGameApp;
            updateServiceFlags();
        }

        CharSequence className = event.getClassName();
        String cls = className != null ? className.toString() : null;
        if (cls == null) cls = "";

        // A package with a HomePackages rule is judged by that rule with the class name; otherwise
        // it must be in allowedPackages and its class name must not contain "setting" or
        // "preference" in any case, so a launcher's own settings screen is left alone.
        boolean isHome = HomePackages.isHomePackage(pkg)
                ? HomePackages.isHomeActivity(pkg, cls)
                : allowedPackages.contains(pkg)
                        && !StringUtils.containsText(cls, "setting", true)
                        && !StringUtils.containsText(cls, "preference", true);

        if (isHome) {
            ScreenTimeTracker tracker = ScreenTimeTracker.instance;
            tracker.checkCurrentApp(this, pkg);
            // While throttled or in cooldown the launcher is left showing and throttled stays set,
            // so every later event from it is refused until another app comes to the front.
            if (!throttled && SystemClock.uptimeMillis() >= cooldownUntil) {
                launchHome(this, false, 10);
            } else {
                throttled = true;
            }
        } else {
            throttled = false;
            ScreenTimeTracker tracker2 = ScreenTimeTracker.instance;
            // A true tick from ScreenTimeTracker for another app hands over the package as payload
            // and launches with flags 6, which skips burst counting and rate limiting.
            if (tracker2.checkCurrentApp(this, pkg) && !StringUtils2.areEqual(pkg, getPackageName())) {
                ScreenTimeTracker.setPending(pkg);
                launchHome(this, false, 6);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // currentInstance is cleared even for a disabled instance; the rest of teardown runs only
        // for a service that fully connected.
        if (currentInstance == this) currentInstance = null;
        if (disabled) { super.onDestroy(); return; }
        if (connectedService == this) {
            // An empty package ends screen-time tracking, but only when this instance is the
            // registered connected service.
            ScreenTimeTracker.instance.checkCurrentApp(this, "");
        }
        connected = false;
        if (connectedService == this) connectedService = null;
        DoorbellHelper.refreshDoorbells(this);
        resetTime = 0L;
        heldDirection = 0;
        pendingPackages.clear();
        // Removes every pending runnable (long press, release, sequence, screen-off) so none of
        // them runs after teardown.
        handler.removeCallbacksAndMessages(null);
        if (prefsListening) { try { if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener); } catch (Throwable ignored) {} prefsListening = false; }
        if (receiverRegistered) { try { unregisterReceiver(screenReceiver); } catch (Throwable ignored) {} receiverRegistered = false; }
        HomeKitServer.setSession(null, null);
        Navigator.INSTANCE.dismiss();
        LauncherState.release();
        super.onDestroy();
    }

    @Override
    public final void onInterrupt() {
        // Clears held-key state and cancels the long-press and volume-release runnables, so an
        // interrupted press cannot fire later.
        heldDirection = 0;
        pendingKeyCode = -1;
        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(releaseRunnable);
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        if (disabled) return false;

        if (StringUtils2.isSafeMode()) return false;

        if (!AppInitializer.shouldConsume(event)) {
            int keyCode = event.getKeyCode();
            int scanCode = event.getScanCode();
            boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            boolean up = event.getAction() == KeyEvent.ACTION_UP;

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                String mode = homeKeyMode;
                // Mode "off", or a game in front, leaves volume keys to the system.
                if (StringUtils2.areEqual(mode, "off")) return false;
                if (targetAppActive) return false;
                int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
                long currentMs = SystemClock.uptimeMillis();

                if (StringUtils2.areEqual(mode, "projector")) {
                    // Projector mode: the first down adjusts volume unless the last step in the
                    // same direction was under 90 ms ago, then arms releaseRunnable for 260 ms;
                    // key repeats are consumed without stepping.
                    if (down) {
                        if (event.getRepeatCount() == 0) {
                            refreshVolumeInfo();
                            // Skip a step that follows the previous one too closely in the same direction
                            if (currentMs - lastVolumeTime >= 90L || direction != lastDirection) adjustVolume(direction);
                            heldDirection = direction;
                            lastPressTime = currentMs;
                            sequenceCount = 0;
                            stepCount = 0;
                            lastDirection = direction;
                            handler.removeCallbacks(releaseRunnable);
                            handler.postDelayed(releaseRunnable, 260L);
                            return true;
                        }
                        return true;
                    }
                    if (!up) return false;
                    // A release of the opposite key while the other is held is consumed but leaves
                    // the held state and its runnable in place.
                    if (direction != heldDirection && heldDirection != 0) return true;
                    heldDirection = 0;
                    handler.removeCallbacks(releaseRunnable);
                    return true;
                }

                // Fast mode always steps on the first down, arms the release runnable for 240 ms
                // and stores the release time in fastReleaseTime.
                if (StringUtils2.areEqual(mode, "fast")) {
                    if (down) {
                        if (event.getRepeatCount() == 0) {
                            refreshVolumeInfo();
                            heldDirection = direction;
                            lastPressTime = currentMs;
                            sequenceCount = 0;
                            stepCount = 0;
                            adjustVolume(direction);
                            handler.removeCallbacks(releaseRunnable);
                            handler.postDelayed(releaseRunnable, 240L);
                            return true;
                        }
                        return true;
                    }
                    if (!up) return false;
                    if (direction != heldDirection && heldDirection != 0) return true;
                    heldDirection = 0;
                    fastReleaseTime = currentMs;
                    handler.removeCallbacks(releaseRunnable);
                    return true;
                }

                // Default mode is the same as fast with a 280 ms release delay and no release time
                // stored.
                if (down) {
                    if (event.getRepeatCount() == 0) {
                        refreshVolumeInfo();
                        heldDirection = direction;
                        lastPressTime = currentMs;
                        sequenceCount = 0;
                        stepCount = 0;
                        adjustVolume(direction);
                        handler.removeCallbacks(releaseRunnable);
                        handler.postDelayed(releaseRunnable, 280L);
                        return true;
                    }
                    return true;
                }
                if (!up) return false;
                if (direction != heldDirection && heldDirection != 0) return true;
                heldDirection = 0;
                handler.removeCallbacks(releaseRunnable);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_HOME) {
                // A fresh Home down arms an 800 ms long-press runnable; releasing earlier, when
                // longPressHandled is not set and the event is not cancelled, launches home as a
                // hardware press. Every Home event is consumed.
                if (down && event.getRepeatCount() == 0) {
                    longPressHandled = false;
                    handler.postDelayed(longPressRunnable, 800L);
                    return true;
                }
                if (up) {
                    handler.removeCallbacks(longPressRunnable);
                    if (!longPressHandled && !event.isCanceled()) {
                        launchHome(this, true, 14);
                        return true;
                    }
                    return true;
                }
                return true;
            }

            // Directional, center and power keys always reach the system untouched.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_POWER:
                    return false;
            }

            if (keyCode == KeyEvent.KEYCODE_UNKNOWN
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_ESCAPE
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                    || keyCode == KeyEvent.KEYCODE_HOME
                    || keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }

            // Packs key code and scan code into one value so bindings can tell apart keys that
            // share a key code.
            int cc = RemoteKeyStore.packCode(keyCode, scanCode);
            // After a capture, the recorded key is matched by packed code or by its low 16 bits;
            // its events stay consumed until the up event clears pendingKeyCode.
            if (pendingKeyCode != -1 && (cc == pendingKeyCode
                    || keyCode == (pendingKeyCode > 0 ? pendingKeyCode & 0xFFFF : pendingKeyCode))) {
                if (up) {
                    pendingKeyCode = -1;
                    return true;
                }
                return true;
            }
            // During the RemoteKeyStore suppress window, the first down of any key is captured as
            // a new binding: the timeout is re-armed, the code is remembered and a BlockerTask is
            // posted with the packed code and key name.
            if (SystemClock.uptimeMillis() < RemoteKeyStore.suppressUntil) {
                if (down && event.getRepeatCount() == 0) {
                    RemoteKeyStore.armTimeout(false);
                    pendingKeyCode = cc;
                    String keyName = KeyEvent.keyCodeToString(keyCode);
                    handler.post(new BlockerTask(cc, keyName));
                    return true;
                }
                return true;
            }
            SparseArray<KeyEntry> keys = RemoteKeyStore.INSTANCE.loadKeys(this);
            // Lookup tries the exact packed code first, then falls back to the plain key code when
            // it differs, so a binding without a scan code matches any remote sending that key.
            KeyEntry bound = keys.size() == 0 ? null
                    : (keys.get(RemoteKeyStore.packCode(keyCode, scanCode)) != null
                            ? keys.get(RemoteKeyStore.packCode(keyCode, scanCode))
                            : (keys.get(keyCode & 0xFFFF) != null && (keyCode & 0xFFFF) != RemoteKeyStore.packCode(keyCode, scanCode)
                                    ? keys.get(keyCode & 0xFFFF) : null));

            if (bound != null) {
                // Bindings act only on release; cancelled releases are consumed with no action.
                if (up) {
                    if (event.isCanceled()) return true;
                    if (bound.hasAnyAction()) {
                        // Repeated presses of one key count up to 3; pressing a different key
                        // first runs the action of the earlier key for its count, falling back to
                        // its primary action when that slot is empty.
                        if (lastBindingId == bound.getKeyId()) {
                            holdCount = MathUtils2.coerceAtMost(holdCount + 1, 3);
                        } else {
                            handler.removeCallbacks(sequenceRunnable);
                            KeyEntry prev = pendingBinding;
                            if (prev != null && holdCount > 0) {
                                String prevAction = prev.getActionByIndex(holdCount);
                                if (prevAction.length() == 0) prevAction = prev.getAction();
                                if (prevAction.length() > 0) performAction(prevAction);
                            }
                            lastBindingId = bound.getKeyId();
                            holdCount = 1;
                            pendingBinding = bound;
                        }
                        handler.removeCallbacks(sequenceRunnable);
                        int hc = holdCount;
                        // The action runs at once after three presses, or after two when the key
                        // has no third action; otherwise it waits 300 ms for another press. For
                        // example a key with an empty action3 pressed twice fires on the second
                        // release.
                        if (hc >= 3 || (hc == 2 && bound.getAction3().length() == 0)) {
                            sequenceRunnable.run();
                        } else {
                            handler.postDelayed(sequenceRunnable, 300L);
                        }
                    } else {
                        // Keys with no multi-press actions run their single action on each
                        // release.
                        String legacy = bound.getAction();
                        if (legacy.length() > 0) performAction(legacy);
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onServiceConnected() {
        if (StringUtils2.isSafeMode()) {
            disabled = true;
            currentInstance = this;
            return;
        }

        disabled = LauncherMigration.INSTANCE.needsMigration(this) || LauncherMigration.isLegacyHandoffDone(this);
        if (disabled) { disableSelf(); return; }

        connected = true;
        connectedService = this;
        // The overlay host (BackgroundTask4, the panel's power button) reads currentInstance.
        currentInstance = this;
        DoorbellHelper.refreshDoorbells(this);
        audioManager = getSystemService(AudioManager.class);
        powerManager = getSystemService(PowerManager.class);

        try {
            AccessibilityServiceInfo info = getServiceInfo();
            if (info != null && info.feedbackType != 0) {
                info.feedbackType = 0;
                setServiceInfo(info);
            }
        } catch (Throwable ignored) {}

        AccessibilityServiceInfo info = getServiceInfo();
        // keyFilterEnabled is read from the real service flags so setKeyFilterEnabled's no-change
        // check starts from the true state.
        keyFilterEnabled = info != null && (info.flags & AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS) != 0;
        targetAppActive = false;

        ShoreExecutors.ioExecutor.execute(new ServiceCommand(this, (byte) 4));

        if (LauncherState.isRemoteEnabled(this)) {
            reloadOptions();
            // The listener is registered on "remote_options" once; prefs keeps that instance so
            // teardown can unregister the same object.
            if (!prefsListening) {
                try {
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("remote_options", MODE_PRIVATE);
                    prefs = sp;
                    sp.registerOnSharedPreferenceChangeListener(prefsListener);
                    prefsListening = true;
                } catch (Throwable ignored) {}
            }
        } else {
            // With remote control disabled, key filtering is turned off and no options are loaded.
            setKeyFilterEnabled(false);
        }

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            try {
                // From API 33 the receiver is registered with flag 4,
                // Context.RECEIVER_NOT_EXPORTED, so only system broadcasts reach it.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(screenReceiver, filter, 4);
                } else {
                    registerReceiver(screenReceiver, filter);
                }
                receiverRegistered = true;
            } catch (Throwable ignored) {}
        }

        if (LauncherState.isRemoteEnabled(this)) {
            try { companion.attach(this); } catch (Throwable ignored) {}
        }

        HomeKitServer.setSession(new SessionCallback(this, (byte) 0), new SessionCallback(this, (byte) 1));

        if (LauncherState.isRemoteEnabled(this) && HomeKitServer.isEnabled(this)) {
            try { HomeKitServer.start(this); } catch (Throwable ignored) {}
        }

        KeyCallback listener = RemoteKeyStore.listener;
        if (listener != null) listener.onChanged();

        scheduleScreenOffCheck();
        // uptimeMillis counts from boot, so this launch happens only when the service connects
        // early after a device start.
        if (SystemClock.uptimeMillis() < 180000L) {
            launchHome(this, false, 14);
        }
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        if (currentInstance == this) currentInstance = null;
        if (disabled) return super.onUnbind(intent);

        ScreenTimeTracker.instance.checkCurrentApp(this, "");
        currentPackage = "";
        connected = false;
        connectedService = null;
        DoorbellHelper.refreshDoorbells(this);
        resetTime = 0L;
        heldDirection = 0;
        pendingKeyCode = -1;
        pendingPackages.clear();
        handler.removeCallbacksAndMessages(null);
        if (prefsListening) { try { if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener); } catch (Throwable ignored) {} prefsListening = false; }
        if (receiverRegistered) { try { unregisterReceiver(screenReceiver); } catch (Throwable ignored) {} receiverRegistered = false; }
        HomeKitServer.setSession(null, null);
        Navigator.INSTANCE.dismiss();
        LauncherState.release();
        // The RemoteKeyStore listener is notified last, after connected is false, so it sees the
        // service as gone.
        KeyCallback listener = RemoteKeyStore.listener;
        if (listener != null) listener.onChanged();
        return super.onUnbind(intent);
    }
}
