/*
 * Runs as a foreground service that scans usage-stats events for a home activity coming to the
 * front and then opens MainActivity with the retv_home_key extra. onCreate posts the notification,
 * checks eligibility, starts a background HandlerThread and registers a screen on/off receiver on
 * it. onStartCommand posts one start task to that thread. processUsageEvents keeps its scan cursor
 * and rate-limit counters in usageState. onDestroy undoes the setup only when the worker handler
 * exists.
 */
package ru.brivotra.launcher;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import app.core.DialogFactory;
import app.core.HomePackages;
import app.core.LauncherEventReceiver;
import app.core.LauncherMigration;
import app.core.ServiceTickTask;
import app.core.StringUtils2;
import app.core.SynchronizedLazy;
import app.core.SystemServiceProvider;
import app.core.TimingState;
import app.core.ViewUpdateTask;

import ru.redesk.launcher.R;

public final class YaosHomeService extends Service {
    public boolean pending;
    /**
     * Volatile so a change made in onCreate or onDestroy is seen by code running on the worker
     * thread.
     */
    public volatile boolean running;
    /**
     * Ensures that only the first start command after a successful onCreate posts the start task.
     */
    public boolean started;
    public Handler worker;

    public static final int defaultCode = 0;
    public final SynchronizedLazy powerManager = new SynchronizedLazy(new SystemServiceProvider(this, (byte) 0));
    public final SynchronizedLazy keyguardManager = new SynchronizedLazy(new SystemServiceProvider(this, (byte) 1));
    public final SynchronizedLazy usageStatsManager = new SynchronizedLazy(new SystemServiceProvider(this, (byte) 2));
    public long lastCheckTime;
    /**
     * Cursor for the usage-event scan. startTime and endTime bound the last window, elapsed holds
     * the newest event timestamp already taken into account, and active marks a pending home
     * resume. lastUpdate, count and timeout drive the launch rate limit.
     */
    public final TimingState usageState;
    /**
     * Reused for every event, because getNextEvent fills the object passed in instead of
     * allocating a new one.
     */
    public final UsageEvents.Event lastEvent = new UsageEvents.Event();
    public final LauncherEventReceiver screenReceiver = new LauncherEventReceiver(this, (byte) 4);
    public final ServiceTickTask homeTask = new ServiceTickTask(this, (byte) 1);
    /**
     * Priority 10 is the platform's background thread priority.
     */
    public final HandlerThread workerThread = new HandlerThread("YaosHome", 10);

