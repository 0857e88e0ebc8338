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
        // The panel's VPN tile follows the state while the panel shows (as BackgroundTask4 13 does);
        // DismissHandler 0 removes that listener when the window goes (the activity keeps the dismiss listener).
        Holder listener = new Holder();
        listener.value = drawer.vpnListener;
        drawer.root.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(android.view.View view) {
            }

            @Override
            public void onViewDetachedFromWindow(android.view.View view) {
                new DismissHandler(drawer, listener, dialog, (byte) 0).onDismiss(dialog);
            }
        });
        dialog.show();
        if (drawer.vpnListener != null) {
            if (Navigator.pendingCallback != null) {
                SyncScheduler.stateListeners.remove(Navigator.pendingCallback);
            }
            Navigator.pendingCallback = drawer.vpnListener;
            SyncScheduler.stateListeners.add(drawer.vpnListener);
        }
        return dialog;
    }
}
