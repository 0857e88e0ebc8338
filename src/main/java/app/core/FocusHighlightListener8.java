/*
 * Focus listener for a focusable row: on every focus change it swaps the view's background between
 * the focused and unfocused drawables and sets the label's text colour from the screen's
 * ThemeColors. Gaining focus also calls AppStyle.tapFeedback on the view. Both kind values
 * currently run the same steps.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class FocusHighlightListener8 implements View.OnFocusChangeListener {
    public final byte kind;
    /**
     * Shown while the view has focus; unfocusedBackground is shown otherwise.
     */
    public final GradientDrawable focusedBackground;
    public final GradientDrawable unfocusedBackground;
    public final TextView label;
    /**
     * Read on each focus change for its current colors, so a theme change takes effect at the next
     * change.
     */
    public final ReeloView screen;

    public FocusHighlightListener8(GradientDrawable gradientDrawable, GradientDrawable gradientDrawable2, TextView textView, ReeloView reeloView, byte b) {
        this.kind = b;
        this.focusedBackground = gradientDrawable;
        this.unfocusedBackground = gradientDrawable2;
        this.label = textView;
        this.screen = reeloView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0:
                GradientDrawable gradientDrawable = this.focusedBackground;
                GradientDrawable gradientDrawable2 = this.unfocusedBackground;
                TextView textView = this.label;
                ReeloView reeloView = this.screen;
                view.setBackground(z ? gradientDrawable : gradientDrawable2);
                ThemeColors themeColors = reeloView.colors;
                textView.setTextColor(z ? themeColors.focusedText : themeColors.normalText);
                // Feedback fires only when focus is gained, not when it is lost.
                if (z) {
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
            default:
                GradientDrawable gradientDrawable3 = this.focusedBackground;
                GradientDrawable gradientDrawable4 = this.unfocusedBackground;
                TextView textView2 = this.label;
                ReeloView reeloView2 = this.screen;
                view.setBackground(z ? gradientDrawable3 : gradientDrawable4);
                ThemeColors themeColors2 = reeloView2.colors;
                textView2.setTextColor(z ? themeColors2.focusedText : themeColors2.normalText);
                if (z) {
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
        }
    }
}
