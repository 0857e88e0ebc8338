/*
 * Posts the outcome of an ADB access attempt back into the settings activity. It updates
 * adbEnabled and the accessStatus text, and redraws the current section when the relevant screen
 * is on top of navStack. The mode byte picks the branch. Modes 0 and 1 behave the same and target
 * the adb screen (mode 0, the self-grant, also the health screen, which offers it too), while any
 * other value targets the yaos screen and builds its own status text.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class AdbStatusRunnable implements Runnable {
    public final byte mode;
    public final SettingsActivity activity;
    public final Result adbResult;

    public AdbStatusRunnable(SettingsActivity activity, Result adbResult, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.adbResult = adbResult;
    }

    @Override
    public void run() {
        SettingsActivity settingsActivity = this.activity;
        Result r = this.adbResult;
        // Modes 0 and 1 read r.message without a null check, so they expect a non-null result.
        switch (this.mode) {
            case 0:
                {
                    if (!settingsActivity.isDestroyed()) {
                        settingsActivity.adbEnabled = false;
                        settingsActivity.accessStatus = r.message;
                        if (ListUtils.contains(CollectionUtils2.listOf(new String[]{"adb", "health"}), ListUtils.last(settingsActivity.navStack))) {
                            settingsActivity.showSection();
                        }
                    }
                    return;
                }
            case 1:
                {
                    if (!settingsActivity.isDestroyed()) {
                        settingsActivity.adbEnabled = false;
                        settingsActivity.accessStatus = r.message;
                        if (StringUtils2.areEqual(ListUtils.last(settingsActivity.navStack), "adb")) {
                            settingsActivity.showSection();
                        }
                    }
                    return;
                }
            default:
                // adbEnabled is cleared before the destroyed and finishing checks, so it is reset
                // even when the activity is gone and nothing is redrawn.
                settingsActivity.adbEnabled = false;
                if (!settingsActivity.isDestroyed() && !settingsActivity.isFinishing()
                        && StringUtils2.areEqual(ListUtils.last(settingsActivity.navStack), "yaos")) {
                    String status;
                    // A successful result picks one of two fixed texts depending on whether a
                    // restore was pending. It also clears that pending flag, so the restore text
                    // appears only once. A failed result uses its own message, and a null result
                    // or a null message falls back to a single fixed text.
                    if (r != null && r.success) {
                        if (DialogFactory.isRestorePending(settingsActivity)) {
                            DialogFactory.setRestorePending(settingsActivity, false);
                            status = "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043a\u043d\u043e\u043f\u043a\u0443 \u00ab\u0414\u043e\u043c\u043e\u0439\u00bb.";
                        } else {
                            status = "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u0432\u044b\u0434\u0430\u043d\u044b. \u0412\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0440\u0435\u0436\u0438\u043c \u0432\u0432\u0435\u0440\u0445\u0443.";
                        }
                    } else if (r != null) {
                        status = r.message;
                        if (status == null) {
                            status = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u043a ADB";
                        }
                    } else {
                        status = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c\u0441\u044f \u043a ADB";
                    }
                    settingsActivity.accessStatus = status;
                    settingsActivity.showSection();
                }
                return;
        }
    }
}
