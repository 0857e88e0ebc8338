/*
 * Keeps up to three doorbell slots stored in the "smarthome" preferences and runs the watcher that
 * reacts to them. Slots are read with loadDoorbellSlot and written with saveDoorbell under the
 * same key scheme. refreshDoorbells runs on the main thread: it filters the slots that may be
 * active and replaces the shared StateFetcher in controller with one that polls them on background
 * threads. startDoorbell runs a slot's action either through the device repository or through a
 * server call. bindActivity, unbindActivity, reset and applyMode all end by calling
 * refreshDoorbells, so the watcher follows each change.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.HomeButtonService;

public abstract class DoorbellHelper {

    /**
     * Used to move back onto the main thread when refreshDoorbells is called from another thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the bound activity weakly. While it is empty, only outside doorbells are watched, and
     * unbindActivity clears it only if the same activity is still bound.
     */
    public static WeakReference activityRef = new WeakReference<>(null);
    public static final LinkedHashMap pendingDoorbells = new LinkedHashMap<>();
    /**
     * Action ids whose start is in progress. startDoorbell adds an id before dispatching, so a
     * second request for the same id while it is present gets a false result.
     */
    public static final LinkedHashSet startingIds = new LinkedHashSet<>();
    /**
     * Registered with the "home" preferences on the first refresh and never replaced afterwards.
     */
    public static PrefChangeListener prefsListener;
    /**
     * The current watcher. refreshDoorbells compares its servers list with the freshly filtered
     * list, and stops and rebuilds it only when they differ or the overlay no longer matches.
     */
    public static StateFetcher controller;

    /**
     * Always returns exactly three entries, slots 0 to 2, even for slots with nothing stored,
     * where the bell is empty.
     */
    public static ArrayList loadDoorbells(Context context) {
        ArrayList list = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            list.add(loadDoorbellSlot(i, context));
        }
        return list;
    }

    /**
     * Returns the first slot whose action equals str and whose bell is set, or null; an empty str
     * never matches.
     */
    public static Doorbell findDoorbell(Context context, String str) {
        Object obj = null;
        for (Object next : loadDoorbells(context)) {
            Doorbell doorbell = (Doorbell) next;
            if (str.length() > 0 && StringUtils2.areEqual(doorbell.action, str) && doorbell.bell.length() > 0) {
                obj = next;
                break;
            }
        }
        return (Doorbell) obj;
    }

    /**
     * Slot 0 uses the bare keys such as doorbell, while other slots append the suffix built by
     * TextFormat.join. A missing duration, or one not found in Doorbell.presetMinutes, falls back
     * to 30. Sound defaults to on and outside to off.
     */
    public static Doorbell loadDoorbellSlot(int i, Context context) {
        String str;
        context.getClass();
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("smarthome", 0);
        if (i == 0) {
            str = "";
        } else {
            str = TextFormat.join("_", i);
        }
        String bell = getStringOrEmpty(sharedPreferences, str, "doorbell");
        String camera = getStringOrEmpty(sharedPreferences, str, "doorcam");
        String action = getStringOrEmpty(sharedPreferences, str, "doorAction");
        Integer duration = Integer.valueOf(sharedPreferences.getInt("doorDuration" + str, 30));
        if (!Doorbell.presetMinutes.contains(duration)) {
            duration = null;
        }
        return new Doorbell(i, bell, camera, action, duration != null ? duration.intValue() : 30, sharedPreferences.getBoolean("doorSound" + str, true), sharedPreferences.getBoolean("doorOutside" + str, false));
    }

    /**
     * Turns a stored null into an empty string, so callers can test length without null checks.
     */
    public static final String getStringOrEmpty(SharedPreferences sharedPreferences, String str, String str2) {
        String string = sharedPreferences.getString(str2 + str, "");
        return string == null ? "" : string;
    }

    /**
     * Each slot that holds a value for the given mode has that prefix filtered out. If nothing of
     * the bell remains, the slot is replaced by a cleared doorbell; otherwise camera and action
     * are filtered and saved through Doorbell.copy. The refresh afterwards restarts watching with
     * the new values.
     */
    public static void applyMode(Context context, boolean z) {
        context.getClass();
        for (Object next : loadDoorbells(context)) {
            Doorbell doorbell = (Doorbell) next;
            if (doorbell.hasAliceValue(z)) {
                saveDoorbell(context, Doorbell.filterAlicePrefix(doorbell.bell, z).length() == 0 ? new Doorbell(doorbell.slot, 126, null) : Doorbell.copy(doorbell, Doorbell.filterAlicePrefix(doorbell.camera, z), Doorbell.filterAlicePrefix(doorbell.action, z), 0, false, false, 115));
            }
        }
        refreshDoorbells(context);
    }

    public static boolean isDoorbellAllowed(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(PowerManager.class);
        // A missing PowerManager counts as interactive. Every other condition must hold, so any
        // busy, paused, animating or migration state blocks doorbells.
        return (powerManager == null || powerManager.isInteractive()) && !StringUtils2.busy && !StringUtils2.paused && !AnimationHelper.isAnimating(context) && !LauncherMigration.INSTANCE.needsMigration(context) && !LauncherMigration.isLegacyHandoffDone(context);
    }

    /**
     * Gives the name of the first visible entity with this id. Failing that, it returns one fixed
     * label when the id is empty and another when the id is set but not found or unnamed.
     */
    public static String getStatusText(Context context, String str) {
        str.getClass();
        Object found = null;
        for (Object next : SettingsHelper.getVisibleEntities(context)) {
            if (StringUtils2.areEqual(((SmartEntity) next).id, str)) {
                found = next;
                break;
            }
        }
        SmartEntity smartEntity = (SmartEntity) found;
        if (smartEntity != null) {
            String name = smartEntity.name;
            if (name != null) {
                return name;
            }
        }
        if (str.length() == 0) {
            return "Нет";
        }
        return "Недоступно";
    }

    /**
     * Always answers through resultCallback2. It answers false right here when no actionable
     * visible entity matches the action, when the slot is no longer valid, or when the same action
     * id is already starting.
     */
    public static void startDoorbell(Context context, final Doorbell doorbell, final ValueProvider valueProvider, final ResultCallback2 resultCallback2) {
        context.getClass();
        final Context applicationContext = context.getApplicationContext();
        final String str = doorbell.action;
        // First entity with the doorbell's action id that can be triggered
        SmartEntity actionEntity = null;
        for (Object next : SettingsHelper.getVisibleEntities(applicationContext)) {
            SmartEntity entity = (SmartEntity) next;
            if (StringUtils2.areEqual(entity.id, str) && EntityChecks.isActionable(entity)) {
                actionEntity = entity;
                break;
            }
        }
        // Sets a deadline 8 seconds from now on the monotonic clock. The same value goes to
        // isStillValid and to the later checks, so the whole start must finish within it.
        final long elapsedRealtime = SystemClock.elapsedRealtime() + 8000;
        if (actionEntity != null && isStillValid(valueProvider, elapsedRealtime, applicationContext, doorbell)) {
            if (startingIds.add(str)) {
                YandexTarget yandexTarget = actionEntity.yandex;
                // Entities with a yandex target go through the device repository; the others go
                // through a server call that needs a token for the configured server.
                if (yandexTarget != null) {
                    CloudClient deviceRepository = CloudClient.INSTANCE;
                    YandexCommand yandexCommand = yandexTarget.primary;
                    if (yandexCommand == null) {
                        ExtractorFactory.throwIllegalArgument("Required value was null.");
                        return;
                    }
                    CloudClient.runDeviceAction(applicationContext, actionEntity, yandexCommand, new AllowedCheck(valueProvider, elapsedRealtime, applicationContext, doorbell), new RetryCallback(str, resultCallback2));
                    return;
                }
                Set set = SettingsHelper.supportedDomains;
                String serverUrl = SettingsHelper.getServerUrl(applicationContext);
                final String tokenFor = SettingsHelper.getTokenFor(applicationContext, serverUrl);
                if (StringUtils.isBlank(tokenFor)) {
                    // Drops the id again so a later attempt for the same action is not blocked.
                    startingIds.remove(str);
                    resultCallback2.onResult(Boolean.FALSE);
                    return;
                }
                ShoreExecutors.ioExecutor.execute(new ServiceCallTask2(str, applicationContext, serverUrl, tokenFor, valueProvider, elapsedRealtime, doorbell, resultCallback2));
                return;
            }
        }
        resultCallback2.onResult(Boolean.FALSE);
    }

    /**
     * Valid only while the provider still yields true, the deadline has not passed, doorbells are
     * allowed, the stored slot still equals this doorbell and its bell is not blank. The
     * stored-slot check catches edits made while the start was pending.
     */
    public static final boolean isStillValid(ValueProvider valueProvider, long j, Context context, Doorbell doorbell) {
        if (((Boolean) valueProvider.load()).booleanValue() && SystemClock.elapsedRealtime() < j && isDoorbellAllowed(context)) {
            return doorbell.equals(loadDoorbellSlot(doorbell.slot, context)) && !StringUtils.isBlank(doorbell.bell);
        }
        return false;
    }

    /**
     * Ignores calls from an activity that is not the bound one, so a stale activity finishing late
     * cannot unbind a newer one.
     */
    public static void unbindActivity(BaseActivity baseActivity) {
        if (activityRef.get() != baseActivity) {
            return;
        }
        activityRef.clear();
        CallOverlay callOverlay = CallOverlay.current;
        if (callOverlay != null) {
            callOverlay.dismiss();
        }
        refreshDoorbells(baseActivity);
    }

    /**
     * Unlike refreshDoorbells, this also empties pendingDoorbells and always stops the watcher
     * first, so the following refresh builds a fresh one whenever any slot is active.
     */
    public static void reset(Context context) {
        context.getClass();
        StateFetcher stateFetcher = controller;
        if (stateFetcher != null) {
            stateFetcher.stop();
        }
        controller = null;
        pendingDoorbells.clear();
        CallOverlay callOverlay = CallOverlay.current;
        if (callOverlay != null) {
            callOverlay.dismiss();
        }
        refreshDoorbells(context);
    }

    public static void bindActivity(BaseActivity baseActivity) {
        activityRef = new WeakReference<>(baseActivity);
        refreshDoorbells(baseActivity);
    }

    public static void refreshDoorbells(Context context) {
        List collection;
        context.getClass();
        Context applicationContext = context.getApplicationContext();
        // Off the main thread the work is reposted through mainHandler and this call returns at
        // once, so watcher state is only touched on the main thread.
        if (!StringUtils2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            mainHandler.post(new BackgroundTask4(applicationContext, (byte) 15));
            return;
        }
        if (prefsListener == null) {
            PrefChangeListener prefChangeListener = new PrefChangeListener(applicationContext, (byte) 0);
            applicationContext.getSharedPreferences("home", 0).registerOnSharedPreferenceChangeListener(prefChangeListener);
            prefsListener = prefChangeListener;
        }
        applicationContext.getClass();
        // When doorbells are not allowed, slot filtering is skipped entirely.
        if (!isDoorbellAllowed(applicationContext)) {
            collection = EmptyList.INSTANCE;
        } else {
            ArrayList loadDoorbells = loadDoorbells(applicationContext);
            ArrayList arrayList = new ArrayList();
            Iterator it = loadDoorbells.iterator();
            while (it.hasNext()) {
                Doorbell doorbell = (Doorbell) it.next();
                if (doorbell.bell.length() > 0) {
                    // Without a bound activity only outside doorbells on the connected service are shown
                    if (activityRef.get() == null && (!doorbell.outside || HomeButtonService.connectedService == null)) {
                        continue;
                    }
                    boolean z = false;
                    // A bell counts only if its backend is usable: alice-prefixed bells need an
                    // access token, Home Assistant ids need sync enabled, and anything else is
                    // dropped.
                    if (StringUtils3.startsWith(doorbell.bell, "alice:", false)) {
                        z = CloudClient.hasAccessToken(applicationContext);
                    } else if (EntityChecks.isHomeAssistantId(doorbell.bell) && SettingsHelper.isSyncEnabled(applicationContext)) {
                        z = true;
                    }
                    if (z) {
                        arrayList.add(doorbell);
                    }
                }
            }
            collection = arrayList;
        }
        StateFetcher stateFetcher = controller;
        // When the active list matches the running watcher, the watcher is kept. The exception is
        // a showing overlay that has gone stale: its slot changed in prefs, its camera.-prefixed
        // camera lost sync, or it belongs to a service other than the connected one.
        if (collection.equals(stateFetcher != null ? stateFetcher.servers : null)) {
            CallOverlay callOverlay = CallOverlay.current;
            if (callOverlay == null) {
                return;
            }
            Doorbell doorbell2 = callOverlay.call;
            if (doorbell2.equals(loadDoorbellSlot(doorbell2.slot, applicationContext))
                    && (!StringUtils3.startsWith(callOverlay.call.camera, "camera.", false) || SettingsHelper.isSyncEnabled(applicationContext))) {
                Context overlayContext = callOverlay.context;
                if (!(overlayContext instanceof HomeButtonService) || overlayContext == HomeButtonService.connectedService) {
                    return;
                }
            }
        }
        // Any change tears down the overlay and the watcher before new ones are built, so at most
        // one StateFetcher is held in controller.
        CallOverlay callOverlay2 = CallOverlay.current;
        if (callOverlay2 != null) {
            callOverlay2.dismiss();
        }
        StateFetcher stateFetcher2 = controller;
        if (stateFetcher2 != null) {
            stateFetcher2.stop();
        }
        controller = null;
        if (!collection.isEmpty()) {
            if (!collection.isEmpty()) {
                Iterator it2 = collection.iterator();
                while (it2.hasNext()) {
                    // If any active bell needs alice-backed values and the device list is empty, a
                    // device refresh is started so the poller has data. The loop stops at the
                    // first such bell.
                    if (((Doorbell) it2.next()).hasAliceValue(true)) {
                        CloudClient deviceRepository = CloudClient.INSTANCE;
                        if (CloudClient.devices.isEmpty()) {
                            CloudClient.refreshDevice(applicationContext, new UiTaskDispatcher((byte) 27));
                        }
                        break;
                    }
                }
            }
            if (!collection.isEmpty()) {
                Iterator it3 = collection.iterator();
                while (it3.hasNext()) {
                    // The same applies to the other backend: an empty state cache triggers an
                    // entity refresh.
                    if (((Doorbell) it3.next()).hasAliceValue(false)) {
                        Set set = SettingsHelper.supportedDomains;
                        if (SettingsHelper.cachedStates.isEmpty()) {
                            SettingsHelper.refreshEntity(applicationContext, null);
                        }
                        break;
                    }
                }
            }
            StateFetcher stateFetcher3 = new StateFetcher(applicationContext, collection, new SwitchFunction(applicationContext, (byte) 2));
            controller = stateFetcher3;
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            // Splits the active bells by backend. Each non-empty group gets its own thread,
            // recorded in stateFetcher3.threads.
            Iterator it4 = collection.iterator();
            while (it4.hasNext()) {
                Object next = it4.next();
                if (EntityChecks.isHomeAssistantId(((Doorbell) next).bell)) {
                    arrayList2.add(next);
                } else {
                    arrayList3.add(next);
                }
            }
            if (!arrayList2.isEmpty()) {
                SessionPollTask sessionPollTask = new SessionPollTask(stateFetcher3, arrayList2, (byte) 0);
                ArrayList arrayList4 = stateFetcher3.threads;
                Thread thread = new Thread(new BackgroundTask6(sessionPollTask, (byte) 0), "DoorbellHA");
                thread.start();
                arrayList4.add(thread);
            }
            if (!arrayList3.isEmpty()) {
                SessionPollTask sessionPollTask2 = new SessionPollTask(stateFetcher3, arrayList3, (byte) 1);
                ArrayList arrayList5 = stateFetcher3.threads;
                Thread thread2 = new Thread(new BackgroundTask6(sessionPollTask2, (byte) 0), "DoorbellAlice");
                thread2.start();
                arrayList5.add(thread2);
            }
        }
    }

    /**
     * Writes all six fields asynchronously via apply, under the same keys loadDoorbellSlot reads.
     * The seconds field is stored under the doorDuration key.
     */
    public static void saveDoorbell(Context context, Doorbell doorbell) {
        String str;
        int i = doorbell.slot;
        if (i == 0) {
            str = "";
        } else {
            str = TextFormat.join("_", i);
        }
        context.getApplicationContext().getSharedPreferences("smarthome", 0).edit().putString("doorbell" + str, doorbell.bell).putString("doorcam" + str, doorbell.camera).putString("doorAction" + str, doorbell.action).putInt("doorDuration" + str, doorbell.seconds).putBoolean("doorSound" + str, doorbell.sound).putBoolean("doorOutside" + str, doorbell.outside).apply();
    }
}
