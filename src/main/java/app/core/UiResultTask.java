// A background answer handed back to the UI thread, by kind: 1 the restore retry of MigrationActivity
// (on success the migration goes on, else the retry prompt comes back), 2 a ResultCallback2 that hears it.
package app.core;

import android.content.Context;

import ru.brivotra.launcher.MigrationActivity;

public final class UiResultTask implements Runnable {
    public final boolean result;
    public final Context context;
    public final Object target;
    public final byte kind;

    public UiResultTask(boolean result, Context context, Object target, byte kind) {
        this.result = result;
        this.context = context;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            ((ResultCallback2) this.target).invoke(this.result);
            return;
        }
        MigrationActivity activity = (MigrationActivity) this.target;
        activity.transferring = false;
        if (!this.result) {
            StringUtils2.restoreFailed = true;
            activity.recreate();
        } else if (LauncherMigration.INSTANCE.needsMigration(this.context)) {
            activity.transfer();
        } else {
            activity.finishMigration();
        }
    }
}
