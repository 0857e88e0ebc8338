/*
 * Runs one settings-screen action chosen by the action byte. Each branch changes preferences or
 * shared static state and then usually calls showSection to redraw, or it navigates with
 * pushScreen or navigateBack, or it starts a system screen or dialog. Every branch returns Unit.INSTANCE.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import java.util.Set;

import app.core.Unit;
import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction3 implements ValueProvider {
    public final SettingsActivity settings;
    public final byte action;

    public SettingsAction3(SettingsActivity settingsActivity, byte b) {
        // Codes 0 to 28 have their own branches; any other value falls through to the default,
        // which toggles reduceTransparency.
        this.action = b;
        this.settings = settingsActivity;
    }

    @Override
    public final Object getValue() {
        switch (this.action) {
            case 0: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                byte[] header = AdbHelper.rsaAlgorithmHeader;
                // Writes the inverse of the current auto-repair flag; apply() saves
                // asynchronously, and the section is redrawn right away.
                boolean autoRepair = !AdbHelper.isAutoRepairEnabled(settings);
                settings.getApplicationContext().getSharedPreferences("local_adb", 0).edit().putBoolean("autoRepair", autoRepair)
                        .apply();
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 1: {
                SettingsActivity settings = this.settings;
                // The flag and status text are set and drawn before the background work is queued
                // on ioExecutor, so the status shows while the work runs off the UI thread.
                settings.adbEnabled = true;
                settings.accessStatus = "Назначаю системную заставку…";
                settings.showSection();
                Context applicationContext = settings.getApplicationContext();
                settings.ioExecutor.execute(new BackgroundLoader((byte) 2, applicationContext, settings));
                return Unit.INSTANCE;
            }
            case 2: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                DecelerateInterpolator interpolator = SearchKeyboard.interpolator;
                HomeKitServer server = HomeKitServer.instance;
                // The dialog is prefilled with the current device name, and the entered value goes
                // to SettingsStringAction code 10.
                settings.showDialog(SearchKeyboard.showSearchDialog(settings, "Имя телевизора в Apple Home",
                        HomeKitServer.getDeviceName(settings), 32, null, null, new SettingsStringAction(settings, (byte) 10), null, null, 432), true);
                return Unit.INSTANCE;
            }
            case 3: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.pushScreen("adb");
                return Unit.INSTANCE;
            }
            case 4: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                HomeKitServer server = HomeKitServer.instance;
                Context applicationContext = settings.getApplicationContext();
                SharedPreferences prefs = applicationContext.getApplicationContext().getSharedPreferences("apple_remote", 0);
                // The config number goes up by one and is capped at 65535: a missing value gives
                // 2, and 65535 stays 65535.
                int num = prefs.getInt("configNum", 1) + 1;
                int configNum = (num > 65535) ? 65535 : num;
                // Drop the existing pairings and start over with fresh identifiers.
                SharedPreferences.Editor editor = prefs.edit().remove("pairings").putInt("pairSetupTries", 0);
                CryptoUtil util = CryptoUtil.instance;
                // Base64 flag 2 is NO_WRAP, so the 32 random bytes are stored as one line without
                // breaks.
                editor.putString("pin", CryptoUtil.generatePin()).putString("setupId", CryptoUtil.generateCode())
                        .putString("deviceId", CryptoUtil.generateDeviceId())
                        .putString("edSeed", Base64.encodeToString(CryptoUtil.randomBytes(32), 2)).putInt("configNum", configNum).apply();
                // The socket is cleared under HomeKitServer.lock so other users of that lock see
                // the reset.
                synchronized (HomeKitServer.lock) {
                    HomeKitServer.pairingSocket = null;
                }
                HomeKitServer.deviceNote = "Ожидание iPhone";
                HomeKitServer.history = "";
                HomeKitServer.notifyChanged();
                // Listeners are notified of the cleared note and history before the background
                // task starts.
                HomeKitServer.ioExecutor.execute(new BackgroundTask4(applicationContext, (byte) 1));
                settings.accessStatus = "Привязка сброшена";
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 5: {
                SettingsActivity settings = this.settings;
                settings.dialogVisible = false;
                settings.dirty = true;
                RemoteKeyStore keyStore = RemoteKeyStore.INSTANCE;
                RemoteKeyStore.armTimeout(true);
                // removeCallbacks first means repeated presses leave a single refresh pending, 60
                // seconds after the last one.
                Handler mainHandler = settings.mainHandler;
                Runnable runnable = settings.refreshRunnable;
                mainHandler.removeCallbacks(runnable);
                mainHandler.postDelayed(runnable, 60000L);
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 6: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                // The stored keys and the cache are cleared together while holding the store's
                // monitor; the listener and the settings notice run after the lock is released.
                synchronized (RemoteKeyStore.INSTANCE) {
                    settings.getApplicationContext().getSharedPreferences("remote_keys", 0).edit().clear().apply();
                    RemoteKeyStore.cache = null;
                }
                KeyCallback callback = RemoteKeyStore.listener;
                if (callback != null) {
                    callback.onChanged();
                }
                ByteKey companion = HomeButtonService.companion;
                ByteKey.notifySettingsChanged(settings);
                settings.accessStatus = "Назначения кнопок сброшены";
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 7: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                RemoteKeyStore keyStore = RemoteKeyStore.INSTANCE;
                // Options are loaded before gameBypass is read, so the toggle flips the stored
                // value; the pref and the static field are then written together under the store's
                // lock.
                keyStore.loadOptions(settings);
                boolean gameBypass = !RemoteKeyStore.gameBypass;
                synchronized (keyStore) {
                    keyStore.loadOptions(settings);
                    settings.getApplicationContext().getSharedPreferences("remote_options", 0).edit()
                            .putBoolean("gameBypass", gameBypass).apply();
                    RemoteKeyStore.gameBypass = gameBypass;
                }
                ByteKey companion = HomeButtonService.companion;
                ByteKey.notifySettingsChanged(settings);
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 8: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                RemoteKeyStore keyStore = RemoteKeyStore.INSTANCE;
                keyStore.loadOptions(settings);
                // The inverse of the current caffeine flag is handed to setCaffeine after the
                // stored options are loaded.
                keyStore.setCaffeine(settings, !RemoteKeyStore.caffeineOn);
                settings.showSection();
                return Unit.INSTANCE;
            }
            case 9: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                // The package: URI opens the system details screen for this app.
                settings.startIntent(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + settings.getPackageName())));
                return Unit.INSTANCE;
            }
            case 10: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.startIntent(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return Unit.INSTANCE;
            }
            case 11: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                // Cases 11, 14, 16, 18, 19, 26, 27 and the default all pass a key and a fixed
                // boolean to toggleBooleanSetting.
                settings.toggleBooleanSetting("showDockHoverLabel", true);
                return Unit.INSTANCE;
            }
            case 12: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                // The redraw happens only while the activity is alive and the nav stack contains
                // one of the three listed screens.
                if (!settings.isDestroyed() && !settings.isFinishing()
                        && ListUtils.containsAny(CollectionUtils2.listOf(new String[]{"appleremote", "addons", "root"}),
                                ListUtils.toList(settings.navStack))) {
                    settings.showSection();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                // Cases 13 and 25 do the same thing: they drop the preview's theme override when a
                // preview is showing.
                LauncherView preview = this.settings.activePreview;
                if (preview != null) {
                    preview.setPreviewThemeOverride(null);
                }
                return Unit.INSTANCE;
            }
            case 14: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("showControlCenterButton", true);
                return Unit.INSTANCE;
            }
            case 15: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.pushScreen("icons");
                return Unit.INSTANCE;
            }
            case 16: {
                SettingsActivity settings = this.settings;
                // The status text is cleared before the watch-next toggle redraws.
                settings.accessStatus = "";
                settings.toggleBooleanSetting("showWatchNext", true);
                return Unit.INSTANCE;
            }
            case 17: {
                Activity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                // The permission result comes back through onRequestPermissionsResult with request
                // code 19.
                settings.requestPermissions(new String[]{"android.permission.READ_TV_LISTINGS"}, 19);
                return Unit.INSTANCE;
            }
            case 18: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("recentInDock", false);
                return Unit.INSTANCE;
            }
            case 19: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("showRecent", true);
                return Unit.INSTANCE;
            }
            case 20: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.pushScreen("autostart");
                return Unit.INSTANCE;
            }
            case 21: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                Unit unit = Unit.INSTANCE;
                // Without a verified activation a dialog is shown; the holder is created before
                // the dialog and filled right after, so ClearPendingAction can reach the dialog it
                // belongs to. A missing background bitmap falls back to the placeholder.
                if (!ActivationManager.verifyActivation(settings)) {
                    Holder dialogHolder = new Holder(0);
                    Bitmap background = settings.backgroundBitmap;
                    Dialog dialog = DialogFactory.INSTANCE.createDialog(settings, background == null ? ImagePlaceholder.DEFAULT : background, "Темы",
                            new ClearPendingAction(settings, dialogHolder, (byte) 1), new SettingsActionTask4(settings, (byte) 2));
                    dialogHolder.value = dialog;
                    settings.showDialog(dialog, false);
                } else {
                    settings.showTextInput("Код темы (например K7M4)", 12, "", new SettingsStringAction(settings, (byte) 8));
                }
                return unit;
            }
            case 22: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.pushScreen("iconpack");
                return Unit.INSTANCE;
            }
            case 23: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.pushScreen("iconapps");
                return Unit.INSTANCE;
            }
            case 24: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                PathInterpolator interpolator = Prefs.interpolator;
                // Clearing iconPack and restarting the warmup happen before navigateBack leaves
                // the screen.
                Prefs.setPref(settings, "iconPack", "");
                Handler handler = IconHelper.mainHandler;
                IconHelper.startWarmup();
                settings.navigateBack();
                return Unit.INSTANCE;
            }
            case 25: {
                LauncherView preview = this.settings.activePreview;
                if (preview != null) {
                    preview.setPreviewThemeOverride(null);
                }
                return Unit.INSTANCE;
            }
            case 26: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("glow", false);
                return Unit.INSTANCE;
            }
            case 27: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("sounds", false);
                return Unit.INSTANCE;
            }
            case 28: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                Unit unit = Unit.INSTANCE;
                if (!ActivationManager.verifyActivation(settings)) {
                    Holder dialogHolder = new Holder(0);
                    Bitmap background = settings.backgroundBitmap;
                    Dialog dialog = DialogFactory.INSTANCE.createDialog(settings, background == null ? ImagePlaceholder.DEFAULT : background, "Темы",
                            new ClearPendingAction(settings, dialogHolder, (byte) 3), new SettingsActionTask4(settings, (byte) 10));
                    dialogHolder.value = dialog;
                    settings.showDialog(dialog, false);
                } else {
                    PathInterpolator interpolator = Prefs.interpolator;
                    // The input is prefilled with the trimmed saved profile name, or a default
                    // name when that is blank, and the result goes to SettingsStringAction code
                    // 11.
                    String name = TextUtils2.trim(Prefs.getPref(settings, "profileName")).toString();
                    settings.showTextInput("Название вашей темы", 32, TextUtils2.isBlank(name) ? "Моя тема" : name,
                            new SettingsStringAction(settings, (byte) 11));
                }
                return unit;
            }
            default: {
                SettingsActivity settings = this.settings;
                Set set = SettingsActivity.mainSectionKeys;
                settings.toggleBooleanSetting("reduceTransparency", false);
                return Unit.INSTANCE;
            }
        }
    }
}
