/*
 * Clears a SettingsActivity's cloudDialog when execute() runs, but only if it still refers to the
 * dialog held in target. Every value of type takes the same path, and the call returns Unit.
 */
package app.core;

import ru.brivotra.launcher.SettingsActivity;

// Clears the activity's cloud dialog if it is still the one held by target.
public final class ClearPendingAction implements ValueProvider {
    public final byte type;
    public final SettingsActivity activity;
    public final Holder target;

    /**
     * target.value is read when execute runs, not here, so its value at that moment is what gets
     * compared.
     */
    public ClearPendingAction(SettingsActivity activity, Holder target, byte type) {
        this.type = type;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final Object getValue() {
        byte b = type;
        Holder dialogHolder = target;
        SettingsActivity activity = this.activity;
        switch (b) {
            case 0:
                // The comparison is by reference. If another dialog has been stored in cloudDialog
                // since target was filled, that newer dialog is left in place; if both are null,
                // setting null changes nothing.
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            case 1:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            case 2:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            case 3:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            case 4:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            case 5:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
            default:
                if (activity.cloudDialog == dialogHolder.value) {
                    activity.cloudDialog = null;
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
