/*
 * The end of a cloud save (kind 1) or restore (kind 2) on the settings screen: when the screen is
 * still in the session that started it (ready, lastSyncTime unchanged), the busy flag is cleared and
 * the outcome is shown.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

public final class SessionTask implements ResultCallback2 {
    public final SettingsActivity activity;
    public final long startTime;
    public final byte kind;

    public SessionTask(SettingsActivity activity, long startTime, byte kind) {
        this.activity = activity;
        this.startTime = startTime;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result) {
        if (this.kind != 1 && this.kind != 2) {
            throw new IllegalStateException("SessionTask kind " + this.kind);
        }
        SettingsActivity activity = this.activity;
        // A screen that was left or synced again meanwhile keeps its own state.
        if (!activity.ready || activity.lastSyncTime != this.startTime) {
            return Unit.INSTANCE;
        }
        activity.pinRequired = false;
        Throwable error = Result2.exceptionOrNull(result);
        if (error != null) {
            String message = error.getMessage();
            activity.accessStatus = message == null || message.length() == 0 ? (this.kind == 1 ? "Не удалось сохранить копию" : "Не удалось восстановить настройки") : message;
        } else {
            activity.accessStatus = this.kind == 1 ? "Копия сохранена в облаке" : "Настройки восстановлены";
        }
        activity.showSection();
        return Unit.INSTANCE;
    }
}
