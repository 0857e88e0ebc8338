/*
 * Handles a click on one dialog button, with the behaviour chosen by the action string set at
 * construction. "lyrics" flips the lyrics flag, saves it, and redraws the player from the views
 * and lists captured here. "open" launches the package held in packageHolder and closes the dialog
 * if the launch succeeds. Any other action goes to ByteKey.sendAction together with that package.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    public final String action;
    public final BooleanHolder lyricsState;
    public final Activity activity;
    public final Holder lyricsHolder;
    public final Holder packageHolder;
    public final Dialog dialog;
    public final MutableInt playerState;
    public final BooleanHolder hostState;
    public final LinearLayout listContainer;
    /**
     * items, itemViews and entries are raw lists that this listener only passes on to
     * DialogFactory.renderPlayer.
     */
    public final ArrayList items;
    public final ArrayList itemViews;
    public final ScrollContainer callbacks;
    public final TextView titleView;
    public final LinearLayout buttonContainer;
    public final int maxItems;
    public final ScrollView scrollView;
    public final ArrayList entries;
    public final FrameLayout frame;
    public final boolean enabled;

    public ActionClickListener(int maxItems, Activity activity, Dialog dialog, FrameLayout frame, LinearLayout listContainer, LinearLayout buttonContainer, ScrollView scrollView, TextView titleView, String action, ArrayList items, ArrayList itemViews, ArrayList entries, ScrollContainer callbacks, BooleanHolder lyricsState, BooleanHolder hostState, MutableInt playerState, Holder lyricsHolder, Holder packageHolder, boolean enabled) {
        this.action = action;
        this.lyricsState = lyricsState;
        this.activity = activity;
        this.lyricsHolder = lyricsHolder;
        this.packageHolder = packageHolder;
        this.dialog = dialog;
        this.playerState = playerState;
        this.hostState = hostState;
        this.listContainer = listContainer;
        this.items = items;
        this.itemViews = itemViews;
        this.callbacks = callbacks;
        this.titleView = titleView;
        this.buttonContainer = buttonContainer;
        this.maxItems = maxItems;
        this.scrollView = scrollView;
        this.entries = entries;
        this.frame = frame;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        String action = this.action;
        if (action.equals("lyrics")) {
            // The flipped value goes into the shared holder and into preferences under
            // "musicLyrics" before rendering, so renderPlayer receives the new state.
            boolean showLyrics = !this.lyricsState.enabled;
            lyricsState.enabled = showLyrics;
            Prefs.putBoolean(this.activity, "musicLyrics", showLyrics);
            Holder lyricsHolder = this.lyricsHolder;
            // lyricsHolder.value must hold a LoadResult, or this cast fails.
            DialogFactory.renderPlayer(lyricsHolder, playerState, hostState, listContainer, items, itemViews, callbacks, lyricsState, titleView, this.buttonContainer, activity, maxItems, scrollView, entries, frame, enabled, (LoadResult) lyricsHolder.value);
        } else {
            Holder packageHolder = this.packageHolder;
            if (action.equals("open")) {
                // packageHolder is read at click time, so its value may have changed since the
                // listener was built.
                String packageName = (String) packageHolder.value;
                boolean launched = false;
                boolean found = true;
                // A blank package name skips the launch, so launched stays false and the dialog
                // stays open.
                if (!StringUtils.isBlank(packageName)) {
                    PackageManager packageManager = this.activity.getPackageManager();
                    // The TV launcher intent is tried first, and the regular launch intent only
                    // when that is missing. If neither exists, found becomes false and nothing
                    // starts.
                    Intent leanbackLaunchIntentForPackage = packageManager.getLeanbackLaunchIntentForPackage(packageName);
                    if (leanbackLaunchIntentForPackage == null) {
                        leanbackLaunchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
                        if (leanbackLaunchIntentForPackage == null) {
                            found = false;
                        }
                    }
                    if (found) {
                        Activity activity = this.activity;
                        Object result;
                        // Any throwable from adding the flag or starting the activity is caught
                        // and makes launched false, so a failed launch leaves the dialog open
                        // instead of breaking the click.
                        try {
                            leanbackLaunchIntentForPackage.addFlags(268435456);
                            activity.startActivity(leanbackLaunchIntentForPackage);
                            result = Boolean.TRUE;
                        } catch (Throwable th) {
                            result = new Failure(th);
                        }
                        launched = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
                    }
                }
                // The dialog closes only after the activity has started successfully.
                if (launched) {
                    this.dialog.dismiss();
                }
            } else {
                // Every action other than "lyrics" and "open" passes the package name as it is at
                // click time, even if it is blank.
                ByteKey.sendAction(this.activity, action, (String) packageHolder.value);
            }
        }
    }
}
