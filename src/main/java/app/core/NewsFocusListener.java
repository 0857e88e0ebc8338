/*
 * Focus of the kiosk home's news panel: focused it takes the secondary-colour background and its
 * label the accent colour; unfocused the stroked card background and the muted label come back.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class NewsFocusListener implements View.OnFocusChangeListener {
    public final Drawable focusedBackground;
    public final Drawable idleBackground;
    public final TextView label;
    public final ThemeColors theme;
    public final int mutedColor;
    public final TextView body;
    public final int bodyColor;
    public final MainActivity activity;

    public NewsFocusListener(Drawable focusedBackground, Drawable idleBackground, TextView label, ThemeColors theme, int mutedColor,
            TextView body, int bodyColor, MainActivity activity) {
        this.focusedBackground = focusedBackground;
        this.idleBackground = idleBackground;
        this.label = label;
        this.theme = theme;
        this.mutedColor = mutedColor;
        this.body = body;
        this.bodyColor = bodyColor;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        view.setBackground(hasFocus ? this.focusedBackground : this.idleBackground);
        this.label.setTextColor(hasFocus ? this.theme.accent : this.mutedColor);
        this.body.setTextColor(this.bodyColor);
    }
}
