/*
 * Restyles a quick-settings toggle when its focus changes. The constructor captures the views, the
 * two backgrounds and the two stroke values. On each change the listener sends everything to
 * Navigator.updateToggleColors together with the new focus state, so focused and
 * unfocused looks come from one place.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FocusHighlighter2 implements View.OnFocusChangeListener {
    public final Holder target;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable unfocusedBackground;
    public final int focusedStroke;
    public final int unfocusedStroke;
    public final ImageView iconView;
    public final TextView labelView;
    public final LinearLayout container;
    public final boolean enabled;
    public final Context context;

    /**
     * The parameter order differs from the field order: strokes and context come first, and the
     * target and enabled flag come last.
     */
    public FocusHighlighter2(int focusedStroke, int unfocusedStroke, Context context, GradientDrawable focusedBackground, GradientDrawable unfocusedBackground, ImageView iconView, LinearLayout container, TextView labelView, Holder target, boolean enabled) {
        this.target = target;
        this.focusedBackground = focusedBackground;
        this.unfocusedBackground = unfocusedBackground;
        this.focusedStroke = focusedStroke;
        this.unfocusedStroke = unfocusedStroke;
        this.iconView = iconView;
        this.labelView = labelView;
        this.container = container;
        this.enabled = enabled;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {

        Holder target2 = this.target;
        GradientDrawable focusedBackground2 = this.focusedBackground;
        GradientDrawable unfocusedBackground2 = this.unfocusedBackground;
        int focusedStroke2 = this.focusedStroke;
        int unfocusedStroke2 = this.unfocusedStroke;
        ImageView iconView2 = this.iconView;
        TextView labelView2 = this.labelView;
        LinearLayout container2 = this.container;
        boolean enabled2 = this.enabled;
        Context context2 = this.context;
        // The focus effect runs only when focus is gained. The colors are updated for both gaining
        // and losing focus.
        if (focused) {
            AppStyle.tapFeedback(view);
        }
        // The final argument is always true for calls from this listener.
        Navigator.updateToggleColors(target2, focusedBackground2, unfocusedBackground2, focusedStroke2, unfocusedStroke2, iconView2, labelView2, container2, enabled2, context2, focused, true);
    }
}
