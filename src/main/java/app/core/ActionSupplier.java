/*
 * Deferred call that, when get is invoked, runs one of two LauncherActions methods on the stored
 * item and returns Unit.INSTANCE.
 */
package app.core;

public final class ActionSupplier implements ValueProvider {
    public final byte actionKind;
    public final LauncherActions owner;
    public final ActionItem target;

    public ActionSupplier(LauncherActions owner, ActionItem target, byte actionKind) {
        this.actionKind = actionKind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object getValue() {
        Unit unit;
        // actionKind 0 calls selectItem; every other value calls runItemTask.
        switch (this.actionKind) {
            case 0: {
                this.owner.selectItem(this.target);
                unit = Unit.INSTANCE;
                break;
            }
            default: {
                this.owner.runItemTask(this.target);
                unit = Unit.INSTANCE;
                break;
            }
        }
        return unit;
    }
}
