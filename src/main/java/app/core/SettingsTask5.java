/*
 * Runnable that replays a captured call on SettingsActivity with a fixed index, scroll view and
 * item list. Mode 0 calls appListLoaded, and every other value calls contentBinder with the same
 * arguments, so the target is fixed when the task is built.
 */
package app.core;

import java.util.ArrayList;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsTask5 implements Runnable {
    public final SettingsActivity activity;
    public final int index;
    public final SettingsScrollView item;
    public final ArrayList items;
    public final byte mode;

    public SettingsTask5(SettingsActivity activity, int index, SettingsScrollView item, ArrayList items, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
        this.item = item;
        this.items = items;
    }

    @Override
    public final void run() {
        byte b = this.mode;
        ArrayList items = this.items;
        SettingsScrollView item = this.item;
        int index = this.index;
        SettingsActivity activity = this.activity;
        switch (b) {
            case 0: {
                SettingsActivity.appListLoaded(activity, index, item, items);
                break;
            }
            default: {
                SettingsActivity.contentBinder(activity, index, item, items);
            }
        }
    }
}
