/*
 * Keeps a weighted window of float samples whose amounts total at most 2000, and reports the value
 * where the running amount reaches half. addSample sorts with byValue, appends, then trims from
 * the front until the total fits. getPercentile sorts with byWeight and walks the running amount.
 * sortMode records the current order so that repeated calls of one kind skip resorting, and pool
 * recycles up to five removed entries.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

public final class PercentileTracker {

    public static final Comparator2 byValue = new Comparator2((byte) 12);
    public static final Comparator2 byWeight = new Comparator2((byte) 13);

    public final CellPosition[] pool = new CellPosition[5];
    public final ArrayList samples = new ArrayList();
    /**
     * -1 before any sort, 1 after a byValue sort, 0 after a byWeight sort.
     */
    public int sortMode = -1;
    public int sequence;
    public int totalWeight;
    public int poolSize;

    public PercentileTracker() {
    }

    public final void addSample(float value, int amount) {
        int currentSortMode = this.sortMode;
        ArrayList arrayList = this.samples;
        if (currentSortMode != 1) {
            Collections.sort(arrayList, byValue);
            this.sortMode = 1;
        }

        CellPosition cellPosition;
        int freeCount = this.poolSize;
        CellPosition[] cellPositionArray = this.pool;
        if (freeCount > 0) {
            cellPosition = cellPositionArray[freeCount - 1];
            this.poolSize = freeCount - 1;
        } else {
            cellPosition = new CellPosition();
        }

        // row takes an increasing sequence number, column the amount and weight the value;
        // getPercentile returns weight.
        cellPosition.row = this.sequence++;
        cellPosition.column = amount;
        cellPosition.weight = value;
        arrayList.add(cellPosition);
        this.totalWeight += amount;

        // Trim the oldest samples until the total fits into the window of 2000
        while (true) {
            int total = this.totalWeight;
            if (total <= 2000) {
                return;
            }

            // Example: a total of 2100 gives excess 100. A front entry of 150 is cut to 50 and the
            // loop ends, while one of 80 is removed and the loop repeats with 2020.
            int excess = total - 2000;
            CellPosition oldest = (CellPosition) arrayList.get(0);
            int oldestAmount = oldest.column;
            if (oldestAmount <= excess) {
                this.totalWeight -= oldestAmount;
                arrayList.remove(0);
                int freeIndex = this.poolSize;
                // Once the pool holds five, removed entries are not kept.
                if (freeIndex < 5) {
                    this.poolSize = freeIndex + 1;
                    cellPositionArray[freeIndex] = oldest;
                }
            } else {
                oldest.column = oldestAmount - excess;
                this.totalWeight -= excess;
            }
        }
    }

    public final float getPercentile() {
        int currentSortMode = this.sortMode;
        ArrayList arrayList = this.samples;
        if (currentSortMode != 0) {
            Collections.sort(arrayList, byWeight);
            this.sortMode = 0;
        }

        // Example: amounts 3 then 1 give threshold 2, so the first entry's value is returned. An
        // empty list returns NaN.
        float threshold = 0.5F * (float) this.totalWeight;

        int cumulative = 0;

        int index;
        for (index = 0; index < arrayList.size(); ++index) {
            CellPosition cellPosition = (CellPosition) arrayList.get(index);
            cumulative += cellPosition.column;
            if ((float) cumulative >= threshold) {
                return cellPosition.weight;
            }
        }

        return arrayList.isEmpty() ? Float.NaN : ((CellPosition) arrayList.get(arrayList.size() - 1)).weight;
    }
}
