/*
 * Runs a deferred action on a list of labelled items through ValueProvider.invoke. Which
 * constructor is called fixes the mode: (activity, item, list) gives mode 1, and (list, item,
 * activity) gives mode 0. Mode 0 appends the item to the caller's list in place and has
 * MainActivity save it and reload. Mode 1 opens a dialog titled with the new item's label, in
 * which each existing entry is paired with a ListUpdateTask carrying that entry's index. The list
 * is shared with the caller rather than copied, so every change is visible to the caller.
 */
package app.core;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class ReplaceItemTask implements ValueProvider {
    public final ArrayList items;
    public final KeyedLabel item;
    public final MainActivity activity;
    // 0 adds the item, 1 offers a menu to replace an existing item with it
    public final byte mode;

    public ReplaceItemTask(MainActivity mainActivity, KeyedLabel keyedLabel, ArrayList arrayList) {
        this.mode = 1;
        this.activity = mainActivity;
        this.item = keyedLabel;
        this.items = arrayList;
    }

    @Override
    public final Object getValue() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                Pair2[] pairArr = MainActivity.PAIRS;
                KeyedLabel keyedLabel = this.item;
                ArrayList arrayList = this.items;
                // The item is added before saveLabelAndReload runs, so the save sees the enlarged
                // list.
                arrayList.add(keyedLabel);
                MainActivity.saveLabelAndReload(arrayList, keyedLabel, this.activity);
                return unit;
            default:
                Pair2[] pairArr2 = MainActivity.PAIRS;
                KeyedLabel keyedLabel2 = this.item;
                String format = TextFormat.format("Заменить на ", keyedLabel2.getLabel());
                ArrayList arrayList2 = this.items;
                ArrayList mutableList = new ArrayList(arrayList2.size());
                int i2 = 0;
                for (Object next : arrayList2) {
                    int i3 = i2 + 1;
                    // i2 becomes negative only after more than Integer.MAX_VALUE steps; that case
                    // ends in throwIndexOverflow rather than producing a wrong index.
                    if (i2 >= 0) {
                        String label = ((KeyedLabel) next).getLabel();
                        MainActivity mainActivity = this.activity;
                        // Each option holds the original list, the position of the entry it stands
                        // for, the new item and the activity, so choosing one acts on that index.
                        mutableList.add(new Pair2(label, new ListUpdateTask(arrayList2, i2, keyedLabel2, mainActivity, (byte) 1)));
                        i2 = i3;
                    } else {
                        CollectionUtils2.throwIndexOverflow();
                        throw null;
                    }
                }
                MainActivity.showDialog$default(this.activity, format, mutableList, null, 4);
                return unit;
        }
    }

    public ReplaceItemTask(ArrayList arrayList, KeyedLabel keyedLabel, MainActivity mainActivity) {
        this.mode = 0;
        this.items = arrayList;
        this.item = keyedLabel;
        this.activity = mainActivity;
    }
}
