/*
 * Focus listener that restyles a focusable view and two text views as focus moves. On every change
 * it sets the view's rounded background and the status text color from the current theme. When the
 * view gains focus, it also writes the hint chosen by variant into the action text and gives tap
 * feedback.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class FolderActionFocusListener implements View.OnFocusChangeListener {
    // Selects which action hint is shown when the view gains focus
    public final byte variant;
    public final Activity activity;
    public final TextView statusText;
    public final TextView actionText;

    /**
     * textView becomes statusText and textView2 becomes actionText; b picks the variant.
     */
    public FolderActionFocusListener(Activity activity, TextView textView, TextView textView2, byte b) {
        this.variant = b;
        ThemeColors theme = ThemeColors.current;
        this.activity = activity;
        this.statusText = textView;
        this.actionText = textView2;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Fixed color for the unfocused background; only the focused color comes from the theme.
        int unfocusedColor = 0x1DFFFFFF;
        // Only 0 selects "Create folder"; every other value shows "Open settings".
        switch (this.variant) {
            case 0: {
                Activity act = this.activity;
                ThemeColors theme = ThemeColors.current;
                TextView statusText = this.statusText;
                TextView actionText = this.actionText;
                view.setBackground(Prefs.createBackground(act, hasFocus ? theme.focusedBackground : unfocusedColor, 17.0f, 0, 0.0f));
                statusText.setTextColor(hasFocus ? theme.focusedText : theme.text);
                // Losing focus leaves the last hint in place, because only a gain rewrites
                // actionText.
                if (hasFocus) {
                    actionText.setText("Создать папку");
                    AppStyle.tapFeedback(view);
                }
                break;
            }
            default: {
                Activity act = this.activity;
                ThemeColors theme = ThemeColors.current;
                TextView statusText = this.statusText;
                TextView actionText = this.actionText;
                view.setBackground(Prefs.createBackground(act, hasFocus ? theme.focusedBackground : unfocusedColor, 17.0f, 0, 0.0f));
                statusText.setTextColor(hasFocus ? theme.focusedText : theme.text);
                if (hasFocus) {
                    actionText.setText("Открыть настройки");
                    AppStyle.tapFeedback(view);
                }
                break;
            }
        }
    }
}
