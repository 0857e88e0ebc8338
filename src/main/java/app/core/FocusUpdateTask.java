/*
 * Repaints one quick-settings toggle row from state it captured when it was built: the row, its
 * icon and label, two background drawables, the sizes, the holder, the selected flag and the
 * context. When runAction runs, it reads whether the row currently has focus and hands everything
 * to Navigator.updateToggleColors. It then returns Unit.INSTANCE.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Unit;

public final class FocusUpdateTask implements ValueProvider {
    public final GradientDrawable focusBackground;
    public final Holder state;
    public final int width;
    public final int height;
    public final GradientDrawable normalBackground;
    public final ImageView icon;
    public final LinearLayout row;
    public final TextView label;
    public final boolean selected;
    public final Context context;

    public FocusUpdateTask(int i2, int i3, Context context, GradientDrawable gradientDrawable, GradientDrawable gradientDrawable2, ImageView imageView, LinearLayout linearLayout, TextView textView, Holder holder, boolean z) {
        this.row = linearLayout;
        this.state = holder;
        this.normalBackground = gradientDrawable;
        this.focusBackground = gradientDrawable2;
        this.width = i2;
        this.height = i3;
        this.icon = imageView;
        this.label = textView;
        this.selected = z;
        this.context = context;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        LinearLayout linearLayout = this.row;
        // Focus is read when the task runs, not when it is built, so the colors match the row's
        // focus state at the moment of the update.
        boolean zHasFocus = linearLayout.hasFocus();
        // The last argument is always false for this task; only the focus flag changes from one
        // run to the next.
        Navigator.updateToggleColors(this.state, this.normalBackground, this.focusBackground, this.width, this.height, this.icon, this.label, linearLayout, this.selected, this.context, zHasFocus, false);
        return Unit.INSTANCE;
    }
}
