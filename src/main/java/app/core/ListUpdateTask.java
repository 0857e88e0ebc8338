/*
 * Edits a label list at one position, then saves and reloads through the activity. Kind 0 removes
 * the entry at index, and any other kind replaces it with label.
 */
package app.core;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class ListUpdateTask implements ValueProvider {

    public final byte kind;
    public final ArrayList arg;
    public final int index;
    public final KeyedLabel label;
    public final MainActivity activity;

    public ListUpdateTask(ArrayList arrayList, int index, KeyedLabel label, MainActivity activity, byte kind) {
        this.kind = kind;
        this.arg = arrayList;
        this.index = index;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public final Object getValue() {
        switch (kind) {
            case 0: {
                Pair2[] pairs = MainActivity.pairCache;
                arg.remove(index);
                MainActivity.saveLabelAndReload(arg, label, activity);
                return Unit.INSTANCE;
            }
            default: {
                Pair2[] pairs = MainActivity.pairCache;
                arg.set(index, label);
                MainActivity.saveLabelAndReload(arg, label, activity);
                return Unit.INSTANCE;
            }
        }
    }
}
