/*
 * BroadcastReceiver bound to a MainActivity, where kind picks which broadcasts it handles. Kind 0
 * reacts to package changes: it restarts icon warm-up and asks the repository to refresh that
 * package, with the result delivered to acceptApps. Kind 1 tracks screen off and on, refreshes
 * doorbells, cancels a pending launch on screen off and may schedule an autostart on wake. Any
 * other kind updates the clock and night mode, and refreshes home widgets while the home page is
 * shown.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import ru.brivotra.launcher.MainActivity;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final byte kind;

    public SystemEventReceiver(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        byte kind = this.kind;
        MainActivity mainActivity = this.activity;
        String action = null;
        switch (kind) {
            case 0:
                // Ignore removals that are part of a package update
                if ((!StringUtils2.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.PACKAGE_REMOVED") || !intent.getBooleanExtra("android.intent.extra.REPLACING", false)) && intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // For package: URIs the scheme-specific part is the package name.
                        String schemeSpecificPart = data.getSchemeSpecificPart();
                        if (schemeSpecificPart != null) {
                            Handler handler = IconHelper.mainHandler;
                            IconHelper.startWarmup();
                            MainActivity target = this.activity;
                            AppIconLoader appIconLoader = target.repository;
                            if (appIconLoader != null) {
                                // The CallbackAdapter refers to MainActivity's acceptApps method,
                                // which takes a List, as the receiver of the refreshed apps.
                                appIconLoader.enqueueRefresh(schemeSpecificPart, new CallbackAdapter(1, target, MainActivity.class, "acceptApps", "acceptApps(Ljava/util/List;)V", (byte) 7), true);
                                // Only installing this one package shows the startup dialog; other
                                // packages, and other actions for it, only trigger the refresh.
                                if (schemeSpecificPart.equals("ru.redesk.launcher") && StringUtils2.areEqual(intent.getAction(), "android.intent.action.PACKAGE_ADDED")) {
                                    target.showStartupDialog();
                                    break;
                                }
                            } else {
                                StringUtils2.throwUninitializedProperty("repository");
                                throw null;
                            }
                        }
                    }
                }
                break;
            case 1:
                if (intent != null) {
                    action = intent.getAction();
                }
                if (action != null) {
                    // The switch matches the hash of the action string first and equals confirms
                    // it, so a hash collision cannot misfire.
                    switch (action.hashCode()) {
                        case -2128145023:
                            if (action.equals("android.intent.action.SCREEN_OFF")) {
                                DoorbellHelper.refreshDoorbells(mainActivity);
                                // screenOffTime stores the elapsed realtime of the last
                                // screen-off. SCREEN_ON reads it and then zeroes it, so each off
                                // period is measured once.
                                mainActivity.screenOffTime = SystemClock.elapsedRealtime();
                                mainActivity.cancelPendingLaunch(false);
                                break;
                            } else {
                                break;
                            }
                        case -1454123155:
                            if (action.equals("android.intent.action.SCREEN_ON")) {
                                DoorbellHelper.refreshDoorbells(mainActivity);
                                long screenOffAt = mainActivity.screenOffTime;
                                mainActivity.screenOffTime = 0L;
                                // A zero value means no screen-off was recorded since the last
                                // SCREEN_ON, and autostart is skipped.
                                if (screenOffAt > 0) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    long offDuration = elapsedRealtime - screenOffAt;
                                    if (mainActivity.getApplicationContext().getSharedPreferences("home", 0).getBoolean("autostartOnWake", false)) {
                                        SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("home", 0);
                                        String string = sharedPreferences.getString("autostartTarget", "");
                                        if (string == null) {
                                            string = "";
                                        }
                                        // Autostart only after the screen was off for at least a minute
                                        if (StringUtils.trim(string).toString().length() != 0 && offDuration >= 60000) {
                                            mainActivity.lastPausedTime = elapsedRealtime;
                                            // The delayed task is posted only while the activity
                                            // is in the foreground and activation has not been
                                            // checked, but lastPausedTime is updated either way.
                                            if (mainActivity.isForeground && !mainActivity.activationChecked) {
                                                mainActivity.uiHandler.postDelayed(new MainActivityTask(mainActivity, (byte) 6), 350L);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                // TIME_TICK gets a light clock update; any other action, or a null intent, gets a
                // full one.
                boolean fullUpdate = !StringUtils2.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.TIME_TICK");
                mainActivity.updateClock(fullUpdate);
                mainActivity.updateNightAndClock();
                if (mainActivity.currentPage == HomeScreen.HOME) {
                    mainActivity.refreshHomeWidgets();
                    break;
                }
                break;
        }
    }
}
