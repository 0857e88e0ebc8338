/*
 * Follow-up steps of settings actions on SettingsActivity, by kind: 0 redraws once a news refresh
 * is done, 4 disconnects the Alice smart home, 5 ends the "updating" state once the smart-home
 * devices are reloaded, 6 runs the local ADB self-grant (as SettingsShortcutTask 28). Steps that finish
 * background work are posted to the main thread, 9 resets the Reelo view settings, 3 follows a
 * subscription confirmed in the account dialog opened from the account menu.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsRunnable2 implements ValueProvider {
    public final SettingsActivity activity;
    public final byte kind;

    public SettingsRunnable2(SettingsActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        SettingsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
            case 5:
                activity.mainHandler.post(this::redraw);
                return Unit.INSTANCE;
            case 3:
                // As after the other account dialogs: the hub cache is refreshed and the section
                // that is open shows the new state.
                HubCache.refresh(activity, (RefreshListener) null, 4);
                activity.accessStatus = "Reelo+ подключена";
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            case 4:
                activity.aliceController = null;
                CloudClient.signOut(activity);
                activity.accessStatus = "Дом с Алисой отключён";
                activity.showSection();
                return Unit.INSTANCE;
            case 6:
                activity.adbEnabled = true;
                activity.accessStatus = "Запрос разрешений через ADB…";
                activity.showSection();
                activity.ioExecutor.execute(new BackgroundLoader((byte) 3, activity.getApplicationContext(), activity));
                return Unit.INSTANCE;
            case 9:
                // Back to the Reelo defaults: the showcase with five covers, the background from
                // the cover, the description and the "All" tab; hints off. Shelf order and
                // visibility are other keys and stay.
                activity.getPrefs().edit()
                        .putString("reeloLayout", "showcase")
                        .putString("reeloSize", "medium")
                        .putString("reeloBackground", "artwork")
                        .putBoolean("reeloDescription", true)
                        .putString("reeloStartTab", "ALL")
                        .putBoolean("reeloHints", false)
                        .putLong("uiRevision", System.currentTimeMillis())
                        .apply();
                activity.accessStatus = "Вид Reelo сброшен";
                activity.showSection();
                return Unit.INSTANCE;
            default:
                throw new UnexpectedCaseException(this.kind);
        }
    }

    /** On the main thread: the loaded data is shown, unless the screen is gone. */
    public final void redraw() {
        SettingsActivity activity = this.activity;
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (this.kind == 5) {
            activity.isBusy = false;
            activity.accessStatus = "";
        }
        activity.refreshUi();
    }
}
