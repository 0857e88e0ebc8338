/*
 * Focus listener for a settings row. On focus it shows the supplied highlight background and the
 * focused text colour, and on blur it clears the background and restores the normal text colour.
 * Kind 0 also applies the shared focus style and sets the activity's accessTitle to "ed:undo"
 * whenever the row gains focus. Every other kind does the same with "ed:done", but only while the
 * activity has pending navigation. Losing focus never changes accessTitle, so it keeps the last
 * value set.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusHighlightListener9 implements View.OnFocusChangeListener {
    public final ThemeColors colors;
    /**
     * Shown only while the row is focused. A null background is used otherwise.
     */
    public final GradientDrawable focusedBackground;
    public final TextView label;
    /**
     * 0 selects the undo behaviour, and every other value selects the done behaviour.
     */
    public final byte kind;
    public final SettingsActivity activity;

    public FocusHighlightListener9(GradientDrawable gradientDrawable, TextView textView, ThemeColors themeColors, SettingsActivity settingsActivity, byte kind) {
        this.kind = kind;
        this.focusedBackground = gradientDrawable;
        this.label = textView;
        this.colors = themeColors;
        this.activity = settingsActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        byte kind = this.kind;
        GradientDrawable background = null;
        SettingsActivity settingsActivity = this.activity;
        TextView textView = this.label;
        ThemeColors themeColors = this.colors;
        GradientDrawable focused = this.focusedBackground;
        switch (kind) {
            case 0:
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                if (hasFocus) {
                    background = focused;
                }
                view.setBackground(background);
                textView.setTextColor(hasFocus ? themeColors.focusedTextColor : themeColors.textColor);
                if (hasFocus) {
                    FocusTarget style = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    settingsActivity.accessTitle = "ed:undo";
                    return;
                }
                return;
            default:
                Set keys = SettingsActivity.mainSectionKeys;
                if (hasFocus) {
                    background = focused;
                }
                view.setBackground(background);
                textView.setTextColor(hasFocus ? themeColors.focusedTextColor : themeColors.textColor);
                // Without pending navigation, focus changes the colours only and leaves
                // accessTitle and the focus style alone.
                if (hasFocus && settingsActivity.hasPendingNavigation) {
                    FocusTarget style = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    settingsActivity.accessTitle = "ed:done";
                    return;
                }
                return;
        }
    }
}
