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
            // A card's click (0 input, 2 app) opens the item as the carousel's short press does
            // (selectItem, removeEntry); its long press (1, 3) goes the long-press way (runItemTask, startEntry).
            case 0:
                this.target.selectItem((ActionItem) this.item);
                break;
            case 1:
                this.target.runItemTask((ActionItem) this.item);
                break;
            case 2:
                this.target.removeEntry((AppEntry) this.item);
                break;
            default:
                this.target.startEntry((AppEntry) this.item);
                break;
        }
        return Unit.INSTANCE;
    }
}
