/*
 * Runs one of several background jobs against a Context, chosen by mode. Modes 0 and 2 load the
 * UI sounds (SoundManager.initPool) and swallow any Throwable. Mode 1 deletes the CompanionServer
 * photo files. Mode 3 loads the sounds without a guard. Any other mode resets WatchNextUtils.workQueue and
 * starts a Watch Next update.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class CacheCleanupTask implements Runnable {
    public final byte mode;
    public final Context context;

    /**
     * The SettingsActivity argument is not stored; only mode and context are kept.
     */
    public CacheCleanupTask(byte b, Context context, SettingsActivity settingsActivity) {
        this.mode = b;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Set<String> set = SettingsActivity.mainSectionKeys;
                try {
                    SoundManager cacheCleaner = SoundManager.INSTANCE;
                    Context context = this.context;
                    context.getClass();
                    cacheCleaner.initPool(context);
                } catch (Throwable unused) {
                }
                return;
            case 1:
                Set<String> set2 = SettingsActivity.mainSectionKeys;
                try {
                    CompanionServer companionServer = CompanionServer.INSTANCE;
                    Context context = this.context;
                    context.getClass();
                    // Any Throwable while listing or deleting stops the loop silently, and
                    // notifyUiChanged is then skipped.
                    Iterator it = CompanionServer.listPhotos(context).iterator();
                    while (it.hasNext()) {
                        ((File) it.next()).delete();
                    }
                    CompanionServer.notifyUiChanged(context);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 2:
                try {
                    SoundManager cacheCleaner = SoundManager.INSTANCE;
                    Context context = this.context;
                    context.getClass();
                    cacheCleaner.initPool(context);
                } catch (Throwable unused) {
                }
                return;
            case 3:
                // Unlike modes 0 and 2, exceptions from initPool propagate to the caller of run.
                SoundManager cleaner = SoundManager.INSTANCE;
                this.context.getClass();
                cleaner.initPool(this.context);
                return;
            default:
                // Mode 4 and every higher or negative mode reach this branch; workQueue is set to
                // null before fullSync(context, true) runs.
                WatchNextUtils.workQueue = null;
                WatchNextUtils watchNextUtils = WatchNextUtils.INSTANCE;
                this.context.getClass();
                WatchNextUtils.requestWatchNextUpdate(this.context, true);
                return;
        }
    }

    public CacheCleanupTask(Context context, byte b) {
        this.mode = b;
        this.context = context;
    }
}
