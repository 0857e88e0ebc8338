/*
 * Deferred call that sends item to one LauncherActions method chosen by kind. get always returns
 * Unit.INSTANCE.
 */
package app.core;

import app.core.Unit;

public final class DispatchTask2 implements ValueProvider {
    public final byte kind;
    public final LauncherActions target;
    public final KeyedLabel item;

    public DispatchTask2(LauncherActions launcherActions, KeyedLabel launcherEntry, byte kind) {
        this.kind = kind;
        this.target = launcherActions;
        this.item = launcherEntry;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                LauncherActions launcherActions = this.target;
                // Kinds 0 and 1 cast item to AppEntry, so any other KeyedLabel throws
                // ClassCastException here.
                AppEntry launcherEntry = (AppEntry) this.item;
                launcherActions.runItemTask(launcherEntry);
                break;
            case 1:
                LauncherActions catalogImpl = this.target;
                AppEntry launcherItem = (AppEntry) this.item;
                catalogImpl.openEntry(launcherItem);
                break;
            case 2:
                LauncherActions catalogImpl2 = this.target;
                ActionItem launcherEntry2 = (ActionItem) this.item;
                catalogImpl2.removeEntry(launcherEntry2);
                break;
            // Every kind other than 0 to 2 executes the item as an ActionItem. Kind 2 removes it
            // instead.
            default:
                LauncherActions catalogImpl3 = this.target;
                ActionItem launcherItem2 = (ActionItem) this.item;
                catalogImpl3.execute(launcherItem2);
                break;
        }
        return Unit.INSTANCE;
    }
}
