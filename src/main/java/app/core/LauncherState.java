/*
 * Static state shared by the launcher's long-lived services: the companion of HomeButtonService
 * (kind 0: the attached accessibility service, the in-process sleep timer, the cached default-home
 * flag) and of NowPlayingService (kind 4: the active media sessions it tracks).
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.NowPlayingService;
import ru.brivotra.launcher.SleepReceiver;

public final class LauncherState extends ByteKey {
    public final int kind;

    /** The accessibility service attached while remote control is on; the sleep timer runs in it. */
    public static volatile HomeButtonService attachedService;
    public static final Handler sleepHandler = new Handler(Looper.getMainLooper());
    /** elapsedRealtime deadline of the in-process sleep timer, 0 when none runs. */
    public static volatile long sleepDeadline;
    public static Runnable sleepRunnable;

    public LauncherState(byte kind) {
        this.kind = kind;
    }

    /** An instance of kind 0, as the media item code makes one beside its builders. */
    public LauncherState() {
        this((byte) 0);
    }

    public final void attach(HomeButtonService service) {
        attachedService = service;
    }

    /** Caffeine keeps the screen on (a screen wake lock) while RemoteKeyStore.caffeineOn is set. */
    public static synchronized void onCaffeineChanged(Context context) {
        PowerManager.WakeLock lock = HomeButtonService.wakeLock;
        if (RemoteKeyStore.caffeineOn) {
            if (lock == null) {
                PowerManager power = context.getApplicationContext().getSystemService(PowerManager.class);
                if (power == null) return;
                lock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "redesk:caffeine");
                lock.setReferenceCounted(false);
                HomeButtonService.wakeLock = lock;
            }
            if (!lock.isHeld()) lock.acquire();
        } else if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    /** The screen went off: caffeine's wake lock is let go until the screen comes back. */
    public final void onScreenOff() {
        PowerManager.WakeLock lock = HomeButtonService.wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    /** The screen came back on: the service is attached again and caffeine resumes. */
    public final void reattach(HomeButtonService service) {
        attach(service);
        onCaffeineChanged(service);
    }

    /** The launcher itself is in front. */
    public static boolean isHomeVisible(HomeButtonService service) {
        return service.getPackageName().equals(service.currentPackage);
    }

    /** Undoes attach: the in-process sleep timer goes with the service (the alarm stays). */
    public static void release() {
        attachedService = null;
        synchronized (sleepHandler) {
            if (sleepRunnable != null) sleepHandler.removeCallbacks(sleepRunnable);
            sleepRunnable = null;
            sleepDeadline = 0L;
        }
    }

    /**
     * Starts (minutes > 0) or stops the in-process sleep timer. It runs only while the accessibility
     * service is attached, which keeps the process alive; when it fires it sends the same broadcast
     * as the alarm. Returns whether a timer now runs (always true for a stop).
     */
    public static boolean scheduleSleep(int minutes) {
        synchronized (sleepHandler) {
            if (sleepRunnable != null) sleepHandler.removeCallbacks(sleepRunnable);
            sleepRunnable = null;
            sleepDeadline = 0L;
            if (minutes <= 0) return true;
            final HomeButtonService service = attachedService;
            if (service == null) return false;
            final Context appContext = service.getApplicationContext();
            sleepRunnable = () -> {
                sleepDeadline = 0L;
                appContext.sendBroadcast(new Intent(appContext, SleepReceiver.class));
            };
            long delay = minutes * 60000L;
            sleepDeadline = SystemClock.elapsedRealtime() + delay;
            sleepHandler.postDelayed(sleepRunnable, delay);
            return true;
        }
    }

    public static long getSleepRemainingMillis() {
        long deadline = sleepDeadline;
        if (deadline <= 0) return 0L;
        long remaining = deadline - SystemClock.elapsedRealtime();
        return remaining > 0 ? remaining : 0L;
    }

    public static long sleepRemainingMillis() {
        HomeButtonService service = attachedService;
        long alive = getSleepRemainingMillis();
        if (alive > 0 || service == null) return alive;
        return SleepTimer.getRemainingMillis(service);
    }

    /** Remote control works through the accessibility service: on when the user has enabled it. */
    public static boolean isRemoteEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
        if (enabled == null) return false;
        ComponentName own = new ComponentName(context.getApplicationContext(), HomeButtonService.class);
        for (String entry : enabled.split(":")) {
            ComponentName name = ComponentName.unflattenFromString(entry.trim());
            if (own.equals(name)) return true;
        }
        return false;
    }

    /**
     * Caches whether this app is the default home (BackgroundTask4 18, one at a time, off the service's thread); while it
     * is, the Home key reaches it without key filtering. The task then has the service update its flags.
     */
    public static void refreshCachedState(HomeButtonService service) {
        if (HomeButtonService.initialized.compareAndSet(false, true)) {
            ShoreExecutors.ioExecutor.execute(new BackgroundTask4(service.getApplicationContext(), (byte) 18));
        }
    }

    public static void refresh(HomeButtonService service) {
        service.updateServiceFlags();
    }

    /** Passes changed remote options to the running service. */
    public static void apply(Activity activity) {
        HomeButtonService service = HomeButtonService.connectedService;
        if (service != null) {
            service.reloadOptions();
        }
    }

    /** The old app does not install the new one over an installation that is already there. */
    public static boolean shouldSkipInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("ru.redesk.launcher", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlaying(PlayerSession nowPlaying) {
        return nowPlaying != null && nowPlaying.playing;
    }

    /** A player session is ready to be shown while it plays. */
    public static boolean isSessionReady(PlayerSession session) {
        return session != null && session.playing;
    }
}
