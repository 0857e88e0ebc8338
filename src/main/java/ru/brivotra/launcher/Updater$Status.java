/*
 * Receives install-session result broadcasts, picks one of two updater instances by the action,
 * and turns the platform installer status into a status on that updater. A pending user
 * confirmation is handed to a DispatchTask on the updater's main handler. Success, cancellation
 * and failure each remove the updater's pending checkRunnable first, so a stale check cannot
 * overwrite the outcome that was just reported.
 */
package ru.brivotra.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.core.UpdaterCompanion;
import app.core.ApkUpdater;
import app.core.DispatchTask;
import app.core.StringUtils;

/** Результат систем. установщика. */
public final class Updater$Status extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        ApkUpdater updater;
        context.getClass();
        intent.getClass();
        String str = intent.getAction();
        if (str == null) {
            return;
        }
        // The hash comparison comes first and equals then confirms the match. Any action other
        // than the two known ones returns without touching an updater.
        int hashCode = str.hashCode();
        UpdaterCompanion byteKey = ApkUpdater.companion;
        if (hashCode != -1466472943) {
            if (hashCode != 252930257) {
                return;
            }
            if (!str.equals("ru.redesk.launcher.UPDATE_STATUS")) {
                return;
            } else {
                updater = byteKey.updateInstance(context);
            }
        } else if (!str.equals("ru.redesk.launcher.BRIDGE_STATUS")) {
            return;
        } else {
            updater = byteKey.bridgeInstance(context);
        }
        Handler handler = updater.mainHandler;
        Runnable runnable = updater.refreshTask;
        // A missing extra defaults to 1, the platform's generic failure code, so it ends in the
        // error branch.
        int i = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        // -1 means the installer needs user confirmation. The confirmation intent is launched from
        // the main handler, and only a missing intent is reported as an error here.
        if (i == -1) {
            Intent intent2 = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (intent2 == null) {
                handler.removeCallbacks(runnable);
                updater.setStatus(0, "error", "Установщик ТВ не вернул окно подтверждения");
                return;
            }
            handler.post(new DispatchTask(updater, this, intent2, context));
        } else if (i != 0) {
            // 0 is success and 3 is an aborted install, reported as a cancellation that keeps the
            // old version. Every other code is a failure whose message falls back to a fixed text
            // when null or blank.
            if (i != 3) {
                handler.removeCallbacks(runnable);
                String string = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (string == null) {
                    string = "";
                }
                if (StringUtils.isBlank(string)) {
                    string = "Android не установил обновление. Попробуйте ещё раз.";
                }
                updater.setStatus(0, "error", string);
                return;
            }
            handler.removeCallbacks(runnable);
            updater.setStatus(0, "ready", "");
            updater.dispatchError("Установка отменена. Настройки остались в прежней версии.");
        } else {
            handler.removeCallbacks(runnable);
            // Success removes the downloaded update directory, sets the current status and passes
            // null to dispatchError.
            updater.clearUpdateDir();
            updater.setStatus(0, "current", "");
            updater.dispatchError((String) null);
        }
    }

    public static final int defaultCode = 0;
}
