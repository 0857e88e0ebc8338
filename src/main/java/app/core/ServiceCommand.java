/*
 * Runs one operation against a HomeButtonService, chosen by the action byte given at construction.
 * The operations are: cleaning background apps, resolving a pending multi-tap binding, handling a
 * long press, entering sleep, rebuilding the set of allowed home packages, or refreshing the
 * service flags. Several cases read or write static HomeButtonService fields as well as the
 * instance's state.
 */
package app.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.SleepReceiver;

public final class ServiceCommand implements Runnable {

    public final byte action;
    public final HomeButtonService service;

    public ServiceCommand(HomeButtonService service, byte action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public void run() {
        byte action = this.action;
        HomeButtonService service = this.service;
        switch (action) {
            case 0: {
                ByteKey state = HomeButtonService.companion;
                CleanResult result = LauncherModelProvider.cleanBackgroundApps(service);
                // The cleaning runs on the current thread; its result is then posted to the
                // service handler for follow-up.
                service.handler.post(new DispatchTask6(result, service, (byte) 22));
                return;
            }

            case 1: {
                KeyEntry pending = service.pendingBinding;
                int taps = service.holdCount;
                // The pending binding is read and cleared before acting, so a tap sequence started
                // during the action begins from zero.
                service.lastBindingId = -1;
                service.holdCount = 0;
                service.pendingBinding = null;

                if (pending != null && taps > 0) {
                    // Example: three taps select action index 3. An empty result falls back to the
                    // binding's default action, and if that is empty too, nothing runs.
                    String actionValue = pending.getActionByIndex(taps);

                    if (actionValue.length() == 0) {
                        actionValue = pending.action;
                    }

                    if (actionValue.length() > 0) {
                        service.performAction(actionValue);
                    }
                }
                return;
            }

            case 2: {
                service.longPressHandled = true;
                Navigator.INSTANCE.dismiss();
                // Starts a five-second cooldown on the uptime clock.
                HomeButtonService.cooldownUntil = SystemClock.uptimeMillis() + 5000L;
                LauncherState state = HomeButtonService.companion;
                if (!LauncherState.isHomeVisible(service)) {
                    HomeButtonService.launchHome(service, false, 14);
                }
                return;
            }

            case 3: {
                HomeButtonService.resetTime = 0L;
                SleepTimer.schedule(0, service);
                // Newer platforms take the global action path; older ones call SleepReceiver
                // directly with a null intent.
                if (Build.VERSION.SDK_INT >= 28) {
                    service.performGlobalAction(8);
                } else {
                    new SleepReceiver().onReceive(service, null);
                }
                return;
            }

            case 4: {
                ByteKey state = HomeButtonService.companion;
                // Starts from a copy, so the static known-packages set is never modified.
                HashSet homePackages = new HashSet<>(HomeButtonService.tvLauncherPackages);
                try {
                    Intent intent = new Intent("android.intent.action.MAIN")
                            .addCategory("android.intent.category.HOME");
                    intent.getClass();

                    Iterable<ResolveInfo> results = service.getPackageManager().queryIntentActivities(intent, 0);
                    results.getClass();
                    for (ResolveInfo ri : results) {
                        ri.getClass();
                        if (service.isHomeCandidate(ri)) {
                            ActivityInfo ai = ri.activityInfo;
                            if (ai != null) {
                                String pkgName = ai.packageName;
                                if (pkgName != null) homePackages.add(pkgName);
                            }
                        }
                    }
                } catch (Throwable ignored) {}
                // The set is replaced whole rather than edited, so readers of the previous set
                // never see a partial update.
                service.allowedPackages = homePackages;
                return;
            }

            default: {
                ByteKey state = HomeButtonService.companion;
                // Only the currently connected instance refreshes its flags; a command queued for
                // an older instance does nothing.
                if (HomeButtonService.connectedService == service) {
                    service.updateServiceFlags();
                }
                return;
            }
        }
    }
}
