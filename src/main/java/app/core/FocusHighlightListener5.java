/*
 * Styles a settings row whenever its focus changes. The listener passes its stored backgrounds,
 * colours, icon, text views, container and expanded flag to Navigator.updateWideColors together
 * with the new focus state. Touch feedback plays only when focus arrives, while styling runs on
 * both gain and loss.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Re-applies the row's focused or normal style whenever its focus changes.
public final class FocusHighlightListener5 implements View.OnFocusChangeListener {
    public final int focusColor;
    public final GradientDrawable focusBackground;
    public final boolean expanded;
    /**
     * Holds the constructor's style argument, passed first to updateWideColors.
     */
    public final Holder theme;
    public final LinearLayout container;
    public final GradientDrawable normalBackground;
    public final ImageView icon;
    public final int normalColor;
    public final TextView titleView;
    public final Context context;
    public final TextView subtitleView;

    public FocusHighlightListener5(int normalColor, int focusColor, Context context, GradientDrawable normalBackground, GradientDrawable focusBackground,
                                   ImageView icon, LinearLayout container, TextView titleView, TextView subtitleView,
                                   Holder style, boolean expanded) {
        this.theme = style;
        this.normalBackground = normalBackground;
        this.focusBackground = focusBackground;
        this.normalColor = normalColor;
        this.focusColor = focusColor;
        this.icon = icon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.container = container;
        this.expanded = expanded;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.getClass();
            AppStyle.tapFeedback(view);
        }
        // Every stored value plus hasFocus and a final true go to updateWideColors on each call, so
        // gaining and losing focus share one styling path.
        Navigator.updateWideColors(this.theme, this.normalBackground, this.focusBackground, this.normalColor, this.focusColor, this.icon,
            this.titleView, this.subtitleView, this.container, this.expanded, this.context, hasFocus, true);
    }
}
