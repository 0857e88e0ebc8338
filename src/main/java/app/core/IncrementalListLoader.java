/*
 * Builds the rows of a settings list in batches on the activity's main handler, reposting itself
 * until every item has a row. The shared MutableInt keeps the position between passes. Each pass
 * first checks that the activity is alive and that cachedColumns still equals the epoch captured
 * at creation. When the last row is built, it clears pendingTask, sets changed, and calls
 * restoreScroll.
 */
package app.core;

import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.brivotra.launcher.SettingsActivity;

public final class IncrementalListLoader implements Runnable {
    public final SettingsActivity activity;
    public final int expectedEpoch;
    public final MutableInt progress;
    public final ArrayList items;
    public final LinearLayout container;
    public final ThemeColors itemBuilder;
    public final SettingsScrollView onComplete;

    public IncrementalListLoader(SettingsActivity activity, int expectedEpoch, MutableInt progress, ArrayList items, LinearLayout container, ThemeColors itemBuilder, SettingsScrollView onComplete) {
        this.activity = activity;
        this.expectedEpoch = expectedEpoch;
        this.progress = progress;
        this.items = items;
        this.container = container;
        this.itemBuilder = itemBuilder;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        // A destroyed or finishing activity, or a changed cachedColumns, ends the loader silently,
        // and nothing is reposted.
        if (activity.isDestroyed() || activity.isFinishing() || this.expectedEpoch != activity.cachedColumns) {
            return;
        }
        // Builds up to 20 rows per pass and reposts itself until all rows are built.
        MutableInt progress = this.progress;
        // Example: with progress at 40 and 55 items, end is 60 and min is 55. Rows 40 to 54 are
        // built, index reaches 55, which equals the size, so the list is finished.
        int end = progress.value + 20;
        ArrayList items = this.items;
        int min = Math.min(end, items.size());
        int index;
        while (true) {
            index = progress.value;
            if (index >= min) {
                break;
            }
            ArrayList list = activity.pendingItems;
            Object item = items.get(index);
            item.getClass();
            SettingsRow row = (SettingsRow) item;
            // Only the row at position 0 is built with first set to true.
            boolean first = progress.value == 0;
            list.add(activity.buildRow(this.container, row, this.itemBuilder, first));
            progress.value++;
        }
        // Items remain, so this same instance is posted again and the next pass continues from
        // progress.value.
        if (index < items.size()) {
            activity.mainHandler.post(this);
            return;
        }
        activity.pendingTask = null;
        activity.changed = true;
        activity.restoreScroll(this.onComplete);
    }
}
