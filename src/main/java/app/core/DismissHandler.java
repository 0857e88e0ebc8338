/*
 * Reacts to a dialog closing. The kind byte selects one of three cleanups. The target, payload and
 * extra fields are cast to different types for each kind, so a constructor must pass objects that
 * match its kind. Kind 0 stops the view animations and clears pending callbacks and tracked dialog
 * references. Kind 1 clears the activity's active dialog and may schedule persistence work. Any
 * other kind cancels a posted task and runs a value provider.
 */
package app.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import java.lang.ref.Reference;

import ru.brivotra.launcher.MainActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final byte kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Always builds kind 1, with the dialog stored in extra and the flag holder in payload.
     */
    public DismissHandler(final MainActivity this$0, final Dialog value, final BooleanHolder value2) {
        this.kind = 1;
        this.target = this$0;
        this.extra = value;
        this.payload = value2;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0: {
                final BuiltDrawer views = (BuiltDrawer) this.target;
                final Holder dialogHolder = (Holder) this.payload;
                final Dialog $dialogForDismiss = (Dialog) this.extra;
                views.root.animate().cancel();
                views.panel.animate().cancel();
                final ResultCallback2 callback = (ResultCallback2) dialogHolder.value;
                if (callback != null) {
                    SyncScheduler.stateListeners.remove(callback);
                }
                // The tracker's callback is cleared only if it is still this dialog's callback, so
                // a callback that a newer dialog registered is left alone.
                if (Navigator.pendingCallback == dialogHolder.value) {
                    Navigator.pendingCallback = null;
                }
                final Reference dialogRef = Navigator.dialogRef;
                // Clears the tracker references only when the tracked dialog is this one. A null
                // or already collected reference compares as null and is left as it is.
                if (((dialogRef != null) ? (Dialog) dialogRef.get() : null) == $dialogForDismiss) {
                    Navigator.dialogRef = null;
                    Navigator.animatedViewRef = null;
                }
                break;
            }
            case 1: {
                final MainActivity this$0 = (MainActivity) this.target;
                final Dialog dialog = (Dialog) this.extra;
                final BooleanHolder booleanHolder = (BooleanHolder) this.payload;
                if (this$0.activeDialog == dialog) {
                    this$0.activeDialog = null;
                }
                // Snapshot and sync scheduling run only when the holder's flag was set before the
                // dismiss.
                if (booleanHolder.enabled) {
                    ProfileStore.instance.scheduleSnapshot(this$0);
                    ActivationCache.scheduleSync(this$0);
                }
                // Focus is restored only while the activity is in the foreground, the activation
                // check has not run and the REELO page is showing.
                if (this$0.isForeground && !this$0.activationChecked && this$0.currentPage == HomeScreen.REELO) {
                    final ReeloView iconCache = this$0.iconCache;
                    if (iconCache != null) {
                        iconCache.requestDefaultFocus();
                    }
                }
                break;
            }
            default: {
                final Handler this$2 = (Handler) this.target;
                final DismissDialogTask this$3 = (DismissDialogTask) this.payload;
                final ValueProvider this_execute = (ValueProvider) this.extra;
                // The posted task is removed before the provider runs, so it cannot fire
                // afterwards.
                this$2.removeCallbacks(this$3);
                this_execute.get();
                break;
            }
        }
    }

    /**
     * General constructor. The caller must supply the kind and objects whose types match the casts
     * in onDismiss.
     */
    public DismissHandler(final Object target, final Object payload, final Object extra, final byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }
}
