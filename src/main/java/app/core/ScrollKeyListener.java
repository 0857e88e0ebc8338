/*
 * Scrolls a dialog's ScrollView by a fixed step on D-pad up (19) and down (20) presses.
 */
package app.core;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ScrollView;

public final class ScrollKeyListener implements DialogInterface.OnKeyListener {
    public final ScrollView scrollView;
    public final int scrollStep;

    public ScrollKeyListener(ScrollView scrollView, int i) {
        this.scrollView = scrollView;
        this.scrollStep = i;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        int i = 0;
        // Only ACTION_DOWN events are handled.
        if (event.getAction() != 0) {
            return false;
        }
        boolean handled = false;
        if (keyCode != 19) {
            // At the top or bottom edge the key is not consumed, so false lets the dialog's
            // default key handling run.
            if (keyCode == 20 && this.scrollView.canScrollVertically(1)) {
                this.scrollView.smoothScrollBy(0, this.scrollStep);
                handled = true;
            }
        } else if (this.scrollView.canScrollVertically(-1)) {
            ScrollView scrollView = this.scrollView;
            int i2 = this.scrollStep;
            if (i2 != 0) {
                i = -i2;
            }
            scrollView.smoothScrollBy(0, i);
            return true;
        }
        return handled;
    }
}
