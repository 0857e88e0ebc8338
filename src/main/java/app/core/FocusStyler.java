/*
 * Focus listener that restyles a view as focus moves. It swaps between the focused and unfocused
 * backgrounds, applies the matching text colour and icon tint, and gives tap feedback when focus
 * is gained. Kind 0 allows a missing icon view; every other kind requires one.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FocusStyler implements View.OnFocusChangeListener {
    public final byte kind;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable unfocusedBackground;
    public final ThemeColors colors;
    public final TextView titleView;
    public final ImageView iconView;

    public FocusStyler(
                                       GradientDrawable focusedBg, GradientDrawable unfocusedBg,
                                       ThemeColors colors,
                                       TextView titleView, ImageView iconView,
                                       byte b) {
        this.kind = b;
        this.focusedBackground = focusedBg;
        this.unfocusedBackground = unfocusedBg;
        this.colors = colors;
        this.titleView = titleView;
        this.iconView = iconView;
    }


    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
        case 0:
            GradientDrawable focusedBg = this.focusedBackground;
            GradientDrawable unfocusedBg = this.unfocusedBackground;
            ThemeColors colors = this.colors;
            TextView titleView = this.titleView;
            ImageView iconView = this.iconView;
            // The GradientDrawable instances are shared and reused, not copied, on every focus
            // change.
            v.setBackground(hasFocus ? focusedBg : unfocusedBg);
            // One colour drives both the title text and the icon tint, so they always match.
            int ic = hasFocus ? colors.focusedColor : colors.unfocusedColor;
            titleView.setTextColor(ic);
            // In kind 0, a null icon view or a null drawable just skips tinting.
            if (iconView != null) {
                Drawable icon = iconView.getDrawable();
                if (icon != null) icon.setTint(ic);
            }
            if (hasFocus) {
                FocusTarget colorScheme = AppStyle.colorScheme;
                // Feedback happens only on gaining focus, never on losing it.
                AppStyle.tapFeedback(v);
            }
            return;
        default:
            GradientDrawable focusedBg2 = this.focusedBackground;
            GradientDrawable unfocusedBg2 = this.unfocusedBackground;
            ThemeColors colors2 = this.colors;
            TextView titleView2 = this.titleView;
            ImageView iconView2 = this.iconView;
            v.setBackground(hasFocus ? focusedBg2 : unfocusedBg2);
            int ic2 = hasFocus ? colors2.focusedColor : colors2.unfocusedColor;
            titleView2.setTextColor(ic2);
            // This branch dereferences iconView directly, so a null icon view throws here.
            Drawable icon2 = iconView2.getDrawable();
            if (icon2 != null) icon2.setTint(ic2);
            if (hasFocus) {
                FocusTarget colorScheme = AppStyle.colorScheme;
                AppStyle.tapFeedback(v);
            }
            return;
        }
    }
}
