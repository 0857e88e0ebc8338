// The TV settings opened from the home ("tv" key): Navigator's quick-settings panel in a full-screen dialog.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.lang.ref.WeakReference;

public final class TvSettingsDialog {
    private TvSettingsDialog() {
    }

    /** Builds and shows the panel dialog; onShown gets the dialog so the activity can track it. */
    public static Dialog show(Activity activity, ResultCallback2 onShown) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(1);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(-1, -1);
        }
        dialog.setCancelable(true);
        BuiltDrawer drawer = Navigator.buildPanel(activity, new DialogDismissTask(dialog, (byte) 0), new DialogDismissTask(dialog, (byte) 1));
        dialog.setContentView(drawer.root);
        Navigator.dialogRef = new WeakReference<>(dialog);
        Navigator.animatedViewRef = new WeakReference<>(drawer.panel);
        onShown.invoke(dialog);
        dialog.show();
        return dialog;
    }
}
