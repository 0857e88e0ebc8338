/*
 * Runs one of twelve MainActivity actions, chosen by the byte given at construction, so one
 * ValueProvider type can serve many callbacks. Action 0 returns a new SpeechResultHandler. Every
 * other action works through the activity's methods or its uiHandler and returns unit.INSTANCE.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ActionDispatcher implements ValueProvider {
    public final byte actionId;
    public final MainActivity activity;

    public ActionDispatcher(MainActivity activity, byte actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object getValue() {
        byte id = this.actionId;
        Unit unitValue = Unit.INSTANCE;
        MainActivity self = this.activity;
        // Any id outside 0 to 11, negative bytes included, falls to the default branch.
        switch (id) {
            case 0:
                Pair2[] pairs = MainActivity.delegatedProperties;
                return new SpeechResultHandler(self, new LauncherCallback(self, (byte) 14));
            case 1:
                pairs = MainActivity.delegatedProperties;
                self.refreshWidgetState();
                break;
            case 2:
                // The visibility check runs only while activation is unchecked and focus is
                // locked, and only when a check has been set.
                if (!self.activationChecked && self.focusLocked) {
                    ValueProvider check = self.homeVisibleCheck;
                    if (check != null) {
                        check.run();
                    }
                }
                break;
            case 3:
                // Actions 3, 4, 7 and the default post their work to uiHandler, so it runs later
                // on the handler's thread instead of inside this call.
                self.uiHandler.post(new HomeActionRunnable(self, (byte) 6));
                break;
            case 4:
                self.uiHandler.post(new MainActivityTask(self, (byte) 0));
                break;
            case 5:
                pairs = MainActivity.delegatedProperties;
                Intent appDetailsIntent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + self.getPackageName()));
                self.launchSettingsIntent(appDetailsIntent, new ProviderFactory2((byte) 12));
                break;
            case 6:
                pairs = MainActivity.delegatedProperties;
                self.startActivity(
                        new Intent(self, SettingsActivity.class).putExtra("section", "adb"));
                break;
            case 7:
                self.uiHandler.post(new HomeActionRunnable(self, (byte) 10));
                break;
            case 8:
                // Both fields are emptied before initLauncher runs, so it starts without the
                // previous title or background type.
                self.currentTitle = "";
                self.backgroundType = "";
                self.initLauncher();
                break;
            case 9:
                pairs = MainActivity.delegatedProperties;
                // Actions 9 and 10 both call requirePin with true and differ only in the
                // MenuAction they pass on.
                self.requirePin(true, new MenuAction(self, (byte) 15));
                break;
            case 10:
                pairs = MainActivity.delegatedProperties;
                self.requirePin(true, new MenuAction(self, (byte) 9));
                break;
            case 11:
                Intent settingsIntent = new Intent("android.settings.SETTINGS");
                pairs = MainActivity.delegatedProperties;
                self.launchSettingsIntent(settingsIntent, new ProviderFactory2((byte) 12));
                break;
            default:
                self.uiHandler.post(new MainActivityTask(self, (byte) 5));
                break;
        }
        return unitValue;
    }
}
