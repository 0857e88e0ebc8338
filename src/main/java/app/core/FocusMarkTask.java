// Runs after a tile lost focus: when focus left its row altogether, the tile that had it keeps a quieter mark (the row's unfocused drawable, if highlighting is on).
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public final class FocusMarkTask implements Runnable {
    public final LinearLayout row;
    public final boolean highlightEnabled;
    /** The tile that had focus last in the row. */
    public final Holder lastFocused;
    public final View view;
    public final GradientDrawable mark;

    public FocusMarkTask(LinearLayout row, boolean highlightEnabled, Holder lastFocused, View view, GradientDrawable mark) {
        this.row = row;
        this.highlightEnabled = highlightEnabled;
        this.lastFocused = lastFocused;
        this.view = view;
        this.mark = mark;
    }

    @Override
    public final void run() {
        if (!this.row.hasFocus() && this.lastFocused.value == this.view && this.highlightEnabled) {
            this.view.setBackground(this.mark);
        }
    }
}
