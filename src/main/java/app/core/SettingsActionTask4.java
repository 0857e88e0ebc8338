/*
 * Runs one settings operation on a SettingsActivity, chosen by the action byte fixed at
 * construction, so each instance is a single bound command. run() switches on that byte. Depending
 * on the case it shows a confirmation dialog whose buttons carry follow-up SettingsRunnable2 or
 * UiTaskDispatcher commands, pushes a screen key onto the activity's navigation stack, launches a
 * system settings intent, toggles a stored boolean, or rewrites accessStatus and redraws. Every
 * branch returns Unit.INSTANCE. Any byte not listed, including negative values, falls through to the
 * default branch.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.Unit;
import ru.brivotra.launcher.SettingsActivity;

/**
 * Settings actions: the [action] byte selects which operation runs against [activity].
 */
public final class SettingsActionTask4 implements ValueProvider {
    /**
     * Selects the switch branch in run(); values 0 to 28 have their own case and every other value
     * resets activation in the default branch.
     */
    public final byte action;

    public final SettingsActivity activity;

    public SettingsActionTask4(SettingsActivity activity, byte action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    /**
     * Always returns Unit.INSTANCE, so callers can only rely on the side effects performed on activity.
     */
    @Override
    public Object getValue() {
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0: {
                // Only asks for confirmation: the first button runs SettingsRunnable2 with action
                // 4 and the second runs UiTaskDispatcher with action 5, so nothing is disconnected
                // until the user picks.
                activity.showDialog(DialogFactory.createDialog(activity, "Отключить «Дом с Алисой»?", "Redesk удалит доступ и закреплённые кнопки Алисы с этого ТВ. Устройства и сценарии останутся в Яндексе.", CollectionUtils2.asList(new Pair2[]{new Pair2("Отключить", new SettingsRunnable2(activity, (byte) 4)), new Pair2("Отмена", new UiTaskDispatcher((byte) 5))})), true);
                return Unit.INSTANCE;
            }
            case 1: {
                // Clears the controller and status together before redrawing, so the section is
                // rebuilt without the old controller or status text.
                activity.aliceController = null;
                activity.accessStatus = "";
                activity.showSection();
                return Unit.INSTANCE;
            }
            case 2: {
                // Refreshes the hub cache with no callback and the argument 4, then stores the
                // status; cases 2 and 10 are identical.
                HubCache.refresh(activity, (RefreshListener) null, 4);
                activity.accessStatus = "Reelo+ подключена";
                // Redraws only while the activity is alive and "themes" is the top of navStack;
                // otherwise the status is just stored and shows on the next showSection call.
                if (!activity.isDestroyed() && StringUtils2.isEqual(ListUtils.lastOf(activity.navStack), "themes")) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                activity.pushScreen("adb");
                return Unit.INSTANCE;
            }
            case 4: {
                activity.pushScreen("health");
                return Unit.INSTANCE;
            }
            case 5: {
                activity.launchIntent(new Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS"));
                return Unit.INSTANCE;
            }
            case 6: {
                activity.pushScreen("yaos");
                return Unit.INSTANCE;
            }
            case 7: {
                activity.pushScreen("summary");
                SettingsHelper.syncEntity(activity, new UiTaskDispatcher((byte) 23));
                return Unit.INSTANCE;
            }
            case 8: {
                activity.pushScreen("aerial:delay");
                return Unit.INSTANCE;
            }
            case 9: {
                // Starts the intent directly instead of through launchIntent, and swallows any
                // Throwable, for example when no activity handles the intent, so the action
                // silently does nothing.
                Context context = (Context) activity;
                try {
                    context.startActivity(new Intent("android.settings.SETTINGS"));
                } catch (Throwable ignored) {
                }
                return Unit.INSTANCE;
            }
            case 10: {
                HubCache.refresh(activity, (RefreshListener) null, 4);
                activity.accessStatus = "Reelo+ подключена";
                if (!activity.isDestroyed() && StringUtils2.isEqual(ListUtils.lastOf(activity.navStack), "themes")) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                HubCache.refresh(activity, (RefreshListener) null, 4);
                activity.accessStatus = "Reelo+ подключена — VPN и Облако открыты";
                // Same refresh-and-status pattern as cases 2 and 10, but with a different status
                // text and a redraw only when "vpn" is on top.
                if (!activity.isDestroyed() && StringUtils2.isEqual(ListUtils.lastOf(activity.navStack), "vpn")) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                activity.launchSettingsScreen("android.settings.USAGE_ACCESS_SETTINGS");
                return Unit.INSTANCE;
            }
            case 13: {
                activity.launchSettingsScreen("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                return Unit.INSTANCE;
            }
            case 14: {
                activity.showDialog(DialogFactory.createDialog(activity, "Подключиться к ADB на этом ТВ?", "Redesk запросит только недостающие разрешения из списка. Подтвердите запрос отладки на телевизоре. После настройки отладку можно выключить.", CollectionUtils2.asList(new Pair2[]{new Pair2("Выдать разрешения", new SettingsRunnable2(activity, (byte) 6)), new Pair2("Отмена", new UiTaskDispatcher((byte) 7))})), true);
                return Unit.INSTANCE;
            }
            case 15: {
                // Opens the stock home screen; only its absence is reported.
                if (!HomeButtonCompanion.hasStockScreen(activity)) {
                    activity.accessStatus = "Главный экран Яндекса недоступен";
                    activity.showSection();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                // Posts the update to the main handler instead of running it inline, so it runs
                // after the current call has returned.
                activity.mainHandler.post(new SettingsUpdateTask2(activity, (byte) 7));
                return Unit.INSTANCE;
            }
            case 17: {
                activity.pushScreen("doorbells");
                SettingsHelper.syncEntity(activity, new UiTaskDispatcher((byte) 23));
                return Unit.INSTANCE;
            }
            case 18: {
                ArrayList stack = activity.navStack;
                // Acts as a toggle on the top entry (index size - 1): with "weather" already on
                // top it stores a title for that key and goes back, otherwise it opens the weather
                // screen.
                if (StringUtils2.isEqual(ListUtils.getAt(CollectionUtils2.sizeOf(stack) - 1, stack), "weather")) {
                    activity.titleByStack.put("weather", "Выбрать вручную");
                    activity.navigateBack();
                } else {
                    activity.pushScreen("weather");
                }
                return Unit.INSTANCE;
            }
            case 19: {
                // The second argument is passed straight to toggleBooleanSetting; hints (case 22)
                // is the only key here that passes false.
                activity.toggleBooleanSetting("reeloNotifications", true);
                return Unit.INSTANCE;
            }
            case 20: {
                Intent intent = (Intent) null;
                // Walks candidatePackages in list order, preferring each package's leanback launch
                // intent and falling back to its normal launch intent; the first package with
                // either stops the loop.
                Iterator iterator = ((List) Config.candidatePackages).iterator();
                while (true) {
                    if (!iterator.hasNext()) break;
                    String pkg = (String) iterator.next();
                    Intent launch = activity.getPackageManager().getLeanbackLaunchIntentForPackage(pkg);
                    if (launch == null) {
                        launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
                    }
                    if (launch != null) {
                        intent = launch;
                        break;
                    }
                }
                // If no package yields an intent, null is passed to launchIntent.
                activity.launchIntent(intent);
                return Unit.INSTANCE;
            }
            case 21: {
                activity.toggleBooleanSetting("reeloDescription", true);
                return Unit.INSTANCE;
            }
            case 22: {
                activity.toggleBooleanSetting("reeloHints", false);
                return Unit.INSTANCE;
            }
            case 23: {
                activity.pushScreen("reeloStart");
                return Unit.INSTANCE;
            }
            case 24: {
                activity.pushScreen("rails");
                return Unit.INSTANCE;
            }
            case 25: {
                // Request code 19 is what the activity's permission-result callback receives for
                // this request.
                activity.requestPermissions(new String[]{"android.permission.READ_TV_LISTINGS"}, 19);
                return Unit.INSTANCE;
            }
            case 26: {
                // Button order is reversed compared with cases 0 and 14: cancel comes first and
                // the confirming SettingsRunnable2 with action 9 second.
                activity.showDialog(DialogFactory.createDialog(activity, "Сбросить вид Reelo?", "Вернутся витрина с пятью обложками, фон по обложке, описание и вкладка «Все». Подсказки скроются. Порядок и видимость полок сохранятся.", CollectionUtils2.asList(new Pair2[]{new Pair2("Отмена", new UiTaskDispatcher((byte) 8)), new Pair2("Сбросить", new SettingsRunnable2(activity, (byte) 9))})), true);
                return Unit.INSTANCE;
            }
            case 27: {
                activity.toggleBooleanSetting("showReeloButton", true);
                return Unit.INSTANCE;
            }
            case 28: {
                // The holder is created before the dialog so ClearPendingAction can be given a
                // reference that is filled in only after createPreviewDialog returns.
                Holder dialogRef = new Holder(0);
                DialogFactory factory = DialogFactory.instance;
                Bitmap background = activity.backgroundBitmap;
                // Falls back to ImagePlaceholder.DEFAULT when the activity has no background
                // bitmap yet, so the preview always has an image.
                if (background == null) {
                    background = ImagePlaceholder.DEFAULT;
                }
                Dialog dialog = factory.createPreviewDialog(activity, background, "Reelo+", new ClearPendingAction(activity, dialogRef, (byte) 6), new SettingsRunnable2(activity, (byte) 3));
                dialogRef.value = dialog;
                // Passes false to showDialog, unlike the confirmation dialogs, which pass true.
                activity.showDialog(dialog, false);
                return Unit.INSTANCE;
            }
            default: {
                // Resets activation first, then overwrites the status and redraws, so the section
                // reflects the unlinked state.
                ActivationManager.resetActivation(activity);
                activity.accessStatus = "Аккаунт Reelo+ отвязан · VPN и Облако отключены";
                activity.showSection();
                return Unit.INSTANCE;
            }
        }
    }
}
