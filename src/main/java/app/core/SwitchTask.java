/*
 * Bundles four untyped slots and a kind byte into one ValueProvider whose run() performs one of
 * eight small UI or background actions, so a single class can stand in for many callbacks. The
 * kind fixed at construction selects the switch branch, and that branch casts the four slots to
 * the types it expects, so a slot holding the wrong type fails with a ClassCastException only when
 * run() is called. Every branch that completes returns the same Unit.INSTANCE value. Several branches read
 * Holder or BooleanHolder values that other code fills in after construction, so run() must come
 * after those are set.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class SwitchTask implements ValueProvider {
    /**
     * Selects the branch in run(): 0 to 6 each have their own case, and any other value falls to
     * the focus-chain default.
     */
    public final byte kind;
    public final Object tertiary;
    public final Object quaternary;
    public final Object hyphonated;
    public final Object primary;

    /**
     * Stores first, second, third and fourth into tertiary, quaternary, primary and hyphonated in
     * that order, which is the order each case in run() unpacks them.
     */
    public SwitchTask(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.tertiary = first;
        this.quaternary = second;
        this.primary = third;
        this.hyphonated = fourth;
    }

    /**
     * Fixes kind to 6; the activity goes into quaternary and the flag into tertiary, matching how
     * case 6 reads them back.
     */
    public SwitchTask(Activity activity, BooleanHolder handshakeCompleted, Holder verifyToken, Holder startNewSession) {
        this.kind = 6;
        this.quaternary = activity;
        this.tertiary = handshakeCompleted;
        this.primary = verifyToken;
        this.hyphonated = startNewSession;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0: {
                BooleanHolder handshakeCompleted = (BooleanHolder) this.tertiary;
                Context context = (Context) this.quaternary;
                Doorbell doorbell = (Doorbell) this.primary;
                ResultCallback2 resultCallback2 = (ResultCallback2) this.hyphonated;

                // The handshake is marked done before the doorbell starts, so anything that reads
                // this flag during or after startDoorbell sees it set.
                handshakeCompleted.enabled = true;
                DoorbellHelper.startDoorbell(context, doorbell, new WatchNextTask(context, (byte) 3), resultCallback2);
                return Unit.INSTANCE;
            }

            case 1: {
                MainActivity activity2 = (MainActivity) this.tertiary;
                CancelToken cancelToken = (CancelToken) this.quaternary;

                // The scroll listener is detached first, so it is removed even when the missing
                // repository below then throws.
                activity2.removeScrollListener((Holder) this.primary, (ScrollView) this.hyphonated);
                AppIconLoader repository = activity2.repository;
                if (repository != null) {
                    repository.cancelPending(cancelToken);
                    return Unit.INSTANCE;
                }
                // A null repository is reported through throwUninitialized with the field name
                // instead of reaching cancelPending.
                StringUtils2.throwUninitialized("repository");
                throw null;
            }

            case 2: {
                TaskTracker tracker = (TaskTracker) this.tertiary;
                ListenerRequestHolder request = (ListenerRequestHolder) this.quaternary;
                Config repo = (Config) this.primary;
                String key = (String) this.hyphonated;

                Object loads = repo.pendingLoads;
                // This listener's request is removed first, so the emptiness check below counts
                // only the listeners still waiting.
                tracker.pendingTasks.remove(request);
                // tear the load down only when no listener is left and this tracker still owns the key
                boolean shouldCancel = tracker.pendingTasks.isEmpty()
                        && !tracker.enabled
                        && ((LinkedHashMap) loads).get(key) == tracker;

                // The identity check against the map stops a tracker whose key has since been
                // taken by a newer load from removing that newer entry.
                if (shouldCancel) {
                    ((LinkedHashMap) loads).remove(key);
                    // getAndSet(null) hands the connection to exactly one caller, so a second
                    // cancel on the same tracker finds null and does not disconnect twice.
                    HttpURLConnection connection = (HttpURLConnection) tracker.cancelRef.getAndSet(null);
                    if (connection != null) {
                        // The disconnect is handed to the network executor, which keeps it off the
                        // calling thread.
                        repo.networkExecutor.execute(new ConnectionDisconnector(repo, connection, (byte) 1));
                    }
                    FutureTask future = tracker.pendingTask;
                    if (future != null) {
                        // cancel(true) interrupts the image task if it is already running, and
                        // removing it from imageExecutor takes it out of that executor as well.
                        future.cancel(true);
                        repo.imageExecutor.remove(future);
                    }
                }
                return Unit.INSTANCE;
            }

            case 3: {
                SettingsActivity activity3 = (SettingsActivity) this.tertiary;
                String versionName = (String) this.quaternary;
                ApkUpdater updater = (ApkUpdater) this.primary;
                List config = (List) this.hyphonated;

                // The holder starts empty and is passed to ClearPendingAction before the dialog
                // exists; it is filled with the dialog right after, so the action can reach the
                // dialog it belongs to.
                Holder holder = new Holder(0);
                DialogFactory factory = DialogFactory.instance;
                SharedPreferences prefs = updater.updatePrefs;
                String title = prefs.getString("latestTitle", "");
                // getString may return null even with a default, so the title falls back to an
                // empty string; the background likewise falls back to ImagePlaceholder.DEFAULT
                // when no bitmap is loaded.
                String usedTitle = title != null ? title : "";
                Bitmap bgBitmap = activity3.backgroundBitmap;
                Dialog dialog = factory.buildUpdateDialog(activity3, versionName, usedTitle, config,
                        bgBitmap != null ? bgBitmap : ImagePlaceholder.DEFAULT,
                        new ClearPendingAction(activity3, holder, (byte) 2));

                // The holder is set before showDialog, so the dialog is already in it by the time
                // ClearPendingAction can fire from the shown dialog.
                holder.value = dialog;
                activity3.showDialog(dialog, false);
                return Unit.INSTANCE;
            }

            case 4: {
                SettingsActivity activity4 = (SettingsActivity) this.tertiary;
                String key2 = (String) this.quaternary;
                MediaItem mediaItem = (MediaItem) this.primary;
                String paused = (String) this.hyphonated;

                // The chosen mode, such as "photo", is written under both "bg" and
                // "backgroundMode".
                SharedPreferences.Editor edited = activity4.getPrefs().edit()
                        .putString("bg", key2)
                        .putString("backgroundMode", key2);
                // Any mode other than "photo" is stored as a video: for "photo" the item id and
                // category go to the photo keys, otherwise the url, id and category go to the
                // video keys, and the other set of keys is left as it was.
                if (key2.equals("photo")) {
                    edited.putString("backgroundPhoto", mediaItem.id);
                    edited.putString("photoCategory", paused);
                } else {
                    edited.putString("backgroundVideo", mediaItem.url);
                    edited.putString("backgroundVideoId", mediaItem.id);
                    edited.putString("videoCategory", paused);
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the refresh calls below already see the new values.
                edited.apply();
                activity4.refreshUi();
                activity4.applyBackground(true);
                activity4.showSection();
                return Unit.INSTANCE;
            }

            case 5: {
                SettingsActivity activity5 = (SettingsActivity) this.tertiary;
                String forceName = (String) this.quaternary;
                String defaultLabel = (String) this.primary;
                String baseName = (String) this.hyphonated;

                // The font override only reaches the preview when one is showing; the hint is
                // updated either way.
                LauncherView preview = activity5.activePreview;
                if (preview != null) {
                    preview.setPreviewFontOverride(forceName);
                }
                // The label is passed only when the forced font differs from the base font, and
                // null is passed when they match; for example baseName "A" with forceName "B"
                // passes defaultLabel.
                activity5.showPreviewHint(!baseName.equals(forceName) ? defaultLabel : null);
                return Unit.INSTANCE;
            }

            case 6: {
                Activity application = (Activity) this.quaternary;
                BooleanHolder holder = (BooleanHolder) this.tertiary;
                Holder holder2 = (Holder) this.primary;
                Holder holder3 = (Holder) this.hyphonated;

                // Mode 0 is Context.MODE_PRIVATE; a missing token reads as the empty default.
                String string = application.getApplicationContext()
                        .getSharedPreferences("reelo_activation", 0)
                        .getString("token", "");
                if (string == null) {
                    string = "";
                }
                // reuse a stored token once the handshake is done, otherwise open a new session
                if (holder.enabled && string.length() > 0) {
                    // The verify callback receives the stored token and TRUE; a callback missing
                    // from its holder in either branch is reported through throwUninitialized with
                    // its name.
                    Object instance = holder2.value;
                    if (instance == null) {
                        StringUtils2.throwUninitialized("verifyToken");
                        throw null;
                    }
                    ((BiAction) instance).invoke(string, Boolean.TRUE);
                } else {
                    Object instance = holder3.value;
                    if (instance == null) {
                        StringUtils2.throwUninitialized("startNewSession");
                        throw null;
                    }
                    ((ValueProvider) instance).run();
                }
                return Unit.INSTANCE;
            }

            default: {
                // Runs for any kind outside 0 to 6: holder4 and holder5 supply the first two
                // buttons, which must already be set, and the last two come directly from the
                // slots.
                Holder holder4 = (Holder) this.tertiary;
                Holder holder5 = (Holder) this.quaternary;
                TextView thirdButton = (TextView) this.primary;
                TextView fourthButton = (TextView) this.hyphonated;

                Object observe = holder4.value;
                if (observe == null) {
                    StringUtils2.throwUninitialized("primaryBtn");
                    throw null;
                }
                TextView primaryButton = (TextView) observe;
                Object switchValue = holder5.value;
                if (switchValue == null) {
                    StringUtils2.throwUninitialized("switchBtn");
                    throw null;
                }
                Iterable buttons = CollectionUtils2.listOf(
                        new TextView[]{primaryButton, (TextView) switchValue, thirdButton, fourthButton});
                // only visible buttons take part in the horizontal focus chain
                ArrayList visible = new ArrayList<>();
                for (Object elem : buttons) {
                    // 0 is View.VISIBLE, so INVISIBLE and GONE buttons are skipped and never
                    // become focus targets.
                    if (((TextView) elem).getVisibility() == 0) {
                        visible.add(elem);
                    }
                }
                int size = visible.size();
                int i = 0;
                while (i < size) {
                    Object item = visible.get(i);
                    int n = i + 1;
                    if (i < 0) {
                        CollectionUtils2.throwIndexOverflow();
                        throw null;
                    }
                    TextView view = (TextView) item;
                    // Neighbours come from the visible list, and at either end getOrNull yields
                    // null so the button points at itself; with visible [A, B, C], A goes left to
                    // A and right to B, B to A and C, and C to B and C.
                    Object prev = ListUtils.getOrNull(i - 1, visible);
                    view.setNextFocusLeftId(prev != null ? ((View) prev).getId() : view.getId());
                    Object next = ListUtils.getOrNull(n, visible);
                    view.setNextFocusRightId(next != null ? ((View) next).getId() : view.getId());
                    // Up and down point at the button itself, so vertical key presses keep focus
                    // on the same button.
                    view.setNextFocusUpId(view.getId());
                    view.setNextFocusDownId(view.getId());
                    i = n;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
