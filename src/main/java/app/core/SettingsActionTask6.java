/*
 * Runs one settings action, chosen by the byte code fixed at construction, each time invoke() is called
 * through the Function0 interface. Every branch works on the stored SettingsActivity. It opens a dialog,
 * pushes a named screen, or starts work through SyncScheduler, SettingsHelper or PiHoleClient.
 * Most branches that change state then set accessStatus and call showSection so the new status
 * appears. Work that finishes later is handed to ioExecutor or SyncScheduler together with a
 * SettingsStateHandler or SettingsStringAction bound to the same activity. Every branch returns
 * Unit.INSTANCE.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.Unit;
import app.core.Function0;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsActionTask6 implements Function0 {
    /**
     * Selects the branch in invoke(). Values 0 to 28 have their own case. Every other byte, including
     * negative ones, falls to the default branch, which pushes the rotation screen.
     */
    public final byte actionId;
    public final SettingsActivity activity;

    public SettingsActionTask6(SettingsActivity activity, byte actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        byte actionId = this.actionId;
        // Fallback text for the address input fields of cases 19 and 27, used when no address is
        // stored yet.
        String baseUrl = "http://192.168.1.";
        switch (actionId) {
            case 0: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // The holder starts empty because ClearPendingAction has to be built before the
                // dialog it refers to exists. It is filled right after the dialog is created, so
                // the action can reach that dialog later.
                Holder holder = new Holder(0);
                DialogFactory factory = DialogFactory.INSTANCE;
                // When the activity has no background bitmap yet, ImagePlaceholder.DEFAULT is used
                // instead, so the dialog factory always gets an image. The same fallback appears
                // in every dialog branch.
                Bitmap bitmap = activity.backgroundBitmap;
                Dialog dialog = factory.createChoiceDialog(activity, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap, "VPN", new ClearPendingAction(activity, holder, (byte) 4), new SettingsActionTask4(activity, (byte) 11));
                holder.value = dialog;
                activity.showDialog(dialog, false);
                return Unit.INSTANCE;
            }
            case 1: {
                SettingsActivity activity = this.activity;
                DialogFactory factory = DialogFactory.INSTANCE;
                Bitmap bitmap = activity.backgroundBitmap;
                // Shows a QR dialog built only from fixed strings. Case 10 shows the same dialog
                // with the subscription steps worded in a different order.
                activity.showDialog(factory.createQrDialog(activity, "Оформить Skyline+", "https://t.me/skyline_helper", "1. Отсканируйте QR-код камерой телефона — откроется @skyline_helper в Telegram.\n2. Оформите подписку Skyline+ (открывает встроенный VPN до 3 ТВ и Облако настроек).\n3. Нажмите «Подключить или купить Skyline+» выше и подтвердите код в боте.", "https://t.me/skyline_helper", bitmap == null ? ImagePlaceholder.DEFAULT : bitmap), true);
                return Unit.INSTANCE;
            }
            case 2: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                Handler mainHandler = SyncScheduler.mainHandler;
                // The toggle is left entirely to SyncScheduler. Unlike the other VPN branches, no
                // status text is set and showSection is not called here.
                SyncScheduler.toggleVpn(activity);
                return Unit.INSTANCE;
            }
            case 3: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // The task is taken first and then handed to BackgroundTask3 with code 25,
                // together with the application context and the activity. The device load then
                // runs on ioExecutor.
                SettingsActionTask task = activity.createTask();
                // The status is set and showSection called before the work is queued, so the
                // loading message is already visible when the load starts.
                activity.accessStatus = "Загрузка устройств VPN…";
                activity.showSection();
                Context applicationContext = activity.getApplicationContext();
                activity.ioExecutor.execute(new BackgroundTask3(applicationContext, activity, task, (byte) 25));
                return Unit.INSTANCE;
            }
            case 4: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("vpn_apps");
                return Unit.INSTANCE;
            }
            case 5: {
                SettingsActivity activity = this.activity;
                activity.hasVideoBackground = false;
                Handler mainHandler = SyncScheduler.mainHandler;
                SyncScheduler.restartIfNeeded(activity);
                activity.accessStatus = "Правила VPN применены";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 6: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                SettingsActionTask task = activity.createTask();
                // The measuring flag and the status are shown before pingService starts. The ping
                // outcome goes to SettingsStateHandler mode 0, which is bound to the same task.
                activity.measuring = true;
                activity.accessStatus = "Измеряем задержку VPN…";
                activity.showSection();
                Handler mainHandler = SyncScheduler.mainHandler;
                SyncScheduler.pingService(activity, new SettingsStateHandler(activity, task, (byte) 0));
                return Unit.INSTANCE;
            }
            case 7: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                SettingsActionTask task = activity.createTask();
                // The placeholder and the status text are set before the test, but showSection
                // runs only once, at the end, after whichever branch is taken.
                activity.pendingIconPack = "Замер…";
                activity.accessStatus = "Измерение скорости через VPN…";
                Handler mainHandler = SyncScheduler.mainHandler;
                SettingsStringAction stringAction = new SettingsStringAction(activity, (byte) 18);
                SettingsStateHandler stateHandler = new SettingsStateHandler(activity, task, (byte) 1);
                Context applicationContext = activity.getApplicationContext();
                // getClass() here only forces a NullPointerException if the context is null,
                // before the context is registered with SyncScheduler.
                applicationContext.getClass();
                SyncScheduler.registerEventReceiver(applicationContext);
                // Without a connection no test is sent. Instead, SessionCloseTask with code 25 is
                // posted to the main handler, so stateHandler is still reached, but from the main
                // thread.
                if (!SyncScheduler.isConnected()) {
                    SessionCloseTask dispatchRunnable = new SessionCloseTask(stateHandler, (byte) 25);
                    SyncScheduler.mainHandler.post(dispatchRunnable);
                } else if (SyncScheduler.initialized.compareAndSet(false, true)) {
                    // Only one speed test runs at a time; a timeout task fires after 20 s.
                    SyncScheduler.serviceHandle = stringAction;
                    // The callbacks are stored only after compareAndSet succeeds. While
                    // initialized is already true, a second press sends nothing, and its
                    // stringAction and stateHandler are dropped.
                    SyncScheduler.settingsStore = stateHandler;
                    SyncScheduler.sendServiceAction(applicationContext, "ru.redesk.launcher.vpn.SPEED_TEST");
                    // Any earlier timeout still queued is removed before the new one is posted, so
                    // at most one staleTask waits on the main handler.
                    DispatchTask4 pending = SyncScheduler.staleTask;
                    if (pending != null) {
                        SyncScheduler.mainHandler.removeCallbacks(pending);
                    }
                    SyncScheduler.staleTask = null;
                    DispatchTask4 staleTask = SyncScheduler.staleTask = new DispatchTask4((byte) 7);
                    SyncScheduler.mainHandler.postDelayed(staleTask, 20000L);
                }
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 8: {
                SettingsActivity activity = this.activity;
                // Same steps as case 5: clears hasVideoBackground, lets SyncScheduler restart if
                // needed, and reports the rules as applied.
                activity.hasVideoBackground = false;
                Handler mainHandler = SyncScheduler.mainHandler;
                SyncScheduler.restartIfNeeded(activity);
                activity.accessStatus = "Правила VPN применены";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 9: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // Same holder pattern as case 0, here with the cloud title and SettingsAction7
                // code 17 as the second choice.
                Holder holder = new Holder(0);
                DialogFactory factory = DialogFactory.INSTANCE;
                Bitmap bitmap = activity.backgroundBitmap;
                Dialog dialog = factory.createChoiceDialog(activity, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap, "Облако", new ClearPendingAction(activity, holder, (byte) 0), new SettingsAction7(activity, (byte) 17));
                holder.value = dialog;
                activity.showDialog(dialog, false);
                return Unit.INSTANCE;
            }
            case 10: {
                SettingsActivity activity = this.activity;
                DialogFactory factory = DialogFactory.INSTANCE;
                Bitmap bitmap = activity.backgroundBitmap;
                activity.showDialog(factory.createQrDialog(activity, "Оформить Skyline+", "https://t.me/skyline_helper", "1. Отсканируйте QR-код камерой телефона — откроется @skyline_helper в Telegram.\n2. Оформите подписку Skyline+ (открывает Облако настроек и встроенный VPN до 3 ТВ).\n3. Нажмите «Подключить или купить Skyline+» выше и подтвердите код в боте.", "https://t.me/skyline_helper", bitmap == null ? ImagePlaceholder.DEFAULT : bitmap), true);
                return Unit.INSTANCE;
            }
            case 11: {
                SettingsActivity activity = this.activity;
                DialogFactory factory = DialogFactory.INSTANCE;
                Bitmap bitmap = activity.backgroundBitmap;
                activity.showDialog(factory.createConfirmDialog(activity, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap, new UiTaskDispatcher((byte) 2)), true);
                return Unit.INSTANCE;
            }
            case 12: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // Cases 12 to 15, 17, 18, 23 and 26 only push a screen by its key. Cases 18 and 26
                // push the same key.
                activity.pushScreen("hapinned");
                return Unit.INSTANCE;
            }
            case 13: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("hafolders");
                return Unit.INSTANCE;
            }
            case 14: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("hahidden");
                return Unit.INSTANCE;
            }
            case 15: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("hahomecam");
                return Unit.INSTANCE;
            }
            case 16: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                Set supportedDomains = SettingsHelper.supportedDomains;
                // refreshUi runs after logout, so it sees the logged-out settings before the
                // disconnected status is shown.
                SettingsHelper.logout(activity);
                activity.refreshUi();
                activity.accessStatus = "Отключено";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 17: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("photos");
                return Unit.INSTANCE;
            }
            case 18: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("phone");
                return Unit.INSTANCE;
            }
            case 19: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                Set supportedDomains = SettingsHelper.supportedDomains;
                // getServerUrl has to return a non-null string here, because length() is called on
                // the result directly.
                String serverUrl = SettingsHelper.getServerUrl(activity);
                // An empty address is prefilled with the local network prefix.
                activity.showInputDialog("Адрес Home Assistant", 200, serverUrl.length() != 0 ? serverUrl : baseUrl, new SettingsStringAction(activity, (byte) 12));
                return Unit.INSTANCE;
            }
            case 20: {
                SettingsActivity.filterList(this.activity, "");
                return Unit.INSTANCE;
            }
            case 21: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // Whatever is picked in the selector is delivered to SettingsStringAction code 7.
                DialogFactory.INSTANCE.showSelector(activity, new SettingsStringAction(activity, (byte) 7));
                return Unit.INSTANCE;
            }
            case 22: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                Set supportedDomains = SettingsHelper.supportedDomains;
                // EmptySet.INSTANCE is saved only when the hidden set is non-empty, which avoids a write when
                // nothing is hidden. refreshUi and showSection run in both cases.
                if (!SettingsHelper.getHiddenIds(activity).isEmpty()) {
                    SettingsHelper.saveHiddenIds(activity, EmptySet.INSTANCE);
                }
                activity.refreshUi();
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 23: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("videos");
                return Unit.INSTANCE;
            }
            case 24: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                CopyOnWriteArrayList listeners = PiHoleClient.listeners;
                // scheduleRefresh gets 0 as its first argument. The status is changed right away,
                // without waiting for any result.
                PiHoleClient.scheduleRefresh(0, activity);
                activity.accessStatus = "Защита включена";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 25: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                CopyOnWriteArrayList listeners = PiHoleClient.listeners;
                // Same order as case 16, but for PiHoleClient: disconnect, refresh the UI, then
                // show the disconnected status.
                PiHoleClient.disconnect(activity);
                activity.refreshUi();
                activity.accessStatus = "Отключено";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 26: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("phone");
                return Unit.INSTANCE;
            }
            case 27: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                CopyOnWriteArrayList listeners = PiHoleClient.listeners;
                // As in case 19, an empty stored URL is replaced by baseUrl in the input field.
                // The entered text goes to SettingsStringAction code 20.
                String url = PiHoleClient.getUrl(activity);
                activity.showInputDialog("Адрес Pi-hole / AdGuard", 200, url.length() != 0 ? url : baseUrl, new SettingsStringAction(activity, (byte) 20));
                return Unit.INSTANCE;
            }
            case 28: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // The generic system settings intent goes through the activity's
                // startSystemSettings rather than a direct startActivity call.
                activity.startSystemSettings(new Intent("android.settings.SETTINGS"));
                return Unit.INSTANCE;
            }
            default: {
                SettingsActivity activity = this.activity;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.pushScreen("rotation");
                return Unit.INSTANCE;
            }
        }
    }
}
