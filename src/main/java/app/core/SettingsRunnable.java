/*
 * Applies an access result to SettingsActivity unless it is destroyed: clears adbEnabled, stores
 * the first-run flag and the result message as accessStatus, then redraws the section.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsRunnable implements Runnable {
    public final byte mode;
    public final SettingsActivity activity;
    public final boolean firstRun;
    public final Result result;

    public SettingsRunnable(SettingsActivity activity, boolean firstRun, Result result, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstRun = firstRun;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 redraws only when the adb screen is on top of navStack; any other mode always
            // redraws.
            case 0:
                if (!this.activity.isDestroyed()) {
                    this.activity.adbEnabled = false;
                    this.activity.isFirstRun = this.firstRun;
                    this.activity.accessStatus = this.result.message;
                    if (StringUtils2.areEqual(ListUtils.lastOrNull(this.activity.navStack), "adb")) {
                        this.activity.showSection();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!this.activity.isDestroyed()) {
                    this.activity.adbEnabled = false;
                    this.activity.isFirstRun = this.firstRun;
                    this.activity.accessStatus = this.result.message;
                    this.activity.showSection();
                    return;
                }
                return;
        }
    }
}
