/*
 * Deferred UI refresh for one launcher entry: it sets the label text, chooses the focused or idle
 * background and reloads the icon. It holds every view and value it needs, so it can be posted and
 * run later. run does nothing once the activity is destroyed or the container is no longer
 * attached to a window.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class IconUpdateTask implements Runnable {
    public final LinearLayout container;
    public final TextView label;
    public final String text;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable idleBackground;
    public final ImageView iconView;
    public final String iconName;
    public final ThemeColors theme;
    public final MainActivity activity;
    public final int fallbackIconId;

    public IconUpdateTask(MainActivity activity, LinearLayout container, TextView label, String text, GradientDrawable focusedBackground, GradientDrawable idleBackground, ImageView iconView,
                          String drawableName, ThemeColors theme, int fallbackIconId) {
        this.activity = activity;
        this.container = container;
        this.label = label;
        this.text = text;
        this.focusedBackground = focusedBackground;
        this.idleBackground = idleBackground;
        this.iconView = iconView;
        this.iconName = drawableName;
        this.theme = theme;
        this.fallbackIconId = fallbackIconId;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // The task may run after teardown, so the activity and attachment checks keep it from
        // touching views that are no longer shown.
        if (!activity.destroyed) {
            LinearLayout entryView = this.container;
            if (entryView.isAttachedToWindow()) {
                this.label.setText(this.text);
                // Focus is read when the task runs, not when it was built, so the background
                // matches the entry's state at that moment.
                entryView.setBackground(entryView.hasFocus() ? this.focusedBackground : this.idleBackground);
                Handler handler = IconHelper.mainHandler;
                // A focused entry uses the theme's focusedIconId, otherwise fallbackIconId; either
                // one goes to loadUiIcon together with iconName.
                int iconRes = entryView.hasFocus() ? this.theme.focusedIconId : this.fallbackIconId;
                this.iconView.setImageDrawable(IconHelper.loadUiIcon(iconRes, activity, this.iconName));
            }
        }
    }
}
