/*
 * Focus listener that recolors a background drawable, retints an icon and scales the view;
 * AppStyle.tapFeedback runs only when focus is gained.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

// Swaps background and icon colors on focus change and applies the focus scale.
public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final GradientDrawable background;
    public final ImageView icon;
    public final boolean animated;
    public final Context context;

    public FocusHighlightListener(GradientDrawable background, ImageView icon, boolean animated, Context context) {
        this.background = background;
        this.icon = icon;
        this.animated = animated;
        this.context = context;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            FocusTarget focusTarget = AppStyle.colorScheme;
            AppStyle.tapFeedback(view);
        }
        // Both colors are chosen from focused alone, so gaining and losing focus undo each other
        // without any stored previous color.
        this.background.setColor(focused ? -526606 : 520093695);
        Drawable drawableOrNull = this.icon.getDrawable();
        // An ImageView with no drawable is left untinted instead of failing.
        if (drawableOrNull != null) {
            drawableOrNull.setTint(focused ? -15658217 : -460812);
        }
        // The animated flag, the 1.1 factor and focused all go to the shared scaling helper, so
        // one call covers both directions.
        Navigator.applyScale(this.animated, this.context, view, focused, 1.1f);
    }
}
