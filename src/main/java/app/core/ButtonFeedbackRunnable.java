/*
 * Deferred UI step for one button row. It first makes the row clickable again, then shows the
 * outcome: either a plain label with a chip rebuild, or, for automation entities, a check icon and
 * check-marked label that a follow-up IconUpdateTask reverts. Every decision reads MainActivity
 * state, and nothing happens once activationChecked is set.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.MainActivity;

public final class ButtonFeedbackRunnable implements Runnable {
    public final MainActivity activity;
    public final ThemeColors action;
    public final LinearLayout container;
    public final int delay;
    public final GradientDrawable focusDrawable;
    public final ImageView icon;
    public final TextView label;
    public final GradientDrawable normalDrawable;
    public final GradientDrawable pressedDrawable;
    public final boolean selected;
    public final String tag;
    public final String text;
    public final SmartEntity status;

    public ButtonFeedbackRunnable(MainActivity mainActivity, LinearLayout linearLayout, boolean selected, TextView textView, String text, SmartEntity smartEntity, ImageView imageView, GradientDrawable gradientDrawable, GradientDrawable gradientDrawable2, GradientDrawable gradientDrawable3, String tag, ThemeColors themeColors, int delay) {
        this.activity = mainActivity;
        this.container = linearLayout;
        this.selected = selected;
        this.label = textView;
        this.text = text;
        this.status = smartEntity;
        this.icon = imageView;
        this.focusDrawable = gradientDrawable;
        this.pressedDrawable = gradientDrawable2;
        this.normalDrawable = gradientDrawable3;
        this.tag = tag;
        this.action = themeColors;
        this.delay = delay;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // A run that arrives after activationChecked leaves every view untouched, including
        // clickability.
        if (mainActivity.activationChecked) {
            return;
        }
        LinearLayout linearLayout = this.container;
        linearLayout.setClickable(true);
        boolean selected = this.selected;
        TextView textView = this.label;
        String str = this.text;
        // An unselected row gets its text back without a check mark, and then the chips are
        // rebuilt.
        if (!selected) {
            textView.setText(str);
            mainActivity.rebuildAppChips();
            return;
        }
        Set entityInfo = SettingsHelper.supportedDomains;
        // Selected entities outside the automation domain get no check feedback, only a chip
        // rebuild.
        if (!this.status.isAutomationDomain()) {
            mainActivity.rebuildAppChips();
            return;
        }
        Handler handler = IconHelper.mainHandler;
        Drawable loadUiIcon = IconHelper.loadUiIcon(-13315175, mainActivity, "check");
        ImageView imageView = this.icon;
        imageView.setImageDrawable(loadUiIcon);
        textView.setText("\u2713 " + str);
        // The focus drawable is applied only when the row lacks focus, so a focused row keeps its
        // background.
        if (!linearLayout.hasFocus()) {
            linearLayout.setBackground(this.focusDrawable);
        }
        // After 1600 ms, IconUpdateTask receives the plain text and both drawables so it can undo
        // the check state. This path does not rebuild chips itself.
        mainActivity.uiHandler.postDelayed(new IconUpdateTask(mainActivity, linearLayout, textView, str, this.pressedDrawable, this.normalDrawable, imageView, this.tag, this.action, this.delay), 1600L);
    }
}
