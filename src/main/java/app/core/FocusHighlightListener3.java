/*
 * Restyles a view when its focus changes: gaining focus shows the shared GradientDrawable
 * background, switches icon and label to the focused color and plays tap feedback; losing focus
 * removes the background and restores a resting color. The two constructors differ only in
 * argument order, which sets the mode deciding the resting color and how the icon is tinted.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Focus listener that shows a background on focus and recolors the icon and label.
 * Mode 0 tints the icon drawable; mode 1 tints the image view.
 */
public final class FocusHighlightListener3 implements View.OnFocusChangeListener {

    public final GradientDrawable focusBackground;
    public final ThemeColors colors;
    public final TextView label;
    public final ImageView icon;
    public final byte mode;

    public FocusHighlightListener3(GradientDrawable bg, ThemeColors colors,
                                   ImageView icon, TextView label) {
        // Icon-then-label argument order selects mode 0.
        this.mode = 0;
        this.focusBackground = bg;
        this.colors = colors;
        this.icon = icon;
        this.label = label;
    }

    public FocusHighlightListener3(GradientDrawable bg, ThemeColors colors, TextView label, ImageView icon) {
        // Label-then-icon argument order selects mode 1, handled by the default branch.
        this.mode = 1;
        this.focusBackground = bg;
        this.colors = colors;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: {
                v.setBackground(hasFocus ? focusBackground : null);
                // Mode 0 rests on the primary color; an ImageView without a drawable leaves only
                // the label recolored.
                int color = hasFocus ? colors.focusedColor : colors.primaryColor;
                Drawable d = icon.getDrawable();
                if (d != null) d.setTint(color);
                label.setTextColor(color);
                if (hasFocus) AppStyle.tapFeedback(v);
                break;
            }
            default: {
                v.setBackground(hasFocus ? focusBackground : null);
                // Other modes rest on the secondary color and tint through IconHelper.tintView instead of
                // the drawable.
                int tint = hasFocus ? colors.focusedColor : colors.secondaryColor;
                label.setTextColor(tint);
                IconHelper.tintView(icon, tint);
                if (hasFocus) AppStyle.tapFeedback(v);
                break;
            }
        }
    }
}
