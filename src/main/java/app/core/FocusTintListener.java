/*
 * Swaps a view between focused and unfocused backgrounds and tints a separate target to match. A
 * TextView target gets a new text color, an ImageView target has its drawable tinted, and any
 * other target is left alone. Gaining focus also plays tap feedback.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FocusTintListener implements View.OnFocusChangeListener {
    public final byte kind;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable unfocusedBackground;
    public final ThemeColors theme;
    public final View target;

    public FocusTintListener(GradientDrawable focusedBackground, GradientDrawable unfocusedBackground, ThemeColors theme, View target, byte kind) {
        this.kind = kind;
        this.focusedBackground = focusedBackground;
        this.unfocusedBackground = unfocusedBackground;
        this.theme = theme;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // The default branch repeats case 0 exactly, so kind has no effect on behaviour.
        switch (kind) {
            case 0:
                GradientDrawable gradientDrawable = this.focusedBackground;
                GradientDrawable gradientDrawable2 = this.unfocusedBackground;
                ThemeColors c = this.theme;
                View view2 = this.target;
                // Both states install a drawable, so losing focus restores the unfocused
                // background rather than removing it.
                view.setBackground(!focused ? gradientDrawable2 : gradientDrawable);
                // Focused uses focusedTextColor; unfocused returns to secondaryTextColor, not the
                // primary text color.
                int tint = focused ? c.focusedTextColor : c.secondaryTextColor;
                // The target may differ from the view whose focus changed, and only the target is
                // recolored.
                if (view2 instanceof TextView) {
                    ((TextView) view2).setTextColor(tint);
                } else if (view2 instanceof ImageView) {
                    ImageView icon = (ImageView) view2;
                    Drawable iconDrawable = icon.getDrawable();
                    // An ImageView with no drawable set is skipped instead of throwing.
                    if (iconDrawable != null) {
                        iconDrawable.setTint(tint);
                    }
                }
                if (focused) {
                    FocusTarget focusTarget = AppStyle.colorScheme;
                    // Feedback plays only on gaining focus, never on losing it.
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
            default:
                GradientDrawable gradientDrawable3 = this.focusedBackground;
                GradientDrawable gradientDrawable4 = this.unfocusedBackground;
                ThemeColors c2 = this.theme;
                View view3 = this.target;
                view.setBackground(!focused ? gradientDrawable4 : gradientDrawable3);
                int tint2 = focused ? c2.focusedTextColor : c2.secondaryTextColor;
                if (view3 instanceof TextView) {
                    ((TextView) view3).setTextColor(tint2);
                } else if (view3 instanceof ImageView) {
                    ImageView icon2 = (ImageView) view3;
                    Drawable iconDrawable2 = icon2.getDrawable();
                    if (iconDrawable2 != null) {
                        iconDrawable2.setTint(tint2);
                    }
                }
                if (focused) {
                    FocusTarget focusTarget2 = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
        }
    }
}
