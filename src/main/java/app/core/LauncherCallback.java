/*
 * Turns single-value callbacks from MainActivity into UI actions, with the constructor byte `kind`
 * choosing which branch of `handle` runs. Most branches cast the argument to the type that branch
 * expects, act on the held activity, and return `Unit.INSTANCE`. Several branches chain further
 * callbacks: kind 1 opens a dialog whose result comes back through a new instance with kind 7, and
 * kind 11 hands its callback to a background task. Branches that need `glass`, `videoWallpaper`,
 * `wallpaperImage`, `wallpaper`, `root` or `library` stop with `reportNullField` when that field
 * is still null, so they may only run after the activity has set those fields.
 */
package app.core;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.brivotra.launcher.MainActivity;

// Single-argument callbacks of MainActivity, selected by kind.
public final class LauncherCallback implements ResultCallback2 {
    /**
     * Picks the branch of `handle`. Any value not listed in the switch falls to the default
     * branch, which behaves like kind 8.
     */
    public final byte kind;
    /**
     * The activity whose fields and methods every branch reads and updates.
     */
    public final MainActivity activity;

    public LauncherCallback(MainActivity mainActivity, byte b) {
        this.kind = b;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        ComponentName component = null;
        int i = 0;
        // The argument is cast per branch, so a value of the wrong type throws ClassCastException
        // before anything is changed.
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                Bitmap bitmap = (Bitmap) obj;
                // Applies the new bitmap only while the background mode is "scene". Kind 12 is the
                // same path for "video", and kind 16 gates on the blur setting instead.
                if (Prefs.getString(activity, "bg").equals("scene")) {
                    GlassManager glass = activity.glass;
                    if (glass == null) {
                        StringUtils2.reportNullField("glass");
                        throw null;
                    }
                    glass.setWallpaper(bitmap);
                    HomeScreen homeScreen = activity.currentPage;
                    // Only the APPS and REELO pages draw a sheet over the wallpaper, so only those
                    // pages need their sheet background redrawn after the wallpaper changes.
                    if (homeScreen == HomeScreen.APPS || homeScreen == HomeScreen.REELO) {
                        activity.updateSheetBackground();
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity activity = this.activity;
                String query = (String) obj;
                // Opens an input dialog prefilled with the query. Its result comes back through a
                // new callback of kind 7, which starts the search.
                activity.showDialog("Поиск в Reelo", query, 160, "Найти", new LauncherCallback(activity, (byte) 7));
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity activity = this.activity;
                ReeloState feed = (ReeloState) obj;
                // This result ends the sync in progress, so the flag is cleared even when the
                // method returns early below.
                activity.reeloSyncInProgress = false;
                if (activity.activationChecked) {
                    return Unit.INSTANCE;
                }
                // When an error arrives for the same source as the state being shown, a
                // replacement state is built from the previous items, `newEpisodesChannel` flag
                // and source, with both boolean arguments set to true. This keeps the old items
                // instead of showing an empty errored feed.
                if (feed.error && StringUtils2.safeEquals(feed.source, activity.pendingTarget.source)) {
                    ReeloState previous = activity.pendingTarget;
                    List list = previous.items;
                    boolean newEpisodesChannel = previous.newEpisodesChannel;
                    String source = previous.source;
                    feed = new ReeloState(list, true, newEpisodesChannel, source, true);
                }
                // The comparison is made before `pendingTarget` is overwritten, so `equals` tells
                // whether the feed really changed.
                boolean equals = feed.equals(activity.pendingTarget);
                activity.pendingTarget = feed;
                // The icon cache and the focus links are refreshed only for a changed feed or a
                // loaded one. An identical, unloaded repeat costs nothing.
                if (!equals || feed.loaded) {
                    if (activity.iconCache != null) {
                        activity.iconCache.applyFeed(feed);
                    }
                    if (activity.currentPage == HomeScreen.REELO) {
                        activity.updateFocusLinks();
                    }
                }
                // A sync requested while this one was running was only recorded in
                // `reeloSyncPending`. It is started once now and the flag is cleared, so repeated
                // requests collapse into one follow-up sync.
                if (!activity.reeloSyncPending) {
                    return Unit.INSTANCE;
                }
                activity.reeloSyncPending = false;
                activity.requestReeloSync();
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity activity = this.activity;
                AppEntry entry = (AppEntry) obj;
                activity.launchApp(entry);
                return Unit.INSTANCE;
            }
            case 4: {
                MainActivity activity = this.activity;
                String key = (String) obj;
                // The "tv" key opens the TV settings dialog directly and passes a method reference
                // to `trackMigrationDialog`. Every other key first goes through `requirePin(false,
                // …)`, which is given a `SettingsOpenAction` to run.
                if (key.equals("tv")) {
                    TvSettingsDialog.show(activity, new MethodRef(1, activity, MainActivity.class, "trackMigrationDialog",
                            "trackMigrationDialog(Landroid/app/Dialog;)V", (byte) 8));
                } else {
                    activity.requirePin(false, new SettingsOpenAction((byte) 0, key, activity));
                }
                return Unit.INSTANCE;
            }
            case 5: {
                MainActivity activity = this.activity;
                KeyedLabel item = (KeyedLabel) obj;
                // Only `AppEntry` and `ActionItem` are handled. Any other `KeyedLabel` throws
                // `AppRuntimeException`.
                if (item instanceof AppEntry) {
                    activity.launchApp((AppEntry) item);
                } else if (!(item instanceof ActionItem)) {
                    throw new AppRuntimeException(0);
                } else {
                    activity.checkLaunchAccess((ActionItem) item);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                MainActivity activity = this.activity;
                List inputs = (List) obj;
                Unit unit = Unit.INSTANCE;
                // Shows nothing when activation was checked, when the activity is not in the
                // foreground, or in kids mode.
                if (activity.activationChecked || !activity.isForeground || Prefs.isKidsMode(activity)) {
                    return unit;
                }
                ArrayList candidates = new ArrayList<>();
                Iterator iterator = inputs.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    LiveTvInput liveTvInput = (LiveTvInput) next;
                    // Inputs that `isInputHidden` reports as hidden are left out of the list of
                    // selectable inputs.
                    if (!AccessoryInfoSource.isInputHidden(activity, liveTvInput)) {
                        candidates.add(next);
                    }
                }
                ArrayList pairs = new ArrayList<>(CollectionUtils.sizeOrDefault(candidates));
                int size = candidates.size();
                while (i < size) {
                    Object next = candidates.get(i);
                    i++;
                    LiveTvInput liveTvInput = (LiveTvInput) next;
                    // Idle inputs get a suffix appended to their name. Each entry runs an
                    // `BackgroundTask7` of kind 7 for its input.
                    String suffix = liveTvInput.isIdle() ? " · вкл." : "";
                    String title = liveTvInput.name.concat(suffix);
                    BackgroundTask7 onResult = new BackgroundTask7(activity, liveTvInput, (byte) 7);
                    pairs.add(new Pair2(title, onResult));
                }
                ArrayList actions = new ArrayList<>(pairs);
                // The configure entry depends on the unfiltered `inputs`, so it appears even when
                // every input is hidden. The next two entries are always added. Example: 3 inputs
                // with 1 hidden gives 2 input rows plus 3 fixed rows, 5 in all.
                if (!inputs.isEmpty()) {
                    MenuAction onResult2 = new MenuAction(activity, (byte) 22);
                    actions.add(new Pair2("Настроить входы", onResult2));
                }
                MenuAction onResult3 = new MenuAction(activity, (byte) 23);
                actions.add(new Pair2("Системный выбор входа", onResult3));
                MenuAction onResult4 = new MenuAction(activity, (byte) 24);
                actions.add(new Pair2("Live TV", onResult4));
                MainActivity.showDialog$default(activity, "Входы", actions, null, 12);
                return unit;
            }
            case 7: {
                MainActivity activity = this.activity;
                String query = (String) obj;
                // The search target is the component of the activity's launch intent. With no
                // intent or no component, a toast is shown instead of launching.
                Intent createLaunchIntent = activity.createLaunchIntent();
                if (createLaunchIntent != null) {
                    component = createLaunchIntent.getComponent();
                }
                if (component == null) {
                    activity.showToast2("Установите Reelo для Android TV");
                } else {
                    // Sends a standard SEARCH intent with the query in the "query" extra to that
                    // exact component. Launch errors go to the `SettingsStringAction` callback.
                    Intent putExtra = new Intent("android.intent.action.SEARCH").setComponent(component).putExtra("query", query);
                    activity.launchSettingsIntent(putExtra, new SettingsStringAction((byte) 12));
                }
                return Unit.INSTANCE;
            }
            case 8: {
                MainActivity activity = this.activity;
                View it = (View) obj;
                // Kind 8 and the default branch give the view the same rounded background.
                it.setBackground(Prefs.createRoundedBackground(activity, -266855650, 18.0f, 0, 0.0f));
                return Unit.INSTANCE;
            }
            case 9: {
                Unit unit = Unit.INSTANCE;
                MainActivity activity = this.activity;
                EditText et = (EditText) obj;
                SpeechResultHandler data = (SpeechResultHandler) activity.activityResultDelegate.getValue();
                // Builds a standard speech recognition request: free-form model, the device's
                // default locale as a language tag, a prompt, and a single result.
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH")
                        .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                        .putExtra("android.speech.extra.LANGUAGE", Locale.getDefault().toLanguageTag())
                        .putExtra("android.speech.extra.PROMPT", "Фильм или сериал")
                        .putExtra("android.speech.extra.MAX_RESULTS", 1);
                // The field to fill is held only weakly, so a waiting recognition does not keep
                // the view alive.
                data.pendingEditText = new WeakReference<>(et);
                Object result;
                try {
                    // The recognizer result returns with request code 7105. Any throwable from the
                    // launch, such as a missing recognizer, is captured as a `Failure` instead of
                    // propagating.
                    data.activity.startActivityForResult(intent, 7105);
                    result = unit;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // On failure the pending field is cleared so no later result is written into it,
                // and the user gets a message instead.
                if (Result2.exceptionOrNull(result) != null) {
                    data.pendingEditText = null;
                    data.listener.invoke("Голосовой ввод недоступен. Проверьте голосовые службы Android TV.");
                }
                return unit;
            }
            case 10: {
                MainActivity activity = this.activity;
                VpnSnapshot snapshot = (VpnSnapshot) obj;
                // The snapshot itself is not read. The branch only posts a `HomeActionRunnable` of
                // kind 5 to the UI handler.
                activity.uiHandler.post(new HomeActionRunnable(activity, (byte) 5));
                return Unit.INSTANCE;
            }
            case 11: {
                Context context = this.activity;
                ResultCallback2 onResult = (ResultCallback2) obj;
                Context applicationContext = context.getApplicationContext();
                // Runs `BackgroundTask3` on the IO executor with both the activity and the
                // application context. The task is given the received callback as `onResult`.
                AppExecutors.ioExecutor.execute(new BackgroundTask3(context, applicationContext, onResult, (byte) 14, false));
                return Unit.INSTANCE;
            }
            case 12: {
                MainActivity activity = this.activity;
                Bitmap bitmap = (Bitmap) obj;
                if (Prefs.getString(activity, "bg").equals("video")) {
                    GlassManager glass = activity.glass;
                    if (glass == null) {
                        StringUtils2.reportNullField("glass");
                        throw null;
                    }
                    glass.setWallpaper(bitmap);
                    HomeScreen homeScreen = activity.currentPage;
                    if (homeScreen == HomeScreen.APPS || homeScreen == HomeScreen.REELO) {
                        activity.updateSheetBackground();
                    }
                }
                return Unit.INSTANCE;
            }
            case 13: {
                MainActivity activity = this.activity;
                String next = (String) obj;
                VideoBackground videoWallpaper = activity.videoWallpaper;
                if (videoWallpaper == null) {
                    StringUtils2.reportNullField("videoWallpaper");
                    throw null;
                }
                boolean videoActive = videoWallpaper.attached;
                GlassManager glass = activity.glass;
                if (glass == null) {
                    StringUtils2.reportNullField("glass");
                    throw null;
                }
                // Keeps `alwaysBlur` in step with whether the video wallpaper is attached.
                // Surfaces are pruned only when that flag actually flips.
                if (glass.alwaysBlur != videoActive) {
                    glass.alwaysBlur = videoActive;
                    // When blur is switched off, the weakly held wallpaper is taken and the
                    // reference cleared before calling `e`. The bitmap may already
                    // be collected, in which case null is passed.
                    if (!videoActive) {
                        Reference wallpaperRef = glass.wallpaperRef;
                        Bitmap bitmap = wallpaperRef != null ? (Bitmap) wallpaperRef.get() : null;
                        glass.wallpaperRef = null;
                        glass.setWallpaper(bitmap);
                    }
                    glass.refreshSurfaces();
                }
                if (videoActive) {
                    HomeScreen homeScreen = activity.currentPage;
                    // `&&` binds tighter than `||`: the HOME page always qualifies, and APPS
                    // qualifies only when the "videoOnApps" preference is true.
                    if (homeScreen == HomeScreen.HOME
                            || homeScreen == HomeScreen.APPS && activity.getPreferences().getBoolean("videoOnApps", false)) {
                        ImageView wallpaperImage = activity.wallpaperImage;
                        if (wallpaperImage == null) {
                            StringUtils2.reportNullField("wallpaperImage");
                            throw null;
                        }
                        // Visibility 4 is `View.INVISIBLE`. The static wallpaper image is hidden
                        // and the wallpaper paused while the video plays behind.
                        wallpaperImage.setVisibility(4);
                        WallpaperBackground wallpaper = activity.wallpaper;
                        if (wallpaper == null) {
                            StringUtils2.reportNullField("wallpaper");
                            throw null;
                        }
                        wallpaper.onPause();
                    }
                }
                activity.updateBackground();
                // A non-null argument is shown as a toast. Null removes any toast view still on
                // screen, after cancelling its animation.
                if (next != null) {
                    activity.showToast2(next);
                } else {
                    View view = activity.toastView;
                    if (view != null) {
                        view.animate().cancel();
                        ViewGroup viewGroup = activity.root;
                        if (viewGroup == null) {
                            StringUtils2.reportNullField("root");
                            throw null;
                        }
                        viewGroup.removeView(view);
                        activity.toastView = null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                MainActivity activity = this.activity;
                String text = (String) obj;
                // Duration 1 is `Toast.LENGTH_LONG`.
                Toast.makeText(activity, text, 1).show();
                return Unit.INSTANCE;
            }
            case 15: {
                MainActivity activity = this.activity;
                LabelItem labelItem = (LabelItem) obj;
                DialogFactory dialogFactory = DialogFactory.INSTANCE;
                // Choosing the profile that is already active does nothing.
                if (StringUtils2.safeEquals(ProfileStore.instance.getActiveProfile(activity).id, labelItem.id)) {
                    return Unit.INSTANCE;
                }
                // A restricted profile cannot be entered before a PIN exists, so the user is asked
                // to set one first. A `CallbackDispatcher` of kind 8 switches to the chosen profile after that.
                if (labelItem.kids && !Prefs.hasPin(activity)) {
                    dialogFactory.showPinPrompt(activity, GlassManager.cachedWallpaper, new CallbackDispatcher(activity, labelItem, (byte) 8));
                    return Unit.INSTANCE;
                }
                // Leaving kids mode for an unrestricted profile needs the PIN. Any open dialog is
                // dismissed first, and the new one is stored in `activeDialog`. Its dismiss
                // listener, a `DismissListener` of kind 9, is given both the activity and the
                // dialog.
                if (Prefs.isKidsMode(activity) && !labelItem.kids) {
                    Dialog previous = activity.activeDialog;
                    if (previous != null) {
                        previous.dismiss();
                    }
                    Dialog dialog = DialogFactory.createPinDialog(dialogFactory, activity, "Введите PIN",
                            TextFormat.format("Для переключения из детского профиля на «", labelItem.name, "»"),
                            GlassManager.cachedWallpaper, new CallbackDispatcher(activity, labelItem, (byte) 8), 40);
                    activity.activeDialog = dialog;
                    dialog.setOnDismissListener(new DismissListener(activity, dialog, (byte) 9));
                } else {
                    // All other cases switch at once with an empty string as the third argument.
                    MainActivity.switchProfile(activity, labelItem, "");
                }
                return Unit.INSTANCE;
            }
            case 16: {
                MainActivity activity = this.activity;
                Bitmap bitmap = (Bitmap) obj;
                // The wallpaper reaches `glass` only when blur is on. The sheet and the background
                // are refreshed in every case.
                if (Prefs.isBlurEnabled(activity)) {
                    GlassManager glass = activity.glass;
                    if (glass == null) {
                        StringUtils2.reportNullField("glass");
                        throw null;
                    }
                    glass.setWallpaper(bitmap);
                }
                HomeScreen homeScreen = activity.currentPage;
                if (homeScreen == HomeScreen.APPS || homeScreen == HomeScreen.REELO) {
                    activity.updateSheetBackground();
                }
                activity.updateBackground();
                return Unit.INSTANCE;
            }
            case 17: {
                MainActivity activity = this.activity;
                List apps = (List) obj;
                // Set before the check, so it is true on both paths.
                activity.awaitingResult = true;
                ViewGroup body;
                // The home page is built from scratch only when nothing is known yet: no apps, no
                // library items, activation not checked, on HOME, and an existing but empty body.
                // A null body or any content sends the list to `setItems2` instead.
                if (apps.isEmpty() && activity.libraryItems.isEmpty() && !activity.activationChecked
                        && activity.currentPage == HomeScreen.HOME && (body = activity.body) != null
                        && body.getChildCount() == 0) {
                    activity.renderHome();
                    activity.installPreDrawListener();
                } else {
                    activity.setItems2(apps);
                }
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = this.activity;
                View it = (View) obj;
                it.setBackground(Prefs.createRoundedBackground(activity, -266855650, 18.0f, 0, 0.0f));
                return Unit.INSTANCE;
            }
        }
    }
}
