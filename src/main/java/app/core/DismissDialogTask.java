/*
 * Dismisses a FullscreenDialog when run, typically after being posted to a thread.
 */
package app.core;

import android.app.Dialog;

public final class DismissDialogTask implements Runnable {

    public final byte type;

    public final FullscreenDialog dialog;

    public DismissDialogTask(FullscreenDialog dialog, byte type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Dialog dialog = this.dialog;
        switch (this.type) {
            case 0:
                // Checks isShowing first so that a task running after the dialog has already
                // closed does nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            default:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
        }
    }
}