    public YaosHomeService() {
        long currentTimeMillis = System.currentTimeMillis();
        TimingState timingState = new TimingState();
        timingState.startTime = currentTimeMillis;
        timingState.endTime = currentTimeMillis;
        // Long.MIN_VALUE means no event has been seen yet, so the first foreground event always
        // counts as newer.
        timingState.elapsed = Long.MIN_VALUE;
        this.usageState = timingState;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            stopSelf();
            return;
        }
        // Importance 2 is the platform's low importance, so the ongoing notification makes no
        // sound.
        notificationManager.createNotificationChannel(new NotificationChannel("yaos_home", "Кнопка «Домой» на YaOS", 2));
        Notification build = new Notification.Builder(this, "yaos_home").setSmallIcon(R.drawable.shore_ic_home).setContentTitle("Режим YaOS включён").setContentText("Redesk → Настройки → ТВ → Кнопка «Домой» на YaOS").setOngoing(true).build();
        build.getClass();
        // The foreground notification is posted before the eligibility checks, so it is already in
        // place on the paths that call stopSelf right after.
        startForeground(4110, build);
        // Any of these conditions stops the service before worker is created. onDestroy relies on
        // worker still being null to skip the unregister.
        if (!DialogFactory.isHomeKeyEnabled(this) || !DialogFactory.hasUsageAccess(this) || LauncherMigration.INSTANCE.needsMigration(this) || LauncherMigration.isLegacyHandoffDone(this) || !DialogFactory.canRedirectHome(this)) {
            stopSelf();
            return;
        }
        this.workerThread.start();
        this.worker = new Handler(this.workerThread.getLooper());
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // From API 33 the flag 4 registers the receiver as not exported. Both branches deliver the
        // broadcasts on the worker thread.
        if (Build.VERSION.SDK_INT >= 33) {
            Handler handler = this.worker;
            if (handler != null) {
                registerReceiver(this.screenReceiver, intentFilter, (String) null, handler, 4);
            } else {
                StringUtils2.throwUninitialized("worker");
                throw null;
            }
        } else {
            Handler handler2 = this.worker;
            if (handler2 != null) {
                registerReceiver(this.screenReceiver, intentFilter, (String) null, handler2);
            } else {
                StringUtils2.throwUninitialized("worker");
                throw null;
            }
        }
        // running and the shared yaosHomeActive flag are set only after every setup step has
        // succeeded.
        this.running = true;
        DialogFactory.yaosHomeActive = true;
    }

    @Override
    public final void onDestroy() {
        this.running = false;
        DialogFactory.yaosHomeActive = false;
        // worker is non-null only when onCreate reached registration, so this undoes exactly that
        // setup. All queued callbacks are removed before the thread quits, so none of them runs
        // afterwards.
        if (this.worker != null) {
            unregisterReceiver(this.screenReceiver);
            Handler handler = this.worker;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                this.workerThread.quitSafely();
            } else {
                StringUtils2.throwUninitialized("worker");
                throw null;
            }
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        // running is false when onCreate stopped early, so no task is posted then. started keeps
        // repeated start commands from posting the task again.
        if (this.running && !this.started) {
            this.started = true;
            boolean booleanExtra = intent != null ? intent.getBooleanExtra("boot", false) : false;
            Handler handler = this.worker;
            if (handler != null) {
                handler.post(new ViewUpdateTask(this, booleanExtra, (byte) 4));
            } else {
                StringUtils2.throwUninitialized("worker");
                throw null;
            }
        }
        // 1 is START_STICKY, which asks the system to recreate the service after it is killed.
        return 1;
    }

    /**
     * Scans usage events in a window ending at now. If the last relevant event is a home activity
     * resuming, it launches MainActivity, subject to a rate limit. now is in wall-clock
     * milliseconds, the timebase queryEvents uses. A positive lookback starts a fresh window;
     * otherwise the window continues from the previous scan.
     */
    public final void processUsageEvents(long now, long lookback) {
        long from;
        TimingState timingState = this.usageState;
        if (lookback > 0) {
            // A fresh scan looks back at most 20 s and forgets the old cursor. For example, now =
            // 100000 with lookback = 30000 gives from = 80000.
            from = now - Math.min(lookback, 20000);
            timingState.startTime = from;
            timingState.elapsed = Long.MIN_VALUE;
            timingState.active = false;
            timingState.endTime = now;
        } else {
            // If the wall clock has moved backwards, the old cursor is discarded.
            if (now < timingState.endTime) {
                timingState.startTime = now;
                timingState.elapsed = Long.MIN_VALUE;
                timingState.endTime = now;
                timingState.active = false;
            } else {
                timingState.endTime = now;
            }
            // An incremental scan reaches back at most 1.5 s but never before the previous window
            // start. The overlapping events it reads again are skipped by the elapsed check.
            from = Math.max(timingState.startTime, now - 1500);
            timingState.startTime = from;
            timingState.active = false;
        }
        if (from < now) {
            UsageStatsManager statsManager = (UsageStatsManager) this.usageStatsManager.getValue();
            if (statsManager == null) {
                return;
            }
            UsageEvents queryEvents = statsManager.queryEvents(from, now);
            if (queryEvents == null) {
                return;
            }
            while (queryEvents.hasNextEvent() && queryEvents.getNextEvent(this.lastEvent)) {
                String packageName = this.lastEvent.getPackageName();
                if (packageName == null) {
                    packageName = "";
                }
                String className = this.lastEvent.getClassName();
                if (className == null) {
                    className = "";
                }
                int eventType = this.lastEvent.getEventType();
                // Type 2 is a move to background. A home activity leaving clears a pending resume
                // and advances the cursor.
                if (eventType != 1) {
                    if (eventType == 2) {
                        long timeStamp = this.lastEvent.getTimeStamp();
                        if (timeStamp >= timingState.elapsed && HomePackages.isHomeActivity(packageName, className)) {
                            timingState.active = false;
                            timingState.elapsed = timeStamp;
                        }
                    }
                } else {
                    // Type 1 is a move to foreground. An event older than the cursor is ignored.
                    // One with the same timestamp clears active, so an event read twice cannot
                    // fire twice. A newer one sets active only for a home activity, so a later
                    // resume of any other activity cancels an earlier home resume.
                    long timeStamp = this.lastEvent.getTimeStamp();
                    if (timeStamp >= timingState.startTime) {
                        long lastStamp = timingState.elapsed;
                        if (timeStamp >= lastStamp) {
                            boolean homeResumed = true;
                            if (timeStamp <= lastStamp || !HomePackages.isHomeActivity(packageName, className)) {
                                homeResumed = false;
                            }
                            timingState.active = homeResumed;
                            timingState.elapsed = timeStamp;
                        }
                    }
                }
            }
            // The rate limit uses uptime rather than the wall clock, so clock changes do not
            // affect it. A launch also waits until HomeButtonService.cooldownUntil.
            long uptimeMillis = SystemClock.uptimeMillis();
            long cooldownUntil = HomeButtonService.cooldownUntil;
            if (timingState.active) {
                timingState.active = false;
                if (uptimeMillis >= Math.max(cooldownUntil, timingState.timeout)) {
                    // Не более 3 срабатываний за 6 с, затем пауза 30 с
                    if (uptimeMillis - timingState.lastUpdate >= ((long) 6000)) {
                        timingState.lastUpdate = uptimeMillis;
                        timingState.count = 0;
                    }
                    // Example: launches at uptime 0, 700 and 1400 give counts 1 to 3. A fourth at
                    // 2100 makes the count 4 and blocks launches until 32100. The 6 s window
                    // starts at its first launch and does not slide.
                    int count = timingState.count + 1;
                    timingState.count = count;
                    if (count > 3) {
                        timingState.timeout = uptimeMillis + ((long) 30000);
                        return;
                    }
                    // Sets a gap of at least 600 ms between launches. The slot is used up even if
                    // the checks below then block the launch.
                    timingState.timeout = uptimeMillis + ((long) 600);
                    // These conditions are read again on each launch, not only in onCreate.
                    // Nothing is launched while the screen is not interactive or the keyguard is
                    // locked.
                    if (this.running && DialogFactory.isHomeKeyEnabled(this) && DialogFactory.canRedirectHome(this)) {
                        PowerManager powerManager2 = (PowerManager) this.powerManager.getValue();
                        if (powerManager2 != null && powerManager2.isInteractive()) {
                            KeyguardManager keyguardManager2 = (KeyguardManager) this.keyguardManager.getValue();
                            if (keyguardManager2 != null && keyguardManager2.isKeyguardLocked()) {
                                return;
                            }
                            if (!LauncherMigration.isLegacyHandoffDone(this)) {
                                startActivity(new Intent(this, MainActivity.class).putExtra("retv_home_key", true).addFlags(268500992));
                            }
                        }
                    }
                }
            }
        }
    }
}
