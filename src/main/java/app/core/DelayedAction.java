/*
 * Redraws the settings screen's current section when run, unless the activity is finishing or gone.
 * Kind 2 follows a change that takes effect a moment later (posted with a delay); kind 13 follows an
 * update-status change. Both redraw the same way.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class DelayedAction implements Runnable {
    public final SettingsActivity activity;
    public final byte kind;

    public DelayedAction(SettingsActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.showSection();
        }
    }
}
