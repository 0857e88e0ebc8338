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
                launcherActions.startEntry(launcherEntry);
                break;
            case 1:
                LauncherActions catalogImpl = this.target;
                AppEntry launcherItem = (AppEntry) this.item;
                catalogImpl.removeEntry(launcherItem);
                break;
            case 2:
                LauncherActions catalogImpl2 = this.target;
                ActionItem launcherEntry2 = (ActionItem) this.item;
                catalogImpl2.runItemTask(launcherEntry2);
                break;
            // Kinds 0 and 2 open the item behind the PIN gate, kind 1 and the others open it directly.
            default:
                LauncherActions catalogImpl3 = this.target;
                ActionItem launcherItem2 = (ActionItem) this.item;
                catalogImpl3.selectItem(launcherItem2);
                break;
        }
        return Unit.INSTANCE;
    }
}
