// Forgets a closed dialog on the activity that tracked it, and puts focus back on the page when
// nothing else holds it.
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

import ru.brivotra.launcher.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Dialog dialog;
    /** Which dialog this is (the menu, the PIN prompt, the inputs list...); all close the same way. */
    public final byte kind;

    public DismissListener(MainActivity activity, Dialog dialog, byte kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface closed) {
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
            activity.dialogShowing = false;
        }
        activity.uiHandler.post(new HomeActionRunnable(activity, (byte) 16));
    }
}
