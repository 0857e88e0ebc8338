/*
 * Runs after a cloud sign-out, behind any device work already queued: unless a new session has
 * started since (the generation moved on), it lets the doorbells drop their cloud bells and tells
 * the smart-home listeners, on the main thread.
 */
package app.core;

import android.content.Context;

public final class LogoutCleanupTask implements Runnable {
    public final long generation;
    public final Context context;

    public LogoutCleanupTask(long generation, Context context) {
        this.generation = generation;
        this.context = context;
    }

    @Override
    public final void run() {
        if (generation != CloudClient.generation) {
            return;
        }
        CloudClient.mainHandler.post(() -> {
            DoorbellHelper.refreshDoorbells(context);
            SettingsHelper.notifyListeners();
        });
    }
}
