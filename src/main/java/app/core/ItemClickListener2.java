/*
 * Click handler for a toggle row. It gives tap feedback, passes the model's Command to the
 * presenter and then restyles the row through ToggleRowStyles. Everything it needs is captured in
 * fields when it is built, so one instance belongs to one row.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemClickListener2 implements View.OnClickListener {
    public final ResultCallback2 presenter;
    public final Holder model;
    public final LinearLayout container;
    public final GradientDrawable normalBackground;
    public final GradientDrawable selectedBackground;
    public final int normalColor;
    public final int selectedColor;
    public final ImageView icon;
    public final TextView label;
    public final boolean flag;
    public final Context context;

    public ItemClickListener2(ResultCallback2 presenter, Holder model, LinearLayout container, GradientDrawable normalBackground, GradientDrawable selectedBackground, int normalColor, int selectedColor, ImageView icon, TextView label, boolean flag, Context context) {
        this.presenter = presenter;
        this.model = model;
        this.container = container;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.icon = icon;
        this.label = label;
        this.flag = flag;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ResultCallback2 listener = this.presenter;
        Holder model = this.model;
        LinearLayout layout = this.container;
        GradientDrawable offBg = this.normalBackground;
        GradientDrawable onBg = this.selectedBackground;
        // normalColor and selectedColor are passed to updateToggleColors in that order, right
        // after the two backgrounds, whatever the local names suggest.
        int onColor = this.normalColor;
        int offColor = this.selectedColor;
        ImageView iconView = this.icon;
        TextView labelView = this.label;
        boolean iconOff = this.flag;
        Context context = this.context;
        FocusTarget focusTarget = AppStyle.colorScheme;
        // A null view throws NullPointerException before any feedback runs.
        view.getClass();

        AppStyle.tapFeedbackPlain(view);

        Object commandObj = model.value;
        if (commandObj != null) {
            Command command = (Command) commandObj;
            // The presenter runs first, so the restyle below sees the model state after the
            // command.
            listener.onResult(command);
            // Focus is read at click time and passed with a final false argument, so the row's
            // colours follow whether it currently holds focus.
            boolean hasFocus = layout.hasFocus();
            Navigator.updateToggleColors(model, offBg, onBg, onColor, offColor, iconView, labelView, layout, iconOff, context, hasFocus, false);
            return;
        }

        // A null handle is reported as uninitialized; if that call returns, throw null raises a
        // NullPointerException.
        StringUtils2.throwUninitialized("handle");
        throw null;
    }
}
