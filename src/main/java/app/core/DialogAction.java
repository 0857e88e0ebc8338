// A click inside a dialog: the dialog is dismissed, then the action runs when there is one (a tap on the backdrop, kind 5, only dismisses).
package app.core;

import android.app.Dialog;
import android.view.View;

public final class DialogAction implements View.OnClickListener {
    public final Dialog dialog;
    /** Runs after the dialog is dismissed; null for a click that only closes the dialog. */
    public final ValueProvider action;
    public final byte kind;

    public DialogAction(Dialog dialog, byte kind) {
        this.dialog = dialog;
        this.action = null;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.action != null) {
            this.action.run();
        }
    }
}
