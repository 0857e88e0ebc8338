/*
 * Runnable that restores focus on the settings screen after it has been rebuilt. It acts only if
 * its generation still equals the activity's cachedColumns and a navigation is pending; otherwise
 * it is stale and does nothing. It first looks for a view by tag in the container. If that fails,
 * it tries the first focusable view in the first row, then in the second row, and finally the
 * fallback view.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusRestorer implements Runnable {
    public final SettingsActivity activity;
    public final FrameLayout container;
    public final int generation;
    public final TextView fallbackView;
    public final LinearLayout firstRow;
    public final LinearLayout secondRow;
    public final String targetTag;

    public FocusRestorer(int i2, SettingsActivity settingsActivity, FrameLayout frameLayout, String str, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView) {
        this.generation = i2;
        this.activity = settingsActivity;
        this.container = frameLayout;
        this.targetTag = str;
        this.firstRow = linearLayout;
        this.secondRow = linearLayout2;
        this.fallbackView = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SettingsActivity settingsActivity = this.activity;
        // For example, a restorer created with generation 3 that runs after cachedColumns has
        // become 4 returns without touching focus or editorKey.
        if (this.generation != settingsActivity.cachedColumns || !settingsActivity.hasPendingNavigation) {
            return;
        }
        // editorKey is cleared only when a restore actually goes ahead.
        settingsActivity.editorKey = null;
        FrameLayout frameLayout = this.container;
        String str = this.targetTag;

        View targetView = SettingsActivity.findViewWithTag(frameLayout, str);

        if (targetView == null) {
            targetView = SettingsActivity.findFirstFocusable(this.firstRow);
            if (targetView == null) {
                LinearLayout linearLayout = this.secondRow;
                targetView = SettingsActivity.findFirstFocusable(linearLayout);
            }
            if (targetView == null) {
                targetView = this.fallbackView;
            }
        }

        // The fallback view is used without a null check, so it must be non-null whenever the tag
        // lookup and both rows find nothing.
        targetView.requestFocus();
    }
}
