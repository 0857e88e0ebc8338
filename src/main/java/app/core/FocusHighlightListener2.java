/*
 * Focus listener that restyles a tile in one of two ways, chosen by the constructor that built it.
 * Mode 0 recolors a gradient background, tints an icon, sets the label color and scales the view
 * through Navigator. Mode 1 swaps the view's background between two gradients and takes
 * the label color from ThemeColors. Both modes pass a newly focused view to AppStyle.tapFeedback.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FocusHighlightListener2 implements View.OnFocusChangeListener
{

    public final boolean highlightEnabled;

    /**
     * Holds the ImageView icon in mode 0 and the unfocused GradientDrawable in mode 1; config
     * likewise holds a Context or ThemeColors.
     */
    public final Object unfocusedBackground;

    public final TextView label;

    public final GradientDrawable focusedBackground;

    public final Object config;

    /**
     * Set to 0 by the first constructor and 1 by the second; any other value would also take the
     * second branch.
     */
    public final byte mode;
	
    public FocusHighlightListener2(GradientDrawable focusedBackground, ImageView icon, TextView label, boolean highlightEnabled, Context context)
	{
		this.mode = 0;
		this.focusedBackground = focusedBackground;
        this.unfocusedBackground = icon;
        this.label = label;
        this.highlightEnabled = highlightEnabled;
        this.config = context;
	}
	
    public FocusHighlightListener2(GradientDrawable focusedBackground, GradientDrawable unfocusedBackground, TextView label, ThemeColors colors, boolean highlightEnabled)
	{
		this.mode = 1;
		this.focusedBackground = focusedBackground;
        this.unfocusedBackground = unfocusedBackground;
        this.label = label;
        this.config = colors;
        this.highlightEnabled = highlightEnabled;
	}

	@Override
	public final void onFocusChange(View focusedView, boolean hasFocus)
	{
		switch (this.mode) {
            case 0: {
                GradientDrawable gradientDrawable = this.focusedBackground;
				ImageView imageView = (ImageView) this.unfocusedBackground;
				TextView view = this.label;
				boolean enabled = this.highlightEnabled;
                Context context = (Context) this.config;

                // Mode 0 applies the shared focus style before recoloring.
                if (hasFocus) {
                    FocusTarget colorScheme = AppStyle.colorScheme;
					AppStyle.tapFeedback(focusedView);
                }
                gradientDrawable.setColor(hasFocus ? -526606 : 0);

                Drawable drawable = imageView.getDrawable();

                if (drawable != null) {
                    drawable.setTint(hasFocus ? -15658217 : -460812);
                }

                view.setTextColor(hasFocus ? -15658217 : -1460078604);

                // The highlightEnabled flag and context go to applyScale with a factor of 1.04 for
                // the focused state.
                Navigator.applyScale(enabled, context, focusedView, hasFocus, 1.04f);
                return;
            }
            default: {
                GradientDrawable gradientDrawable2 = this.focusedBackground;
				
				GradientDrawable gradientDrawable3 = (GradientDrawable) this.unfocusedBackground;
				TextView view2 = this.label;
				ThemeColors colors = (ThemeColors) this.config;
				boolean enabled = this.highlightEnabled;

                focusedView.setBackground(hasFocus ? gradientDrawable2 : gradientDrawable3);
                // Focus wins; otherwise highlightEnabled picks active over inactive, so an
                // unfocused, enabled view gets activeTextColor.
                int i = hasFocus ? colors.focusedTextColor : enabled ? colors.activeTextColor : colors.inactiveTextColor;
                view2.setTextColor(i);

                // Here the focus style is applied after the background swap.
                if (hasFocus) {
                    FocusTarget colorScheme = AppStyle.colorScheme;

                    AppStyle.tapFeedback(focusedView);
                }
                return;
            }
        }
	}

	
}
