/*
 * Runs one settings-screen command, chosen by the action byte, against the settings activity it
 * was built with. Most commands push a named screen, write or clear a stored preference, or start
 * a system settings intent. Commands that report progress set accessStatus and then call
 * showSection, so the redrawn section shows the new message. Commands that finish a sub-screen
 * call navigateBack after their write. Work that may take time goes to an executor, so the UI
 * thread is not blocked.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.core.Unit;
import app.core.EmptyList;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsActionTask3 implements ValueProvider {
    public final byte action;
    public final SettingsActivity activity;

    public SettingsActionTask3(SettingsActivity settingsActivity, byte b) {
        this.action = b;
        this.activity = settingsActivity;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        // Every branch returns this same value, so callers get no result that depends on the
        // action.
        Object plugin = Unit.INSTANCE;
        switch (this.action) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                // The task is built before the status changes and is handed to the refresh
                // callback, so that callback can use it when the refresh completes.
                SettingsActionTask df = settingsActivity.buildSettingsTask();
                settingsActivity.accessStatus = "Загрузка новостей…";
                settingsActivity.showSection();
                NewsRepository.refresh(settingsActivity, true, new BackgroundTask7(settingsActivity, df, (byte) 20));
                return plugin;
            case 1:
                SettingsActivity settingsActivity2 = this.activity;
                // The profile name is stored as an empty string, and the section is redrawn to
                // reflect the change.
                Prefs.putString(settingsActivity2, "profileName", "");
                settingsActivity2.showSection();
                return plugin;
            case 2:
                SettingsActivity settingsActivity3 = this.activity;
                settingsActivity3.pushScreen("editor");
                return plugin;
            case 3:
                SettingsActivity settingsActivity4 = this.activity;
                settingsActivity4.pushScreen("hidden");
                return plugin;
            case 4:
                SettingsActivity settingsActivity5 = this.activity;
                settingsActivity5.pushScreen("folders");
                return plugin;
            case 5:
                SettingsActivity settingsActivity6 = this.activity;
                // Opens the main activity on its APPS page; finishing afterwards removes this
                // settings activity from the back stack.
                settingsActivity6.startActivity(new Intent(settingsActivity6, MainActivity.class).putExtra("page", "APPS"));
                settingsActivity6.finish();
                return plugin;
            case 6:
                SettingsActivity settingsActivity7 = this.activity;
                // The name the user enters is delivered to SettingsStringAction with code 9.
                settingsActivity7.showTextInput("Название папки", 32, "", new SettingsStringAction(settingsActivity7, (byte) 9));
                return plugin;
            case 7:
                LauncherView launcherView = this.activity.activePreview;
                // activePreview is null when no preview is shown, and then this action does
                // nothing.
                if (launcherView == null) {
                    return plugin;
                }
                launcherView.setPreviewThemeOverride(null);
                return plugin;
            case 8:
                SettingsActivity settingsActivity8 = this.activity;
                settingsActivity8.pushScreen("input-profile");
                return plugin;
            case 9:
                SettingsActivity settingsActivity9 = this.activity;
                settingsActivity9.pushScreen("input-handler");
                return plugin;
            case 10:
                SettingsActivity settingsActivity10 = this.activity;
                // The fallback input is tried first; only when it returns false is the system TV
                // input settings screen started.
                if (AccessoryInfoSource.INSTANCE.launchFallbackInput(settingsActivity10)) {
                    return plugin;
                }
                settingsActivity10.startActivitySafely(new Intent("android.settings.TV_INPUT_SETTINGS"));
                return plugin;
            case 11:
                SettingsActivity settingsActivity11 = this.activity;
                // When launching fails, a status message is shown instead of opening anything.
                if (AccessoryInfoSource.INSTANCE.launchLeanback(settingsActivity11)) {
                    return plugin;
                }
                settingsActivity11.accessStatus = "Приложение Live TV не найдено";
                settingsActivity11.showSection();
                return plugin;
            case 12:
                SettingsActivity settingsActivity12 = this.activity;
                // The handler entry in the "inputs" preferences is reset to an empty string; apply
                // writes it in the background before the activity navigates back.
                settingsActivity12.getApplicationContext().getSharedPreferences("inputs", 0).edit().putString("handler", "").apply();
                settingsActivity12.navigateBack();
                return plugin;
            case 13:
                SettingsActivity settingsActivity13 = this.activity;
                // Actions 13 and 14 store two distinct values, an empty string and "none", and
                // then both go back.
                AccessoryInfoSource.setProfileId(settingsActivity13, "");
                settingsActivity13.navigateBack();
                return plugin;
            case 14:
                SettingsActivity settingsActivity14 = this.activity;
                AccessoryInfoSource.setProfileId(settingsActivity14, "none");
                settingsActivity14.navigateBack();
                return plugin;
            case 15:
                SettingsActivity settingsActivity15 = this.activity;
                settingsActivity15.accessStatus = "Оптимизация памяти…";
                settingsActivity15.showSection();
                Context applicationContext = settingsActivity15.getApplicationContext();
                // The status is shown first; BackgroundLoader code 1 then runs on the activity's
                // own ioExecutor.
                settingsActivity15.ioExecutor.execute(new BackgroundLoader((byte) 1, applicationContext, settingsActivity15));
                return plugin;
            case 16:
                SettingsActivity settingsActivity16 = this.activity;
                Bitmap bitmap = settingsActivity16.backgroundBitmap;
                // When no background bitmap is loaded, the shared placeholder is used, and the
                // same bitmap goes to both the PIN dialog and its callback.
                if (bitmap == null) {
                    bitmap = ImagePlaceholder.DEFAULT;
                }
                settingsActivity16.showDialog(DialogFactory.createPinDialog(DialogFactory.instance, settingsActivity16, "Новый PIN-код", "Введите 4 цифры", bitmap, new CallbackDispatcher(settingsActivity16, bitmap, (byte) 12), 32), true);
                return plugin;
            case 17:
                SettingsActivity settingsActivity17 = this.activity;
                // Flips the lockSettings flag, passing false as the second argument.
                settingsActivity17.toggleBooleanSetting("lockSettings", false);
                return plugin;
            case 18:
                SettingsActivity settingsActivity18 = this.activity;
                settingsActivity18.pushScreen("lockapps");
                return plugin;
            case 19:
                SettingsActivity settingsActivity19 = this.activity;
                settingsActivity19.pushScreen("kids");
                return plugin;
            case 20:
                SettingsActivity settingsActivity20 = this.activity;
                settingsActivity20.pushScreen("screentime");
                return plugin;
            case 21:
                SettingsActivity settingsActivity21 = this.activity;
                // The PIN is stored as an empty string before the confirmation is shown.
                Prefs.setPinCode(settingsActivity21, "");
                settingsActivity21.accessStatus = "PIN-код удалён";
                settingsActivity21.showSection();
                return plugin;
            case 22:
                SettingsActivity settingsActivity22 = this.activity;
                settingsActivity22.startActivitySafely(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return plugin;
            case 23:
                SettingsActivity settingsActivity23 = this.activity;
                // extraItems is replaced with EmptyList.INSTANCE at once. The cleanup runs on the shared
                // ShoreExecutors.ioExecutor instead of the activity's executor, and the status is
                // shown without waiting for the cleanup to finish.
                settingsActivity23.extraItems = EmptyList.INSTANCE;
                Context applicationContext2 = settingsActivity23.getApplicationContext();
                ShoreExecutors.ioExecutor.execute(new CacheCleanupTask((byte) 1, applicationContext2, settingsActivity23));
                settingsActivity23.accessStatus = "Фото удалены";
                settingsActivity23.showSection();
                return plugin;
            case 24:
                SettingsActivity settingsActivity24 = this.activity;
                // The stored key is removed before a new one is generated, and columnCount is
                // increased before the redraw.
                settingsActivity24.getApplicationContext().getSharedPreferences("phone-upload", 0).edit().remove("key").apply();
                CompanionServer.getAccessKey(settingsActivity24);
                settingsActivity24.accessStatus = "Ключ обновлён";
                settingsActivity24.columnCount++;
                settingsActivity24.showSection();
                return plugin;
            case 25:
                SettingsActivity settingsActivity25 = this.activity;
                settingsActivity25.pushScreen("vpn");
                return plugin;
            case 26:
                SettingsActivity settingsActivity26 = this.activity;
                settingsActivity26.pushScreen("ha");
                return plugin;
            case 27:
                SettingsActivity settingsActivity27 = this.activity;
                settingsActivity27.pushScreen("adblock");
                return plugin;
            case 28:
                SettingsActivity settingsActivity28 = this.activity;
                settingsActivity28.pushScreen("appleremote");
                return plugin;
            default:
                // The default branch handles action 29 and any out-of-range value, so an unknown
                // byte still opens this screen.
                SettingsActivity settingsActivity29 = this.activity;
                settingsActivity29.pushScreen("alice");
                return plugin;
        }
    }
}
