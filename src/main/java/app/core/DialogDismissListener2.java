/*
 * Click handler that dismisses its dialog and then runs the captured ValueProvider. Both kind
 * values do the same thing, and dismissal is always requested before the action runs.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener2 implements View.OnClickListener {
    public final byte kind;
    public final Dialog dialog;
    public final ValueProvider action;

    public DialogDismissListener2(Dialog dialog, ValueProvider action, byte kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Dialog dialog = this.dialog;
                ValueProvider action = this.action;
                dialog.dismiss();
                action.call();
                return;
            default:
                Dialog dialog2 = this.dialog;
                ValueProvider action2 = this.action;
                dialog2.dismiss();
                action2.call();
                return;
        }
    }
}
