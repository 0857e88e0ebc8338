// Focus look of a text button in the profile picker: the focused background and the body text
// color while focused, the normal background and the accent color otherwise (a tab, kind 1, keeps
// the body text color).
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class ThemeFocusListener implements View.OnFocusChangeListener {
    public final GradientDrawable focusedBackground;
    public final GradientDrawable normalBackground;
    public final TextView button;
    public final ThemeColors theme;
    public final byte kind;

    public ThemeFocusListener(GradientDrawable focusedBackground, GradientDrawable normalBackground, TextView button, ThemeColors theme, byte kind) {
        this.focusedBackground = focusedBackground;
        this.normalBackground = normalBackground;
        this.button = button;
        this.theme = theme;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        view.setBackground(hasFocus ? this.focusedBackground : this.normalBackground);
        // Kind 1, a tab of the profile picker, keeps the body text color and has no background at rest.
        this.button.setTextColor(hasFocus || this.kind == 1 ? this.theme.textColor : this.theme.accentColor);
        if (hasFocus) {
            AppStyle.tapFeedback(view);
        }
    }
}
