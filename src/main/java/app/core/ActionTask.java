/*
 * Defers one of two static SettingsActivity calls: the constructor captures the activity, a
 * position, a SettingsScrollView item and a list, and call() passes them on, choosing the target
 * by kind, then returns Unit.INSTANCE.
 */
package app.core;

import java.util.ArrayList;

import ru.brivotra.launcher.SettingsActivity;

public final class ActionTask implements ValueProvider {
    public final byte kind;
    public final SettingsActivity activity;
    public final int position;
    public final SettingsScrollView item;
    public final ArrayList items;

    public ActionTask(SettingsActivity activity, int position, SettingsScrollView item, ArrayList items, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.position = position;
        this.item = item;
        this.items = items;
    }

    @Override
    public final Object getValue() {
        // Only kind 0 reaches hasPendingNavigation; every other kind value runs dataLoader with
        // the same arguments.
        switch (kind) {
            case 0:
                SettingsActivity.hasPendingNavigation(this.activity, this.position, this.item, this.items);
                return Unit.INSTANCE;
            default:
                SettingsActivity.dataLoader(this.activity, this.position, this.item, this.items);
                return Unit.INSTANCE;
        }
    }
}
