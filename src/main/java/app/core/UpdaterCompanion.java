/*
 * ApkUpdater's companion: the two updaters of the process, made on first use. updateInstance
 * updates this app itself; bridgeInstance installs or updates the legacy app (the migration
 * bridge).
 */
package app.core;

import android.content.Context;

public final class UpdaterCompanion {
    public final byte kind;

    public UpdaterCompanion(byte kind) {
        this.kind = kind;
    }

    public final synchronized ApkUpdater updateInstance(Context context) {
        ApkUpdater updater = ApkUpdater.instance;
        if (updater == null) {
            updater = new ApkUpdater(context.getApplicationContext(), false);
            ApkUpdater.instance = updater;
        }
        return updater;
    }

    public final synchronized ApkUpdater bridgeInstance(Context context) {
        ApkUpdater updater = ApkUpdater.cachedInstance;
        if (updater == null) {
            updater = new ApkUpdater(context.getApplicationContext(), true);
            ApkUpdater.cachedInstance = updater;
        }
        return updater;
    }
}
