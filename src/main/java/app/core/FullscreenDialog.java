/*
 * Full-screen black dialog that has its CameraView clear its state when the dialog stops.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;

public final class FullscreenDialog extends Dialog {
    public final CameraView presenter;

    public FullscreenDialog(Activity activity, CameraView presenter) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.presenter = presenter;
    }

    @Override
    public final void onStop() {
        // Runs on every stop, before the Dialog base handling.
        this.presenter.clearState(true);
        super.onStop();
    }
}
