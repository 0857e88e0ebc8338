/*
 * Forwards launcher UI events to the MainActivity it wraps. Most methods are one-line delegations;
 * checkAccess, setQuietMode and showItemMenu hold their own logic. Continue-watching items pass a
 * quiet-mode check, a screen-time check and a PIN check before their task runs, while other
 * launches go through runWithPinGate. Dialog-opening methods share activity.activeDialog: each
 * dismisses whatever dialog is stored there, shows a new one, stores it and attaches a
 * DismissListener. setQuietMode toggles a focus lock and fades three header views in or out
 * together.
 */
package app.core;

import android.content.Intent;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class LauncherActions {
    /**
     * Every method reads or writes state on this one activity instance.
     */
    public final MainActivity activity;

    public LauncherActions(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Wraps the entry in an ItemAction and gives it to runWithPinGate, which decides whether and
     * when it runs.
     */
    public final void startEntry(AppEntry appEntry) {
        MainActivity mainActivity = this.activity;
        mainActivity.runWithPinGate(new ItemAction(mainActivity, appEntry, (byte) 16));
    }

    /**
     * Only stores the string in the activity's backgroundStyle field; nothing is redrawn here.
     */
    public final void setStatusText(String str) {
        this.activity.backgroundStyle = str;
    }

    public final void setDisplayMode(int i) {
        this.activity.applyWallpaperOffset(i);
    }

    public final void runItemTask(ActionItem appItem) {
        MainActivity mainActivity = this.activity;
        mainActivity.runWithPinGate(new ItemAction2(mainActivity, appItem, (byte) 6));
    }

    /**
     * Delegates to launchApp with the same entry.
     */
    public final void removeEntry(AppEntry appEntry) {
        this.activity.launchApp(appEntry);
    }

    public final void checkLaunchAccess(LaunchItem item) {
        this.activity.checkLaunchAccess(item);
    }

    /** A long press on an app card opens its menu. */
    public final void onAppLongClick(AppEntry appEntry) {
        this.activity.showAppMenu(appEntry);
    }

    /** A long press on an input card opens the inputs settings. */
    public final void onShortcutLongClick(ActionItem input) {
        this.activity.startActivity(new Intent(this.activity, SettingsActivity.class).putExtra("section", "inputs"));
    }

    public final void selectItem(ActionItem appItem) {
        this.activity.checkLaunchAccess(appItem);
    }

    /**
     * The now-playing card (onOpenMusic): opens the player dialog of the playing track.
     */
    public final void refreshList() {
        DialogFactory.showPlayerDialog(this.activity, this.activity.iconRenderer);
    }

    /**
     * The "music" shortcut: opens the app whose media session is in front (the one playing now
     * when the card has none) from its card in the app list, with the card's checks.
     */
    public final void openMusic() {
        String pkg = this.activity.iconRenderer.appKey;
        if (pkg == null || pkg.isEmpty()) {
            pkg = NowPlayingLookup.findPlayerPackage(this.activity);
        }
        if (pkg != null) {
            for (AppEntry app : this.activity.appList) {
                if (app.packageName.equals(pkg)) {
                    this.activity.launchApp(app);
                    return;
                }
            }
        }
        this.activity.showToast2("Сейчас ничего не играет");
    }

    /** An input card's menu: open it, or hide it from the home (it comes back from the settings' inputs list). */
    public final void showActionMenu(ActionItem input) {
        MainActivity activity = this.activity;
        ArrayList choices = new ArrayList();
        choices.add(new Pair2("Открыть", (ValueProvider) () -> {
            activity.checkLaunchAccess(input);
            return Unit.INSTANCE;
        }));
        choices.add(new Pair2("Скрыть", (ValueProvider) () -> {
            AccessoryInfoSource.setHidden(activity, input.inputId, true);
            ArrayList shown = new ArrayList(activity.inputs);
            shown.remove(input);
            activity.inputs = shown;
            activity.refreshScreens();
            activity.showToast2("Вход скрыт. Вернуть его можно в настройках.");
            return Unit.INSTANCE;
        }));
        MainActivity.showDialog$default(activity, input.label, choices, null, 4);
    }

    /** A folder tile's menu: open the folder or rename it. */
    public final void showFolderMenu(AppFolder folder) {
        MainActivity activity = this.activity;
        ArrayList choices = new ArrayList();
        choices.add(new Pair2("Открыть", (ValueProvider) () -> {
            activity.currentFolderId = folder.id;
            activity.removePage(HomeScreen.APPS);
            activity.switchPage(HomeScreen.APPS, true);
            return Unit.INSTANCE;
        }));
        choices.add(new Pair2("Переименовать", (ValueProvider) () -> {
            MainActivity.showCreateDialog(activity, "Название папки", folder.name, name -> {
                if (activity.library.renameFolder(folder.id, (String) name)) {
                    activity.refreshScreens();
                }
                return Unit.INSTANCE;
            }, 6);
            return Unit.INSTANCE;
        }));
        MainActivity.showDialog$default(activity, folder.name, choices, null, 4);
    }

    public final void openReelo() {
        this.activity.switchPage(HomeScreen.REELO, true);
    }

    /**
     * The checks run in a fixed order: quiet mode, then the time limit, then the PIN lock. A
     * locked package whose limit is reached therefore shows the limit notice, not the PIN prompt.
     * An empty package name skips both the limit and PIN checks and runs the task directly.
     */
    public final void checkAccess(WatchNextItem watchNextItem) {
        if (Prefs.isQuietMode(this.activity)) {
            return;
        }
        String str = watchNextItem.packageName;
        // Built up front so the PIN dialog's callback and the unguarded path run the same task.
        WatchNextTask2 continueTask = new WatchNextTask2(this.activity, watchNextItem, (byte) 1);
        if (str.length() > 0 && ScreenTimeTracker.instance.isLimitReached(this.activity, str)) {
            this.activity.showTimeLimitNotice();
            return;
        }
        if (str.length() > 0 && Prefs.isPinEnabled(this.activity)) {
            Set lockedPackages = Prefs.getLockedPackages(this.activity);
            if (!lockedPackages.isEmpty()) {
                // A locked entry matches the package itself or one of its components ("package/...").
                for (String str2 : (Set<String>) lockedPackages) {
                    if (StringUtils2.matches(str2, str) || StringUtils3.startsWith(str2, str + "/", false)) {
                        // Only one dialog is tracked at a time, so the current one is closed
                        // before the PIN prompt replaces it.
                        Dialog dialog = this.activity.activeDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The continue task is handed to CallbackDispatcher, so it runs only from
                        // the PIN dialog's callback, and this method returns at once.
                        Dialog dialog2 = DialogFactory.createPinDialog(DialogFactory.instance, this.activity, "Введите PIN", "Приложение защищено родительским контролем", ImagePlaceholder.placeholder, new CallbackDispatcher(this.activity, continueTask, (byte) 9), 40);
                        this.activity.activeDialog = dialog2;
                        dialog2.setOnDismissListener(new DismissListener(this.activity, dialog2, (byte) 13));
                        return;
                    }
                }
            }
        }
        // Reached when PIN is off, no locked entry matched, or the package name is empty.
        continueTask.execute();
    }

    /**
     * True locks focus and hides the header views; false restores them. Every view field used here
     * must already be set; otherwise StringUtils2.missing is called and the method throws.
     */
    public final void setQuietMode(boolean z) {
        float f;
        MainActivity mainActivity = this.activity;
        mainActivity.focusLocked = z;
        if (z) {
            mainActivity.resetLayoutOffsets();
        }
        // Hidden views end fully transparent and raised by 14 dp; shown views return to alpha 1 at
        // their rest position.
        float f3 = z ? 0.0f : 1.0f;
        if (z) {
            f = -(float) mainActivity.dp(14);
        } else {
            f = 0.0f;
        }
        // With motion disabled the duration is 0, so the views jump straight to their target
        // values.
        long j = AppStyle.isMotionEnabled(mainActivity) ? 260L : 0L;
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2.2f);
        if (z) {
            LinearLayout linearLayout = mainActivity.quietHomeControls;
            if (linearLayout == null) {
                StringUtils2.missing("quietHomeControls");
                throw null;
            }
            // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, so children of the hidden groups cannot
            // take focus.
            linearLayout.setDescendantFocusability(393216);
            ViewGroup viewGroup = mainActivity.topLeft;
            if (viewGroup != null) {
                viewGroup.setDescendantFocusability(393216);
            } else {
                StringUtils2.missing("topLeft");
                throw null;
            }
        } else {
            LinearLayout linearLayout2 = mainActivity.quietHomeControls;
            if (linearLayout2 == null) {
                StringUtils2.missing("quietHomeControls");
                throw null;
            }
            // 262144 is FOCUS_AFTER_DESCENDANTS, which lets focus reach the children again.
            linearLayout2.setDescendantFocusability(262144);
            ViewGroup viewGroup2 = mainActivity.topLeft;
            if (viewGroup2 == null) {
                StringUtils2.missing("topLeft");
                throw null;
            }
            viewGroup2.setDescendantFocusability(262144);
            String layout = Prefs.getStringPref(mainActivity, "layout");
            // The quiet controls are made visible only on HOME with a layout other than console,
            // stage, bento or sidebar. This happens before the fade-in starts, so the alpha change
            // can be seen.
            if (mainActivity.currentPage == HomeScreen.HOME && !layout.equals("console") && !layout.equals("stage") && !layout.equals("bento") && !layout.equals("sidebar")) {
                View view = mainActivity.quietHomeControls;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    StringUtils2.missing("quietHomeControls");
                    throw null;
                }
            }
        }
        LinearLayout linearLayout3 = mainActivity.topLeft;
        if (linearLayout3 != null) {
            LinearLayout linearLayout4 = mainActivity.quietHomeControls;
            if (linearLayout4 != null) {
                TextView textView = mainActivity.utilFocusLabel;
                if (textView != null) {
                    for (View view2 : (List<View>) CollectionUtils2.listOf(new View[]{linearLayout3, linearLayout4, textView})) {
                        // Cancelling first drops any running animation and its end action, so a
                        // quick toggle does not end with the previous call's values.
                        view2.animate().cancel();
                        ViewPropertyAnimator animator = view2.animate().alpha(f3).translationY(f).setDuration(j).setInterpolator(decelerateInterpolator);
                        if (z) {
                            LinearLayout linearLayout5 = mainActivity.quietHomeControls;
                            if (linearLayout5 == null) {
                                StringUtils2.missing("quietHomeControls");
                                throw null;
                            } else if (view2 == linearLayout5) {
                                animator.withEndAction(new MainActivityTask(mainActivity, (byte) 3));
                            }
                        }
                        animator.start();
                    }
                    // These run right away, not after the animations finish.
                    mainActivity.linkFocusChain();
                    mainActivity.rebuildAppChips();
                    return;
                }
                StringUtils2.missing("utilFocusLabel");
                throw null;
            }
            StringUtils2.missing("quietHomeControls");
            throw null;
        }
        StringUtils2.missing("topLeft");
        throw null;
    }

    /**
     * Shows a three-choice dialog for a continue-watching item: open it, remove it from the row,
     * or cancel.
     */
    public final void showItemMenu(WatchNextItem watchNextItem) {
        MainActivity mainActivity = this.activity;
        String[] parts = new String[2];
        parts[0] = WatchNextUtils.getAppLabel(mainActivity, watchNextItem.packageName);
        parts[1] = watchNextItem.subtitle;
        ArrayList<String> nonBlankParts = new ArrayList<>();
        // Keeps the app label and the subtitle only where StringUtils.isBlank is false for them.
        for (Object part : CollectionUtils2.listOf(parts)) {
            if (!StringUtils.isBlank((String) part)) {
                nonBlankParts.add((String) part);
            }
        }
        String str = "Продолжить просмотр";
        // The kept parts go to ListUtils.joinToString with " · " as the separator; if StringUtils.isBlank holds for the result,
        // the default message stays.
        String joined = ListUtils.joinToString(nonBlankParts, " · ", null, 62);
        if (!StringUtils.isBlank(joined)) {
            str = joined;
        }
        Dialog dialog = mainActivity.activeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Open runs BackgroundTask7 with this object, remove runs WatchNextTask2, and cancel runs
        // ProviderFactory2.
        Dialog dialog2 = DialogFactory.createConfirmDialog(mainActivity, watchNextItem.title, str, CollectionUtils2.listOf(new Pair2[]{new Pair2("Открыть", new BackgroundTask7(this, watchNextItem, (byte) 8)), new Pair2("Убрать из «Продолжить»", new WatchNextTask2(mainActivity, watchNextItem, (byte) 0)), new Pair2("Отмена", new ProviderFactory2((byte) 15))}));
        // Recorded so that the next dialog-opening call can dismiss this dialog first.
        mainActivity.activeDialog = dialog2;
        dialog2.setOnDismissListener(new DismissListener(mainActivity, dialog2, (byte) 12));
    }
}
