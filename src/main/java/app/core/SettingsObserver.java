/*
 * Reacts to content changes by debouncing follow-up work behind a 600 ms delay, with the work
 * chosen by kind. Kind 0 expects the context to be a MainActivity and reschedules its
 * homeActionRunnable on uiHandler, but only while the REELO page is showing. Every other kind
 * replaces the pending CacheCleanupTask kept in WatchNextUtils.workQueue.
 */
package app.core;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import ru.brivotra.launcher.MainActivity;

public final class SettingsObserver extends ContentObserver {
    public final byte kind;
    public final Context context;

    public SettingsObserver(Context context, Handler handler, byte kind) {
        super(handler);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onChange(boolean z) {
        byte kind = this.kind;
        Context context = this.context;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) context;
                HomeActionRunnable homeActionRunnable = mainActivity.homeActionRunnable;
                Handler handler = mainActivity.uiHandler;
                if (mainActivity.currentPage == HomeScreen.REELO) {
                    // Removing and then posting means a burst of changes within 600 ms runs the
                    // action once, 600 ms after the last change.
                    handler.removeCallbacks(homeActionRunnable);
                    handler.postDelayed(homeActionRunnable, 600L);
                    break;
                }
                break;
            default:
                CacheCleanupTask pendingTask = WatchNextUtils.workQueue;
                if (pendingTask != null) {
                    WatchNextUtils.mainHandler.removeCallbacks(pendingTask);
                }
                CacheCleanupTask cleanupTask = new CacheCleanupTask(context, (byte) 4);
                // The task is kept in the shared static slot so that the next change, from any
                // observer that is not kind 0, can cancel it.
                WatchNextUtils.workQueue = cleanupTask;
                WatchNextUtils.mainHandler.postDelayed(cleanupTask, 600L);
                break;
        }
    }
}
