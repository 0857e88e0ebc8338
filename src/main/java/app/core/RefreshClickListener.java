/*
 * Switches a tabbed dialog to the tab of source when clicked. state holds the key of the tab on
 * screen. Clicking another tab stores its key, scrolls the content back to the top and redraws
 * through SmartHomeDialog.render. Clicking the tab already shown only moves focus to the view held
 * in anchor.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RefreshClickListener implements View.OnClickListener {
    public final Holder state;
    public final TabDef source;
    public final DoorbellScrollView scroller;
    public final Holder anchor;
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView statusView;
    public final LinearLayout topBar;
    public final LinearLayout bottomBar;
    public final Activity activity;
    public final TextView labelView;
    public final TextView hintView;
    public final HorizontalScrollView scrollView;
    public final ThemeColors listener;
    public final TextView footerView;
    public final ScrollContainer menu;

    public RefreshClickListener(Holder state, TabDef source, DoorbellScrollView scroller, Holder anchor, Dialog dialog, TextView titleView, TextView statusView, LinearLayout topBar, LinearLayout bottomBar, Activity activity, TextView labelView, TextView hintView, HorizontalScrollView scrollView, ThemeColors listener, TextView footerView, ScrollContainer menu) {
        this.state = state;
        this.source = source;
        this.scroller = scroller;
        this.anchor = anchor;
        this.dialog = dialog;
        this.titleView = titleView;
        this.statusView = statusView;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.activity = activity;
        this.labelView = labelView;
        this.hintView = hintView;
        this.scrollView = scrollView;
        this.listener = listener;
        this.footerView = footerView;
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        Holder state = this.state;
        Object value = state.value;
        String key = source.key;
        if (!StringUtils2.areEqual(value, key)) {
            // The key is stored before showTab runs, because showTab receives state and so sees
            // the new selection.
            state.value = key;
            DoorbellScrollView scroller = this.scroller;
            // Scrolling to the top first makes the new tab start at its beginning rather than at
            // the previous tab's offset.
            scroller.scrollTo(0, 0);
            SmartHomeDialog.render(this.dialog, titleView, statusView, topBar, bottomBar, activity, labelView, hintView, scrollView, listener, state, scroller, footerView, menu);
            return;
        }
        // anchor may hold no view; a null value skips the focus request.
        View focus = (View) anchor.value;
        if (focus != null) {
            focus.requestFocus();
        }
    }
}
