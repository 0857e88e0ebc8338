/*
 * Focus-change listener with two modes chosen by the constructor and recorded in kind. Mode 0
 * styles a category entry in SettingsActivity. A focused entry gets the focused background and
 * focus color, and the activity's access title becomes gcat: followed by the category id. When
 * unfocused, the current category keeps the target background in accent color and other entries
 * are cleared to muted. Mode 1 styles a settings row's value and secondary label and forwards the
 * focus state to the SettingsRow. Both modes give tap feedback when focus is gained.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusHighlightListener13 implements View.OnFocusChangeListener {
    /**
     * 0 or 1, fixed by the constructor used; it decides how owner and host are cast in
     * onFocusChange.
     */
    public final byte kind;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable target;
    public final TextView value;
    public final ThemeColors palette;
    /**
     * Holds a CategoryItem in mode 0 and a TextView in mode 1; each constructor stores the
     * matching type, which keeps the later casts valid.
     */
    public final Object owner;
    public final KeyEvent.Callback host;

    /**
     * Mode 1 constructor: owner is the secondary label, and host is the row that is told about
     * focus changes.
     */
    public FocusHighlightListener13(GradientDrawable focusedBackground, GradientDrawable target, TextView value, ThemeColors palette, TextView owner, SettingsRow host) {
        kind = 1;
        this.focusedBackground = focusedBackground;
        this.target = target;
        this.value = value;
        this.palette = palette;
        this.owner = owner;
        this.host = host;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 0:
                CategoryItem categoryItem = (CategoryItem) this.owner;
                SettingsActivity settingsActivity = (SettingsActivity) this.host;
                GradientDrawable gradientDrawable = this.focusedBackground;
                GradientDrawable gradientDrawable2 = this.target;
                TextView textView = this.value;
                ThemeColors themeColors = this.palette;
                Set categorySet = SettingsActivity.categorySet;
                String id = categoryItem.id;
                // An unfocused entry still shows the selected look when its id matches the
                // activity's current category.
                boolean areEqual = id.equals(settingsActivity.selectedCatalogId);
                int color = themeColors.mutedColor;
                if (z) {
                    view.setBackground(gradientDrawable);
                    color = themeColors.focusColor;
                } else if (areEqual) {
                    view.setBackground(gradientDrawable2);
                    color = themeColors.accentColor;
                } else {
                    view.setBackground(null);
                }
                textView.setTextColor(color);
                if (z) {
                    FocusTarget helper = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    settingsActivity.accessTitle = "gcat:".concat(id);
                    return;
                }
                return;
            // Any kind other than 0 takes this settings-row path.
            default:
                GradientDrawable gradientDrawable3 = this.focusedBackground;
                GradientDrawable gradientDrawable4 = this.target;
                TextView textView3 = this.value;
                ThemeColors themeColors3 = this.palette;
                int focusColor = themeColors3.focusColor;
                TextView textView4 = (TextView) this.owner;
                SettingsRow settingsRow = (SettingsRow) this.host;
                view.setBackground(z ? gradientDrawable3 : gradientDrawable4);
                textView3.setTextColor(z ? focusColor : themeColors3.accentColor);
                int secondaryColor;
                if (z) {
                    PathInterpolator pathInterpolator = AppSettings.emphasisInterpolator;
                    // The secondary label uses the focus color with 0.72 passed to withAlpha while
                    // focused, and the muted color otherwise.
                    secondaryColor = AppSettings.withAlpha(0.72f, focusColor);
                } else {
                    secondaryColor = themeColors3.mutedColor;
                }
                textView4.setTextColor(secondaryColor);
                settingsRow.setRowFocused(z);
                if (z) {
                    FocusTarget helper = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
        }
    }

    /**
     * Mode 0 constructor for a category entry and the activity that shows it.
     */
    public FocusHighlightListener13(CategoryItem owner, SettingsActivity host, GradientDrawable focusedBackground, GradientDrawable target, TextView value, ThemeColors palette) {
        kind = 0;
        this.owner = owner;
        this.host = host;
        this.focusedBackground = focusedBackground;
        this.target = target;
        this.value = value;
        this.palette = palette;
    }
}
