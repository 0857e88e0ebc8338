/*
 * Updates a view's background and a label's text colour when focus changes. Gaining focus applies
 * the focused drawable and colour and triggers tap feedback, while losing focus removes the
 * background and restores the unfocused colour. The same drawable instance is reused every time
 * focus returns.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class FocusHighlighter3 implements View.OnFocusChangeListener {
    public final GradientDrawable focusedBackground;
    public final TextView label;
    public final int focusedColor;
    public final int unfocusedColor;

    public FocusHighlighter3(GradientDrawable focusedBg, TextView label, int focusedColor, int unfocusedColor) {
        this.focusedBackground = focusedBg;
        this.label = label;
        this.focusedColor = focusedColor;
        this.unfocusedColor = unfocusedColor;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        v.setBackground(hasFocus ? this.focusedBackground : null);
        this.label.setTextColor(hasFocus ? this.focusedColor : this.unfocusedColor);
        if (hasFocus) {
            AppStyle.tapFeedback(v);
        }
    }
}
