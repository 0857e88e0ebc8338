/*
 * Handles results for the migration screen, choosing its behaviour by the mode byte given at
 * construction. Mode 0 takes a migration status and updates the screen. Any other mode takes a
 * result message string and hands it to an ActivationPostTask on the UI thread.
 */
package app.core;

import android.app.Activity;

import ru.brivotra.launcher.MigrationActivity;

public final class MigrationCallback implements ResultCallback2 {
    public final byte mode;
    public final MigrationActivity activity;

    public MigrationCallback(MigrationActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object input) {
        byte selector = this.mode;
        Unit unit = Unit.INSTANCE;
        switch (selector) {
            case 0:
                MigrationStatus status = (MigrationStatus) input;
                MigrationActivity migrationActivity = this.activity;
                // Throws on a null status before the activity is touched.
                status.getClass();
                // Results that arrive after the activity is finishing or destroyed are dropped,
                // leaving its state alone.
                if (!migrationActivity.isFinishing() && !migrationActivity.isDestroyed()) {
                    // This flag is cleared before any outcome is handled, on every branch of the
                    // switch below.
                    migrationActivity.transferring = false;
                    // Ordinals 0 and 1 complete the migration. Ordinals 2 and 4 each show a
                    // message with a retry button, and 2 also adds a button backed by a
                    // MigrationTask. Ordinal 3 shows the old version prompt, and any other value
                    // throws UnexpectedCaseException.
                    int ordinal = status.ordinal();
                    if (ordinal != 0 && ordinal != 1) {
                        if (ordinal == 2) {
                            migrationActivity.showMessage("\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u043F\u0435\u0440\u0435\u043D\u0435\u0441\u0442\u0438 \u043D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", "\u041D\u0435 \u0443\u0434\u0430\u043B\u044F\u0439\u0442\u0435 \u043F\u0440\u0435\u0436\u043D\u0438\u0439 Redesk. \u041F\u0440\u043E\u0432\u0435\u0440\u044C\u0442\u0435 \u0441\u0432\u043E\u0431\u043E\u0434\u043D\u043E\u0435 \u043C\u0435\u0441\u0442\u043E \u043D\u0430 \u0442\u0435\u043B\u0435\u0432\u0438\u0437\u043E\u0440\u0435 \u0438 \u043F\u043E\u0432\u0442\u043E\u0440\u0438\u0442\u0435 \u043F\u0435\u0440\u0435\u043D\u043E\u0441.");
                            migrationActivity.addButton("\u041F\u043E\u0432\u0442\u043E\u0440\u0438\u0442\u044C \u043F\u0435\u0440\u0435\u043D\u043E\u0441", new MainActionRunnable(0, migrationActivity, MigrationActivity.class, "transfer", "transfer()V", (byte) 24));
                            migrationActivity.addButton("\u041E\u0442\u043A\u0440\u044B\u0442\u044C \u043F\u0440\u0435\u0436\u043D\u0438\u0439 Redesk", new MigrationTask(migrationActivity, (byte) 2));
                        } else if (ordinal == 3) {
                            migrationActivity.showOldVersionPrompt(null);
                        } else if (ordinal != 4) {
                            throw new UnexpectedCaseException(0);
                        } else {
                            migrationActivity.showMessage("\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u043F\u0440\u043E\u0432\u0435\u0440\u0438\u0442\u044C \u043F\u0440\u0435\u0436\u043D\u0438\u0439 Redesk", "\u041F\u0435\u0440\u0435\u043D\u043E\u0441 \u043E\u0441\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D. \u0423\u0431\u0435\u0434\u0438\u0442\u0435\u0441\u044C, \u0447\u0442\u043E \u043E\u0431\u0435 \u0432\u0435\u0440\u0441\u0438\u0438 \u0443\u0441\u0442\u0430\u043D\u043E\u0432\u043B\u0435\u043D\u044B \u0438\u0437 \u043E\u0444\u0438\u0446\u0438\u0430\u043B\u044C\u043D\u043E\u0433\u043E \u0438\u0441\u0442\u043E\u0447\u043D\u0438\u043A\u0430.");
                            migrationActivity.addButton("\u041F\u043E\u0432\u0442\u043E\u0440\u0438\u0442\u044C \u043F\u0440\u043E\u0432\u0435\u0440\u043A\u0443", new MainActionRunnable(0, migrationActivity, MigrationActivity.class, "transfer", "transfer()V", (byte) 23));
                        }
                    } else {
                        migrationActivity.finishMigration();
                    }
                }
                return unit;
            default:
                String activationResultMessage = (String) input;
                Activity currentActivity = this.activity;
                // runOnUiThread lets this callback be invoked from any thread; the task runs at
                // once when the call is already on the UI thread.
                currentActivity.runOnUiThread(new ActivationPostTask(currentActivity, activationResultMessage, (byte) 4));
                return unit;
        }
    }
}
