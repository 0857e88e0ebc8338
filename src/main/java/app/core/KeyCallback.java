/*
 * The open settings screen's listener for changes made elsewhere (remote key bindings, the
 * accessibility service coming and going, update status): each change redraws the screen on its
 * UI thread.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class KeyCallback {
    public final SettingsActivity activity;

    public KeyCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void onChanged() {
        final SettingsActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.showSection();
            }
        });
    }
}
