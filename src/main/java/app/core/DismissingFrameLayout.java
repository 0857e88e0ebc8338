/*
 * Root layout that, when dismissOnHide is set, dismisses its dialog once the window stops being
 * visible.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

public final class DismissingFrameLayout extends FrameLayout {
    public final boolean dismissOnHide;
    public final FullscreenDialog dialog;
    public final Handler handler;

    public DismissingFrameLayout(Activity activity, boolean dismissOnHide, FullscreenDialog dialog, Handler handler) {
        super(activity);
        this.dismissOnHide = dismissOnHide;
        this.dialog = dialog;
        this.handler = handler;
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A nonzero value means not View.VISIBLE. The dismiss task is posted to the handler, so it
        // runs after this callback returns, and it is posted only if the dialog is still showing
        // now.
        if (this.dismissOnHide && visibility != 0 && this.dialog.isShowing()) {
            this.handler.post(new DismissDialogTask(this.dialog, (byte) 1));
        }
    }
}
