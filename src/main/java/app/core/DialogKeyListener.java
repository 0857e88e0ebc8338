/*
 * Closes a dialog on certain keys, with two behaviours chosen by the constructor: mode 0 for a
 * plain Dialog and mode 1 for a FullscreenDialog.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final byte mode;
    public final Dialog dialog;

    /**
     * The spec, view, activity and text view arguments are not kept; only the dialog is.
     */
    public DialogKeyListener(Dialog dialog, Object spec, View view, Activity activity, TextView textView) {
        this.mode = 0;
        this.dialog = dialog;
    }

    public DialogKeyListener(FullscreenDialog dialog) {
        this.mode = 1;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        byte b = this.mode;
        Dialog dialog = this.dialog;
        switch (b) {
            case 0:
                // Mode 0 reacts only when Back is released (key 4, ACTION_UP), so the press itself
                // passes through.
                if (i == 4 && keyEvent.getAction() == 1) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            default:
                FullscreenDialog fullscreenDialog = (FullscreenDialog) dialog;
                // Mode 1 dismisses on key down of DPAD center, Enter or Back (23, 66, 4) and
                // consumes the event; other keys pass through.
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                if (!SetUtils.setOf(new Integer[]{23, 66, 4}).contains(Integer.valueOf(i))) {
                    return false;
                }
                fullscreenDialog.dismiss();
                return true;
        }
    }
}
