/*
 * Wraps a dialog and, depending on mode, either reports whether it is the Navigator's current
 * dialog and showing, or dismisses it. Mode 1 dismisses only a showing dialog and swallows any
 * error it throws; modes 2 and 3 dismiss it unconditionally.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.Reference;

public final class DialogDismissTask implements ValueProvider {
    public final byte mode;
    public final Dialog dialog;

    public DialogDismissTask(Dialog dialog, byte mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    public DialogDismissTask(Dialog dialog, Activity activity, View view, TextView textView) {
        // Of its arguments, this constructor keeps only the dialog, and it always selects mode 3.
        this.mode = 3;
        this.dialog = dialog;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        boolean z = false;
        switch (this.mode) {
            case 0:
                Reference reference = Navigator.dialogRef;
                // Navigator holds the current dialog through a Reference that may be null or
                // cleared; either case gives null here and therefore a false result.
                Dialog dialog = reference != null ? (Dialog) reference.get() : null;
                Dialog dialog2 = this.dialog;
                if (dialog2.isShowing() && dialog == dialog2) {
                    z = true;
                }
                return Boolean.valueOf(z);
            case 1:
                // Because isShowing is checked first and every Throwable is caught, this mode can
                // run after the window has gone without throwing.
                if (this.dialog.isShowing()) {
                    try {
                        this.dialog.dismiss();
                    } catch (Throwable unused) {
                    }
                }
                return Unit.INSTANCE;
            case 2:
                this.dialog.dismiss();
                return Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                return Unit.INSTANCE;
        }
    }
}
