/*
 * Captures the views, drawables and indices of one theme row at construction and recolors that row
 * through Navigator.updateWideColors each time get is called. Everything except focus
 * is fixed when the binder is built, so a changed selection or slot needs a new binder.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Перекрашивает строку выбора темы по текущему фокусу строки.
public final class ThemeRowBinder implements ValueProvider {

    public final Context appContext;

    public final int index;

    public final Holder state;

    public final int slot;

    public final TextView subtitle;

    public final ImageView icon;

    public final TextView title;

    public final GradientDrawable normalBg;

    public final LinearLayout row;

    public final GradientDrawable focusBg;

    public final boolean selected;

    public ThemeRowBinder(final int index, final int slot, final Context appContext, final GradientDrawable normalBg, final GradientDrawable focusBg, final ImageView icon, final LinearLayout row, final TextView title, final TextView subtitle, final Holder state, final boolean selected) {
        this.row = row;
        this.state = state;
        this.normalBg = normalBg;
        this.focusBg = focusBg;
        this.index = index;
        this.slot = slot;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
        this.appContext = appContext;
    }

    @Override
    public final Object getValue() {
        // Focus is read when get runs, not stored, so the same binder yields the focused or the
        // unfocused look depending on the row's state at that moment. Per View.hasFocus, the row
        // counts as focused when it or any of its descendants holds focus.
        final boolean hasFocus = this.row.hasFocus();
        final Holder state = this.state;
        final GradientDrawable normalBg = this.normalBg;
        final GradientDrawable focusBg = this.focusBg;
        final int index = this.index;
        final int slot = this.slot;
        final ImageView icon = this.icon;
        final TextView title = this.title;
        final TextView subtitle = this.subtitle;
        final LinearLayout row = this.row;
        final boolean selected = this.selected;
        final Context appContext = this.appContext;
        // The last argument is always false here. The return value is the constant Unit.INSTANCE
        // whatever the row's state, so callers use get only for its effect.
        Navigator.updateWideColors(state, normalBg, focusBg, index, slot, icon, title, subtitle, row, selected, appContext, hasFocus, false);
        return Unit.INSTANCE;
    }
}
