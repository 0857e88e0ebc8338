// Closing the home's Reelo options dialog: the activity forgets it; the rebuilt Reelo page takes focus when an option changed.
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

import ru.brivotra.launcher.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Dialog dialog;
    /** Set by the dialog's onChange task whenever an option was changed. */
    public final BooleanHolder changed;

    public DialogDismissListener(MainActivity activity, Dialog dialog, BooleanHolder changed) {
        this.activity = activity;
        this.dialog = dialog;
        this.changed = changed;
    }

    @Override
    public void onDismiss(DialogInterface closed) {
        if (activity.activeDialog == dialog) {
            activity.activeDialog = null;
            activity.dialogShowing = false;
        }
        if (changed.enabled && activity.currentPage == HomeScreen.REELO) {
            activity.focusScreen(HomeScreen.REELO, true);
        } else {
            activity.uiHandler.post(new HomeActionRunnable(activity, (byte) 16));
        }
    }
}
