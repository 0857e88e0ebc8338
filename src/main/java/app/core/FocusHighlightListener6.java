/*
 * Shows focus on a settings row. When the view gains focus it gets the highlight drawable, the
 * label takes the theme's focused text color and tap feedback plays. When it loses focus the
 * background is cleared and the label color is restored. The kind chosen at construction decides
 * which prefix is written with value into the activity's accessTitle when focus arrives, and which
 * color the label falls back to.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusHighlightListener6 implements View.OnFocusChangeListener {
    public final byte kind;
    public final GradientDrawable highlight;
    public final TextView label;
    public final ThemeColors theme;
    public final SettingsActivity activity;
    public final String value;

    public FocusHighlightListener6(GradientDrawable highlight, TextView label, ThemeColors theme, SettingsActivity activity, String value, byte kind) {
        this.kind = kind;
        this.highlight = highlight;
        this.label = label;
        this.theme = theme;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        // Kinds 0 and 1 differ only in the accessTitle prefix. Any other kind uses the "rm:"
        // prefix and restores the secondary text color instead of the normal one.
        switch (kind) {
            case 0:
                GradientDrawable gradientDrawable = this.highlight;
                TextView textView = this.label;
                ThemeColors themeColors = this.theme;
                SettingsActivity settingsActivity = this.activity;
                String str = this.value;
                Set set = SettingsActivity.sectionKeys;
                // Passing null removes the background entirely, so the view has no resting
                // background after focus leaves.
                view.setBackground(focused ? gradientDrawable : null);
                textView.setTextColor(focused ? themeColors.focusedTextColor : themeColors.textColor);
                if (focused) {
                    FocusTarget focusTarget = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    // accessTitle changes only on focus gain, so after focus leaves it still names
                    // the last focused row; for a value of "wifi" it becomes "up:wifi".
                    settingsActivity.accessTitle = "up:" + str;
                    return;
                }
                return;
            case 1:
                GradientDrawable gradientDrawable2 = this.highlight;
                TextView textView2 = this.label;
                ThemeColors themeColors2 = this.theme;
                SettingsActivity settingsActivity2 = this.activity;
                String str2 = this.value;
                Set set2 = SettingsActivity.sectionKeys;
                view.setBackground(focused ? gradientDrawable2 : null);
                textView2.setTextColor(focused ? themeColors2.focusedTextColor : themeColors2.textColor);
                if (focused) {
                    FocusTarget focusTarget2 = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    settingsActivity2.accessTitle = "dn:" + str2;
                    return;
                }
                return;
            default:
                GradientDrawable gradientDrawable3 = this.highlight;
                TextView textView3 = this.label;
                ThemeColors themeColors3 = this.theme;
                SettingsActivity settingsActivity3 = this.activity;
                String str3 = this.value;
                Set set3 = SettingsActivity.sectionKeys;
                view.setBackground(focused ? gradientDrawable3 : null);
                // Unlike kinds 0 and 1, the unfocused label here reverts to secondaryTextColor.
                textView3.setTextColor(focused ? themeColors3.focusedTextColor : themeColors3.secondaryTextColor);
                if (focused) {
                    FocusTarget focusTarget3 = AppStyle.colorScheme;
                    AppStyle.tapFeedback(view);
                    settingsActivity3.accessTitle = "rm:" + str3;
                    return;
                }
                return;
        }
    }
}
