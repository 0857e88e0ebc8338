/*
 * Runs every ValueProvider in the list in order and discards their results. Both kinds behave the
 * same way, and get returns Unit.INSTANCE.
 */
package app.core;

import java.util.ArrayList;

import app.core.Unit;
import ru.brivotra.launcher.MainActivity;

public final class TaskBatch implements ValueProvider {
    public final byte kind;
    public final ArrayList tasks;

    public TaskBatch(ArrayList arrayList, byte kind) {
        this.kind = kind;
        this.tasks = arrayList;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                Pair2[] pair2Arr = MainActivity.PAIRS;
                ArrayList list = this.tasks;
                int count = list.size();
                // The size is read once before the loop. Items added during the run are not
                // reached, and removing items makes get throw IndexOutOfBoundsException.
                for (int i = 0; i < count; i++) {
                    ((ValueProvider) list.get(i)).get();
                }
                break;
            default:
                ArrayList arrayList = this.tasks;
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    ((ValueProvider) arrayList.get(i)).get();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
