/*
 * Feeds the update status receiver three installer results in turn and checks how each one changes
 * the shared ApkUpdater instance. The result helper fills the intent with the platform
 * PackageInstaller extra keys, so the receiver reads them as it would a real session result.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.ApkUpdater;

/**
 * The installer's result broadcast reaches Updater$Status, which sets the updater's status:
 * a refusal with the installer's message, a cancellation back to "ready", success to "current".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateStatusJobTest {

    /**
     * The status values follow PackageInstaller: 0 is success, 1 is failure and 3 is aborted; the
     * message extra may be null.
     */
    static Intent result(int status, String message) {
        return new Intent("ru.redesk.launcher.UPDATE_STATUS")
                .putExtra("android.content.pm.extra.STATUS", status)
                .putExtra("android.content.pm.extra.STATUS_MESSAGE", message);
    }

    @Test
    public void installerResultsSetTheUpdaterStatus() {
        Application app = RuntimeEnvironment.getApplication();
        ApkUpdater updater = ApkUpdater.companion.updateInstance(app);
        Updater$Status receiver = new Updater$Status();

        // A failure keeps the installer's message in statusDetail, while the text shown to the
        // user is a generic line.
        receiver.onReceive(app, result(1, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"));
        assertEquals("error", updater.status);
        assertEquals("INSTALL_FAILED_UPDATE_INCOMPATIBLE", updater.statusDetail);
        assertEquals("Не удалось проверить", updater.getStatusText());

        // An aborted install (3) with no message returns the status to ready.
        receiver.onReceive(app, result(3, null));
        assertEquals("ready", updater.status);

        receiver.onReceive(app, result(0, null));
        assertEquals("current", updater.status);
        // On success the shown text carries the current version.
        assertEquals("Версия " + updater.getCurrentVersion(), updater.getStatusText());
    }
}
