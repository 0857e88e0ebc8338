/*
 * Runnable that performs one of two deferred view actions, chosen by mode. Each action depends on
 * the BooleanHolder's enabled flag as it stands when the task runs, not when it was created.
 */
package app.core;

import android.view.View;

public final class VisibilityTask implements Runnable {
    public final BooleanHolder host;
    public final byte mode;
    public final View target;

    public VisibilityTask(BooleanHolder booleanHolder, View view, byte b) {
        this.mode = b;
        this.host = booleanHolder;
        this.target = view;
    }

    public final void run() {
        byte b = this.mode;
        View view = this.target;
        BooleanHolder booleanHolder = this.host;
        switch (b) {
            // Mode 0 hides the view as GONE (8) when the flag is off. Any other mode requests
            // focus when the flag is on.
            case 0:
                if (!booleanHolder.enabled) {
                    view.setVisibility(8);
                    return;
                }
                return;
            default:
                if (booleanHolder.enabled) {
                    view.requestFocus();
                    return;
                }
                return;
        }
    }
}
