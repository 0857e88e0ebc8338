/*
 * Runs one of three migration actions for a MigrationActivity, chosen by kind. Kind 0 marks the
 * activity as migrating and starts a settings restore on ioExecutor. Kind 1 updates an earlier
 * install through ApkUpdater after package and signature checks. Any other kind stores the result
 * of a package lookup in transferPending.
 */
package app.core;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.brivotra.launcher.MigrationActivity;

public final class MigrationTask implements ConsentCheck {
    public final  byte kind;

    public  final  MigrationActivity activity;

    public MigrationTask(MigrationActivity migrationActivity, byte b) {
        this.kind = b;
        this.activity = migrationActivity;
    }

    @Override
    public final Object getValue() {
        int i = this.kind;
        MigrationActivity migrationActivity = this.activity;
        switch (i) {
            case 0:
                // transferring is set before the message is shown and the work starts, in both
                // migration branches.
                migrationActivity.transferring = true;
                migrationActivity.showMessage("Возвращаем настройки", "Дождитесь завершения восстановления.");
                Context applicationContext = migrationActivity.getApplicationContext();
                ShoreExecutors.ioExecutor.execute(new ActivationPostTask(applicationContext, migrationActivity, (byte) 3));
                return Unit.INSTANCE;
            case 1:
                migrationActivity.transferring = true;
                migrationActivity.showMessage("Обновляем прежний Redesk", "Подтвердите установку, когда появится запрос Android TV.");
                UpdaterCompanion byteKey = ApkUpdater.companion;
                ApkUpdater apkUpdater = byteKey.bridgeInstance(migrationActivity);
                MigrationCallback migrationCallback = new MigrationCallback(migrationActivity, (byte) 1);
                // The running app must have one fixed package name and be signed by another fixed
                // package; otherwise the failure is reported through the callback and no download
                // starts.
                if (!StringUtils2.equals(apkUpdater.context.getPackageName(), "ru.redesk.launcher") || !apkUpdater.isSignedBy("ru.brivotra.launcher")) {
                    migrationCallback.apply("Не удалось проверить прежнюю версию Redesk");
                    return Unit.INSTANCE;
                }
                ApkUpdater apkUpdater2 = byteKey.bridgeInstance(apkUpdater.context);
                // An attached callback, a set inProgress flag or an installing status means an
                // update is already under way, so the caller is told to wait.
                if (apkUpdater2.callback != null || apkUpdater2.inProgress.get() || StringUtils2.equals(apkUpdater2.status, "installing")) {
                    migrationCallback.apply("Дождитесь завершения установки");
                    return Unit.INSTANCE;
                }
                apkUpdater2.callback = migrationCallback;
                // With a download already running, the new callback is attached but no second
                // download starts.
                if (StringUtils2.equals(apkUpdater2.status, "installing") || StringUtils2.equals(apkUpdater2.status, "downloading")) {
                    return Unit.INSTANCE;
                }
                // Held weakly so the updater does not keep the activity alive.
                apkUpdater2.hostRef = new WeakReference(migrationActivity);
                apkUpdater2.startDownload();
                return Unit.INSTANCE;
            default:
                migrationActivity.transferPending = WatchNextUtils.isInstalled(migrationActivity.getPackageManager(), "ru.brivotra.launcher");
                return Unit.INSTANCE;
        }
    }
}
