/*
 * Runnable that refills a dialog's views through SmartHomeDialog.render, passing every view, the
 * state Holder and the DoorbellScrollView captured at construction. It can be posted for later:
 * run checks that the dialog is still showing, so a run that arrives after dismissal does nothing.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeferredRefresh implements Runnable {
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;
    public final Activity activity;
    public final TextView priceView;
    public final TextView countView;
    public final HorizontalScrollView scrollView;
    public final Holder state;
    public final DoorbellScrollView callbacks;
    public final TextView footerView;
    public final ScrollContainer header;

    public DeferredRefresh(Activity activity, Dialog dialog, HorizontalScrollView scrollView, LinearLayout leftPanel, LinearLayout rightPanel, TextView titleView, TextView subtitleView, TextView priceView, TextView countView, TextView footerView, ScrollContainer header, Holder builder, DoorbellScrollView callbacks) {
        var colors = ThemeColors.DEFAULT;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.activity = activity;
        this.priceView = priceView;
        this.countView = countView;
        this.scrollView = scrollView;
        // The constructor parameter named builder is the Holder stored as state and forwarded
        // unchanged to render.
        this.state = builder;
        this.callbacks = callbacks;
        this.footerView = footerView;
        this.header = header;
    }

    @Override
    public final void run() {
        // Colors are always ThemeColors.DEFAULT and are read at run time, so every refresh uses
        // the default palette.
        var colors = ThemeColors.DEFAULT;

        // This check is made on every run, not once at construction.
        if (this.dialog.isShowing()) {
            SmartHomeDialog.render(this.dialog, this.titleView, this.subtitleView, this.leftPanel, this.rightPanel, this.activity, this.priceView, this.countView, this.scrollView, colors, this.state, this.callbacks, this.footerView, this.header);
        }
    }
}
