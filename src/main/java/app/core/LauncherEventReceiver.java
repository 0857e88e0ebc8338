/*
 * Delivers system broadcasts to one of five owners, chosen by kind at construction. Audio changes
 * go to an AudioOutputMonitor. Screen on/off events go to HomeButtonService, RedeskVpnService or
 * YaosHomeService, and kind 2 only queues work on a WorkDispatcher's executor. target is cast
 * inside each branch, so kind and target type must match or onReceive throws ClassCastException.
 * Most branches cancel pending Handler callbacks and then reschedule them, so work tied to the
 * screen stops when it turns off and restarts when it turns on.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.List;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.RedeskVpnService;
import ru.brivotra.launcher.YaosHomeService;

public final class LauncherEventReceiver extends BroadcastReceiver {
    public final byte kind;
    public final Object target;

    public LauncherEventReceiver(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        byte b = this.kind;
        String str = null;
        switch (b) {
            case 0:
                AudioRouteMonitor monitor = (AudioRouteMonitor) this.target;
                // The sticky broadcast replayed at registration describes an earlier state, so
                // only later changes recompute capabilities.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                List devices = monitor.getDevices();
                // Capabilities are rebuilt from the intent plus the monitor's current attributes,
                // routed device and device list, then handed back to the monitor.
                Object capabilities = ConfigStore.build(context, intent, monitor.attributes, monitor.selectedDevice, devices);
                monitor.update(capabilities);
                return;
            case 1:
                if (StringUtils2.screenHandlingPaused || StringUtils2.screenHandlingDisabled) {
                    return;
                }
                if (intent != null) {
                    str = intent.getAction();
                }
                if (str != null) {
                    // The hash picks a case and the equals check inside it confirms the action, so
                    // an unrelated action that shares a hash returns without acting.
                    switch (str.hashCode()) {
                        case -2128145023:
                            // The held direction is cleared and both pending runnables are
                            // removed, so no queued action fires while the screen is off. Screen
                            // time is then switched to the empty package.
                            if (str.equals("android.intent.action.SCREEN_OFF")) {
                                ((HomeButtonService) this.target).heldDirection = 0;
                                ((HomeButtonService) this.target).handler.removeCallbacks(((HomeButtonService) this.target).releaseRunnable);
                                ((HomeButtonService) this.target).handler.removeCallbacks(((HomeButtonService) this.target).screenOffRunnable);
                                ScreenTimeTracker.instance.checkCurrentApp((HomeButtonService) this.target, "");
                                HomeButtonService.companion.onScreenOff();
                                DoorbellHelper.refreshDoorbells((HomeButtonService) this.target);
                                return;
                            }
                            return;
                        case -1454123155:
                            if (str.equals("android.intent.action.SCREEN_ON")) {
                                if (LauncherState.isRemoteEnabled((HomeButtonService) this.target)) {
                                    ((HomeButtonService) this.target).reloadOptions();
                                    // A failed reattach is swallowed, so the refresh and the
                                    // switch to currentPackage still happen. scheduleScreenCheck
                                    // runs on every screen-on, whether or not remote control is on.
                                    try {
                                        HomeButtonService.companion.reattach((HomeButtonService) this.target);
                                    } catch (Throwable e) {
                                        // errors here are ignored
                                    }
                                    DoorbellHelper.refreshDoorbells((HomeButtonService) this.target);
                                    ScreenTimeTracker screenTimeTracker = ScreenTimeTracker.instance;
                                    screenTimeTracker.checkCurrentApp((HomeButtonService) this.target, ((HomeButtonService) this.target).currentPackage);
                                }
                                ((HomeButtonService) this.target).scheduleScreenOffCheck();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                return;
            // Nothing runs on the receiving thread; a kind 6 ActivationPostTask holding this receiver and
            // the context is queued instead.
            case 2:
                ((NetworkStateReporter) this.target).executor.execute(new ActivationPostTask(this, context, (byte) 6));
                return;
            case 3:
                if (!StringUtils2.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.SCREEN_ON")) {
                    return;
                }
                RedeskVpnService redeskVpnService = (RedeskVpnService) this.target;
                if (redeskVpnService.state != ConnectionState.CONNECTED || redeskVpnService.stopping.get()) {
                    return;
                }
                // Removing before posting keeps at most one check pending, so a burst of screen-on
                // events restarts the 1800 ms delay instead of stacking checks.
                redeskVpnService.handler.removeCallbacks(redeskVpnService.reconnectCheck);
                redeskVpnService.handler.postDelayed(redeskVpnService.reconnectCheck, 1800L);
                return;
            default:
                // getClass acts as a null check: a null context or intent throws
                // NullPointerException before any state changes.
                context.getClass();
                intent.getClass();
                YaosHomeService yaosHomeService = (YaosHomeService) this.target;
                ServiceTickTask serviceTickTask = yaosHomeService.homeTask;
                Handler handler = yaosHomeService.worker;
                if (handler == null) {
                    // Whether or not throwUninitialized returns, the throw null after it means an
                    // unset worker always ends in an exception.
                    StringUtils2.throwUninitialized("worker");
                    throw null;
                }
                // Every action cancels the queued tick and clears pending. Only SCREEN_ON
                // posts the tick again, so after any other action ticking stays stopped.
                handler.removeCallbacks(serviceTickTask);
                yaosHomeService.pending = false;
                if (!StringUtils2.areEqual(intent.getAction(), "android.intent.action.SCREEN_ON")) {
                    return;
                }
                TimingState timingState = yaosHomeService.usageState;
                // Start and end both become now, elapsed is set to Long.MIN_VALUE and active to
                // false, so the tick posted next begins from a fresh, inactive timing state.
                long currentTimeMillis = System.currentTimeMillis();
                timingState.endTime = currentTimeMillis;
                timingState.startTime = currentTimeMillis;
                timingState.elapsed = Long.MIN_VALUE;
                timingState.active = false;
                Handler handler2 = yaosHomeService.worker;
                if (handler2 != null) {
                    handler2.post(serviceTickTask);
                    return;
                } else {
                    StringUtils2.throwUninitialized("worker");
                    throw null;
                }
        }
    }
}
