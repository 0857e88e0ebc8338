/*
 * Deferred check that shifts a row's items by a fixed offset through ActivationManager, unless the
 * row has regained focus by the time the check runs.
 */
package app.core;

import android.widget.LinearLayout;

public final class FocusCheckTask implements Runnable {
    public final float offset;
    public final LinearLayout container;
    public final boolean animate;

    public FocusCheckTask(LinearLayout linearLayout, boolean animate, float offset) {
        this.container = linearLayout;
        this.animate = animate;
        this.offset = offset;
    }

    @Override
    public final void run() {
        LinearLayout ll = container;
        // Bails out while the container holds focus, leaving its focused items where they are.
        if (ll.hasFocus()) {
            return;
        }
        ActivationManager.shiftChildrenAfter(ll, animate, offset, null);
    }
}
