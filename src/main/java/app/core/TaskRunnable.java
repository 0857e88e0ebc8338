/*
 * Runs one of several queued jobs, chosen by kind, on whatever thread executes it. The jobs are: a
 * cloud backup call, delivering a loaded bitmap to waiting listeners, applying a chosen wallpaper,
 * reporting a device disconnect, acting on a long-pressed launcher item, loading dialog data, and
 * building a poster thumbnail. Each case reads its inputs from the four untyped argument slots in
 * a fixed per-case order. Several cases hand their result back by posting to the main handler or
 * to a view rather than returning it.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.brivotra.launcher.SettingsActivity;

public final class TaskRunnable implements Runnable {
    // Selects which of the tasks below this runnable performs.
    public final byte kind;
    /**
     * The slots carry no type; each case casts them itself, so a caller that passes the wrong
     * objects for a kind fails with a ClassCastException inside run.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.firstArg;
                String action = (String) this.secondArg;
                ResultCallback2 listener = (ResultCallback2) this.thirdArg;
                ResultCallback2 callback = (ResultCallback2) this.fourthArg;

                Object result;

                try {
                    // Building the client, the activation check and the listener call all sit in
                    // one try, so a failure in any of them becomes a Failure instead of
                    // escaping run.
                    CloudSyncClient client = new CloudSyncClient(Objects.requireNonNull(context), action);
                    client.requireActivated();
                    result = listener.invoke(client);

                } catch (Throwable throwable) {
                    result = new Failure(throwable);
                }

                // Only failed results are rewritten, and their exception always ends up as an
                // AppException2. One already of that type is kept, GeneralSecurityException gets a
                // key-store message, IOException gets a connectivity message, and anything else
                // gets a generic processing message.
                Throwable exception = Result2.exceptionOrNull(result);

                if (exception != null) {

                    // Each case throws only so that the catch below can wrap the new exception
                    // into a Failure.
                    try {
                        if (exception instanceof AppException2) {
                            throw (AppException2) exception;

                        } else if (exception instanceof GeneralSecurityException) {
                            throw new AppException2("Не удалось открыть ключи Android. Проверьте подключения умного дома и повторите.");

                        } else {
                            String newMessage;

                            if (exception instanceof IOException) {
                                newMessage = "Проверьте интернет и обновите список копий.";

                            } else {
                                newMessage = "Не удалось обработать копию. Проверьте подключения и свободное место.";
                            }

                            throw new AppException2(newMessage);
                        }

                    } catch (Throwable throwable) {
                        result = new Failure(throwable);
                    }
                }

                // The lock is cleared on success and failure alike, because no exception can reach
                // this point. It is cleared before the callback is posted, so the callback may
                // start a new backup.
                ActivationCache.syncing.set(false);
                // The callback runs later on the main handler's thread, receiving either the
                // listener's value or the mapped failure.
                ActivationCache.mainHandler.post(new DispatchTask6(callback, result, (byte) 14));
                return;

            case 1:

                Config repository = (Config) this.firstArg;
                String m4uUrl = (String) this.secondArg;
                TaskTracker taskTracker = (TaskTracker) this.thirdArg;
                Bitmap bitmap = (Bitmap) this.fourthArg;

                // The load is delivered only if this tracker is still the one registered for the
                // URL. A tracker that was replaced or removed drops its bitmap without notifying
                // anyone.
                if (repository.pendingLoads.get(m4uUrl) == taskTracker) {
                    repository.pendingLoads.remove(m4uUrl);

                    // The pending list is copied and then cleared before any listener runs, so the
                    // loop iterates over this snapshot and not the live list.
                    Iterable store = ListUtils.toList(taskTracker.pendingTasks);
                    taskTracker.pendingTasks.clear();

                    Iterator iterator = store.iterator();

                    while (iterator.hasNext()) {
                        ListenerRequestHolder listenerRequestHolder = (ListenerRequestHolder) iterator.next();
                        ResultCallback2 listener2 = listenerRequestHolder.listener;

                        // Each holder's listener and request are nulled before the call, so each
                        // holder is notified at most once.
                        listenerRequestHolder.listener = null;
                        listenerRequestHolder.request = null;

                        // After shutdown the holders are still cleared, but no listener receives
                        // the bitmap.
                        if (!repository.shutdown && listener2 != null) {
                            listener2.invoke(bitmap);
                        }
                    }
                }
                return;

            case 2:
                SettingsActivity activity = (SettingsActivity) this.firstArg;
                List devices2 = (List) this.thirdArg;
                String query2 = (String) this.secondArg;
                String vpnIdentifier = (String) this.fourthArg;

                Set set = SettingsActivity.mainSectionKeys;

                // A destroyed or finishing activity is left untouched, so the chosen background is
                // neither stored nor shown.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.extraItems = devices2;
                    // The query string is saved under "backgroundPhoto" before the UI refresh, so
                    // applyBackground can read the new value.
                    activity.getPrefs().edit().putString("backgroundPhoto", query2).apply();

                    activity.refreshUi();

                    activity.applyBackground(true);
                    activity.accessStatus = "Обои: ".concat(vpnIdentifier);

                    // The section is rebuilt only when the backgrounds page is on top of the
                    // navigation stack.
                    if (StringUtils2.areEqual(ListUtils.lastOrNull(activity.navStack), "backgrounds")) {
                        activity.showSection();
                    }
                }
                return;

            case 3:

                SettingsActionTask settingsActionTask = (SettingsActionTask) this.firstArg;
                Object result8 = this.secondArg;
                SettingsActivity activity2 = (SettingsActivity) this.thirdArg;
                DeviceInfo deviceInfo2 = (DeviceInfo) this.fourthArg;

                Set set5 = SettingsActivity.mainSectionKeys;

                // Nothing is updated unless execute returns true, which acts as a gate on whether
                // this result still applies.
                if (((Boolean) settingsActionTask.execute()).booleanValue()) {

                    if (!(result8 instanceof Failure)) {
                        DeviceList deviceQuota = (DeviceList) result8;
                        // A successful result is treated as a DeviceQuota. For example, used 3 and
                        // limit 5 end the status with "(3/5)".
                        activity2.accessStatus = "Устройство «" + deviceInfo2.displayName + "» отключено от VPN (" + deviceQuota.used + '/' + deviceQuota.limit + ')';
                    }

                    Throwable exception22 = Result2.exceptionOrNull(result8);

                    if (exception22 != null) {

                        String message5 = exception22.getMessage();
                        String res;

                        if (message5 != null) {
                            // A failure message is passed through StringUtils.truncate with 120. A
                            // failure with no message falls back to a fixed text.
                            res = StringUtils.truncate(120, message5);

                        } else {
                            res = "Не удалось отключить устройство";
                        }

                        activity2.accessStatus = res;
                    }

                    activity2.showSection();
                }
                return;

            case 4:
                CarouselLayout itemView = (CarouselLayout) this.firstArg;
                List items = (List) this.secondArg;
                MutableInt mutableInt = (MutableInt) this.thirdArg;
                LauncherActions launcherActions = (LauncherActions) this.fourthArg;

                // The long press is marked as handled even when no item exists at the position.
                itemView.longPressHandled = true;
                // The position comes from the shared MutableInt at run time, not at the moment the
                // task was created. A position with no item skips every action.
                KeyedLabel item = (KeyedLabel) ListUtils.getOrNull(mutableInt.value, items);

                if (item != null) {

                    if (item instanceof AppEntry) {
                        launcherActions.startEntry((AppEntry) item);

                    } else {
                        if (!(item instanceof ActionItem)) {
                            // Only AppEntry and ActionItem are expected here. Any other KeyedLabel
                            // subtype throws.
                            throw new AppRuntimeException(0);
                        }

                        launcherActions.runItemTask((ActionItem) item);
                    }
                }
                return;

            case 5:
                Context context2 = (Context) this.firstArg;
                String query = (String) this.secondArg;

                LauncherView launcherView = (LauncherView) this.thirdArg;
                Object section = this.fourthArg;

                // The dialog data is loaded on the executing thread, and only the result is posted
                // to the view's thread for display.
                LoadedPack loaded = DialogFactory.loadPack(2, context2, query);
                launcherView.post(new DispatchTask(launcherView, section, loaded, (byte) 10));
                return;

            default:

                DiskLruCache buffer = (DiskLruCache) this.firstArg;
                String posterUrl = (String) this.secondArg;

                File tempFile = (File) this.thirdArg;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.fourthArg;

                Bitmap thumbnailFile;
                try {
                    WatchNextUtils watchNextUtils = WatchNextUtils.INSTANCE;
                    // If creating the thumbnail throws, the finally block still removes the temp
                    // file. The exception then propagates and the poster callbacks are never
                    // notified.
                    thumbnailFile = WatchNextUtils.decodeThumbnail(buffer, posterUrl, tempFile);

                } finally {
                    // Errors from deleting the file are swallowed, so they cannot hide the
                    // thumbnail result or the original exception.
                    try {
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }

                    } catch (Throwable unused) {
                    }
                }

                WatchNextUtils.notifyPosterCallbacks(atomicBoolean, posterUrl, thumbnailFile);

        }
    }

    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, byte kind) {
        this.kind = kind;
        this.firstArg = obj;
        this.secondArg = obj2;
        this.thirdArg = obj3;
        this.fourthArg = obj4;
    }

    /**
     * Fixes kind 2. Note the order: the list goes into the third slot and the first string into
     * the second, which matches the casts in case 2.
     */
    public TaskRunnable(SettingsActivity settingsActivity, List list, String str, String str2) {
        this.kind = (byte) 2;
        this.firstArg = settingsActivity;
        this.thirdArg = list;
        this.secondArg = str;
        this.fourthArg = str2;
    }
}
