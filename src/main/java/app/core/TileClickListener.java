/*
 * Click handler for a settings row that captures the row's views, backgrounds and sizes when
 * built. On click it plays tap feedback, passes the Command held in the holder to the owner
 * callback, and then restyles the row through Navigator.updateWideColors.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TileClickListener implements View.OnClickListener {
    public final Context context;
    public final GradientDrawable normalBackground;
    public final ResultCallback2 owner;
    /**
     * Fixed when the listener is built; a click passes it on unchanged and never flips it.
     */
    public final boolean selected;
    public final GradientDrawable selectedBackground;
    public final LinearLayout row;
    public final TextView subtitleView;
    public final TextView titleView;
    public final int minHeight;
    public final int minWidth;
    public final ImageView iconView;
    public final Holder viewHolder;

    public TileClickListener(ResultCallback2 owner, Holder viewHolder, LinearLayout row, GradientDrawable normalBackground, GradientDrawable selectedBackground, int minWidth, int minHeight, ImageView iconView, TextView titleView, TextView subtitleView, boolean selected, Context context) {
        this.owner = owner;
        this.viewHolder = viewHolder;
        this.row = row;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ResultCallback2 owner = this.owner;
        Holder holder = this.viewHolder;
        LinearLayout row = this.row;
        GradientDrawable normalBackground = this.normalBackground;
        GradientDrawable selectedBackground = this.selectedBackground;
        int minWidth = this.minWidth;
        int minHeight = this.minHeight;
        ImageView iconView = this.iconView;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        boolean selected = this.selected;
        Context context = this.context;
        FocusTarget focusTarget = AppStyle.colorScheme;
        // getClass() only forces a NullPointerException when view is null.
        view.getClass();
        AppStyle.tapFeedbackPlain(view);
        Object handle = holder.value;
        // The holder must be filled before the first click; throwUninitialized is expected to
        // throw, and the throw null after it makes sure the method never goes on with a null
        // handle.
        if (handle == null) {
            StringUtils2.throwUninitialized("handle");
            throw null;
        }
        owner.accept((Command) handle);
        // Restyling comes after the owner has handled the item, and the row's live focus state is
        // read at this moment.
        Navigator.updateWideColors(holder, normalBackground, selectedBackground, minWidth, minHeight, iconView, titleView, subtitleView, row, selected, context, row.hasFocus(), false);
    }
}
